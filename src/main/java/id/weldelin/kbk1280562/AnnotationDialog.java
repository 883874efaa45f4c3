/*
 * Shows a popup for one PDF annotation (a library `BaseAnnot`) with delete, share and close
 * controls, built from the `annotation_dialog` layout with captions set in fonts loaded from
 * assets. The constructor inflates the layout, looks up the views and keeps the listener and
 * annotation. The caller must then call `create()`, which builds the `AlertDialog` and only then
 * wires the click handlers, because each handler dismisses through the `dialog` field that
 * `create()` assigns. Delete and share hand the stored annotation to the listener before
 * dismissing; close only dismisses.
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

import com.epapyrus.plugpdf.core.annotation.BaseAnnot;

public class AnnotationDialog extends AlertDialog.Builder {

  AnnotationListener listener;
  BaseAnnot annot;
  LinearLayout deleteButton;
  LinearLayout shareButton;
  ImageButton closeButton;
  TextView deleteCaption;
  TextView shareCaption;
  TextView captionView;
  AlertDialog dialog;
  View rootView;

  public AnnotationDialog(Context context, AnnotationListener listener, BaseAnnot annot) {
    super(context);
    rootView = LayoutInflater.from(context).inflate(R.layout.annotation_dialog, null);

    setView(rootView);
    // With cancel disabled, the back key and outside taps do nothing, so the three buttons are the
    // only way out.
    setCancelable(false);
    deleteButton = rootView.findViewById(R.id.btnAnnotationDelete);
    shareButton = rootView.findViewById(R.id.btnAnnotationShare);
    closeButton = rootView.findViewById(R.id.btnClose);
    captionView = rootView.findViewById(R.id.caption);
    deleteCaption = rootView.findViewById(R.id.captionDelete);
    shareCaption = rootView.findViewById(R.id.captionShare);

    Typeface medium = Typeface.createFromAsset(
            context.getAssets(), "fonts/Montserrat-Medium.ttf");

    Typeface bold = Typeface.createFromAsset(
            context.getAssets(), "fonts/Montserrat-SemiBold.ttf");

    captionView.setTypeface(bold);
    shareCaption.setTypeface(medium);
    deleteCaption.setTypeface(medium);

    this.listener = listener;
    this.annot = annot;
  }

  @Override
  public AlertDialog create() {
    // Creating AlertDialog
    dialog = super.create();

    // The window background is made transparent so that only the inflated layout's own background
    // is visible.
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });

    deleteButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The listener is called before dismissal and must be non-null, or the click throws a
        // NullPointerException.
        listener.onDelete(annot);
        dialog.dismiss();
      }
    });

    shareButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onShare(annot);
        dialog.dismiss();
      }
    });

    // Returning the alert dialog
    return dialog;

  }

  /**
   * The caller implements these callbacks to act on the annotation given to the constructor; each
   * one fires at most once per dialog, since the dialog closes right after.
   */
  public interface AnnotationListener {
    void onDelete(BaseAnnot annot);

    void onShare(BaseAnnot annot);
  }
}
