/*
 * Fragment that shows HTML in a WebView with JavaScript enabled, taking it either from a bundled
 * asset or from a given string. onCreateView must have run before either load method, since both
 * use the WebView it looks up.
 */
package za.co.dravidex.thetreeapp.ui.utils;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import za.co.BotanicalTreePro.R;

public class WebViewFragment extends FragmentBase {

    public static final String TAG = "WebViewFragment";

    //=====================================
    //          UI
    //=====================================
    private WebView webView;

    @Override
    protected String getTitleText() {
        return null;
    }

    public void loadAssetHtml(String assetFileName) {
        StringBuilder buf = new StringBuilder();
        try {
            InputStream inputStream = getActivity().getAssets().open(assetFileName);
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String str;
            // Lines are appended without their line breaks, so the whole file reaches the WebView
            // as a single line.
            while ((str = in.readLine()) != null )
                buf.append(str);
            in.close();
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadData(buf.toString(), "text/html; charset=UTF-8",null);
            inputStream.close();
            in.close();
            inputStream.close();
        } catch (IOException e) {
            // Only an IOException from opening or reading the asset is caught; it is printed and
            // the WebView keeps its previous content.
            e.printStackTrace();
        }
    }

    public void loadHtml(String html) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadData(html, "text/html; charset=UTF-8",null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container; the layout must contain a WebView with the
        // id wvContent.
        View v = inflater.inflate(R.layout.fragment_webview, container, false);
        webView = (WebView) v.findViewById(R.id.wvContent);
        return v;
    }
}
