/*
 * Collects the installation position through a SpinnersTreeView filled from the validation
 * requirements, counting only a leaf choice as a selection. refreshView loads the tree and
 * restores the code stored for the document. Each selection updates selectedPositionCode, flags
 * modified when it departs from the stored code, and revalidates; saveState then caches the code.
 * When the requirements do not ask for a device position, refreshView stops early, saveState
 * stores nulls and the section is reported valid.
 */
package com.ralroren.cobrainstallatori.feature.datacollection.compile.deviceposition;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.customview.SpinnersTreeView;
import com.ralroren.cobrainstallatori.data.dao.ValidationDAO;
import com.ralroren.cobrainstallatori.feature.datacollection.SectionFragment;
import com.ralroren.cobrainstallatori.feature.datacollection.tabwidget.SectionType;
import com.ralroren.cobrainstallatori.model.Position;
import com.ralroren.cobrainstallatori.model.datacollection.validate.DocumentsCollectionRequirements;
import com.ralroren.cobrainstallatori.model.datacollection.validate.Validation;

/**
 * A fragment containing a simple view.
 */
public class DevicePositionFragment extends SectionFragment {

  private SpinnersTreeView spinnersTree;
  private ProgressBar progressBar;
  /**
   * selectedPositionCode is the current leaf choice or null; lastPositionCode is the code restored
   * from storage, used only to detect a change.
   */
  private String selectedPositionCode, lastPositionCode;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.fragment_val_installation_position, container, false);

    spinnersTree = (SpinnersTreeView) rootView.findViewById(R.id.spinnersTree);

    spinnersTree.setOnItemSelectedListener(new SpinnersTreeView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(Position selection, boolean isLeafSelected) {

        if(selection!=null && isLeafSelected){
          selectedPositionCode = selection.getPositionCode(); // get selected device position code
          if (lastPositionCode != null && !lastPositionCode.equals(selectedPositionCode)) {
            modified = true;
          }
        }else{
          // Choosing a non-leaf node clears the selection, which makes validateForm report the
          // section invalid when positions are required.
          selectedPositionCode = null;
        }

        validateForm();

      }
    });


    //Bar de progreso/carga
    progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

    return rootView;
  }

  @Override
  public void saveState() {
    // Expects getValidation() and its requirements to be non-null here.
    DocumentsCollectionRequirements requirements = sectionFragmentCallbacks.getValidation().getRequirements();
    ContentValues values = new ContentValues();
    if(requirements.isFgDevicePosition()) {
      values.put("devicePosition", selectedPositionCode);
      values.put("sensorPosition", selectedPositionCode); // Same code stored for device and sensor position
    } else {
      // When positions are not collected, both columns are stored as null rather than left out.
      values.putNull("devicePosition");
      values.putNull("sensorPosition");
    }
    cacheData(values);
  }

  @Override
  public void setVisibility() {
    DocumentsCollectionRequirements requirements = sectionFragmentCallbacks.getValidation().getRequirements();
  }

  @Override
  public void refreshView() {
    final Validation validation = sectionFragmentCallbacks.getValidation();
    if (validation != null) {
      if (validation.getRequirements() == null) {
        return;
      }
      final DocumentsCollectionRequirements requirements = validation.getRequirements();

      //If user selected from a menu that does not collect installation position don't go further
      if (!requirements.isFgDevicePosition()) {
        return;
      }

      // The tree keeps its previous data when the requirements carry no position list.
      if (requirements.getDevicePositions() != null)
        spinnersTree.setDataTree(requirements.getDevicePositions());


      Cursor cursor = ValidationDAO.getDocumentDataForSection(getActivity(), sectionFragmentCallbacks.getDocumentId(), SectionType.INSTALLATION_POSITION);

      while (cursor.moveToNext()) {

        final String positionCode = cursor.getString(cursor.getColumnIndex("devicePosition"));
        if(positionCode!=null) {

          // Restoration is skipped while the tree holds no data.
          if (!spinnersTree.isEmpty()) {

            // The stored code doubles as the name of a string resource, whose text becomes the
            // description shown for the restored position.
            int deviceTypeId = CobraApplication.context().getResources().getIdentifier(positionCode, "string", CobraApplication.context().getPackageName());
            String positionDescription = CobraApplication.context().getString(deviceTypeId);

            Position position = new Position(positionCode, positionDescription);

            spinnersTree.setSelectedPosition(position);
            selectedPositionCode = positionCode;
            // Recording the stored code as lastPositionCode lets the listener tell a real change
            // from the restored value.
            lastPositionCode = selectedPositionCode;
          }
        }
      }
      cursor.close();
    }
  }


  @Override
  public boolean validateForm() {

    DocumentsCollectionRequirements requirements = sectionFragmentCallbacks.getValidation().getRequirements();

    // With no requirements, the method returns false without notifying the callbacks.
    if(requirements != null) {

      if(!requirements.isFgDevicePosition()) {
        sectionFragmentCallbacks.onFragmentFormValidated(SectionType.INSTALLATION_POSITION, true);
        return true;
      } else {
        if(selectedPositionCode != null){
          sectionFragmentCallbacks.onFragmentFormValidated(SectionType.INSTALLATION_POSITION, true);
          return true;
        }
        // Positions are required but no leaf is chosen, so the host is told the section is invalid
        // and false is returned below.
        sectionFragmentCallbacks.onFragmentFormValidated(SectionType.INSTALLATION_POSITION, false);

      }
    }
    return false;
  }


}
