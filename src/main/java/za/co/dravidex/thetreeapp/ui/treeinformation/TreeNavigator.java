/*
 * Moves the shared tree navigator one step and announces it with a local "tree_changed" broadcast,
 * or shows an "End of list" toast when it cannot move.
 */
package za.co.dravidex.thetreeapp.ui.treeinformation;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import za.co.dravidex.thetreeapp.utils.BaseApp;

public class TreeNavigator {

    private static Toast lastToast;

    public static boolean navigateTree(boolean forward) {

        // Cancels the previous toast so repeated taps do not queue long toasts.
        if (lastToast != null) {
            lastToast.cancel();
            lastToast = null;
        }

        if (BaseApp.getContainer().treeNavigator.move(forward)) {
            LocalBroadcastManager.getInstance(BaseApp.getInstance()).sendBroadcast(new Intent("tree_changed"));
            return true;
        }

        lastToast = Toast.makeText(BaseApp.getInstance(),"End of list", Toast.LENGTH_LONG);
        lastToast.show();
        return false;
    }
}
