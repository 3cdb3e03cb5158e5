/*
 * Glossary help page: a HelpFragment with the search view hidden that loads the doc_glossary
 * document under the glossary title.
 */
package za.co.dravidex.thetreeapp.glossary;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.help.HelpFragment;

public class GlossaryHelpFragment extends HelpFragment {
    public static final String TAG = "Glossary";

    public GlossaryHelpFragment() {
        super(false);
    }

    @Override
    protected String getDocumentPath() {
        return getString(R.string.doc_glossary);
    }

    @Override
    protected String getTitleText() { return getString(R.string.title_glossary); }
}
