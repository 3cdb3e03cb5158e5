/*
 * Static accessors over the app's private "Settings" shared-preferences file. They read and write
 * the trip ID, grouping choice, language indices, sighting order, font and family flags, the
 * upgrade-ready flag and the stored data-database version. Writes use apply, so they are saved in
 * the background, but later reads in the same process already see the new value. The group choice
 * is resolved against the option list held by the app container, and the language defaults come
 * from AppContainer after ensureLanguages runs.
 */
package za.co.dravidex.thetreeapp.containers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Vector;

import za.co.dravidex.thetreeapp.ui.smartsearch.StructureNode;
import za.co.dravidex.thetreeapp.utils.BaseApp;

public class SettingsStore {

    /**
     * One entry in the group-by list; toString returns the name, so string conversion shows the
     * label.
     */
    public static class GroupOption {
        private final String name;
        private StructureNode structureNode;
        private boolean enabled;
        private boolean disabled;

        /**
         * For this constructor, enabled mirrors the flag and disabled is its inverse, while
         * structureNode stays null.
         */
        public GroupOption(String name, boolean enableLocationExtras) {
            this.name = name;
            this.enabled = enableLocationExtras;
            this.disabled = !enabled;
        }

        @Override
        public String toString(){
            return name;
        }

        /**
         * Here enabled and disabled both stay false, so isCurrentGroupEnabled returns false while
         * an option built this way is selected.
         */
        public GroupOption(String name, StructureNode tag) {
            this.name = name;
            this.structureNode= tag;
        }
    }

    private static final String SETTINGS_FILE = "Settings";
    public static String DEVICE_GUIDS[]= {"","D4448EEB-7A20-414B-AA5E-9B16196D97F1","00270B0B-2612-43FD-8684-FAD424863FAE"};

    /**
     * Returns -1 when no trip ID has been stored yet.
     */
    public static int getTripId(){
        return BaseApp.getInstance().getSharedPreferences(SettingsStore.SETTINGS_FILE, Context.MODE_PRIVATE).
                getInt(AppConfig.TRIP_ID_KEY, -1);
    }

    /**
     * Returns null when the current option was built with the flag constructor, because that
     * constructor sets no node.
     */
    public static StructureNode getCurrentStructureNode() {
         return getCurrentGroupOption().structureNode;
    }

    public static GroupOption getCurrentGroupOption() {
        int groupIndex = getValidGroupIndex();
        return BaseApp.getContainer().getGroupOptions().get(groupIndex);
    }

    /**
     * Any stored index outside the option list falls back to 0, and the stored value is left
     * unchanged. For example, a stored 5 with three options gives 0. If the list is empty, 0 is
     * still returned and the get in getCurrentGroupOption throws.
     */
    public static int getValidGroupIndex() {
        int groupByIndex = BaseApp.getInstance().getSharedPreferences(SettingsStore.SETTINGS_FILE, Context.MODE_PRIVATE).
                getInt(AppConfig.GROUP_BY_INDEX_KEY,0);
        Vector<GroupOption> options = BaseApp.getContainer().getGroupOptions();
        if (groupByIndex < 0 || groupByIndex >= options.size()) {
            groupByIndex = 0;
        }
        return groupByIndex;
    }

    public static int getPrimarySetting(){
        SharedPreferences sp = BaseApp.getInstance().getSharedPreferences(SettingsStore.SETTINGS_FILE, Context.MODE_PRIVATE);
        // ensureLanguages runs before indexOfLanguage computes the default; that default is used
        // only when no value has been stored.
        AppContainer.ensureLanguages();
        int defaultPrimarySetting = sp.getInt(AppConfig.PRIMARY_SETTINGS_KEY, AppContainer.indexOfLanguage(AppContainer.englishLangId, true));
        return defaultPrimarySetting;
    }


    public static int getSecondarySetting(){
        SharedPreferences sp = BaseApp.getInstance().getSharedPreferences(SettingsStore.SETTINGS_FILE, Context.MODE_PRIVATE);
        AppContainer.ensureLanguages();
        // Works the same way as the primary setting, but defaults to the Afrikaans language index,
        // with false passed as indexOfLanguage's second argument.
        int defaultSecondarySetting = sp.getInt(AppConfig.SECONDARY_SETTINGS_KEY, AppContainer.indexOfLanguage(AppContainer.afrikaansLangId,false));
        return defaultSecondarySetting;
    }

    public static int getSightingOrder(){
        return BaseApp.getInstance().getSharedPreferences(SettingsStore.SETTINGS_FILE, Context.MODE_PRIVATE).getInt(AppConfig.SIGHTING_ORDER_SETTING_KEY, 0);
    }

    public static boolean isUpgradeReady(){
        return BaseApp.getInstance().getSharedPreferences(SettingsStore.SETTINGS_FILE, Context.MODE_PRIVATE).getBoolean(AppConfig.UPGRADE_READY_KEY, false);
    }

    /**
     * Compares the stored value against version plus the container's freemium offset; for example,
     * version 3 with offset 100 checks for 103. On a mismatch it stores the new value and returns
     * false, so a repeat call with the same version returns true. Callers therefore see false only
     * once per change.
     */
    public static boolean isDbVersionCurrent(int version){
        int freemiumDbOffset = BaseApp.getContainer().getFreemiumOffset();
        Log.d(SettingsStore.SETTINGS_FILE, "test for db with verion "+version+" and freemium offset "+freemiumDbOffset);
        int tempDbVersion = version+freemiumDbOffset;

        SharedPreferences sp = BaseApp.getInstance().getSharedPreferences(SettingsStore.SETTINGS_FILE, Context.MODE_PRIVATE);

        // The key is the data database's file name, with 0 as the default, so when nothing is
        // stored a combined value of 0 counts as current.
        if (sp.getInt(AppConfig.DATA_DB_NAME, 0) == tempDbVersion){
            return true;
        } else{
            sp.edit().putInt(AppConfig.DATA_DB_NAME, tempDbVersion).apply();
            return false;
        }
    }

    /**
     * Forgets the version isDbVersionCurrent stored, so its next call returns false.
     */
    public static void clearDbVersion(){
        BaseApp.getInstance().getSharedPreferences(SettingsStore.SETTINGS_FILE, Context.MODE_PRIVATE).edit().remove(AppConfig.DATA_DB_NAME).apply();
    }

    public static boolean isFontSettingEnabled(){
        return BaseApp.getInstance().getSharedPreferences(SettingsStore.SETTINGS_FILE, Context.MODE_PRIVATE).getBoolean(AppConfig.FONT_SETTINGS_PREF, false);
    }

    public static boolean isCurrentGroupEnabled() {
        return getCurrentGroupOption().enabled;
    }

    public static void setTripId(int tripId){
        BaseApp.getInstance().getSharedPreferences(SettingsStore.SETTINGS_FILE, Context.MODE_PRIVATE).edit().
                putInt(AppConfig.TRIP_ID_KEY, tripId).apply();
    }

    public static void setFontSettingEnabled(boolean fontEnabled){
        BaseApp.getInstance().getSharedPreferences(SettingsStore.SETTINGS_FILE, Context.MODE_PRIVATE).edit().
                putBoolean(AppConfig.FONT_SETTINGS_PREF, fontEnabled).apply();
    }

    public static void setFamilySettingEnabled(boolean familyAsPrimary){
        BaseApp.getInstance().getSharedPreferences(SettingsStore.SETTINGS_FILE, Context.MODE_PRIVATE).edit().
                putBoolean(AppConfig.FAMILY_SETTINGS_PREF, familyAsPrimary).apply();
    }

    /**
     * Stores any integer as given; getValidGroupIndex resets out-of-range values to 0 only when
     * reading.
     */
    public static void setGroupByIndex(int groupByIndex){
        BaseApp.getInstance().getSharedPreferences(SettingsStore.SETTINGS_FILE, Context.MODE_PRIVATE).edit().
                putInt(AppConfig.GROUP_BY_INDEX_KEY, groupByIndex).apply();
    }

    public static void setPrimarySetting(int primarySetting){
        BaseApp.getInstance().getSharedPreferences(SettingsStore.SETTINGS_FILE, Context.MODE_PRIVATE).edit().
                putInt(AppConfig.PRIMARY_SETTINGS_KEY, primarySetting).apply();
    }


    public static void setSecondarySetting(int secondarySetting){
        BaseApp.getInstance().getSharedPreferences(SettingsStore.SETTINGS_FILE, Context.MODE_PRIVATE).edit().
                putInt(AppConfig.SECONDARY_SETTINGS_KEY, secondarySetting).apply();
    }

    public static void setSightingOrder(int orderIndex){
        BaseApp.getInstance().getSharedPreferences(SettingsStore.SETTINGS_FILE, Context.MODE_PRIVATE).edit().
                putInt(AppConfig.SIGHTING_ORDER_SETTING_KEY, orderIndex).apply();
    }

    /**
     * Nothing in this class sets the flag back to false once it is set.
     */
    public static void markUpgradeReady(){
        BaseApp.getInstance().getSharedPreferences(SettingsStore.SETTINGS_FILE, Context.MODE_PRIVATE).edit().
                putBoolean(AppConfig.UPGRADE_READY_KEY, true).apply();
    }
}
