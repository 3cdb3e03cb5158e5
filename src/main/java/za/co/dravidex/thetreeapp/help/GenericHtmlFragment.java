package za.co.dravidex.thetreeapp.help;

/**
 * Unlike the other help pages, this one passes loadsUrlDirectly as true. documentPath then goes
 * straight to WebView.loadUrl and is not resolved under doc_root.
 */
public class GenericHtmlFragment extends HelpFragment {
    public static final String TAG = "GenericHtmlFragment";

    private final String title;
    private final String documentPath;

    /**
     * Fragment that loads the given document URL directly into a web view
     *
     * @param title             - fragment title
     * @param documentPath      - URL of the page to load
     * @param navigationEnabled - whether the search view is shown
     */
    public GenericHtmlFragment(String title, String documentPath, boolean navigationEnabled) {
        super(navigationEnabled, true);

        this.title = title;
        this.documentPath = documentPath;
    }

    @Override
    protected String getDocumentPath() {
        return this.documentPath;
    }

    @Override
    protected String getTitleText() { return this.title; }
}
