/*
 * Non-cancelable dialog fragment offering retry, set-KO and cancel actions for a diagnostic check.
 * The retry and set-KO buttons call their optional listener and then dismiss; cancel only
 * dismisses. The message comes from the FIELD_MSG argument, while the window title is set from a
 * fixed string resource.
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

public class CheckDiagnosticKOdialog extends DialogFragment {

    public final static String FIELD_TITLE = "title";
    public final static String FIELD_MSG = "msg";

    protected TextView msgTexView;

    protected Button retryButton;
    protected Button setKObutton;
    protected Button cancelButton;


    protected String title;
    protected String msg;

    /**
     * Listeners are held only in fields and must be set before a click; a null listener makes that
     * button just close the dialog.
     */
    protected View.OnClickListener onRetryListener;
    protected View.OnClickListener onSetKOlistener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature has to be requested before the dialog's content is set, which is
        // why it happens here rather than in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout must provide retryButton, setKObutton, cancelButton and lbl_text, since each
        // is looked up and used without a null check.
        View rootView = inflater.inflate(R.layout.fragment_check_diagnostic_ko_dialog, container);

        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_alert_dialog);


        retryButton = (Button)rootView.findViewById(R.id.retryButton);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onRetryListener != null)
                    onRetryListener.onClick(view);
                dismiss();
            }
        });

        setKObutton = (Button)rootView.findViewById(R.id.setKObutton);
        setKObutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onSetKOlistener != null)
                    onSetKOlistener.onClick(view);
                dismiss();
            }
        });

        cancelButton = (Button) rootView.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        msgTexView = (TextView) rootView.findViewById(R.id.lbl_text);

        // Without arguments the message view keeps the layout's text; the title argument is read
        // into the title field but not displayed.
        if(getArguments() != null){
            this.title = getArguments().getString(FIELD_TITLE);
            this.msg = getArguments().getString(FIELD_MSG);

            this.msgTexView.setText(this.msg);
        }

        getDialog().setTitle(getString(R.string.qi_confirm_exit_dialog_title_android));

        // Back presses and outside touches do not close it, so one of the three buttons must be
        // used.
        setCancelable(false);

        return rootView;
    }

    public void setOnRetryListener(View.OnClickListener onRetryListener){
        this.onRetryListener = onRetryListener;
    }

    public void setOnSetKOlistener(View.OnClickListener onSetKOlistener) {
        this.onSetKOlistener = onSetKOlistener;
    }
}
