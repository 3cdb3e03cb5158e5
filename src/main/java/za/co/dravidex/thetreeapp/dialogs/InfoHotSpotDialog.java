/*
 * Shows a title-less dialog with the HTML info page for a structure node's hotspot, read from
 * TreeData.infoHotSpotFiles by hotspotID. The page is rendered in a WebView with JavaScript
 * enabled. A progress bar stays visible until the WebView reports the page finished. When no HTML
 * is found, a plain text message replaces the inflated layout. getPageFileName separately turns a
 * node's position in the tree into an .htm file name.
 */
package za.co.dravidex.thetreeapp.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Stack;
import java.util.TreeMap;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.ui.smartsearch.StructureNode;
import za.co.dravidex.thetreeapp.utils.TreeData;

public class InfoHotSpotDialog extends Dialog {

    private static final String TAG = "InfoHotSpotDialog";

    private final Context context;
    private final ProgressBar progressBar;
    private final WebView webView;

    private static boolean loadEnabled = true;

    /**
     * Maps the order of a top-level node, the one directly under the root, to the base name of its
     * page file.
     */
    static TreeMap<Integer, String> pageNames = new TreeMap<>();

    static {
        pageNames.put(0,"growthform01");
        pageNames.put(1,"woodyfeatures01");
        pageNames.put(2,"thorns01");
        pageNames.put(3,"latex01");
        pageNames.put(4,"leaves05");
        pageNames.put(5,"flowers01");
        pageNames.put(6,"fruit01");
        pageNames.put(7,"status08-01");
    }


    /**
     * Walks parent links up from the leaf, so the root is pushed last and popped first. The root
     * is discarded, the next node's order picks the base name, and every deeper node appends its
     * num as two digits. Example: root, then order 2, then num 3, then leaf num 12 gives
     * thorns01-03-12.htm. A null leaf or a root on its own yields empty.
     */
    public static String getPageFileName( StructureNode leafNode) {

        String fileName;

        //Stores the hierarchy of nodes, the root ends up on top
        Stack<StructureNode> nameStack = new Stack<>();

        StructureNode myPointer = leafNode;
        while (myPointer != null) {
            nameStack.add(myPointer);
            myPointer = myPointer.parent;
        }

        if (nameStack.size() > 1) {
            nameStack.pop();                        //pop off the root, not used
            StructureNode currentNode = nameStack.pop();
            fileName = pageNames.get(currentNode.order);
            StringBuilder builder = new StringBuilder(fileName);
            while (!nameStack.isEmpty()) {
                currentNode = nameStack.pop();
                builder.append(String.format("-%02d", currentNode.num));
            }

            builder.append(".htm");
            fileName = builder.toString();

        } else {
            fileName = "empty";
        }
        return fileName;
    }



    public InfoHotSpotDialog(Context context, StructureNode structureNode) {
        super(context);
        this.context = context;

        // Must be requested before setContentView, because window features cannot be added
        // afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  // set dialog to have no title


        // The context is cast to Activity, so this dialog must be created with an Activity
        // context.
        LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();

        View content = layoutInflater.inflate(R.layout.dialog_infohotspot, null);

        webView = (WebView)content.findViewById(R.id.wvContent);
        progressBar = (ProgressBar)content.findViewById(R.id.info_hotspot_progressbar);

        View close = content.findViewById(R.id.info_hotspot_close);
        // Dismisses on the first touch event of any kind, and returning true consumes it.
        close.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dismiss();
                return true;
            }
        });

        // May return a different view than the one passed in, so the returned view is the one that
        // gets shown.
        content = buildContentView(structureNode, content);

        setContentView(content);


    }


    private View loadContent(String content, View view) {
        if (content != null) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    progressBar.setVisibility(View.GONE);
                }
            });

            webView.setWebChromeClient(new WebChromeClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            // With a null MIME type WebView treats the string as HTML; the progress bar is hidden
            // by onPageFinished above.
            webView.loadDataWithBaseURL(null, content, null, null, null);
        } else {
            TextView msg = new TextView(context);
            msg.setText("Info not loaded in database, will be fixed in future");
            progressBar.setVisibility(View.GONE);
            view = msg;
        }

        return view;
    }


    private View buildContentView(StructureNode structureNode, View view) {

        // A null node skips the lookup and leads to the text message path.
        String htmlContent = structureNode != null
                ? TreeData.infoHotSpotFiles.readText(structureNode.hotspotID) : null;

        return loadContent(htmlContent, view);

    }


    /**
     * Convenience constructor with no node, which always ends in the not-loaded message.
     */
    public InfoHotSpotDialog(Context context) {
        this(context, null);
    }
}
