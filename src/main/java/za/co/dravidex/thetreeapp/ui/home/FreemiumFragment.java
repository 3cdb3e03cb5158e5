/*
 * Shows the billing options as a tappable list and drives buying or switching between them. Each
 * row is a FreemiumItem whose status is chosen once in its constructor, from whether it is active,
 * already bought or has store details; that status decides the row's action label, whether it
 * responds to taps, its price and its highlight colour. A tap runs the purchase or activation on a
 * ThreadTask while a spinner shows and the busy flag is set, and when the task finishes the list
 * is rebuilt from the billing object. Each rebuild also hands this fragment to billing, and
 * refreshIfVisible rebuilds only while the fragment is visible.
 */
package za.co.dravidex.thetreeapp.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.MainActivity;
import za.co.dravidex.thetreeapp.containers.AppContainer;
import za.co.dravidex.thetreeapp.ui.utils.BaseFragment;
import za.co.dravidex.thetreeapp.utils.ThreadTask;
import za.co.dravidex.thetreeapp.utils.BaseApp;
import za.co.dravidex.thetreeapp.utils.FreemiumOptionConfig;

public class FreemiumFragment extends BaseFragment {

    public static final String TAG = "FreemiumFragment";
    /**
     * Set in onCreateView and read by refreshItems, selectItem and getSubtitleText, so those need
     * onCreateView to have run first.
     */
    private AppContainer appContainer;
    /**
     * getView reads rows from this list, not from the adapter's own copy; refreshItems and
     * getSubtitleText both reassign it.
     */
    private List<FreemiumItem> items;
    FreemiumAdapter<FreemiumItem> adapter;
    private View progressBar;
    /**
     * True from the moment a tap starts work until onFinished; row taps are ignored meanwhile, so
     * a second purchase cannot start on top of the first.
     */
    boolean busy = false;
    /**
     * Fixed at construction and returned by isBackAllowed.
     */
    private final boolean allowBack;

    public FreemiumFragment(boolean allowBack) {
        this.allowBack = allowBack;
    }

    /**
     * Binds each FreemiumItem to a list_item_freemium row; getView inflates that layout itself, so
     * the resource passed to the constructor is not used for rows.
     */
    class FreemiumAdapter<T> extends ArrayAdapter<T> {

        public FreemiumAdapter(@NonNull Context context, int resource) {
            super(context, resource);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

            final FreemiumItem item = items.get(position);
            final SkuDetails sku = item.skuDetails;

            View ret = convertView;

            // A view is reused only if it was made here, which the FreemiumItem tag marks; the tag
            // is set once at inflation and not updated on reuse, so it only marks the view's
            // origin.
            if (ret == null || !(ret.getTag() instanceof FreemiumItem)) {
                ret = LayoutInflater.from(getContext()).inflate(R.layout.list_item_freemium, parent, false);
                ret.setTag(item);
            }

            TextView title = ret.findViewById(R.id.freemium_item_title);
            TextView description = ret.findViewById(R.id.freemium_item_description);
            TextView price = ret.findViewById(R.id.freemium_item_price);
            TextView select = ret.findViewById(R.id.freemium_item_select);

            select.setText(item.getActionText());

            // Only Activate and Buy items get a tap handler; Active and Pending rows show their
            // label but do nothing.
            if (item.isSelectable()) {
                select.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!busy) {
                            selectItem(item, sku);
                        }
                    }
                });
            } else {
                // A recycled row must not keep the previous item's action
                select.setOnClickListener(null);
            }

            boolean isActiveItem = item.status == ItemStatus.Active;
            ret.setBackgroundColor(getResources().getColor(isActiveItem ? R.color.c4_h3 : R.color.White));

            String name = item.getTitle();
            // Cuts the title at the first '(' unless that is the first character, so "Gold
            // (extras)" becomes "Gold " with its trailing space kept; a title with no '(' or
            // starting with one is shown whole.
            int i = name.indexOf('(');
            if (i > 0) {
                name = name.substring(0, i);
            }
            title.setText(name);
            description.setText(item.getDescription());
            price.setText(item.getPrice());

            return ret;
        }

    }

    /**
     * Reloads items from billing, registers this fragment with billing, then swaps the adapter's
     * contents so the list redraws.
     */
    private void refreshItems() {
        items = appContainer.billing.getItems(getContext());

        appContainer.billing.setFragment(this);

        adapter.clear();
        adapter.addAll(items);
    }

    /**
     * Shows the spinner and sets busy before the background task starts; onFinished reverses both.
     */
    private void selectItem(final FreemiumItem item, final SkuDetails sku) {
        progressBar.setVisibility(View.VISIBLE);
        busy = true;

        ThreadTask.ThreadTaskRunner.start2(new ThreadTask() {

            String error;

            @Override
            public void doWork() {

                // Buy items start the store purchase flow, which returns an error text or null;
                // Activate items are only marked purchased by their state name, leaving error
                // null.
                if (item.status == ItemStatus.Buy) {
                    error = appContainer.billing.startPurchase(getMainActivity(), sku);
                } else {
                    appContainer.billing.markPurchased(item.state.name);
                }
            }

            @Override
            public void onFinished() {
                if (error != null) {
                    Toast.makeText(getContext(), "Error buying: " + error, Toast.LENGTH_LONG).show();
                }
                // The list is reloaded whether or not the call failed, so each row's status
                // follows billing's latest data.
                refreshItems();
                busy = false;
                progressBar.setVisibility(View.GONE);
            }
        }, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshItems();
    }

    @Override
    protected CharSequence getSubtitleText() {
        // Also replaces items, so the subtitle switches to the none message whenever billing has
        // no options.
        items = appContainer.billing.getItems(getContext());
        if (items.isEmpty()) {
            return getString(R.string.title_freemium_none);
        }
        return getString(R.string.title_freemium_sub);
    }

    @Override
    protected boolean isBackAllowed() {
        return allowBack;
    }

    @Override
    protected String getTitleText() {
        // Billing may be null here, in which case the title is empty.
        if (BaseApp.getContainer().billing != null) {
            return getString(R.string.title_freemium) + "  " + BaseApp.getContainer().billing.getDisplayName();
        }
        return "";
    }

    public void refreshIfVisible() {
        if (isFragmentVisible()) refreshItems();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        appContainer = BaseApp.getContainer();

        final View view = inflater.inflate(R.layout.fragment_freemium, container, false);
        ListView list = view.findViewById(R.id.freemium_list);

        TextView enterToken = view.findViewById(R.id.freemium_enter_token);
        progressBar = view.findViewById(R.id.progressBarFreemium);

        // The token entry link opens UpgradeEnterTokenFragment only when an upgrade is available;
        // otherwise it is hidden.
        if (BaseApp.isUpgradeAvailable()) {
            enterToken.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).showFragment(new UpgradeEnterTokenFragment(), UpgradeEnterTokenFragment.TAG);
                }
            });
        } else {
            enterToken.setVisibility(View.GONE);
        }

        // The adapter must exist before refreshItems runs, because that method clears and refills
        // it.
        adapter = new FreemiumAdapter<FreemiumItem>(getContext(), 0);
        list.setAdapter(adapter);

        refreshItems();

        return view;
    }

    /**
     * When several states could apply, the order of checks in FreemiumItem's constructor decides
     * which one an item gets.
     */
    enum ItemStatus {
        Active, // It's current for all
        Activate, // Already bought, can activate
        Buy, // User can buy
        Pending, // Please wait...
    }

    public static class FreemiumItem {

        FreemiumOptionConfig.FreemiumState state;
        SkuDetails skuDetails;
        ItemStatus status;

        String label;
        String note;

        public FreemiumItem(FreemiumOptionConfig.FreemiumState state, SkuDetails skuDetails, boolean hasAlreadyBought, boolean isActive) {
            this.state = state;
            this.skuDetails = skuDetails;
            // Checks run in priority order: active beats bought, bought beats having store
            // details, and an item with none of these is Pending. For example, a bought but
            // inactive item with details gets Activate, not Buy.
            this.status = isActive ? ItemStatus.Active :
                    hasAlreadyBought ? ItemStatus.Activate :
                            skuDetails != null ? ItemStatus.Buy :
                            ItemStatus.Pending;
        }


        boolean isSelectable() {
            return status == ItemStatus.Activate || status == ItemStatus.Buy;
        }

        String getActionText() {
            switch (status) {

                case Active:
                    return "Active";
                case Activate:
                    return "Select";
                case Buy:
                    return "Buy";
                case Pending:
                    break;
            }
            // Pending breaks out of the switch and reaches this return.
            return "Pending...";
        }

        /**
         * Uses the store description when details exist, else the state's display name; getTitle
         * picks its text the same way.
         */
        public String getDescription() {
            if (skuDetails != null) {
                return skuDetails.getDescription();
            }
            return state.displayName;
        }

        String getPrice() {
            String ret = "";
            // Only Buy rows show a price; every other status gets an empty string.
            if (status == ItemStatus.Buy) {
                ret = skuDetails == null ? "BUG" : skuDetails.getPrice();
            }
            return ret;
        }

        public String getTitle() {
            if (skuDetails != null) {
                return skuDetails.getTitle();
            }
            return state.displayName;
        }
    }
}
