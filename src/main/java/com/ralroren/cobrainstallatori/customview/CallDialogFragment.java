/*
 * Confirm dialog whose confirm button is replaced by a call button. It builds the parent's view,
 * hides the confirm button, shows the call button with its own background, and routes a call tap
 * to the inherited confirm listener before dismissing. The call label comes from the
 * FIELD_CALL_BUTTON_TEXT argument, and the layout text stays when that argument is absent.
 */
package com.ralroren.cobrainstallatori.customview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralroren.cobrainstallatori.R;

public class CallDialogFragment extends ConfirmDialogFragment {

    public static final String FIELD_CALL_BUTTON_TEXT = "FIELD_CALL_BUTTON_TEXT";

    private String callButtonText;

    protected Button callButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Arguments must be set before the view is created; getArguments is dereferenced here and
        // in the parent.
        callButtonText = getArguments().getString(FIELD_CALL_BUTTON_TEXT);

        callButton = view.findViewById(R.id.call_button);

        if (callButtonText != null) {
            callButton.setText(callButtonText);
        }

        // Runs after the parent's onCreateView, so it overrides the background the parent just
        // gave the confirm button.
        hideConfirmButton();
        showCallButton();

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A call tap is reported as a confirmation, so the same onConfirmListener serves
                // both dialog kinds.
                if (onConfirmListener != null) {
                    onConfirmListener.onConfirm();
                }
                dismiss();
            }
        });

        return view;
    }

    private void showCallButton() {
        callButton.setVisibility(View.VISIBLE);
        callButton.setBackgroundResource(R.drawable.alert_dialog_bt_call_selector);
    }

    private void hideConfirmButton() {
        confirmButton.setVisibility(View.GONE);
        confirmButton.setBackgroundResource(R.drawable.alert_dialog_bt_sx_selector);
    }
}
