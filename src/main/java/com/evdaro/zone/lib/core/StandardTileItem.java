package com.evdaro.zone.lib.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

import java.util.Arrays;
import java.util.List;

/**
 * Tile of a tiled page (item type "tile"): the template picks the shape, and the tile draws the
 * item image in a square or rectangle with the pressed mask.
 */
public class StandardTileItem extends TileItem {

	public final static String ITEM_TYPE = "tile";

	/** Templates in the order of TileItem.Shape. */
	private static final List<String> TEMPLATES = Arrays.asList("square", "rectangle", "split_rectangle",
			"onebigtwosmall_leftbig", "onebigtwosmall_righttop", "onebigtwosmall_rightbottom",
			"twosmallonebig_lefttop", "twosmallonebig_leftbottom", "twosmallonebig_rightbig",
			"onesqonerect_leftsq", "onesqonerect_rightrect");

	protected PageActivity mContext = null;
	protected int mLayoutId = R.layout.rectangle;

	protected StandardTileItem(Page page, Item item) {
		super(page, item);
	}

	/**
	 * Subclasses may set mContext without calling super.onCreate.
	 */
	@Override
	public PageActivity getContext() {
		return mContext != null ? mContext : super.getContext();
	}

	@Override
	public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
		super.onCreate(context, savedInstanceState);
		mContext = (PageActivity) context;
		// The index into TEMPLATES is the Shape ordinal; for example, "rectangle" is index 1, the
		// second Shape. An unknown template leaves the shape as it was.
		int shape = TEMPLATES.indexOf(getItem().getTemplate());
		if (shape >= 0) {
			setShape(TileItem.Shape.values()[shape]);
		}
		Shape s = getShape();
		// Three shapes use the rectangle layout and all others the square one. getViewType returns
		// this id.
		mLayoutId = (s == Shape.RECTANGLE || s == Shape.SPLIT_RECTANGLE || s == Shape.OSOR_RIGHT_REC)
				? R.layout.rectangle : R.layout.square;
		// Added only after mLayoutId is set, since the view may ask for getViewType right away.
		context.addToView(this);
	}

	@Override
	public int getViewType() {
		return mLayoutId;
	}

	/**
	 * Rows pass a negative position for a right-hand slot.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A convertView is reused as it is. Matching view types make it come from the same layout.
		View view = convertView != null ? convertView : getContext().getLayoutInflater().inflate(mLayoutId, null);
		// Any layout other than rectangle counts as square.
		boolean square = mLayoutId != R.layout.rectangle;
		// Math.abs undoes the negative position of a right-hand slot; for example, -3 and 3 both
		// load as 3.
		setImage((ImageView) view.findViewById(R.id.image1), Math.abs(position),
				getContext().getResources().getDrawable(square ? R.drawable.btn_menu_pressed_sq : R.drawable.btn_menu_pressed_rec),
				square ? R.drawable.btn_menu_default_sq : R.drawable.btn_menu_default_rec);
		return view;
	}

	public static class Factory extends PageItemFactory {
		@Override
		public void createPageItem(Page page, Item item, PageItemContainer container, Intent intent) {
			container.addPageItem(page, item, new StandardTileItem(page, item));
		}
	}
}
