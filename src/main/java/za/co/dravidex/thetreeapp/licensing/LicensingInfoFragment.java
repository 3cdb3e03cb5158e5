/*
 * Shows the purchase-options page in a WebView inside the app's fragment frame. It either reuses a
 * view built ahead of time by preloadHelpView and handed over through fromHelper, or inflates its
 * own WebView in onCreateView. While active, it registers itself with MainActivity as the
 * back-button handler and removes itself when deactivated. consumeBack first asks the helper to
 * restore its scroll position, and otherwise goes back in the WebView's history.
 */
package za.co.dravidex.thetreeapp.licensing;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.MainActivity;
import za.co.dravidex.thetreeapp.ui.utils.FragmentBase;
import za.co.dravidex.thetreeapp.utils.WebViewHelper;

public class LicensingInfoFragment extends FragmentBase implements MainActivity.BackButtonHandler {


    public static final String TAG = "LicensingInfoHtmlFragment";
    private final boolean preloadFlag;
    protected String getUrl() {
        return "purchaseoptions.htm";
    }

    private boolean useLocalUrl;

    private View preloadedView;
    private WebViewHelper webHelper;

    public LicensingInfoFragment() {
        this(false);
    }

    public LicensingInfoFragment(boolean preload) {
        preloadFlag = preload;
    }

    /**
     * With these set, onCreateView returns the preloaded view, and consumeBack uses the helper.
     */
    public static LicensingInfoFragment fromHelper(WebViewHelper webHelper, boolean preload) {
        LicensingInfoFragment ret = new LicensingInfoFragment(preload);
        ret.webHelper = webHelper;
        ret.preloadedView = webHelper.anchorView;
        return ret;
    }

    /**
     * Inflates without a parent so the view can be attached later. It loads the doc_help page
     * under doc_root and keeps the view as the helper's anchorView for fromHelper.
     */
    public static WebViewHelper preloadHelpView(Context cont) {
        Log.d(TAG, "preloading help view");

        LayoutInflater inflater = (LayoutInflater) cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_webview_generic, null, false);

        WebView webView = (WebView) view.findViewById(R.id.webview);
        String url = cont.getString(R.string.doc_root);
        WebViewHelper ret = WebViewHelper.loadAssetPage(webView, url, cont.getString(R.string.doc_help), cont.getResources().getBoolean(R.bool.doc_help_external_res));
        ret.anchorView = view;
        return ret;
    }
    @Override
    protected void onActivated() {
        super.onActivated();

        // Registered here and removed in onDeactivated, so back presses reach this fragment only
        // while it is active.
        getMainActivity().setBackButtonHandler(this);
    }

    @Override
    protected void onDeactivated() {
        super.onDeactivated();

        getMainActivity().setBackButtonHandler(null);
    }

    /**
     * @return true if event has been handled
     */
    @Override
    public boolean consumeBack() {
        // When a helper exists, its restoreScroll result decides and the WebView history is never
        // checked. On the preloaded path, webView stays null.
        if (webHelper != null) {
            return webHelper.restoreScroll();
        }
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * useLocalUrl true makes onCreateView load the page name directly instead of through
     * WebViewHelper.
     */
    public LicensingInfoFragment(boolean preload, boolean useLocalUrl) {
        preloadFlag = preload;
        this.useLocalUrl = useLocalUrl;
    }


    @Override
    protected String getTitleText() {
        return "Licensing Info";
    }

    @Override
    protected boolean isSearchVisible() {
        return true;
    }

    private WebView webView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The preloaded view is returned as it is: no title is set and the webView field is not
        // assigned.
        if (preloadedView != null) {
            Log.d(TAG, "returning preloaded view");
            return preloadedView;
        }
        setPlainTitle("Licensing Info");
        View view = inflater.inflate(R.layout.fragment_webview_generic, container, false);

        webView = (WebView) view.findViewById(R.id.webview);

        if (useLocalUrl) {
            webView.loadUrl("purchaseoptions.htm");
        } else {
            String url = getString(R.string.doc_root);
            webHelper = WebViewHelper.loadAsset(webView, url, "purchaseoptions.htm");
        }

        return view;
    }
}
