/*
 * Display model for one tree in lists and search results: names, flags, media ids and scoring
 * state. Setters parse packed strings of image and sound ids into parallel id and caption arrays
 * that the indexed getters read with bounds checks. Name getters strip a leading code prefix
 * ending in '|' and italicize names when the chosen language is the scientific one, then build
 * Spanned text through Html.fromHtml. Header text and fuzzy score feed grouping in search lists;
 * ShowLenient is a special list entry with a fixed header.
 */
package za.co.dravidex.thetreeapp.db.models;

import android.text.Html;
import android.text.Spanned;

import java.io.Serializable;

import za.co.dravidex.thetreeapp.containers.SettingsStore;
import za.co.dravidex.thetreeapp.listitems.FuzzyItem;
import za.co.dravidex.thetreeapp.ui.smartsearch.SmartSearchFragment;
import za.co.dravidex.thetreeapp.ui.utils.TreeFragmentBase;
import za.co.dravidex.thetreeapp.utils.TreeData;

public class FullTreeInformation implements Serializable, FuzzyItem {

    private String famName = null;
    private int myTreeId = 0;
    private String treeGuid;
    private String treeImageGuid;

    private String primaryName;
    private String secondaryName;

    private String scientificName;
    private boolean endangered;
    private boolean poisonous;
    private Integer treeId;
    private String treeImageIds; // entry looks like: 123~Bark|456~Flower etc.
    private String treeTextHtml;

    /**
     * Start empty so getNumImages returns 0 and the indexed getters return null or 0 until
     * setTreeImageIds fills them.
     */
    private String[] captionArray =  new String[0];
    private int [] imageIdArray = new int[0];

    /**
     * Parallel to soundIdArray: slot i holds the caption for sound i, or null.
     */
    private String [] soundCaptionArray =  new String[0];
    private int [] soundIdArray = new int[0];

    private int iconImageId;

    public String headerText; // Some abstraction over family name
    public int matchingScore; // the matching score of this tree for the given text search
    public int dbOrderSequence;
    public TreeFragmentBase.FuzzyBucket fuzzyBucket;
    /**
     * One shared instance made with the no-argument constructor, so every field holds its default.
     */
    public static final FullTreeInformation CONTROL_SHOW_LENIENT = new FullTreeInformation();
    public String fuzzyHeading;


    /**
     * List entry that carries max as its matching score, so it is ranked by getFuzzyScore like a
     * tree, while its header is fixed text.
     */
    public static class ShowLenient extends FullTreeInformation {
        private final int max;
        private SmartSearchFragment smartSearchTreeFragment;

        public ShowLenient(int max, SmartSearchFragment fragment) {
            this.max = max;
            this.matchingScore = max;
            smartSearchTreeFragment = fragment;
        }

        /**
         * Make it clear that the user has a menu of options.
         */
        @Override
        public String getHeaderText() { return "Leniency options:"; }

    }


    /**
     * Removes any code prefix before adding the tags, so "3|Acacia" becomes "<i>Acacia</i>".
     */
    private String italicize(String text) {
        return "<i>"+stripLeadingCode(text)+"</i>";
    }

    /**
     * Drops everything up to and including the first '|', e.g. "12|Acacia" gives "Acacia"; text
     * without '|', or whose first '|' is its last character, comes back unchanged, and null stays
     * null.
     */
    private String stripLeadingCode(String text) {
        if( text == null ) return null;

        int n = text.indexOf('|');
        if( n >= 0 && (n+1) < text.length() ) {
            text = text.substring(n+1);
        }
        return text;
    }

    public FullTreeInformation() {}

    /**
     * An out-of-range index returns null instead of throwing.
     */
    public String getCaption(int i) {
        String res = null;
        if( i >= 0 && i < captionArray.length) {
            res = captionArray[i];
        }
        return res;
    }

    public boolean getEndangered() {
        return endangered;
    }

    public String getFamName() {
        return famName;
    }

    @Override
    public int getFuzzyScore() {
        return matchingScore;
    }

    /**
     * An explicit headerText wins; otherwise grouping by family yields the family name, or "" when
     * none, and without grouping the first letter of the primary name upper-cased, e.g. "marula"
     * gives "M" and an empty name gives "".
     */
    public String getHeaderText() {
        String res;
        if( headerText!=null ) {
            res = headerText;
        }
        else {
            if (SettingsStore.isCurrentGroupEnabled()) {
                res = famName != null ? famName : "";
            }
            else {
                res = getPrimaryText();
                res = res==null || res.length()<=0 ? "" : res.substring(0,1).toUpperCase();
            }
        }
        return res;
    }

    /**
     * After stripping the code prefix, the first word goes in italics, e.g. "7|Anacardiaceae
     * family" gives "<i>Anacardiaceae</i> family"; a single word, or one preceded by a leading
     * space, is left plain.
     */
    public String getHtmlFamName() {
        String res = "";
        if (famName != null) {
            res = stripLeadingCode(famName);
            int n = res.indexOf(' ');
            if( n > 0 ) {
                // Format first word in italics:
                res = "<i>" + res.substring(0, n) + "</i>" + res.substring(n);
            }
        }
        return res;
    }

    public int getIconImageId() {
        return iconImageId;
    }

    /**
     * An out-of-range index returns 0 instead of throwing.
     */
    public int getImageId(int i) {
        int res = 0;
        if( i >= 0 && i < imageIdArray.length) {
            res = imageIdArray[i];
        }
        return res;
    }

    public int getMyTreeId() {
        return myTreeId;
    }

    public int getNumImages() { return imageIdArray.length; }

    public int getNumSounds() { return soundIdArray.length; }

    public boolean getPoisonous() {
        return poisonous;
    }

    public String getPrimaryName() {
        return primaryName;
    }

    public String getPrimaryText() {
        return primaryName==null ? "" : primaryName;
    }


    /**
     * Provide Spanned text, formatted according to current language.
     */
    public Spanned getPrimaryTextSpan(){

        String text = primaryName;
        if( text == null ) text = "";

        // True when the current primary language's id equals AppContainer.scientificLangId.
        if( Language.isCurrent(true)) {
            // Names in this language are shown in italics:
            text = italicize(text);
        }
        // stripLeadingCode runs here as well, so a name shown without italics also loses its code
        // prefix before HTML parsing.
        return Html.fromHtml(stripLeadingCode(text));
    }

    public String getScientificName() {
        return scientificName;
    }

    public String getSecondaryName() {
        return secondaryName;
    }

    /**
     * Provide Spanned text, formatted according to current language.
     */
    public Spanned getSecondaryTextSpan(){

        String text = secondaryName;
        if( text == null ) text = "";

        // Compares the secondary language setting with the scientific language id.
        if( Language.isCurrent(false)) {
            // Names in this language are shown in italics:
            text = italicize(text);
        }
        return Html.fromHtml(stripLeadingCode(text));
    }

    public String getSoundCaption(int i) {
        String res = null;
        if( i >= 0 && i < soundCaptionArray.length) {
            res = soundCaptionArray[i];
        }
        return res;
    }

    public int getSoundId(int i) {
        int res = 0;
        if( i >= 0 && i < soundIdArray.length) {
            res = soundIdArray[i];
        }
        return res;

    }

    public String getTreeGuid() {
        return treeGuid;
    }

    public Integer getTreeId() {
        return treeId;
    }

    public String getTreeImageGuid() {
        return treeImageGuid;
    }

    public String getTreeTextHtml() {
        // Reads the bytes from TreeData.treeTextTable keyed by treeGuid on each call and decodes
        // them with the platform default charset.
        return new String(TreeData.treeTextTable.readBlob(treeGuid));
    }

    public boolean isAlien(){
        // Alien trees have a '*' in their scientific name.
        return scientificName!=null && scientificName.indexOf('*') >= 0;
    }

    public int roundMatchingScore() {
        // Round the matchingScore down to nearest multiple of 10:
        matchingScore = (matchingScore / 10) * 10;
        return matchingScore;
    }

    @Override
    public void setBucket(TreeFragmentBase.FuzzyBucket bucket) {
        fuzzyBucket = bucket;
    }

    public void setEndangered(boolean b) {
        endangered = b;
    }

    public void setFamName(String famName) {
        this.famName = famName;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public void setIconImageId(int iconImageId) {
        this.iconImageId = iconImageId;
    }

    public void setMyTreeId(int myTreeId) {
        this.myTreeId = myTreeId;
    }

    public void setPoisonous(boolean b) {
        poisonous = b;
    }

    public void setPrimaryName(String primaryName) {
        this.primaryName = primaryName;
    }

    public void setScientificName(String s) {
        scientificName = s;
    }

    public void setSecondaryName(String secondaryName) {
        this.secondaryName = secondaryName;
    }

    /**
     * Null or empty input leaves the existing arrays as they are. Otherwise entries split on '|',
     * each an id optionally followed by '~' or ';' and a caption, e.g. "12~Call|0x1F" gives ids
     * [12, 31] and captions ["Call", null].
     */
    public void setSoundsIds(String s) {
        if( s != null && !s.isEmpty() ){
            // Single or multiple sound ids:
            String a[] = s.split("\\|");

            soundIdArray = new int[a.length];
            soundCaptionArray = new String[a.length];
            for( int i = 0; i < a.length; i++ ) {
                String sImgEntry = a[i];
                // The sound id may be followed by tilde "~" plus caption
                String sCaption = null;

                int iCaption = 0;
                try {
                    int n1 = sImgEntry.indexOf('~');
                    if( n1 < 0 ) {
                        n1 = sImgEntry.indexOf(';');
                    }
                    // A separator at index 0 is not taken as one, so the whole entry goes to
                    // Integer.decode.
                    if (n1 > 0) {
                        // The caption is kept only if at least two characters follow the
                        // separator: "5~ab" keeps "ab", "5~a" keeps none.
                        if (n1 < (sImgEntry.length() - 2)) {
                            sCaption = sImgEntry.substring(n1+1);
                        }
                        sImgEntry = sImgEntry.substring(0, n1);
                    }
                    // Integer.decode accepts decimal, "0x" or "#" hex and leading-zero octal.
                    iCaption = Integer.decode(sImgEntry);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                soundIdArray[i] = iCaption;
                soundCaptionArray[i] = sCaption;
            }
        }
    }


    public void setTreeGuid(String s) {
        treeGuid = s;
    }

    public void setTreeId(Integer i) {
        treeId = i;
    }

    public void setTreeImageGuid(String s) {
        treeImageGuid = s;
    }

    /**
     * Null leaves the arrays unchanged; an empty string splits to one empty entry, which fails to
     * decode and yields one image with id 0 and no caption.
     */
    public void setTreeImageIds(String s) {
        if( s == null ){
            return;
        }

        treeImageIds = s;
        // Single or multiple picture ids:
        String a[] = s.split("\\|");

        imageIdArray = new int[a.length];
        captionArray = new String[a.length];
        for( int i = 0; i < a.length; i++ ) {
            String sImgEntry = a[i];
            // The picture id may be followed by tilde "~" plus caption
            String sCaption = null;

            int iCaption = 0;
            try {
                int n1 = sImgEntry.indexOf('~');
                if( n1 < 0 ) {
                    n1 = sImgEntry.indexOf(';');
                }
                // The colon is searched in the whole entry but only counts when it comes after the
                // '~' or ';'.
                int n2 = sImgEntry.indexOf(':');
                if (n1 > 0) {
                    String sImgId = sImgEntry.substring(0, n1);
                    // A later colon marks where the caption starts
                    if( n2 > n1 ) {
                        n1 = n2;
                    }
                    if (n1 < (sImgEntry.length() - 2)) {
                        sCaption = sImgEntry.substring(n1+1);
                    }
                    sImgEntry = sImgId;
                }
                iCaption = Integer.decode(sImgEntry);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            imageIdArray[i] = iCaption;
            captionArray[i] = sCaption;
        }
    }

    public void setTreeTextHtml(String s) {
        treeTextHtml = s;
    }

}
