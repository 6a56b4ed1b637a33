package com.ralroren.cobrainstallatori.customview;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Modal progress wheel shown while a task or loader runs. show() and dismiss() may be called in
 * any order and more than once: a second show while shown, or a dismiss while hidden, does nothing.
 */
public class LoadingDialog extends DialogFragment {

    private static final String TAG = "loading_dialog";

    private FragmentManager fragmentManager;
    private boolean showing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return new ProgressBar(inflater.getContext());
    }

    public void show(FragmentActivity activity) {
        if (showing || activity == null) {
            return;
        }
        showing = true;
        fragmentManager = activity.getSupportFragmentManager();
        // Allowing state loss, as the other dialogs of the app, so a late task does not crash.
        fragmentManager.beginTransaction().add(this, TAG).commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        // Removes also an add still pending, as the transactions run in order.
        fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
    }

    public boolean isShowing() {
        return showing;
    }
}
