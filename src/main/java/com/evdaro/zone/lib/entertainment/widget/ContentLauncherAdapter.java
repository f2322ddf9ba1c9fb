package com.evdaro.zone.lib.entertainment.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.zone.lib.entertainment.ContentAppManager;
import com.evdaro.zone.sprint.dev.R;

import java.util.List;
import java.util.Set;

/**
 * One row (icon and name) per content app whose scheme is among the given ones.
 */
public class ContentLauncherAdapter extends BaseAdapter {
    private final List<ContentAppManager.AppInfo> mAppInfos;

    public ContentLauncherAdapter(Set<String> schemeNames) {
        // The list is taken once; a different set of apps needs a new adapter.
        mAppInfos = ContentAppManager.getInstance().getAppInfosFilterBySchemaNames(schemeNames);
    }

    public ContentAppManager.AppInfo getAppInfo(int position) {
        return mAppInfos.get(position);
    }

    @Override
    public int getCount() {
        return mAppInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return getAppInfo(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions, not apps.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; only an empty slot inflates, with attachToRoot false because
        // the list adds the row itself.
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_launcher_row, parent, false);
        }
        // Icon and name are set on every call, since a recycled row still shows the app it had
        // before.
        ContentAppManager.AppInfo appInfo = getAppInfo(position);
        ((ImageView) row.findViewById(R.id.iv_content_launcher_row_icon)).setImageResource(appInfo.getImageId());
        ((TextView) row.findViewById(R.id.tv_content_launcher_row_name)).setText(appInfo.getDisplayedTextLine1());
        return row;
    }
}
