/*
 * Base class for the pages of a form, which report their completeness to the hosting fragment
 * through Callbacks; subclasses supply validation, hiding and view refresh.
 */
package com.ralroren.cobrainstallatori.feature.datacollection.compile.supply;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public abstract class FormPageFragment extends Fragment {

    public enum FormPageType {
        POSITIVE, NEGATIVE, SWITCHBOARD
    }

    public interface Callbacks {
        public void onFormCompleted();
        public void onFormIncomplete();
    }

    protected Callbacks formPageFragmentCallbacks;
    protected boolean isComplete;

    /**
     * Must run as a child fragment, because the parent fragment, not the activity, has to
     * implement Callbacks; otherwise attaching throws IllegalStateException.
     */
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof FormPageFragment.Callbacks) {
            this.formPageFragmentCallbacks = (FormPageFragment.Callbacks) parentFragment;
        }
        else throw new IllegalStateException("Parent Fragment must implement fragment's callbacks.");
    }

    protected abstract void validateForm();
    protected abstract void onHideForm();
    protected abstract void refreshView();

}
