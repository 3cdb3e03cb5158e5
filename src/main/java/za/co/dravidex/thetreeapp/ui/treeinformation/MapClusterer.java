/*
 * Groups map items into clusters for a given zoom level. Every added item is kept both in a hash
 * set and in a point quadtree over the unit square. Each item is wrapped in a ClusterItem that
 * projects its position once, so tree searches and distances use projected coordinates.
 * getClusters walks the candidates and searches a square around each one not yet visited. It
 * gathers the neighbours into a cluster and moves an item whenever a later cluster centre is at
 * least as close. Add, remove, clear and the readers all hold the quadtree's lock while touching
 * the set or the tree.
 */
package za.co.dravidex.thetreeapp.ui.treeinformation;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A simple in-memory implementation of {@link com.google.maps.android.clustering.algo.Algorithm}. This implementation uses a quadtree to
 * create clusters on-demand.
 */
public class MapClusterer<T extends com.google.maps.android.clustering.ClusterItem> implements com.google.maps.android.clustering.algo.Algorithm<T> {
    /**
     * Starting value of both gridSize and maxZoom; the constructor then overwrites maxZoom.
     */
    private static final int DEFAULT_ZOOM_LEVEL = 100;
    private int gridSize;
    private int maxZoom = DEFAULT_ZOOM_LEVEL;

    private static final String TAG = "CLUSTERER";

    /**
     * With a world width of 1, every position maps into the 0..1 square, matching the quadtree
     * bounds below.
     */
    private static final com.google.maps.android.projection.SphericalMercatorProjection projection = new com.google.maps.android.projection.SphericalMercatorProjection(1);

    /**
     * Holds the same wrappers as the quadtree, and both are guarded by the lock on quadTree.
     */
    private final Collection<ClusterItem<T>> items = new HashSet<>();
    private final com.google.maps.android.quadtree.PointQuadTree<ClusterItem<T>> quadTree = new com.google.maps.android.quadtree.PointQuadTree<>(0, 1, 0, 1);

    /**
     * The zoom is truncated, so 17.9 becomes 17, and items show unclustered from zoom 17 upward.
     */
    public MapClusterer(double maxZoom) {
        this.gridSize = DEFAULT_ZOOM_LEVEL;
        this.maxZoom = (int)maxZoom;
    }

    /**
     * Returns a square of side size centred on point; for example, size 0.2 at (0.5, 0.5) spans
     * 0.4 to 0.6 on both axes.
     */
    private com.google.maps.android.geometry.Bounds boundsAround(com.google.maps.android.geometry.Point point, double size) {
        double halfSize = size / 2;
        return new com.google.maps.android.geometry.Bounds(
                point.x - halfSize, point.x + halfSize,
                point.y - halfSize, point.y + halfSize);
    }

    private double squaredDistance(com.google.maps.android.geometry.Point a, com.google.maps.android.geometry.Point b) {
        double dx = a.x - b.x;
        double dy = a.y - b.y;
        return dx * dx + dy * dy;
    }

    @Override
    public Collection<T> getItems() {
        // Copies the wrapped items under the lock, so the caller gets a snapshot that later adds
        // or removes do not change.
        List<T> items = new ArrayList<>();
        synchronized (quadTree) {
            for (ClusterItem<T> item : this.items) {
                items.add(item.item);
            }
        }
        return items;
    }

    @Override
    public Set<? extends com.google.maps.android.clustering.Cluster<T>> getClusters(double zoom) {

        int zoomLevel = (int) zoom;

        // unclutter the view: show all items unclustered once the zoom level reaches the max zoom level
        Log.d(TAG, "getting clusters: max:" + maxZoom + " cur zoom:" + zoom);
        // Each wrapper is itself a one-item cluster, so a copy of the set can be returned directly
        // as the clusters.
        if (zoomLevel >= maxZoom) {
            synchronized (quadTree) {
                return new HashSet<>(items);
            }
        }

        // calculate clustering density with zoom level
        double gridSizeValue = gridSize;
        // The square's side is gridSize pixels of a world 256 * 2^zoom pixels wide; with grid size
        // 100 at zoom 10 that is 100 / 1024 / 256, about 0.00038 of the world width.
        double density = gridSizeValue / Math.pow(2, (double) zoomLevel) / 256;

        // visitedCandidates stops an item already gathered from starting its own cluster. The two
        // maps record, for each assigned item, its current cluster and its squared distance to
        // that cluster's centre.
        final Set<ClusterItem<T>> visitedCandidates = new HashSet<>();
        final Set<com.google.maps.android.clustering.Cluster<T>> results = new HashSet<>();
        final Map<ClusterItem<T>, Double> distanceToCluster = new HashMap<>();
        final Map<ClusterItem<T>, com.google.maps.android.clustering.algo.StaticCluster<T>> itemToCluster = new HashMap<>();

        synchronized (quadTree) {
            for (ClusterItem<T> candidate : getCandidates(quadTree, zoomLevel)) {
                if (visitedCandidates.contains(candidate)) {
                    // Candidate is already part of another cluster.
                    continue;
                }

                com.google.maps.android.geometry.Bounds searchBounds = boundsAround(candidate.getPoint(), density);
                Collection<ClusterItem<T>> clusterItems;
                clusterItems = quadTree.search(searchBounds);
                // The search always finds the candidate itself, so a size of 1 means it has no
                // neighbours and is returned as its own one-item cluster.
                if (clusterItems.size() == 1) {
                    // Only the current marker is in range. Just add the single item to the results.
                    results.add(candidate);
                    visitedCandidates.add(candidate);
                    distanceToCluster.put(candidate, 0.0);
                    continue;
                }
                // The cluster is centred on the candidate's position, not on the average of its
                // members.
                com.google.maps.android.clustering.algo.StaticCluster<T> cluster = new com.google.maps.android.clustering.algo.StaticCluster<T>(candidate.item.getPosition());
                results.add(cluster);

                for (ClusterItem<T> clusterItem : clusterItems) {
                    Double existingDistance = distanceToCluster.get(clusterItem);
                    double distance = squaredDistance(clusterItem.getPoint(), candidate.getPoint());
                    // An item claimed earlier moves only if this centre is at least as close; with
                    // an existing distance of 0.3 it moves for a new distance of 0.2 but stays for
                    // 0.4.
                    if (existingDistance != null) {
                        // Item already belongs to another cluster. Check if it's closer to this cluster.
                        if (existingDistance < distance) {
                            continue;
                        }
                        // Move item to the closer cluster.
                        itemToCluster.get(clusterItem).remove(clusterItem.item);
                    }
                    // Recording the new owner lets a later, closer cluster take the item back out.
                    distanceToCluster.put(clusterItem, distance);
                    cluster.add(clusterItem.item);
                    itemToCluster.put(clusterItem, cluster);
                }
                // Every item in range is marked visited, including those that stayed with an
                // earlier, closer cluster, so none of them starts a cluster of its own.
                visitedCandidates.addAll(clusterItems);
            }
        }

        Log.d(TAG, "done clustering");

        return results;
    }

    @Override
    public void removeItem(T item) {
        // A fresh wrapper matches the stored one because equality and hashing delegate to the
        // wrapped item.
        ClusterItem<T> clusterItem = new ClusterItem<>(item);
        synchronized (quadTree) {
            items.remove(clusterItem);
            quadTree.remove(clusterItem);
        }
    }

    @Override
    public void addItems(Collection<T> items) {
        // Each item takes the lock separately, so another thread may see only part of the batch.
        for (T item : items) {
            addItem(item);
        }
    }

    @Override
    public void clearItems() {
        synchronized (quadTree) {
            items.clear();
            quadTree.clear();
        }
    }

    @Override
    public void addItem(T item) {
        final ClusterItem<T> clusterItem = new ClusterItem<>(item);
        synchronized (quadTree) {
            items.add(clusterItem);
            quadTree.add(clusterItem);
        }
    }

    /**
     * Gets the items that are used as cluster candidates. Currently every item is returned.
     *
     * @param quadTree QuadTree holding the items.
     * @param zoom     Zoom level.
     * @return The candidate items.
     */
    protected Collection<ClusterItem<T>> getCandidates(com.google.maps.android.quadtree.PointQuadTree<ClusterItem<T>> quadTree, int zoom) {
        // Returns the live set rather than a copy; getClusters iterates it while holding the
        // quadtree lock.
        return items;
    }

    public int getGridSize() {
        return gridSize;
    }

    /**
     * Takes effect on the next getClusters call; a larger value gives a larger search square and
     * so fewer, bigger clusters.
     */
    public void setGridSize(int gridSize) {
        this.gridSize = gridSize;
    }

    /**
     * Wraps one item as both a quadtree point and a one-item cluster, so getClusters can return it
     * directly.
     */
    static class ClusterItem<T extends com.google.maps.android.clustering.ClusterItem> implements com.google.maps.android.quadtree.PointQuadTree.Item, com.google.maps.android.clustering.Cluster<T> {
        private final T item;
        private final LatLng position;
        private final com.google.maps.android.geometry.Point point;
        private Set<T> singleItemSet;

        private ClusterItem(T item) {
            this.item = item;
            position = item.getPosition();
            // The point is computed only once, so a later change to the item's position is seen
            // neither by the tree nor by the distance checks.
            point = projection.toPoint(position);
            singleItemSet = Collections.singleton(item);
        }

        @Override
        public com.google.maps.android.geometry.Point getPoint() {
            return point;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Set<T> getItems() {
            return singleItemSet;
        }

        @Override
        public int getSize() {
            return 1;
        }

        @Override
        public boolean equals(Object other) {
            // Compares wrapped items, so two wrappers of the same item are interchangeable in
            // sets, maps and removal.
            if (!(other instanceof ClusterItem)) {
                return false;
            }
            // We don't want to add the same item twice to the cluster.
            return ((ClusterItem) other).item.equals(this.item);
        }

        @Override
        public int hashCode() {
            return item.hashCode();
        }
    }
}
