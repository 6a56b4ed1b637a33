/*
 * Button that puts a phone image before its text by prefixing three spaces and drawing the image
 * over the first one.
 */
package com.ralroren.cobrainstallatori.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.Button;

import com.ralroren.cobrainstallatori.R;

public class IconButton extends Button {
    private Drawable myExampleDrawable;

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read with the VFListHeader styleable; the drawable comes from its index
        // 3.
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.VFListHeader);

        try {
            // Retrieve the values from the TypedArray.
            a.getString(1);

            myExampleDrawable = a.getDrawable(3);
        } finally {
            // release the TypedArray so that it can be reused.
            a.recycle();
        }

        init(context);
    }

    private void updateView() {

    }

    public IconButton(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // The text is read once at construction, so a later setText replaces the icon along with
        // the old text.
        SpannableString spanString = new SpannableString("   " + this.getText());
        ImageSpan span = new ImageSpan(context, R.drawable.ico_phone_white);
        // The span covers only index 0, the first space; the other two separate the image from the
        // text.
        spanString.setSpan(span, 0, 1, 0);
        setText(spanString);
    }
}
