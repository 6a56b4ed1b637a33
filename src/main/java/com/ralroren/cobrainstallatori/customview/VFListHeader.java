/*
 * Header bar with a title and an optional close button, inflated from a layout. The XML
 * constructor reads the title and close icon flag before calling init, so the inflated views start
 * from those values; the setters change them afterwards.
 */
package com.ralroren.cobrainstallatori.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralroren.cobrainstallatori.R;

public class VFListHeader extends RelativeLayout {

    private TextView title;
    private ImageButton closeButton;
    private boolean showCloseIcon;
    private String titleString;
    private View.OnClickListener closeButtonClickListener;

    public VFListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VFListHeader);
        try {
            // Styleable index 1; when the attribute is absent this is null and the layout's own
            // text is kept.
            CharSequence cs = a.getString(1);
            if (cs != null) {
                titleString = cs.toString();
            }
            // The close button is hidden unless the attribute turns it on.
            showCloseIcon = a.getBoolean(2, false);
        } finally {
            a.recycle();
        }

        init(context);
    }

    public VFListHeader(Context context) {
        super(context);
        // Built from code, no attributes are read, so the close button starts hidden.
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.vf_list_header, this, true);
        title = (TextView) view.findViewById(R.id.title);
        if (titleString != null) {
            title.setText(titleString);
        }
        closeButton = (ImageButton) view.findViewById(R.id.closeButton);
        closeButton.setVisibility(showCloseIcon ? VISIBLE : GONE);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the click to whatever listener setCloseButtonClickListener last stored.
                closeButtonClickListener.onClick(v);
            }
        });
    }

    public void setCloseButtonClickListener(OnClickListener closeButtonClickListener) {
        this.closeButtonClickListener = closeButtonClickListener;
    }

    public void setTitle(String title) {
        this.titleString = title;
        // Keeps the stored string and the shown text the same.
        this.title.setText(title);
    }

    public void setShowCloseIcon(boolean showCloseIcon) {
        this.showCloseIcon = showCloseIcon;
        this.closeButton.setVisibility(showCloseIcon ? VISIBLE : GONE);
    }
}
