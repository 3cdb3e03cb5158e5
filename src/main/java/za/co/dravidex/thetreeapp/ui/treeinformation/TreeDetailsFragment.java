/*
 * Shows the current tree's HTML description in a WebView, and opens a dialog with the glossary
 * entry when a glossary link is tapped. loadDetailText uses flavour-specific text when a
 * non-negative flavour has some, otherwise the tree's default text entry. It rewrites glossary
 * links so the WebView client can catch them, then loads the HTML with the asset folder as base.
 * While active, the fragment is the activity's back handler, so Back first steps through WebView
 * history; swipes on the WebView move between trees.
 */
package za.co.dravidex.thetreeapp.ui.treeinformation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.MainActivity;
import za.co.dravidex.thetreeapp.db.models.FullTreeInformation;
import za.co.dravidex.thetreeapp.db.services.GlossaryService;
import za.co.dravidex.thetreeapp.enums.Direction;
import za.co.dravidex.thetreeapp.listeners.OnSwipeTouchListener;
import za.co.dravidex.thetreeapp.listeners.SwipeListener;
import za.co.dravidex.thetreeapp.ui.utils.TreeviewFragmentBase;
import za.co.dravidex.thetreeapp.utils.BaseApp;
import za.co.dravidex.thetreeapp.utils.TreeData;

/**
 * A fragment containing a simple view.
 */
public class TreeDetailsFragment extends TreeviewFragmentBase implements MainActivity.BackButtonHandler {

    private static final String LOG_TAG = "TreeDetailsFrg";
    private ImageView iconImage;
    WebView webView;

    @Override
    protected void onActivated() {
        super.onActivated();
        // Registered only while active and cleared in onDeactivated, so a hidden fragment never
        // intercepts Back.
        getMainActivity().setBackButtonHandler(this);
    }

    @Override
    protected void onDeactivated() {
        super.onDeactivated();
        getMainActivity().setBackButtonHandler(null);
    }

    @Override
    public boolean consumeBack() {
        // Returning true tells the activity that Back was handled here; false lets the activity
        // handle it.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    private void loadDetailText() {
        FullTreeInformation treeInfo = BaseApp.getContainer().treeNavigator.currentTree;
        if (treeInfo == null){
            getMainActivity().showHomeFragment();
            return;
        }
        int imageId = treeInfo.getIconImageId();
        loadImage(iconImage, imageId);

        //check if details file text for flavour exists, use
        int flav = BaseApp.getContainer().getFlavour();
        String s = null;
        // A negative flavour means none; a null result from getFlavourText also falls through to
        // the default text below.
        if (flav >= 0) {
            s = TreeData.treeTextFiles.getFlavourText( treeInfo.getTreeId(), flav);
        }
        if (s == null) {

            //Load trees details information
            byte[] treeDetailText = TreeData.treeTextFiles.readEntry(treeInfo.getTreeId());
            // Decoded with the platform default charset.
            s = new String(treeDetailText);
        }
        else {
            Log.d("TEXTLoader ", "found detail text for " + treeInfo.getTreeId() + "  flavour " + flav);
        }
        if (s != null) {
            s = s.replace("href=/glossary", "href=http://glossary");
            WebViewClient myWebViewClient = new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url.contains("/glossary/")) {
                        String[] split = url.split("/");
                        String id = split[split.length - 1];
                        id = id.trim();
                        // The id is also stored in the shared container before its text is fetched
                        // and shown as HTML in a dialog.
                        BaseApp.getContainer().selectedGlossaryId = id;
                        String glossaryText = GlossaryService.getGlossaryText(id);

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(Html.fromHtml(glossaryText));
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        return true;

                    }
                    else {
                        // Any other link loads in this same WebView, so it enters the history that
                        // consumeBack walks back through.
                        view.loadUrl(url);
                    }
                    return true;

                }
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    Log.d("MainActivity", "overriding response");
                    // Returning null lets the WebView fetch every resource normally.
                    return null;
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    Log.d("MainActivity", "loading resource:" + url);
                }
            };
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(myWebViewClient);
            webView.loadDataWithBaseURL("file:///android_asset/", s, "text/html", "utf-8", null);
        }
    }


    @Override
    protected void refreshContent(){
        loadDetailText();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);
        // webView and iconImage must be assigned before loadDetailText runs below.
        View rootView = inflater.inflate(R.layout.fragment_tree_details2, container, false);
        iconImage = (ImageView) rootView.findViewById(R.id.treeInfoIconImg);
        sizeImageToScreen(iconImage);

        webView = (WebView) rootView.findViewById(R.id.wvWebContent);
        loadDetailText();
        OnSwipeTouchListener touchListener = new OnSwipeTouchListener();
        touchListener.setSwipeListener(new SwipeListener() {
            @Override
            public void onSwipe(View v, Direction direction) {
                TreeNavigator.navigateTree(direction==Direction.LEFT);
            }
        });
        webView.setOnTouchListener(touchListener);
        return rootView;
    }


}
