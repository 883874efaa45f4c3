/*
 * Offers copy and read actions for text chosen by the user, in a non-cancelable dialog built from
 * the `text_select_dialog` layout. The constructor takes the text and the listener and styles the
 * captions. `create()` wires the buttons: copy and read each dismiss and then pass the
 * constructor's text to the matching listener method, and close only dismisses. The text is fixed
 * at construction and never changes.
 */
package id.weldelin.kbk1280562;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class TextSelectDialog extends AlertDialog.Builder {

  TextSelectListener listener;
  String text;
  LinearLayout copyButton;
  LinearLayout readButton;
  ImageButton closeButton;
  TextView caption;
  TextView readCaption;
  TextView copyCaption;
  AlertDialog dialog;
  View rootView;

  public TextSelectDialog(Context context, String text, TextSelectListener listener) {
    super(context);
    rootView = LayoutInflater.from(context).inflate(R.layout.text_select_dialog, null);

    setView(rootView);
    // With cancel disabled, the user leaves only through one of the three buttons.
    setCancelable(false);
    closeButton = rootView.findViewById(R.id.btnClose);
    copyButton = rootView.findViewById(R.id.btnSelectCopy);
    readButton = rootView.findViewById(R.id.btnSelectRead);


    Typeface medium = Typeface.createFromAsset(
            context.getAssets(), "fonts/Montserrat-Medium.ttf");

    Typeface bold = Typeface.createFromAsset(
            context.getAssets(), "fonts/Montserrat-SemiBold.ttf");

    caption = rootView.findViewById(R.id.caption);
    copyCaption = rootView.findViewById(R.id.captionCopy);
    readCaption = rootView.findViewById(R.id.captionRead);

    caption.setTypeface(bold);
    readCaption.setTypeface(medium);
    copyCaption.setTypeface(medium);

    // The text is stored once here and is the same value that both `onCopy` and `onRead` receive.
    this.text = text;
    this.listener = listener;
  }

  @Override
  public AlertDialog create() {
    // Creating AlertDialog
    dialog = super.create();

    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    copyButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The dialog is dismissed before the callback, so whatever the listener shows appears
        // without this dialog on top.
        dialog.dismiss();
        listener.onCopy(text);
      }
    });

    readButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        listener.onRead(text);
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

  /**
   * Copy and read receive the same text, so an implementation decides what each action does with
   * it.
   */
  public interface TextSelectListener {
    void onCopy(String text);

    void onRead(String text);
  }
}
