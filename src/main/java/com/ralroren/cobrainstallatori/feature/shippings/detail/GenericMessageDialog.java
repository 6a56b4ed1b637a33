/*
 * Shows a message with one to three buttons in a dialog with no title and a custom background.
 * Every newInstance overload passes through createNewInstance, which puts the message and button
 * labels in the fragment arguments and keeps the click listeners in plain fields. onViewCreated
 * reads the arguments back to fill the layout, and it sets up only those buttons whose label is
 * present. Each button click hands the dialog and the button's index to its listener.
 */
package com.ralroren.cobrainstallatori.feature.shippings.detail;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.ralroren.cobrainstallatori.R;

public class GenericMessageDialog extends DialogFragment {

    /**
     * Set only by createNewInstance. Any of them may be null, and a click on that button then does
     * nothing.
     */
    private DialogInterface.OnClickListener onLeftBtnClick;
    private DialogInterface.OnClickListener onCenterBtnClick;
    private DialogInterface.OnClickListener onRightBtnClick;

    /**
     * Argument keys and accessors: the message and the left label are required, while the center
     * and right labels are optional.
     */
    private static class Args {
        private static final String MESSAGE = "MESSAGE";
        private static final String LEFT_BTN_LABEL = "LEFT_BTN_LABEL";
        private static final String CENTER_BTN_LABEL = "CENTER_BTN_LABEL";
        private static final String RIGHT_BTN_LABEL = "RIGHT_BTN_LABEL";

        public static String getMessage(final Bundle bundle) {
            // With a null default, a missing key and a stored null both fail the check below,
            // because the dialog cannot be shown without a message.
            final String message = bundle.getString(MESSAGE, null);
            if (message == null)
                throw new IllegalArgumentException("Message cannot be null");
            return message;
        }

        public static String getLeftBtnLabel(final Bundle bundle) {
            // The left button always exists, so its label is required in the same way as the
            // message.
            final String label = bundle.getString(LEFT_BTN_LABEL, null);
            if (label == null)
                throw new IllegalArgumentException("Label cannot be null");
            return label;
        }

        public static String getCenterBtnLabel(final Bundle bundle) {
            // A null label here means there is no center button, which onViewCreated uses to leave
            // that button unset.
            return bundle.getString(CENTER_BTN_LABEL, null);
        }

        public static String getRightBtnLabel(final Bundle bundle) {
            return bundle.getString(RIGHT_BTN_LABEL, null);
        }

        public static Bundle createArgs(String message, String leftBtnLabel, String centerBtnLabel, String rightBtnLabel) {
            final Bundle bundle = new Bundle();
            bundle.putString(MESSAGE, message);
            bundle.putString(LEFT_BTN_LABEL, leftBtnLabel);
            bundle.putString(CENTER_BTN_LABEL, centerBtnLabel);
            bundle.putString(RIGHT_BTN_LABEL, rightBtnLabel);
            return bundle;
        }
    }

    /**
     * Single-button form; the center and right labels stay null, so only the left button is set
     * up.
     */
    public static GenericMessageDialog newInstance(String message,
                                                   String leftBtnLabel,
                                                   DialogInterface.OnClickListener onLeftBtnClick) {
        return createNewInstance(message, leftBtnLabel, onLeftBtnClick,
                null,
                null,
                null,
                null);
    }

    /**
     * Two-button form with left and right buttons; the center label stays null, so the center
     * button is not configured.
     */
    public static GenericMessageDialog newInstance(
            String message,
            String leftBtnLabel,
            DialogInterface.OnClickListener onLeftBtnClick,
            String rightBtnLabel,
            DialogInterface.OnClickListener onRightBtnClick) {
        return createNewInstance(message, leftBtnLabel, onLeftBtnClick,
                null,
                null,
                rightBtnLabel,
                onRightBtnClick);
    }

    public static GenericMessageDialog newInstance(
            String message,
            String leftBtnLabel,
            DialogInterface.OnClickListener onLeftBtnClick,
            String centerBtnLabel,
            DialogInterface.OnClickListener onCenterBtnClick,
            String rightBtnLabel,
            DialogInterface.OnClickListener onRightBtnClick) {
        return createNewInstance(message, leftBtnLabel, onLeftBtnClick,
                centerBtnLabel,
                onCenterBtnClick,
                rightBtnLabel,
                onRightBtnClick);
    }

    /**
     * Every overload goes through here, so the arguments and listeners are always set together on
     * the new instance.
     */
    private static GenericMessageDialog createNewInstance(
            String message,
            String leftBtnLabel,
            DialogInterface.OnClickListener onLeftBtnClick,
            String centerBtnLabel,
            DialogInterface.OnClickListener onCenterBtnClick,
            String rightBtnLabel,
            DialogInterface.OnClickListener onRightBtnClick) {
        final GenericMessageDialog genericMessageDialog = new GenericMessageDialog();
        genericMessageDialog.setArguments(GenericMessageDialog.Args.createArgs(
                message,
                leftBtnLabel,
                centerBtnLabel,
                rightBtnLabel));
        genericMessageDialog.onLeftBtnClick = onLeftBtnClick;
        genericMessageDialog.onCenterBtnClick = onCenterBtnClick;
        genericMessageDialog.onRightBtnClick = onRightBtnClick;
        return genericMessageDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window.requestFeature only works before the window's content is set, and the dialog
        // fragment attaches its view after onCreateDialog returns, so the title is removed here.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_alert_dialog);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_generic_dialog, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // set message
        ((TextView) view.findViewById(R.id.lbl_text)).setText(Args.getMessage(getArguments()));
        // set left button
        final Button leftButton = view.findViewById(R.id.left_button);
        leftButton.setText(Args.getLeftBtnLabel(getArguments()));
        // Always made visible because the left label is required.
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(view1 ->
        {
            if (onLeftBtnClick != null)
                onLeftBtnClick.onClick(getDialog(), 0);
        });
        // set center button
        final Button centerButton = view.findViewById(R.id.center_button);
        // When the label is null, this button gets no text, visibility change or listener, so it
        // keeps whatever the layout declares.
        if (Args.getCenterBtnLabel(getArguments()) != null) {
            centerButton.setText(Args.getCenterBtnLabel(getArguments()));
            centerButton.setVisibility(View.VISIBLE);
            centerButton.setOnClickListener(view1 ->
            {
                if (onCenterBtnClick != null)
                    onCenterBtnClick.onClick(getDialog(), 1);
            });
        }
        // set right button
        final Button rightButton = view.findViewById(R.id.right_button);
        // Same rule as the center button: a right button is set up only when a right label was
        // given.
        if (Args.getRightBtnLabel(getArguments()) != null) {
            rightButton.setText(Args.getRightBtnLabel(getArguments()));
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(view1 ->
            {
                if (onRightBtnClick != null)
                    onRightBtnClick.onClick(getDialog(), 2);
            });
        }
    }

    public void show(Context context, FragmentManager fragmentManager) {
        // The tag comes from a string resource, so every dialog shown through this method uses the
        // same tag.
        show(fragmentManager, context.getString(R.string.tag_alert_dialog_fragment));
    }
}
