/*
 * Base for fragments that show the tree currently selected in the shared tree navigator, keeping
 * their title and content in step with it and offering a flow for saving that tree to My Trees.
 * While the fragment is active, onActivated registers a local receiver for "tree_changed"
 * broadcasts and onDeactivated removes it. Each broadcast updates the main activity's title and
 * info index and then calls the subclass's refreshContent. askSaveLocation starts a save: it
 * either asks whether the user is at the tree or goes straight to picking a location on a map. The
 * save dialog stores a Sighting, broadcasts "refreshmytrees" and opens the new record.
 */
package za.co.dravidex.thetreeapp.ui.utils;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spanned;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.MainActivity;
import za.co.dravidex.thetreeapp.dialogs.EditTextDialog;
import za.co.dravidex.thetreeapp.dialogs.YesNoDialog;
import za.co.dravidex.thetreeapp.db.models.Sighting;
import za.co.dravidex.thetreeapp.db.services.SightingService;
import za.co.dravidex.thetreeapp.ui.treeinformation.MyTreeLocationFragment;
import za.co.dravidex.thetreeapp.ui.treeinformation.SelectMyTreeLocationFragment;
import za.co.dravidex.thetreeapp.utils.BaseApp;
import za.co.dravidex.thetreeapp.utils.ImageLoader;
import za.co.dravidex.thetreeapp.utils.TreeData;

public abstract class TreeviewFragmentBase extends FragmentBase {

    private static final String TAG = "TreeviewFragmentBase";

    //When the current tree changes.
    private BroadcastReceiver treeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the navigator's current tree afresh on each broadcast, so the title and the
            // matching score passed as the info index follow whichever tree is now selected; the
            // subclass then redraws through refreshContent.
            MainActivity mainActivity = getMainActivity();
            mainActivity.setTitleSpanned(getTitleSpan());
            mainActivity.setTreeInfoIndex(BaseApp.getContainer().treeNavigator.currentTree.matchingScore);
            refreshContent();
        }
    };

    @Override
    protected Spanned getTitleText() {
        // The title comes from the current tree's primary text span, the same source the change
        // receiver uses, so the first title and later updates agree.
        return getTitleSpan();
    }

    private Spanned getTitleSpan() {
        return BaseApp.getContainer().treeNavigator.currentTree.getPrimaryTextSpan();
    }


    /*================================================
        MY TREES
     =================================================*/

    /*
    Dialog to save the current tree to My Trees with an optional description.
     */
    private void showSaveToMyTreesDialog() {
        EditTextDialog.EditTextBuilder builder = new EditTextDialog.EditTextBuilder(getActivity());
        builder.setTitle(R.string.title_add_to_my_trees);

        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    // The cast relies on the builder producing an EditTextDialog; any exception in
                    // this block, including a failed cast or insert, is caught and only printed.
                    EditTextDialog dialog2 = (EditTextDialog) dialog;

                    // The sighting records the current tree's GUID, the moment of saving and the
                    // container's current LatLng; a description is set only when the dialog
                    // returns non-null text.
                    Sighting sighting = new Sighting();
                    sighting.setTreeCode(BaseApp.getContainer().treeNavigator.currentTree.getTreeGuid());
                    sighting.setDateToNow();
                    sighting.setLatLng(BaseApp.getContainer().getCurrentLatLng(),true);
                    if ( dialog2.getText() != null )
                        sighting.setDescription(dialog2.getText());
                    // The id returned by the insert is handed to the detail fragment below, so the
                    // insert has to finish before that fragment is built.
                    int id = SightingService.insertSighting(sighting);

                    // Anything registered for "refreshmytrees" is told to reload once the new row
                    // exists.
                    Intent intent = new Intent("refreshmytrees");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                    MyTreeLocationFragment myFragment = new MyTreeLocationFragment();
                    myFragment.setTreeId(id);

                    ((MainActivity) getActivity()).showFragment( myFragment,"MyTreeDisplayInfoFragment");

                } catch ( Exception e ) {
                    e.printStackTrace();
                }
                // The toast and dismissal sit outside the try, so they run whether or not the save
                // succeeded.
                Toast.makeText(getActivity(),"Tree and details successfully added to My Trees",Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        Dialog dialog = builder.create();
        dialog.show();
    }

    //open the fragment to select a location on the map for this tree.
    //This is normally called if the user is not at a location where he has a tree.
    private void openSelectLocation() {
        // The current tree's GUID is passed as the location name for the map picker.
        MainActivity mainActivity = (MainActivity) getActivity();
        SelectMyTreeLocationFragment fragment = new SelectMyTreeLocationFragment();
        fragment.setLocationName(BaseApp.getContainer().treeNavigator.currentTree.getTreeGuid());
        mainActivity.showFragment(fragment, "MyTreesSelectLocationFragment");
    }


    @Override
    protected void onActivated() {
        super.onActivated();
        // Registration pairs with the unregister in onDeactivated, so tree changes reach this
        // fragment only while it is active; refreshContent then loads the tree that is current at
        // activation.
        LocalBroadcastManager.getInstance(BaseApp.getInstance())
                .registerReceiver(treeChangedReceiver, new IntentFilter("tree_changed"));
        refreshContent();
    }

    @Override
    protected void onDeactivated() {
        super.onDeactivated();
        LocalBroadcastManager.getInstance(BaseApp.getInstance())
                .unregisterReceiver(treeChangedReceiver);
    }

    /**
     * Subclasses redraw their tree content here; it runs on every activation and after every tree
     * change broadcast.
     */
    protected abstract void refreshContent();

    /**
     * General resize method always use 0.1 of screen.
     * @param img image to be resized
     */
    protected void sizeImageToScreen( ImageView img ) {
        // The side length is a tenth of the screen's width plus height, used for both dimensions,
        // so the image is square: on a 1080x1920 screen, factor is (1080+1920)*0.1 = 300 pixels.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int factor = (int)((size.x+size.y)*0.1);
        Log.d(TAG, "Screen size is " + size);
        LinearLayout.LayoutParams lParams =
                new LinearLayout.LayoutParams(factor, factor);
        // These are LinearLayout params, so the image view must sit in a LinearLayout; the 20
        // pixel top margin is not scaled by screen density.
        lParams.gravity = Gravity.CENTER_HORIZONTAL;
        lParams.setMargins(0,20,0,0);
        img.setLayoutParams(lParams);
    }

    protected void askSaveLocation() {
        // if we don't know the current location then skip straight to the fragment where the location can be selected.
        if ( BaseApp.getContainer().getCurrentLatLng() != null ) {
            // With a known position, the user is asked whether they stand at the tree: Yes saves
            // at the current position through the description dialog, and No opens the map picker
            // instead.
            YesNoDialog.YesNoBuilder builder = new YesNoDialog.YesNoBuilder(getActivity());
            builder.setTitle(R.string.question_user_at_location)
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            openSelectLocation();
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            showSaveToMyTreesDialog();
                            dialog.dismiss();
                        }
                    });

            Dialog dialog = builder.create();
            dialog.show();
        } else {
            openSelectLocation();
        }
    }
    /**
     * Load image by index into the imageview
     * @param imageview imageview
     * @param imageIndex index of the image
     */
    protected void loadImage( ImageView imageview, int imageIndex) {
        // The entry is read from the tree image file by index and decoded with the shared default
        // options; when no bytes come back, the image view keeps whatever it showed before.
        byte[] pic = TreeData.treeImageFiles.readEntry(imageIndex);
        if (pic != null) {
            Bitmap bitMap=BitmapFactory.decodeByteArray(pic, 0, pic.length, ImageLoader.defaultOptions);
            imageview.setImageBitmap(bitMap);
        }
    }
}
