/*
 * Shows the settings screen, with spinners for grouping, primary name language and secondary name
 * language, and three radio buttons for sighting order. The constructor loads the option lists
 * from the app container. onCreateView inflates the layout, attaches adapters and fonts, binds the
 * sync button and fills the widgets, and only then attaches listeners. Each listener saves its
 * choice straight to SettingsStore and calls updateSelections, which reads every setting back and
 * redraws all widgets, so what the screen shows always comes from SettingsStore.
 */
package za.co.dravidex.thetreeapp.settings;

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
import za.co.dravidex.thetreeapp.ui.treeinformation.SightingSyncFragment;
import za.co.dravidex.thetreeapp.ui.utils.FragmentBase;
import za.co.dravidex.thetreeapp.utils.BaseApp;

public class SettingsDropdownFragment
        extends FragmentBase {

    public static final String TAG = "SettingsFragment";
    /**
     * Passed in by the constructor and returned by isSearchVisible; it does not decide whether the
     * sync button gets bound.
     */
    private final boolean showSync;
    private Vector<SettingsStore.GroupOption> orderByItems;
    private Spinner groupBySpinner;
    private RadioButton sightingsTripButton;
    private RadioButton sightingsDateButton;
    private RadioButton sightingsNoteButton;
    private Spinner primaryNameSpinner;
    /**
     * The spinner position within this list is what gets saved as the primary setting, so the
     * stored value and this list must share the same indexing.
     */
    private ArrayList<Language> primaryNameItems;
    private Spinner secondaryNameSpinner;
    private ArrayList<Language> secondaryNameItems;

    /**
     * Loads every option list once, before any view exists, so the adapters built in onCreateView
     * are handed these same list instances.
     */
    public SettingsDropdownFragment(boolean isSync) {
        showSync = isSync;
        AppContainer container = BaseApp.getContainer();
        // the group by spinner
        orderByItems = container.getGroupOptions();
        // the language choices
        primaryNameItems = AppContainer.getLanguages(true);
        secondaryNameItems = AppContainer.getLanguages(false);
    } //--  end of constructor

    @Override
    protected boolean isSearchVisible() {
        return showSync;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.settings_heading);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_dropdown, container, false);
        setHasOptionsMenu(true);
        BaseApp.getContainer();
        groupBySpinner = (Spinner) view.findViewById(R.id.settings_group_by_spinner);
        // All three spinners use the same row layout, and each ArrayAdapter shows its items
        // through their toString text.
        ArrayAdapter<SettingsStore.GroupOption> adapter =
                new ArrayAdapter<SettingsStore.GroupOption>(getContext(),
                        R.layout.list_item_orderby,
                        orderByItems);
        groupBySpinner.setAdapter(adapter);
        // populate the primary and secondary options lists
        // PRIMARY
        primaryNameSpinner = (Spinner) view.findViewById(R.id.settings_primary_name_spinner);
        ArrayAdapter<Language> primaryNameAdapter =
                new ArrayAdapter<Language>(getContext(),
                        R.layout.list_item_orderby,
                        primaryNameItems);
        primaryNameSpinner.setAdapter(primaryNameAdapter);
        // SECONDARY
        secondaryNameSpinner = (Spinner) view.findViewById(R.id.settings_secondary_name_spinner);
        ArrayAdapter<Language> secondaryNameAdapter =
                new ArrayAdapter<Language>(getContext(),
                        R.layout.list_item_orderby,
                        secondaryNameItems);
        secondaryNameSpinner.setAdapter(secondaryNameAdapter);

        sightingsTripButton = (RadioButton) view.findViewById(R.id.settings_sightings_trip);
        sightingsDateButton = (RadioButton) view.findViewById(R.id.settings_sightings_date);
        sightingsNoteButton = (RadioButton) view.findViewById(R.id.settings_sightings_note);

        // Bound whether or not showSync is set; a tap hands a new SightingSyncFragment to the main
        // activity.
        bindSyncButton(view.findViewById(R.id.mytrees_sync));

        // bind typeface
        Typeface typeface = BaseApp.getContainer().fonts.regularFont;
        sightingsTripButton.setTypeface(typeface);
        sightingsDateButton.setTypeface(typeface);
        sightingsNoteButton.setTypeface(typeface);

        // Widgets get their initial state before any listener is attached, so these first
        // setChecked calls do not write back to SettingsStore.
        updateSelections();

        // manage the listeners
        groupBySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The raw spinner position is saved, then updateSelections re-reads the store so
                // the widgets show what was actually kept.
                SettingsStore.setGroupByIndex(position);
                updateSelections();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        primaryNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Choosing the third language, for example, stores 2, the same index that
                // updateSelections later checks against primaryNameItems.
                SettingsStore.setPrimarySetting(position);
                updateSelections();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        secondaryNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                SettingsStore.setSecondarySetting(position);
                updateSelections();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Sighting-order codes are 0 for date, 1 for trip and 2 for note; updateSelections checks
        // the buttons with the same mapping.
        sightingsDateButton.setOnCheckedChangeListener(new DropdownSightingsListener(0));
        sightingsNoteButton.setOnCheckedChangeListener(new DropdownSightingsListener(2));
        sightingsTripButton.setOnCheckedChangeListener(new DropdownSightingsListener(1));

        return view;
    } //-- end of onCreateView

    /**
     * Reads every setting from SettingsStore and pushes it into the widgets, and runs after every
     * change made on this screen.
     */
    private void updateSelections() {
        int primaryLanguage = SettingsStore.getPrimarySetting();
        int secondaryLanguage = SettingsStore.getSecondarySetting();
        int sightingsOrder = SettingsStore.getSightingOrder();

        // Ensure index within range.
        if ((primaryLanguage < 0) || (primaryLanguage >= primaryNameItems.size()))
            primaryLanguage = 0;

        if ((secondaryLanguage < 0) || (secondaryLanguage >= secondaryNameItems.size()))
            secondaryLanguage = 0;

        groupBySpinner.setSelection(SettingsStore.getValidGroupIndex());
        primaryNameSpinner.setSelection(primaryLanguage);
        secondaryNameSpinner.setSelection(secondaryLanguage);

        // Each setChecked that changes a button fires its listener, which calls this method again;
        // the nesting ends because the inner pass finds every button already in the requested
        // state. A sighting order other than 0, 1 or 2 leaves all three unchecked.
        sightingsDateButton.setChecked((sightingsOrder == 0));
        sightingsNoteButton.setChecked((sightingsOrder == 2));
        sightingsTripButton.setChecked((sightingsOrder == 1));
    } //-- end of updateSelections

    private void bindSyncButton(View button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMainActivity().showFragment(new SightingSyncFragment(), "SightSync");
            }
        });
    }


    /**
     * Ties one radio button to a fixed sighting-order code. Only a checked event writes to the
     * store, so a button losing its check when another is picked just triggers a refresh.
     */
    private class DropdownSightingsListener implements CompoundButton.OnCheckedChangeListener {

        int position;

        public DropdownSightingsListener(int setPosition) {
            position = setPosition;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            if (checked) {
                SettingsStore.setSightingOrder(position);
            }
            updateSelections();
        }


    } //-- end of inner class DropdownSightingsListener


}
