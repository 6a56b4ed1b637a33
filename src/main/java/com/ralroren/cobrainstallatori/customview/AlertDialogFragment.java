package com.ralroren.cobrainstallatori.customview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ralroren.cobrainstallatori.R;

/**
 * Dialog with a title, a message and a single confirm button. Title and message come from the
 * arguments "title" and "msg"; the confirm text from FIELD_ALERT_CONFIRM_BUTTON_TEXT, else "OK".
 * Subclasses (confirm, call, verify) show the other buttons of the same layout.
 */
public class AlertDialogFragment extends DialogFragment {

    @FunctionalInterface
    public interface OnConfirmListener {
        void onConfirm();
    }

    public static final String FIELD_TITLE = "title";
    public static final String FIELD_MSG = "msg";
    public static final String FIELD_ALERT_CONFIRM_BUTTON_TEXT = "FIELD_ALERT_CONFIRM_BUTTON_TEXT";

    protected OnConfirmListener onConfirmListener;
    protected Button confirmButton;
    protected TextView titleView;
    protected TextView msgView;

    private String msg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // The caller goes on only from the listeners, so the dialog is closed by its buttons.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alert_dialog, container, false);

        titleView = view.findViewById(R.id.title);
        msgView = view.findViewById(R.id.alert_msg);
        confirmButton = view.findViewById(R.id.confirm_button);

        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        String title = arguments.getString(FIELD_TITLE);
        if (arguments.containsKey(FIELD_MSG)) {
            msg = arguments.getString(FIELD_MSG);
        }

        if (title != null && !title.isEmpty()) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        msgView.setText(msg);

        String confirmText = arguments.getString(FIELD_ALERT_CONFIRM_BUTTON_TEXT);
        if (confirmText != null) {
            confirmButton.setText(confirmText);
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onConfirmListener != null) {
                    onConfirmListener.onConfirm();
                }
                dismissAllowingStateLoss();
            }
        });

        return view;
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public void setMsg(String msg) {
        this.msg = msg;
        if (msgView != null) {
            msgView.setText(msg);
        }
    }
}
