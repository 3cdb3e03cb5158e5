/*
 * Full-screen dialog that shows a bitmap in a BitmapEditorView and forwards every touch on its
 * layout to that view. The private constructor builds the shared layout. One public constructor
 * loads a given bitmap with its metadata. The other looks up the Photo record for a file, loads
 * the file through ImageLoader, and reveals the delete and share buttons. Delete goes through
 * DeleteButtonListener, which asks for confirmation first. Share wraps the single photo in a list
 * and passes it to the SightingFragment.
 */
package za.co.dravidex.thetreeapp.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.db.models.Photo;
import za.co.dravidex.thetreeapp.db.services.PhotoService;
import za.co.dravidex.thetreeapp.ui.treeinformation.SightingFragment;
import za.co.dravidex.thetreeapp.ui.view.BitmapEditorView;
import za.co.dravidex.thetreeapp.utils.BaseApp;
import za.co.dravidex.thetreeapp.utils.ImageLoader;

public class BitmapEditDialog extends Dialog implements View.OnTouchListener {

	private BitmapEditDialog(Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

		// The cast requires an Activity; any other Context throws ClassCastException here.
		LayoutInflater li = ((Activity) context).getLayoutInflater();
		View layout = li.inflate(R.layout.dialog_bitmap_edit,
				null);

		editorView = (BitmapEditorView) layout.findViewById(R.id.bitmap_editor);
		// The listener is set on the root layout, so touches anywhere in the dialog reach onTouch.
		layout.setOnTouchListener(this);

		deleteButton = layout.findViewById(R.id.bitmap_delete);
		shareButton = layout.findViewById(R.id.image_share);

		setContentView(layout);
	}

	private View deleteButton;
	private View shareButton;
	BitmapEditorView editorView;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns the editor's own result, so the editor decides whether the event is consumed.
		if (editorView != null)
			return editorView.handleTouchEvent(event);
		return false;
	}

	public BitmapEditDialog(Context context, Bitmap bitmap, ImageLoader.ImageMetadata metaData) {
		// The chained constructor must run first because it assigns editorView.
		this(context);
		editorView.setBitmap(bitmap, metaData);
	}

	public BitmapEditDialog(final Activity activity, final File file, final SightingFragment fragment) {
		this(activity);

		final Photo photo;
		try {
			// The canonical path is the lookup key; getCanonicalPath is what can throw
			// IOException.
			photo = PhotoService.getPhotoByFilename(file.getCanonicalPath());
		} catch (IOException e) {
			e.printStackTrace();
			// On failure the dialog is dismissed and the constructor returns before the buttons
			// are made visible or wired.
			dismiss();
			Toast.makeText(BaseApp.getInstance(), "error accessing picture file", Toast.LENGTH_LONG).show();
			return;
		}

		// The loader instance is not kept; it is only given the editor view and the file.
		new ImageLoader(editorView, file);
		deleteButton.setVisibility(View.VISIBLE);
		deleteButton.setOnClickListener(new DeleteButtonListener(this, activity, file, fragment, photo));


		shareButton.setVisibility(View.VISIBLE);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Photo> photos = new ArrayList<Photo>();
				photos.add(photo);

				// Any exception from sharing is shown as a toast, and the dialog stays open.
				try {
					fragment.shareSighting(photos);
				} catch (Exception e) {
					Toast.makeText(activity, "Problem sharing: " + e.getMessage(), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}

			}
		});
	}
}
