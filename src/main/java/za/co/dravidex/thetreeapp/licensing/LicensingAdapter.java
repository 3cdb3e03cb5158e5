/*
 * RecyclerView adapter that lists FreemiumOptionConfig.FreemiumState entries as product rows with
 * buy and select buttons. Every holder receives the same ItemSelectionListener but keeps it only
 * through a WeakReference. bind stores the row's state id so that a click reports which entry was
 * chosen. A row appears for sale, as purchased and selectable, or as active, depending on
 * IsPurchased and on whether the billing state name matches the entry's name.
 */
package za.co.dravidex.thetreeapp.licensing;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.List;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.listeners.ItemSelectionListener;
import za.co.dravidex.thetreeapp.ui.view.Font1BoldView;
import za.co.dravidex.thetreeapp.utils.BaseApp;
import za.co.dravidex.thetreeapp.utils.FreemiumOptionConfig;

public class LicensingAdapter extends RecyclerView.Adapter<LicensingAdapter.ProductViewHolder> {
    /**
     * Read on every bind and count; changes to this list appear only after the adapter is
     * notified.
     */
    public List<FreemiumOptionConfig.FreemiumState> states;
    private final ItemSelectionListener callback;

    public LicensingAdapter(List<FreemiumOptionConfig.FreemiumState> itemList, ItemSelectionListener callback) {
        this.states = itemList;
        this.callback = callback;
    }

    @Override
    public void onBindViewHolder(ProductViewHolder productViewHolder, int i) {
        // The adapter position indexes states directly, so the list order is the display order.
        FreemiumOptionConfig.FreemiumState state = states.get(i);
        productViewHolder.bind(state);
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.rowlayout_licensing_product, viewGroup, false);
        return new ProductViewHolder(itemView, callback);
    }

    @Override
    public int getItemCount() {
        return states.size();
    }


    public static class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Button buyButton;
        private Button selectButton;
        private final Font1BoldView descriptionView;
        private final TextView extendedDescriptionView;
        private final TextView priceView;
        private final TextView statusView;
        /**
         * Holding the listener weakly means get() returns null once the listener has been
         * collected.
         */
        private WeakReference<ItemSelectionListener> callbackRef;
        /**
         * Reset in every bind because holders are recycled for other positions.
         */
        private String selectedId;

        public ProductViewHolder(View v, ItemSelectionListener callback) {
            super(v);
            callbackRef = new WeakReference<>(callback);
            descriptionView = (Font1BoldView)itemView.findViewById(R.id.lblDescription);
            extendedDescriptionView = (TextView)itemView.findViewById(R.id.lblExtendedDescription);
            priceView = (TextView)itemView.findViewById(R.id.lblPrice);
            statusView = (TextView)itemView.findViewById(R.id.lblStatus);
            buyButton = (Button)itemView.findViewById(R.id.btnBuy);
            selectButton = (Button)itemView.findViewById(R.id.btnSelect);
            buyButton.setOnClickListener(this);
            selectButton.setOnClickListener(this);
        }

        public TextView getExtendedDescriptionView(){
            return extendedDescriptionView;
        }

        public void bind(FreemiumOptionConfig.FreemiumState state){
            selectedId = state.id;
            // Both buttons are hidden first so that a recycled row never keeps the previous
            // entry's buttons.
            buyButton.setVisibility(View.GONE);
            selectButton.setVisibility(View.GONE);

            descriptionView.setText(state.displayName);
            extendedDescriptionView.setText(state.description);
            priceView.setText(state.price);
            // There are three outcomes: not purchased shows buy and price; purchased shows select
            // with "Purchased"; purchased and current shows "Active" with neither button.
            if(state.IsPurchased) {
                selectButton.setVisibility(View.VISIBLE);
                buyButton.setVisibility(View.GONE);
                priceView.setVisibility(View.GONE);
                statusView.setText("Purchased");
                // Compares the billing state name with the entry's name, not its id.
                if(BaseApp.getContainer().billing.getStateName().equals(state.name)){
                    selectButton.setVisibility(View.GONE);
                    statusView.setText("Active");
                }
            } else {
                buyButton.setVisibility(View.VISIBLE);
                selectButton.setVisibility(View.GONE);
                priceView.setVisibility(View.VISIBLE);
                statusView.setVisibility(View.GONE);
            }
        }

        /**
         * Tells the buttons apart by view id and passes the row's stored id with code 0 for buy
         * and 1 for select.
         */
        @Override
        public void onClick(View v) {
            if(v.getId() == buyButton.getId())
                callbackRef.get().onItemSelected(selectedId, 0);

            if(v.getId() == selectButton.getId())
                callbackRef.get().onItemSelected(selectedId, 1);
            else
                callbackRef.get().onItemSelected(selectedId, 2);
        }
    }
}
