/*
 * Shows an editable affirmation in an alert dialog and hands the result back to the hosting
 * activity. The host must implement AffirmationListener: onAttach() captures it, onCreateDialog()
 * asks it for the current text to pre-fill the field, and the Save button passes the edited text
 * back to it.
 */
package co.zenvilor.zenvilor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

public class AffirmationDialogFragment extends DialogFragment {
    /**
     * Callbacks the host provides: getAffirmation() supplies the starting text, and
     * saveAffirmation() receives the field's text when Save is pressed.
     */
    public interface AffirmationListener {
        void saveAffirmation(String text);
        String getAffirmation();
    }

    private AffirmationListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here at attach time, not later
            // when the dialog first calls it.
            listener = (AffirmationListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement AffirmationListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String text = listener.getAffirmation();

        // Inflated with no parent because setView() on the builder attaches it to the dialog.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_affirmation_custom, null);
        final EditText userText = (EditText) view.findViewById(R.id.UserText);
        userText.setText(text);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.customAffirmation)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String text = userText.getText().toString();
                                listener.saveAffirmation(text);
                            }
                        }
                )
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Do nothing
                            }
                        }
                )
                .setView(view);

        return builder.create();
    }


}
