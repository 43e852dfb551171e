package com.beldabex.dennikzdravia.objekty;

import android.text.TextWatcher;
import android.widget.EditText;

/**
 * TextWatcher that remembers the EditText it watches, so a listener can read that view's tag.
 */
public abstract class CustomTextWatcher implements TextWatcher {
    private EditText editText;

    public CustomTextWatcher(EditText editText) {
        this.editText = editText;
    }

    public EditText getEditText() {
        return editText;
    }
}
