/*
 * Lists billing options in a RecyclerView with two tabs: "my items" shows purchased states, and
 * "buy items" shows visible, valid states that are not yet purchased. Each tab switch rebuilds the
 * adapter's list from the container's billing states. Choosing an item calls buyItem, which does
 * the purchase or marking on a ThreadTask and reports errors in onFinished. onCreateView finds
 * both tab buttons before its final selectTab(0), because selectTab styles them.
 */
package za.co.dravidex.thetreeapp.licensing;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.MainActivity;
import za.co.dravidex.thetreeapp.listeners.ItemSelectionListener;
import za.co.dravidex.thetreeapp.ui.home.UpgradeEnterTokenFragment;
import za.co.dravidex.thetreeapp.ui.utils.FragmentBase;
import za.co.dravidex.thetreeapp.utils.BaseApp;
import za.co.dravidex.thetreeapp.utils.FreemiumOptionConfig;
import za.co.dravidex.thetreeapp.utils.ThreadTask;

public class ProductListFragment extends FragmentBase {
    public static final String TAG = "FragmentLicensingProductList";


    private RecyclerView recyclerView;
    private LicensingAdapter adapter;
    private Button myItemsButton;
    private Button buyItemsButton;
    private View progressBar;
    private Button enterTokenButton;
    private Boolean purchasing;
    private boolean showPurchasedOnly = true;

    public ProductListFragment(boolean showPurchasedOnly) {
        this.showPurchasedOnly = showPurchasedOnly;
    }

    public int selectedTab = 0;

    /**
     * Indices other than 0 and 1 change nothing.
     */
    public void selectTab(int tabIndex) {
        if (tabIndex == 0) {
            selectedTab = 0;

            myItemsButton.setBackgroundResource(R.drawable.button_shape_selected);
            buyItemsButton.setBackgroundResource(R.drawable.button_shape);
            myItemsButton.setGravity(Gravity.CENTER);
            buyItemsButton.setGravity(Gravity.CENTER);

            ArrayList<FreemiumOptionConfig.FreemiumState> myStates = new ArrayList<>();
            FreemiumOptionConfig.FreemiumState[] states = BaseApp.getContainer().billing.options.states;
            for (FreemiumOptionConfig.FreemiumState state : states) {
                if (state.IsPurchased) {
                    myStates.add(state);
                }
            }

            adapter.states = myStates;
            // The adapter is set again so the list shows the new states.
            recyclerView.setAdapter(adapter);
            recyclerView.invalidate();

        } else if (tabIndex == 1){

            // Billing is refreshed before the states are read, so the buy tab filters current
            // values.
            BaseApp.getContainer().billing.refresh(true);

            ArrayList<FreemiumOptionConfig.FreemiumState> items = new ArrayList<>();
            FreemiumOptionConfig.FreemiumState[] states = BaseApp.getContainer().billing.options.states;
            for (FreemiumOptionConfig.FreemiumState state : states) {
                if (!state.IsPurchased & state.IsVisible & state.IsValid) {
                    items.add(state);
                }
            }

            selectedTab = 1;
            adapter.states = items;

            myItemsButton.setBackgroundResource(R.drawable.button_shape);
            buyItemsButton.setBackgroundResource(R.drawable.button_shape_selected);
            myItemsButton.setGravity(Gravity.CENTER);
            buyItemsButton.setGravity(Gravity.CENTER);

            recyclerView.setAdapter(adapter);
            recyclerView.invalidate();
        }
    }

    /**
     * Mode 0 starts a purchase for the sku's state and mode 1 only marks it purchased. doWork runs
     * as the task's work, and onFinished follows it.
     */
    public void buyItem(final String sku, final int mode) {
        progressBar.setVisibility(View.VISIBLE);
        purchasing = true;
        ThreadTask.ThreadTaskRunner.start2(new ThreadTask() {

            String stateName;
            String error;

            @Override
            public void onFinished() {
                // onFinished acts only when doWork left an error: it rechecks the state by name,
                // shows the error in a toast, clears purchasing and hides the progress bar.
                if (error != null) {
                    BaseApp.getContainer().billing.isStatePurchased(stateName);
                    Toast.makeText(getContext(), "Error buying: " + error, Toast.LENGTH_LONG).show();
                    purchasing = false;
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void doWork() {
                FreemiumOptionConfig.FreemiumState con = BaseApp.getContainer().billing.findStateById(sku);
                // The name is kept in a field so onFinished can recheck the state after doWork
                // returns.
                stateName = con.name;
                if (mode == 0) {
                    error = BaseApp.getContainer().billing.startPurchase(getMainActivity(), con.skuDetails);
                    if (error == null) {
                        BaseApp.getContainer().billing.isStatePurchased(con.name);
                    }
                } else if (mode == 1) {
                    BaseApp.getContainer().billing.markPurchased(con.name);
                }
            }
        }, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (BaseApp.getContainer().session != null && BaseApp.getContainer().session.getToken() == "") {
            MainActivity activity = getMainActivity();
            activity.showFragment(new LicensingInfoFragment(), LicensingInfoFragment.TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (BaseApp.getContainer().session != null && BaseApp.getContainer().session.getToken() == "") {
            getMainActivity().cancelButton.setVisibility(View.GONE);
        }
        View view = inflater.inflate(R.layout.fragment_licensing_product_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(BaseApp.getInstance());
        recyclerView.setLayoutManager(layoutManager);

        ArrayList<FreemiumOptionConfig.FreemiumState> myStates = new ArrayList<>();

        // The adapter starts with an empty list, which the selectTab(0) call at the end replaces.
        selectedTab = 0;
        adapter = new LicensingAdapter(myStates, new ItemSelectionListener() {
            @Override
            public void onItemSelected(String sku, int mode) {
                buyItem(sku, mode);
            }

            @Override
            public void onItemRemoved(int position) {

            }
        });

        recyclerView.setAdapter(adapter);

        // This manager, built on the activity, replaces the one set above.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.diveder));

        myItemsButton = (Button) view.findViewById(R.id.btnMyItems);
        myItemsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });

        buyItemsButton = (Button) view.findViewById(R.id.bntBuyItems);
        buyItemsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });

        progressBar = view.findViewById(R.id.progressBarSelect);

        enterTokenButton = (Button) view.findViewById(R.id.btnEnterToken);

        // The token button is wired only when an upgrade is available. Otherwise it is hidden.
        if (BaseApp.isUpgradeAvailable()) {
            enterTokenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.showFragment(new UpgradeEnterTokenFragment(), "UpgradeEnterTokenFragment");
                }
            });
        } else {
            enterTokenButton.setVisibility(View.GONE);
        }


        // Must come after both tab buttons are found, since selectTab sets their backgrounds.
        selectTab(0);
        return view;
    }

    @Override
    protected CharSequence getTitleText() {
        return "Product List";
    }

    @Override
    public boolean isSearchVisible() {
        return true;
    }
}
