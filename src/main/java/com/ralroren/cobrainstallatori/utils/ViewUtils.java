/*
 * Static UI helpers for activities. The showAlertDialog, showConfirmDialog and showCallDialog
 * overloads all delegate to the eight-argument showMessageDialog. That method puts title, message
 * and button texts into a Bundle under string keys, picks a dialog fragment subclass, attaches the
 * listeners and adds the fragment to the activity's support FragmentManager under a shared tag.
 * showVerifyDialog builds its fragment the same way, without going through showMessageDialog. The
 * remaining helpers set margins, convert between dp and pixels, hand out view IDs from one shared
 * atomic counter, and read or tint the status bar.
 */
package com.ralroren.cobrainstallatori.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.customview.AlertDialogFragment;
import com.ralroren.cobrainstallatori.customview.CallDialogFragment;
import com.ralroren.cobrainstallatori.customview.ConfirmDialogFragment;
import com.ralroren.cobrainstallatori.customview.VerifyInputDialogFragment;
import com.ralroren.cobrainstallatori.model.IFilterableElement;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtils {

    /**
     * Same as the eight-argument form, with a null cancel-button text.
     */
    public static void showMessageDialog(MessageDialogType messageDialogType, FragmentActivity mContext, String title, String msg, AlertDialogFragment.OnConfirmListener onConfirmListener, ConfirmDialogFragment.OnCancelListener onCancelListener, String btnConfirmText) {
        showMessageDialog(messageDialogType, mContext, title, msg, onConfirmListener, onCancelListener, btnConfirmText, null);
    }

    /**
     * Builds a VerifyInputDialogFragment directly, because showMessageDialog has no branch for
     * MessageDialogType.VERIFY. The bundle keys below are the ones the verify fragment receives as
     * its arguments.
     */
    public static void showVerifyDialog(FragmentActivity mContext, String title, String msg, AlertDialogFragment.OnConfirmListener onConfirmListener, String dialogNoButtotnText, String receivedText, IFilterableElement.CHECK_TYPE keytoVerify) {
        FragmentManager mFragmentManager = mContext.getSupportFragmentManager();
        Bundle mBundle = new Bundle();

        mBundle.putString("msg", msg);
        mBundle.putString("title", title);

        VerifyInputDialogFragment mAlertDialogFragment = new VerifyInputDialogFragment();
        mAlertDialogFragment.setOnConfirmListener(onConfirmListener);

        mBundle.putString("FIELD_CORRECT_TEXT", receivedText);
        mBundle.putString("FIELD_CANCEL_BUTTON_TEXT", dialogNoButtotnText);
        // The enum value is stored with putSerializable, since Bundle has no enum-specific setter
        // and Java enums are Serializable.
        mBundle.putSerializable("FIELD_KEY_TEXT", keytoVerify);

        mAlertDialogFragment.setArguments(mBundle);
        // commitAllowingStateLoss lets the transaction go through even after the activity has
        // saved its state. The cost is that the dialog may not come back if that state is later
        // restored. The tag string comes from the same resource that showMessageDialog uses.
        mFragmentManager.beginTransaction().add(mAlertDialogFragment, mContext.getResources().getString(R.string.tag_alert_dialog_fragment)).commitAllowingStateLoss();
    }

    /**
     * Mostra un dialog alert di tipo specificato in @param messageDialogType, passando Titolo, Messaggio, Listener e testo di conferma se disponibili
     *
     * @param messageDialogType tipo del dialog da mostrare, @see :@enum MessageDialogType
     * @param mContext          contesto necessario per mostrare il message dialog
     * @param title             titolo del dialog
     * @param msg               messaggio del dialog
     * @param onConfirmListener listener per intercettare ilclick sulla conferma
     * @param onCancelListener  listener per intercettare il click sull'annullamento
     * @param btnConfirmText    testo per il pulsante di conferma custom se diverso da "ok"
     * @param btnCancelText     testo per il pulsante di annullamento
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void showMessageDialog(MessageDialogType messageDialogType, FragmentActivity mContext, String title, String msg, AlertDialogFragment.OnConfirmListener onConfirmListener, ConfirmDialogFragment.OnCancelListener onCancelListener, String btnConfirmText, String btnCancelText) {
        FragmentManager mFragmentManager = mContext.getSupportFragmentManager();
        Bundle mBundle = new Bundle();

        mBundle.putString("title", title);
        mBundle.putString("msg", msg);

        AlertDialogFragment mAlertDialogFragment = null;

        // Passing a null messageDialogType makes this enum switch throw a NullPointerException
        // before any fragment is created.
        switch (messageDialogType) {
            case CONFIRM: {
                mAlertDialogFragment = new ConfirmDialogFragment();
                mAlertDialogFragment.setOnConfirmListener(onConfirmListener);
                ((ConfirmDialogFragment) mAlertDialogFragment).setOnCancelListener(onCancelListener);
                // Each dialog type reads its button texts under its own keys, so a CONFIRM dialog
                // never sees FIELD_ALERT_CONFIRM_BUTTON_TEXT. Null texts are stored as null
                // values.
                mBundle.putString("FIELD_CONFIRM_BUTTON_TEXT", btnConfirmText);
                mBundle.putString("FIELD_CANCEL_BUTTON_TEXT", btnCancelText);
                break;
            }

            case ALERT: {
                mAlertDialogFragment = new AlertDialogFragment();
                mAlertDialogFragment.setOnConfirmListener(onConfirmListener);
                mBundle.putString("FIELD_ALERT_CONFIRM_BUTTON_TEXT", btnConfirmText);
                break;
            }
            case CALL: {
                mAlertDialogFragment = new CallDialogFragment();
                mAlertDialogFragment.setOnConfirmListener(onConfirmListener);
                ((CallDialogFragment) mAlertDialogFragment).setOnCancelListener(onCancelListener);
                mBundle.putString("FIELD_CALL_BUTTON_TEXT", btnConfirmText);
                mBundle.putString("FIELD_CANCEL_BUTTON_TEXT", btnCancelText);
                break;
            }
            // VERIFY has no case here and ends up in this branch, so verify dialogs can only be
            // shown through showVerifyDialog.
            default:
                throw new IllegalArgumentException();
        }

        // The arguments are attached before the fragment is added, so they are in place when the
        // fragment is created.
        mAlertDialogFragment.setArguments(mBundle);
        mFragmentManager.beginTransaction().add(mAlertDialogFragment, mContext.getResources().getString(R.string.tag_alert_dialog_fragment)).commitAllowingStateLoss();
    }

    /**
     * Mostra un dialog di alert
     *
     * @param mContext          contesto necessario per mostrare il message dialog
     * @param title             titolo del dialog
     * @param msg               messaggio del dialog
     * @param onConfirmListener listener per intercettare il click sul pulsante di conferma
     * @param btnConfirmText    testo del pulsante di conferma
     */
    public static void showAlertDialog(FragmentActivity mContext, String title, String msg, AlertDialogFragment.OnConfirmListener onConfirmListener, String btnConfirmText) {
        // ALERT ignores the cancel listener, so null is passed for it.
        showMessageDialog(MessageDialogType.ALERT, mContext, title, msg, onConfirmListener, null, btnConfirmText);
    }

    public static void showAlertDialog(FragmentActivity mContext, String title, String msg, AlertDialogFragment.OnConfirmListener onConfirmListener) {
        showMessageDialog(MessageDialogType.ALERT, mContext, title, msg, onConfirmListener, null, null);
    }

    public static void showAlertDialog(FragmentActivity mContext, String title, String msg) {
        // Delegates with a null listener, so the dialog just closes with no callback.
        ViewUtils.showAlertDialog(mContext, title, msg, null);
    }

    public static void showConfirmDialog(FragmentActivity mContext, String title, String msg, AlertDialogFragment.OnConfirmListener onConfirmListener, ConfirmDialogFragment.OnCancelListener onCancelListener) {
        showMessageDialog(MessageDialogType.CONFIRM, mContext, title, msg, onConfirmListener, onCancelListener, null);
    }

    public static void showConfirmDialog(FragmentActivity mContext, String title, String msg, AlertDialogFragment.OnConfirmListener onConfirmListener) {
        // No cancel listener and null button texts, both passed on as nulls.
        showMessageDialog(MessageDialogType.CONFIRM, mContext, title, msg, onConfirmListener, null, null);
    }

    public static void showCallDialog(FragmentActivity mContext, String title, String msg, AlertDialogFragment.OnConfirmListener onConfirmListener, ConfirmDialogFragment.OnCancelListener onCancelListener, String b1Label, String b2Label) {
        showMessageDialog(MessageDialogType.CALL, mContext, title, msg, onConfirmListener, onCancelListener, b1Label, b2Label);
    }

    public static void showConfirmDialog(FragmentActivity mContext, String title, String msg, String btnOkText, String btnCancelText, AlertDialogFragment.OnConfirmListener onConfirmListener, ConfirmDialogFragment.OnCancelListener onCancelListener) {
        showMessageDialog(MessageDialogType.CONFIRM, mContext, title, msg, onConfirmListener, onCancelListener, btnOkText, btnCancelText);
    }

    public static void showConfirmDialog(FragmentActivity mContext, String title, String msg, String btnOkText, String btnCancelText, AlertDialogFragment.OnConfirmListener onConfirmListener) {
        showMessageDialog(MessageDialogType.CONFIRM, mContext, title, msg, onConfirmListener, null, btnOkText, btnCancelText);
    }

    /**
     * Setta i margini di una vista da codice
     */
    public static void setMargins(View mView, int left, int top, int right, int bottom) {
        // A view whose layout params are null or not margin-aware is left untouched without any
        // error. A null view throws here.
        if (mView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mMarginLayoutParams = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
            mMarginLayoutParams.setMargins(left, top, right, bottom);
            // Changing the params object in place does not trigger a new layout pass by itself.
            // requestLayout makes the new margins take effect.
            mView.requestLayout();
        }
    }

    public static float convertDpToPixel(float dp, Context context) {
        // densityDpi is an int but is stored as a float, so the division below is a float
        // division. For example, at 480 dpi: 480 / 160 = 3.0, so 10 dp becomes 30 px.
        final float scale = context.getResources().getDisplayMetrics().densityDpi;
        float scaleFactor = scale / DisplayMetrics.DENSITY_DEFAULT;
        return dp * scaleFactor;
    }

    public static float convertPixelsToDp(float px, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // DENSITY_MEDIUM and DENSITY_DEFAULT are both 160, so this is the exact inverse of
        // convertDpToPixel. At 480 dpi, 30 px becomes 10 dp.
        float scale = metrics.densityDpi / (float) DisplayMetrics.DENSITY_MEDIUM;
        return px / scale;
    }

    /**
     * The counter is shared by every caller on every thread. It starts at 1, so the first ID
     * returned is 1.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Generate a value suitable for use in View.setId(int).
     */
    public static int generateViewId() {
        // A lock-free retry loop: read the current value, compute the next one, and try
        // compareAndSet. If another thread changed the counter in between, the loop reads again
        // instead of handing out a duplicate.
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            // Returned IDs stay within 1 to 0x00FFFFFF (16777215). For example, when result is
            // 16777215, the counter is set to 1 and 16777215 is returned.
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                // The value returned is the one read before incrementing, and the counter keeps
                // the next one.
                return result;
            }
        }
    }

    /**
     * The dialog kinds ViewUtils can build; only the first three are handled by the switch in
     * showMessageDialog.
     */
    public enum MessageDialogType {ALERT, CONFIRM, CALL, VERIFY}

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform dimension by name at run time. An identifier of 0 means it was not
        // found, and the method then returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            // getDimensionPixelSize converts the dimension to whole pixels for the current display
            // density.
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static void setStatusBarBackColor(int color, Activity mActivity) {
        // A new tint manager is created for the activity on every call. Tinting is switched on
        // before the color is set, so the color has a status bar tint to apply to.
        SystemBarTintManager tintManager = new SystemBarTintManager(mActivity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setTintColor(color);
    }

}
