/*
 * Shows and checks the general vehicle data of a document section: VIN, plate number, fuel type
 * and distance reading. onCreateView builds the inputs and hides or marks optional fields from the
 * requirements supplied by sectionFragmentCallbacks. refreshView then loads the stored values
 * through ValidationDAO and remembers them in the last* fields. Each text change or spinner pick
 * compares the new value with its remembered one to raise the inherited modified flag, then reruns
 * validateForm, which reports the result for SectionType.GENERIC_DATA. saveState passes the values
 * of the visible containers to cacheData.
 */
package com.ralroren.cobrainstallatori.feature.datacollection.compile.general;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.customview.AlertDialogFragment;
import com.ralroren.cobrainstallatori.data.dao.ValidationDAO;
import com.ralroren.cobrainstallatori.feature.datacollection.SectionFragment;
import com.ralroren.cobrainstallatori.feature.datacollection.tabwidget.SectionType;
import com.ralroren.cobrainstallatori.model.VehicleKeyType;
import com.ralroren.cobrainstallatori.model.datacollection.VehicleFuel;
import com.ralroren.cobrainstallatori.model.datacollection.validate.DocumentsCollectionRequirements;
import com.ralroren.cobrainstallatori.model.datacollection.validate.Validation;
import com.ralroren.cobrainstallatori.model.datacollection.validate.Visibility;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

public class ValGeneralFragment extends SectionFragment {

    private LinearLayout chassisContainer;
    private LinearLayout plateNumberContainer;
    private EditText vinInput;
    private TextView vinInputLabel;
    private EditText plateInput;
    private TextView plateInputLabel;
    private LinearLayout kmContainer;
    private EditText kmInput;
    private LinearLayout fuelTypeContainer;
    private Spinner vehicleFuelSpinner;
    private VehicleFuelAdapter vehicleFuelAdapter;
    private TextView distanceUnitLabel;
    /**
     * Values last loaded by refreshView. They stay null until the first load, and while one is
     * null no edit of its input sets modified.
     */
    private String lastVin;
    private String lastPlate;
    private String lastKm;
    private VehicleFuel lastVehicleFuel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so the remembered last* values survive
        // while onCreateView rebuilds the views.
        setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_val_general, container, false);

        chassisContainer = (LinearLayout) view.findViewById(R.id.general_chassis_container);
        vinInputLabel = (TextView) view.findViewById(R.id.vin_label);
        vinInput = (EditText) view.findViewById(R.id.vin);
        vinInput.addTextChangedListener(new ValGeneralTextWatcher(vinInput));
        // Upper-cases typed letters and caps the input at 17 characters, the exact length the
        // pattern in validateVin requires.
        vinInput.setFilters( new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(17){}} );

        plateNumberContainer = (LinearLayout) view.findViewById(R.id.general_plate_number_container);
        plateInputLabel = (TextView) view.findViewById(R.id.plate_label);
        plateInput = (EditText) view.findViewById(R.id.plateNumber);
        plateInput.addTextChangedListener(new ValGeneralTextWatcher(plateInput));

        kmContainer = (LinearLayout) view.findViewById(R.id.general_km_container);
        kmInput = (EditText) view.findViewById(R.id.kmInput);
        kmInput.addTextChangedListener(new ValGeneralTextWatcher(kmInput));

        fuelTypeContainer = (LinearLayout) view.findViewById(R.id.general_fuel_type_container);
        vehicleFuelSpinner = (Spinner) view.findViewById(R.id.supply_spinner);
        // The adapter is rebuilt on every onCreateView. Its first item is a blank VehicleFuel,
        // which validateForm treats as no fuel chosen because it has no code.
        vehicleFuelAdapter = new VehicleFuelAdapter(this.getActivity(), R.layout.standard_spinner_item);
        fillVehicleFuelAdapter();
        vehicleFuelSpinner.setAdapter(vehicleFuelAdapter);
        vehicleFuelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int i, long l) {
                VehicleFuel selectedFuel = (VehicleFuel) vehicleFuelSpinner.getItemAtPosition(i);
                // A null lastVehicleFuel means nothing has been loaded yet, so the pick is not
                // counted as a change. Otherwise any fuel different from the loaded one sets
                // modified.
                if(lastVehicleFuel != null) {
                    if (!selectedFuel.equals(lastVehicleFuel)) {
                        modified = true;
                    }
                }

                validateForm();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        distanceUnitLabel = (TextView) view.findViewById(R.id.distanceUnitLabel);

        // Must run after every view above is found, since it hides containers and rewrites labels.
        setVisibility();

		return view;
	}
    

	/**
	 * Each entry of the vehicle_fuel_types array is both the fuel code and the name of a string
	 * resource, found with getIdentifier, that gives its description. A name with no matching
	 * string resource yields id 0, and getString then throws. The placeholder is added first, so
	 * it sits at position 0, the spinner's default selection.
	 */
	private void fillVehicleFuelAdapter() {
		String[] listItems = getResources().getStringArray(R.array.vehicle_fuel_types);
		vehicleFuelAdapter.add(new VehicleFuel());
		for (String item : listItems) {
	        int id = CobraApplication.context().getResources().
	            getIdentifier(item, "string", getActivity().getPackageName());
	        VehicleFuel vf = new VehicleFuel();
	        vf.setCode(item);
	        vf.setDescription(getString(id));
			vehicleFuelAdapter.add(vf);
		}
	}

    /**
     * Returns false without notifying the callbacks when no validation is loaded. Otherwise it
     * checks VIN, plate, fuel and km in turn and reports the combined result to
     * onFragmentFormValidated.
     */
    @Override
    public boolean validateForm() {

        if (sectionFragmentCallbacks.getValidation() != null) {
            DocumentsCollectionRequirements requirements = sectionFragmentCallbacks.getValidation().getRequirements();
            boolean isInvalid = false;

            // The VIN check comes first, so validateVin and its colouring run on every validation.
            // Each later check is skipped once an earlier one has failed. The VIN is not checked
            // when it is the vehicle key, since refreshView disables it then. For YES it must match
            // the pattern; OPT accepts an empty field or a matching VIN.
            isInvalid = isInvalid || (!sectionFragmentCallbacks.getValidation().getVehicleKey().equals(VehicleKeyType.VIN) &&
                    !requirements.getFgVin().equals(Visibility.NO) && !validateVin()
                    && !(requirements.getFgVin().equals(Visibility.OPT) && vinInput.getText().toString().trim().isEmpty()));

            // The plate fails only when it is required (YES) and blank. OPT and NO never fail
            // here.
            isInvalid = isInvalid || (requirements.getFgPlateNumber().equals(Visibility.YES)
                    && plateInput.getText().toString().trim().isEmpty());

            // Fuel fails when it is required and the selection is either missing or the code-less
            // placeholder.
            isInvalid = isInvalid || (requirements.isFgVehicleFuel()
                    && (vehicleFuelSpinner.getSelectedItem() == null || ((VehicleFuel) vehicleFuelSpinner.getSelectedItem()).getCode() == null));

            // Only the presence of the km reading is checked, not its format.
            isInvalid = isInvalid || (requirements.isFgKm()
                    && kmInput.getText().toString().trim().isEmpty());

            sectionFragmentCallbacks.onFragmentFormValidated(SectionType.GENERIC_DATA, !isInvalid);
            return !isInvalid;
        }
        return false;
    }
    
    /**
     * Accepts 17 characters: 14 digits or capital letters other than I, O and Q, followed by 3
     * digits. For example, ABCDEFGHJKLMNP123 passes, and ABCDEFGHJKLMNP12X fails. The text is
     * coloured green on a match and red otherwise, so each validation also restyles the field.
     */
    private boolean validateVin() {
    	
    	String vin = vinInput.getText().toString().trim();
    	String validVinPattern = "^[0-9A-HJ-NPR-Z]{14}[0-9]{3}$";

    	if (vin.matches(validVinPattern)) {
        	vinInput.setTextColor(ContextCompat.getColor(getActivity(), R.color.validation_green));
    		return true;
    	}
    	vinInput.setTextColor(Color.RED);
    	return false;
    }

	@Override
	public void saveState() {
		// Only visible containers contribute, so fields hidden by setVisibility are left out of
		// the cached values rather than saved empty. The km text is stored untrimmed.
		ContentValues values = new ContentValues();

        if (chassisContainer.getVisibility() == View.VISIBLE) {
            values.put("vin",
                    vinInput.getText().toString().trim());
        }
        if (plateNumberContainer.getVisibility() == View.VISIBLE) {
            values.put("plateNumber",
                    plateInput.getText().toString().trim());
        }
        if (fuelTypeContainer.getVisibility() == View.VISIBLE) {
            values.put("vehicleFuel",
                    vehicleFuelAdapter
                            .getItem(vehicleFuelSpinner.getSelectedItemPosition()).getCode());
        }
        if (kmContainer.getVisibility() == View.VISIBLE) {
            values.put("km", kmInput.getText().toString());
        }

		cacheData(values);
	}

    @Override
    public void setVisibility() {
        if (sectionFragmentCallbacks.getValidation() != null) {
            DocumentsCollectionRequirements requirements = sectionFragmentCallbacks.getValidation().getRequirements();
            if (requirements.getFgVin().equals(Visibility.NO)) {
                chassisContainer.setVisibility(View.GONE);
            } else if (requirements.getFgVin().equals(Visibility.OPT)) {
                String labelText = vinInputLabel.getText().toString();
                vinInputLabel.setText(labelText + " (" + getString(R.string.label_optional_field) + ")");
            }
            if (requirements.getFgPlateNumber().equals(Visibility.NO)) {
                plateNumberContainer.setVisibility(View.GONE);
            } else if (requirements.getFgPlateNumber().equals(Visibility.OPT)) {
                String labelText = plateInputLabel.getText().toString();
                plateInputLabel.setText(labelText + " (" + getString(R.string.label_optional_field) + ")");
            }
            if (!requirements.isFgVehicleFuel()) {
                fuelTypeContainer.setVisibility(View.GONE);
            }
            if (!requirements.isFgKm()) {
                kmContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void refreshView() {
        Validation validation = sectionFragmentCallbacks.getValidation();
        if (validation != null) {
            VehicleKeyType key = sectionFragmentCallbacks.getValidation().getVehicleKey();
            Cursor fields = ValidationDAO.getDocumentDataForSection(getActivity(), sectionFragmentCallbacks.getDocumentId(),
                    SectionType.GENERIC_DATA);
            while (fields.moveToNext()) {

                // The VIN is read-only when it is the vehicle key, and validateForm skips it in
                // that case.
                vinInput.setEnabled(!key.equals(VehicleKeyType.VIN));
                String lastVinValue = fields.getString(
                        fields.getColumnIndex("vin"));
                // setText fires the text watcher before lastVin is updated. On the first load the
                // watcher still sees null, so the loaded value is not flagged as a change.
                vinInput.setText(lastVinValue);
                lastVin = lastVinValue;

                plateInput.setEnabled(!key.equals(VehicleKeyType.PLATE)
                        || validation.isFakePlate()); //locked only when a real plate is the vehicle key
                String lastPlateValue = fields.getString(
                        fields.getColumnIndex("plateNumber"));
                plateInput.setText(lastPlateValue);
                lastPlate = lastPlateValue;

                String lastFuelValue = fields.getString(
                        fields.getColumnIndex("vehicleFuel"));
                // Finds the adapter position of the stored fuel code and remembers that item as
                // lastVehicleFuel, so the spinner listener compares later picks against it.
                vehicleFuelSpinner.setSelection(vehicleFuelAdapter.getPosition(lastFuelValue));
                lastVehicleFuel = (VehicleFuel) vehicleFuelSpinner.getItemAtPosition(vehicleFuelAdapter.getPosition(lastFuelValue));

                String lastKmValue = fields.getString(
                        fields.getColumnIndex("km"));
                kmInput.setText(lastKmValue);
                lastKm = lastKmValue;
            }
            fields.close();

            DocumentsCollectionRequirements requirements = validation.getRequirements();
            // Without requirements an error dialog is shown, and confirming it finishes the
            // activity.
            if (requirements != null) {
                if (requirements.getDistanceUnitLabel() != null) {
                    distanceUnitLabel.setText(validation.getRequirements().getDistanceUnitLabel());
                }
            } else {
                ViewUtils.showAlertDialog(getActivity(), getString(R.string.error_dialog_title),
                        getString(R.string.error_server_response_not_complete),
                        new AlertDialogFragment.OnConfirmListener() {

                            @Override
                            public void onConfirm() {
                                sectionFragmentCallbacks.finishActivity();
                            }
                        });
            }
            // Revalidates once the loaded values are in place, so the section status reflects the
            // stored data.
            validateForm();
        }
    }

    /**
     * One watcher is created per input, and the wrapped view's id selects which remembered value
     * the new text is compared with. The comparison uses the untrimmed text, so adding a trailing
     * space counts as a change.
     */
    private class ValGeneralTextWatcher implements TextWatcher {

        private View view;

        public ValGeneralTextWatcher(View view) {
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
            String changedValue = s.toString();
            switch (view.getId()){
                case R.id.vin:
                    if(lastVin != null) {
                        if (!changedValue.equals(lastVin)) {
                            modified = true;
                        }
                    }
                    break;
                case R.id.plateNumber:
                    if(lastPlate != null) {
                        if (!changedValue.equals(lastPlate)) {
                            modified = true;
                        }
                    }
                    break;
                case R.id.kmInput:
                    if(lastKm != null) {
                        if (!changedValue.equals(lastKm)) {
                            modified = true;
                        }
                    }
                    break;
                // Any other view id is rejected, so this watcher only works on the three inputs
                // above.
                default: throw new IllegalArgumentException("The view passed as argument cannot be used with this TextWatcher");
            }

            validateForm();
        }
    }
}
