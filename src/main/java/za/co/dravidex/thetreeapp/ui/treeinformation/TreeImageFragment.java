/*
 * Fills a list with images for the current tree: first the tree's own images read from the image
 * resource file, then photos attached to the tree's sightings. onCreateView inflates the layout
 * and loads the list once. refreshContent reloads it through the same loadImages path, which
 * rebuilds the image list and replaces the adapter each time. Resource flags decide whether the
 * tree's icon image is included and whether captions are shown.
 */
package za.co.dravidex.thetreeapp.ui.treeinformation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.adapters.TreeImageAdapter;
import za.co.dravidex.thetreeapp.db.models.FullTreeInformation;
import za.co.dravidex.thetreeapp.db.models.Photo;
import za.co.dravidex.thetreeapp.db.models.Sighting;
import za.co.dravidex.thetreeapp.db.models.TreeImage;
import za.co.dravidex.thetreeapp.db.services.PhotoService;
import za.co.dravidex.thetreeapp.db.services.SightingService;
import za.co.dravidex.thetreeapp.ui.utils.TreeviewFragmentBase;
import za.co.dravidex.thetreeapp.utils.BaseApp;
import za.co.dravidex.thetreeapp.utils.ErrorHandler;
import za.co.dravidex.thetreeapp.utils.TreeData;

public class TreeImageFragment extends TreeviewFragmentBase {

    /**
     * Rebuilt on every loadImages call; the new adapter is given this list.
     */
    private ArrayList<TreeImage> images = new ArrayList<TreeImage>();

    private TreeImageAdapter imageAdapter;
    protected ListView listView;

    /**
     * Any exception during loading shows the out-of-memory toast and logs the error, leaving the
     * list with the adapter that was already cleared at the start.
     */
    private void loadImages() {
        try {
            if (images != null) images.clear();
            if (imageAdapter != null) imageAdapter.clear();
            images = new ArrayList<TreeImage>();

            FullTreeInformation fullTree = BaseApp.getContainer().treeNavigator.currentTree;
            int primaryImageId = fullTree.getIconImageId();
            boolean showIcon = getResources().getBoolean(R.bool.images_show_icon);
            boolean showCaption = getResources().getBoolean(R.bool.images_show_caption);
            // If showIcon is set, set primary image id to zero, so the icon
            // is not filtered out
            if (showIcon) primaryImageId = 0;
            // get all the tree images
            for (int i = 0; i < fullTree.getNumImages(); i++) {
                int imageId = fullTree.getImageId(i);
                // Image id 0 is skipped, and so is the icon image unless showIcon has set
                // primaryImageId to 0. Example: with icon id 7 and image ids 7, 12, 0, only 12 is
                // listed; with showIcon set, 7 and 12 are listed.
                if (imageId != 0 && imageId != primaryImageId) {
                    TreeImage image = null;
                    String caption = null;
                    if (showCaption) {
                        caption = fullTree.getCaption(i);
                    }
                    image = new TreeImage(TreeData.treeImageFiles.readEntry(imageId), caption, imageId);
                    images.add(image);
                }
            }
            // get all the sighting images
            for (Sighting sighting : new SightingService().getSightingsForTree(fullTree.getTreeId())) {
                // Sighting photos take the sighting's description as their caption when captions
                // are enabled, and image id 0.
                String caption = showCaption ? sighting.getDescription() : null;
                List<Photo> photos = PhotoService.getPhotosForSighting(sighting.getSightingId());
                for (Photo photo : photos) {
                    TreeData.ResourceFile fileHandler = null;
                    byte[] file = fileHandler.readBytes(photo.getFile());
                    TreeImage image = new TreeImage(file, caption, 0);
                    images.add(image);
                }
            }
            // A fresh adapter is built over the new list and set on the list view, replacing the
            // one cleared earlier.
            imageAdapter = new TreeImageAdapter(getActivity(), images);
            listView.setAdapter(imageAdapter);
        } catch (Exception ex) {
            Toast.makeText(getActivity(), R.string.error_lacking_memory_for_image, Toast.LENGTH_LONG).show();
            ErrorHandler.logExceptionWithMessage(getActivity(), ex, "Error loading tree image");
        }
    }

    @Override
    protected void refreshContent() {
        loadImages();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View fragmentView = inflater.inflate(R.layout.fragment_tree_image, container, false);

        listView = (ListView) fragmentView.findViewById(R.id.sticky_headers_list);
        loadImages();
        setHasOptionsMenu(true);
        return fragmentView;
    }
}
