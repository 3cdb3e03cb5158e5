/*
 * Lets the user type an upgrade token and submit it. The done view trims the entered text and
 * passes it, together with this fragment, to SightingServerSyncer.startTokenUpgrade. Callers can
 * show a status text in the message view through setMessage.
 */
package za.co.dravidex.thetreeapp.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.comms.SightingServerSyncer;
import za.co.dravidex.thetreeapp.containers.AppContainer;
import za.co.dravidex.thetreeapp.ui.utils.BaseFragment;
import za.co.dravidex.thetreeapp.utils.BaseApp;

public class UpgradeEnterTokenFragment extends BaseFragment {

    public static final String TAG = "UpgradeEnterTokenFragment";
    AppContainer appContainer = BaseApp.getContainer();

    TextView messageView;

    /**
     * messageView is assigned in onCreateView, so this needs the view to exist first.
     */
    public void setMessage(String s) {
        messageView.setText(s);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_upgrade_enter_token, container, false);

        View done = view.findViewById(R.id.upgrade_status_enter_token);
        messageView = view.findViewById(R.id.upgrade_message);

        final EditText text = view.findViewById(R.id.upgrade_status_enter_field);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Surrounding whitespace is dropped, and an empty result is still sent.
                String t = text.getText().toString().trim();
                SightingServerSyncer.startTokenUpgrade(t, UpgradeEnterTokenFragment.this);
            }
        });

        return view;
    }

    @Override
    protected CharSequence getTitleText() {
        return "Enter Token";
    }
}
