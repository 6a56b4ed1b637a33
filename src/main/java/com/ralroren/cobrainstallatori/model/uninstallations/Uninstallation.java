package com.ralroren.cobrainstallatori.model.uninstallations;

import com.ralroren.cobrainstallatori.feature.datacollection.tabwidget.SectionType;
import com.ralroren.cobrainstallatori.model.BaseFilterable;
import com.ralroren.cobrainstallatori.model.Lock;
import com.ralroren.cobrainstallatori.model.OperationPlace;

import java.util.Date;

/**
 * Model an uninstallation operation
 * 
 */
public class Uninstallation extends BaseFilterable{

    /** Operation code */
    private long operationCode;
    /**
     * Plain string, unlike operationPlace below, which holds an OperationPlace object.
     */
    private String installationSite;
    private OperationPlace operationPlace;
    private String companyName;
    /** Code identifying the type of installation */
    private String operationType;
    private String operationTypeDescription;
    private String model;
    private String productName;
    /** Product serial number*/
    private String serialNumber;
    /** Vehicle plate number*/
    private String plateNumber;
    private String externalDossierId;
    private String factoryKitCode;
    private String ccn;
    private String deviceCcnStatus;
    private String contractCcnStatus;
    /** Transient section type used only for navigation purposes */
    private transient SectionType lastSectionType;
    /** Details regarding the lock */
    private Lock lock;

    /**
     * A single date, returned as both the start and the end of the filterable range.
     */
    private Date date;

    /**
     * Only read by getFilterableVin for filtering.
     */
    private String vin;
    

    /**
     * Get the plate number of the vehicle.
     * @return plateNumber
     */
    public String getPlateNumber() {
        return plateNumber;
    }

    /**
     * Set the plate number of the vehicle.
     * @param plateNumber to set
     */
    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }


    /**
     * Get model.
     * @return the model
     */
    public String getModel() {
        return model;
    }

    /**
     * Set model.
     * @param assignedModel the model to set
     */
    public void setModel(String assignedModel) {
        this.model = assignedModel;
    }

    /**
     * Get uninstallation external dossier id.
     * @return externalDossierId
     */
    public String getExternalDossierId() {
        return externalDossierId;
    }

    /**
     * Set uninstallation external dossier id.
     * @param assignedExternalDossierId to set
     */
    public void setExternalDossierId(String assignedExternalDossierId) {
        this.externalDossierId = assignedExternalDossierId;
    }

    /**
     * Get uninstallation product serial number.
     * @return the serialNumber
     */
    public String getserialNumber() {
        return serialNumber;
    }

    /**
     * Set uninstallation product serial number.
     * @param assignedserialNumber the serialNumber to set
     */
    public void setserialNumber(String assignedserialNumber) {
        this.serialNumber = assignedserialNumber;
    }

    /**
     * Get the product name.
     * @return productName
     */
    public String getProductName() {
        return productName;
    }

    /**
     * Set the product name.
     * @param assignedProductName to set
     */
    public void setProductName(String assignedProductName) {
        this.productName = assignedProductName;
    }

    /**
     * Get the installation factory kit code.
     * @return factoryKitCode
     */
    public String getFactoryKitCode() {
        return factoryKitCode;
    }

    /**
     * Set the installation factory kit code.
     * @param assignedFactoryKitCode the factoryKitCode to set
     */
    public void setFactoryKitCode(String assignedFactoryKitCode) {
        this.factoryKitCode = assignedFactoryKitCode;
    }

    /**
     * Get the device CCN status.
     * @return deviceCcnStatus
     */
    public String getDeviceCcnSatus() {
        return deviceCcnStatus;
    }

    /**
     * Set the device CCN status.
     * @param assignedDeviceCcnStatus the deviceCcnStatus to set
     */
    public void setDeviceCcnStatus(String assignedDeviceCcnStatus) {
        this.deviceCcnStatus = assignedDeviceCcnStatus;
    }

    /**
     * Get the contract CCN status.
     * @return contractCcnStatus
     */
    public String getContractCcnStatus() {
        return contractCcnStatus;
    }

    /**
     * Set the contract CCN status.
     * @param assignedContractCcnStatus the contract CCN status to set
     */
    public void setContractCcnStatus(String assignedContractCcnStatus) {
        this.contractCcnStatus = assignedContractCcnStatus;
    }

    /**
     * Get the last section visited type.
     * @return lastSectionType
     */
    public SectionType getLastSectionType() {
        return lastSectionType;
    }

    /**
     * Set the last section visited type.
     * @param assignedLastSectionType the last section visited type to set
     */
    public void setLastSectionType(SectionType assignedLastSectionType) {
        this.lastSectionType = assignedLastSectionType;
    }

    /**
     * Get Operation code.
     * @return the operationCode
     */
    public long getOperationCode() {
        return operationCode;
    }

    /**
     * Set Operation code.
     * @param assignedOperationCode the operationCode to set
     */
    public void setOperationCode(long assignedOperationCode) {
        this.operationCode = assignedOperationCode;
    }

    /**
     * Set CCN.
     * @param assignedCcn CCN
     */
    public void setCcn(String assignedCcn) {
        this.ccn = assignedCcn ;
    }

    /**
     * Get CCN.
     * @return CCN
     */
    public String getCcn() {
        return ccn;
    }

    /**
     * Set the place where the operation took place.
     * @param assignedOperationPlace the operation place
     */
    public void setOperationPlace(OperationPlace assignedOperationPlace) {
        this.operationPlace = assignedOperationPlace;
    }

    /**
     * Get the place where the operation took place.
     * @return the operation place
     */
    public OperationPlace getOperationPlace() {
        return operationPlace;
    }

    /**
     * Set the site of installation.
     * @param assignedInstallationSite the installation site to set
     */
    public void setInstallationSite(String assignedInstallationSite) {
        this.installationSite = assignedInstallationSite;
    }

    /**
     * Get the installation site.
     * @return installationSite
     */
    public String getInstallationSite() {
        return installationSite;
    }

    /**
     * Get the company name.
     * @return companyName
     */
    public String getCompanyName() {
        return companyName;
    }
    
    /**
     * Set the company name.
     * @param assignedCompanyName the company name to set
     */
    public void setCompanyName(String assignedCompanyName) {
        this.companyName = assignedCompanyName;
    }

    /**
     * Get the installation type description.
     * @return the installation type description
     */
    public String getOperationTypeDescription() {
        return operationTypeDescription;
    }


    /**
     * Set the installation type description.
     * @param assignedOperationTypeDescription the installation type description to set
     */
    public void setOperationTypeDescription(String assignedOperationTypeDescription) {
        this.operationTypeDescription = assignedOperationTypeDescription;
    }

    /**
     * Get Code identifying the type of installation.
     * @return the operationType
     */
    public String getOperationType() {
        return operationType;
    }

    /**
     * Set Code identifying the type of installation.
     * @param assignedOperationType the operationType to set
     */
    public void setOperationType(String assignedOperationType) {
        this.operationType = assignedOperationType;
    }

 
    /**
     * Hash uses operationCode alone, so it stays consistent with equals. The 64-bit code is folded
     * to 32 bits by XOR-ing its high half into its low half. For example, 0x1_0000_0002 folds to 1
     * ^ 2 = 3, and the result is 31 * 1 + 3 = 34.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (operationCode ^ (operationCode >>> 32));
        return result;
    }

    /**
     * Two uninstallations are equal when their operationCode matches, whatever the other fields
     * hold. A copy with a different lock, plate or date still counts as the same entry in sets and
     * maps.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // getClass rather than instanceof, so an instance of a subclass never equals a plain
        // Uninstallation, even with the same code.
        if (getClass() != obj.getClass())
            return false;
        Uninstallation other = (Uninstallation) obj;
        if (operationCode != other.operationCode)
            return false;
        return true;
    }

    /**
     * Return the details regarding the lock
     * 
     * @return the details regarding the lock or null if operations is not locked
     */
    public Lock getLock() {
        return lock;
    }

    /**
     * Assign the lock detail to this operation
     * 
     * @param assignedOperationLock details regarding the lock
     */
    public void setLock(Lock assignedOperationLock) {
        this.lock = assignedOperationLock;
    }

    /**
     * From and to return the same date, so the filter treats the operation as a single point in
     * time.
     */
    @Override
    public Date getFilterableDateFrom() {
        return date;
    }

    /**
     * Must stay identical to getFilterableDateFrom while only one date field exists.
     */
    @Override
    public Date getFilterableDateTo() {
        return date;
    }

    @Override
    public String getFilterablePlate() {
        return plateNumber;
    }

    @Override
    public String getFilterableVin() {
        return vin;
    }

}
