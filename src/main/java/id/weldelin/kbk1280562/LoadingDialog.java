/*
 * Builds a non-cancelable, button-less progress dialog from the `loading_dialog` layout with one
 * styled caption. Nothing inside the dialog can close it, so the caller must keep the
 * `AlertDialog` returned by `create()` and dismiss it.
 */
package id.weldelin.kbk1280562;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class LoadingDialog extends AlertDialog.Builder {

  TextView messageView;
  AlertDialog dialog;
  View rootView;

  public LoadingDialog(Context context) {
    super(context);
    rootView = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);

    setView(rootView);
    setCancelable(false);
    messageView = rootView.findViewById(R.id.caption);
    Typeface medium = Typeface.createFromAsset(
            context.getAssets(), "fonts/Montserrat-Medium.ttf");

    messageView.setTypeface(medium);
  }

  @Override
  public AlertDialog create() {
    // Creating AlertDialog
    dialog = super.create();

    // The transparent window lets the layout's own shape show instead of the default dialog frame.
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    // Returning the alert dialog
    return dialog;

  }

}
