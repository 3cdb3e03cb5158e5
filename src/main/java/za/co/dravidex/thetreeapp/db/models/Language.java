/*
 * Language entry plus static helpers that pick the primary or secondary language from
 * AppContainer's lists using the index saved in SettingsStore. isCurrent tells whether the chosen
 * language is the scientific one, which name formatting uses to decide on italics.
 */
package za.co.dravidex.thetreeapp.db.models;

import android.util.Log;

import java.util.ArrayList;

import za.co.dravidex.thetreeapp.containers.AppContainer;
import za.co.dravidex.thetreeapp.containers.SettingsStore;

public class Language {

    private static final String TAG = "Language";

    public boolean primary;
    public int id;
    public int sortOrder;
    public String code;
    public String name;

    public Language(){}

    /**
     * An out-of-range saved index is logged and replaced by 0; an empty list yields null.
     */
    public static Language getLanguage(boolean primary) {
        ArrayList<Language> data = AppContainer.getLanguages(primary);

        // Figure out the index of the requested language:
        int i;
        if( primary ) {
            i = SettingsStore.getPrimarySetting();
        }
        else {
            i = SettingsStore.getSecondarySetting();
        }
        if( i < 0 || i >= data.size() ) {
            Log.e(TAG,"PROBLEM with unknown language settings! primary?"+primary+" index:"+i);
            if(data.isEmpty()) {
                return null;
            }
            // The settings index is out of range, fall back to the first language
            i = 0;
        }
        Language lang = data.get(i);
        return lang;
    }


    /**
     * Returns 0 when no language can be found.
     */
    public static int getLanguageId(boolean primary){
        Language lang = getLanguage(primary);
        return lang == null ? 0 : lang.id;
    }

    public static boolean isCurrent(boolean primary) {
        // Called before the lookup so the comparison uses AppContainer's language data.
        AppContainer.ensureLanguages();
        return getLanguageId(primary) == AppContainer.scientificLangId;
    }

    @Override
    public String toString() {
        // Returns the name, so adapters that use toString show it.
        return name;
    }
}
