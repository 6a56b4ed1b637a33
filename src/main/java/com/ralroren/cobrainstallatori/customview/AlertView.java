/*
 * Compound badge widget that inflates an icon button and a count label into itself and redraws
 * both when the caller pushes a count through updateNotificationsNum. The count is the only state
 * it keeps. updateView runs only from that method, so before the first update the display is
 * whatever the layout declares.
 */
package com.ralroren.cobrainstallatori.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralroren.cobrainstallatori.R;

public class AlertView extends FrameLayout {

    private TextView notificationsNumText;
    private ImageButton alertIcon;
    private int notificationsNum;
    private OnClickListener onClickAlertIcon;

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.alert_view, this, true);
        notificationsNumText = view.findViewById(R.id.notificationsNum);
        alertIcon = view.findViewById(R.id.alertIcon);
    }

    public AlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AlertView(Context context) {
        super(context);
        init(context);
    }

    private void updateView() {
        // Zero and negative counts both land here. The label is emptied and set GONE so it takes
        // no space, and the plain icon is used. A count of 3 instead shows "3" beside the other
        // icon variant.
        if (notificationsNum <= 0) {
            notificationsNumText.setText("");
            notificationsNumText.setVisibility(GONE);
            alertIcon.setImageResource(R.drawable.ico_alert_selector);
        } else {
            notificationsNumText.setVisibility(VISIBLE);
            notificationsNumText.setText(String.valueOf(notificationsNum));
            alertIcon.setImageResource(R.drawable.ico_alert_with_selector);
        }
    }

    public void updateNotificationsNum(int notificationsNum) {
        this.notificationsNum = notificationsNum;
        updateView();
    }

    public void setOnClickAlertIcon(OnClickListener onClickAlertIcon) {
        this.onClickAlertIcon = onClickAlertIcon;
        // Clicks are delivered from the icon button only, not from the rest of the frame.
        alertIcon.setOnClickListener(onClickAlertIcon);
    }
}
