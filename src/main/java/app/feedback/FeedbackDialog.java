/*
 * Builds a feedback confirmation AlertDialog once, in the constructor, and shows it on demand
 * through show(). The message embeds the feedback address from resources. The positive button
 * hands off to FeedbackMailListener, which composes an email. The negative button uses
 * DismissListener, which just closes the dialog. Both listeners get this object as owner.
 */
package app.feedback;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.calrevel.LEDFlashLightforGirls.R;

public class FeedbackDialog {
    //構築子
    public FeedbackDialog(Context context) {
        // メッセージ ボックスの生成
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.menu_feedback_confirm_title)
            .setMessage(context.getString(R.string.menu_feedback_confirm_text,
                                          context.getString(R.string.feedback_mailto)))
            .setPositiveButton(R.string.menu_feedback_confirm_positive, new FeedbackMailListener(this, context))
            .setNegativeButton(R.string.menu_feedback_confirm_cancel, new DismissListener(this));

        dialog = builder.create();
    }

    //表示
    public void show(){
    	dialog.show();
    }

    Dialog dialog; //本体の格納先
}
