package za.co.dravidex.thetreeapp.help;

import za.co.dravidex.thetreeapp.ui.utils.WebViewFragment;

/**
 * Web view fragment for the bundled help.htm asset, which is requested before the base onResume runs.
 */
public class HelpDocumentFragment extends WebViewFragment {

    public static final String TAG = "help";

    @Override
    public void onResume() {
        loadAssetHtml("help.htm");
        super.onResume();
    }
}
