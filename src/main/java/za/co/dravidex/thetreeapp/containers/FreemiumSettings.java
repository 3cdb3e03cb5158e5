package za.co.dravidex.thetreeapp.containers;

import android.content.Context;
import android.content.SharedPreferences;

import za.co.dravidex.thetreeapp.utils.BaseApp;
import za.co.dravidex.thetreeapp.utils.FreemiumOptionConfig.FreemiumState;

/**
 * What the home screen shows for the active freemium state: its logo, and once per run the prompt
 * to join the state's community. The answers to that prompt are kept in the settings file.
 */
public class FreemiumSettings {

    private final AppContainer.FreemiumBilling billing;
    public final Prefs prefs = new Prefs();
    public boolean communityPrompted;

    public FreemiumSettings(AppContainer.FreemiumBilling billing) {
        this.billing = billing;
    }

    /**
     * The active state's logo, or "" when there is no active state.
     */
    public String getLogoKey() {
        return billing.getLogo();
    }

    /**
     * The logo of a state is the name of its drawable.
     */
    public String getLogoDrawableName() {
        return billing.getLogo();
    }

    public String getFreemiumId() {
        FreemiumState state = billing.findStateByName(billing.getStateName());
        return state == null ? null : state.id;
    }

    public FreemiumState findFreemiumState(String id) {
        return billing.findStateById(id);
    }

    public static class Prefs {

        /**
         * A community flag that was never answered reads "1", so the prompt is still due.
         */
        public String getValue(String key) {
            return getPreferences().getString(key, "1");
        }

        public void setValue(String key, String value) {
            getPreferences().edit().putString(key, value).apply();
        }

        private static SharedPreferences getPreferences() {
            return BaseApp.getInstance().getSharedPreferences(AppConfig.SETTINGS_PREF_FILE, Context.MODE_PRIVATE);
        }
    }
}
