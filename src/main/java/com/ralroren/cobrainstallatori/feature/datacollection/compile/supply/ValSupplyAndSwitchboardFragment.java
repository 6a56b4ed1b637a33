/*
 * Android form section that collects supply and switchboard wiring data. It covers positive
 * battery cable colours, connector and pin; console cable colours, connector and pin; and whether
 * the negative goes to the battery or the vehicle. onCreateView wires listeners, fills four colour
 * spinners from the validation requirements, then hides fields the requirements do not ask for.
 * refreshView copies a stored row into the widgets and records each value in a last* field. Every
 * listener compares new input against those values to raise the inherited modified flag, then
 * re-runs validateForm, which reports the section's validity through sectionFragmentCallbacks.
 * saveState turns the visible widget values into ContentValues and writes them through
 * ValidationDAO.
 */
package com.ralroren.cobrainstallatori.feature.datacollection.compile.supply;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.data.dao.ValidationDAO;
import com.ralroren.cobrainstallatori.data.exception.ContentProviderException;
import com.ralroren.cobrainstallatori.feature.datacollection.SectionFragment;
import com.ralroren.cobrainstallatori.feature.datacollection.tabwidget.SectionType;
import com.ralroren.cobrainstallatori.model.Color;
import com.ralroren.cobrainstallatori.model.datacollection.validate.DocumentsCollectionRequirements;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

public class ValSupplyAndSwitchboardFragment extends SectionFragment {

	private static final String TAG = ValSupplyAndSwitchboardFragment.class.getSimpleName();

	/*
	 * Values used to compare for changes
	 */
	private Boolean lastBatteryPositive;
	/**
	 * Each last* value stays null until refreshView loads a row, and every listener flags a change
	 * only when its last value is non-null. So edits made before any load, or to a field whose
	 * stored value was null, never set modified.
	 */
	private String lastPosCableColor1;
	private String lastPosCableColor2;
	private String lastPosConnector;
	private String lastPosPin;
	private String lastSwitchCableColor1;
	private String lastSwitchCableColor2;
	private String lastSwitchConnector;
	private String lastSwitchPin;
	private Boolean lastNegativeBattery;

	/*
	 * Positive Battery UI stuff
	 */
	private ViewGroup positiveFieldsContainer;
	private LinearLayout posCableColorSpinner1Container;
	private Spinner posCableColorSpinner1;
	private LinearLayout posCableColorSpinner2Container;
	private Spinner posCableColorSpinner2;
	/**
	 * Each spinner gets its own adapter with the same entries: a blank Color first, then every
	 * available cable colour. This keeps positions aligned between the refreshView lookup and the
	 * spinner.
	 */
	private CableColorAdapter posCableColorsAdapter1;
	private CableColorAdapter posCableColorsAdapter2;
	private CheckBox batteryPositiveCheck;
	private LinearLayout posConnectorContainer;
	private EditText posConnectorEditText;
	private LinearLayout posPinContainer;
	private EditText posPinEditText;

	/*
	 * Switch UI stuff
	 */
	private RelativeLayout underPanelContainer;
	private LinearLayout switchCableColorSpinner1Container;
	private Spinner switchCableColorSpinner1;
	private LinearLayout switchCableColorSpinner2Container;
	private Spinner switchCableColorSpinner2;
	private CableColorAdapter switchCableColorsAdapter1;
	private CableColorAdapter switchCableColorsAdapter2;
	private EditText switchConnectorEditText;
	private EditText switchPinEditText;
	private LinearLayout switchConnectorContainer;
	private LinearLayout supplyPositivePinContainer;

	/*
	 * Negative Battery UI stuff
	 */
	private RelativeLayout supplyNegativeTitleContainer;
	private RadioButton negativeBatteryRadioButton;
	private RadioButton negativeVehicleRadioButton;
	private RadioGroup negativeRadioGroup;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// sectionFragmentCallbacks must already be set when the view is built, because the colour
		// lists and setVisibility read the requirements from it.
		View view = inflater.inflate(R.layout.fragment_val_supply_and_switchboard, container, false);

		/*
		 * Positive Battery UI stuff
		 */
		positiveFieldsContainer = (ViewGroup) view.findViewById(R.id.positive_fields_container);
		
		posCableColorSpinner1Container = (LinearLayout) view.findViewById(R.id.pos_cable_color_spinner_1_container);
		posCableColorSpinner1 = (Spinner) view.findViewById(R.id.pos_cable_color_spinner_1);
		posCableColorSpinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View theView, int position, long id) {
				// The selected entry is cast to Color, so every adapter item must be a Color. The
				// blank first entry acts as the placeholder that validateForm rejects when its
				// colour code is null.
				Color col_sel = (Color) posCableColorSpinner1.getItemAtPosition(position);
				String thisColor = col_sel.getColorCode();

				// refreshView stores the loaded code before selecting it, so the selection event
				// that follows compares equal and does not flag a change. Picking the placeholder
				// after a stored code such as "X" gives a non-equal value and flags it.
				if (lastPosCableColor1 != null && !lastPosCableColor1.equals(thisColor)) {
					modified = true;
				}
				
				validateForm();
			}
		});
		
		posCableColorSpinner2Container = (LinearLayout) view.findViewById(R.id.pos_cable_color_spinner_2_container);
		posCableColorSpinner2 = (Spinner) view.findViewById(R.id.pos_cable_color_spinner_2);
		posCableColorSpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View theView, int position, long id) {
				Color col_sel = (Color) posCableColorSpinner2.getItemAtPosition(position);
				String thisColor = col_sel.getColorCode();

				if (lastPosCableColor2 != null && !lastPosCableColor2.equals(thisColor)) {
					modified = true;
				}
				
				validateForm();

			}
		});

		// The blank Color is added before the real colours so that position 0 is the empty choice
		// a new form starts on.
		posCableColorsAdapter1 = new CableColorAdapter(this.getActivity(), R.layout.standard_spinner_item);
		posCableColorsAdapter1.add(new Color());

		for (Color color : sectionFragmentCallbacks.getValidation().getRequirements().getAvailableCableColor()) {
			posCableColorsAdapter1.add(color);
		}

		posCableColorSpinner1.setAdapter(posCableColorsAdapter1);

		posCableColorsAdapter2 = new CableColorAdapter(this.getActivity(), R.layout.standard_spinner_item);
		posCableColorsAdapter2.add(new Color());
		
		for (Color color : sectionFragmentCallbacks.getValidation().getRequirements().getAvailableCableColor()) {
			posCableColorsAdapter2.add(color);
		}

		posCableColorSpinner2.setAdapter(posCableColorsAdapter2);

		batteryPositiveCheck = (CheckBox) view.findViewById(R.id.battery_positive_check);
		batteryPositiveCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								
				// The Boolean last value is unboxed for the comparison with the primitive
				// isChecked, and only after the null check guarantees it is set.
				if (lastBatteryPositive != null && lastBatteryPositive != isChecked) {
					modified = true;
				}
				
				// The positive detail fields show only when the box is unchecked and the
				// requirements ask for positive battery data. For example, with the requirement
				// set, unchecking shows them and checking hides them. This matches the rule in
				// refreshView and the branch in saveState.
				positiveFieldsContainer.setVisibility(isChecked || !sectionFragmentCallbacks.getValidation().getRequirements().isFgPositiveBattery() ? View.GONE : View.VISIBLE);
				
				validateForm();
			}
		});
		
		posConnectorContainer = (LinearLayout) view.findViewById(R.id.pos_connector_container);

		posConnectorEditText = (EditText) view.findViewById(R.id.pos_connector);
		// Each watcher is bound to its EditText so afterTextChanged can tell by view id which last
		// value to compare against.
		posConnectorEditText.addTextChangedListener(new ValSupplylTextWatcher(posConnectorEditText));

		posPinContainer = (LinearLayout) view.findViewById(R.id.pos_pin_container);

		posPinEditText = (EditText) view.findViewById(R.id.pos_pin);
		posPinEditText.addTextChangedListener(new ValSupplylTextWatcher(posPinEditText));

		/*
		 * Switch UI stuff
		 */
		underPanelContainer = (RelativeLayout) view.findViewById(R.id.under_panel_container);
		// The console spinners repeat the positive-side pattern: change detection against their
		// own last codes, then revalidation on every selection.
		switchCableColorSpinner1Container = (LinearLayout) view.findViewById(R.id.switch_cable_color_spinner_1_container);
		
		switchCableColorSpinner1 = (Spinner) view.findViewById(R.id.switch_cable_color_spinner_1);
		switchCableColorSpinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View theView, int position, long id) {
				Color col_sel = (Color) switchCableColorSpinner1.getItemAtPosition(position);
				String thisColor = col_sel.getColorCode();
				if (lastSwitchCableColor1 != null && !lastSwitchCableColor1.equals(thisColor)) {
					modified = true;
				}
				
				validateForm();
				
			}
		});
		
		switchCableColorSpinner2Container = (LinearLayout) view.findViewById(R.id.switch_cable_color_spinner_2_container);
		switchCableColorSpinner2 = (Spinner) view.findViewById(R.id.switch_cable_color_spinner_2);
		switchCableColorSpinner2
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View theView, int position, long id) {
						Color col_sel = (Color) switchCableColorSpinner2.getItemAtPosition(position);
						String thisColor = col_sel.getColorCode();

						if (lastSwitchCableColor2 != null && !lastSwitchCableColor2.equals(thisColor)) {
							modified = true;
						}
						
						validateForm();
					}
				});

		// The console colour adapters are built the same way as the positive ones, with the
		// placeholder at position 0 followed by the available colours.
		switchCableColorsAdapter1 = new CableColorAdapter(this.getActivity(), R.layout.standard_spinner_item);
		switchCableColorsAdapter1.add(new Color());

		for (Color color : sectionFragmentCallbacks.getValidation().getRequirements().getAvailableCableColor()) {
			switchCableColorsAdapter1.add(color);
		}

		switchCableColorSpinner1.setAdapter(switchCableColorsAdapter1);

		switchCableColorsAdapter2 = new CableColorAdapter(this.getActivity(), R.layout.standard_spinner_item);
		switchCableColorsAdapter2.add(new Color());

		for (Color color : sectionFragmentCallbacks.getValidation().getRequirements().getAvailableCableColor()) {
			switchCableColorsAdapter2.add(color);
		}

		switchCableColorSpinner2.setAdapter(switchCableColorsAdapter2);

		switchConnectorEditText = (EditText) view.findViewById(R.id.switch_connector);
		switchConnectorEditText.addTextChangedListener(new ValSupplylTextWatcher(switchConnectorEditText));
		
		switchPinEditText = (EditText) view.findViewById(R.id.switch_pin);
		switchPinEditText.addTextChangedListener(new ValSupplylTextWatcher(switchPinEditText));		
		
		switchConnectorContainer = (LinearLayout) view.findViewById(R.id.switch_connector_container);
		supplyPositivePinContainer = (LinearLayout) view.findViewById(R.id.supply_positive_pin_container);
		
		/*
		 * UI stuff for negative battery
		 */
		supplyNegativeTitleContainer = (RelativeLayout) view.findViewById(R.id.supply_negative_title_container);
		// The listener reads negativeBatteryRadioButton, which is assigned a few lines later. This
		// works because no check change is delivered before onCreateView finishes.
		negativeRadioGroup = (RadioGroup) view.findViewById(R.id.negativeRadioGroup);
		negativeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				if (lastNegativeBattery != null && lastNegativeBattery != negativeBatteryRadioButton.isChecked()) {
					modified = true;
				}
				
				validateForm();
				
			}
			
		});
		
		negativeBatteryRadioButton = (RadioButton) view.findViewById(R.id.negativeBatteryRadioButton);
		negativeVehicleRadioButton = (RadioButton) view.findViewById(R.id.negativeVehicleRadioButton);
		
		
		/*
		 * Check if we need to hide components depending on document requirements
		 */
		setVisibility();
		
		// setVisibility has already hidden any unrequired parts by the time the view is returned.
		return view;
	}

	@Override
	public void setVisibility() {

		DocumentsCollectionRequirements requirements = sectionFragmentCallbacks.getValidation().getRequirements();

		// Visibility is only ever set to GONE here, never back to VISIBLE. Calling it again cannot
		// re-show a field hidden on an earlier call.
		if (!requirements.isFgPositiveBattery()) {
			positiveFieldsContainer.setVisibility(View.GONE);
		} else {
			if (!requirements.isFgPositivePrimaryColor()) {
				posCableColorSpinner1Container.setVisibility(View.GONE);
			}

			if (!requirements.isFgPositiveSecondaryColor()) {
				posCableColorSpinner2Container.setVisibility(View.GONE);
			}

			if (!requirements.isFgPositiveConnector()) {
				posConnectorContainer.setVisibility(View.GONE);
			}

			if (!requirements.isFgPositivePin()) {
				posPinContainer.setVisibility(View.GONE);
			}

		}

		
		// The whole console panel disappears only when all four console requirements are off.
		// saveState relies on this panel's visibility to decide whether to save any console value.
		if (!requirements.isFgConsolePrimaryColor() && !requirements.isFgConsoleSecondaryColor()
				&& !requirements.isFgConsoleConnector() && !requirements.isFgConsolePin()) {
			underPanelContainer.setVisibility(View.GONE);
		}
		
		if (!requirements.isFgConsolePrimaryColor()) {
			switchCableColorSpinner1Container.setVisibility(View.GONE);
		}

		if (!requirements.isFgConsoleSecondaryColor()) {
			switchCableColorSpinner2Container.setVisibility(View.GONE);
		}

		if (!requirements.isFgConsoleConnector()) {
			switchConnectorContainer.setVisibility(View.GONE);
		}
		
		if (!requirements.isFgConsolePin()) {
			supplyPositivePinContainer.setVisibility(View.GONE);
		}
		
		// Hiding the negative title also makes saveState skip the negativeBattery column, because
		// it checks the title's visibility.
		if (!requirements.isFgNegativeBattery()) {
			supplyNegativeTitleContainer.setVisibility(View.GONE);
			negativeRadioGroup.setVisibility(View.GONE);
		}
		 
	}

	@Override
	public void saveState() {

		ContentValues values = new ContentValues();
		
		// The checkbox state is always offered for saving, whatever the requirements, so the
		// checked and unchecked branches below always have a stored counterpart.
		addValueIfNecessary(batteryPositiveCheck, values, "positiveBattery", batteryPositiveCheck.isChecked());
		
		// When unchecked, only non-empty text and selected spinner items are offered. The
		// connector is stored trimmed, while the pin is stored as typed.
		if (!batteryPositiveCheck.isChecked()) {
			
			if (posCableColorSpinner1.getSelectedItem() != null) {
				addValueIfNecessary(posCableColorSpinner1, values, "positiveCablePrimaryColor", ((Color)posCableColorSpinner1.getSelectedItem()).getColorCode());
			}
			
			if (posCableColorSpinner2.getSelectedItem() != null) {
				addValueIfNecessary(posCableColorSpinner2, values, "positiveCableSecondaryColor", ((Color)posCableColorSpinner2.getSelectedItem()).getColorCode());
			}
			
			if (!TextUtils.isEmpty(posConnectorEditText.getText())) {
				addValueIfNecessary(posConnectorEditText, values, "positiveConnector", posConnectorEditText.getText().toString().trim());
			}
			
			if (!TextUtils.isEmpty(posPinEditText.getText())) {
				addValueIfNecessary(posPinEditText, values, "positivePin", posPinEditText.getText().toString());
			}
		}
		else {
			// When checked, the four positive detail columns are explicitly nulled so details from
			// an earlier save do not remain next to a checked box.
			values.putNull("positiveCablePrimaryColor");
			values.putNull("positiveCableSecondaryColor");
			values.putNull("positiveConnector");
			values.putNull("positivePin");
		}
		
		// Console values are written only while the panel is visible, so a panel hidden by the
		// requirements leaves those columns untouched.
		if (underPanelContainer.getVisibility() == View.VISIBLE) {
			if (switchCableColorSpinner1.getSelectedItem() != null) {
				addValueIfNecessary(switchCableColorSpinner1, values, "consoleCablePrimaryColor", ((Color)switchCableColorSpinner1.getSelectedItem()).getColorCode());
			}
			
			if (switchCableColorSpinner2.getSelectedItem() != null ) {
				addValueIfNecessary(switchCableColorSpinner2, values, "consoleCableSecondaryColor", ((Color)switchCableColorSpinner2.getSelectedItem()).getColorCode());
			}
			
			if (!TextUtils.isEmpty(switchConnectorEditText.getText())) {
				addValueIfNecessary(switchConnectorEditText, values, "consoleConnector", switchConnectorEditText.getText().toString().trim());
			}		
			
			if (!TextUtils.isEmpty(switchPinEditText.getText())) {
				addValueIfNecessary(switchPinEditText, values, "consolePin", switchPinEditText.getText().toString());
			}
		}
		
		if (supplyNegativeTitleContainer.getVisibility() == View.VISIBLE) {
			addValueIfNecessary(negativeBatteryRadioButton, values, "negativeBattery", negativeBatteryRadioButton.isChecked());}
		
		// A database failure is reported to the user in an alert dialog. The method returns
		// normally and does not retry.
		try {
			ValidationDAO.updateValidation(this.getActivity(), sectionFragmentCallbacks.getOperationCode(), values);
		} catch (ContentProviderException e) {
			ViewUtils.showAlertDialog(getActivity(),
					getString(R.string.error_dialog_title),
					getString(R.string.error_datacollection_db_android));
		}	
				
	}

	@Override
	public boolean validateForm() {

		DocumentsCollectionRequirements requirements = sectionFragmentCallbacks.getValidation().getRequirements();
		
		// The positive part is checked only when the box is unchecked and positive battery data is
		// required; otherwise it passes. Each required field must have a non-null colour code or
		// non-blank trimmed text. For example, a required pin of "  " trims to empty and fails the
		// whole form.
		boolean val = 	!batteryPositiveCheck.isChecked() && requirements.isFgPositiveBattery() ? 
				(!requirements.isFgPositivePrimaryColor() || ((Color)posCableColorSpinner1.getSelectedItem()).getColorCode() != null) &&
				(!requirements.isFgPositiveSecondaryColor() || ((Color)posCableColorSpinner2.getSelectedItem()).getColorCode() != null) &&
				(!requirements.isFgPositiveConnector() || !posConnectorEditText.getText().toString().trim().isEmpty()) &&
				(!requirements.isFgPositivePin() || !posPinEditText.getText().toString().trim().isEmpty())
				: true;
				
		// The console part is evaluated only if the positive part passed, and a field that is not
		// required always passes.
		if (val) {
			val &=  
					(!requirements.isFgConsolePrimaryColor() || ((Color)switchCableColorSpinner1.getSelectedItem()).getColorCode() != null) &&
					(!requirements.isFgConsoleSecondaryColor() || ((Color)switchCableColorSpinner2.getSelectedItem()).getColorCode() != null) &&
					(!requirements.isFgConsoleConnector() || !switchConnectorEditText.getText().toString().trim().isEmpty()) &&
					(!requirements.isFgConsolePin() || !switchPinEditText.getText().toString().trim().isEmpty());
		}
		
		// One of the two radio buttons must be checked whatever the requirements say, so a fresh
		// form with neither checked stays invalid.
		val = val && (negativeBatteryRadioButton.isChecked() || negativeVehicleRadioButton.isChecked());
		
		// The result is pushed to the callbacks on every call, including each call made by a
		// listener, so the host always sees the latest state.
		sectionFragmentCallbacks.onFragmentFormValidated(SectionType.SUPPLY_AND_SWITCHBOARD, val);

		return val;		
	}

	@Override
	public void refreshView() {

		// All rows returned for this document and section are applied in turn, so the last row's
		// values are the ones left in the widgets.
		Cursor cursor = ValidationDAO.getDocumentDataForSection(getActivity(), sectionFragmentCallbacks.getDocumentId(), SectionType.SUPPLY_AND_SWITCHBOARD);
		try {

		while (cursor.moveToNext()) {
			int posBatVal = cursor.getInt(cursor.getColumnIndex("positiveBattery"));
			// A stored integer greater than zero counts as true, so 1 gives a checked box and 0 an
			// unchecked one.
			boolean posBat = posBatVal > 0;
			batteryPositiveCheck.setChecked(posBat);
			
			// The same visibility rule as the checkbox listener is applied here directly, so a
			// reload does not depend on whether setChecked fired a change event.
			positiveFieldsContainer.setVisibility(posBat || !sectionFragmentCallbacks.getValidation().getRequirements().isFgPositiveBattery() ? View.GONE : View.VISIBLE);

			lastBatteryPositive = posBat;
			
			String primaryColorCode = cursor.getString(cursor.getColumnIndex("positiveCablePrimaryColor"));
			String secondaryColorCode = cursor.getString(cursor.getColumnIndex("positiveCableSecondaryColor"));

			// These Color objects serve only as probes for getPosition, which finds the adapter
			// entry matching the stored code. A null code skips the selection, leaving the spinner
			// where it was.
			Color  primaryColor = new Color();
			primaryColor.setColorCode(primaryColorCode);
			lastPosCableColor1 = primaryColorCode;
			
			Color secondaryColor = new Color();
			secondaryColor.setColorCode(secondaryColorCode);
			lastPosCableColor2 = secondaryColorCode;

			if (primaryColorCode != null) {
				posCableColorSpinner1.setSelection(posCableColorsAdapter1.getPosition(primaryColor));
			}

			if (secondaryColorCode != null) {
				posCableColorSpinner2.setSelection(posCableColorsAdapter2.getPosition(secondaryColor));
			}

			String posConnectorText = cursor.getString(cursor.getColumnIndex("positiveConnector"));
			// The text is set before the last value is updated. The watcher fired by setText
			// therefore compares against the previous load's value, which on the first load is
			// null and never flags a change.
			posConnectorEditText.setText(posConnectorText);				
			lastPosConnector = posConnectorText;

			String posPinText = cursor.getString(cursor.getColumnIndex("positivePin"));
			posPinEditText.setText(posPinText);
			lastPosPin = posPinText;
			
			String primarySwitchColorCode = cursor.getString(cursor.getColumnIndex("consoleCablePrimaryColor"));
			String secondarySwitchColorCode = cursor.getString(cursor.getColumnIndex("consoleCableSecondaryColor"));
			Color  primarySwitchColor = new Color();
			primarySwitchColor.setColorCode(primarySwitchColorCode);
			lastSwitchCableColor1 = primarySwitchColorCode;
			
			Color secondarySwitchColor = new Color();
			secondarySwitchColor.setColorCode(secondarySwitchColorCode);
			lastSwitchCableColor2 = secondarySwitchColorCode;

			if (primarySwitchColorCode != null) {
				switchCableColorSpinner1.setSelection(switchCableColorsAdapter1.getPosition(primarySwitchColor));
			}

			if (secondarySwitchColorCode != null) {
				switchCableColorSpinner2.setSelection(switchCableColorsAdapter2.getPosition(secondarySwitchColor));
			}
			
			String connectorText = cursor.getString(cursor.getColumnIndex("consoleConnector"));
			switchConnectorEditText.setText(connectorText);
			lastSwitchConnector = connectorText;

			String pinText = cursor.getString(cursor.getColumnIndex("consolePin"));
			switchPinEditText.setText(pinText);
			lastSwitchPin = pinText;
			
			// Both radio buttons are set explicitly from one stored flag, so after a load exactly
			// one of them is checked.
			int negativeBatVal = cursor.getInt(cursor.getColumnIndex("negativeBattery"));
			boolean negativeBat = negativeBatVal > 0;
			lastNegativeBattery = negativeBat;
			negativeBatteryRadioButton.setChecked(negativeBat);
			negativeVehicleRadioButton.setChecked(!negativeBat);
			
		}
		} finally {
			// The cursor is closed in finally so it is released even if reading a column throws.
			cursor.close();
		}
	}
	
	/**
	 * One watcher class serves all four text fields, choosing the matching last value by the bound
	 * view's id.
	 */
	private class ValSupplylTextWatcher implements TextWatcher {
				
		private View v;
		
		public ValSupplylTextWatcher(View v) {
			super();
			this.v = v;
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String text = s.toString();
						
			// The switch must list every id this watcher is attached to. Any other view reaches
			// the default case and throws on its first text change.
			switch (v.getId()) {
			case R.id.pos_connector:
				
				if (lastPosConnector != null && !text.equals(lastPosConnector)) {
					modified = true;
				}
				break;
				
			case R.id.pos_pin:
				
				if (lastPosPin != null && !text.equals(lastPosPin)) {
					modified = true;
				}
				break;
				
			case R.id.switch_connector:
				
				if (lastSwitchConnector != null && !text.equals(lastSwitchConnector)) {
					modified = true;
				}
				break;
				
			case R.id.switch_pin:
				
				if (lastSwitchPin != null && !text.equals(lastSwitchPin)) {
					modified = true;
				}
				break;
				
			default:
				throw new IllegalArgumentException("The view passed as argument cannot be used with this TextWatcher");
			}	
			
			// Validation runs after every edit, even when no change was flagged, so the reported
			// validity follows the current text.
			validateForm(); 	
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {	
		}
		
	}

}
