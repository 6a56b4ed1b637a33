/*
 * A Spinner subclass with no added behavior; its one constructor hands the context and XML
 * attributes to Spinner.
 */
package com.ralroren.cobrainstallatori.feature.quality.compilation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class CobraQIspinner extends Spinner {

    public CobraQIspinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
