/*
 * Alert dialog with a cancel button beside the inherited confirm button. Labels come from two
 * places: setters called before the view is built store fallbacks, and the
 * FIELD_CONFIRM_BUTTON_TEXT and FIELD_CANCEL_BUTTON_TEXT arguments override them when present.
 * Cancelling runs the cancel listener and then dismisses.
 */
package com.ralroren.cobrainstallatori.customview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralroren.cobrainstallatori.R;

public class ConfirmDialogFragment extends AlertDialogFragment {

    public interface OnCancelListener {
        void onCancel();
    }

    public static final String FIELD_CONFIRM_BUTTON_TEXT = "FIELD_CONFIRM_BUTTON_TEXT";
    public static final String FIELD_CANCEL_BUTTON_TEXT = "FIELD_CANCEL_BUTTON_TEXT";

    private String confirmButtonText;
    private String cancelButtonText;

    protected Button cancelButton;
    /**
     * The no-op default lets the dialog be cancelled with nothing registered. A listener later set
     * to null is also tolerated by the check in the click handler.
     */
    protected OnCancelListener onCancelListener = new OnCancelListener() {
        @Override
        public void onCancel() { }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container,savedInstanceState);

        // The stored setter value is only the fallback, so an argument wins over
        // setConfirmButtonText. Setters called after this point change nothing on screen.
        confirmButtonText = getArguments().getString(FIELD_CONFIRM_BUTTON_TEXT, confirmButtonText);
        cancelButtonText = getArguments().getString(FIELD_CANCEL_BUTTON_TEXT, cancelButtonText);

        if (confirmButtonText != null) {
            confirmButton.setText(confirmButtonText);
        }

        cancelButton = view.findViewById(R.id.cancel_button);

        showCancelButton();
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCancelListener != null) {
                    onCancelListener.onCancel();
                }
                dismiss();
            }
        });

        if (cancelButtonText != null) {
            cancelButton.setText(cancelButtonText);
        }

        return view;
    }

    private void showCancelButton() {
        cancelButton.setVisibility(View.VISIBLE);
        // The confirm button's background switches whenever cancel is shown. Subclasses run after
        // this and may replace it again, as CallDialogFragment does.
        confirmButton.setBackgroundResource(R.drawable.alert_dialog_bt_dx_selector);
    }

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    public void setConfirmButtonText(String confirmButtonText) {
        this.confirmButtonText = confirmButtonText;
    }

    public void setCancelButtonText(String cancelButtonText) {
        this.cancelButtonText = cancelButtonText;
    }
}
