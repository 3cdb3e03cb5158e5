/*
 * Click handler for the editor's delete button. It shows a yes/no confirmation whose yes button
 * runs DeleteConfirmListener and whose no button runs CancelDeleteListener. Both receive this
 * object, and the confirm step reads the dialog, file, fragment and photo held here to carry out
 * the deletion.
 */
package za.co.dravidex.thetreeapp.dialogs;

import android.app.Activity;
import android.view.View;

import java.io.File;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.db.models.Photo;
import za.co.dravidex.thetreeapp.ui.treeinformation.SightingFragment;

class DeleteButtonListener implements View.OnClickListener {
	final BitmapEditDialog dialog;
	final Activity activity;
	final File file;
	final SightingFragment sightingFragment;
	final Photo photo;

	DeleteButtonListener(BitmapEditDialog dialog, Activity activity, File file,
						 SightingFragment sightingFragment,
						 Photo photo) {
		this.dialog = dialog;
		this.activity = activity;
		this.file = file;
		this.sightingFragment = sightingFragment;
		this.photo = photo;
	}

	@Override
	public void onClick(View v) {

		YesNoDialog.YesNoBuilder builder = new YesNoDialog.YesNoBuilder(activity);
		builder.setTitle(R.string.question_delete_entry);

		builder.setPositiveButton(R.string.yes, new DeleteConfirmListener(this));
		builder.setNegativeButton(R.string.no, new CancelDeleteListener(this));
		// A fresh confirmation dialog is built and shown on every click.
		builder.create().show();
	}
}
