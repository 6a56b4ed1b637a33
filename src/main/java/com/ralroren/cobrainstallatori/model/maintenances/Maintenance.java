/*
 * Holds one maintenance job as a mutable data bean: device, vehicle and site details, an anomaly
 * list, a lock and a single date. It takes part in the filtering defined by BaseFilterable by
 * exposing its date, plate number and vin through the getFilterable overrides. Identity rests only
 * on operationCode. equals and hashCode ignore every other field, so two instances with the same
 * code count as the same entry in sets and maps even when their other data differ.
 */
package com.ralroren.cobrainstallatori.model.maintenances;

import com.ralroren.cobrainstallatori.feature.datacollection.tabwidget.SectionType;
import com.ralroren.cobrainstallatori.model.BaseFilterable;
import com.ralroren.cobrainstallatori.model.Lock;
import com.ralroren.cobrainstallatori.model.OperationPlace;

import java.util.Date;
import java.util.List;

public class Maintenance extends BaseFilterable {
    /**
     * Sole input to equals and hashCode; changing it while the object sits in a HashSet or as a
     * HashMap key leaves it filed under its old hash.
     */
    private long operationCode;
    private String model;
    private String ccn;
    private OperationPlace operationPlace;
    private String installationSite;
    private String companyName;
    private String operationTypeDescription;
    /**
     * Read and written through getComplexityNotes and setComplexityNotes.
     */
    private String complexity;
    private String communicationNotes;
    private int fgCheckAutonomy;
    private String plateNumber;
    private String externalDossierId;
    private String serialNumber;
    private String productName;
    private String factoryKitCode;
    private String deviceStatus;
    /**
     * The setter stores the given reference and the getter returns it as is, so changes to that
     * list show up in this record; it is null until set.
     */
    private List<MaintenanceAnomaly> anomalies;
    private Lock lock;
    /**
     * The only date this record carries; it feeds both ends of the date filter.
     */
    private Date date;
    /**
     * Exposed only through getFilterableVin; this class declares no getter or setter of its own
     * for it.
     */
    private String vin;

    /**
     * Marked transient, so Java serialization skips it and it comes back null after
     * deserialization.
     */
    private transient SectionType lastSectionType;

    public Lock getLock() {
        return lock;
    }

    public void setLock(Lock lock) {
        this.lock = lock;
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

    public String getExternalDossierId() {
        return externalDossierId;
    }

    public void setExternalDossierId(String externalDossierId) {
        this.externalDossierId = externalDossierId;
    }

    public String getserialNumber() {
        return serialNumber;
    }

    public void setserialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getFactoryKitCode() {
        return factoryKitCode;
    }

    public void setFactoryKitCode(String factoryKitCode) {
        this.factoryKitCode = factoryKitCode;
    }

    public String getDeviceSatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(String deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public SectionType getLastSectionType() {
        return lastSectionType;
    }

    public void setLastSectionType(SectionType lastSectionType) {
        this.lastSectionType = lastSectionType;
    }

    public long getOperationCode() {
        return operationCode;
    }

    public void setOperationCode(long operationCode) {
        this.operationCode = operationCode;
    }

    public void setCcn(String ccn) {
        this.ccn = ccn;
    }

    public String getCcn() {
        return ccn;
    }

    public void setOperationPlace(OperationPlace operationPlace) {
        this.operationPlace = operationPlace;
    }

    public OperationPlace getOperationPlace() {
        return operationPlace;
    }

    public void setInstallationSite(String installationSite) {
        this.installationSite = installationSite;
    }

    public String getInstallationSite() {
        return installationSite;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getOperationTypeDescription() {
        return operationTypeDescription;
    }

    public void setOperationTypeDescription(String operationTypeDescription) {
        this.operationTypeDescription = operationTypeDescription;
    }

    public String getComplexityNotes() {
        return complexity;
    }

    public void setComplexityNotes(String complexity) {
        this.complexity = complexity;
    }

    public String getCommunicationNotes() {
        return communicationNotes;
    }

    public void setCommunicationNotes(String communicationNotes) {
        this.communicationNotes = communicationNotes;
    }

    public int getFgCheckAutonomy() {
        return fgCheckAutonomy;
    }

    public void setFgCheckAutonomy(int fgCheckAutonomy) {
        this.fgCheckAutonomy = fgCheckAutonomy;
    }

    public List<MaintenanceAnomaly> getAnomalies() {
        return anomalies;
    }

    public void setAnomalies(List<MaintenanceAnomaly> anomalies) {
        this.anomalies = anomalies;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit code into an int by XOR-ing its high and low halves; e.g. code 5 gives
        // 31*1 + 5 = 36, while code 0x100000001 gives high 1 XOR low 1 = 0, so 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (operationCode ^ (operationCode >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Compares exact classes rather than using instanceof, so a subclass instance is not equal
        // to a plain Maintenance even with the same code.
        if (getClass() != obj.getClass())
            return false;
        Maintenance other = (Maintenance) obj;
        return operationCode == other.operationCode;
    }

    /**
     * Both ends of the filter range come from the one date field, so the record is matched as a
     * single point in time, and a null date reaches both ends.
     */
    @Override
    public Date getFilterableDateFrom() {
        return date;
    }

    @Override
    public Date getFilterableDateTo() {
        // stessa data
        return date;
    }

    /**
     * Plate and vin filters read the raw fields, which stay null until set.
     */
    @Override
    public String getFilterablePlate() {
        return plateNumber;
    }

    @Override
    public String getFilterableVin() {
        return vin;
    }
}
