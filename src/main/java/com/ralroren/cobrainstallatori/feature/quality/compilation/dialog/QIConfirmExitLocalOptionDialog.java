/*
 * Variant of the exit confirmation dialog that uses a layout with an extra save-locally-and-exit
 * button. It reuses the base initUI for the shared buttons and message, then wires the extra
 * button to its own listener and closes the dialog.
 */
package com.ralroren.cobrainstallatori.feature.quality.compilation.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralroren.cobrainstallatori.R;

public class QIConfirmExitLocalOptionDialog extends QIconfirmExitDialog {

    protected Button saveLocalAndExitButton;

    /**
     * Null unless set; when null the extra button only dismisses.
     */
    protected OnSaveLocalAndExitListener OnSaveLocalAndExitListener;

    public QIConfirmExitLocalOptionDialog(){
        super();
    }

    public interface OnSaveLocalAndExitListener{
        void onSaveLocalAndExit(boolean discardLocal);
    }

    public void setOnSaveLocalAndExitListener(QIConfirmExitLocalOptionDialog.OnSaveLocalAndExitListener onSaveLocalAndExitListener) {
        this.OnSaveLocalAndExitListener = onSaveLocalAndExitListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        // This layout has to contain the base dialog's button and text ids as well, because
        // super.initUI looks them up without null checks.
        View rootView = inflater.inflate(R.layout.fragment_qi_confirm_exit_and_local_dialog, container);

        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_alert_dialog);

        initUI(rootView);

        return rootView;
    }


    protected void initUI(View rootView) {
        super.initUI(rootView);

        this.saveLocalAndExitButton = rootView.findViewById(R.id.saveLocalAndExitButton);
        this.saveLocalAndExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(OnSaveLocalAndExitListener != null){
                    // Always passes true as discardLocal.
                    OnSaveLocalAndExitListener.onSaveLocalAndExit(true);
                }

                dismiss();
            }
        });


    }
}
