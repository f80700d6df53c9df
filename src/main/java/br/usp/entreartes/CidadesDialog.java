/*
 * Shows an AlertDialog with a title, a message and a single OK button, wrapped in a
 * DialogFragment. newInstance keeps the texts in the arguments Bundle so they survive recreation,
 * and hands the listener over directly. OK calls listener.onOkClicked with this dialog, and any
 * follow-up is left to the listener.
 */
package br.usp.entreartes;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Shows a server message (a CEP not found, no saved address) with an OK button.
 */
public class CidadesDialog extends DialogFragment {

    public interface MessageDialogListener {
        void onOkClicked(DialogFragment dialog);
    }

    /**
     * Not stored in the arguments, so it is lost when the system recreates the fragment; onAttach
     * restores it.
     */
    private MessageDialogListener listener;

    public static CidadesDialog newInstance(String title, String message, MessageDialogListener listener) {
        CidadesDialog dialog = new CidadesDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        // After recreation the host activity must implement MessageDialogListener, otherwise the
        // cast below throws ClassCastException.
        super.onAttach(context);
        // Rebuilt by the system (a rotation) without newInstance: the host activity listens.
        if (listener == null) listener = (MessageDialogListener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("message"))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        listener.onOkClicked(CidadesDialog.this);
                    }
                })
                .create();
    }
}
