/*
 * Shows a dialog that lists the content apps named in a page item's template, with the item's
 * image as its header. Picking a row reports the click to the hosting PageActivity and then runs
 * that app's Params through Action. The constructor parses the template once into a
 * scheme-to-Params map. onCreateDialog later uses that map both for the adapter's rows and for the
 * click lookup, together with the stored context, item and position.
 */
package com.evdaro.zone.lib.entertainment.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;

import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.entertainment.ContentAppManager;
import com.evdaro.zone.sprint.dev.R;

import java.util.Map;

public class ContentLauncherDialog extends DialogFragment{
    public static final String DIALOG_TEMPLATE_TAG="content_dialog";
    private AlertDialog.Builder alertBuilder;
    private PageItem mPageItem;
    private Context mContext;
    /**
     * Stays -1 when the no-argument constructor is used; otherwise it is the position passed to
     * reportItemClicked.
     */
    private int mPosition=-1;
    private Map<String, Params> mParamsMap=null;
    private ImageView ivBanner;
    private Image image;
    public ContentLauncherDialog(){}
    /**
     * Context, item and position live only in fields, so a fragment rebuilt through the
     * no-argument constructor has a null map and item, and closes in onCreate.
     */
    public ContentLauncherDialog(Context context, PageItem pageItem, int position){
        mContext=context;
        mPageItem=pageItem;
        mPosition=position;
        mParamsMap= ContentLauncherParamsParser.parse(pageItem.getItem());
    }

    public static ContentLauncherDialog newInstance(Context context, PageItem pageItem, int position){
        return new ContentLauncherDialog(context, pageItem, position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateDialog, so turning off dialog display here keeps the
        // fragment from building a dialog that would dereference the null item and map.
        if (mPageItem == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Rows come from the map's keys, which are scheme names in HashMap order rather than
        // template order.
        final ContentLauncherAdapter adapter=new ContentLauncherAdapter(mParamsMap.keySet());
        alertBuilder=new AlertDialog.Builder(mContext);
        View view= View.inflate(getActivity(), R.layout.content_launcher_dialog_header, null);
        ivBanner=(ImageView)view.findViewById(R.id.iv_content_launcher_image);
        image=mPageItem.getItem().getImage();
        // With no image the inflated header is used as it is.
        if(image!=null){
            Bitmap bitmap=image.getBitmap();
            // A bitmap already held by the Image is shown at once; otherwise PageItem.loadBitmap
            // is given the view with the transparent drawable.
            if(bitmap!=null){
                ivBanner.setImageBitmap(bitmap);
            }else{
                PageItem.loadBitmap(ivBanner, image, R.drawable.transparent);
            }
        }
        alertBuilder.setCustomTitle(view);
        alertBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int item) {
                // The clicked row index goes through the adapter to an AppInfo, whose scheme name
                // is the same key used in mParamsMap.
                ContentAppManager.AppInfo appInfo=adapter.getAppInfo(item);
                Params params=mParamsMap.get(appInfo.getSchemeName());
                ((PageActivity) getActivity()).reportItemClicked(mPosition, mPageItem.getItem(), appInfo.getSchemeName());
                Action.instance().doAction(mContext, params);
            }
        });
        return alertBuilder.create();
    }

}
