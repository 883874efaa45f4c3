/*
 * Shows a piece of text the user may copy, together with how many copies are left, in the
 * `text_copy_dialog` layout. `setInfo` fills both views and also stores the text, which the copy
 * button later hands to the listener. `create()` wires copy, which dismisses and then reports, and
 * close, which only dismisses. Cancel is not disabled, so the back key can dismiss the dialog
 * without `onCopy` firing.
 */
package id.weldelin.kbk1280562;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class TextCopyDialog extends AlertDialog.Builder {

  TextCopyListener listener;
  String text;
  TextView textView;
  TextView countView;
  Button copyButton;
  ImageButton closeButton;
  AlertDialog dialog;
  View rootView;

  public TextCopyDialog(Context context, TextCopyListener listener) {
    super(context);
    rootView = LayoutInflater.from(context).inflate(R.layout.text_copy_dialog, null);

    setView(rootView);
    this.listener = listener;
    countView  = rootView.findViewById(R.id.totalAllowed);
    textView = rootView.findViewById(R.id.textToCopy);
    copyButton = rootView.findViewById(R.id.btnCopy);
    TextView caption = rootView.findViewById(R.id.caption);
    TextView caption2 = rootView.findViewById(R.id.caption2);

    Typeface medium = Typeface.createFromAsset(
            context.getAssets(), "fonts/Montserrat-Medium.ttf");

    Typeface bold = Typeface.createFromAsset(
            context.getAssets(), "fonts/Montserrat-SemiBold.ttf");

    caption.setTypeface(bold);
    caption2.setTypeface(medium);
    countView.setTypeface(medium);
    copyButton.setTypeface(medium);
    // This lookup only has to happen before `create()`, which attaches the close handler.
    closeButton = rootView.findViewById(R.id.btnClose);
    textView.setTypeface(medium);
  }

  @Override
  public AlertDialog create() {
    // Creating AlertDialog
    dialog = super.create();

    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    copyButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The dialog is dismissed before the listener runs, so any UI the listener opens is not
        // stacked under this dialog.
        dialog.dismiss();
        // This passes the stored field, not the view's contents. It is null if `setInfo` was never
        // called.
        listener.onCopy(text);
      }
    });

    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });

    // Returning the alert dialog
    return dialog;

  }

  public void setInfo(String copiesLeft, String canBeCopied) {
    // The count is shown with a fixed suffix; for example, `setInfo("3", …)` displays "3 Kali".
    // The value is treated as plain text and never parsed as a number.
    countView.setText(copiesLeft + " Kali");
    textView.setText(canBeCopied);

    text = canBeCopied;
  }

  public interface TextCopyListener {
    void onCopy(String data);
  }
}
