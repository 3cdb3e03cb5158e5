/*
 * Callbacks reporting a selected item's constraint text and end position.
 */
package za.co.dravidex.thetreeapp.listeners;

public interface ItemSelectionListener {

    void onItemSelected(String constraint, int end);

    void onItemRemoved(int end);
}
