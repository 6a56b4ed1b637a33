/*
 * Holds one validation's data: operation code, date, plate number, model, kit code, order options,
 * manufacturer and model year, plus the collection requirements, the values filled in so far, the
 * vehicle key type and a lock. filledValues starts as a new ValidationFilledValues and vehicleKey
 * as PLATE, so neither is null on a fresh object unless a setter stores null.
 */
package com.ralroren.cobrainstallatori.model.datacollection.validate;

import com.ralroren.cobrainstallatori.model.Lock;
import com.ralroren.cobrainstallatori.model.VehicleKeyType;

import java.util.Date;
import java.util.List;

public class Validation {

    private long operationCode;
    private Date date;
    private String plateNumber;
    private String model;
    private String factoryKitCode;
    private List<String> orderOptions;
    private String vehicleManufacturer;
    private int vinModelYear;
    /**
     * Transient, so serializers that honor the keyword skip it, and it reads 0 after such a load.
     */
    private transient int lastDamageNum;
    /**
     * Has no setter and is read through isFakePlate, so it is filled only by code that writes the
     * field directly, such as a deserializer; otherwise it is false.
     */
    private boolean fgFakePlate;

    public long getOperationCode() {
        return operationCode;
    }

    public void setOperationCode(long operationCode) {
        this.operationCode = operationCode;
    }

    /**
     * Returns the stored Date itself; Date is mutable, so a caller that changes it changes this
     * validation's date.
     */
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getFactoryKitCode() {
        return factoryKitCode;
    }

    public void setFactoryKitCode(String factoryKitCode) {
        this.factoryKitCode = factoryKitCode;
    }

    public String getVehicleManufacturer() {
        return vehicleManufacturer;
    }

    public void setVehicleManufacturer(String vehicleManufacturer) {
        this.vehicleManufacturer = vehicleManufacturer;
    }

    /**
     * A primitive int, so an unset model year reads 0 rather than null.
     */
    public int getVinModelYear() {
        return vinModelYear;
    }

    public void setVinModelYear(int vinModelYear) {
        this.vinModelYear = vinModelYear;
    }

    private DocumentsCollectionRequirements requirements;

    public DocumentsCollectionRequirements getRequirements() {
        return requirements;
    }

    public void setRequirements(DocumentsCollectionRequirements requirements) {
        this.requirements = requirements;
    }

    private ValidationFilledValues filledValues = new ValidationFilledValues();

    public ValidationFilledValues getFilledValues() {
        return filledValues;
    }

    public void setFilledValues(ValidationFilledValues filledValues) {
        this.filledValues = filledValues;
    }

    private VehicleKeyType vehicleKey = VehicleKeyType.PLATE;

    public VehicleKeyType getVehicleKey() {
        return vehicleKey;
    }

    public void setVehicleKey(VehicleKeyType vehicleKey) {
        this.vehicleKey = vehicleKey;
    }

    private Lock lock;

    public Lock getLock() {
        return lock;
    }

    public void setLock(Lock lock) {
        this.lock = lock;
    }

    /**
     * Leaves out orderOptions, lastDamageNum and vehicleKey. requirements is printed through
     * DocumentsCollectionRequirements, which does not override toString, so it shows as the class
     * name with a hash code.
     */
    @Override
    public String toString() {
        return "Validation [operationCode=" + operationCode + ", date=" + date + ", plateNumber=" + plateNumber
                + ", model=" + model + ", factoryKitCode=" + factoryKitCode + ", vehicleManufacturer="
                + vehicleManufacturer + ", vinModelYear=" + vinModelYear + ", requirements=" + requirements
                + ", filledValues=" + filledValues + ", fgFakePlate=" + fgFakePlate + ", lock=" + lock + "]";
    }

    public int getLastDamageNum() {
        return lastDamageNum;
    }

    public void setLastDamageNum(int lastDamageNum) {
        this.lastDamageNum = lastDamageNum;
    }

    public boolean isFakePlate() {
        return fgFakePlate;
    }

    public List<String> getOrderOptions() {
        return orderOptions;
    }

    public void setOrderOptions(List<String> orderOptions) {
        this.orderOptions = orderOptions;
    }
}
