package com.ralroren.cobrainstallatori.common;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.customview.AlertDialogFragment;
import com.ralroren.cobrainstallatori.model.IFilterableElement;
import com.ralroren.cobrainstallatori.preferences.PFmanager;
import com.ralroren.cobrainstallatori.roles.FunctionType;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

/**
 * List whose items open their detail only after the vehicle key check, when the user's role has
 * currentFunctionType: the user types the plate or the VIN (as the item's check type says) and the
 * detail opens when it matches.
 */
public abstract class ListFragmentDataCheckable extends ListFragment {

    protected FunctionType currentFunctionType;

    protected abstract Intent createIntentFromItem(ListView l, View v, int position, long id);

    /**
     * @return true when the check dialog was shown, false when the detail was started at once.
     */
    protected boolean isItemCheckNeeded(final Intent intent, IFilterableElement element) {
        String keyToVerify = null;
        IFilterableElement.CHECK_TYPE checkType = element != null ? element.getCheckType() : null;
        if (currentFunctionType != null && checkType != null
                && PFmanager.getInstance().isFunctionEnabled(currentFunctionType)) {
            keyToVerify = checkType == IFilterableElement.CHECK_TYPE.PLATE
                    ? element.getFilterablePlate() : element.getFilterableVin();
        }

        if (keyToVerify == null || keyToVerify.isEmpty()) {
            startActivity(intent);
            return false;
        }

        String msg = getString(checkType == IFilterableElement.CHECK_TYPE.PLATE
                ? R.string.vehicle_key_check_plate_msg : R.string.vehicle_key_check_vin_msg);
        ViewUtils.showVerifyDialog(getActivity(), getString(R.string.vehicle_key_check_title), msg,
                new AlertDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        startActivity(intent);
                    }
                }, getString(R.string.vehicle_key_check_cancel), keyToVerify, checkType);
        return true;
    }
}
