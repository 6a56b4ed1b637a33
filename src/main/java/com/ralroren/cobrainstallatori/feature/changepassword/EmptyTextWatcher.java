package com.ralroren.cobrainstallatori.feature.changepassword;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher doing nothing, so a form field overrides only the callback it needs.
 */
public class EmptyTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
