/*
 * Base class for the pages of the quality form. onAttach requires the host to implement Callbacks
 * and throws IllegalStateException otherwise. Through formPageFragmentCallbacks, subclasses reach
 * the shared QualityImplementation, the operation code and the next and submit buttons. Subclasses
 * supply the hooks for loaded data, hiding, caching, validation and device-type changes.
 */
package com.ralroren.cobrainstallatori.feature.quality;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.ralroren.cobrainstallatori.model.quality.DeviceType;
import com.ralroren.cobrainstallatori.model.quality.QualityImplementation;

public abstract class QIFormFragment extends Fragment {

    /**
     * Constant order is page order: the pager adapter maps position i to values()[i], so GENERAL
     * is page 0 and PICTURES is page 1.
     */
    public enum FormPageType {
        GENERAL, PICTURES;

        public boolean isGeneral() {
            return this.equals(GENERAL);
        }

        public boolean isPictures() {
            return this.equals(PICTURES);
        }
    }

    public interface Callbacks {

        public void showNextStepButton();

        public void showSubmitButton();

        public QualityImplementation getQualityImplementation();

        public long getOperationCode();

    }

    protected Callbacks formPageFragmentCallbacks;

    /**
     * Subclasses are left to set this; getFormPageType returns null until they do.
     */
    protected FormPageType formPageType;

    protected boolean isComplete;

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        if (!(context instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        formPageFragmentCallbacks = (Callbacks) context;

    }

    public FormPageType getFormPageType() {
        return formPageType;
    }

    protected abstract void onDataLoaded(QualityImplementation qualityImplementation);

    protected abstract void onHideForm();

    public abstract void cacheData();

    public abstract boolean validateView();

    public abstract void onDeviceTypeChanged(final DeviceType deviceType);

}
