/*
 * Loads HTML into a WebView, either a given string or a file read from the app assets. For asset
 * pages loaded in view, it also becomes that WebView's client. In that role it pushes the scroll
 * position onto a stack at each finished page load, so restoreScroll can step back through earlier
 * positions. URLs the page tries to navigate to are handed to an external activity through
 * ACTION_VIEW instead of being loaded in place. Most other callbacks only log and then defer to
 * the WebViewClient defaults.
 */
package za.co.dravidex.thetreeapp.utils;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

public class WebViewHelper extends WebViewClient {

    private static final String LOG_TAG = "WebviewHelper";
    /**
     * Pushed by onPageFinished and popped by restoreScroll, so the top is the most recently
     * recorded offset.
     */
    private Stack<Integer> scrollStack = new Stack<Integer>();
    public View anchorView;
    private WebView webView;


    public WebViewHelper(WebView webView) {
        this.webView = webView;
    }

    public static WebViewHelper loadHtml(WebView webView, String html) {
        WebViewHelper helper = new WebViewHelper(webView);
        // The helper is not set as the client here, so its callbacks do not fire for this load.
        // The null base URL, MIME type and encoding are left to WebView's defaults.
        webView.loadDataWithBaseURL(null, html, null, null, null);
        return helper;
    }

    public static WebViewHelper loadAsset(final WebView webView, String folderName,
                                      String fileName)
    {
        return loadAssetPage(webView, folderName, fileName, true);
    }
    public static WebViewHelper loadAssetPage(final WebView webView, String folderName,
                                          String fileName, boolean loadInView)
    {
        WebViewHelper helper = new WebViewHelper(webView);
        // Asset access depends on the BaseApp instance already existing.
        AssetManager assets = BaseApp.getInstance().getAssets();
        String asset = folderName + "/" + fileName;
        try {
            InputStream inputStream = assets.open(asset);
            // With the base URL pointing at the asset folder, relative links, images and scripts
            // in the page resolve against that same folder.
            String baseUrl = "file:///android_asset/" + folderName + "/";
            ByteArrayOutputStream outStream = new ByteArrayOutputStream(
                4096);
            byte[] buffer = new byte[4096];
            int count = -1;
            // read returns -1 at end of stream, so this copies 4096-byte chunks until the whole
            // asset is buffered.
            while ((count = inputStream.read(buffer)) >= 0) {
                outStream.write(buffer, 0, count);
            }
            inputStream.close();
            outStream.close();
            Log.d(LOG_TAG, "done reading file from assets");
            // The bytes are decoded with the platform default charset.
            String text = outStream.toString();
            Log.d(LOG_TAG, "converted file to string");
            if (loadInView == false) {

                // loadHtml builds and returns a different helper that is never set as the client,
                // so scroll tracking and link redirection are off for this load.
                return loadHtml(webView, text);
            }
            // Registering the helper is what makes onPageFinished record scroll positions and
            // shouldOverrideUrlLoading send links out.
            webView.setWebViewClient(helper);
            webView.setWebChromeClient(new WebChromeClient());
            final String mimeType = "text/html";
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            settings.setUseWideViewPort(true);
            // Uses a hardware layer from KitKat (API 19) onward and a software layer on older
            // versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            String encoding = "UTF-8";
            // The history entry uses the same folder URL as the base.
            String historyUrl = baseUrl;
            webView.loadDataWithBaseURL(baseUrl, text, mimeType, encoding, historyUrl);

            Log.d(LOG_TAG, "done loading webview");
        }
        catch (IOException e) {
            // On a read failure nothing is loaded, but the helper is still returned.
            e.printStackTrace();
        }
        return helper;
    }

    public static void loadAssetAsync(final WebView webView, final String folderName,
                                      final String fileName) {
        // Returns at once. The load is posted to the WebView's thread and the helper is discarded.
        webView.post(new Runnable() {
            @Override
            public void run() {
                WebViewHelper.loadAsset(webView, folderName, fileName);
            }
        });
    }

    /**
     * Pops the latest offset and scrolls to it, or returns false with no change when nothing is
     * stored. For example, a first page finishing at scrollY 120 leaves [0, 120], so two calls
     * scroll to 120 and then to 0, and a third returns false.
     */
    public boolean restoreScroll() {
        if (scrollStack.isEmpty()) {
            return false;
        }
        int pos = scrollStack.pop();
        webView.setScrollY(pos);
        Log.d(LOG_TAG, "Set scroll to " + pos);
        return true;
    }

    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
    }

    /**
     * Takes a full asset path rather than a folder and file name. Unlike loadAssetPage, it lets
     * IOException reach the caller.
     */
    public String readAssetText(String fileName) throws IOException {
        AssetManager assets = BaseApp.getInstance().getAssets();
        InputStream inputStream = assets.open(fileName);
        ByteArrayOutputStream outStream = new ByteArrayOutputStream(4096);
        byte[] buffer = new byte[4096];
        int count = -1;
        while ((count = inputStream.read(buffer)) >= 0) {
            outStream.write(buffer, 0, count);
        }
        inputStream.close();
        outStream.close();
        Log.d(LOG_TAG, "done reading file from assets");
        String text = outStream.toString();
        Log.d(LOG_TAG, "converted file to string");
        return text;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        super.onFormResubmission(view, dontResend, resend);
    }

    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
    }

    public void onPageFinished(WebView view, String url) {
        Log.d(LOG_TAG, "onPageFinished " + url);
        // The position comes from the helper's own WebView, not from the view argument.
        int pos = webView.getScrollY();
        // the first recorded position is always the top of the page
        if (scrollStack.isEmpty() && pos != 0) {
            scrollStack.add(0);
        }
        // Every finished load pushes, including reloads of the same page.
        scrollStack.add( pos );
        super.onPageFinished(view, url);
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        super.onReceivedClientCertRequest(view, request);
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.d(LOG_TAG, "onReceivedError " + description);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        Log.d(LOG_TAG, "onReceivedHttpError " + errorResponse);
        super.onReceivedHttpError(view, request, errorResponse);
    }

    public void onReceivedLoginRequest(WebView view, String realm, @Nullable String account, String args) {
        super.onReceivedLoginRequest(view, realm, account, args);
    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
    }

    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        super.onScaleChanged(view, oldScale, newScale);
    }

    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        Log.d(LOG_TAG, "onTooManyRedirects " + cancelMsg );
        super.onTooManyRedirects(view, cancelMsg, continueMsg);
    }

    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        super.onUnhandledKeyEvent(view, event);
    }

    @Nullable
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }

    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        Log.d(LOG_TAG, "shouldOverrideKeyEvent " + event);
        // Returning false leaves every key event to the WebView.
        return false;
    }

    /**
     * Any URL reaching this override opens through ACTION_VIEW in the container's activity.
     * Returning true stops the WebView from loading it itself. startActivity throws
     * ActivityNotFoundException if no app can handle the URL.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d(LOG_TAG, "shouldOverrideUrlLoading, url is "+url);

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        BaseApp.getContainer().activity.startActivity(browserIntent);
        return true;
    }

    @Nullable
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return super.shouldInterceptRequest(view, request);
    }

    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        Log.d(LOG_TAG, "onReceivedError "+error );
        super.onReceivedError(view, request, error);
    }

}
