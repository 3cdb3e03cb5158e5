package za.co.dravidex.thetreeapp.help;

import za.co.dravidex.thetreeapp.ui.utils.WebViewFragment;

/**
 * Web view fragment for the bundled welcome2.htm asset, which is requested before the base onResume
 * runs.
 */
public class WelcomeFragment extends WebViewFragment {

    @Override
    public void onResume() {
        loadAssetHtml("welcome2.htm");
        super.onResume();
    }
}
