package com.evdaro.zone.lib.core;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;

/**
 * Utility methods for enabling cross platform (or cross version a least) adapters to interact with the
 * operating system in uniform manner.  Particularly menu-like operations such as options menu on older mobile
 * OS' and Zone 3, and action menus on Zone 5.  The adapter can be assigned at the application level,
 * and will provide the appropriate operation based on the platform.  Additionally, supporting new
 * devices and versions of Zone will be easy by simply providing adapter in the library
 * that meets the interface contract.
 *
 */
public class ActionMenuAdapter {

    /** The adapter implementation responsible for managing menu interaction
     *  based on the device target value. */
    private static Adapter sAdapter = new OptionsMenuAdapter();

    /**
     * Action menu adapter interface, chiefly responsible for managing the initiation of the action menu
     * mechanism.  Since action menus are managed and rendered differently on Zone 3 and 5, the calling element
     * will need to know what typed menu is used for that platform (Options vs Action) which requires specifying
     * the actual adapter for the platform to be used.
     */
    public interface Adapter {

        /**
         * Performs whatever actions are needed to render the action menu, and subsequently configure listener
         * and instrumentation for when the user selects an item.  This is conceptually similar to treating
         * the events as a button with a listener.
         * @param activity The parent activity for the action menu.
         * @param view The view for the action menu if applicable, for those adopters that invoke a popup from
         *             any arbitrary element view.
         * @param actionMenuListener The listener that will have its {@link ActionMenuListener#onMenuItemSelected(android.view.MenuItem)}
         *                           method invoked on item selected from the menu.
         */
        void onActionMenu(final Activity activity, final View view, final ActionMenuListener actionMenuListener);
    }

    /**
     * Listener class for action menu handling.
     */
    public interface ActionMenuListener {
        /**
         * Returns whether the selection was handled, matching the MenuItem callback contracts.
         */
        boolean onMenuItemSelected(final MenuItem menuItem);
    }

    /**
     * Installs the adapter implementation at the app level.
     * @param adapter The adapter implementation to be used.
     */
    public static void installAdapter(final Adapter adapter) {
        // The adapter is static and process wide, replacing the default options menu adapter. It
        // is not null checked, so passing null makes the next onActionMenu call fail.
        sAdapter = adapter;
    }

    /**
     * Initiates action menu processing for the adapter implementation.
     * <p>
     * Note: the declaration here, excluding the adapter parameter matches similar object contracts found within
     * the activity api's for the purposes of reducing the number of null parameters and method calls when designing
     * implementations that will simply say use Zone 3 action menu all the time.  However as we do support cross
     * platform and cross device apps using this plugin architecture, an adapted can be installed that actually displays
     * the menu, and provides listeners on that menu independent of the contract below.  Again this guarantees that
     * developers can write using the api and the adapter will take care of the rest.
     * @param activity The hosting activity for the options action menu.
     * @param view The view, if applicable - ignored on Zone 3 and custom adapted behavior is available.
     *             Some applications may have multiple menus per activity, or context menus - this would allow
     *             such implementation to at least get the appropriate view.
     * @param actionMenuListener The listener to be used for item selected in the menu.
     */
    public static void onActionMenu(final Activity activity, final View view, final ActionMenuListener actionMenuListener) {
        // Whatever adapter is installed at the time of the call gets the work; with no install
        // this opens the activity's options menu.
        sAdapter.onActionMenu(activity, view, actionMenuListener);
    }

    /**
     * Implements the logic to show options menu for Zone 3 devices.
     *
     */
    public static class OptionsMenuAdapter implements Adapter {

        /**
         * {@inheritDoc}
         */
        @Override
        public void onActionMenu(final Activity activity, final View view, final ActionMenuListener actionMenuListener) {
            // Very little work processed here, just invoke the open options menu method.
            // Item selection is handled by the parent activity's options menu callbacks.
            activity.openOptionsMenu();
        }
    }
}
