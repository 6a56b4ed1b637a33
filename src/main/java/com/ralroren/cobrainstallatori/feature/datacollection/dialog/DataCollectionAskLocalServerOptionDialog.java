/*
 * Asks the user to pick between two data options through a two-button dialog that the user cannot
 * cancel by pressing back or touching outside it. onCreateView inflates the layout and sets the
 * window background, then initUI wires each button. A click calls that button's listener, if one
 * was set beforehand through the setters, and then dismisses the dialog.
 */
package com.ralroren.cobrainstallatori.feature.datacollection.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.ralroren.cobrainstallatori.R;

public class DataCollectionAskLocalServerOptionDialog  extends DialogFragment {


    protected Button useFileLocalButton, useFileRemoteButton;
    protected OnUseLocalDataListener onUseLocalDataListener;
    protected OnUseRemoteDataListener onUseRemoteDataListener;

    public void setOnUseLocalDataListener(OnUseLocalDataListener onUseLocalDataListener) {
        this.onUseLocalDataListener = onUseLocalDataListener;
    }

    public void setOnUseRemoteDataListener(OnUseRemoteDataListener onUseRemoteDataListener) {
        this.onUseRemoteDataListener = onUseRemoteDataListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_qi_confirm_overwrite_dialog, container);
        // getDialog() is non-null only while this fragment is shown as a dialog, so it must be
        // opened with show(). initUI's title call has the same need.
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_alert_dialog);
        initUI(view);
        return view;
    }



    protected void initUI(View view) {
        useFileLocalButton = (Button) view.findViewById(R.id.useFileLocalButton);
        useFileLocalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A missing listener is skipped, but the dialog is still dismissed, so either
                // button closes it even when no listener is set.
                if(onUseLocalDataListener != null)
                    onUseLocalDataListener.onUseLocalData();
                dismiss();
            }
        });

        useFileRemoteButton = (Button) view.findViewById(R.id.useFileRemoteButton);
        useFileRemoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onUseRemoteDataListener != null)
                    onUseRemoteDataListener.onUseRemoteData();
                dismiss();
            }
        });
        getDialog().setTitle(getString(R.string.qi_confirm_exit_dialog_title_android));
        // With cancel disabled, the two buttons are the only way to close the dialog.
        setCancelable(false);




    }

    public interface OnUseLocalDataListener {
        public void onUseLocalData();
    }

    public interface OnUseRemoteDataListener {
        public void onUseRemoteData();
    }

}
