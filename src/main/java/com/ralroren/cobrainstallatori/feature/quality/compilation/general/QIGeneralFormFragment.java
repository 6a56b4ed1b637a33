/*
 * Backs the general page of a quality-implementation form. It copies the shared
 * QualityImplementation, got from formPageFragmentCallbacks, into spinners, rating bars, a seek
 * bar and a notes field, and each widget's listener writes the user's choice back into that
 * object's filled values. The device type and the equipment-presence choice decide which sections
 * are visible, and they tell the host activity whether OBD is supported. cacheData later reads
 * that flag to choose which columns to persist through QualityImplementationDAO. For OBD_EMBEDDED
 * devices a child DiagnosticEmbeddedFragment is added; this page keeps the scanned serial,
 * correlation id and diagnostic status for it and saves them when the fragment is recreated.
 */
package com.ralroren.cobrainstallatori.feature.quality.compilation.general;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.customview.CobraSeekBar;
import com.ralroren.cobrainstallatori.customview.LoadingDialog;
import com.ralroren.cobrainstallatori.data.dao.QualityImplementationDAO;
import com.ralroren.cobrainstallatori.data.exception.ContentProviderException;
import com.ralroren.cobrainstallatori.feature.quality.QIFormFragment;
import com.ralroren.cobrainstallatori.feature.quality.QualityImplementationHelper;
import com.ralroren.cobrainstallatori.feature.quality.compilation.general.DiagnosticEmbeddedFragment.DiagnosticProcessStatus;
import com.ralroren.cobrainstallatori.model.AnswerType;
import com.ralroren.cobrainstallatori.model.Position;
import com.ralroren.cobrainstallatori.model.quality.CablingType;
import com.ralroren.cobrainstallatori.model.quality.DeviceType;
import com.ralroren.cobrainstallatori.model.quality.DiagnosticCheckFinalResultType;
import com.ralroren.cobrainstallatori.model.quality.EquipmentPresence;
import com.ralroren.cobrainstallatori.model.quality.QIFilledValues;
import com.ralroren.cobrainstallatori.model.quality.QualityImplementation;
import com.ralroren.cobrainstallatori.model.quality.ResealableCoverType;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the DiagnosticEmbeddedFragment's callback target, so the child reads and writes
 * its diagnostic state through the getters and setters at the end of this class.
 */
public class QIGeneralFormFragment extends QIFormFragment implements DiagnosticEmbeddedFragment.Callbacks {

    /**
     * Set in onAttach to the host context. Because onAttach throws otherwise, this is never null
     * while the fragment is attached.
     */
    protected Callbacks mCallbacks;
    /**
     * Stays true until the first onResume, so the device-type layout pass in onResume runs only on
     * that first showing.
     */
    private boolean isFirstLoad = true;

    private DiagnosticEmbeddedFragment diagnosticEmbeddedFragment;
    /**
     * Starts at SCAN. The child changes it through setDiagnosticProcessStatus, and
     * onActivityResult moves it to INIT_DEVICE. cacheData and validateView both turn it into a
     * diagnostic check result.
     */
    private DiagnosticProcessStatus diagnosticProcessStatus = DiagnosticProcessStatus.SCAN;
    private LoadingDialog loadingDialog;

    /**
     * Held here rather than in the child fragment, so it outlives removal of the diagnostic
     * section and is written into the saved-instance bundle.
     */
    private String serialNumber;
    /**
     * Written only by the child through setDiagnosticCorrelationId and restored from saved state
     * in onActivityCreated.
     */
    private String correlationId;

    private Spinner equipmentPresenceSpinner;
    private EquipmentPresenceAdapter equipmentPresenceAdapter;

    private Spinner obdPositionSpinner;
    private ObdPositionAdapter obdPositionAdapter;

    private Spinner shortBeepSpinner;
    private InstallationAnswerAdapter shortBeepAdapter;

    private Spinner longBeepSpinner;
    private InstallationAnswerAdapter longBeepAdapter;

    private Spinner ecuErrorsSpinner;
    private InstallationAnswerAdapter ecuErrorsAdapter;

    private Spinner threeShortBeepsSpinner;
    private InstallationAnswerAdapter threeShortBeepsAdapter;

    private Spinner deviceOnSpinner;
    private InstallationAnswerAdapter deviceOnAdapter;

    private Spinner activationCompletedSpinner;
    private InstallationAnswerAdapter activationCompletedAdapter;

    private Spinner cablingTypeSpinner;
    private CablingTypeAdapter cablingTypeAdapter;

    private Spinner resealableCoverSpinner;
    private ResealableCoverAdapter resealableCoverAdapter;

    private RatingBar easinessRatingBar;
    private RatingBar aestheticResultRatingBar;
    private EditText notes;
    private CobraSeekBar stabilitySeekBar;
    private ViewGroup diagnosticFragmentContainer;


    /**
     * Contract the host activity must implement. The OBD-supported flag lives in the host, so it
     * persists across this page's view updates and is read back in cacheData.
     */
    public interface Callbacks {
        void submitForm(boolean validateForm);

        void setOBDsupported(boolean isOBDsupported);

        boolean isOBDsupported();
    }


    /**
     * Sets the inherited page type to GENERAL at construction, before any lifecycle callback runs.
     */
    public QIGeneralFormFragment() {
        formPageType = FormPageType.GENERAL;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Verification that Activity has implemented the callbacks
        if (!(context instanceof Callbacks)) {
            // Fails immediately on attach rather than later, at the first cast use of mCallbacks.
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) context;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so values changed on other pages of the form appear here before
        // the user sees the page.
        onDataLoaded(formPageFragmentCallbacks.getQualityImplementation());
        // A page that the pager creates after the device type was chosen shows that type's
        // questions, as a later change of type does.
        if (isFirstLoad) {
            // Cleared before the call, so later resumes only refresh values; type changes after
            // the first showing go through onDeviceTypeChanged directly.
            isFirstLoad = false;
            if (getDeviceType() != null)
                onDeviceTypeChanged(getDeviceType());
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_qi_general, container, false);

        diagnosticFragmentContainer = (ViewGroup) rootView.findViewById(R.id.diagnosticCheckContainer);

        equipmentPresenceSpinner = (Spinner) rootView.findViewById(R.id.equipmentPresenceSpinner);
        // On each selection, switches the layout between the OBD-supported and not-supported
        // variants, then copies the chosen code and description into the filled values.
        equipmentPresenceSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentAdapter, View v, int position, long id) {
                EquipmentPresence equipmentPresence = equipmentPresenceAdapter.getItem(position);

                if (equipmentPresence != null) {
                    DeviceType deviceType = formPageFragmentCallbacks.getQualityImplementation().getDeviceType();

                    // Without a device type no layout change is made, but the selection is still
                    // recorded below.
                    if (deviceType != null) {
                        // Taken only when the code is non-null and not "NOT_SUPPORTED". An item
                        // whose code is null therefore goes to the not-supported branch. For
                        // example, code "NOT_SUPPORTED" hides every section except equipment
                        // presence.
                        if (equipmentPresence.getEquipmentPresenceCode() != null
                                && (equipmentPresence.getEquipmentPresenceCode() == null
                                || !equipmentPresence.getEquipmentPresenceCode().equals("NOT_SUPPORTED"))) {
                            // Case OBD supported
                            updateViewOnOBDSupported(deviceType);
                        } else {
                            // Case OBD not supported
                            updateViewOnOBDNotSupported(deviceType);
                        }
                    }

                    // Recorded for every non-null item, including the placeholder at index 0.
                    formPageFragmentCallbacks.getQualityImplementation().getFilledValues().setEquipmentPresenceCode(
                            equipmentPresence.getEquipmentPresenceCode());
                    formPageFragmentCallbacks.getQualityImplementation().getFilledValues().setEquipmentPresenceDescription(
                            equipmentPresence.getEquipmentPresenceDescription());
                }

            }


            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        obdPositionSpinner = (Spinner) rootView.findViewById(R.id.obdPositionSpinner);
        obdPositionSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentAdapter, View v, int position, long id) {
                // Any non-null item is stored as a whole Position object, including the
                // placeholder that updateView puts at index 0.
                Position obdPosition = obdPositionAdapter.getItem(position);

                if (obdPosition != null) {
                    formPageFragmentCallbacks.getQualityImplementation().getFilledValues().setPosition(obdPosition);
                }

            }


            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        resealableCoverSpinner = (Spinner) rootView.findViewById(R.id.reclosablePositionSpinner);
        resealableCoverSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentAdapter, View v, int position, long id) {
                ResealableCoverType resealableCover = resealableCoverAdapter.getItem(position);

                if (resealableCover != null) {
                    // Only the code is stored; updateView maps it back to the enum with
                    // getResealableCoverType.
                    formPageFragmentCallbacks.getQualityImplementation().getFilledValues().setResealableCover(resealableCover.getCode());
                }
            }


            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Holds every ResealableCoverType constant in declaration order. cacheData and
        // validateView treat the DUMMY constant as no answer.
        List<ResealableCoverType> resealableCoverTypeList = new ArrayList<>();

        ResealableCoverType[] resealableCoverTypes = ResealableCoverType.values();
        for (ResealableCoverType resealableCoverType : resealableCoverTypes) {
            resealableCoverTypeList.add(resealableCoverType);
        }

        // Built here but attached to the spinner only in updateView.
        resealableCoverAdapter = new ResealableCoverAdapter(getActivity(),
                R.layout.standard_spinner_item, resealableCoverTypeList);

        resealableCoverSpinner.setSelection(0);

        shortBeepSpinner = (Spinner) rootView.findViewById(R.id.shortBeepSpinner);
        shortBeepSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentAdapter, View v, int position, long id) {
                AnswerType installationAnswer = shortBeepAdapter.getItem(position);

                if (installationAnswer != null) {
                    formPageFragmentCallbacks.getQualityImplementation().getFilledValues().setInstallationShortBeep(
                            installationAnswer.getCode());
                }

            }


            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Each answer spinner gets its own adapter over AnswerType.getAnswerTypes(). cacheData
        // compares the selected item with AnswerType.DUMMY to decide between a code and null.
        shortBeepAdapter = new InstallationAnswerAdapter(getActivity(), R.layout.standard_spinner_item, AnswerType.getAnswerTypes());
        shortBeepSpinner.setSelection(0);

        longBeepSpinner = (Spinner) rootView.findViewById(R.id.longBeepSpinner);
        longBeepSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentAdapter, View v, int position, long id) {
                AnswerType installationAnswer = longBeepAdapter.getItem(position);

                if (installationAnswer != null) {
                    formPageFragmentCallbacks.getQualityImplementation().getFilledValues().setInstallationLongBeep(
                            installationAnswer.getCode());
                }

            }


            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        longBeepAdapter = new InstallationAnswerAdapter(getActivity(), R.layout.standard_spinner_item, AnswerType.getAnswerTypes());
        longBeepSpinner.setSelection(0);

        ecuErrorsSpinner = (Spinner) rootView.findViewById(R.id.ecuErrorsSpinner);
        ecuErrorsSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentAdapter, View v, int position, long id) {
                AnswerType installationAnswer = ecuErrorsAdapter.getItem(position);

                if (installationAnswer != null) {
                    formPageFragmentCallbacks.getQualityImplementation().getFilledValues().setInstallationECUErrors(
                            installationAnswer.getCode());
                }

            }


            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        ecuErrorsAdapter = new InstallationAnswerAdapter(getActivity(), R.layout.standard_spinner_item, AnswerType.getAnswerTypes());
        ecuErrorsSpinner.setSelection(0);

        threeShortBeepsSpinner = (Spinner) rootView.findViewById(R.id.threeShortBeepsSpinner);
        threeShortBeepsSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentAdapter, View v, int position, long id) {
                AnswerType installationAnswer = threeShortBeepsAdapter.getItem(position);

                if (installationAnswer != null) {
                    // The threeShortBeeps widgets feed the installation4ShortBeeps field.
                    // updateView, cacheData and validateView use the same pairing, so a change
                    // here must be made in all four places.
                    formPageFragmentCallbacks.getQualityImplementation().getFilledValues().setInstallation4ShortBeeps(
                            installationAnswer.getCode());
                }

            }


            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        threeShortBeepsAdapter = new InstallationAnswerAdapter(getActivity(), R.layout.standard_spinner_item, AnswerType.getAnswerTypes());

        threeShortBeepsSpinner.setSelection(0);

        deviceOnSpinner = (Spinner) rootView.findViewById(R.id.deviceOnSpinner);
        deviceOnSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentAdapter, View v, int position, long id) {
                AnswerType installationAnswer = deviceOnAdapter.getItem(position);

                if (installationAnswer != null) {
                    formPageFragmentCallbacks.getQualityImplementation().getFilledValues().setDeviceOn(installationAnswer.getCode());
                }

            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        deviceOnAdapter = new InstallationAnswerAdapter(getActivity(), R.layout.standard_spinner_item, AnswerType.getAnswerTypes());

        deviceOnSpinner.setSelection(0);

        activationCompletedSpinner = (Spinner) rootView.findViewById(R.id.activationCompletedSpinner);
        activationCompletedSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentAdapter, View v, int position, long id) {
                AnswerType installationAnswer = activationCompletedAdapter.getItem(position);

                if (installationAnswer != null) {
                    formPageFragmentCallbacks.getQualityImplementation().getFilledValues().setActivationCompleted(
                            installationAnswer.getCode());
                }

            }


            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        activationCompletedAdapter = new InstallationAnswerAdapter(getActivity(),
                R.layout.standard_spinner_item, AnswerType.getAnswerTypes());

        activationCompletedSpinner.setSelection(0);

        cablingTypeSpinner = (Spinner) rootView.findViewById(R.id.cablingTypeSpinner);
        cablingTypeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentAdapter, View v, int position, long id) {
                CablingType cablingType = cablingTypeAdapter.getItem(position);

                if (cablingType != null) {
                    formPageFragmentCallbacks.getQualityImplementation().getFilledValues().setCablingType(
                            cablingType.getCablingTypeCode());
                }
            }


            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Created empty here. updateView replaces it with a filled adapter when the requirements
        // carry a cabling type list.
        cablingTypeAdapter = new CablingTypeAdapter(getActivity(), R.layout.standard_spinner_item);
        cablingTypeSpinner.setSelection(0);

        stabilitySeekBar = (CobraSeekBar) rootView.findViewById(R.id.stabilitySeekBar);
        // The bar runs from 0 to 2, which gives three positions. The stored stability is the index
        // plus one, so 1 to 3; for example, progress 2 is stored as 3.
        stabilitySeekBar.getBar().incrementProgressBy(1);
        stabilitySeekBar.getBar().setMax(2);
        stabilitySeekBar.getBar().setProgress(0);
        stabilitySeekBar.getBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int index, boolean fromTouch) {
                // These null checks matter because the listener can fire before a quality
                // implementation or its filled values exist.
                if (formPageFragmentCallbacks.getQualityImplementation() != null
                        && formPageFragmentCallbacks.getQualityImplementation().getFilledValues() != null) {
                    formPageFragmentCallbacks.getQualityImplementation().getFilledValues().setDongleStability(index + 1);
                }
            }


            public void onStartTrackingTouch(SeekBar seekBar) {
            }


            public void onStopTrackingTouch(SeekBar seekBar) {
            }

        });


        easinessRatingBar = (RatingBar) rootView.findViewById(R.id.easinessRatingBar);
        easinessRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (formPageFragmentCallbacks.getQualityImplementation() != null
                        && formPageFragmentCallbacks.getQualityImplementation().getFilledValues() != null) {
                    // The cast truncates, so a rating of 3.5 is stored as 3.
                    formPageFragmentCallbacks.getQualityImplementation().getFilledValues().setEasyInstallation((int) rating);
                }
            }
        });

        aestheticResultRatingBar = (RatingBar) rootView.findViewById(R.id.aestheticResultRatingBar);
        aestheticResultRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (formPageFragmentCallbacks.getQualityImplementation() != null
                        && formPageFragmentCallbacks.getQualityImplementation().getFilledValues() != null) {
                    formPageFragmentCallbacks.getQualityImplementation().getFilledValues().setAestheticResult((int) rating);
                }
            }
        });

        notes = (EditText) rootView.findViewById(R.id.notes);
        notes.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (formPageFragmentCallbacks.getQualityImplementation() != null
                        && formPageFragmentCallbacks.getQualityImplementation().getFilledValues() != null) {
                    // Stored untrimmed on every edit. cacheData trims the text before writing it.
                    formPageFragmentCallbacks.getQualityImplementation().getFilledValues().setNotes(s.toString());
                }
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Sets the inherited completion flag as soon as the view and its listeners exist.
        isComplete = true;

        return rootView;

    }

    

    /**
     * Rebuilds the requirement-driven adapters from qi, attaches all adapters to their spinners,
     * and selects each stored value. A null qi leaves the view unchanged.
     */
    private void updateView(QualityImplementation qi) {
        if (qi != null) {
            if (qi.getRequirements() != null) {
                if (qi.getRequirements().getEquipmentPresenceList() != null) {
                    // A fresh adapter on every call. Its placeholder at index 0 stands for
                    // "nothing chosen", so real entries start at index 1.
                    equipmentPresenceAdapter = new EquipmentPresenceAdapter(getActivity(), R.layout.standard_spinner_item);

                    // dummy item
                    equipmentPresenceAdapter.add(new EquipmentPresence());

                    // Copied in list order, so a list of n entries gives n + 1 adapter items.
                    for (EquipmentPresence equipmentPresence : qi.getRequirements().getEquipmentPresenceList()) {
                        equipmentPresenceAdapter.add(equipmentPresence);
                    }
                }

                if (qi.getRequirements().getCablingTypeList() != null) {
                    cablingTypeAdapter = new CablingTypeAdapter(getActivity(), R.layout.standard_spinner_item);

                    // dummy item
                    cablingTypeAdapter.add(new CablingType());

                    for (CablingType cablingType : qi.getRequirements().getCablingTypeList()) {
                        cablingTypeAdapter.add(cablingType);
                    }
                }

                // Built only when the requirements carry positions. Otherwise the adapter from an
                // earlier call, or null, is attached below.
                if (qi.getRequirements().getPositions() != null) {
                    obdPositionAdapter = new ObdPositionAdapter(getActivity(), R.layout.standard_spinner_item);

                    // dummy item
                    obdPositionAdapter.add(new Position());

                    for (Position position : qi.getRequirements().getPositions()) {
                        try {
                            // A fresh Position per entry, using the code as the description when
                            // the description is null; for example, code "A" with no description
                            // is shown as "A".
                            obdPositionAdapter.add(new Position(
                                    position.getPositionCode(),
                                    (position.getPositionDescription() != null ? position.getPositionDescription()
                                            : position.getPositionCode())));
                        } catch (Resources.NotFoundException e) {
                            // If building the entry throws Resources.NotFoundException, the code
                            // is used as both code and description, so the entry is never dropped.
                            obdPositionAdapter.add(new Position(position.getPositionCode(), position.getPositionCode()));
                        }
                    }
                }
            }

            QIFilledValues filledValues = qi.getFilledValues();

            // Attaching an adapter, like the selection calls that follow, can reach the listeners
            // above, which write the same values back into the filled values.
            equipmentPresenceSpinner.setAdapter(equipmentPresenceAdapter);
            if (filledValues != null && filledValues.getEquipmentPresenceCode() != null && !filledValues.getEquipmentPresenceCode().isEmpty()) {
                EquipmentPresence equipmentPresence = new EquipmentPresence(filledValues.getEquipmentPresenceCode(),
                        filledValues.getEquipmentPresenceDescription());
                // The probe is a new object, so the match relies on EquipmentPresence's equals.
                // ArrayAdapter.getPosition returns -1 when nothing matches.
                equipmentPresenceSpinner.setSelection(equipmentPresenceAdapter.getPosition(equipmentPresence));
            }

            obdPositionSpinner.setAdapter(obdPositionAdapter);
            if (filledValues != null && filledValues.getPosition() != null) {
                // The stored Position object is looked up with the adapter's equality check, in
                // the same way.
                obdPositionSpinner.setSelection(obdPositionAdapter.getPosition(filledValues.getPosition()));
            }


            // Zero counts as unset, so the rating bar keeps whatever it already shows.
            if (filledValues != null && filledValues.getAestheticResult() > 0) {
                aestheticResultRatingBar.setProgress(filledValues.getAestheticResult());
            }

            if (filledValues != null && filledValues.getEasyInstallation() > 0) {
                easinessRatingBar.setProgress(filledValues.getEasyInstallation());
            }

            resealableCoverSpinner.setAdapter(resealableCoverAdapter);
            if (filledValues != null && filledValues.getResealableCover() != null) {
                // Maps the stored code back to the enum. A null result means the code is unknown,
                // and the selection is then left as it is.
                ResealableCoverType resealableCoverType = ResealableCoverType.getResealableCoverType(filledValues.getResealableCover());

                if (resealableCoverType != null) {
                    resealableCoverSpinner.setSelection(resealableCoverAdapter.getPosition(resealableCoverType));
                }
            }

            shortBeepSpinner.setAdapter(shortBeepAdapter);
            if (filledValues != null && filledValues.getInstallationShortBeep() != null) {
                // Each answer spinner follows this pattern: stored code, then AnswerType, then
                // adapter index, skipping codes that getAnswerType does not recognise.
                AnswerType answerType = AnswerType.getAnswerType(filledValues.getInstallationShortBeep());

                if (answerType != null) {
                    shortBeepSpinner.setSelection(shortBeepAdapter.getPosition(answerType));
                }
            }

            longBeepSpinner.setAdapter(longBeepAdapter);
            if (filledValues != null && filledValues.getInstallationLongBeep() != null) {
                AnswerType answerType = AnswerType.getAnswerType(filledValues.getInstallationLongBeep());

                if (answerType != null) {
                    longBeepSpinner.setSelection(longBeepAdapter.getPosition(answerType));
                }
            }

            ecuErrorsSpinner.setAdapter(ecuErrorsAdapter);
            if (filledValues != null && filledValues.getInstallationECUErrors() != null) {
                AnswerType answerType = AnswerType.getAnswerType(filledValues.getInstallationECUErrors());

                if (answerType != null) {
                    ecuErrorsSpinner.setSelection(ecuErrorsAdapter.getPosition(answerType));
                }
            }

            threeShortBeepsSpinner.setAdapter(threeShortBeepsAdapter);
            if (filledValues != null && filledValues.getInstallation4ShortBeeps() != null) {
                AnswerType answerType = AnswerType.getAnswerType(filledValues.getInstallation4ShortBeeps());

                if (answerType != null) {
                    threeShortBeepsSpinner.setSelection(threeShortBeepsAdapter.getPosition(answerType));
                }
            }

            deviceOnSpinner.setAdapter(deviceOnAdapter);
            if (filledValues != null && filledValues.getDeviceOn() != null) {
                AnswerType answerType = AnswerType.getAnswerType(filledValues.getDeviceOn());

                if (answerType != null) {
                    deviceOnSpinner.setSelection(deviceOnAdapter.getPosition(answerType));
                }
            }

            activationCompletedSpinner.setAdapter(activationCompletedAdapter);
            if (filledValues != null && filledValues.getActivationCompleted() != null) {
                AnswerType answerType = AnswerType.getAnswerType(filledValues.getActivationCompleted());

                if (answerType != null) {
                    activationCompletedSpinner.setSelection(activationCompletedAdapter.getPosition(answerType));
                }
            }

            cablingTypeSpinner.setAdapter(cablingTypeAdapter);
            if (filledValues != null && filledValues.getCablingType() != null && !filledValues.getCablingType().isEmpty()) {
                // The probe carries only the code with a null description, so the lookup depends
                // on how CablingType compares entries.
                CablingType cablingType = new CablingType(filledValues.getCablingType(), null);
                cablingTypeSpinner.setSelection(cablingTypeAdapter.getPosition(cablingType));
            }

            if (filledValues != null && filledValues.getDongleStability() > 0) {
                // Undoes the +1 applied when the value was stored; for example, stored 3 puts the
                // bar at 2.
                stabilitySeekBar.setBarProgress(filledValues.getDongleStability() - 1);
            }

            if (filledValues != null && filledValues.getNotes() != null) {
                // setText fires the TextWatcher, which writes the same text back into the filled
                // values.
                notes.setText(filledValues.getNotes());
            }
        }
    }


    @Override
    public void cacheData() {
        ContentValues contentValues = new ContentValues();

        // Reads the item at the spinner's current index. The placeholder's code is written as is.
        if (equipmentPresenceAdapter.getItem(equipmentPresenceSpinner.getSelectedItemPosition()) != null) {
            contentValues.put("equipment_presence_code",
                    equipmentPresenceAdapter.getItem(equipmentPresenceSpinner.getSelectedItemPosition()).getEquipmentPresenceCode());
        }

        DeviceType deviceType = formPageFragmentCallbacks.getQualityImplementation().getDeviceType();

        // When OBD is not supported, the location, rating and notes columns are nulled and every
        // signal answer is forced to NO, whatever the hidden widgets still show.
        if (!mCallbacks.isOBDsupported()) {
            contentValues.putNull("position_code");
            contentValues.putNull("resealableCover");
            contentValues.putNull("dongleStability");
            contentValues.putNull("easyInstallation");
            contentValues.putNull("aestheticResult");
            contentValues.putNull("notes");
            // Only OBD_EASYFIT records the fixed code "IMPOSSIBLE_TO_INSTALL" for cabling; every
            // other type stores null.
            if (deviceType.equals(DeviceType.OBD_EASYFIT)) {
                contentValues.put("cabling_type", "IMPOSSIBLE_TO_INSTALL");
            } else {
                contentValues.putNull("cabling_type");
            }

            contentValues.put("installationShortBeep", AnswerType.NO.getCode());
            contentValues.put("installationLongBeep", AnswerType.NO.getCode());
            contentValues.put("installationECUErrors", AnswerType.NO.getCode());
            contentValues.put("installation4ShortBeeps", AnswerType.NO.getCode());
            contentValues.put("deviceOn", AnswerType.NO.getCode());
            contentValues.put("activationCompleted", AnswerType.NO.getCode());

        } else {

            // Only the current type's columns are put. Columns that belong to other types are left
            // out of the values entirely rather than nulled.
            switch (deviceType) {
                case OBD_1X:
                    // A DUMMY selection is written as null, so an unanswered question clears the
                    // column instead of keeping an old value.
                    if (!shortBeepAdapter.getItem(shortBeepSpinner.getSelectedItemPosition()).equals(AnswerType.DUMMY)) {
                        contentValues.put("installationShortBeep",
                                shortBeepAdapter.getItem(shortBeepSpinner.getSelectedItemPosition()).getCode());
                    } else {
                        contentValues.putNull("installationShortBeep");
                    }

                    if (!longBeepAdapter.getItem(longBeepSpinner.getSelectedItemPosition()).equals(AnswerType.DUMMY)) {
                        contentValues.put("installationLongBeep",
                                longBeepAdapter.getItem(longBeepSpinner.getSelectedItemPosition()).getCode());
                    } else {
                        contentValues.putNull("installationLongBeep");
                    }

                    if (!ecuErrorsAdapter.getItem(ecuErrorsSpinner.getSelectedItemPosition()).equals(AnswerType.DUMMY)) {
                        contentValues.put("installationECUErrors",
                                ecuErrorsAdapter.getItem(ecuErrorsSpinner.getSelectedItemPosition()).getCode());
                    } else {
                        contentValues.putNull("installationECUErrors");
                    }

                    if (!threeShortBeepsAdapter.getItem(threeShortBeepsSpinner.getSelectedItemPosition()).equals(AnswerType.DUMMY)) {
                        contentValues.put("installation4ShortBeeps",
                                threeShortBeepsAdapter.getItem(threeShortBeepsSpinner.getSelectedItemPosition()).getCode());
                    } else {
                        contentValues.putNull("installation4ShortBeeps");
                    }
                    break;
                case OBD_EASYFIT:
                    // Reads the selected item directly, unlike the OBD_1X branch; the
                    // DUMMY-to-null rule is the same.
                    AnswerType deviceOnAT = (AnswerType) deviceOnSpinner.getSelectedItem();
                    if (!deviceOnAT.equals(AnswerType.DUMMY)) {
                        contentValues.put("deviceOn", deviceOnAT.getCode());
                    } else {
                        contentValues.putNull("deviceOn");
                    }

                    AnswerType activationCompletedAT = (AnswerType) activationCompletedSpinner.getSelectedItem();
                    if (!activationCompletedAT.equals(AnswerType.DUMMY)) {
                        contentValues.put("activationCompleted", activationCompletedAT.getCode());
                    } else {
                        contentValues.putNull("activationCompleted");
                    }

                    // The placeholder at index 0 is the one most likely to have a null code; any
                    // item with a null code is written as null.
                    CablingType cablingType = (CablingType) cablingTypeSpinner.getSelectedItem();
                    if (cablingType.getCablingTypeCode() != null) {
                        contentValues.put("cabling_type", cablingType.getCablingTypeCode());
                    } else {
                        contentValues.putNull("cabling_type");
                    }
                    break;
                case OBD_EMBEDDED:
                    // OK and OK_DIAGNOSTICS both give YES, KO and KO_DIAGNOSTICS give NO, and
                    // YES_WITHOUT_DIAGNOSTIC keeps that meaning. SCAN, the starting status,
                    // INIT_DEVICE and every other status give null.
                    if (diagnosticProcessStatus.equals(DiagnosticProcessStatus.OK_DIAGNOSTICS) || diagnosticProcessStatus.equals(DiagnosticProcessStatus.OK)) {
                        contentValues.put("diagnostic_check", DiagnosticCheckFinalResultType.YES.getCode());
                    } else if (diagnosticProcessStatus.equals(DiagnosticProcessStatus.KO_DIAGNOSTICS) || diagnosticProcessStatus.equals(DiagnosticProcessStatus.KO)) {
                        contentValues.put("diagnostic_check", DiagnosticCheckFinalResultType.NO.getCode());
                    } else if (diagnosticProcessStatus.equals(DiagnosticProcessStatus.YES_WITHOUT_DIAGNOSTIC)) {
                        contentValues.put("diagnostic_check", DiagnosticCheckFinalResultType.YES_WITHOUT_DIAGNOSTIC.getCode());
                    } else {
                        contentValues.putNull("diagnostic_check");
                    }
                    break;
                default:
                    // Reached for DUMMY or any type not handled above. The exception propagates
                    // out of cacheData and nothing is persisted.
                    throw new IllegalArgumentException("deviceType " + deviceType + " not supported");
            }

            // Written even when the placeholder is selected, using whatever code that placeholder
            // carries.
            contentValues.put("position_code", obdPositionAdapter.getItem(obdPositionSpinner.getSelectedItemPosition()).getPositionCode());

            if (!resealableCoverAdapter.getItem(resealableCoverSpinner.getSelectedItemPosition()).equals(ResealableCoverType.DUMMY)) {
                contentValues.put("resealableCover",
                        resealableCoverAdapter.getItem(resealableCoverSpinner.getSelectedItemPosition()).getCode());
            } else {
                contentValues.putNull("resealableCover");
            }

            // Uses the same +1 mapping as the seek bar listener, so a bar at index 0 stores 1.
            contentValues.put("dongleStability", stabilitySeekBar.getBar().getProgress() + 1);
            // Both ratings are read as the bar's progress, not as the value the listeners stored.
            contentValues.put("easyInstallation", easinessRatingBar.getProgress());
            contentValues.put("aestheticResult", aestheticResultRatingBar.getProgress());

            // Blank or whitespace-only notes are left out of the values rather than nulled;
            // non-blank notes are stored trimmed.
            if (notes.getText().toString().trim().length() > 0) {
                contentValues.put("notes", notes.getText().toString().trim());
            }
        }

        try {
            // The row is chosen by the shared operation code. On ContentProviderException an alert
            // is shown and the method returns normally, without retrying.
            QualityImplementationDAO.updateQualityImplementation(getActivity(),
                    formPageFragmentCallbacks.getQualityImplementation().getOperationCode(), contentValues);
        } catch (ContentProviderException cpex) {
            ViewUtils.showAlertDialog(getActivity(), getString(R.string.error_dialog_title),
                    getString(R.string.error_datacollection_db_android));
        }
    }


    @Override
    public boolean validateView() {
        // Validation runs on a separate QualityImplementation, so the shared one is not changed by
        // validating. Only the device type and the widget values set below are copied onto it.
        QualityImplementation qiToBeValidated = new QualityImplementation();
        qiToBeValidated.setDeviceType(formPageFragmentCallbacks.getQualityImplementation().getDeviceType());
        QIFilledValues filledValuesToBeValidated = qiToBeValidated.getFilledValues();

        // The equipment code is copied raw, including the placeholder's code when index 0 is
        // selected.
        filledValuesToBeValidated.setEquipmentPresenceCode(((EquipmentPresence) equipmentPresenceSpinner.getSelectedItem()).getEquipmentPresenceCode());

        AnswerType shortBeepAnswerType = ((AnswerType) shortBeepSpinner.getSelectedItem());
        // For each answer spinner, a dummy item becomes null, so the helper sees the question as
        // unanswered.
        filledValuesToBeValidated.setInstallationShortBeep((shortBeepAnswerType.isDummy() ? null : shortBeepAnswerType.getCode()));
        AnswerType longBeepAnswerType = ((AnswerType) longBeepSpinner.getSelectedItem());
        filledValuesToBeValidated.setInstallationLongBeep((longBeepAnswerType.isDummy() ? null : longBeepAnswerType.getCode()));
        AnswerType threeShortBeepsAnswerType = ((AnswerType) threeShortBeepsSpinner.getSelectedItem());
        filledValuesToBeValidated.setInstallation4ShortBeeps((threeShortBeepsAnswerType.isDummy() ? null : threeShortBeepsAnswerType.getCode()));
        AnswerType ecuErrorsAnswerType = ((AnswerType) ecuErrorsSpinner.getSelectedItem());
        filledValuesToBeValidated.setInstallationECUErrors((ecuErrorsAnswerType.isDummy() ? null : ecuErrorsAnswerType.getCode()));
        AnswerType deviceOnAnswerType = ((AnswerType) deviceOnSpinner.getSelectedItem());
        filledValuesToBeValidated.setDeviceOn((deviceOnAnswerType.isDummy() ? null : deviceOnAnswerType.getCode()));
        AnswerType activationCompletedAnswerType = ((AnswerType) activationCompletedSpinner.getSelectedItem());
        filledValuesToBeValidated.setActivationCompleted((activationCompletedAnswerType.isDummy() ? null : activationCompletedAnswerType.getCode()));

        // The cabling code is copied without a dummy check; the placeholder contributes its own
        // code.
        filledValuesToBeValidated.setCablingType(((CablingType) cablingTypeSpinner.getSelectedItem()).getCablingTypeCode());
        // The whole selected Position object is copied, placeholder included.
        filledValuesToBeValidated.setPosition(((Position) obdPositionSpinner.getSelectedItem()));
        ResealableCoverType resealableCoverType = (ResealableCoverType) resealableCoverSpinner.getSelectedItem();
        filledValuesToBeValidated.setResealableCover((resealableCoverType.isDummy() ? null : resealableCoverType.getCode()));
        // Uses the status's own classification methods. A status that matches none of the three,
        // for example SCAN, leaves the diagnostic check unset.
        if (diagnosticProcessStatus != null) {
            if (diagnosticProcessStatus.isOkDiagnistics()) {
                filledValuesToBeValidated.setDiagnosticCheck(DiagnosticCheckFinalResultType.YES);
            } else if (diagnosticProcessStatus.isOkWithoutDiagnistics()) {
                filledValuesToBeValidated.setDiagnosticCheck(DiagnosticCheckFinalResultType.YES_WITHOUT_DIAGNOSTIC);
            } else if (diagnosticProcessStatus.isKoDiagnistics()) {
                filledValuesToBeValidated.setDiagnosticCheck(DiagnosticCheckFinalResultType.NO);
            }
        }

        // The helper returns a message; one that is empty or only whitespace means the page
        // passed.
        String errorMessage = QualityImplementationHelper.validate(getActivity(), qiToBeValidated);

        if (errorMessage.trim().length() > 0) {
            // Shows the trimmed message and reports failure, so the caller can keep the user on
            // this page.
            Toast.makeText(getActivity(), errorMessage.trim(), Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }


    @Override
    protected void onHideForm() {
    }


    @Override
    protected void onDataLoaded(QualityImplementation qi) {
        // Every data load goes through the full rebuild in updateView.
        updateView(qi);
    }

    /**
     * Hides the section for the given type and then the shared sections, and tells the host that
     * OBD is not supported. For a type not listed it returns early, so neither the shared sections
     * nor the host flag change.
     */
    private void updateViewOnOBDNotSupported(DeviceType deviceType) {
        switch (deviceType) {
            case OBD_1X:
                getView().findViewById(R.id.installationSignalsContainer).setVisibility(View.GONE);
                break;
            case OBD_EASYFIT:
                getView().findViewById(R.id.easyFitSignalsContainer).setVisibility(View.GONE);
                getView().findViewById(R.id.cablingTypeContainer).setVisibility(View.GONE);
                break;
            case OBD_EMBEDDED:
                // For OBD_EMBEDDED, hiding means removing the child diagnostic fragment, not only
                // hiding its container.
                removeDiagnosticCheckSection();
                break;
            default:
                return;
        }

        getView().findViewById(R.id.obd_position_container).setVisibility(View.GONE);
        getView().findViewById(R.id.ratings_container).setVisibility(View.GONE);
        getView().findViewById(R.id.resealableCoverContainer).setVisibility(View.GONE);
        getView().findViewById(R.id.stabilityContainer).setVisibility(View.GONE);
        getView().findViewById(R.id.notesContainer).setVisibility(View.GONE);

        // cacheData reads this flag through mCallbacks to decide which columns to persist.
        mCallbacks.setOBDsupported(false);
    }

    /**
     * Mirror of updateViewOnOBDNotSupported. It also shows the next-step button, which the
     * not-supported path does not do.
     */
    private void updateViewOnOBDSupported(DeviceType deviceType) {
        switch (deviceType) {
            case OBD_1X:
                getView().findViewById(R.id.installationSignalsContainer).setVisibility(View.VISIBLE);
                break;
            case OBD_EASYFIT:
                getView().findViewById(R.id.easyFitSignalsContainer).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.cablingTypeContainer).setVisibility(View.VISIBLE);
                break;
            case OBD_EMBEDDED:
                // Adds the child diagnostic fragment if none is present; calling it again does not
                // add a second one.
                addDiagnosticCheckSection();
                break;
            default:
                return;
        }

        getView().findViewById(R.id.obd_position_container).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.ratings_container).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.resealableCoverContainer).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.stabilityContainer).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.notesContainer).setVisibility(View.VISIBLE);

        mCallbacks.setOBDsupported(true);
        // Only this path calls showNextStepButton.
        formPageFragmentCallbacks.showNextStepButton();
    }

    @Override
    public void onDeviceTypeChanged(DeviceType deviceTypeTo) {
        // Runs first so that the adapters exist and match the current requirements before the
        // equipment list is rebuilt.
        updateView(formPageFragmentCallbacks.getQualityImplementation());

        QualityImplementation qi = formPageFragmentCallbacks.getQualityImplementation();

        // Captured before the adapter is cleared, because clearing drops the selected item.
        EquipmentPresence oldEquipmentPresence = (EquipmentPresence) equipmentPresenceSpinner.getSelectedItem();
        boolean selectionOldEquipmentPresence = false;

        switch (deviceTypeTo) {
            case OBD_1X:
                getView().findViewById(R.id.installationSignalsContainer).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.easyFitSignalsContainer).setVisibility(View.GONE);
                getView().findViewById(R.id.cablingTypeContainer).setVisibility(View.GONE);
                removeDiagnosticCheckSection();

                // The adapter is null only if no requirements list has ever been loaded; in that
                // case the list is left alone.
                if (equipmentPresenceAdapter != null) {
                    List<EquipmentPresence> eqList = new ArrayList<>();
                    for (EquipmentPresence eq : qi.getRequirements().getEquipmentPresenceList()) {
                        eqList.add(eq);

                        if (eq.equals(oldEquipmentPresence)) {
                            selectionOldEquipmentPresence = true;
                        }
                    }
                    // Cleared and refilled in place, because the spinner already holds this
                    // adapter instance.
                    equipmentPresenceAdapter.clear();

                    // dummy item
                    equipmentPresenceAdapter.add(new EquipmentPresence());
                    for (EquipmentPresence equipmentPresence : eqList) {
                        equipmentPresenceAdapter.add(equipmentPresence);
                    }
                    equipmentPresenceAdapter.notifyDataSetChanged();
                }

                break;
            case OBD_EASYFIT:
                getView().findViewById(R.id.installationSignalsContainer).setVisibility(View.GONE);
                getView().findViewById(R.id.easyFitSignalsContainer).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.cablingTypeContainer).setVisibility(View.VISIBLE);
                removeDiagnosticCheckSection();

                if (equipmentPresenceAdapter != null) {
                    List<EquipmentPresence> eqList = new ArrayList<>();
                    for (EquipmentPresence eq : qi.getRequirements().getEquipmentPresenceList()) {
                        // OBD_EASYFIT does not offer "SUPPORT_PROFESSIONAL_INSTALLER" or entries
                        // with a null code. If the old choice was one of these, it is not
                        // restored.
                        if (eq.getEquipmentPresenceCode() != null && !eq.getEquipmentPresenceCode().equals("SUPPORT_PROFESSIONAL_INSTALLER")) {
                            eqList.add(eq);

                            if (eq.equals(oldEquipmentPresence)) {
                                selectionOldEquipmentPresence = true;
                            }
                        }
                    }
                    equipmentPresenceAdapter.clear();

                    // dummy item
                    equipmentPresenceAdapter.add(new EquipmentPresence());

                    for (EquipmentPresence equipmentPresence : eqList) {
                        equipmentPresenceAdapter.add(equipmentPresence);
                    }
                    equipmentPresenceAdapter.notifyDataSetChanged();
                }

                break;

            case OBD_EMBEDDED:
                getView().findViewById(R.id.installationSignalsContainer).setVisibility(View.GONE);
                getView().findViewById(R.id.easyFitSignalsContainer).setVisibility(View.GONE);
                getView().findViewById(R.id.cablingTypeContainer).setVisibility(View.GONE);
                addDiagnosticCheckSection();

                if (equipmentPresenceAdapter != null) {
                    List<EquipmentPresence> eqList = new ArrayList<>();
                    for (EquipmentPresence eq : qi.getRequirements().getEquipmentPresenceList()) {
                        eqList.add(eq);

                        if (eq.equals(oldEquipmentPresence)) {
                            selectionOldEquipmentPresence = true;
                        }
                    }
                    equipmentPresenceAdapter.clear();

                    // dummy item
                    equipmentPresenceAdapter.add(new EquipmentPresence());
                    for (EquipmentPresence equipmentPresence : eqList) {
                        equipmentPresenceAdapter.add(equipmentPresence);
                    }
                    equipmentPresenceAdapter.notifyDataSetChanged();
                }
                break;
            // DUMMY hides the whole form and returns before the OBD-supported decision, so the
            // host's flag is left unchanged.
            case DUMMY:
                getView().findViewById(R.id.mainContainer).setVisibility(View.INVISIBLE);
                return;
            default:
                // Any type not handled above is rejected.
                throw new IllegalArgumentException("deviceType " + deviceTypeTo + " not supported");
        }

        // Update selected item
        boolean obdSupported = true;

        // Restores the earlier choice when the new list still offers it; otherwise selects the
        // placeholder at index 0. For example, switching to OBD_EASYFIT with
        // "SUPPORT_PROFESSIONAL_INSTALLER" chosen resets to index 0 and shows the supported
        // layout.
        if (selectionOldEquipmentPresence) {
            equipmentPresenceSpinner.setSelection(equipmentPresenceAdapter.getPosition(oldEquipmentPresence));
            // Only a restored "NOT_SUPPORTED" choice produces the not-supported layout; a reset to
            // index 0 always shows the supported one.
            obdSupported = !oldEquipmentPresence.getEquipmentPresenceCode().equals("NOT_SUPPORTED");
        } else {
            equipmentPresenceSpinner.setSelection(0);
        }

        if (obdSupported) {
            updateViewOnOBDSupported(deviceTypeTo);
        } else {
            updateViewOnOBDNotSupported(deviceTypeTo);
        }

        // Makes the form visible again after an earlier DUMMY type hid it.
        getView().findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    /**
     * Shows the container and adds the diagnostic fragment at most once, under a fixed tag. The
     * tag lets onActivityCreated find the fragment again after recreation.
     */
    private void addDiagnosticCheckSection() {
        diagnosticFragmentContainer.setVisibility(View.VISIBLE);

        if (diagnosticEmbeddedFragment == null) {

            diagnosticEmbeddedFragment = new DiagnosticEmbeddedFragment();
            // FragmentTransaction.commit schedules the add rather than running it at once, so the
            // child is not yet attached when this method returns.
            getChildFragmentManager().beginTransaction().add(R.id.diagnosticCheckContainer, diagnosticEmbeddedFragment,
                    getString(R.string.tag_diagnostic_embedded_fragment)).commit();
        }
    }

    /**
     * Hides the container, removes the child if one is present and drops the reference, so a later
     * add creates a new fragment.
     */
    private void removeDiagnosticCheckSection() {
        diagnosticFragmentContainer.setVisibility(View.GONE);

        if (diagnosticEmbeddedFragment != null) {
            getChildFragmentManager().beginTransaction().remove(diagnosticEmbeddedFragment).commit();
            diagnosticEmbeddedFragment = null;
        }
    }

    /**
     * Bundle keys for the diagnostic state that this page holds for the child fragment.
     */
    private static final String STATE_KEY_SERIAL_NUMBER = "STATE_KEY_SERIAL_NUMBER";
    private static final String STATE_KEY_CORRELATION_ID = "STATE_KEY_CORRELATION_ID";
    private static final String STATE_KEY_DIAGNOSTIC_PROCESS_STATUS = "STATE_KEY_DIAGNOSTIC_PROCESS_STATUS";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The status is stored as a Serializable enum value, next to the serial number and
        // correlation id.
        outState.putSerializable(STATE_KEY_DIAGNOSTIC_PROCESS_STATUS, diagnosticProcessStatus);
        outState.putString(STATE_KEY_SERIAL_NUMBER, this.serialNumber);
        outState.putString(STATE_KEY_CORRELATION_ID, this.correlationId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Recovers the child reference and the diagnostic state after the fragment is recreated.
        // It runs before onResume, so the values are in place when the view is refreshed.
        super.onActivityCreated(savedInstanceState);

        // A diagnostic fragment restored by the child fragment manager is picked up again here.
        if (diagnosticEmbeddedFragment == null) {
            diagnosticEmbeddedFragment = (DiagnosticEmbeddedFragment) getChildFragmentManager()
                    .findFragmentByTag(getString(R.string.tag_diagnostic_embedded_fragment));
        }

        if (savedInstanceState != null) {
            // Restored only when a saved bundle exists; on a fresh creation the status stays at
            // SCAN.
            this.diagnosticProcessStatus = (DiagnosticProcessStatus) savedInstanceState
                    .getSerializable(STATE_KEY_DIAGNOSTIC_PROCESS_STATUS);

            this.serialNumber = savedInstanceState.getString(STATE_KEY_SERIAL_NUMBER);
            this.correlationId = savedInstanceState.getString(STATE_KEY_CORRELATION_ID);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        // Only a successful result for the diagnostic scanner's request code is handled; cancelled
        // scans and other requests are ignored.
        if (requestCode == DiagnosticEmbeddedFragment.SCANNER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The scanned text is trimmed before it is stored or passed on.
            serialNumber = dataIntent.getStringExtra("SCAN_RESULT").trim();
            // A successful scan moves the diagnostic flow to device initialisation.
            diagnosticProcessStatus = DiagnosticProcessStatus.INIT_DEVICE;

            if (diagnosticEmbeddedFragment != null) {
                // Passes the serial to the child only if it exists; otherwise the serial and
                // status are still kept here for later use.
                diagnosticEmbeddedFragment.handleSerialNumberScanSuccess(serialNumber);
            }
        }
    }

    @Override
    public DeviceType getDeviceType() {
        // Read from the shared quality implementation on each call, so the child always sees the
        // current type.
        return formPageFragmentCallbacks.getQualityImplementation().getDeviceType();
    }

    @Override
    public String getScannedSerialNumber() {
        // Returns the serial from the last successful scan, or from restored state, or whatever
        // the child last set.
        return serialNumber;
    }

    @Override
    public String getDiagnosticCorrelationId() {
        return correlationId;
    }

    @Override
    public DiagnosticProcessStatus getDiagnosticProcessStatus() {
        return diagnosticProcessStatus;
    }

    @Override
    public void setDiagnosticCorrelationId(String correlationId) {
        // Set by the child; it is saved with the page state so a recreated child can read it back.
        this.correlationId = correlationId;

    }

    @Override
    public void setDiagnosticProcessStatus(DiagnosticProcessStatus diagnosticProcessStatus) {
        // The child drives status changes through this setter. The value then feeds cacheData and
        // validateView.
        this.diagnosticProcessStatus = diagnosticProcessStatus;
    }

    @Override
    public void setScannedSerialNumber(String serialNumber) {
        // Lets the child replace or clear the serial that onActivityResult stored.
        this.serialNumber = serialNumber;
    }
}
