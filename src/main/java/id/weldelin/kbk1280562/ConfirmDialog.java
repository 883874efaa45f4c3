/*
 * Asks the user for a yes/no confirmation in a non-cancelable dialog built from the
 * `confirm_dialog` layout. `setMessage` fills in the question. `create()` wires OK and Cancel to
 * call the listener and then dismiss. The close button dismisses silently, so a caller waiting for
 * `onOk` or `onCancel` gets neither when the user closes the dialog.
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

public class ConfirmDialog extends AlertDialog.Builder {

  ConfirmListener listener;
  TextView messageView;
  Button okButton;
  Button cancelButton;
  ImageButton closeButton;
  AlertDialog dialog;
  View rootView;

  public ConfirmDialog(Context context, ConfirmListener listener) {
    super(context);
    rootView = LayoutInflater.from(context).inflate(R.layout.confirm_dialog, null);

    setView(rootView);
    // With cancel disabled, back and outside taps are ignored, so the close button is the only way
    // out that fires no callback.
    setCancelable(false);
    closeButton = rootView.findViewById(R.id.btnClose);
    messageView = rootView.findViewById(R.id.confirmText);
    okButton = rootView.findViewById(R.id.btnOK);
    cancelButton = rootView.findViewById(R.id.btnCancel);

    this.listener = listener;

    Typeface medium = Typeface.createFromAsset(
            context.getAssets(), "fonts/Montserrat-Medium.ttf");

    Typeface bold = Typeface.createFromAsset(
            context.getAssets(), "fonts/Montserrat-SemiBold.ttf");

    TextView caption = rootView.findViewById(R.id.caption);

    caption.setTypeface(bold);
    messageView.setTypeface(medium);
    okButton.setTypeface(medium);
    cancelButton.setTypeface(medium);
  }

  @Override
  public AlertDialog create() {
    // Creating AlertDialog
    dialog = super.create();

    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });

    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The listener runs before dismissal, so it still sees the dialog as showing.
        listener.onOk();
        dialog.dismiss();
      }
    });

    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onCancel();
        dialog.dismiss();
      }
    });

    // Returning the alert dialog
    return dialog;

  }

  /**
   * This can be called before or after `create()`, since it writes directly to the
   * already-inflated view.
   */
  public void setMessage(String confirmMessage) {
    messageView.setText(confirmMessage);
  }

  public interface ConfirmListener {
    void onOk();

    void onCancel();
  }
}
