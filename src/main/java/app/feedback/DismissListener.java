/*
 * Negative-button handler for the feedback confirmation dialog; clicking it only dismisses the
 * dialog.
 */
package app.feedback;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
	final FeedbackDialog owner;

	DismissListener(FeedbackDialog owner){
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dlg, int which){
		dlg.dismiss();
	}
}
