/*
 * Shows an editable note (title and body) from the `comment_dialog` layout, with save, delete and
 * close buttons. The constructor inflates and styles the views and keeps the object id and
 * listener. `setNote` can pre-fill the fields at any point after construction, because the views
 * exist from then on. `create()` attaches the handlers that report back to the listener. Unlike
 * most sibling dialogs, this one never disables cancel, so the builder's default lets the back key
 * dismiss it without any callback.
 */
package id.weldelin.kbk1280562;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class CommentDialog extends AlertDialog.Builder {

  CommentListener listener;
  EditText titleInput;
  EditText textInput;
  Button deleteButton;
  Button saveButton;
  ImageButton closeButton;
  AlertDialog dialog;
  View rootView;
  int objID;

  /**
   * The note's object id is stored only so it can be handed back to onDelete.
   */
  public CommentDialog(Context context, int objID, CommentListener listener) {
    super(context);
    rootView = LayoutInflater.from(context).inflate(R.layout.comment_dialog, null);

    setView(rootView);
    closeButton = rootView.findViewById(R.id.btnClose);
    saveButton = rootView.findViewById(R.id.btnSave);
    deleteButton = rootView.findViewById(R.id.btnDelete);
    titleInput = rootView.findViewById(R.id.noteTitle);
    textInput = rootView.findViewById(R.id.noteText);
    TextView caption = rootView.findViewById(R.id.caption);

    this.objID = objID;
    this.listener = listener;

    Typeface medium = Typeface.createFromAsset(
            context.getAssets(), "fonts/Montserrat-Medium.ttf");

    Typeface bold = Typeface.createFromAsset(
            context.getAssets(), "fonts/Montserrat-SemiBold.ttf");

    caption.setTypeface(bold);
    titleInput.setTypeface(medium);
    textInput.setTypeface(medium);
    deleteButton.setTypeface(medium);
    saveButton.setTypeface(medium);
  }

  @Override
  public AlertDialog create() {
    // Creating AlertDialog
    dialog = super.create();

    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    deleteButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Delete reports only the stored id, not the field contents, so any unsaved edits are
        // dropped.
        listener.onDelete(objID);
        dialog.dismiss();
      }
    });

    saveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Both fields are read when the button is clicked, so the listener gets whatever the user
        // has typed by then. Empty fields arrive as empty strings, never null.
        listener.onSave(titleInput.getText().toString(), textInput.getText().toString());
        dialog.dismiss();
      }
    });

    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Close dismisses without calling either listener method.
        dialog.dismiss();
      }
    });

    // Returning the alert dialog
    return dialog;

  }

  /**
   * The fields are only set here, never read; `onSave` reads them again from the views later.
   */
  public void setNote(String title, String body) {
    titleInput.setText(title);
    textInput.setText(body);
  }

  public interface CommentListener {
    void onDelete(int objID);

    void onSave(String title, String text);
  }
}
