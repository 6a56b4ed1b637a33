/*
 * Binds a list of Phase objects to list rows, using one of two row layouts per phase: a normal
 * test row, or a back-office callback row with Yes/No buttons. Each bind reads the phase's Command
 * status, the shared CommandPolicy and the freezeUI and enableTests flags to decide which buttons
 * are visible and enabled. It then colours the row and fills in its indicator readings. Button
 * presses are not handled here but forwarded to listeners set by the owner. The state-changing
 * methods edit phases in place, ask the policy to refresh its conditions over the whole list, and
 * redraw, so setItems must be called first because it is the only place commandPolicy is assigned.
 */
package com.ralroren.cobrainstallatori.feature.test.process;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.feature.test.process.policy.CommandPolicy;
import com.ralroren.cobrainstallatori.model.CheckModel;
import com.ralroren.cobrainstallatori.model.phases.Command;
import com.ralroren.cobrainstallatori.model.phases.Indicator;
import com.ralroren.cobrainstallatori.model.phases.Phase;
import com.ralroren.cobrainstallatori.model.phases.PhaseType;
import com.ralroren.cobrainstallatori.preferences.PFmanager;
import com.ralroren.cobrainstallatori.roles.FunctionType;

import java.util.ArrayList;
import java.util.List;

public class PhasesListAdapter extends BaseAdapter {

    /**
     * Replaced by reference in setItems rather than copied, so the caller's list and this adapter
     * share the same Phase objects and edits made by skipPhase and similar methods are visible to
     * the caller.
     */
    private List<Phase> mData = new ArrayList<>();

    /**
     * Each click handler checks its listener for null and ignores the press when none is set.
     */
    private OnCheckPhaseListener onCheckPhaseListener;
    private OnResetClickListener onResetClickListener;
    private OnSkipPhaseListener onSkipPhaseListener;

    /**
     * When true and tests are enabled, getView disables the check, skip and reset buttons on every
     * row, whatever the policy says.
     */
    private boolean freezeUI;

    /**
     * Decides per phase whether its command may run and whether it may be skipped; it is null
     * until setItems is called, and while null getView changes no enabled state except turning
     * reset on.
     */
    private CommandPolicy commandPolicy;

    /**
     * Used to resolve colour resources in getView.
     */
    private Context context;

    private LayoutInflater mInflater;

    /**
     * Notified when the No button of a callback row is pressed.
     */
    private OnPutKOPhaseListener onPutKOPhaseListener;

    /**
     * Tests start enabled; calling enableTests(false) renders every row with its action buttons
     * disabled.
     */
    public PhasesListAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;

        enableTests = true;
    }

    /**
     * Checked first in getView: false overrides both freezeUI and the policy.
     */
    private boolean enableTests;

    /**
     * Returns 1 for phases whose CheckModel asks for a back-office callback and 0 otherwise,
     * including when the CheckModel is null; getView passes this code to PhaseType.getFromCode,
     * and row recycling uses it to hand back only rows of the matching layout.
     */
    @Override
    public int getItemViewType(int position) {
        Phase phase = (Phase) getItem(position);

        CheckModel checkModel = phase.getCheckModel();
        if (checkModel != null && checkModel.isCallBackOffice()){
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Must match the two codes returned by getItemViewType, 0 and 1.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Returns the live backing list, not a copy; getView passes it to the policy so one phase's
     * conditions can depend on the others.
     */
    public List<Phase> getItems() {
        return mData;
    }

    /**
     * Requires setItems to have been called first, because commandPolicy is dereferenced here
     * without a null check.
     */
    public void addItem(final Phase phase) {
        mData.add(phase);
        notifyDataSetChanged();
        commandPolicy.refreshConditions(mData);
    }

    /**
     * Stores the policy, replaces the backing list and refreshes the policy's conditions before
     * redrawing. The previous list is cleared before the swap, so a list passed in an earlier call
     * is emptied, and a null argument becomes a new empty list.
     */
    public void setItems(List<Phase> items, CommandPolicy conditionLogic) {
        this.commandPolicy = conditionLogic;
        mData.clear();

        if(items == null){
            items = new ArrayList<>();
        }

        mData = items;
        conditionLogic.refreshConditions(mData);
        notifyDataSetChanged();
    }

    /**
     * Empties the current list in place, which also empties the list the caller passed to
     * setItems; like addItem, it needs commandPolicy to be set.
     */
    public void clearItems() {
        mData.clear();
        notifyDataSetChanged();
        commandPolicy.refreshConditions(mData);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    /**
     * Ids are positions, so they shift when items are added or removed and do not follow a phase.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are never clickable or selectable as list items; all interaction goes through the
     * buttons inside each row.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Builds or reuses a row and rebinds it fully on every call, setting each visibility and
     * enabled state again because a recycled row carries whatever the previous phase left. The
     * phase's Command and its status must be non-null, since both status switches below
     * dereference them, and a status outside the handled cases throws IllegalArgumentException.
     */
    @Override
    public View getView(final int position, final View view, ViewGroup parent) {
        final Phase phase = (Phase) getItem(position);

        Command command = phase.getCommand();

        CheckModel checkModel = phase.getCheckModel();

        // Derived from the same CheckModel test as the layout choice below, so a reused row always
        // has the layout this code expects.
        final PhaseType phaseType = PhaseType.getFromCode(getItemViewType(position));

        // A ViewHolder keeps references to children views to avoid unnecessary calls
        // to findViewById() on each row.
        ViewHolder viewHolder = new ViewHolder();
        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        View finalView;
        if (view == null) {
            if (checkModel != null && checkModel.isCallBackOffice()) {
                finalView = mInflater.inflate(R.layout.phase_list_row_callback_office, null);
            } else {
                finalView = mInflater.inflate(R.layout.phase_list_row, null);
            }

            viewHolder.phaseNumber = finalView.findViewById(R.id.phase_number_text);
            viewHolder.phaseName = finalView.findViewById(R.id.phase_name);
            viewHolder.ignitionKeyStatus = finalView.findViewById(R.id.ignition_key_status_lbl);
            viewHolder.satellites = finalView.findViewById(R.id.satellites_lbl);
            viewHolder.vehicleBatteryVoltage = finalView.findViewById(R.id.vehicle_battery_voltage);
            viewHolder.resetButton = finalView.findViewById(R.id.reset_button);
            viewHolder.skipButton = finalView.findViewById(R.id.phase_skip_button);

            viewHolder.koPanelContainer = finalView.findViewById(R.id.phase_ko_panel_container);

            viewHolder.koPhoneButton = finalView.findViewById(R.id.phase_ko_phone_button);
            // On devices without telephony the phone button is disabled at inflation; the
            // enableTests branch below repeats the same check on every bind.
            if(!CobraApplication.context().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                viewHolder.koPhoneButton.setEnabled(false);
            }

            // The phone button is shown only when a call-center box test value is configured; this
            // is evaluated at inflation only, not when a row is reused.
            String test = PFmanager.getInstance().getCallCenterBoxTest();
            viewHolder.koPhoneButton.setVisibility(test == null ? View.INVISIBLE : View.VISIBLE);
            // The ko phone, ko info and autovalidate info listeners are read from their fields
            // only here, so their setters must be called before rows are first built; rows already
            // created keep the listener they got.
            viewHolder.koPhoneButton.setOnClickListener(koPhoneButtonOnClickListener);

            viewHolder.koInfoButton = finalView.findViewById(R.id.phase_ko_info_button);

            viewHolder.koInfoButton.setOnClickListener(koInfoButtonOnClickListener);

            // Normal rows get the check button, icons, indicator containers and slide-tab wiring;
            // callback rows skip all of that, so those ViewHolder fields stay null for them.
            if (!phaseType.isCallBackoffice()) {
                initNormalViewHolder(finalView, viewHolder);
            } else {
                viewHolder.callBackofficeMainContainer = finalView.findViewById(R.id.callback_office_main_container);

                viewHolder.callBackofficeYesButton = finalView.findViewById(R.id.call_backoffice_yes_button);
                viewHolder.callBackofficeNoButton = finalView.findViewById(R.id.call_backoffice_no_button);

                viewHolder.callBackofficeQuestionContainer = finalView.findViewById(R.id.callback_office_question_container);
                viewHolder.autovalidateQuestionText = finalView.findViewById(R.id.autovalidate_question_text);
                viewHolder.autovalidateInfoButton = finalView.findViewById(R.id.autovalidate_info_button);
                viewHolder.autovalidateInfoButton.setOnClickListener(autovalidateInfoButtonOnclickListener);
                // The question text is set here at inflation and again below when a row is
                // reused.
                viewHolder.autovalidateQuestionText.setText(checkModel.getQuestionValue());
            }

            // Storing the holder lets a reused row skip the findViewById lookups.
            finalView.setTag(viewHolder);
        } else {
            finalView = view;
            viewHolder = (ViewHolder) finalView.getTag();
            if (phaseType.isCallBackoffice()) {
                viewHolder.autovalidateQuestionText.setText(checkModel.getQuestionValue());
            }
        }

        // Precedence of the enable logic: enableTests false disables everything; otherwise
        // freezeUI disables check, skip and reset; otherwise the policy decides.
        if (enableTests) {
            viewHolder.koPhoneButton.setEnabled(CobraApplication.context().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY));
            if (freezeUI) {
                if(!phaseType.isCallBackoffice()){
                    viewHolder.checkButton.setEnabled(false);
                }
                viewHolder.skipButton.setEnabled(false);
                viewHolder.resetButton.setEnabled(false);
            } else {

                viewHolder.resetButton.setEnabled(true);

                if(commandPolicy != null) {
                    // The command may not run for this phase, so the action buttons are disabled;
                    // for callback rows the status then decides what else to show.
                    if (!commandPolicy.canDoCommand(phase, getItems())) {

                        if (phaseType.isCallBackoffice()) {

                            viewHolder.callBackofficeYesButton.setEnabled(false);
                            viewHolder.callBackofficeNoButton.setEnabled(false);
                            if (command.getStatus() == Command.Status.OK) {

                                viewHolder.callBackofficeYesButton.setEnabled(false);
                                viewHolder.callBackofficeNoButton.setEnabled(false);

                                viewHolder.autovalidateInfoButton.setVisibility(View.GONE);
                                viewHolder.autovalidateInfoButton.setEnabled(false);

                                //nascondiamo anche il pulsante di skip se siamo OK
                                viewHolder.skipButton.setVisibility(View.GONE);
                            } else if (command.getStatus().isKO()){
                                // A KO callback row marks its number red and exposes the KO panel
                                // and the reset button; the status switch further down sets the
                                // same panels for KO again.
                                viewHolder.phaseNumber.setTextColor(ContextCompat.getColor(context, R.color.phase_error));

                                viewHolder.autovalidateInfoButton.setVisibility(View.GONE);
                                viewHolder.koPanelContainer.setVisibility(View.VISIBLE);
                                viewHolder.callBackofficeQuestionContainer.setVisibility(View.GONE);
                                viewHolder.resetButton.setVisibility(View.VISIBLE);
                                viewHolder.resetButton.setEnabled(true);
                            }else{
                                viewHolder.autovalidateInfoButton.setVisibility(View.GONE);
                                viewHolder.autovalidateInfoButton.setEnabled(false);

                                viewHolder.skipButton.setVisibility(View.GONE);
                            }
                        } else {
                            if (phase.isSkip()) {
                                //Se la fase è già stata saltata il pulsante di skip va nascosto
                                viewHolder.skipButton.setVisibility(View.GONE);
                            }

                            viewHolder.checkButton.setEnabled(false);
                        }
                    } else {
                        // The command may run: callback rows enable Yes/No and the info button
                        // unless the status is already KO, and normal rows enable the check
                        // button.
                        if (phaseType.isCallBackoffice()) {
                            if (command.getStatus() != Command.Status.KO) {
                                viewHolder.callBackofficeYesButton.setEnabled(true);
                                viewHolder.callBackofficeNoButton.setEnabled(true);

                                viewHolder.autovalidateInfoButton.setVisibility(View.VISIBLE);
                                viewHolder.autovalidateInfoButton.setEnabled(true);

                            }
                        } else {
                            viewHolder.checkButton.setEnabled(true);
                        }

                        // Skip availability is asked of the policy only when the command may run;
                        // otherwise the skip button's visibility is whatever the branches above or
                        // an earlier bind left.
                        if (commandPolicy.canSkipPhase(phase, getItems())) {
                            viewHolder.skipButton.setVisibility(View.VISIBLE);
                            viewHolder.skipButton.setEnabled(true);
                        } else {
                            viewHolder.skipButton.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else {
            //Istanza con abilitazione test completamente disabilitati
            viewHolder.skipButton.setEnabled(false);
            viewHolder.resetButton.setEnabled(false);
            viewHolder.koPhoneButton.setEnabled(false);

            if(phaseType.isCallBackoffice()) {
                viewHolder.callBackofficeYesButton.setEnabled(false);
                viewHolder.callBackofficeNoButton.setEnabled(false);
            } else {
                viewHolder.checkButton.setEnabled(false);
            }
        }

        Resources resources = CobraApplication.context().getResources();
        String checkLabel;

        // Without a CheckModel, the name and power label are not set on this bind.
        if (checkModel != null) {
            checkLabel = phase.getCheckModel().getLabelKey();
            // getLabelValue can throw Resources.NotFoundException; the row then falls back to the
            // default phase name string.
            try {
                viewHolder.phaseName.setText(phase.getCheckModel().getLabelValue());
            } catch (Resources.NotFoundException e) {
                viewHolder.phaseName.setText(resources.getString(R.string.phase_name_default));
            }
            if (!phaseType.isCallBackoffice()) {
                // Three label keys set the text next to the power icon: Check01 and Check03 show
                // OFF, Check02 shows ON, and any other key leaves the text unchanged.
                if (checkLabel.equals("label.VerificationModel.Check01")) {
                    viewHolder.labelPowerIcon.setText("OFF");
                } else if (checkLabel.equals("label.VerificationModel.Check02")) {
                    viewHolder.labelPowerIcon.setText("ON");
                } else if (checkLabel.equals("label.VerificationModel.Check03")) {
                    viewHolder.labelPowerIcon.setText("OFF");
                }
            }
        }

        // statusColor tints the phase number and, for normal rows, the tab; phaseIcon is the
        // colour suffix of the drawables loaded below and stays gray for inactive statuses.
        int statusColor;
        String phaseIcon = "gray";

        // Callback rows handle only INACTIVE, KO and OK; any other status, IN_PROGRESS for
        // example, throws.
        if (phaseType.isCallBackoffice()) {
            switch (command.getStatus()) {

                case INACTIVE:
                    //Non ho cliccato ne YES ne NO
                    viewHolder.koPanelContainer.setVisibility(View.GONE);
                    viewHolder.callBackofficeQuestionContainer.setVisibility(View.VISIBLE);
                    viewHolder.resetButton.setVisibility(View.GONE);

                    statusColor = R.color.phase_inactive;
                    break;
                case KO:
                    //Ho cliccato NO
                    viewHolder.koPanelContainer.setVisibility(View.VISIBLE);
                    viewHolder.autovalidateInfoButton.setVisibility(View.GONE);
                    viewHolder.callBackofficeQuestionContainer.setVisibility(View.GONE);
                    viewHolder.resetButton.setVisibility(View.VISIBLE);
                    viewHolder.skipButton.setVisibility(View.GONE);

                    phaseIcon = "red";
                    statusColor = R.color.phase_error;
                    break;
                // OK leaves panel and button visibility as set earlier in this bind.
                case OK:
                    //Ho cliccato YES
                    phaseIcon = "green";
                    statusColor = R.color.phase_completed;
                    break;
                default:
                    throw new IllegalArgumentException();
            }

        } else {

            switch (command.getStatus()) {

                // While a command runs, check, skip and reset are all unavailable and the KO panel
                // is closed.
                case IN_PROGRESS:
                    viewHolder.checkButton.setVisibility(View.VISIBLE);
                    viewHolder.checkButton.setEnabled(false);
                    viewHolder.skipButton.setEnabled(false);
                    viewHolder.resetButton.setVisibility(View.GONE);
                    hideKOpanelOpener(viewHolder);
                    viewHolder.koPanelContainer.setVisibility(View.GONE);

                    phaseIcon = "orange";
                    statusColor = R.color.phase_pending;
                    break;

                case OK:
                    viewHolder.checkButton.setVisibility(View.GONE);
                    viewHolder.skipButton.setEnabled(false);
                    viewHolder.resetButton.setVisibility(View.GONE);
                    if(!phaseType.isCallBackoffice()) {
                        hideKOpanelOpener(viewHolder);
                      viewHolder.koPanelContainer.setVisibility(View.GONE);
                    }

                    phaseIcon = "green";
                    statusColor = R.color.phase_completed;
                    break;
                // KO shows only the opener tab; the panel itself opens when the user taps the tab,
                // through showKOpanel.
                case KO:
                    showKOpanelOpener(viewHolder);
                    viewHolder.skipButton.setEnabled(false);
                    viewHolder.checkButton.setVisibility(View.GONE);
                    viewHolder.resetButton.setVisibility(View.VISIBLE);

                    phaseIcon = "red";
                    statusColor = R.color.phase_error;
                    break;
                // INACTIVE and TIMEOUT_EXCEEDED render alike: the check button is visible so the
                // command can be sent, and the icons stay gray.
                case INACTIVE:
                case TIMEOUT_EXCEEDED:
                    viewHolder.resetButton.setVisibility(View.GONE);
                    viewHolder.checkButton.setVisibility(View.VISIBLE);
                    if(!phaseType.isCallBackoffice()) {
                        hideKOpanelOpener(viewHolder);
                        viewHolder.koPanelContainer.setVisibility(View.GONE);
                    }

                    statusColor = R.color.phase_inactive;
                    break;
                default:
                    throw new IllegalArgumentException("Phase status " + command.getStatus() + " invalid or unknown");
            }
        }

        // Function flags are applied after the status logic, so they override any visibility set
        // above: without MOS_VALIDATION_SEND_COMMAND normal rows lose the check button, and
        // without MOS_VALIDATION_UNAVAILABLE_SERVICEON_CHECK every row loses the skip button.
        if (!PFmanager.getInstance().isFunctionEnabled(FunctionType.MOS_VALIDATION_SEND_COMMAND) && !phaseType.isCallBackoffice()) {
            viewHolder.checkButton.setVisibility(View.GONE);
        }
        if (!PFmanager.getInstance().isFunctionEnabled(FunctionType.MOS_VALIDATION_UNAVAILABLE_SERVICEON_CHECK)) {
            viewHolder.skipButton.setVisibility(View.GONE);
        }

        // Numbers are 1-based: position 0 shows "1".
        viewHolder.phaseNumber.setText(String.valueOf(position + 1));
        viewHolder.phaseNumber.setTextColor(ContextCompat.getColor(context, statusColor));

        if (!phaseType.isCallBackoffice()) {
            viewHolder.openTabContainer.setBackgroundColor(ContextCompat.getColor(context, statusColor));

            // Drawables are looked up by name from the colour suffix; a KO normal row, for
            // example, resolves ico_esito_on_red, ico_esito_sat_red and ico_esito_volt_red, and
            // getIdentifier returns 0 when no resource has that name.
            int power = CobraApplication.context().getResources().getIdentifier("ico_esito_on_" + phaseIcon, "drawable", CobraApplication.context().getPackageName());
            viewHolder.powerIcon.setImageResource(power);

            int sat = CobraApplication.context().getResources().getIdentifier("ico_esito_sat_" + phaseIcon, "drawable", CobraApplication.context().getPackageName());
            viewHolder.satIcon.setImageResource(sat);

            int volt = CobraApplication.context().getResources().getIdentifier("ico_esito_volt_" + phaseIcon, "drawable", CobraApplication.context().getPackageName());
            viewHolder.lampIcon.setImageResource(volt);

            viewHolder.llSat.setVisibility(View.GONE);
            viewHolder.llVolt.setVisibility(View.GONE);

            // Each indicator fills its own text; null or empty values are skipped, and an
            // indicator type other than the three handled ones throws.
            if (command.getStatus() != null && command.getIndicators() != null) {
                for (Indicator indicator : command.getIndicators()) {
                    switch (indicator.getIndicatorType()) {
                        case VEHICLE_BATTERY_VOLTAGE:
                            if (indicator.getValue() != null && !indicator.getValue().isEmpty()) {
                                // llSat and llVolt are reset to GONE on every bind and are only
                                // ever made visible here.
                                viewHolder.llVolt.setVisibility(View.VISIBLE);
                                viewHolder.vehicleBatteryVoltage.setText(indicator.getValue());
                            }
                            break;

                        case SATELLITES:
                            if (indicator.getValue() != null && !indicator.getValue().isEmpty()) {
                                viewHolder.llSat.setVisibility(View.VISIBLE);
                                viewHolder.satellites.setText(indicator.getValue());
                            }
                            break;

                        // Ignition status has no container of its own to reveal, only its text.
                        case IGNITION_KEY_STATUS:
                            if (indicator.getValue() != null && !indicator.getValue().isEmpty()) {
                                viewHolder.ignitionKeyStatus.setText(indicator.getValue());
                            }
                            break;
                        default:
                            throw new IllegalArgumentException("indicatorType " + indicator.getIndicatorType() + " invalid or unknown");
                    }
                }
            } else {
                // With no indicators, all three texts are cleared so a recycled row does not show
                // another phase's readings.
                viewHolder.ignitionKeyStatus.setText("");
                viewHolder.satellites.setText("");
                viewHolder.vehicleBatteryVoltage.setText("");
            }
        }

        // Click listeners are replaced on every bind so each one captures the phase now at this
        // position, not the one the recycled row showed before.
        if (phaseType.isCallBackoffice()) {
            final Button finalYesButton = viewHolder.callBackofficeYesButton;
            // No forwards only the phase; Yes goes through the same onCheckPhase callback as a
            // normal row's check button and passes the Yes button.
            viewHolder.callBackofficeNoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onPutKOPhaseListener != null) {
                        onPutKOPhaseListener.onPutKOPhase(phase);
                    }
                }
            });
            viewHolder.callBackofficeYesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onCheckPhaseListener != null) {
                        onCheckPhaseListener.onCheckPhase(finalYesButton, phase);
                    }
                }
            });
        } else {
            final Button finalCheckButton = viewHolder.checkButton;
            viewHolder.checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onCheckPhaseListener != null) {
                        onCheckPhaseListener.onCheckPhase(finalCheckButton, phase);
                    }
                }
            });
        }
        // Reset reports only the button, not the phase.
        final Button finalResetButton = viewHolder.resetButton;
        viewHolder.resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onResetClickListener != null) {
                    onResetClickListener.onResetClick(finalResetButton);
                }
            }
        });

        final Button finalSkipButton = viewHolder.skipButton;
        viewHolder.skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSkipPhaseListener != null) {
                    onSkipPhaseListener.onSkipPhase(finalSkipButton, phase);
                }
            }
        });

        return finalView;
    }

    /**
     * Resolves views that exist only in the normal row layout and wires the slide tabs; the tab
     * listeners capture this holder, which stays attached to the view, so wiring them once at
     * inflation is enough when the row is reused.
     */
    private void initNormalViewHolder(final View finalView, final ViewHolder viewHolder) {
        viewHolder.checkButton = finalView.findViewById(R.id.phase_check_button);

        viewHolder.labelPowerIcon = finalView.findViewById(R.id.label_power_icon);
        viewHolder.powerIcon = finalView.findViewById(R.id.power_icon);
        viewHolder.labelSatIcon = finalView.findViewById(R.id.label_sat_icon);
        viewHolder.satIcon = finalView.findViewById(R.id.sat_icon);
        viewHolder.labelLampIcon = finalView.findViewById(R.id.label_lamp_icon);
        viewHolder.lampIcon = finalView.findViewById(R.id.lamp_icon);

        viewHolder.llSat = finalView.findViewById(R.id.ll_sat);
        viewHolder.llSat.setVisibility(View.GONE);
        viewHolder.llVolt = finalView.findViewById(R.id.ll_volt);
        viewHolder.llVolt.setVisibility(View.GONE);
        viewHolder.phaseContainer = finalView.findViewById(R.id.phase_container);

        viewHolder.openTabContainer = finalView.findViewById(R.id.phase_open_tab_container);
        viewHolder.closeTabContainer = finalView.findViewById(R.id.phase_close_tab_container);

        viewHolder.openTab = finalView.findViewById(R.id.phase_open_tab);
        viewHolder.closeTab = finalView.findViewById(R.id.phase_close_tab);

        // Both the open tab and its container open the KO panel, and both close-tab views close
        // it.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKOpanel(viewHolder);
            }
        };
        viewHolder.openTab.setOnClickListener(onClickListener);
        viewHolder.openTabContainer.setOnClickListener(onClickListener);

        View.OnClickListener onClickListener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKOpanel(viewHolder);
            }
        };
        viewHolder.closeTab.setOnClickListener(onClickListener2);
        viewHolder.closeTabContainer.setOnClickListener(onClickListener2);

        viewHolder.indicatorsContainer = finalView.findViewById(R.id.phase_indicators_container);
    }

    /**
     * Holds the views of both row layouts; fields belonging to the other layout stay null, so
     * callback-only and normal-only fields must be read only behind an isCallBackoffice check, as
     * getView does.
     */
    private static final class ViewHolder {

        Button checkButton;

        Button resetButton;
        Button skipButton;

        ViewGroup callBackofficeMainContainer;
        Button callBackofficeYesButton;
        Button callBackofficeNoButton;

        ImageButton autovalidateInfoButton;
        TextView autovalidateQuestionText;

        ViewGroup callBackofficeQuestionContainer;

        TextView phaseNumber;
        TextView phaseName;
        TextView ignitionKeyStatus;
        TextView satellites;
        TextView vehicleBatteryVoltage;

        TextView labelPowerIcon;
        ImageView powerIcon;
        TextView labelSatIcon;
        ImageView satIcon;
        TextView labelLampIcon;
        ImageView lampIcon;

        LinearLayout llSat;
        LinearLayout llVolt;

        LinearLayout koPanelContainer;
        Button koInfoButton;
        Button koPhoneButton;

        LinearLayout indicatorsContainer;
        ViewGroup phaseContainer;

        ViewGroup openTabContainer;
        ViewGroup closeTabContainer;
        ImageButton openTab;
        ImageButton closeTab;

    }

    /**
     * Set through their setters and read only when a row is inflated.
     */
    private View.OnClickListener koPhoneButtonOnClickListener;
    private View.OnClickListener koInfoButtonOnClickListener;
    private View.OnClickListener autovalidateInfoButtonOnclickListener;

    /**
     * Sizes the KO panel to the phase container and slides it in from the left over 500 ms. The
     * start offset is tab width minus container width: a 1000 px container with an 80 px tab
     * starts the panel at -920 px and ends it at 0. Widths come from the laid-out views, so before
     * layout both are 0 and the offset is 0.
     */
    private void showKOpanel(final ViewHolder viewHolder) {
        int parentWidth = viewHolder.phaseContainer.getWidth();
        int parentHeight = viewHolder.phaseContainer.getHeight();

        viewHolder.koPanelContainer.setVisibility(View.VISIBLE);
        viewHolder.indicatorsContainer.getLayoutParams().height = viewHolder.phaseContainer.getHeight();
        viewHolder.koPanelContainer.getLayoutParams().width = parentWidth;
        viewHolder.koPanelContainer.getLayoutParams().height = parentHeight;

        TranslateAnimation animate = new TranslateAnimation(viewHolder.openTabContainer.getWidth() - parentWidth, 0, 0, 0);
        animate.setDuration(500);
        // Applies the start offset before the animation's first frame.
        animate.setFillBefore(true);

        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel was already made visible before the animation; visibility is set again
                // once it ends.
                viewHolder.koPanelContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        viewHolder.koPanelContainer.startAnimation(animate);
        Log.d("DEBUG", "Pannello aperto!");

    }

    /**
     * Reverse of showKOpanel: slides the panel from 0 back to the same negative offset, then sets
     * it GONE when the animation ends so it no longer takes space.
     */
    private void hideKOpanel(final ViewHolder viewHolder) {
        int parentWidth = viewHolder.phaseContainer.getWidth();

        TranslateAnimation animate = new TranslateAnimation(0, viewHolder.openTabContainer.getWidth() - parentWidth, 0, 0);
        animate.setDuration(500);
        animate.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                viewHolder.koPanelContainer.setVisibility(View.GONE);
            }
        });
        animate.setFillBefore(true);

        viewHolder.koPanelContainer.startAnimation(animate);
        Log.d("DEBUG", "Pannello aperto!");
    }

    /**
     * Hides the opener tab and zeroes the indicator container's margins; the cast requires that
     * container's parent to be a LinearLayout, and showKOpanelOpener only shows the tab again
     * without touching margins.
     */
    private void hideKOpanelOpener(ViewHolder viewHolder) {
        viewHolder.openTab.setVisibility(View.GONE);
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) viewHolder.indicatorsContainer.getLayoutParams();
        linearLayoutParams.setMargins(0, 0, 0, 0);
    }

    private void showKOpanelOpener(ViewHolder viewHolder) {
        viewHolder.openTab.setVisibility(View.VISIBLE);
    }

    public void setOnCheckPhaseListener(OnCheckPhaseListener onCheckPhaseListener) {
        this.onCheckPhaseListener = onCheckPhaseListener;
    }

    public void setOnResetClickListener(OnResetClickListener onResetClickListener) {
        this.onResetClickListener = onResetClickListener;

    }

    public void setOnSkipPhaseListener(OnSkipPhaseListener onSkipPhaseListener) {
        this.onSkipPhaseListener = onSkipPhaseListener;
    }

    /**
     * Sets the freeze flag that getView reads and redraws every row.
     */
    public void freezUI(boolean freeze) {
        this.freezeUI = freeze;
        notifyDataSetChanged();
    }

    /**
     * Redraws so every row applies the new flag.
     */
    public void enableTests(boolean enableTests) {
        this.enableTests = enableTests;
        notifyDataSetChanged();
    }


    public CommandPolicy getCommandPolicy() {
        return commandPolicy;
    }

    /**
     * Marks every phase equal to the argument (by equals, so more than one may match), passing
     * false un-skips, then refreshes policy conditions before requesting the redraw so getView's
     * canDoCommand and canSkipPhase see the new state.
     */
    public void skipPhase(final Phase phase, boolean skip) {

        for (Phase phaseInList : mData) {
            if (phaseInList.equals(phase)) {
                phaseInList.setSkip(skip);
            }
        }

        commandPolicy.refreshConditions(mData);
        notifyDataSetChanged();
    }

    /**
     * Shorthand for skipping; the two-argument form with false undoes it.
     */
    public void skipPhase(final Phase phase) {
        this.skipPhase(phase, true);
    }

    /**
     * Marks matching phases OK in both their command status and their autovalidate status, first
     * creating a Command when a phase has none so getView's status switch finds a non-null
     * command.
     */
    public void autoValidatePhase(final Phase phase) {

        for (Phase phaseInList : mData) {
            if (phaseInList.equals(phase)) {
                if (phaseInList.getCommand() == null) {
                    phaseInList.setCommand(new Command());
                }
                phaseInList.getCommand().setStatus(Command.Status.OK);
                phaseInList.setAutoValidateStatus(Command.Status.OK);
            }
        }

        commandPolicy.refreshConditions(mData);
        notifyDataSetChanged();
    }


    /**
     * Like autoValidatePhase but sets only the command status to KO; the autovalidate status keeps
     * its value.
     */
    public void putKOPhase(final Phase phase) {

        for (Phase phaseInList : mData) {
            if (phaseInList.equals(phase)) {
                if (phaseInList.getCommand() == null) {
                    phaseInList.setCommand(new Command());
                }
                phaseInList.getCommand().setStatus(Command.Status.KO);
            }
        }

        commandPolicy.refreshConditions(mData);
        notifyDataSetChanged();
    }

    /**
     * Takes effect only for rows inflated after this call.
     */
    public void setKoPhoneButtonOnClickListener(View.OnClickListener onClickListener) {
        this.koPhoneButtonOnClickListener = onClickListener;
    }

    /**
     * Takes effect only for rows inflated after this call.
     */
    public void setKoInfoButtonOnClickListener(View.OnClickListener onClickListener) {
        this.koInfoButtonOnClickListener = onClickListener;
    }

    /**
     * Unlike the three View listeners, this one is read at click time, so it can be set or
     * replaced at any point.
     */
    public void setPutKOPhaseListener(OnPutKOPhaseListener listener) {
        this.onPutKOPhaseListener = listener;
    }

    /**
     * Takes effect only for callback rows inflated after this call.
     */
    public void setAutovalidateInfoButtonOnclickListener(View.OnClickListener onclickListener) {
        this.autovalidateInfoButtonOnclickListener = onclickListener;
    }


    /**
     * button is the check button for normal rows and the Yes button for callback rows.
     */
    public interface OnCheckPhaseListener {
        void onCheckPhase(Button button, Phase phase);
    }

    public interface OnPutKOPhaseListener {
        void onPutKOPhase(Phase phase);
    }

    public interface OnResetClickListener {
        void onResetClick(Button button);
    }

    /**
     * Receives the row's skip button and its phase; the adapter itself does not mark the phase
     * skipped until skipPhase is called.
     */
    public interface OnSkipPhaseListener {
        void onSkipPhase(Button button, Phase phase);
    }
}
