/*
 * Callback with no arguments for reporting that an action happened.
 */
package za.co.dravidex.thetreeapp.listeners;

public interface ActionCallback {

    void onAction();
}
