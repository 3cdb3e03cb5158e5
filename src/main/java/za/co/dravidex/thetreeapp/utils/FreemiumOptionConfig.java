/*
 * Loads the tier ("state") definitions for the freemium options from the asset freemiumconfig.json
 * with Gson, then builds a name-to-state map and, for each state, a set of the SKUs that lead into
 * it and the closure of states it includes. getAllOwnedStates uses those derived sets to turn
 * purchased SKU ids into the set of state names the user owns. loadFromAssets is the only shown
 * caller of prepareStates, so configs built any other way have an empty stateMap and empty
 * per-state sets.
 */
package za.co.dravidex.thetreeapp.utils;

import android.content.res.AssetManager;
import android.util.Log;

import com.android.billingclient.api.SkuDetails;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class FreemiumOptionConfig implements Serializable {
    private static final String TAG = "FreemiumOptionConfig";
    /**
     * Filled by Gson from the JSON array; stateMap and each state's derived sets are rebuilt from
     * it by prepareStates.
     */
    public FreemiumState[] states;
    private volatile TreeMap<String, FreemiumState> stateMap = new TreeMap<>();

    private static int nextUid = 1;

    public FreemiumOptionConfig(){

    }


    /**
     * Two passes are needed because a state's includedStates may name states that appear later in
     * the array, so every name must be in stateMap before any closure is walked.
     */
    private void prepareStates(){
        stateMap = new TreeMap<>();
        for( FreemiumState state: states){

            // Fresh sets on every call, so preparing again does not add to sets left from an
            // earlier run.
            state.skusToHereSet = new TreeSet<>();
            state.allIncludedStates = new TreeSet<>();
            stateMap.put(state.name,state);

            if( state.skusToHere != null ) {
                state.skusToHereSet.addAll(Arrays.asList(state.skusToHere));
            }

        }

        // needs to happen after all the states are in the map
        for (FreemiumState state:states
        ) {

            state.computeAllIncludedStates(this);
            Log.d(TAG, "freemiumstate: name:" + state.name + ", uid:" + state.uid);
        }
    }

    /**
     * Any failure while opening, parsing or preparing, such as a missing asset or malformed JSON,
     * is printed and turned into a null return, so callers must handle null.
     */
    public static FreemiumOptionConfig loadFromAssets(){
        try {
            AssetManager assets = BaseApp.getInstance().getAssets();
            InputStream input = assets.open("freemiumconfig.json");
            Gson gson = new Gson();
            FreemiumOptionConfig freemiumOptionConfig = gson.fromJson(new InputStreamReader(input), FreemiumOptionConfig.class);

            freemiumOptionConfig.prepareStates();
            return freemiumOptionConfig;
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * "free" is always in the result, even for an empty purchase list; for each state, the first
     * purchased SKU found in its skusToHere adds that state's whole included closure. Example:
     * state pro with skusToHere [p1] and includedStates [basic] gives {free, basic, pro} for
     * purchases [p1].
     */
    public Set<String> getAllOwnedStates( ArrayList<String> purchasedSkuIds ){
        TreeSet<String> set = new TreeSet<>();
        set.add("free");

        for (FreemiumState state: states
             ) {
            for( String skuId: purchasedSkuIds){
                if( state.skusToHereSet.contains(skuId) )
                {
                    set.addAll( state.allIncludedStates );
                    // One matching SKU is enough for this state, because the closure is the same
                    // whichever SKU matched.
                    break;
                }

            }
        }
        return set;
    }

    public FreemiumState getFreeState() {
        return stateMap.get("free");
    }

    public FreemiumState getState(String stateId) {
        return stateMap.get(stateId);
    }

    public static class FreemiumState implements Serializable {

        public String name;
        public String displayName;
        public String description;
        public String price;
        public String id;
        public String[]skusFromHere;
        public String[]skusToHere;
        public String[] includedStates;
        public int flavorId;
        public int level;
        public String databaseName;
        public String shapeFileName;
        public String logo;

        public String communityFlagName,communityTitle, communityBody, communitySubject, communityEmail;
        public boolean hasJoinComminity;

        public boolean IsValid;
        public boolean IsVisible;
        public String PurchaseVisibleCondition[];
        public boolean IsPurchased;
        public SkuDetails skuDetails;
        /**
         * Taken from the static counter as each state is constructed, Gson's no-argument
         * construction included; transient keeps it out of serialization.
         */
        public transient int uid;

        volatile TreeSet<String> skusToHereSet;
        volatile TreeSet<String> allIncludedStates;


        public FreemiumState(){

            uid = nextUid++;
            skusToHereSet = new TreeSet<>();
            allIncludedStates = new TreeSet<>();

        }

        /**
         * Depth-first walk: adds this state's own name, then recurses into each listed state found
         * in stateMap; ids not in the map are skipped silently.
         */
        private void collectIncludedStates( FreemiumOptionConfig config, TreeSet<String> allIncluded){
            allIncluded.add(name);
            if (includedStates == null){
                return;
            }else {
                for (String stateId: includedStates
                     ) {
                    FreemiumState state = config.stateMap.get(stateId);
                    if( state != null){
                        state.collectIncludedStates(config, allIncluded);
                    }
                }
            }
        }


        private void computeAllIncludedStates(FreemiumOptionConfig config ){
            collectIncludedStates(config, allIncludedStates);
        }
    }

}
