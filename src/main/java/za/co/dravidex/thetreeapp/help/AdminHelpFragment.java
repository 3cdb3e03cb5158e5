/*
 * Admin help page: a HelpFragment with the search view hidden that loads the doc_admin document
 * under the admin title.
 */
package za.co.dravidex.thetreeapp.help;

import za.co.BotanicalTreePro.R;

public class AdminHelpFragment extends HelpFragment {
    public static final String TAG = "Admin";

    public AdminHelpFragment() {
        super(false);
    }

    @Override
    protected String getDocumentPath() {
        return getString(R.string.doc_admin);
    }

    @Override
    protected String getTitleText() { return getString(R.string.title_admin); }
}
