/*
 * Shows the contact screen and turns its three text fields into actions. Tapping the email field
 * hands that text to ErrorHandler.sendBugReport, tapping the web field opens it through a view
 * intent, and tapping the phone field opens the dialer. Each listener reads its field's text at
 * click time, so the addresses used are whatever the inflated layout displays.
 */
package za.co.dravidex.thetreeapp.contact;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.ui.utils.FragmentBase;
import za.co.dravidex.thetreeapp.utils.ErrorHandler;

/**
 * Contact section
 */
public class ContactFragment extends FragmentBase {
    public static final String TAG = "ContactFragment";

    @Override
    protected String getTitleText() {
        return getString(R.string.contact_heading);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Asks the host to include this fragment's entries in the options menu.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_contact, container, false);

        final TextView emailView = (TextView) view.findViewById(R.id.contact_email_addr);
        final TextView webView = (TextView) view.findViewById(R.id.contact_web);
        final TextView phoneView = (TextView) view.findViewById(R.id.contact_phone);

        emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the displayed address together with the fixed strings "Contact" and a
                // placeholder message.
                ErrorHandler.sendBugReport(emailView.getText().toString(), "Contact", "<enter your message here>");
            }
        });

        webView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String website = webView.getText().toString();
                if (!website.startsWith("http://")) {
                    website = "http://" + website;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
                startActivity(intent);
            }
        });

        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The displayed text is used as is after the "tel:" scheme.
                Uri number = Uri.parse("tel:" + phoneView.getText().toString());
                // ACTION_DIAL opens the dialer with the number filled in, which needs no
                // permission.
                Intent intent = new Intent(Intent.ACTION_DIAL, number);
                startActivity(intent);
            }
        });

        return view;
    }
}
