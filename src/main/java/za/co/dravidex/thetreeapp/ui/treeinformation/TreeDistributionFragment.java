/*
 * Shows a tree's distribution on a Google map: GeoJSON range polygons tinted from the tree's
 * colour resources, vagrant points grouped by a cluster manager, and a pin for each stored
 * sighting of the tree. onCreateView inflates the layout and requests the map asynchronously. When
 * the monthly resource flag is set, it also wires a month seek bar whose changes call refreshMap.
 * onMapReady stores the map, builds the cluster manager and then calls refreshMap. refreshMap
 * clears the previous layer and markers before loading new JSON for the current tree and month.
 * The map, layer, cluster manager and markerTrees are shared fields that refreshMap rebuilds on
 * each call.
 */
package za.co.dravidex.thetreeapp.ui.treeinformation;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.maps.android.data.geojson.GeoJsonFeature;
import com.google.maps.android.data.geojson.GeoJsonLayer;
import com.google.maps.android.data.geojson.GeoJsonPolygonStyle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.db.models.FullTreeInformation;
import za.co.dravidex.thetreeapp.db.models.Sighting;
import za.co.dravidex.thetreeapp.db.services.SightingService;
import za.co.dravidex.thetreeapp.db.services.TreeService;
import za.co.dravidex.thetreeapp.help.HelpFragment;
import za.co.dravidex.thetreeapp.offlinemaps.MapOverlayManager;
import za.co.dravidex.thetreeapp.ui.utils.TreeviewFragmentBase;
import za.co.dravidex.thetreeapp.utils.BaseApp;
import za.co.dravidex.thetreeapp.utils.ErrorHandler;
import za.co.dravidex.thetreeapp.utils.GeoJSONUtils;
import za.co.dravidex.thetreeapp.utils.TreeData;
import za.co.dravidex.thetreeapp.utils.WebViewHelper;

public class TreeDistributionFragment extends TreeviewFragmentBase implements OnMapReadyCallback,
        GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {

    private static final String TAG = "TreeDistributionFrg";

    private static final float ALPHA_STEP = 1.0f / 256;

    /**
     * Maps each sighting pin on the map to its sighting; the info window adapter and onMarkerClick
     * use it to tell sighting pins apart from cluster markers, and clearMarkers removes every key
     * from the map before emptying it.
     */
    private HashMap<Marker, Sighting> markerTrees = new HashMap<>();

    /**
     * Camera zoom seen on the last updateHeatmapZoom call; it starts at 0, so a first zoom of
     * exactly 0 counts as unchanged.
     */
    private float lastZoom;

    GoogleMap map;

    TileOverlay heatmapOverlay;
    com.google.maps.android.heatmaps.HeatmapTileProvider heatmapProvider;
    GeoJsonLayer geoJsonLayer;
    private SeekBar monthChooser;

    /**
     * Created in onMapReady after the map is stored and before the first refreshMap call, which
     * relies on it through clearMarkers and when adding vagrant items.
     */
    private com.google.maps.android.clustering.ClusterManager<LocationItem> clusterManager;
    private TextView monthText;
    /**
     * Seek bar progress from 0 to 12: values below 12 make refreshMap load that month's JSON,
     * while 12 loads the whole-year JSON.
     */
    private int selectedMonth;

    private BitmapDescriptor locationPinIcon;

    private BitmapDescriptor vagrantIcon;
    private ArrayList<Marker> vagrantMarkers = new ArrayList<>();
    private View mapNotAvailableView;

    private BitmapDescriptor vagrantBoldIcon;

    /**
     * Builds the sighting pin bitmap on first use and caches it in the field; the two vagrant icon
     * getters follow the same pattern.
     */
    private BitmapDescriptor getLocationPinIcon() {
        if (locationPinIcon == null) {
            locationPinIcon = BitmapDescriptorFactory.fromResource(R.drawable.location_pin);
        }
        return locationPinIcon;
    }

    private BitmapDescriptor getVagrantIcon() {
        if (vagrantIcon == null) {
            vagrantIcon = BitmapDescriptorFactory.fromResource(R.drawable.location_vagrant);
        }
        return vagrantIcon;
    }

    private BitmapDescriptor getVagrantBoldIcon() {
        if (vagrantBoldIcon == null) {
            vagrantBoldIcon = BitmapDescriptorFactory.fromResource(R.drawable.location_vagrant_bold);
        }
        return vagrantBoldIcon;
    }

    /**
     * Cluster item for one vagrant point; refreshMap builds one per position parsed from the
     * vagrant JSON with the LatLng constructor, so title and snippet stay null for those items.
     */
    public class LocationItem implements com.google.maps.android.clustering.ClusterItem {
        private final LatLng position;
        private String title;
        private String snippet;

        public LocationItem(double lat, double lng) {
            position = new LatLng(lat, lng);
        }

        public LocationItem(double latitude, double longitude, String title, String snippet) {
            position = new LatLng(latitude, longitude);
            this.title = title;
            this.snippet = snippet;
        }

        public LocationItem(LatLng latLng) {
            this(latLng.latitude, latLng.longitude);
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getSnippet() {
            return snippet;
        }
    }

    private int heatmapRadius = 50;

    private ArrayList<com.google.maps.android.heatmaps.WeightedLatLng> heatmapData;

    private void updateHeatmap() {
        if (heatmapRadius > 50) {
            heatmapRadius = 50;
        }
        if (heatmapProvider != null && heatmapOverlay != null || heatmapData == null) {
            if (heatmapProvider != null) {
                if (heatmapData == null) {
                    if (heatmapOverlay != null) heatmapOverlay.remove();
                    heatmapProvider = null;
                    heatmapOverlay = null;
                } else {
                    heatmapProvider.setRadius(heatmapRadius);
                    heatmapProvider.setWeightedData(heatmapData);
                }
            }
        } else {
            int[] colors = {0x00aa1c2d, 0xffaa1c2d};
            com.google.maps.android.heatmaps.Gradient heatmapGradient = new com.google.maps.android.heatmaps.Gradient(colors, new float[]{0f, 1f});
            heatmapProvider = new com.google.maps.android.heatmaps.HeatmapTileProvider.Builder()
                    .weightedData(heatmapData)
                    .radius(heatmapRadius)
                    .gradient(heatmapGradient)
                    .build();
            heatmapOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(heatmapProvider));
        }
        if (heatmapOverlay != null) heatmapOverlay.clearTileCache();
    }

    private View rootView;

    Calendar calendar = new GregorianCalendar();
    private boolean monthly;
    /**
     * Two screen points at the left edge, 110 pixels apart vertically; updateHeatmapZoom converts
     * both to LatLng to measure how many degrees of latitude that distance covers.
     */
    Point topLeftPoint = new Point(0, 0);
    Point bottomRightPoint = new Point(0, 110);

    private SupportMapFragment mapFragment;

    /**
     * Removes every sighting pin and vagrant marker from the map, then empties both collections
     * and the cluster manager's items, so refreshMap can add a fresh set without duplicates.
     */
    private synchronized void clearMarkers() {
        Set<Marker> keys = markerTrees.keySet();
        for (Marker marker : keys) {
            marker.remove();
        }
        markerTrees.clear();
        for (Marker marker : vagrantMarkers) {
            marker.remove();
        }
        vagrantMarkers.clear();
        clusterManager.clearItems();
    }

    /**
     * Rebuilds all map content for the current tree. It returns at once until onMapReady has
     * stored the map, which is why onMapReady calls it again. Any exception is passed to
     * ErrorHandler, and whatever was already drawn before the failure stays on the map.
     */
    private synchronized void refreshMap() {
        if (map == null) return;

        Log.d(TAG, "Updating map start");

        try {
            // The previous polygon layer must be removed before geoJsonLayer is replaced, or its
            // polygons would stay on the map with no reference left to remove them.
            if (geoJsonLayer != null) {
                geoJsonLayer.removeLayerFromMap();
            }
            clearMarkers();

            Log.d(TAG, "map cleaned");

            FullTreeInformation fullTree = BaseApp.getContainer().treeNavigator.currentTree;
            String treeGuid = fullTree.getTreeGuid();
            int treeId = fullTree.getTreeId();
            JSONObject mapJson = null, vagrantJson = null;
            JSONObject heatmapJson;
            if (monthly) {
                // Entry 1 of the monthly table decides whether the month chooser is shown; when
                // that entry is absent, the whole-year loaders are used whatever month is
                // selected.
                boolean hasValue = TreeData.birdMonthlyMaps.hasEntry(treeId, 1);
                monthChooser.setVisibility(hasValue ? View.VISIBLE : View.GONE);
                // Example: progress 3 loads the month-3 summary, location and extra JSON, while
                // progress 12, the seek bar's last position, loads the image, meta and blob JSON
                // instead.
                if (hasValue && selectedMonth < 12) {
                    mapJson = TreeService.loadTreeSummaryJson(treeId, selectedMonth);
                    vagrantJson = TreeService.loadTreeLocationJson(treeId, selectedMonth);
                    heatmapJson = TreeService.loadTreeExtraJson(treeId, selectedMonth);
                } else {
                    mapJson = TreeService.loadTreeImageJson(treeId);
                    vagrantJson = TreeService.loadTreeMetaJson(treeId);
                    heatmapJson = TreeService.loadTreeBlobJson(treeId);
                }
                heatmapData = heatmapJson == null ? null : GeoJSONUtils.parseLatLngsWithAltitude(heatmapJson);
            } else {
                // Without monthly maps only the polygon JSON is loaded, so vagrantJson stays null
                // and no vagrant items are added.
                TreeService treeService = new TreeService();
                mapJson = treeService.loadTreeDataJson(fullTree.getTreeId());
            }

            if (map != null) {
                map.setInfoWindowAdapter(infoWindowAdapter);

                if (mapJson != null) {
                    geoJsonLayer = new GeoJsonLayer(map, mapJson);

                    GeoJsonPolygonStyle polystyle = geoJsonLayer.getDefaultPolygonStyle();
                    polystyle.setStrokeColor(0);
                    polystyle.setStrokeWidth(3f);

                    // Alien trees take a different overlay colour resource. blendColour then
                    // re-expresses the chosen colour as a translucent colour, with alpha at least
                    // 16, that looks the same over the map colour resource.
                    int ARGB = getMainActivity().getResources().getColor(fullTree.isAlien() ? R.color.map_overlay_alien : R.color.map_overlay);

                    int ARGB_a = blendColour(16, ARGB, getMainActivity().getResources().getColor(R.color.mapcolour));

                    polystyle.setFillColor(ARGB_a);

                    int i = 0;
                    // Each feature gets its own style, which replaces the default polygon style
                    // set above for that feature.
                    for (GeoJsonFeature polygon : geoJsonLayer.getFeatures()) {
                        GeoJsonPolygonStyle polyLayerStyle = new GeoJsonPolygonStyle();

                        String polyAlpha = polygon.getProperty("fill-opacity");

                        Log.d(TAG, "properties for layer " + i);
                        for (String string : polygon.getPropertyKeys()) {
                            Log.d(TAG, "layer properties for num F: " + string + " = " + polygon.getProperty(string));
                        }
                        // Features without a fill-opacity property use 0.05.
                        float drawFillAlpha = 0.05f;
                        if (polyAlpha != null) {
                            drawFillAlpha = Float.parseFloat(polyAlpha);
                        }
                        // Stroke alpha is capped: any fill above 0.09 gets a 0.3 stroke, while
                        // lower fills reuse their own value.
                        double drawStrokeAlpha = drawFillAlpha > 0.09 ? 0.3 : drawFillAlpha;
                        int drawFillColour = ARGB_a;
                        int drawStrokeColour = 0;
                        // Only monthly maps apply the per-feature opacity; otherwise the fill is
                        // ARGB_a unchanged and stroke colour 0 is fully transparent. Example:
                        // fill-opacity 0.5 gives alpha (int)127.5 = 127 on the RGB of ARGB_a.
                        // Since 0.5 exceeds 0.09, the stroke gets alpha (int)76.5 = 76 on the same
                        // RGB.
                        if (monthly) {
                            polyLayerStyle.setStrokeWidth(3f);
                            drawFillColour =
                                    (int) (255 * drawFillAlpha) << 24
                                            | ARGB_a & 0xffffff;
                            drawStrokeColour = ((int) (255 * drawStrokeAlpha) << 24) | (drawFillColour & 0xffffff);
                        }
                        polyLayerStyle.setFillColor(drawFillColour);
                        polyLayerStyle.setStrokeColor(drawStrokeColour);
                        polygon.setPolygonStyle(polyLayerStyle);
                    }

                    Log.d(TAG, "Set polystyle to " + Integer.toHexString(ARGB));

                    geoJsonLayer.addLayerToMap();
                }

                if (vagrantJson != null) {
                    List<LatLng> latLngs = GeoJSONUtils.parseLatLngs(vagrantJson);
                    for (LatLng position : latLngs) {
                        // Add vagrant marker
                        LocationItem item = new LocationItem(position);
                        // Items are only queued here; clusterManager.cluster() below computes and
                        // draws the clusters once all of them are added.
                        clusterManager.addItem(item);

                    }
                }

                clusterManager.cluster();

                // The not-available view shows whenever no polygon JSON was found, even if
                // vagrants or sightings are drawn.
                mapNotAvailableView.setVisibility(mapJson == null ? View.VISIBLE : View.GONE);

                // Sighting pins are plain map markers outside the cluster manager, recorded in
                // markerTrees so the info window adapter can look up their sighting.
                List<Sighting> sightings = new SightingService().getSightingsForTree(treeId);
                for (Sighting sighting : sightings) {
                    MarkerOptions options = new MarkerOptions();
                    options.position(sighting.getLatLng());
                    options.icon(getLocationPinIcon());
                    Marker marker = map.addMarker(options);
                    markerTrees.put(marker, sighting);
                }
            }
        } catch (Exception e) {
            ErrorHandler.handleError(e, "error updating distribution map");
        }
        Log.d(TAG, "Updating map end");
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Markers not in markerTrees are cluster markers and go to the cluster manager. Returning
        // false for sighting pins leaves the map's default handling, which centres the camera on
        // the pin and opens its info window.
        if (!markerTrees.containsKey(marker)) {
            return clusterManager.onMarkerClick(marker);
        }
        return false;
    }

    @Override
    public void onCameraMove() {

    }

    /**
     * Recomputes heatmapRadius when the zoom has changed and returns whether it did; it returns
     * false before the map exists. Example: if the 110-pixel span covers 0.25 degrees of latitude,
     * the radius becomes (int)(50 / 0.25) = 200.
     */
    private boolean updateHeatmapZoom() {
        if (map == null) return false;
        float thisZoom = map.getCameraPosition().zoom;
        if (thisZoom == lastZoom) return false;

        lastZoom = thisZoom;
        Projection projection = map.getProjection();
        LatLng top = projection.fromScreenLocation(topLeftPoint);
        LatLng bottom = projection.fromScreenLocation(bottomRightPoint);

        // radius follows the latitude span of a fixed screen distance
        heatmapRadius = (int) (50 / (top.latitude - bottom.latitude));

        Log.d(TAG, "updating heatmap zoom, new radius = " + heatmapRadius);

        return true;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        try {
            this.map = map;
            MapOverlayManager.attach(map, getContext());
            clusterManager = new com.google.maps.android.clustering.ClusterManager<>(getMainActivity(), map);
            clusterManager.setRenderer(new VagrantMarkerRenderer(getContext(), map, clusterManager));
            MapClusterer<LocationItem> algorithm = new MapClusterer<>(7.2f);
            algorithm.setGridSize(32 + 1);
            clusterManager.setAlgorithm(algorithm);

            updateHeatmapZoom();
            refreshMap();
            this.map.setOnCameraIdleListener(this);
            this.map.setOnMarkerClickListener(this);
        } catch (Exception e) {
            ErrorHandler.handleError(e, "error with tree distro map ready");
        }
    }

    private void setHeatmapData(List<com.google.maps.android.heatmaps.WeightedLatLng> data) {
    }

    /**
     * Starts from channelA and raises it, for each RGB channel, to 255 - (colour << 8) /
     * background, roughly the alpha below which that channel's blended value would fall under
     * zero. Each pass shifts both colours right by 8, handling blue, then green, then red.
     * Example: channel 128 over 255 gives 255 - 32768 / 255 = 255 - 128 = 127. Background channels
     * must be non-zero, since each is a divisor.
     */
    private static int minAlpha(int channelA, int channelB, int channelC) {
        for (int i = 0; i < 3; i++) {
            // raise the minimum alpha by each channel's ratio of colour to background
            channelA = Math.max(channelA, 255 - ((channelB & 0xff) << 8) / (channelC & 0xff));
            channelB >>>= 8;
            channelC >>>= 8;
        }
        return channelA;
    }

    // Expresses the colour over the background as a translucent colour with at least the given alpha
    public static int blendColour(int listed, int colour, int background) {
        // Alpha bytes are stripped so minAlpha and channelBlend only see 24-bit RGB.
        colour = colour & 0xffffff;
        background = background & 0xffffff;

        int minAlpha = minAlpha(listed, colour, background);
        logDebug("setting min alpha to " + minAlpha);
        // q = 255 / alpha inverts the blend: with a = alpha / 255, solving a*new + (1 -
        // a)*background = colour gives new = colour*q + background*(1 - q). Example with alpha 127
        // and channel 128 over 255: q is about 2.008, 128*q truncates to 257 and 255*(1 - q) to
        // -257. The new channel is 0, and 0 drawn at alpha 127 over 255 gives back about 128.
        float scalingFactor = 255.0f / minAlpha;

        // The new rgb values are the weighted sum of the colour and background channels
        int newRed = channelBlend(scalingFactor, 16, colour, background);
        int newGreen = channelBlend(scalingFactor, 8, colour, background);
        int newBlue = channelBlend(scalingFactor, 0, colour, background);
        return minAlpha << 24 | newRed << 16 | newGreen << 8 | newBlue;
    }

    /**
     * Each product is truncated to int separately before summing; the (calc & 0xff) != calc test
     * catches both negative and over-255 sums, which are clamped to 0 or 255.
     */
    private static int channelBlend(float q, int shift, int colour, int background) {
        int calc = (int) ((colour >>> shift & 0xff) * q) +
                (int) ((background >>> shift & 0xff) * (1 - q));
        if ((calc & 0xff) != calc) {
            logDebug("colour out of range... " + calc);
            calc = calc < 0 ? 0 : 255;
        }
        logDebug(String.format("c with shift %d is %x", shift, calc));
        return (calc & 0xff);
    }

    private static void logDebug(String message) {
        Log.d(TAG, message);
    }

    public static void printColourTest(String[] args) {
        int colour1 = blendColour(112, 0x736161, 0xE6EBDE);
        int colour2 = blendColour(112, 0x8C3F4A, 0xE6EBDE);
        System.out.println(String.format("c1 = %x, c2= %x", colour1, colour2));
    }

    @Override
    protected void refreshContent() {
        refreshMap();
    }

    @Override
    public void onCameraIdle() {
        // Forwarding camera idle lets the cluster manager recluster the vagrant points for the new
        // camera position.
        clusterManager.onCameraIdle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);
        monthly = getResources().getBoolean(R.bool.map_monthly);
        // The inflated view is kept in rootView and reused if onCreateView runs again on the same
        // instance; its child views and listeners are still looked up and set again each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tree_map, container, false);
        }
        Fragment theMapFragment = getChildFragmentManager().findFragmentById(R.id.mapView);
        mapNotAvailableView= rootView.findViewById(R.id.map_not_available);
        mapFragment = (SupportMapFragment) theMapFragment;
        // onMapReady is called back later with the map; until then map stays null and refreshMap
        // returns at once.
        mapFragment.getMapAsync(this);

        monthText = (TextView) rootView.findViewById(R.id.map_month_text);
        monthChooser = (SeekBar) rootView.findViewById(R.id.map_month_chooser);

        monthText.setVisibility(View.GONE);
        monthChooser.setVisibility(monthly ? View.VISIBLE : View.GONE);

        if (monthly) {
            // Max 12 gives thirteen positions. Positions 0 to 11 match Calendar.MONTH, so the seek
            // bar starts on the current month, and position 12 selects the whole-year maps.
            monthChooser.setMax(12);
            calendar.setTime(new Date());
            int month = calendar.get(Calendar.MONTH);

            selectedMonth = month;
            monthChooser.setProgress(month);
            // These calls only take effect if the map was already set on this instance; otherwise
            // onMapReady repeats them.
            updateHeatmapZoom();
            refreshMap();
            monthChooser.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Every progress change after this listener is set, whether from the user or
                    // from code, reloads the map for the new month.
                    selectedMonth = progress;
                    refreshMap();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            ImageView infoIcon = (ImageView) rootView.findViewById(R.id.map_info);
            infoIcon.setVisibility(monthly ? View.VISIBLE : View.GONE);
            // Opens the map help page in a HelpFragment built on the app's WebViewHelper.
            infoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WebViewHelper webHelper = BaseApp.getContainer().getWebViewHelper(getActivity());
                    webHelper.loadUrl(getMainActivity().getResources().getString(R.string.doc_help_map));
                    getMainActivity().showFragment(
                            HelpFragment.withWebHelper(webHelper, true), "HelpAndWelcome");
                }
            });
        }
        return rootView;
    }

    MarkerOptions vagrantMarkerOptions(LatLng position) {
        BitmapDescriptor vagrantIcon = getVagrantIcon();
        return new MarkerOptions().icon(vagrantIcon)
                .position(position)
                .anchor(0.5f, 0.5f);
    }

    /**
     * getInfoWindow returns null, so the map keeps its default frame and asks getInfoContents.
     * getInfoContents returns null for markers not in markerTrees, so cluster markers fall back to
     * default contents showing their title.
     */
    GoogleMap.InfoWindowAdapter infoWindowAdapter = new GoogleMap.InfoWindowAdapter() {

        @Override
        public View getInfoContents(Marker marker) {
            // Check if there is a sighting for this marker.
            Sighting sighting = markerTrees.get(marker);
            if (sighting == null) {
                return null;
            }
            // Show the sighting's details as plain text.
            return createInfoView(sighting, "");
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }
    };

    /**
     * Builds a plain TextView with three lines: formatted date, location string and description,
     * with prepend placed before the date. It uses the container's activity as its context.
     */
    public static View createInfoView(Sighting sighting, String prepend) {
        String displayText = prepend + sighting.getFormattedDate() + "\n"
                + sighting.getLocationString() + "\n" + sighting.getDescription();
        TextView textview = new TextView(BaseApp.getContainer().activity);
        textview.setText(displayText);
        return textview;
    }

    /**
     * Draws vagrant clusters with the bold vagrant icon and a title such as "5 Vagrants", and
     * single items with the plain vagrant icon titled "Vagrant". Both kinds are anchored at the
     * icon's centre.
     */
    private class VagrantMarkerRenderer extends com.google.maps.android.clustering.view.DefaultClusterRenderer<LocationItem> {
        VagrantMarkerRenderer(Context context, GoogleMap map, com.google.maps.android.clustering.ClusterManager<LocationItem> clusterManager) {
            super(context, map, clusterManager);
            // Setting the minimum cluster size to 1 lowers the group size at which the renderer
            // draws a single cluster marker instead of separate items.
            setMinClusterSize(1);
        }

        @Override
        protected void onBeforeClusterRendered(com.google.maps.android.clustering.Cluster<LocationItem> cluster, MarkerOptions markerOptions) {
            markerOptions.icon(getVagrantBoldIcon());
            markerOptions.anchor(0.5f, 0.5f);
            markerOptions.title(cluster.getSize() + " Vagrants");
            markerOptions.infoWindowAnchor(0.5f, 0.4f);
        }

        @Override
        protected void onBeforeClusterItemRendered(LocationItem item, MarkerOptions markerOptions) {
            markerOptions.icon(getVagrantIcon());
            markerOptions.anchor(0.5f, 0.5f);
            markerOptions.title("Vagrant");
            markerOptions.infoWindowAnchor(0.5f, 0.4f);
        }

    }
}
