/*
 * Positive-button handler that opens a mail composer through a system chooser. The mail is
 * addressed to the feedback address, with a subject formatted around the app name.
 */
package app.feedback;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.calrevel.LEDFlashLightforGirls.R;

class FeedbackMailListener implements DialogInterface.OnClickListener {
    private final Context context;
    final FeedbackDialog owner;

    FeedbackMailListener(FeedbackDialog owner, Context context) {
    	this.owner = owner;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dlg, int which) {
    	Intent intent = new Intent(Intent.ACTION_SENDTO);

        String mailto   = context.getString(R.string.feedback_mailto);
    	String subject = context.getString(R.string.feedback_subject, context.getString(R.string.app_name));
    	// Uri.encode escapes the subject so spaces or '&' in it cannot break the mailto query. The
    	// same address and subject also go into EXTRA_EMAIL and EXTRA_SUBJECT, so a receiving app
    	// can read them from either place.
    	intent.setData(Uri.parse(String.format("mailto:%s?subject=%s", mailto, Uri.encode(subject))));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mailto });
    	intent.putExtra(Intent.EXTRA_SUBJECT, subject);

    	context.startActivity(Intent.createChooser(intent, context.getString(R.string.dialog_pick_operation)));
    }
}
