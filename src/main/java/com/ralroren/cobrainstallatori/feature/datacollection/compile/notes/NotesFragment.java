/*
 * Collects two free-text validation notes and reports whether the notes section is complete. Each
 * EditText gets a NotesTextWatcher whose afterTextChanged may set the modified flag and then
 * reruns validateForm. validateForm tells sectionFragmentCallbacks that the NOTES section is valid
 * only when both texts have at least 10 characters. saveState copies both texts into the public
 * static fields.
 */
package com.ralroren.cobrainstallatori.feature.datacollection.compile.notes;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.feature.datacollection.SectionFragment;
import com.ralroren.cobrainstallatori.feature.datacollection.tabwidget.SectionType;

/**
 * Fragment where the user can insert the validation notes.
 */
public class NotesFragment extends SectionFragment {
    /**
     * Public, static and mutable: each starts out holding its own name and is overwritten by
     * saveState with the current text, so what other code reads depends on whether saveState has
     * run.
     */
    public static String COMPLEXITY_NOTES = "COMPLEXITY_NOTES";
    public static String CHARGED_SUBJECT_NOTES = "CHARGED_SUBJECT_NOTES";

    private EditText txt_val_complexity_notes, txt_val_charged_notes;

    private String selectedPositionCode;
    private String lastPositionCode;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_val_notes, container, false);

        //CHARGED_SUBJECT_NOTES
        txt_val_charged_notes = (EditText) rootView.findViewById(R.id.txt_val_charged_notes);
        txt_val_charged_notes.addTextChangedListener(new NotesTextWatcher(txt_val_charged_notes));

        //COMPLEXITY_NOTES
        txt_val_complexity_notes = (EditText) rootView.findViewById(R.id.txt_val_complexity_notes);
        txt_val_complexity_notes.addTextChangedListener(new NotesTextWatcher(txt_val_complexity_notes));

        // Reports the initial validity as soon as the view is built. This call must stay after
        // both findViewById lines, since validateForm reads both fields.
        validateForm();

        return rootView;
    }

    @Override
    public void refreshView() {

    }

    @Override
    public void saveState() {
        COMPLEXITY_NOTES = txt_val_complexity_notes.getText().toString();
        CHARGED_SUBJECT_NOTES = txt_val_charged_notes.getText().toString();
    }

    @Override
    public void setVisibility() {

    }

    @Override
    public boolean validateForm() {
        // Both notes must reach 10 characters: notes of 10 and 12 characters pass, notes of 9 and
        // 50 fail. Every call reports its result to the callbacks, whether or not it changed.
        if(txt_val_charged_notes.getText().length() >= 10 && txt_val_complexity_notes.getText().length() >= 10) {
            sectionFragmentCallbacks.onFragmentFormValidated(SectionType.NOTES, true);
            return true;
        } else {
            sectionFragmentCallbacks.onFragmentFormValidated(SectionType.NOTES, false);
            return false;
        }
    }

    private class NotesTextWatcher implements TextWatcher {
        private View view;

        public NotesTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            int id = view.getId();
            // Dispatches on the id of the EditText the watcher was built with. The flag is only
            // ever set to true here, so shortening a note below 10 characters leaves it set.
            switch (id) {
                case R.id.txt_val_charged_notes:
                    if(text.length() >= 10) {
                        modified = true;
                    }
                    break;
                case R.id.txt_val_complexity_notes:
                    if(text.length() >= 10) {
                        modified = true;
                    }
                    break;
                default:
                    // Attaching this watcher to any view other than the two note fields fails on
                    // the first edit.
                    throw new IllegalArgumentException("The view passed as argument cannot be used with this TextWatcher");
            }

            // Revalidates after every edit, including ones that leave a note under 10 characters,
            // so the section turns invalid again when a note is shortened.
            validateForm();
        }
    }
}
