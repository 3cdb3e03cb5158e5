/*
 * Yes-button handler of the delete confirmation; everything it acts on is read from the
 * DeleteButtonListener passed in.
 */
package za.co.dravidex.thetreeapp.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.utils.BaseApp;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final DeleteButtonListener buttonListener;

	DeleteConfirmListener(DeleteButtonListener buttonListener) {
		this.buttonListener = buttonListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		//
		// Delete file, update photo list and redisplay
		//
		buttonListener.file.delete();
		// Sends a local broadcast with the action "refreshmytrees" so that receivers registered in
		// the app can reload their lists.
		LocalBroadcastManager.getInstance(BaseApp.getInstance()).sendBroadcast(new Intent("refreshmytrees"));

		Toast.makeText(BaseApp.getInstance(), R.string.report_deleted_entry, Toast.LENGTH_LONG)
				.show();
		// The fragment gets both the file and its Photo record so it can update its photo list.
		buttonListener.sightingFragment.onPhotoDeleted(buttonListener.file, buttonListener.photo);
		// The confirmation is closed first, then the full-screen editor dialog.
		dialog.dismiss();
		buttonListener.dialog.dismiss();
	}
}
