/*
 * Non-cancelable exit confirmation dialog with save-and-exit, discard-and-exit and cancel buttons.
 * Callers register optional listeners through the setters; each button invokes its listener when
 * one is set and then dismisses. onCreateView inflates the layout and delegates all wiring to
 * initUI, which subclasses override to add buttons after calling super. The message text comes
 * from the FIELD_MSG argument.
 */
package com.ralroren.cobrainstallatori.feature.quality.compilation.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.ralroren.cobrainstallatori.R;

public class QIconfirmExitDialog extends DialogFragment {

    public final static String FIELD_TITLE = "title";
    public final static String FIELD_MSG = "msg";

    protected TextView msgTexView;

    protected Button saveAndExitButton;
    protected Button discardAndExitButton;
    protected Button cancelButton;


    protected String title;
    protected String msg;

    /**
     * Set by callers before a click; a listener left null makes its button dismiss the dialog
     * without notifying anyone.
     */
    protected OnSaveAndExitListener onSaveAndExitListener;
    protected OnDiscardAndExitListener onDiscardAndExitListener;
    protected OnCancelListener onCancelListener;

    public QIconfirmExitDialog(){
        super();
    }

    public interface OnSaveAndExitListener{
        void onSaveAndExit();
    }

    public void setOnSaveAndExitListener(OnSaveAndExitListener onSaveAndExitListener) {
        this.onSaveAndExitListener = onSaveAndExitListener;
    }

    public interface OnDiscardAndExitListener{
        void onDiscardAndExit(boolean discardLocal);
    }

    public void setOnDiscardAndExitListener(OnDiscardAndExitListener onDiscardAndExitListener) {
        this.onDiscardAndExitListener = onDiscardAndExitListener;
    }

    public interface OnCancelListener{
        void onCancel();
    }

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must run before content is set, so it is done when the dialog is created, ahead of
        // onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_qi_confirm_exit_dialog, container);

        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_alert_dialog);

        initUI(rootView);

        return rootView;
    }

    /**
     * Relies on getDialog() being non-null, so it is meant to run from onCreateView while the
     * fragment is shown as a dialog; the layout must hold saveAndExitButton, discardAndSaveButton,
     * cancelButton and lbl_text.
     */
    protected void initUI(View rootView){
        this.saveAndExitButton = rootView.findViewById(R.id.saveAndExitButton);
        this.saveAndExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onSaveAndExitListener != null){
                    onSaveAndExitListener.onSaveAndExit();
                }

                dismiss();
            }
        });


        this.discardAndExitButton = rootView.findViewById(R.id.discardAndSaveButton);
        this.discardAndExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onDiscardAndExitListener != null){
                    // Always reports discardLocal as true; no path in this class passes false.
                    onDiscardAndExitListener.onDiscardAndExit(true);
                }

                dismiss();
            }
        });


        this.cancelButton = rootView.findViewById(R.id.cancelButton);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed after this callback whether or not a listener is set.
                if(onCancelListener != null){
                    onCancelListener.onCancel();
                }

                dismiss();
            }
        });

        msgTexView = (TextView) rootView.findViewById(R.id.lbl_text);

        // Without arguments the message keeps the layout's text; the title argument is stored in
        // the field, but the shown title comes from a fixed string resource.
        if(getArguments() != null){
            this.title = getArguments().getString(FIELD_TITLE);
            this.msg = getArguments().getString(FIELD_MSG);

            this.msgTexView.setText(this.msg);
        }

        getDialog().setTitle(getString(R.string.qi_confirm_exit_dialog_title_android));

        // Blocks back presses and outside touches, leaving the three buttons as the only way to
        // close it.
        setCancelable(false);
    }

}
