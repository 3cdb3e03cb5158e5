/*
 * Displays an HTML document in a web view and lets the back button move within it. A view can be
 * built ahead of time with preloadView and handed over through withWebHelper, and onCreateView
 * then returns it unchanged. Otherwise onCreateView inflates a web view and loads getDocumentPath,
 * either directly as a URL or, by default, as an asset under the doc root through WebViewHelper.
 * Subclasses choose the page and title by overriding getDocumentPath and getTitleText. While the
 * fragment is active, it is the activity's back button handler.
 */
package za.co.dravidex.thetreeapp.help;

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

public class HelpFragment extends FragmentBase implements MainActivity.BackButtonHandler {

    public static final String TAG = "HelpAndWelcome";
    private final boolean navigationEnabled;

    /**
     * Set only by withWebHelper. When it is present, onCreateView skips inflation and the webView
     * field stays null.
     */
    private View preloadedView;

    private WebViewHelper webHelper;
    private WebView webView;
    /**
     * False unless the two-argument constructor sets it. When true, the document path is passed to
     * loadUrl instead of being loaded as an asset.
     */
    private boolean loadsUrlDirectly;


    public HelpFragment() {
        this(false);
    }

    public HelpFragment(boolean navigationEnabled) {
        this.navigationEnabled = navigationEnabled;
    }

    public HelpFragment(boolean navigationEnabled, boolean loadsUrlDirectly) {
        this.navigationEnabled = navigationEnabled;
        this.loadsUrlDirectly = loadsUrlDirectly;
    }

    /**
     * Pairs a new fragment with a view and helper made by preloadView, so the fragment reuses them
     * instead of inflating and loading its own.
     */
    public static HelpFragment withWebHelper(WebViewHelper helper, boolean navigationEnabled) {
        HelpFragment fragment = new HelpFragment(navigationEnabled);
        fragment.webHelper = helper;
        fragment.preloadedView = helper.anchorView;
        return fragment;
    }

    /**
     * Inflates the web view layout with no parent and starts loading the doc_help asset from
     * doc_root, passing the doc_help_external_res resource on to WebViewHelper.loadAssetPage. The
     * inflated view is stored on the helper as anchorView for withWebHelper to pick up.
     */
    public static WebViewHelper preloadView(Context context) {
        Log.d(TAG, "preloading help view");

        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View helpView = inflater.inflate(R.layout.fragment_webview_generic, null, false);
        WebView webView = (WebView) helpView.findViewById(R.id.webview);

        String doc = context.getString(R.string.doc_help);
        String root = context.getString(R.string.doc_root);

        boolean externalResources = context.getResources().getBoolean(R.bool.doc_help_external_res);

        WebViewHelper helper = WebViewHelper.loadAssetPage(webView, root, doc, externalResources);
        helper.anchorView = helpView;
        return helper;
    }

    @Override
    protected void onActivated() {
        super.onActivated();

        // Registered here and removed on deactivation, so back presses reach consumeBack only
        // while this fragment is active.
        getMainActivity().setBackButtonHandler(this);
    }

    @Override
    protected void onDeactivated() {
        super.onDeactivated();
        getMainActivity().setBackButtonHandler(null);
    }

    @Override
    protected boolean isSearchVisible() {
        return this.navigationEnabled;
    }

    @Override
    public boolean consumeBack() {
        // When a helper exists, restoreScroll alone decides the result and the web history is
        // never consulted. Without a helper, as when a URL is loaded directly, back walks the web
        // view history and returns false at its start so the activity can handle the press.
        if (webHelper != null) {
            return webHelper.restoreScroll();
        }
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    protected String getDocumentPath() {
        return getString(R.string.doc_help);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_help);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A preloaded view is returned on every call, and this instance's own document path is
        // never loaded.
        if (preloadedView != null) {
            Log.d(TAG, "returning preloaded view");
            return preloadedView;
        }

        View rootView = inflater.inflate(R.layout.fragment_webview_generic, container, false);

        webView = (WebView) rootView.findViewById(R.id.webview);

        String page = getDocumentPath();

        if (loadsUrlDirectly) {
            webView.loadUrl(page);
        }
        else {
            String docRoot = getString(R.string.doc_root);
            this.webHelper = WebViewHelper.loadAsset(this.webView, docRoot, page);
        }
        return rootView;
    }
}
