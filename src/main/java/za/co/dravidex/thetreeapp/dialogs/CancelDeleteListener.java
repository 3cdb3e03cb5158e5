/*
 * Negative-button handler for the delete confirmation: it only dismisses the confirmation dialog,
 * so the file and the editor dialog remain.
 */
package za.co.dravidex.thetreeapp.dialogs;

import android.content.DialogInterface;

class CancelDeleteListener implements DialogInterface.OnClickListener {
	final DeleteButtonListener buttonListener;

	CancelDeleteListener(DeleteButtonListener buttonListener) {
		this.buttonListener = buttonListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
