/*
 * Turns a fun-zone cached item into a tile whose shape and layout follow its template name. The
 * nested Factory wraps each item in this tile and hands it to the given container.
 */
package com.evdaro.zone.lib.core;

import android.content.Intent;
import android.os.Bundle;

import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

public class FunZoneCachedTileItem extends StandardTileItem {

    public final static String ITEM_TYPE = "fz_cashed_tile";

    protected FunZoneCachedTileItem(Page page, Item item) {
        super(page, item);
    }

    @Override
    public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
        // Sets the tile up itself without calling the superclass onCreate; the context must be a
        // PageActivity or this cast fails.
        mContext = (PageActivity) context;
        Item item = getItem();
        String template = item.getTemplate();
        // Every listed template uses the square layout except onesqonerect_rightrect, which uses
        // the rectangle layout; an unlisted template leaves shape and layout as they were.
        if (template.equals("onebigtwosmall_leftbig")) {
            setShape(TileItem.Shape.OBTS_LEFT_BIG);
            mLayoutId = R.layout.square;
        } else if (template.equals("onebigtwosmall_righttop")) {
            setShape(TileItem.Shape.OBTS_RIGHT_TOP);
            mLayoutId = R.layout.square;
        } else if (template.equals("onebigtwosmall_rightbottom")) {
            setShape(TileItem.Shape.OBTS_RIGHT_BOTTOM);
            mLayoutId = R.layout.square;
        } else if (template.equals("twosmallonebig_lefttop")) {
            setShape(TileItem.Shape.TSOB_LEFT_TOP);
            mLayoutId = R.layout.square;
        } else if (template.equals("twosmallonebig_leftbottom")) {
            setShape(TileItem.Shape.TSOB_LEFT_BOTTOM);
            mLayoutId = R.layout.square;
        } else if (template.equals("twosmallonebig_rightbig")) {
            setShape(TileItem.Shape.TSOB_RIGHT_BIG);
            mLayoutId = R.layout.square;
        } else if (template.equals("onesqonerect_leftsq")) {
            setShape(TileItem.Shape.OSOR_LEFT_SQ);
            mLayoutId = R.layout.square;
        } else if (template.equals("onesqonerect_rightrect")) {
            setShape(TileItem.Shape.OSOR_RIGHT_REC);
            mLayoutId = R.layout.rectangle;
        }
    }

    public static class Factory extends PageItemFactory {

        @Override
        public void createPageItem(Page page, Item item, PageItemContainer container,
                Intent intent) {
            // A tile is created for every item, so a container never receives a null page item
            // from this factory.
            container.addPageItem(page, item, new FunZoneCachedTileItem(page, item));
        }

    }
}
