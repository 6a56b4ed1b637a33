/*
 * Shows a yes/no question on whether a starter block is installed, and stores the answer for the
 * current operation. onCreateView inflates the layout and wires the radio group, then calls
 * refreshView to load the stored answer for the document from ValidationDAO. saveState writes the
 * answer back through ValidationDAO under the operation code. validateForm reports this section as
 * valid to the host callbacks whatever is selected.
 */
package com.ralroren.cobrainstallatori.feature.datacollection.compile;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.data.dao.ValidationDAO;
import com.ralroren.cobrainstallatori.data.exception.ContentProviderException;
import com.ralroren.cobrainstallatori.feature.datacollection.SectionFragment;
import com.ralroren.cobrainstallatori.feature.datacollection.tabwidget.SectionType;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

public class AntiStartFragment extends SectionFragment {

    private RadioGroup antiStartRadioGroup;
    private RadioButton radioButtonYes;
    private RadioButton radioButtonNo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_val_anti_start, container, false);

        antiStartRadioGroup = rootView.findViewById(R.id.antiStartRadioGroup);
        // The listener is registered before refreshView, so restoring the saved answer also
        // triggers validateForm and marks the section modified, so Next sends the answer.
        antiStartRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Marks the section as changed, so saveState is expected to run for it.
                modified = true;
                validateForm();
            }
        });

        radioButtonYes = rootView.findViewById(R.id.radioButtonYes);
        radioButtonNo = rootView.findViewById(R.id.radioButtonNo);
        refreshView();
        validateForm();

        return rootView;
    }

    @Override
    public void saveState() {
        ContentValues values = new ContentValues();
        // Stores true only when Yes is checked, so a form with neither button checked is saved as
        // false, the same as No.
        values.put("starterBlockInstalled", radioButtonYes.isChecked());
        try {
            // If the write fails, an error dialog is shown and the answer is not stored, but no
            // exception reaches the caller.
            ValidationDAO.updateValidation(getActivity(), sectionFragmentCallbacks.getOperationCode(), values);
        } catch (ContentProviderException e) {
            ViewUtils.showAlertDialog(getActivity(), getString(R.string.error_dialog_title), getString(R.string.error_datacollection_db_android));
        }

    }

    @Override
    public void refreshView() {
        // Reads by document id, while saveState writes by operation code, so both ids must refer
        // to the same validation.
        Cursor cursor = ValidationDAO.getDocumentDataForSection(getActivity(), sectionFragmentCallbacks.getDocumentId(), SectionType.ANTI_START);

        // Each row overwrites the buttons, so the last row wins; with no rows both buttons keep
        // their current state.
        while (cursor.moveToNext()) {
            int isInstalledInt = cursor.getInt(cursor.getColumnIndex("starterBlockInstalled"));
            // Any positive stored integer counts as installed, and zero as not installed.
            boolean isInstalled = isInstalledInt > 0;
            radioButtonYes.setChecked(isInstalled);
            radioButtonNo.setChecked(!isInstalled);
        }
        cursor.close();
    }

    @Override
    public void setVisibility() {
    }

    @Override
    public boolean validateForm() {
        // Always reports the section as valid, so an unanswered question never blocks the section.
        sectionFragmentCallbacks.onFragmentFormValidated(SectionType.ANTI_START, true);
        return true;
    }
}
