/*
 * Callback delivering a single text result.
 */
package za.co.dravidex.thetreeapp.listeners;

public interface TextCallback {

    void onText(String result);
}
