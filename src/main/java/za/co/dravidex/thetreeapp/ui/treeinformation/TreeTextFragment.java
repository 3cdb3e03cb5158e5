/*
 * Shows the current tree's text as HTML in a TextView, with glossary links made clickable so they
 * open the glossary screen. The text is loaded when the view is created and again whenever a
 * "tree_changed" local broadcast arrives; refreshContent does nothing, so the broadcast is the
 * only reload after creation. The receiver is registered in onCreateView and unregistered in
 * onDestroyView. Swipes on the text move between trees.
 */
package za.co.dravidex.thetreeapp.ui.treeinformation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.MainActivity;
import za.co.dravidex.thetreeapp.glossary.GlossaryFragment;
import za.co.dravidex.thetreeapp.enums.Direction;
import za.co.dravidex.thetreeapp.listeners.OnSwipeTouchListener;
import za.co.dravidex.thetreeapp.listeners.SwipeListener;
import za.co.dravidex.thetreeapp.listeners.TextCallback;
import za.co.dravidex.thetreeapp.ui.utils.TreeviewFragmentBase;
import za.co.dravidex.thetreeapp.utils.BaseApp;
import za.co.dravidex.thetreeapp.utils.HtmlLinkifier;

/**
 * A fragment containing a simple view.
 */
public class TreeTextFragment extends TreeviewFragmentBase {

    private static final String LOG_TAG = "TreeDetailsFrg";
    TextView treeText;

    @Override
    protected void refreshContent() {

    }
    /**
     * Reloads the text whenever a "tree_changed" local broadcast arrives. It is registered in
     * onCreateView and unregistered in onDestroyView.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadTreeText();
        }
    };

    private void loadTreeText() {
        String html = BaseApp.getContainer().treeNavigator.currentTree.getTreeTextHtml();
        html = html.replace("href=/glossary", "href=http://glossary");
        HtmlLinkifier.setHtmlWithLinks(treeText, html, new TextCallback() {
            @Override
            public void onText(String boxIdString) {
                String[] split = boxIdString.split("/");
                String id = split[split.length -1];
                id = id.trim();
                // The id reaches the glossary screen only through the shared container; the new
                // fragment gets no arguments.
                BaseApp.getContainer().selectedGlossaryId = id;
                GlossaryFragment fragment = new GlossaryFragment();
                ((MainActivity)getActivity()).showFragment(fragment, "GlossaryFragment");
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_tree_details, container, false);
        treeText = (TextView) rootView.findViewById(R.id.tvWebContent);

        // Registered on every view creation. The matching unregister happens in onDestroyView.
        LocalBroadcastManager.getInstance(BaseApp.getInstance()).registerReceiver(receiver, new IntentFilter("tree_changed"));
        // Runs after treeText is assigned, since loadTreeText writes into it.
        loadTreeText();
        OnSwipeTouchListener touchListener = new OnSwipeTouchListener();
        touchListener.setSwipeListener(new SwipeListener() {
            @Override
            public void onSwipe(View v, Direction direction) {
                TreeNavigator.navigateTree(direction==Direction.LEFT);
            }
        });
        treeText.setOnTouchListener(touchListener);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // getInstance hands back one manager per application whichever context it is given, so
        // this unregisters from the same manager the app instance registered with.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

}
