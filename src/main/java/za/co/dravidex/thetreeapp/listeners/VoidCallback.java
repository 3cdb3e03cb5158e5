/*
 * Trigger callback that takes no arguments and returns nothing.
 */
package za.co.dravidex.thetreeapp.listeners;

public interface VoidCallback {

    void onTrigger();
}
