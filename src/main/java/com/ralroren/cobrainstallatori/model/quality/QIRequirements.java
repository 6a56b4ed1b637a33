/*
 * Serializable bundle of a required flag and five lists: positions, vehicle models, equipment
 * presences, vehicle manufacturers and cabling types. Each list is exposed and replaced as a
 * whole. The setters keep the caller's list object and the getters return that same object, so
 * changes made through either side are shared.
 */
package com.ralroren.cobrainstallatori.model.quality;

import com.ralroren.cobrainstallatori.model.Position;
import com.ralroren.cobrainstallatori.model.VehicleModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QIRequirements implements Serializable {

    private static final long serialVersionUID = 5008711711141233222L;
    private boolean qualityImplementationRequired;
    /**
     * Unlike the other lists, positions starts out null. Callers must null-check getPositions
     * until setPositions has run.
     */
    private List<Position> positions;
    /**
     * Starts as an empty ArrayList, so a new instance returns an empty list rather than null. The
     * setter can still install null afterwards.
     */
    private List<VehicleModel> vehicleModels = new ArrayList<VehicleModel>();
    private List<EquipmentPresence> equipmentPresenceList = new ArrayList<EquipmentPresence>();
    private List<VehicleManufacturer> vehicleManufacturers = new ArrayList<VehicleManufacturer>();
    private List<CablingType> cablingTypeList = new ArrayList<CablingType>();

    /**
     * A primitive flag that reads false until it is set.
     */
    public boolean isQualityImplementationRequired() {
        return qualityImplementationRequired;
    }

    public void setQualityImplementationRequired(boolean qualityImplementationRequired) {
        this.qualityImplementationRequired = qualityImplementationRequired;
    }

    public List<Position> getPositions() {
        return positions;
    }

    public void setPositions(List<Position> positions) {
        this.positions = positions;
    }

    public List<VehicleModel> getVehicleModels() {
        return vehicleModels;
    }

    public void setVehicleModels(List<VehicleModel> vehicleModels) {
        this.vehicleModels = vehicleModels;
    }

    public List<EquipmentPresence> getEquipmentPresenceList() {
        return equipmentPresenceList;
    }

    public void setEquipmentPresenceList(List<EquipmentPresence> equipmentPresenceList) {
        this.equipmentPresenceList = equipmentPresenceList;
    }

    public List<VehicleManufacturer> getVehicleManufacturers() {
        return vehicleManufacturers;
    }

    public void setVehicleManufacturers(List<VehicleManufacturer> vehicleManufacturers) {
        this.vehicleManufacturers = vehicleManufacturers;
    }

    public List<CablingType> getCablingTypeList() {
        return cablingTypeList;
    }

    public void setCablingTypeList(List<CablingType> cablingTypeList) {
        this.cablingTypeList = cablingTypeList;
    }
}
