/*
 * Callbacks reporting that an index was selected or removed.
 */
package za.co.dravidex.thetreeapp.listeners;

public interface IndexListener {

    void onIndexSelected(int index);

    void onIndexRemoved(int index);
}
