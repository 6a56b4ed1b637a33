/*
 * Builds the JSON request bodies sent to the MOS services from app model objects. The quality
 * method creates a new JSONObject, while the ticket and planned-action methods add fields to a
 * JSONObject the caller passes in and return that same object. Nested model objects are first
 * written to JSON text with the shared Gson instance from MosServicesHelper, then parsed back into
 * a JSONObject so that they nest as real objects rather than as quoted strings. JSONException is
 * passed on to the caller, and a missing device type where one is required raises
 * WebServiceException.
 */
package com.ralroren.cobrainstallatori.network.rest.mos;

import com.ralroren.cobrainstallatori.model.PlannedAction;
import com.ralroren.cobrainstallatori.model.Position;
import com.ralroren.cobrainstallatori.model.QualityAttachedDocument;
import com.ralroren.cobrainstallatori.model.VehicleModel;
import com.ralroren.cobrainstallatori.model.quality.QualityImplementation;
import com.ralroren.cobrainstallatori.model.quality.QualityImplementationType;
import com.ralroren.cobrainstallatori.model.ticket.Ticket;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.utils.LogWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is an helper class for serializing Json object with the help of Gson library.
 */
class JSONserializer {

    /**
     * NO INSTANCES ARE ALLOWED!
     */
    private JSONserializer() {
    }

    /**
     * Serialize a quality implementation
     *
     * @param quality the quality to be serialized
     * @param type the type of quality you want to be saved as
     * @return a JSONObject
     * @throws JSONException
     * @throws WebServiceException
     */
    public static JSONObject serializeQualityImplementationToSave(QualityImplementation quality, QualityImplementationType type) throws JSONException, WebServiceException {

        JSONObject jsonQuality = new JSONObject();

        jsonQuality.put("qualityImplementationType", type);

        if (quality.getDeviceType() != null)
            jsonQuality.put("qualityImplementationCode", quality.getDeviceType().getCode());

        // The type must not be null, since it is dereferenced here. Only the REGULAR_OBD type
        // carries the operation code.
        if (type.equals(QualityImplementationType.REGULAR_OBD)) {
            // putOpt adds nothing when the value is null, so a missing operation code leaves the
            // key out instead of failing.
            jsonQuality.putOpt("operationCode", quality.getOperationCode());
        }

        // getFilledValues() is used without a null check throughout this method, so the quality
        // must already carry a filled-values object. parseQualityImplementation sets an empty one
        // when the response has none.
        jsonQuality.putOpt("equipmentPresenceCode", quality.getFilledValues().getEquipmentPresenceCode());

        // The Gson text is parsed into a JSONObject so that the position is nested as an object,
        // not as an escaped string.
        if (quality.getFilledValues().getPosition() != null)
            jsonQuality.putOpt("position", new JSONObject(MosServicesHelper.getGsonInstance().toJson(quality.getFilledValues().getPosition(), Position.class)));

        if (quality.getFilledValues().getVehicleModel() != null)
            jsonQuality.putOpt("vehicleModel", new JSONObject(MosServicesHelper.getGsonInstance().toJson(
                    quality.getFilledValues().getVehicleModel(), VehicleModel.class)));

        // The three ratings are sent only when they are positive, and zero means not filled in.
        // For example, dongleStability 0 leaves the key out, while 3 adds "dongleStability": 3.
        if (quality.getFilledValues().getDongleStability() > 0) {
            jsonQuality.putOpt("dongleStability", quality.getFilledValues().getDongleStability());
        }

        if (quality.getFilledValues().getAestheticResult() > 0) {
            jsonQuality.putOpt("aestheticResult", quality.getFilledValues().getAestheticResult());
        }

        if (quality.getFilledValues().getEasyInstallation() > 0) {
            jsonQuality.putOpt("easyInstallation", quality.getFilledValues().getEasyInstallation());
        }

        if (quality.getFilledValues().getResealableCover() != null) {
            jsonQuality.putOpt("resealableCover", quality.getFilledValues().getResealableCover());
        }

        // Device-specific checks are sent only when FG registration is needed. In that case the
        // device type is mandatory, and each case adds only its own non-null fields.
        if (!quality.getFilledValues().isFgRegistrationNotNecessary()) {

            if (quality.getDeviceType() == null) {
                throw new WebServiceException("No value for device type");
            }

            switch (quality.getDeviceType()) {
                case OBD_1X:
                    if (quality.getFilledValues().getInstallationShortBeep() != null) {
                        jsonQuality.putOpt("installationShortBeep", quality.getFilledValues().getInstallationShortBeep());
                    }

                    if (quality.getFilledValues().getInstallationLongBeep() != null) {
                        jsonQuality.putOpt("installationLongBeep", quality.getFilledValues().getInstallationLongBeep());
                    }

                    if (quality.getFilledValues().getInstallationECUErrors() != null) {
                        jsonQuality.putOpt("installationECUErrors", quality.getFilledValues().getInstallationECUErrors());
                    }

                    if (quality.getFilledValues().getInstallation4ShortBeeps() != null) {
                        jsonQuality.putOpt("installation4ShortBeeps", quality.getFilledValues().getInstallation4ShortBeeps());
                    }
                    break;
                case OBD_EMBEDDED:
                    if (quality.getFilledValues().getDiagnosticCheck() != null) {
                        // The diagnostic check is sent as its code, not as a serialized object.
                        jsonQuality.putOpt("diagnosticCheck", quality.getFilledValues().getDiagnosticCheck().getCode());
                    }
                    break;

                case OBD_EASYFIT:
                    if (quality.getFilledValues().getCablingType() != null) {
                        jsonQuality.putOpt("cablingType", quality.getFilledValues().getCablingType());
                    }

                    if (quality.getFilledValues().getDeviceOn() != null) {
                        jsonQuality.putOpt("deviceOn", quality.getFilledValues().getDeviceOn());
                    }

                    if (quality.getFilledValues().getActivationCompleted() != null) {
                        jsonQuality.putOpt("activationCompleted", quality.getFilledValues().getActivationCompleted());
                    }
                    break;

                default:
                    // This is reached only by a device type that has no case above, and it aborts
                    // the whole payload.
                    throw new IllegalArgumentException("Device type unknown");
            }
        }

        // Null notes leave the key out.
        jsonQuality.putOpt("notes", quality.getFilledValues().getNotes());

        // The flag is written only when it is true, so a false value is sent as an absent key
        // rather than as false.
        if (quality.getFilledValues().isFgRegistrationNotNecessary()) {
            jsonQuality.putOpt("fgRegistrationNotNecessary", true);
        }

        QualityAttachedDocument panoramicImage = quality.getFilledValues().getPanoramicImage();
        // Each attached image is nested the same way as the position. The log line records which
        // image fields were put into the payload.
        if (panoramicImage != null) {
            jsonQuality.putOpt("panoramicImage", new JSONObject(MosServicesHelper.getGsonInstance().toJson(panoramicImage, QualityAttachedDocument.class)));
            LogWrapper.i("FIELD_PANORAMIC_IMAGE");
        }

        QualityAttachedDocument positionCoverLessImage = quality.getFilledValues().getPositionCoverLessImage();
        if (positionCoverLessImage != null) {
            jsonQuality.putOpt("positionCoverLessImage", new JSONObject(MosServicesHelper.getGsonInstance().toJson(positionCoverLessImage, QualityAttachedDocument.class)));
            LogWrapper.i("FIELD_COVERLESS_IMAGE");
        }

        QualityAttachedDocument positionWithCoverImage = quality.getFilledValues().getPositionWithCoverImage();
        if (positionWithCoverImage != null) {
            jsonQuality.putOpt("positionWithCoverImage", new JSONObject(MosServicesHelper.getGsonInstance().toJson(positionWithCoverImage, QualityAttachedDocument.class)));
            LogWrapper.i("FIELD_WITH_COVER_IMAGE");
        }

        QualityAttachedDocument dongleInstalledImage = quality.getFilledValues().getDongleInstalledImage();
        if (dongleInstalledImage != null) {
            jsonQuality.putOpt("dongleInstalledImage", new JSONObject(MosServicesHelper.getGsonInstance().toJson(dongleInstalledImage, QualityAttachedDocument.class)));
            LogWrapper.i("FIELD_DONGLE_INSTALLED_IMAGE");
        }

        return jsonQuality;
    }

    /**
     * Add to the given JsonObject the fields for the ticket
     *
     * @param jsonTicket the json object the ticket fields are added to
     * @param ticket ticket object
     * @return the json object with serialized data
     * @throws JSONException
     */
    public static JSONObject appendSerializedTicket(JSONObject jsonTicket, Ticket ticket) throws JSONException {
        // In Android's org.json, put with a null value removes the key, so any null ticket field
        // is left out of the object rather than written as null. Existing keys with the same names
        // are overwritten.
        jsonTicket.put("plateNumber", ticket.getPlateNumber());
        jsonTicket.put("vin", ticket.getVin());
        jsonTicket.put("phoneBackNumber", ticket.getPhoneBackNumber());
        jsonTicket.put("ticketTypeCode", ticket.getTicketTypeCode());
        jsonTicket.put("ticketBody", ticket.getTicketBody());
        return jsonTicket;
    }


    /**
     * Add to the given JsonObject the fields for the PlannedAction
     *
     * @param jsonPlannedAction the json object the planned action fields are added to
     * @param plannedAction planned action object
     * @return the json object with serialized data
     * @throws JSONException
     */
    public static JSONObject appendSerializedDataPlannedAction(JSONObject jsonPlannedAction, PlannedAction plannedAction) throws JSONException {
        // The planned action's date must not be null, because getTime() is called on it, and the
        // value sent is whatever getTime() returns. As with the ticket, a null installer note
        // leaves its key out.
        jsonPlannedAction.put("date", plannedAction.getDate().getTime());
        jsonPlannedAction.put("installerNotes", plannedAction.getInstallerNotes());
        jsonPlannedAction.put("operationCode", plannedAction.getOperationCode());
        return jsonPlannedAction;
    }
}
