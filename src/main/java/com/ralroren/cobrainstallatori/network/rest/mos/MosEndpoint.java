/*
 * Maps each backend operation to the relative path of its JSON web service by joining the shared
 * prefix NetworkConstants.WS_ABSOLUTE_PATH with a per-operation file name. The join runs once for
 * each constant, when the enum class is initialized, and the result is stored in that constant's
 * path field. Callers read the path through getPath. Because setPath can overwrite it at runtime,
 * the value a caller gets depends on whether setPath ran earlier in the same process.
 */
package com.ralroren.cobrainstallatori.network.rest.mos;

import com.ralroren.cobrainstallatori.network.rest.NetworkConstants;

public enum MosEndpoint {

    /*
     *  Versione Mos Apps
     */
    VERSION_CHECK(NetworkConstants.WS_ABSOLUTE_PATH + "versionCheck.json"),


    /*
     * Autenticazione
     */
    MOS_LOGIN(NetworkConstants.WS_ABSOLUTE_PATH + "mosLogin.json"),
    MOS_LOGOUT(NetworkConstants.WS_ABSOLUTE_PATH + "mosLogout.json"),

    /*
     * Bind
     */
    MOS_GET_BINDINGS(NetworkConstants.WS_ABSOLUTE_PATH + "mosGetBindings.json"),
    MOS_GET_BINDING_DETAIL(NetworkConstants.WS_ABSOLUTE_PATH + "mosGetBindingDetail.json"),
    MOS_BINDING_CHECK_OR_SAVE(NetworkConstants.WS_ABSOLUTE_PATH + "mosBindingCheckOrSave.json"),
    MOS_SET_SERVICE_POINT_ATTRIBUTE(NetworkConstants.WS_ABSOLUTE_PATH + "mosSetServicePointAttributes.json"),
    MOS_DO_DEVICE_REPLACEMENT(NetworkConstants.WS_ABSOLUTE_PATH + "mosDoDeviceReplacement.json"),


    /*
     * Operazioni
     */
    MOS_GET_OPERATIONS(NetworkConstants.WS_ABSOLUTE_PATH + "mosGetOperations.json"),
    MOS_GET_COUNT_DAILY_OPERATIONS(NetworkConstants.WS_ABSOLUTE_PATH + "mosGetCountDailyOperations.json"),
    MOS_GET_OPERATION(NetworkConstants.WS_ABSOLUTE_PATH + "mosGetOperation.json"),
    /**
     * The file name carries "Operation" even though the constant name leaves it out. Callers get
     * the service that the file name names.
     */
    MOS_GET_SCREEN_CODE(NetworkConstants.WS_ABSOLUTE_PATH + "mosGetOperationScreenCode.json"),
    MOS_EXECUTE_OPERATION_ACTION(NetworkConstants.WS_ABSOLUTE_PATH + "mosExecuteOperationAction.json"),
    MOS_LOCK_ENTITY_MANAGEMENT(NetworkConstants.WS_ABSOLUTE_PATH + "mosLockEntityManagement.json"),
    MOS_DO_COMMAND(NetworkConstants.WS_ABSOLUTE_PATH + "mosDoCommand.json"),
    MOS_DO_COMMAND_CALL_BACK_OFFICE(NetworkConstants.WS_ABSOLUTE_PATH + "mosDoCommandCallBackOffice.json"),
    MOS_CLOSE_OPERATION(NetworkConstants.WS_ABSOLUTE_PATH + "mosCloseOperation.json"),
    MOS_SKIP_CHECK(NetworkConstants.WS_ABSOLUTE_PATH + "mosSkipCheck.json"),
    MOS_GET_DIAG_NOTIFICATIONS(NetworkConstants.WS_ABSOLUTE_PATH + "mosGetDiagNotifications.json"),
    MOS_GET_CHECKS_CONFIGURATION(NetworkConstants.WS_ABSOLUTE_PATH + "mosGetChecksConfiguration.json"),
    MOS_GET_VALIDATIONS(NetworkConstants.WS_ABSOLUTE_PATH + "mosGetValidations.json"),
    MOS_GET_VALIDATION_DETAIL(NetworkConstants.WS_ABSOLUTE_PATH + "mosGetValidationDetail.json"),
    MOS_GET_VALIDATION_STEPS_DETAIL(NetworkConstants.WS_ABSOLUTE_PATH + "mosGetValidationStepsDetail.json"),
    MOS_VALIDATE(NetworkConstants.WS_ABSOLUTE_PATH + "mosValidate.json"),
    MOS_GET_QUALITY_IMPLEMENTATIONS(NetworkConstants.WS_ABSOLUTE_PATH + "mosGetQualityImplementations.json"),
    MOS_GET_QUALITY_IMPLEMENTATION_DETAIL(NetworkConstants.WS_ABSOLUTE_PATH + "mosGetQualityImplementationDetail.json"),
    MOS_GET_VEHICLE_MODELS_BY_MANUFACTURER(NetworkConstants.WS_ABSOLUTE_PATH +"mosGetVehicleModelsByManufacturer.json"),
    MOS_GET_MODEL_YEAR_BY_MODEL_ID(NetworkConstants.WS_ABSOLUTE_PATH + "mosGetModelYearByModelId.json"),
    MOS_QUALITY_IMPLEMENTATION_SAVE(NetworkConstants.WS_ABSOLUTE_PATH + "mosQualityImplementationSave.json"),
    MOS_QUALITY_IMPLEMENTATION_ELECTRICAL_CHECK_VERIFY_EMBEDDED (NetworkConstants.WS_ABSOLUTE_PATH + "mosQualityImplementationElectricalCheckVerifyEmbedded.json"),
    MOS_QUALITY_IMPLEMENTATION_ELECTRICAL_CHECK_DIAGNOSTIC_EMBEDDED (NetworkConstants.WS_ABSOLUTE_PATH + "mosQualityImplementationElectricalCheckDiagnosticEmbedded.json"),


    /**
     * The constants from here to the end of the list have no section header. Several of their
     * names do not match their file names, so check the path string rather than the constant name
     * when you look for a service.
     */
    MOS_GET_UNINSTALLATIONS(NetworkConstants.WS_ABSOLUTE_PATH + "mosGetUninstallations.json"),
    MOS_GET_UNINSTALLATION_DETAIL(NetworkConstants.WS_ABSOLUTE_PATH + "mosGetUninstallationDetail.json"),
    MOS_GET_SUSAN_CCN_STATUS(NetworkConstants.WS_ABSOLUTE_PATH + "mosGetSusanCcnStatus.json"),
    /**
     * Despite the GET prefix, this resolves to mosDoSwitchOffDevice.json, and the same holds for
     * MOS_GET_CLOSE_UNINSTALLATION below. Renaming the constant would not change the service it
     * targets, and changing the string would.
     */
    MOS_GET_SWITCH_OFF_DEVICE(NetworkConstants.WS_ABSOLUTE_PATH + "mosDoSwitchOffDevice.json"),
    MOS_GET_CLOSE_UNINSTALLATION(NetworkConstants.WS_ABSOLUTE_PATH + "mosCloseUninstallation.json"),
    MOS_GET_MAINTENANCES(NetworkConstants.WS_ABSOLUTE_PATH + "mosGetMaintenances.json"),
    MOS_GET_MAINTENANCES_DETAIL(NetworkConstants.WS_ABSOLUTE_PATH + "mosGetMaintenanceDetail.json"),
    MOS_GET_MAINTENANCES_ANOMALIES(NetworkConstants.WS_ABSOLUTE_PATH + "mosGetListAnomalyEvents.json"),
    /**
     * FAILEDINSTALLATION constants point at the FailedActivation services, so the two terms meet
     * only here.
     */
    MOS_GET_FAILEDINSTALLATIONS(NetworkConstants.WS_ABSOLUTE_PATH + "mosGetFailedActivations.json"),
    MOS_GET_FAILEDINSTALLATION_DETAIL(NetworkConstants.WS_ABSOLUTE_PATH + "mosGetFailedActivationDetail.json"),
    MOS_GET_MASSIVEINSTALLATIONS(NetworkConstants.WS_ABSOLUTE_PATH + "mosGetListMassiveInstallations.json"),
    MOS_GET_MASSIVEINSTALLATION_DETAIL(NetworkConstants.WS_ABSOLUTE_PATH + "mosGetDetailMassiveInstallation.json"),
    MOS_GET_MASSIVEINSTALLATION_BRANDS(NetworkConstants.WS_ABSOLUTE_PATH + "mosGetBrands.json"),
    MOS_GET_MASSIVEINSTALLATION_MODELS(NetworkConstants.WS_ABSOLUTE_PATH+ "mosGetModelsByBrand.json"),
    MOS_GET_MASSIVEINSTALLATION_VERSIONS(NetworkConstants.WS_ABSOLUTE_PATH+ "mosGetModelVersionsByModel.json"),
    /**
     * This pair differs only in the service file. The CUSTOM_VEHICLE variant targets
     * mosCreateNewInstallationWithCustomVehicleData.json, while this one targets
     * mosCreateNewInstallation.json.
     */
    MOS_GET_MASSIVEINSTALLATION_CREATE_NEW_INSTALLATION(NetworkConstants.WS_ABSOLUTE_PATH + "mosCreateNewInstallation.json"),
    MOS_GET_MASSIVEINSTALLATION_CREATE_NEW_INSTALLATION_CUSTOM_VEHICLE(NetworkConstants.WS_ABSOLUTE_PATH + "mosCreateNewInstallationWithCustomVehicleData.json"),
    MOS_GET_MASSIVEINSTALLATION_TYPE(NetworkConstants.WS_ABSOLUTE_PATH + "mosGetListVehicleAssetTypes.json"),

    /**
     * PLANNEDACTION constants resolve to BookedOperation files, for example
     * mosGetBookedOperationDetail.json for the detail constant.
     */
    MOS_GET_PLANNEDACTIONS(NetworkConstants.WS_ABSOLUTE_PATH + "mosGetBookedOperations.json"),
    MOS_GET_PLANNEDACTION_DETAIL(NetworkConstants.WS_ABSOLUTE_PATH + "mosGetBookedOperationDetail.json"),
    MOS_SAVE_PLANNEDACTION_DETAIL(NetworkConstants.WS_ABSOLUTE_PATH + "mosChangeOperationDetail.json"),
    /**
     * The name carries a SAVE prefix, but the path is mosGetMissedOperationReasons.json.
     */
    MOS_SAVE_PLANNEDACTION_REASONS(NetworkConstants.WS_ABSOLUTE_PATH + "mosGetMissedOperationReasons.json"),
    MOS_SAVE_PLANNEDACTION_REFUSE(NetworkConstants.WS_ABSOLUTE_PATH + "mosRefusedByCustomer.json"),
    MOS_SAVE_PLANNEDACTION_NOSHOW(NetworkConstants.WS_ABSOLUTE_PATH + "mosNoShow.json"),
    MOS_SAVE_PLANNEDACTION_REJECT(NetworkConstants.WS_ABSOLUTE_PATH + "mosRejectAppointment.json"),

    MOS_GET_TICKETS(NetworkConstants.WS_ABSOLUTE_PATH + "mosGetInstallerTickets.json"),
    MOS_GET_TICKETS_DETAIL(NetworkConstants.WS_ABSOLUTE_PATH + "mosGetTicketDetail.json"),
    MOS_GET_TICKETS_STATUSES(NetworkConstants.WS_ABSOLUTE_PATH + "mosGetTicketStatuses.json"),
    MOS_GET_TICKETS_STATUSES_MODIFY(NetworkConstants.WS_ABSOLUTE_PATH + "mosTicketModifyStatus.json"),
    MOS_GET_TICKETS_TYPES_FROM_BE(NetworkConstants.WS_ABSOLUTE_PATH + "mosGetTicketTypes.json"),
    MOS_TICKET_CREATE(NetworkConstants.WS_ABSOLUTE_PATH + "mosTicketCreate.json"),

    /**
     * Shipping constants use no GET in their names, but two of the four files begin with mosGet.
     */
    MOS_OUTBOUND_SHIPPINGS(NetworkConstants.WS_ABSOLUTE_PATH + "mosGetOutboundShippings.json"),
    MOS_SHIPPING_DETAIL(NetworkConstants.WS_ABSOLUTE_PATH + "mosGetShippingDetail.json"),
    MOS_CHECK_DEVICE_TO_ADD(NetworkConstants.WS_ABSOLUTE_PATH + "mosCheckDeviceToAdd.json"),
    MOS_CONFIRM_OUTBOUND_SHIPPING_CONTENT(NetworkConstants.WS_ABSOLUTE_PATH + "mosConfirmOutboundShippingContent.json"),

    /*
     * Password Policy
     */
    MOS_GET_PASSWORD_POLICY(NetworkConstants.WS_ABSOLUTE_PATH + "mosGetPasswordPolicy.json"),
    MOS_PASSWORD_RESET(NetworkConstants.WS_ABSOLUTE_PATH + "mosPasswordReset.json"),
    MOS_PASSWORD_CHANGE(NetworkConstants.WS_ABSOLUTE_PATH + "mosPasswordChange.json"),

    /**
     * The lone semicolon ends the constant list. Java requires it before the field and constructor
     * that follow. It also lets the last constant keep its trailing comma, so a new entry can be
     * appended with a one-line change.
     */
    ;

    /**
     * This field holds the full prefixed path for the constant. It is not final, which is what
     * allows setPath to replace it.
     */
    private String path;

    /**
     * Enum constructors are implicitly private. This one runs exactly once per constant, with the
     * already-concatenated string, during class initialization.
     */
    MosEndpoint(String path){
        this.path=path;
    }

    /**
     * This returns the current value of the field. Before any setPath call, it returns the prefix
     * plus the file name fixed in the constant list; after a setPath call, it returns whatever
     * string was last passed.
     */
    public String getPath() {
        return path;
    }

    /**
     * Each enum constant exists once per class loader, so the new value is seen by every later
     * getPath call on this constant anywhere in that loader's code. The method does no checking,
     * so a null argument is stored and later returned by getPath. Calling setPath with the
     * concatenated original string restores the initial state.
     */
    public void setPath(String path) {
        this.path = path;
    }

}
