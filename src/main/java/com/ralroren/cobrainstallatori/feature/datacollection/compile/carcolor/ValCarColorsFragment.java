/*
 * Lets the user pick a vehicle color from a spinner and reports the section's validity to the host
 * through sectionFragmentCallbacks. refreshView builds the list from VehicleColorType with a blank
 * entry first, then preselects the color stored for the document. The listener flags the section
 * modified when the pick differs from that stored code, and saveState caches the chosen code under
 * "vehicleColor". onCreateView must run before refreshView and saveState, since both use the
 * spinner it creates.
 */
package com.ralroren.cobrainstallatori.feature.datacollection.compile.carcolor;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.data.dao.ValidationDAO;
import com.ralroren.cobrainstallatori.feature.datacollection.SectionFragment;
import com.ralroren.cobrainstallatori.feature.datacollection.tabwidget.SectionType;
import com.ralroren.cobrainstallatori.model.Color;
import com.ralroren.cobrainstallatori.model.datacollection.validate.DocumentsCollectionRequirements;
import com.ralroren.cobrainstallatori.model.datacollection.validate.Validation;
import com.ralroren.cobrainstallatori.model.datacollection.validate.VehicleColorType;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment containing a simple view.
 */
public class ValCarColorsFragment extends SectionFragment {

	private Spinner colorsSpinner;
	private CarColorsAdapter carColorsAdapter;
	/**
	 * Color code last read from stored data; it stays null until refreshView finds a row, so a
	 * first pick on a new document does not set modified.
	 */
	private String lastColorCode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_val_car_color, container, false);

		colorsSpinner = (Spinner) rootView.findViewById(R.id.car_colors_spinner);
		carColorsAdapter = new CarColorsAdapter(getActivity(), R.layout.standard_spinner_item);
		colorsSpinner.setAdapter(carColorsAdapter);
		colorsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String selectedColorCode = ((Color) colorsSpinner.getItemAtPosition(position)).getColorCode();
				if (selectedColorCode != null) {
					if (lastColorCode != null && !lastColorCode.equals(selectedColorCode)) {
						modified = true;
					}
					// Any real color makes the section valid, while the blank entry with its null
					// code makes it invalid.
					sectionFragmentCallbacks.onFragmentFormValidated(SectionType.CAR_COLOR, true);
				} else {
					sectionFragmentCallbacks.onFragmentFormValidated(SectionType.CAR_COLOR, false);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		return rootView;
	}

	@Override
	public void saveState() {
		final ContentValues contentValues = new ContentValues();
		// Selecting the blank entry stores a null code.
		contentValues.put("vehicleColor", ((Color) colorsSpinner.getSelectedItem()).getColorCode());

		cacheData(contentValues);
	}

	/**
	 * Fills the color list and selects the stored color for the document
	 */
	@Override
	public void refreshView() {
		final Validation validation = sectionFragmentCallbacks.getValidation();
		if (validation != null) {
			final DocumentsCollectionRequirements documentsCollectionRequirements = validation.getRequirements();
			if (documentsCollectionRequirements == null) {
				return;
			}

			if (!documentsCollectionRequirements.isFgColor()) {
				return;
			}

			final List<Color> colors = new ArrayList<>();
			// A Color with no code sits at position 0 as the "nothing chosen" entry.
			colors.add(new Color());

			for (final VehicleColorType colorType : VehicleColorType.values()) {
				final Color color = new Color();
				color.setColorCode(colorType.getCode());
				color.setColorLabel(getString(colorType.getDescriptionResId()));
				colors.add(color);
			}

			// A new adapter replaces the old one, so repeated refreshes do not append a second
			// copy of the list.
			carColorsAdapter = new CarColorsAdapter(getActivity(), R.layout.standard_spinner_item);
			colorsSpinner.setAdapter(carColorsAdapter);
			carColorsAdapter.setItems(colors);


			final Cursor dataForSection = ValidationDAO.getDocumentDataForSection(
					getActivity(), sectionFragmentCallbacks.getDocumentId(), SectionType.CAR_COLOR);

			try {
			// If several rows come back, the last one decides the selection and lastColorCode.
			while (dataForSection.moveToNext()) {

				final String colorCode = dataForSection.getString(dataForSection.getColumnIndex("vehicleColor"));
				final Color color = new Color();
				color.setColorCode(colorCode);

				// The lookup compares a newly built Color holding only the code with the list
				// items, so the match depends on how Color defines equality.
				final int position = carColorsAdapter.getPosition(color);
				colorsSpinner.setSelection(position);
				lastColorCode = colorCode;
			}
			} finally {
				// Closing in finally releases the cursor even if reading a column throws.
				dataForSection.close();
			}
		}
	}

	@Override
	public boolean validateForm() {
		// Always valid here; the real check happens in the spinner listener.
		sectionFragmentCallbacks.onFragmentFormValidated(SectionType.CAR_COLOR, true);
		return true;
	}

	@Override
	public void setVisibility() {
	}
}
