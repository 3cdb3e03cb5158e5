/*
 * Shows the stored upgrade token and offers two actions: opening the store page and copying the
 * token to the clipboard. The token and its used flag are read from the app container once, when
 * the view is built. The store address is read from the container at each tap.
 */
package za.co.dravidex.thetreeapp.ui.home;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.containers.AppContainer;
import za.co.dravidex.thetreeapp.ui.utils.BaseFragment;
import za.co.dravidex.thetreeapp.utils.BaseApp;

public class UpgradeFragment extends BaseFragment {

    public static final String TAG = "UpgradeFragment";

    AppContainer appContainer = BaseApp.getContainer();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_upgrade, container, false);

        View goToStore = view.findViewById(R.id.upgrade_go_to_store);
        final String token = appContainer.upgradeToken;
        boolean used = appContainer.upgradeTokenUsed;

        TextView status = view.findViewById(R.id.upgrade_status);

        // With no token, the status view keeps the text from its layout; a used token gets a note
        // appended.
        if (token != null) {
            status.setText("Your upgrade token is " + token + (used ? " but has already been used" : ""));
        }

        goToStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                // storeUrl is parsed as a URI and handed to whichever app handles ACTION_VIEW for
                // it.
                goToMarket.setData(Uri.parse(appContainer.storeUrl));
                startActivity(goToMarket);
            }
        });

        View copyToken = view.findViewById(R.id.upgrade_copy_token);

        copyToken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clipboard service may come back null, and then nothing is copied and no
                // toast appears. The clip holds the token captured in onCreateView, which may
                // itself be null.
                ClipboardManager clipboard = (ClipboardManager) getMainActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Upgrade token", token);

                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getMainActivity(), "Copied!", Toast.LENGTH_LONG).show();
                }

            }
        });

        return view;
    }

    @Override
    protected CharSequence getTitleText() {

        return "Upgrade product";
    }
}
