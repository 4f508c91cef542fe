/*
 * Shows a simple alert dialog whose title, message and button labels travel in the fragment's
 * argument bundle. Because the values are in the arguments, they are available again when the
 * system recreates the fragment. Button clicks are forwarded to the hosting activity when it
 * implements DialogListener. The fragment's tag is passed along, so one activity can tell several
 * dialogs apart.
 */
package org.velrolia.meteorgram.widget;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.velrolia.meteorgram.R;

public class AlertDialogFragment extends DialogFragment {
    static AlertDialogFragment create(String title, String message) {
        return create(title, message, null, null);
    }

    /**
     * Null button texts are stored as they are. onCreateDialog then replaces a null positive label
     * with the "ok" string and leaves the negative button out entirely.
     */
    static AlertDialogFragment create(String title, String message, String positiveButtonText, String negativeButtonText) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString("text", message);
        args.putString("title", title);
        args.putString("positiveButton", positiveButtonText);
        args.putString("negativeButton", negativeButtonText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        String message = getArguments().getString("text");
        String positiveButtonText = getArguments().getString("positiveButton");
        String negativeButtonText = getArguments().getString("negativeButton");
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setMessage(message);

        // The positive button always exists. A click on it, like a click on the negative button,
        // is silently ignored when the activity does not implement DialogListener.
        builder.setPositiveButton(positiveButtonText == null ? requireContext().getString(R.string.ok) : positiveButtonText, (dialogInterface, i) -> {
            if (getActivity() instanceof DialogListener) {
                ((DialogListener) getActivity()).onPositiveButtonClicked(getTag());
            }
        });

        // The dialog has a negative button only when a label for it was supplied.
        if (negativeButtonText != null) {
            builder.setNegativeButton(negativeButtonText, (dialogInterface, i) -> {
                if (getActivity() instanceof DialogListener) {
                    ((DialogListener) getActivity()).onNegativeButtonClicked(getTag());
                }
            });
        }

        return builder.create();
    }

    public interface DialogListener {
        void onPositiveButtonClicked(String tag);
        void onNegativeButtonClicked(String tag);
    }

}
