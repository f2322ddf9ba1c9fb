/*
 * Shows a refresh menu item and forwards its clicks to a registered listener. The menu item and
 * the listener can arrive in either order: whichever of initializeRefresh and
 * registerOnRefreshListener runs second makes the item visible and attaches the click handler, and
 * unregistering hides it again.
 */
package com.evdaro.zone.lib.core.androidex;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import com.evdaro.zone.lib.core.R;

public class ZoneRefreshView {

    protected MenuItem mRefreshMenu;
    protected RefreshListener mRefreshListener;
    protected Activity mActivity;

    public ZoneRefreshView(Activity activity) {
        this.mActivity = activity;
    }

    public void initializeRefresh(final Menu menu) {
        mRefreshMenu = menu.findItem(R.id.menu_refresh);
        if (this.mRefreshListener != null) {
            addRefreshView();
        }
    }

    public void registerOnRefreshListener(final RefreshListener refreshListener) {
        mRefreshListener = refreshListener;
        if (mRefreshMenu != null) {
            addRefreshView();
        }
    }

    public void unregisterOnRefreshListener() {
        mRefreshListener = null;
        removeRefreshView();
    }

    private void addRefreshView() {
        if (mRefreshMenu != null) {
            mRefreshMenu.setVisible(true);
            mRefreshMenu.setOnMenuItemClickListener(mRefreshItemClickListener);
        }
    }

    private void removeRefreshView() {
        if (mRefreshMenu != null) {
            mRefreshMenu.setVisible(false);
            mRefreshMenu.setOnMenuItemClickListener(null);
        }
    }

    private final MenuItem.OnMenuItemClickListener mRefreshItemClickListener = new MenuItem.OnMenuItemClickListener() {

        // Only attached while a listener is registered, since unregisterOnRefreshListener detaches
        // it; returning true marks the click as consumed.
        public boolean onMenuItemClick(MenuItem item) {

            mRefreshListener.onZoneRefresh();
            return true;
        }
    };

    public interface RefreshListener {
        public void onZoneRefresh();
    }

}
