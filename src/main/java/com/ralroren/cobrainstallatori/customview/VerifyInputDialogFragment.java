/*
 * Dialog that asks the user to retype a given text and confirms automatically when it matches. The
 * arguments bundle gives the cancel label, the text to match and a check type; the confirm button
 * of AlertDialogFragment is hidden and a cancel button is shown. Typing is uppercased and limited
 * to the length of the text, and each edit runs validateForm. A match calls the inherited confirm
 * listener and dismisses; a wrong entry of full length turns the text red. Any failure during
 * setup is logged and the view is returned as far as it was set up.
 */
package com.ralroren.cobrainstallatori.customview;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.model.IFilterableElement;

public class VerifyInputDialogFragment extends AlertDialogFragment {
    private final String TAG = this.getClass().getSimpleName();
    public static final String FIELD_CANCEL_BUTTON_TEXT = "FIELD_CANCEL_BUTTON_TEXT";
    public static final String FIELD_CORRECT_TEXT = "FIELD_CORRECT_TEXT";
    public static final String FIELD_KEY_TEXT = "FIELD_KEY_TEXT";
    protected IFilterableElement.CHECK_TYPE checkType = null;

    protected Button cancelButton;
    protected EditText inputText;
    private String cancelButtonText;
    private String correctText;
    private String keyString;
    int originalColor = Integer.MIN_VALUE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        try {
            // Falls back to the value from setCancelButtonText when the argument is absent.
            cancelButtonText = getArguments().getString(FIELD_CANCEL_BUTTON_TEXT, cancelButtonText);
            // Always taken from the arguments, so a value given to setCorrectText earlier is
            // replaced here.
            correctText = getArguments().getString(FIELD_CORRECT_TEXT);
            checkType = (IFilterableElement.CHECK_TYPE) getArguments().getSerializable(FIELD_KEY_TEXT);
            // Confirmation happens through typing, so the inherited confirm button is not shown.
            confirmButton.setVisibility(View.GONE);
            cancelButton = (Button) root.findViewById(R.id.cancel_button);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel();
                }
            });

            if (cancelButtonText != null) {
                cancelButton.setText(cancelButtonText);
            }

            showCancelButton();

            inputText = (EditText) root.findViewById(R.id.et_text);
            inputText.addTextChangedListener(new FilterGeneralTextWatcher(inputText));

            //filters:
            InputFilter[] filters = new InputFilter[2];
            // 1) only uppercase chars:
            filters[0] = new InputFilter.AllCaps();
            //2) length:
            filters[1] = new InputFilter.LengthFilter(correctText.length()) {
            };

            // Example: with a text to match of "AB12", typing "ab1" shows "AB1" and no more than
            // four characters are accepted.
            inputText.setFilters(filters);
            // Remembered so validateForm can undo the red colour once the text is shortened again.
            originalColor = inputText.getTextColors().getDefaultColor();
            showInputText();

        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
            Log.d(TAG, "Error occurred. check skipped. starting activity");
        }

        return root;
    }

    private void showCancelButton() {
        cancelButton.setVisibility(View.VISIBLE);
        // Uses the single-button background since the confirm button is hidden.
        cancelButton.setBackgroundResource(R.drawable.alert_dialog_bt_single_selector);
    }

    private void showInputText() {
        inputText.setVisibility(View.VISIBLE);
    }

    private class FilterGeneralTextWatcher implements TextWatcher {
        private View view;

        private FilterGeneralTextWatcher(View view) {
            this.view = view;
        }

        public void afterTextChanged(Editable s) {
            try {
                // Runs after every edit; errors are logged instead of being thrown into the text
                // editing.
                validateForm();
            } catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage(), e);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    public interface OnCancelListener {
        void onCancel();
    }

    /**
     * Default only dismisses; setOnCancelListener replaces it, and with null cancel() still
     * dismisses the dialog.
     */
    protected OnCancelListener onCancelListener = new OnCancelListener() {
        @Override
        public void onCancel() {
            dismiss();
        }
    };

    public void setOnCancelListener(OnCancelListener listener) {
        onCancelListener = listener;
    }

    public void setCancelButtonText(String cancelButtonText) {
        // Only used in onCreateView when the arguments carry no label, so it must be set before
        // the view is created.
        this.cancelButtonText = cancelButtonText;
    }

    public void setCorrectText(String correctText) {
        this.correctText = correctText;
    }

    private void cancel() {
        if (onCancelListener != null) {
            onCancelListener.onCancel();
        }
        this.dismiss();
    }

    private void validateForm() {
        // Example for "AB12": "AB1" keeps the original colour, "AB13" turns red, and "AB12"
        // confirms and dismisses.
        if (inputText.getText().toString().equalsIgnoreCase(correctText)) {
            if (onConfirmListener != null) {
                onConfirmListener.onConfirm();
            }
            this.dismiss();
        } else {
            if (inputText.getText().length() == correctText.length()) {
                inputText.setTextColor(Color.RED);
            } else {
                inputText.setTextColor(originalColor);
            }
        }
    }
}
