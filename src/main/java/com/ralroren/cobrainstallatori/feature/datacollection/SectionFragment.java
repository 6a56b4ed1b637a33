/*
 * Base class for the data-collection section fragments. onAttach requires the host to implement
 * Callbacks, which supply the operation code, the validation and tab actions; every later method
 * relies on that reference. onResume asks the host to retitle the current tab and then calls
 * refreshView. Subclasses gather form values with addValueIfNecessary and persist them through
 * cacheData, while the modified flag records unsaved changes.
 */
package com.ralroren.cobrainstallatori.feature.datacollection;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.data.dao.ValidationDAO;
import com.ralroren.cobrainstallatori.data.exception.ContentProviderException;
import com.ralroren.cobrainstallatori.feature.datacollection.tabwidget.SectionType;
import com.ralroren.cobrainstallatori.model.datacollection.validate.Validation;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

public abstract class SectionFragment extends Fragment {

    static final String TAG = SectionFragment.class.getSimpleName();

    /**
     * Callbacks. Must be obtained during onAttach.
     */
    protected Callbacks sectionFragmentCallbacks;

    /**
     * Whether the section data has been modified
     */
    protected boolean modified;

    /**
     * Writes the given columns into the validation row for the host's operation code; a database
     * failure shows an error dialog instead of throwing.
     */
    protected void cacheData(final ContentValues values) {
        try {
            ValidationDAO.updateValidation(getActivity(), sectionFragmentCallbacks.getOperationCode(), values);
        } catch (ContentProviderException e) {
            ViewUtils.showAlertDialog(getActivity(), getString(R.string.error_dialog_title), getString(R.string.error_datacollection_db_android));
        }
    }

    public abstract boolean validateForm();

    public abstract void saveState();

    public abstract void setVisibility();

    /**
     * Refresh the list of values when fragment gains focus again
     */
    public abstract void refreshView();

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        if (context instanceof Callbacks) {
            this.sectionFragmentCallbacks = (Callbacks) context;
        } else {
            // Failing fast here keeps sectionFragmentCallbacks non-null for onResume, cacheData
            // and subclasses.
            throw new IllegalStateException("Activity must implement SectionFragment callbacks.");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return from another screen, so the title and values
        // are re-read each time.
        sectionFragmentCallbacks.updateCurrentTabTitle();
        refreshView();
    }

    /**
     * The contract the host activity must implement; DataCollectionCameraCallbacks extends it with
     * picture taking.
     */
    public interface Callbacks {

        Integer getDocumentId();

        long getOperationCode();

        Validation getValidation();

        void changeSectionTitle(final String title);

        void finishActivity();

        String getPlate();

        String getFactoryKitCode();

        void onFragmentFormValidated(final SectionType section, final boolean valid);

        void updateCurrentTabTitle();
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * Copies a value into values only when its view exists and is VISIBLE, so hidden fields leave
     * their column untouched; e.g. a gone plate field adds nothing.
     */
    public void addValueIfNecessary(View v, final ContentValues values, final String dbFieldName, final Object dbFieldValue) {
        try {
            if (v != null && v.getVisibility() == View.VISIBLE) {
                // Dispatch is on the runtime class of the value, which for a passed primitive is
                // its box; types outside this list are silently skipped.
                if (dbFieldValue.getClass() == String.class) {
                    values.put(dbFieldName, (String) dbFieldValue);
                } else if (dbFieldValue.getClass() == Boolean.class || dbFieldValue.getClass() == boolean.class) {
                    values.put(dbFieldName, (Boolean) dbFieldValue);
                } else if (dbFieldValue.getClass() == Integer.class || dbFieldValue.getClass() == int.class) {
                    values.put(dbFieldName, (Integer) dbFieldValue);
                } else if (dbFieldValue.getClass() == Long.class || dbFieldValue.getClass() == long.class) {
                    values.put(dbFieldName, (Long) dbFieldValue);
                } else if (dbFieldValue.getClass() == Double.class || dbFieldValue.getClass() == double.class) {
                    values.put(dbFieldName, (Double) dbFieldValue);
                } else if (dbFieldValue.getClass() == Float.class || dbFieldValue.getClass() == float.class) {
                    values.put(dbFieldName, (Float) dbFieldValue);
                } else if (dbFieldValue.getClass() == Short.class || dbFieldValue.getClass() == short.class) {
                    values.put(dbFieldName, (Short) dbFieldValue);
                }
            }
        } catch (Exception e) {
            // A null value throws on getClass() and ends up here, logged at debug level, with
            // nothing added.
            Log.d(TAG, e.getLocalizedMessage(), e);
        }
    }
}
