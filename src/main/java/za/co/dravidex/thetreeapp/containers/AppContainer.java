package za.co.dravidex.thetreeapp.containers;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.RewardLoadParams;
import com.android.billingclient.api.RewardResponseListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.zip.ZipFile;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.MainActivity;
import za.co.dravidex.thetreeapp.comms.SightingServerSyncer;
import za.co.dravidex.thetreeapp.db.models.FullTreeInformation;
import za.co.dravidex.thetreeapp.db.models.Language;
import za.co.dravidex.thetreeapp.db.models.Sighting;
import za.co.dravidex.thetreeapp.db.services.DatabaseConfigurator;
import za.co.dravidex.thetreeapp.db.services.LanguagesService;
import za.co.dravidex.thetreeapp.db.services.TreeService;
import za.co.dravidex.thetreeapp.enums.LocationType;
import za.co.dravidex.thetreeapp.dialogs.MeasureFragment;
import za.co.dravidex.thetreeapp.help.HelpFragment;
import za.co.dravidex.thetreeapp.ui.home.FreemiumFragment;
import za.co.dravidex.thetreeapp.ui.smartsearch.StructureNode;
import za.co.dravidex.thetreeapp.ui.smartsearch.StructureTree;
import za.co.dravidex.thetreeapp.ui.utils.IconSizer;
import za.co.dravidex.thetreeapp.ui.view.SearchView;
import za.co.dravidex.thetreeapp.utils.BaseApp;
import za.co.dravidex.thetreeapp.utils.FontHolder;
import za.co.dravidex.thetreeapp.utils.FreemiumOptionConfig;
import za.co.dravidex.thetreeapp.utils.FreemiumOptionConfig.FreemiumState;
import za.co.dravidex.thetreeapp.utils.GeoJSONUtils;
import za.co.dravidex.thetreeapp.utils.ListJoiner;
import za.co.dravidex.thetreeapp.utils.ManyManyLinkage;
import za.co.dravidex.thetreeapp.utils.WebViewHelper;

public class AppContainer {

    public static final long ONE_DAY_MS = 60 * 60 * 24 * 1000;
    public static final boolean ENABLED = true;
    private static final String TAG = "Statics";
    public static final String EMPTY_STRING = "";
    private static ArrayList<Language> languages;
    private static boolean languagesLoaded;
    public static int englishLangId;
    public static int afrikaansLangId;
    public static int scientificLangId;
    public static final int NAME_SCIENTIFIC = 0, NAME_AFRIKAANS = 1, NAME_ENGLISH = 2;
    public final static FullTreeInformation EMPTY_TREE = new FullTreeInformation();
    public Language primaryLanguage, secondaryLanguage;
    public String primaryLabel, secondaryLabel, tertiaryLabel, settingsFileName;
    public String deviceGuid;


    public boolean showWelcome, hasFreeVersion, upgradeNeeded;
    public String statusMessage;
    public ZipFile tilesZip;
    public String lastStatus;
    public FreemiumBilling billing = createBilling();
    public FreemiumSettings settings = billing == null ? null : new FreemiumSettings(billing);
    public LicenseSession session;
    public String upgradeToken, storeUrl, promoUrl;
    public boolean upgradeTokenUsed;

    public DatabaseConfigurator databaseConfigurator;
    public MainActivity activity;
    public Sighting currentSighting;
    public String selectedTrip, selectedGlossaryId, selectedHotspotGuid, selectedHotspotName;
    public boolean useCurrentLocation;
    public MeasureFragment.MeasureDialogParams measureParams;

    private final StructureTree structureTree = new StructureTree();
    public final FontHolder fonts = new FontHolder();

    private String searchTerm;
    private LocationType locationType = LocationType.NONE;
    private final Object linkageLock = new Object();
    private ManyManyLinkage<String, String> guidLinkage;
    private ManyManyLinkage<String, String>.ScoreCard guidScoreCard;
    private ManyManyLinkage<String, String>.ScoreCard guidCardCache;
    private ManyManyLinkage<Integer, Integer> idLinkage;
    private ManyManyLinkage<Integer, Integer>.ScoreCard idScoreCard;
    private ManyManyLinkage<Integer, Integer>.ScoreCard idCardCache;
    public List<String> selectedGuids = new ArrayList<>();
    public List<Integer> selectedIds = new ArrayList<>();
    public List<Integer> removedIds = new ArrayList<>();
    private String joinedCache = "";
    private SightingServerSyncer sightingSyncer;
    private WebViewHelper webViewHelper;
    private IconSizer iconSizer;
    private Vector<SettingsStore.GroupOption> groupOptions = new Vector<>();
    public Vector<String> pendingGuids = new Vector<>();
    private String parkName = "";
    private final Object scoreLock = new Object();

    private FreemiumBilling createBilling() {
        Resources resources = BaseApp.getInstance().getResources();
        boolean freemium = resources.getBoolean(R.bool.freemium);
        hasFreeVersion = resources.getBoolean(R.bool.hasFreeVersion);
        if (!freemium) {
            return null;
        }
        return new FreemiumBilling();
    }


    public class FreemiumBilling implements PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener, com.android.billingclient.api.AcknowledgePurchaseResponseListener, PurchaseHistoryResponseListener, RewardResponseListener {

        private FreemiumBilling() {

        }

        public boolean busy = false;
        public long lastCheck;
        private BillingClient client = null;
        public String status = "not connected yet";
        public com.google.android.vending.licensing.o licenseManager = BaseApp.createLicenseManager();
        public FreemiumOptionConfig options = FreemiumOptionConfig.loadFromAssets();

        private List<SkuDetails> skuDetails = new ArrayList<>();
        private FreemiumFragment fragment;
        private Set<String> ownedStates = new HashSet<>();
        private String lastStateName = "free";
        private FreemiumState currentState = options.getFreeState();
        private boolean connected;
        boolean rewardTesting = false;

        private Set<String> getStateIds() {
            HashSet<String> stateIds = new HashSet<>();
            for (FreemiumState state : options.states) {
                stateIds.add(state.id);
            }
            return stateIds;
        }


        // Records purchased skus with the license manager, acknowledging the ones not yet acknowledged,
        // and marks their states as purchased. Returns the purchased skus.
        private synchronized ArrayList<String> processPurchases(List<Purchase> purchases) {
            ArrayList<String> owned = new ArrayList<>();
            for (Purchase p_purchase : purchases) {
                int state = p_purchase.getPurchaseState();
                String sku = p_purchase.getSku();
                Log.d(TAG, "processPurchaseList, sku = " + sku + ", state= " + state);

                switch (state) {
                    case 1:
                        owned.add(sku);
                        if (!p_purchase.isAcknowledged()) {
                            com.android.billingclient.api.AcknowledgePurchaseParams.Builder builder = com.android.billingclient.api.AcknowledgePurchaseParams.newBuilder();
                            builder.setPurchaseToken(p_purchase.getPurchaseToken());
                            builder.setDeveloperPayload("TODO moet seker verifieer met callback");
                            com.android.billingclient.api.AcknowledgePurchaseParams p = builder.build();
                            client.acknowledgePurchase(p, this);
                        }
                        licenseManager.c(sku);
                        FreemiumState[] states = BaseApp.getContainer().billing.options.states;
                        for (FreemiumState well : states) {
                            p_purchase.getSku();
                            if (well.id.equals(p_purchase.getSku())) {
                                well.IsPurchased = true;
                                well.IsValid = true;
                            }
                        }

                        break;

                    case 2:
                        licenseManager.d(sku, true);
                        break;
                }
            }
            return owned;
        }

        // processes the purchases cached by the Play client
        private void restoreCachedPurchases() {
            Purchase.PurchasesResult res = client.queryPurchases("inapp");
            Log.d(TAG, " local cached play history: res " + res.getResponseCode());
            if (res.getPurchasesList() == null) {
                return;
            }
            processPurchases(res.getPurchasesList());
        }


        private synchronized void refreshOwnedStates() {
            ArrayList<String> freemiumSkus = new ArrayList<>();
            for (String str : getStateIds()) {
                if (licenseManager.f(str)) {
                    Log.d(TAG, "adding freemium " + str);
                    freemiumSkus.add(str);
                }
            }
            ownedStates = options.getAllOwnedStates(freemiumSkus);
            String current = licenseManager.i();
            Log.d(TAG, "cur active " + current);
            currentState = options.getState(current);
            if (currentState  == null & BaseApp.getContainer().hasFreeVersion) currentState = options.getFreeState();

        }


        private void queryProducts() {

            List<String> ids = new ArrayList<>(getStateIds());
            for (String id : ids) {
                Log.d(TAG, "Asking server for details about sku " + id);

            }

            SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
            skuDetailsParams.setSkusList(ids).setType("inapp");
            client.querySkuDetailsAsync(skuDetailsParams.build(), this);
        }

        public void markPurchased(String sku) {
            licenseManager.p(sku);
            refresh(true);
        }

        public String startPurchase(Activity ctx, SkuDetails skuDetails) {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            BillingResult result = client.launchBillingFlow(ctx, flowParams);
            if (result.getResponseCode() != 0) {
                status = result.getDebugMessage();
                return status;
            }
            return null;

        }


        // sku details response
        @Override
        public synchronized void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
            Log.d(TAG, "onSkuDetailsResponse result:" + billingResult.getResponseCode());
            skuDetails = list;
            if (rewardTesting) {
                if (list != null) {
                    for (SkuDetails details : list) {
                        FreemiumState state = BaseApp.getContainer().billing.findStateById(details.getSku());
                        if (state != null) {
                            state.IsValid = true;
                            state.price = details.getPrice();
                        }
                        Log.d(TAG, "onSkuDetailsResponse result sku:" + details.getSku());
                        if ("test_reward".equals(details.getSku())) {
                            RewardLoadParams consumeRewardParams = RewardLoadParams.newBuilder().setSkuDetails(details).build();
                            client.loadRewardedSku(consumeRewardParams, this);
                        }
                    }
                }
            }
            if (list != null){
                for (SkuDetails details : list) {
                    FreemiumState state = BaseApp.getContainer().billing.findStateById(details.getSku());
                    if (state != null) {
                        state.IsValid = true;
                        state.price = details.getPrice();
                        state.skuDetails = details;
                    }
                }
            }

        }

        @Override
        public void onRewardResponse(BillingResult billingResult) {
            Log.d(TAG, "onRewardResponse: billingresult " + billingResult.getDebugMessage() + " code " + billingResult.getResponseCode());
        }

        // purchases updated
        @Override
        public void onPurchasesUpdated(BillingResult p_billingResult, @Nullable List<Purchase> p_purchases) {
            Log.d(TAG, "onPurchasesUpdated");
            if (p_billingResult.getResponseCode() != 0) {
                status = p_billingResult.getDebugMessage();
                return;
            }
            if (p_purchases == null) {
                Log.e(TAG, "billing ok but purchases null??");
                return;
            }
            processPurchases(p_purchases);
            refresh(true);
        }


        // purchase history response
        @Override
        public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
            Log.d(TAG, "history from play: billingresult " + billingResult.getDebugMessage() + " code " + billingResult.getResponseCode());
            if (list == null){
                return;
            }
            for (PurchaseHistoryRecord rec : list) {
                String json = rec.getOriginalJson();
                Log.d(TAG, "history from play: from play: sku " + rec.getSku() + " json is " + json);


            }
        }


        // acknowledge response
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult p_billingResult) {
            Log.d(TAG, "payment ack acked:" + p_billingResult.getResponseCode());
        }


        // billing setup finished
        @Override
        public void onBillingSetupFinished(BillingResult p_billingResult) {
            if (p_billingResult.getResponseCode() == 0) {
                connected = true;
                refresh(false);
            }else {
                Log.d(TAG, "cannot configure billing:" + p_billingResult.getDebugMessage());
            }
        }

        public void applyVisibility() {
            for (FreemiumState well : options.states) {
                well.IsVisible = true;
                String cond[] = well.PurchaseVisibleCondition;
                if (cond.length > 0 ) {
                    for (String onceCond : cond) {
                        String[] pieces = onceCond.split("=");
                        if (pieces.length > 0) {
                            boolean desired = Boolean.parseBoolean(pieces[1]);
                            FreemiumState targetSku = BaseApp.getContainer().billing.findStateById(pieces[0]);
                            if (targetSku != null) {
                                if (targetSku.IsPurchased != desired){
                                    well.IsVisible = false;
                                    break ;
                                } else {
                                    well.IsVisible = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        // billing service disconnected
        @Override
        synchronized public void onBillingServiceDisconnected() {
            client = null;
            status = "Disconnected";
            connected = false;
        }

        public String getLogo() {
            refreshOwnedStates();
            return currentState == null ? "" : currentState.logo;
        }

        public String getDisplayName() {
            refreshOwnedStates();
            return currentState == null ? "N/A" : currentState.displayName;
        }

        public synchronized List<FreemiumFragment.FreemiumItem> getItems(Context ctx) {

            // rebuild the billing client at least once a day
            long now = System.currentTimeMillis();
            if (now > lastCheck + ONE_DAY_MS) {
                client = null;
                lastCheck = now;
            }
            if (client == null) {
                client = BillingClient.newBuilder(ctx)
                        .setListener(this)
                        .enablePendingPurchases()
                        .build();
                Log.d(TAG, "billing client built:" + client);
                client.startConnection(this);
                Log.d(TAG, "billing client connection started:" + client);
            }

            if (connected) {
                restoreCachedPurchases();
                queryProducts();
            }

            List<FreemiumFragment.FreemiumItem> ret = new ArrayList<>();
            Map<String, SkuDetails> map = new TreeMap<>();
            if (skuDetails != null) {
                for (SkuDetails details : skuDetails) {
                    map.put(details.getSku(), details);
                }
            }

            for (FreemiumState state : options.states) {
                String id = state.name;
                boolean isPurchased = ownedStates.contains(id);
                boolean isActive = id.equals(lastStateName);
                SkuDetails details = null;
                boolean isRestore = licenseManager.f(state.id);
                state.IsPurchased = isRestore;
                if (isRestore) {
                    state.IsValid = true;
                }
                if (id.equals("free")) {
                    details= null;
                } else if (id.equals("kruger")) {
                    details = map.get("kruger");
                } else if (id.equals("rsa")) {
                    String sku = "rsa";
                    if (ownedStates.contains("kruger") && !ownedStates.contains("rsa")) {
                        sku = "kruger_to_rsa";
                    }
                    details = map.get(sku);
                } else {
                    continue;
                }
                FreemiumFragment.FreemiumItem freemiumItem = new FreemiumFragment.FreemiumItem(state, details, isPurchased, isActive);
                ret.add(freemiumItem);
            }
            applyVisibility();
            return ret;
        }

        public FreemiumState findStateById(String id) {
            FreemiumState state = null;
            for (FreemiumState freemiumState : options.states) {
                if (freemiumState.id.equals(id)) {
                    state = freemiumState;
                }
            }
            return state;
        }

        public FreemiumState findStateByName(String id) {
            for (FreemiumState freemiumState : options.states) {
                if (freemiumState.name.equals(id)) {
                    return freemiumState;
                }
            }
            return null;
        }

        public String getDatabaseName() {
            refreshOwnedStates();
            return currentState == null ? "" : currentState.databaseName;
        }

        public String getStateName() {
            refreshOwnedStates();
            return currentState == null ? "" : currentState.name;
        }

        public String getShapeFileName() {
            return currentState == null ? "" : currentState.shapeFileName;
        }

        public synchronized boolean isStatePurchased(String state) {
            refreshOwnedStates();
            if (BaseApp.getContainer().billing != null) {
                FreemiumState state1 =BaseApp.getContainer().billing.findStateByName(state);
                if (state1 != null) {
                    return state1.IsPurchased;
                } else {
                    return ownedStates.contains(state);
                }

            }
            return false;
        }

        public boolean isSkuLicensed(String sku) {
            return licenseManager.g(sku);
        }

        public void refresh(boolean allowReload) {
            restoreCachedPurchases();
            queryProducts();
            String current = getStateName();
            if (!allowReload) {
                lastStateName = current;
                return;
            }

            if (!lastStateName.equals(current)) {
                Log.i(TAG, "About to restart to get new level activated...");
                BaseApp.getInstance().restartApp();
            } else {
                if (fragment != null) {
                    fragment.refreshIfVisible();
                }
            }
        }

        public void setFragment(FreemiumFragment freemiumFragment) {
            fragment = freemiumFragment;
        }
    }


    public static void ensureLanguages() {

        if (languages == null || !languagesLoaded) {
            languages = LanguagesService.getLanguages();
            Resources res = BaseApp.getInstance().getResources();
            englishLangId = res.getInteger(R.integer.lang_english_id);
            afrikaansLangId = res.getInteger(R.integer.lang_afrikaans_id);
            scientificLangId = res.getInteger(R.integer.lang_scientific_id);
            languagesLoaded = true;
        }

    }

    public static int indexOfLanguage(int langId, boolean preferOperative) {
        int ix = 0;
        for (Language lang : getLanguages(preferOperative)) {
            if (lang.id == langId) {
                return ix;
            }
            ix++;
        }
        return ix;
    }

    public static ArrayList<Language> getLanguages(boolean primaryOnly) {
        ensureLanguages();
        ArrayList<Language> langs = new ArrayList<>();
        if (primaryOnly) {
            for (Language lang : languages) {
                if (lang.primary) {
                    langs.add(lang);
                }
            }
        } else {
            langs.addAll(languages);
        }
        return langs;
    }

    public ManyManyLinkage<String, String>.ScoreCard getGuidScoreCard() {
        ensureGuidLinkage();
        return guidScoreCard;
    }


    public String getLocationString() {
        activeLocation.ensureLoaded(false);
        return activeLocation.locationString;
    }

    /**
     * With gps, the trees at the current fix, worked out afresh; otherwise the trees the active
     * location held when the list was last loaded.
     */
    public String getLocationSummary(boolean gps) {
        if (!gps) {
            return activeLocation.locationString;
        }
        LocationState state = new LocationState(LocationType.CURRENT_LOCATION);
        state.setLatLng(currentLocation.latLng);
        state.ensureLoaded(false);
        return state.locationString;
    }

    public boolean hasReservesData() {
        return !za.co.dravidex.thetreeapp.db.services.ParkService.getParks().isEmpty();
    }

    /**
     * Reserves beyond the free and Kruger levels come with the rsa level, or with no billing.
     */
    public boolean hasReservesAccess() {
        return !hasBilling() || isRsaTier();
    }

    /**
     * Smart search results show the selection count in the search bar's back label.
     */
    public boolean usesSpinner() {
        return false;
    }


    public static class LocationState {
        private final static String TAG = "LocationData";
        public LatLng latLng;
        public ArrayList<String> guids = new ArrayList<>();
        public ArrayList<Integer> ids = new ArrayList<>();
        public String locationString;
        public int count = 0;
        public LocationType type;
        public String parkGuid;
        private boolean dirty = true;
        public Integer parkId;

        public LocationState(LocationType type) {
            this.type = type;
        }

        private void refresh() {
            dirty = false;
            ids.clear();
            FreemiumBilling billing = BaseApp.getContainer().billing;
            String stateName = billing == null ? null : billing.getStateName();
            if (this.type == LocationType.NONE) {
                new TreeService().collectTreeIds(ids, null);
            } else if (this.type == LocationType.SELECTED_PARK) {
                new TreeService().collectTreeIds(ids, parkId);
            } else {
                if (latLng != null) {
                    GeoJSONUtils.getInstance().collectIdsContaining(latLng, ids, stateName);
                    Log.d(TAG, "done testing al geojson, building location string...");
                }
            }
            count = ids.size();
            locationString = ListJoiner.joinInts(ids);
            Log.d(TAG, "done  building location string");
        }

        public boolean hasLatLng() {
            return latLng != null;
        }

        public void ensureLoaded(boolean includeGuids) {
            if (!includeGuids || ids.isEmpty() || dirty) {
                refresh();
            }
        }

        public void setLatLng(LatLng latLng1) {
            if (latLng1 != null && latLng1.equals(latLng)) {
                return;

            }
            dirty = true;
            latLng = latLng1;
        }

        public void setParkId(Integer parkId1) {
            if (parkId != null && parkId.equals(parkId1)) {
                return;
            }
            ids.clear();
            dirty = true;
            parkId = parkId1;
        }

        public void setParkGuid(String parkGuid1) {
            if (parkGuid1.equals(parkGuid)) {
                return;
            }
            dirty = true;
            parkGuid = parkGuid1;
        }
    }


    public final LocationState noLocation = new LocationState(LocationType.NONE);
    public final LocationState currentLocation = new LocationState(LocationType.CURRENT_LOCATION);
    public final LocationState selectedLocation = new LocationState(LocationType.SELECTED_LOCATION);
    public final LocationState selectedPark = new LocationState(LocationType.SELECTED_PARK);
    public LocationState activeLocation = noLocation;


    public boolean isFreeTier() {
        return hasBilling() && billing.currentState.level == 0;
    }

    /**
     * The upgrade offer is made while the free tier is active.
     */
    public boolean hasUpgradeOffer() {
        return isFreeTier();
    }

    public boolean hasBilling() {
        return billing != null;
    }

    public boolean isRsaTier() {
        return hasBilling() && "rsa".equals(billing.currentState.name);
    }

    public boolean isTheTreeApp() {
        return "TheTreeApp".equals(BaseApp.getInstance().getResources().getString(R.string.app_name));

    }

    public String getDatabaseName() {
        if (billing == null) return "data.db";
        billing.refresh(false);
        return billing.getDatabaseName();
    }

    public int getFreemiumOffset() {
        if (billing == null) return 0;
        billing.refresh(false);
        return billing.currentState == null ? 1000 : (billing.currentState.uid + 1) * 1000;
    }

    public int getFlavour() {
        if (billing == null) return -1;
        billing.refresh(false);
        return billing.currentState.flavorId;
    }

    public synchronized Vector<SettingsStore.GroupOption> getGroupOptions() {
        if (groupOptions.isEmpty()) {
            groupOptions.add(new SettingsStore.GroupOption(activity.getResources().getString(R.string.settings_family_name), true));
            StructureTree tree = getStructureTree();
            tree.loadStaticOE(groupOptions);
            groupOptions.add(new SettingsStore.GroupOption(activity.getResources().getString(R.string.settings_scientific_name), false));
        }
        return groupOptions;
    }

    public WebViewHelper getWebViewHelper(Context context) {
        return webViewHelper != null ? webViewHelper : (webViewHelper = HelpFragment.preloadView(context));
    }

    public void reset(boolean force) {
        if (force) {
            this.getStructureIdCard().clear();
            selectedGuids.clear();
            selectedIds.clear();
            removedIds.clear();
        }
        joinedCache = "";
    }

    public void setCurrentLocation(LatLng latLng) {
        currentLocation.setLatLng(latLng);
    }

    public void setSearchTerm(String searchTerm1) {
        searchTerm = searchTerm1;
    }

    public ManyManyLinkage<Integer, Integer>.ScoreCard getStructureIdCard() {
        synchronized (linkageLock) {
            if (idCardCache == null) {
                ManyManyLinkage<Integer, Integer> idyLinker = ManyManyLinkage
                        .createIntIntFromQuery("TreeStructureChecks", "StructureID", "TreeID");
                Log.d(TAG, "done getting structToTree from db");
                List<StructureNode> ndZ = getStructureTree().getAllNodesInTreeOrder();
                List<Integer> ids = new ArrayList<>(ndZ.size());

                for (StructureNode nd : ndZ) {

                    if (nd.ID > 0) {
                        ids.add(nd.ID);
                    }
                }
                Log.d(TAG, "done getting ordered nodes");
                ManyManyLinkage<Integer, Integer> idyOrdered = new ManyManyLinkage<>(idyLinker, ids);
                Log.d(TAG, "done creating ordered linkage");

                ManyManyLinkage<Integer, Integer>.ScoreCard sc = idyOrdered.makeScoreCard();
                //expand the ranges backwards so that we get leaf ranges expanded first
                for (int i = ndZ.size() - 1; i >= 0; i--) {
                    StructureNode nd = ndZ.get(i);
                    Integer tLeft = nd.getLastChildIntId();
                    if (nd.ID < 0) {
                        continue;
                    }
                    ManyManyLinkage.Source src = idyOrdered.getSource(nd.ID);
                    nd.linkageSource = src;
                    if (src == null) {
                        Log.e(TAG, "check mismatch - no node for id " + nd.ID);


                    } else {
                        if (tLeft != null) {
                            idyOrdered.expandLinks(nd.ID, tLeft);
                            sc.setState(nd.ID, '\u0001');
                            nd.numTrees = sc.countStates(1, 2, true);
                        } else {
                            nd.numTrees = src.getNumLinks();
                        }
                    }
                }
                Log.d(TAG, "done expanding ranges");

                idCardCache = idyOrdered.makeScoreCard();
            }
            return idCardCache;
        }
    }

    public ManyManyLinkage<String, String>.ScoreCard getStructureGuidCard() {
        synchronized (linkageLock) {
            if (guidCardCache == null) {
                ManyManyLinkage<String, String> strucToTree = ManyManyLinkage.createFromQuery("TreeStructureChecks", "StructureGuid", "TreeGuid");

                Log.d(TAG, "done getting structToTree from db");
                List<StructureNode> ndZ = getStructureTree().getAllNodesInTreeOrder();
                List<String> strings = new ArrayList<>(ndZ.size());

                for (StructureNode nd : ndZ) {

                    if (nd.GUID != null) {
                        strings.add(nd.GUID);
                    }
                }
                Log.d(TAG, "done getting ordered nodes");
                ManyManyLinkage<String, String> structToTreeOrdered = new ManyManyLinkage<>(strucToTree, strings);
                Log.d(TAG, "done creating ordered linkage");


                ManyManyLinkage<String, String>.ScoreCard sc = structToTreeOrdered.makeScoreCard();
                //expand the ranges backwards so that we get leaf ranges expanded first
                for (int i = ndZ.size() - 1; i >= 0; i--) {
                    StructureNode nd = ndZ.get(i);
                    String tLeft = nd.getLastChildId();
                    ManyManyLinkage.Source src;
                    if (nd.GUID != null) {
                        src = structToTreeOrdered.getSource(nd.GUID);
                        nd.linkageSource = src;
                    } else {
                        continue;
                    }
                    if (tLeft != null) {
                        structToTreeOrdered.expandLinks(nd.GUID, tLeft);

                        // set the range state so that the actual link status
                        // is returned when queried
                        sc.setState(nd.GUID, '\u0001');

                        // cache number of trees too
                        nd.numTrees = sc.countStates(1, 2, true);
                    } else {
                        // cache number of trees too
                        nd.numTrees = src.getNumLinks();
                    }
                }
                Log.d(TAG, "done expanding ranges");
                guidCardCache = structToTreeOrdered.makeScoreCard();
            }
            return guidCardCache;
        }
    }

    public String getNoLocationString() {
        noLocation.ensureLoaded(false);
        return noLocation.locationString;
    }


    public String getSearchTerm() {
        return searchTerm;
    }

    public List<String> getSelectedGuids(boolean b) {
        activeLocation.ensureLoaded(b);
        return activeLocation.guids;

    }

    public List<Integer> getSelectedIds(boolean b) {
        activeLocation.ensureLoaded(b);
        return activeLocation.ids;
    }

    public LocationType getLocationType() {
        return locationType;
    }

    public String getLocationDescription() {
        Resources res = activity.getResources();
        switch (locationType) {
            case CURRENT_LOCATION:
                return res.getString(R.string.location_description_currrent);
            case SELECTED_LOCATION:
                return res.getString(R.string.location_description_selected);
            case SELECTED_PARK:
                return "Selected Park: " + parkName;
            case NONE:
            default:
                return res.getString(R.string.location_description_all);

        }
    }

    public SightingServerSyncer getSyncer() {
        if (sightingSyncer == null) {
            sightingSyncer = new SightingServerSyncer();
        }
        return sightingSyncer;
    }

    public LocationType setLocationType(LocationType newType, boolean force) {
        treeNavigator.reset();
        if (force) {
            getStructureTree().reset();
        }
        // a location without coordinates falls through to the selected location, then to no location
        switch (newType) {
            case CURRENT_LOCATION:
                if (currentLocation.hasLatLng()) {
                    activeLocation = currentLocation;
                    break;
                }
            case SELECTED_LOCATION:
                newType = LocationType.SELECTED_LOCATION;
                if (selectedLocation.hasLatLng()) {
                    activeLocation = selectedLocation;
                    break;
                }
            case NONE:
                newType = LocationType.NONE;
                activeLocation = noLocation;
                break;
            case SELECTED_PARK:
                activeLocation = selectedPark;
                break;
            default:
                break;
        }
        locationType = newType;
        return newType;
    }

    public int getLocationCount(LocationType type, boolean force) {
        setLocationType(type, force);
        activeLocation.ensureLoaded(false);
        return activeLocation.count;
    }

    public void setSelectedPark(int parkId, String s, boolean b) {
        selectedPark.setParkId(parkId);
        parkName = s;
        setLocationType(LocationType.SELECTED_PARK, b);
    }

    public void setSelectedParkGuid(String parkGuid, boolean force) {
        selectedPark.setParkGuid(parkGuid);
        setLocationType(LocationType.SELECTED_PARK, force);
    }

    public int setSelectedLocation(LatLng selectedLatLng, boolean b) {
        selectedLocation.setLatLng(selectedLatLng);

        return getLocationCount(LocationType.SELECTED_LOCATION, b);
    }

    public boolean isMapMonthly() {
        return activity.getResources().getBoolean(R.bool.map_monthly);
    }

    public void ensureIdLinkage() {
        synchronized (scoreLock) {
            if (idLinkage == null) {
                idLinkage = ManyManyLinkage
                        .createIntIntFromQuery("TreeStructureChecks", "Treeid", "Structureid");
                idScoreCard = idLinkage.makeScoreCard();
            }
        }
    }

    public void ensureGuidLinkage() {
        synchronized (scoreLock) {
            if (guidLinkage == null) {
                guidLinkage = ManyManyLinkage
                        .createFromQuery("TreeStructureChecks", "TreeGuid", "StructureGuid");
                guidScoreCard = guidLinkage.makeScoreCard();
            }
        }
    }

    public ManyManyLinkage<Integer, Integer> getIdLinkage() {
        ensureIdLinkage();
        return idLinkage;
    }

    public ManyManyLinkage<String, String> getGuidLinkage() {
        ensureGuidLinkage();
        return guidLinkage;
    }

    public IconSizer getIconSizer() {
        return iconSizer != null ? iconSizer : (iconSizer = new IconSizer(activity));
    }

    public LatLng getCurrentLatLng() {
        return currentLocation.latLng;
    }

    public String getSpeciesGuidList() {
        if (selectedGuids.isEmpty()) {
            return EMPTY_STRING;
        }
        if (joinedCache.equals("")) {
            joinedCache = ListJoiner.joinStrings(selectedGuids);
        }

        return joinedCache;
    }

    public String getTreeIdList() {
        if (selectedIds.isEmpty()) {
            return null;
        }
        if (joinedCache.equals("")) {
            joinedCache = ListJoiner.joinInts(selectedIds);
        }
        return joinedCache;
    }


    public final TreeNavigator treeNavigator = new TreeNavigator();

    public ManyManyLinkage<Integer, Integer>.ScoreCard getIdCard() {
        ensureIdLinkage();
        return idScoreCard;
    }

    public class TreeNavigator {
        public boolean lenient;
        public int offset;
        public SearchView.SearchParams searchParams;
        public int lastIndex = -1, count;
        public ArrayList<FullTreeInformation> trees;

        public int currentIndex = -1;
        public FullTreeInformation currentTree = EMPTY_TREE;
        public int selectionCount = 0;
        public int listMode;


        public TreeNavigator() {
            trees = new ArrayList<>();
        }

        public FullTreeInformation getCurrentTree() {
            return currentTree;
        }

        public int getCurrentIndex() {
            return currentIndex;
        }

        public void reset() {
            lastIndex = -1;
            currentIndex = -1;
            offset = 0;
            count = 0;
            searchParams = null;
            selectionCount = 0;
        }

        public void set(FullTreeInformation tree, int position) {
            currentTree = tree;
            currentIndex = position;
        }

        public void removeAt(int index) {
            trees.remove(index);
        }


        public boolean move(boolean forward) {
            if (trees == null || currentIndex < 0) {
                return false;
            }
            int newIx = currentIndex + (forward ? 1 : -1);

            while (newIx >= 0 && newIx < trees.size()) {
                if (trees.get(newIx) == FullTreeInformation.CONTROL_SHOW_LENIENT) {
                    if (lenient) {
                        newIx += forward ? 1 : -1;
                        continue;
                    }
                    return false;
                }
                currentIndex = newIx;
                lastIndex = newIx;
                offset = 0;
                currentTree = trees.get(newIx);
                return true;
            }

            return false;
        }

        public void removeCurrent() {
            Integer id = currentTree.getTreeId();
            boolean canNext = currentIndex < trees.size() - 1;
            if (!za.co.dravidex.thetreeapp.ui.treeinformation.TreeNavigator.navigateTree(canNext)) {
                return;
            }
            trees.remove(currentIndex);
            if (canNext) {
                --currentIndex;

            }
            selectedIds.remove(id);
            removedIds.add(id);
            joinedCache = EMPTY_STRING;
        }

    }

    public StructureTree getStructureTree() {
        synchronized (structureTree) {

            if (structureTree.isEmpty()) {

                structureTree.populateFromDb();
            }

            return structureTree;
        }
    }

}
