/*
 * Shows the settings screen, with a spinner for grouping and radio buttons for primary name
 * language, secondary name language and sighting order. The constructor makes sure languages are
 * loaded and collects the option lists. onCreateView inflates the layout, sets fonts, fills the
 * widgets through updateRadioButtons and then attaches listeners. Every listener writes one value
 * to SettingsStore and calls updateRadioButtons, which reads all settings back and sets every
 * widget to match, so the store alone decides what is checked.
 */
package za.co.dravidex.thetreeapp.settings;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Vector;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.containers.AppContainer;
import za.co.dravidex.thetreeapp.containers.SettingsStore;
import za.co.dravidex.thetreeapp.db.models.Language;
import za.co.dravidex.thetreeapp.ui.utils.FragmentBase;
import za.co.dravidex.thetreeapp.utils.BaseApp;

public class SettingsFragment
        extends FragmentBase {
    public static final String TAG = "SettingsFragment";
    private Vector<SettingsStore.GroupOption> orderByItems;
    private Spinner groupBySpinner;
    private RadioButton primaryScientificButton;
    private RadioButton primaryEnglishButton;
    private RadioButton primaryAfrikaansButton;
    private RadioButton secondaryScientificButton;
    private RadioButton secondaryEnglishButton;
    private RadioButton secondaryAfrikaansButton;
    private SharedPreferences.Editor editor;
    private ArrayList<Language> primaryNameItems;
    private ArrayList<Language> secondaryNameItems;
    private RadioButton sightingsTripButton;
    private RadioButton sightingsDateButton;
    private RadioButton sightingsNoteButton;


    /**
     * ensureLanguages runs before getLanguages, so the language lists are only requested after
     * that call has returned.
     */
    public SettingsFragment() {
        AppContainer container = BaseApp.getContainer();
        AppContainer.ensureLanguages();
        // the group by spinner
        orderByItems = container.getGroupOptions();
        // the language choices
        primaryNameItems = AppContainer.getLanguages(true);
        secondaryNameItems = AppContainer.getLanguages(false);
    } //--  end of constructor

    @Override
    protected String getTitleText() {
        return getString(R.string.settings_heading);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout has fixed radio buttons for three name languages, so adding a language means
        // adding buttons, listeners and checks in this class.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        setHasOptionsMenu(true);
        groupBySpinner = (Spinner) view.findViewById(R.id.settings_group_by_spinner);
        ArrayAdapter<SettingsStore.GroupOption> adapter =
                new ArrayAdapter<SettingsStore.GroupOption>(getContext(),
                        R.layout.list_item_orderby,
                        orderByItems);
        groupBySpinner.setAdapter(adapter);

        primaryScientificButton = (RadioButton) view.findViewById(R.id.settings_primary_name_scientific);
        primaryEnglishButton = (RadioButton) view.findViewById(R.id.settings_primary_name_english);
        primaryAfrikaansButton = (RadioButton) view.findViewById(R.id.settings_primary_name_afrikaans);

        secondaryScientificButton = (RadioButton) view.findViewById(R.id.settings_secondary_name_scientific);
        secondaryEnglishButton = (RadioButton) view.findViewById(R.id.settings_secondary_name_english);
        secondaryAfrikaansButton = (RadioButton) view.findViewById(R.id.settings_secondary_name_afrikaans);

        sightingsTripButton = (RadioButton) view.findViewById(R.id.settings_sightings_trip);
        sightingsDateButton = (RadioButton) view.findViewById(R.id.settings_sightings_date);
        sightingsNoteButton = (RadioButton) view.findViewById(R.id.settings_sightings_note);

        // bind typeface
        AppContainer binomialApp = BaseApp.getContainer();
        Typeface typeface = binomialApp.fonts.regularFont;
        primaryScientificButton.setTypeface(typeface);
        primaryEnglishButton.setTypeface(typeface);
        primaryAfrikaansButton.setTypeface(typeface);
        secondaryScientificButton.setTypeface(typeface);
        secondaryEnglishButton.setTypeface(typeface);
        secondaryAfrikaansButton.setTypeface(typeface);
        sightingsTripButton.setTypeface(typeface);
        sightingsDateButton.setTypeface(typeface);
        sightingsNoteButton.setTypeface(typeface);

        // Widgets get their initial state before any listener is attached, so these first
        // setChecked calls do not write back to SettingsStore.
        updateRadioButtons();

        // manage the listeners
        groupBySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The raw spinner position is saved, then every widget is refreshed from the store
                // so the screen shows what was actually kept.
                SettingsStore.setGroupByIndex(position);
                updateRadioButtons();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Primary buttons save AppContainer name constants, so the stored primary value is
        // NAME_SCIENTIFIC, NAME_ENGLISH or NAME_AFRIKAANS rather than a list position.
        primaryScientificButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only a checked event saves; an uncheck just refreshes the buttons.
                if (b) {
                    SettingsStore.setPrimarySetting(AppContainer.NAME_SCIENTIFIC);
                }
                updateRadioButtons();
            }
        });

        primaryEnglishButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    SettingsStore.setPrimarySetting(AppContainer.NAME_ENGLISH);
                }
                updateRadioButtons();
            }
        });

        primaryAfrikaansButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    SettingsStore.setPrimarySetting(AppContainer.NAME_AFRIKAANS);
                }
                updateRadioButtons();
            }
        });


        // Secondary buttons save the literal codes 0 for scientific, 2 for English and 1 for
        // Afrikaans, while updateRadioButtons checks them against the NAME_ constants; those
        // constants must hold these same numbers or the checked button will not match the choice.
        secondaryScientificButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    SettingsStore.setSecondarySetting(0);
                }
                updateRadioButtons();
            }
        });

        secondaryEnglishButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    SettingsStore.setSecondarySetting(2);
                }
                updateRadioButtons();
            }
        });

        secondaryAfrikaansButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    SettingsStore.setSecondarySetting(1);
                }
                updateRadioButtons();
            }
        });

        // Sighting-order codes are 0 for date, 1 for trip and 2 for note, matching the checks in
        // updateRadioButtons.
        sightingsDateButton.setOnCheckedChangeListener(new SettingsSightingsListener(0));
        sightingsNoteButton.setOnCheckedChangeListener(new SettingsSightingsListener(2));
        sightingsTripButton.setOnCheckedChangeListener(new SettingsSightingsListener(1));

        return view;
    } //-- end of onCreateView


    /**
     * Reads all four settings and mirrors them into the widgets. Language values are not
     * range-checked: a stored value that matches none of the three constants leaves that whole
     * group unchecked.
     */
    private void updateRadioButtons() {
        int primaryLanguage = SettingsStore.getPrimarySetting();
        int secondaryLanguage = SettingsStore.getSecondarySetting();
        int sightingsOrder = SettingsStore.getSightingOrder();
        int groupBy = SettingsStore.getValidGroupIndex();

        // Checking a button fires its listener, which writes the same value and calls this method
        // again; the inner pass finds nothing to change, so the nesting ends.
        groupBySpinner.setSelection(groupBy);
        primaryScientificButton.setChecked((primaryLanguage == AppContainer.NAME_SCIENTIFIC));
        primaryAfrikaansButton.setChecked((primaryLanguage == AppContainer.NAME_AFRIKAANS));
        primaryEnglishButton.setChecked((primaryLanguage == AppContainer.NAME_ENGLISH));

        secondaryScientificButton.setChecked((secondaryLanguage == AppContainer.NAME_SCIENTIFIC));
        secondaryAfrikaansButton.setChecked((secondaryLanguage == AppContainer.NAME_AFRIKAANS));
        secondaryEnglishButton.setChecked((secondaryLanguage == AppContainer.NAME_ENGLISH));


        // A sighting order other than 0, 1 or 2 leaves all three buttons unchecked.
        sightingsDateButton.setChecked((sightingsOrder == 0));
        sightingsNoteButton.setChecked((sightingsOrder == 2));
        sightingsTripButton.setChecked((sightingsOrder == 1));
    } //-- end of updateRadioButtons


    /**
     * Ties one radio button to a fixed sighting-order code. Only a checked event writes to the
     * store, so a button losing its check when another is picked just triggers a refresh.
     */
    private class SettingsSightingsListener implements CompoundButton.OnCheckedChangeListener {

        int position;

        public SettingsSightingsListener(int setPosition) {
            position = setPosition;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            if (checked) {
                SettingsStore.setSightingOrder(position);
            }
            updateRadioButtons();
        }


    } //-- end of inner class SettingsSightingsListener


}
