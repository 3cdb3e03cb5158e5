/*
 * Shows tree images as cards with a description, decoding each stored byte array to a bitmap when
 * the row is bound. A left or right swipe on the card or the image moves to another tree through
 * TreeNavigator. A tap on a loaded image opens BitmapEditDialog with that bitmap, plus JPEG
 * metadata when the description contains "actual size". Failures while decoding, including Errors
 * such as running out of memory, are caught and logged, so a bad image leaves the card without a
 * picture.
 */
package za.co.dravidex.thetreeapp.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.db.models.TreeImage;
import za.co.dravidex.thetreeapp.dialogs.BitmapEditDialog;
import za.co.dravidex.thetreeapp.enums.Direction;
import za.co.dravidex.thetreeapp.listeners.OnSwipeTouchListener;
import za.co.dravidex.thetreeapp.listeners.SwipeListener;
import za.co.dravidex.thetreeapp.listeners.ViewClickListener;
import za.co.dravidex.thetreeapp.ui.treeinformation.TreeNavigator;
import za.co.dravidex.thetreeapp.utils.ImageLoader;

public class TreeImageAdapter extends ArrayAdapter<TreeImage> {

    public static final String LOG_TAG = "TreeImageAdapter";
    public Context context;
    private static final String TAG = "TreeImageAdapter";

    public TreeImageAdapter(Context context, List<TreeImage> items) {
        super(context, 0, items);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TreeImage item = getItem(position);
        if (item == null) {
            // Fallback mode.
            return super.getView(position, convertView, parent);
        }
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView =
                    LayoutInflater.from(context).inflate(R.layout.cardview_tree_images,
                            parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        boolean isActualSize = false;

        // A new swipe listener is built on each bind. It is attached to the row below, and to the
        // image view when bytes are present.
        final OnSwipeTouchListener swipeListener = new OnSwipeTouchListener();
        swipeListener.setSwipeListener(new SwipeListener() {
            @Override
            public void onSwipe(View view, Direction direction) {
                // Only LEFT passes true. Any other direction passes false.
                boolean left = direction == Direction.LEFT;
                TreeNavigator.navigateTree(left);
            }
        });

        // Taps are not handled by a click listener here. They go through the swipe listener's
        // click callback set below.
        viewHolder.imageView.setOnClickListener(null);

        byte[] treeImage = item.getTreeImage();

        try {
            if (treeImage != null) {

                final ImageLoader.ImageMetadata metadata;
                String description = item.getDescription();
                // Case-sensitive substring check. Example: "Leaf, actual size" triggers metadata
                // parsing, while "Actual Size" does not.
                isActualSize = description != null && description.contains("actual size");
                // Only bother checking for metadata if its needed.
                if (isActualSize) {
                    metadata = ImageLoader.parseJpegMetadata(treeImage);
                } else {
                    metadata = null;
                }
                // Decoded with the shared ImageLoader.defaultOptions.
                Bitmap bitmap = BitmapFactory.decodeByteArray(treeImage, 0, treeImage.length, ImageLoader.defaultOptions);
                viewHolder.imageView.setImageBitmap(bitmap);

                String desc = item.getDescription();
                if (desc != null)
                    viewHolder.descriptionView.setText(desc);
                viewHolder.descriptionView.setVisibility(desc == null ? View.GONE : View.VISIBLE);
                swipeListener.setClickListener(new ViewClickListener() {
                    @Override
                    public void onViewClick(View view) {
                        try {
                            // The bitmap is read back from the ImageView at tap time. If the
                            // drawable is not a BitmapDrawable the cast throws, which is caught
                            // and printed.
                            Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
                            if (bitmap != null) {
                                // show the image using the BitmapEditDialog
                                new BitmapEditDialog(getContext(), bitmap, metadata).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                viewHolder.imageView.setOnTouchListener(swipeListener);
            }else {
                viewHolder.imageView.setImageBitmap(null);
                String desc = item.getDescription();
                if (desc != null)
                    viewHolder.descriptionView.setText(desc);
                viewHolder.descriptionView.setVisibility(desc == null ? View.GONE : View.VISIBLE);
            }
        } catch (Error error) {
            // Catching Error covers OutOfMemoryError from decoding. The image is cleared and its
            // touch handler removed. The Exception branch below only logs.
            viewHolder.imageView.setImageBitmap(null);
            viewHolder.imageView.setOnTouchListener(null);
	        Log.e(LOG_TAG, "image can't be loaded because it's too big: TREEGUID = " + item.getTreeGuid() + ",  IMAGEGUID = " + item.getImageGuid());
            error.printStackTrace();
        } catch (Exception error) {
	        Log.e(LOG_TAG, "image can't be loaded because it's too big: TREEGUID = " + item.getTreeGuid() + ",  IMAGEGUID = " + item.getImageGuid());
            error.printStackTrace();
        }

        // The row gets the swipe listener even when decoding failed, so swiping still moves
        // between trees.
        convertView.setOnTouchListener(swipeListener);
        return convertView;
    }

    static class ViewHolder
    {
        TextView descriptionView;
        ImageView imageView;

        public ViewHolder(View view) {
            this.descriptionView = (TextView) view.findViewById(R.id.tvTree);
            this.imageView = (ImageView) view.findViewById(R.id.imgTree);
        }
    }


}
