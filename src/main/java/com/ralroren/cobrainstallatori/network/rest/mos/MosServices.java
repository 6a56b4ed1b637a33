/*
 * Wraps each request the installer app makes to the MOS back end in a static method that builds a
 * JSON body, posts it through performRequest and turns the reply into model objects, a status
 * string or nothing. Nearly every call reads the session code and installer id from PFmanager when
 * it runs, so a successful doLogin must come first. getMinOSversionRequired, doLogin and
 * passwordReset are the calls sent without a session code. Detail calls made with lockEntity store
 * the lock the server returns through PFmanager.saveOperationLock; later save, close and command
 * calls send that stored lock back, and unlockOperation releases it and clears it locally.
 * Application errors in a reply become typed exceptions inside performRequest, while IOException
 * and JSONException are mostly rewrapped as ResourceRequestException.
 */
package com.ralroren.cobrainstallatori.network.rest.mos;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.data.exception.ContentProviderException;
import com.ralroren.cobrainstallatori.feature.screencode.model.ExecuteOperation;
import com.ralroren.cobrainstallatori.feature.screencode.model.OperationScreenCode;
import com.ralroren.cobrainstallatori.model.IFilterableElement;
import com.ralroren.cobrainstallatori.model.Lock;
import com.ralroren.cobrainstallatori.model.LoginResponse;
import com.ralroren.cobrainstallatori.model.Operation;
import com.ralroren.cobrainstallatori.model.PlannedAction;
import com.ralroren.cobrainstallatori.model.Practice;
import com.ralroren.cobrainstallatori.model.VehicleModel;
import com.ralroren.cobrainstallatori.model.VerificationModel;
import com.ralroren.cobrainstallatori.model.binding.Attribute;
import com.ralroren.cobrainstallatori.model.binding.Binding;
import com.ralroren.cobrainstallatori.model.binding.BindingCheckResult;
import com.ralroren.cobrainstallatori.model.binding.SerialNumberInsertMode;
import com.ralroren.cobrainstallatori.model.binding.SerialNumberSubmitType;
import com.ralroren.cobrainstallatori.model.changepassword.PasswordPolicy;
import com.ralroren.cobrainstallatori.model.datacollection.validate.Validation;
import com.ralroren.cobrainstallatori.model.datacollection.validate.ValidationFilledValues;
import com.ralroren.cobrainstallatori.model.failedinstallations.FailedInstallation;
import com.ralroren.cobrainstallatori.model.login.Login;
import com.ralroren.cobrainstallatori.model.maintenances.Maintenance;
import com.ralroren.cobrainstallatori.model.maintenances.MaintenanceAnomaly;
import com.ralroren.cobrainstallatori.model.massiveinstallations.Brand;
import com.ralroren.cobrainstallatori.model.massiveinstallations.CarModel;
import com.ralroren.cobrainstallatori.model.massiveinstallations.CarVersion;
import com.ralroren.cobrainstallatori.model.massiveinstallations.MassiveInstallation;
import com.ralroren.cobrainstallatori.model.massiveinstallations.VehicleType;
import com.ralroren.cobrainstallatori.model.phases.Phase;
import com.ralroren.cobrainstallatori.model.phases.PhaseType;
import com.ralroren.cobrainstallatori.model.quality.DeviceType;
import com.ralroren.cobrainstallatori.model.quality.ElectricalCheckActionType;
import com.ralroren.cobrainstallatori.model.quality.QIelectricalCheckResponse;
import com.ralroren.cobrainstallatori.model.quality.QualityImplementation;
import com.ralroren.cobrainstallatori.model.quality.QualityImplementationType;
import com.ralroren.cobrainstallatori.model.quality.VehicleManufacturer;
import com.ralroren.cobrainstallatori.model.shippings.CheckDeviceToAdd;
import com.ralroren.cobrainstallatori.model.shippings.OutboundShipping;
import com.ralroren.cobrainstallatori.model.shippings.Shipping;
import com.ralroren.cobrainstallatori.model.ticket.Ticket;
import com.ralroren.cobrainstallatori.model.ticket.TicketStatus;
import com.ralroren.cobrainstallatori.model.ticket.TicketTypFromBe;
import com.ralroren.cobrainstallatori.model.uninstallations.Uninstallation;
import com.ralroren.cobrainstallatori.network.exception.ApigeeException;
import com.ralroren.cobrainstallatori.network.exception.ForbiddenException;
import com.ralroren.cobrainstallatori.network.exception.OperationLockedException;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.ResponseValidationException;
import com.ralroren.cobrainstallatori.network.rest.mos.validation.QualityImplementationDetailValidator;
import com.ralroren.cobrainstallatori.network.exception.SessionExpiredException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.exception.WrongLoginException;
import com.ralroren.cobrainstallatori.network.model.ResponseError;
import com.ralroren.cobrainstallatori.network.rest.RestClient;
import com.ralroren.cobrainstallatori.preferences.PFmanager;
import com.ralroren.cobrainstallatori.roles.FunctionType;
import com.ralroren.cobrainstallatori.utils.LogWrapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hirondelle.date4j.DateTime;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields besides TAG. The state the calls depend on lives in PFmanager, CobraApplication
 * and the RestClient cookie store, so the order of calls matters only through that shared state.
 */
public class MosServices {

    /**
     * Log tag for the permission dump and role-parsing errors in doLogin and for failures in
     * QIelectricalCheckDiagnosticEmbedded. performRequest logs under its own literal tag instead.
     */
    private static final String TAG = "MosServices";

    /**
     * Private so the class cannot be instantiated; every member is static and is used as
     * MosServices.method().
     */
    private MosServices() {

    }

    /**
     * Genera una eccezione se errore applicativo (es. sessione scaduta, wrong login, ecc)
     * oppure restituisce la risposta JSON se tutto OK
     */
    private static JSONObject performRequest(MosEndpoint endpoint, String jsonRequest) throws IOException, WebServiceException,
            JSONException, ResourceRequestException, ApigeeException {

        // Posts the body to the endpoint path and checks the raw text before parsing it.
        // RestClient.post may return the bare strings 503 or 504 instead of a body. Neither is a
        // JSON object, so both are mapped to ApigeeException with a localized message before new
        // JSONObject could reject them. Any other text must parse as a JSON object, or the
        // JSONException reaches the caller.
        JSONObject jObj;
        String response = RestClient.post(endpoint.getPath(), jsonRequest);

        if (response.equals("503")) {
            throw new ApigeeException(CobraApplication.context().getString(R.string.error_apigee_503_android));
        } else if (response.equals("504")) {
            throw new ApigeeException(CobraApplication.context().getString(R.string.error_apigee_504_android));
        }
        // Every successful reply is a JSON object at the top level. Callers then pick their own
        // fields from it, or pass the whole object to a parser.
        jObj = new JSONObject(response);

        // MosServicesHelper.getError decides whether the parsed body carries an application error.
        // A null result means success, and the whole object is returned unchanged.
        ResponseError error = MosServicesHelper.getError(jObj);
        if (error != null) {
            LogWrapper.e("Cobra Installatori", error.getDescription());
            // The predicates are tested in a fixed order, and the first match picks the exception:
            // login error, authentication required as ForbiddenException, session expired,
            // operation locked, and otherwise a generic WebServiceException with type and
            // description. The description is logged before any of them is thrown.
            if (error.isLoginError()) {
                WrongLoginException wle = new WrongLoginException("Errore di autenticazione (" + error.getType() + ")");
                throw wle;
            } else if (error.isAuthenticationRequiredError()) {
                ForbiddenException fe = new ForbiddenException(
                        error.getDescription());
                throw fe;
            } else if (error.isSessionExpiredError()) {
                SessionExpiredException see = new SessionExpiredException(
                        error.getDescription());
                throw see;
            } else if (error.isOperationLockedError()) {
                // Built from the error type alone; the description reaches only the log line
                // above.
                OperationLockedException ole = new OperationLockedException(error.getType());
                throw ole;
            } else {
                WebServiceException wse = new WebServiceException(error.getType(),
                        error.getDescription());
                throw wse;
            }
        }
        return jObj;
    }

    /**
     * Runs before login. The cookie store is cleared first, and the body carries only the OS type
     * ANDROID, the fixed OS version string 0.0 and the app version name, with no session or
     * installer id.
     */
    public static String getMinOSversionRequired() throws WebServiceException, IOException, ResourceRequestException {
        RestClient.clearCookies();

        final String deviceOSTypeKey = "deviceOSType";
        final String deviceOSVersionKey = "deviceOSVersion";
        final String deviceAppVersionKey = "deviceAppVersion";

        final String deviceOSType = "ANDROID";
        final String deviceOSVersion = "0.0";
        final String deviceAppVersion = CobraApplication.getAppVersionName();

        JSONObject json = new JSONObject();
        try {
            json.put(deviceOSTypeKey, deviceOSType);
            json.put(deviceOSVersionKey, deviceOSVersion);
            json.put(deviceAppVersionKey, deviceAppVersion);
            String jsonBody = json.toString();

            // The reply must contain both organizationList and minimumAppVersion. The organization
            // list is saved to preferences before the version is read, so it stays stored even
            // when minimumAppVersion is missing and the JSONException below follows.
            JSONObject response = performRequest(MosEndpoint.VERSION_CHECK, jsonBody);

            JSONArray organizations = response.getJSONArray("organizationList");
            PFmanager.getInstance().saveOrganizationsList(organizations);

            return (response.getString("minimumAppVersion"));
            
        } catch (JSONException e) {
            WebServiceException mse = new WebServiceException("Server Error");
            throw mse;
        }
    }

    /**
     * Builds a Login bean, serializes it with the shared Gson from MosServicesHelper, and on
     * success stores the installers, starts the session and records the enabled functions and
     * call-centre values. It returns only whether a password change is required.
     */
    public static LoginResponse doLogin(String username, String password, String organizationCode)
            throws WebServiceException,
            ContentProviderException, ResourceRequestException {

        // Cookies from any earlier session are cleared, so the login request starts from an empty
        // cookie store in RestClient.
        RestClient.clearCookies();

        Login login = new Login();
        login.setUsername(username);
        login.setPassword(password);
        login.setDeviceUUID(CobraApplication.DEVICE_UUID);
        login.setDeviceAppVersion(CobraApplication.getAppVersionName());
        login.setOrganizationCode(organizationCode);
        // The language is sent in upper case, e.g. a default locale language it becomes IT.
        // passwordReset sends it in lower case instead.
        login.setLanguageCode(Locale.getDefault().getLanguage().toUpperCase());

        String gcmRegId = PFmanager.getInstance().getGCMregId();
        // A stored registration id that is empty or only spaces, such as three blanks, is sent as
        // null rather than as the blank text.
        login.setDeviceToken(gcmRegId.trim().length() == 0 ? null : gcmRegId);
        login.setDeviceOSType("ANDROID");
        login.setDeviceOSVersion(Build.VERSION.RELEASE);

        // The same Gson instance is reused below to convert function names into FunctionType, so
        // its configuration also governs permission parsing.
        Gson gson = MosServicesHelper.getGsonInstance();
        String jsonBody = gson.toJson(login, Login.class);

        try {
            JSONObject response = performRequest(MosEndpoint.MOS_LOGIN, jsonBody);

            // session is mandatory. A reply without it throws JSONException, which the catch turns
            // into Server Error before any session is initialized. fgPasswordChangeRequired is
            // optional and defaults to false when absent.
            String sessionCode = response.getString("session");
            boolean fgPasswordChangeRequired = response.has("fgPasswordChangeRequired")
                    ? response.getBoolean("fgPasswordChangeRequired")
                    : false;

            // installers is read and saved before initSession, so a reply without it also fails
            // before the session starts and leaves no session in place.
            MosServicesHelper.saveInstallers(response.getString("installers"));
            CobraApplication.initSession(sessionCode);
            LogWrapper.d("Cobra Installatori", "Sessione iniziata");
            PFmanager pfManager = PFmanager.getInstance();

            // Permissions are optional. When present, rolesAndFunctions is an object whose keys
            // are role names and whose values are arrays of function names.
            if (response.has("permissions")) {
                JSONObject jPermission = response.getJSONObject("permissions");
                Log.d(TAG, "Permission retrieved: " + jPermission);
                if (jPermission.has("rolesAndFunctions")) {
                    final JSONObject rolesAndFunctions = jPermission.getJSONObject("rolesAndFunctions");

                    final Iterator keys = rolesAndFunctions.keys();

                    HashSet<FunctionType> functionsRetrieved = new HashSet<>();

                    // Each role's array is handled in its own try block, so a malformed role is
                    // logged and skipped while the remaining roles are still read. Each element is
                    // converted by Gson into a FunctionType. A null result is skipped. The HashSet
                    // keeps one entry when several roles grant the same function, so
                    // enableFunction runs once per function, e.g. two roles both listing the same
                    // name enable it once.
                    while (keys.hasNext()) {
                        try {
                            JSONArray array = rolesAndFunctions.getJSONArray((String) keys.next());
                            for (int i = 0; i < array.length(); i++) {
                                FunctionType functionType = gson.fromJson(array.getString(i), FunctionType.class);
                                if (functionType != null) {
                                    functionsRetrieved.add(functionType);
                                }
                            }
                        } catch (Exception e) {
                            LogWrapper.e(TAG, e.getLocalizedMessage());
                        }
                    }

                    // Functions are only enabled here. Nothing in this method disables a function
                    // stored by an earlier login.
                    for (FunctionType e : functionsRetrieved) {
                        pfManager.enableFunction(e);
                    }
                }

                // Both call-centre values are read only inside the permissions branch. A reply
                // without permissions leaves the stored values untouched even if these keys are
                // present at the top level.
                if (response.has("callCenterBoxTest")) {
                    String callCenterBoxTest = response.getString("callCenterBoxTest");
                    if (callCenterBoxTest != null) {
                        pfManager.setCallCenterBoxTest(callCenterBoxTest);
                    }
                }
                if (response.has("callCenterBinding")) {
                    String callCenterBoxTest = response.getString("callCenterBinding");
                    if (callCenterBoxTest != null) {
                        pfManager.setCallCenterBinding(callCenterBoxTest);
                    }
                }
            }
            LoginResponse resp = new LoginResponse(fgPasswordChangeRequired);
            return resp;
        } catch (IOException | JSONException e) {
            WebServiceException mse = new WebServiceException("Server Error");
            throw mse;
        }
    }

    /**
     * Ends the given session on the server, using the installer id still held in preferences. The
     * reply body is ignored and nothing is cleared locally here. IO and JSON failures become
     * WebServiceException with the original message, not ResourceRequestException.
     */
    public static void doLogout(String sessionCode) throws WebServiceException, ResourceRequestException {
        JSONObject json = new JSONObject();
        try {
            long installerId = PFmanager.getInstance().getInstallerId();

            json.put("sessionCode", sessionCode);
            json.put("installerId", installerId);
            String jsonBody = json.toString();
            performRequest(MosEndpoint.MOS_LOGOUT, jsonBody);
        } catch (IOException | JSONException e) {
            throw new WebServiceException(e.getMessage());
        }
    }

    public static List<IFilterableElement> getOperations(long beginTimestamp, long endTimestamp) throws WebServiceException,
            ResourceRequestException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        try {
            json.put("sessionCode", sessionCode);
            json.put("installerId", installerId);
            // The range is nested as its own object, with beginDate and endDate holding the raw
            // long values passed in, without conversion.
            JSONObject range = new JSONObject();
            range.put("beginDate", beginTimestamp);
            range.put("endDate", endTimestamp);
            json.put("range", range);
            String jsonBody = json.toString();

            JSONObject response = performRequest(MosEndpoint.MOS_GET_OPERATIONS, jsonBody);

            // operations is read as text and handed to JSONDeserializer.parseOperations. A reply
            // without it throws JSONException, which becomes ResourceRequestException.
            List<IFilterableElement> operationList = JSONDeserializer.parseOperations(response
                    .getString("operations"));

            return operationList;

        } catch (JSONException | IOException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    /**
     * Sends only session and installer. The reply's operations field goes to
     * JSONDeserializer.parsePlannedActions rather than parseOperations.
     */
    public static List<IFilterableElement> getPlannedActions(long beginTimestamp, long endTimestamp) throws WebServiceException,
            ResourceRequestException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        try {
            json.put("sessionCode", sessionCode);
            json.put("installerId", installerId);

            String jsonBody = json.toString();

            JSONObject response = performRequest(MosEndpoint.MOS_GET_PLANNEDACTIONS, jsonBody);

            List<IFilterableElement> operationList = JSONDeserializer.parsePlannedActions(response
                    .getString("operations"));

            return operationList;

        } catch (JSONException | IOException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    /**
     * Follows the pattern shared by the detail calls. operationCode is sent only when positive, so
     * zero or a negative code leaves the key out. lockEntity is sent as the string true, and only
     * when requested. The operation is mapped with Gson, and any lock it carries is saved with the
     * current session and installer, so later save calls send it back. Only IOException is
     * rewrapped; JSONException is declared and propagates.
     */
    public static PlannedAction getPlannedActionDetail(long operationCode, boolean lockEntity) throws WebServiceException,
            ResourceRequestException, OperationLockedException, JSONException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        try {
            json.put("sessionCode", sessionCode);
            json.put("installerId", installerId);
            if (operationCode > 0) {
                json.put("operationCode", operationCode);
            }
            if (lockEntity) {
                json.put("lockEntity", "true");
            }
            String jsonBody = json.toString();
            JSONObject response = performRequest(MosEndpoint.MOS_GET_PLANNEDACTION_DETAIL, jsonBody);
            Gson gson = MosServicesHelper.getGsonInstance();
            PlannedAction plannedAction = gson.fromJson(response
                    .getString("operation"), PlannedAction.class);

            // With no lock in the reply, as when lockEntity was false, saveOperationLock is not
            // called and any previously stored lock stays in place.
            if (plannedAction.getLock() != null) {
                PFmanager.getInstance().saveOperationLock(sessionCode, installerId, plannedAction.getLock());
            }

            return plannedAction;

        } catch (IOException e) {
            throw new ResourceRequestException(e.getMessage());
        }
    }

    /**
     * Returns the reasons keyed by reasonId in the order the server lists them, because
     * LinkedHashMap keeps insertion order. When two entries share an id, the later description
     * replaces the earlier one but the key keeps its first position, e.g. ids 3, 1, 3 give a map
     * ordered 3, 1 that holds the second description for 3.
     */
    public static Map<Integer, String> getMissedOperationReasons(long operationCode, String reasonType) throws WebServiceException,
            ResourceRequestException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        Map<Integer, String> missedOperationReasons = new LinkedHashMap<>();

        JSONObject json = new JSONObject();
        try {
            json.put("sessionCode", sessionCode);
            json.put("installerId", installerId);
            json.put("operationCode", operationCode);
            json.put("reasonType", reasonType);

            String jsonBody = json.toString();

            // Posted to MOS_SAVE_PLANNEDACTION_REASONS with operationCode and reasonType. reasons
            // is required, and an entry without reasonId or reasonDescription throws
            // JSONException, which becomes ResourceRequestException.
            JSONObject response = performRequest(MosEndpoint.MOS_SAVE_PLANNEDACTION_REASONS, jsonBody);
            if (response != null) {
                JSONArray reasons = response.getJSONArray("reasons");
                if (reasons != null) {
                    for (int i = 0; i < reasons.length(); i++) {
                        JSONObject reason = reasons.getJSONObject(i);
                        if (reason != null) {
                            missedOperationReasons.put(reason.getInt("reasonId"),
                                    reason.getString("reasonDescription"));
                        }
                    }
                }
            }

            return missedOperationReasons;

        } catch (IOException | JSONException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    /**
     * Sends back the stored operation lock, so a detail call with lockEntity must have saved one
     * first. The planned-action fields are appended to the same JSON object by JSONserializer,
     * next to lock, sessionCode and installerId.
     */
    public static boolean mosModifyPlannedAction(PlannedAction action) throws WebServiceException,
            ResourceRequestException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();
        Lock lock = PFmanager.getInstance().getOperationLock();
        JSONObject json = new JSONObject();
        try {
            // If getOperationLock returns null, Gson renders it as the text null. new JSONObject
            // rejects that text with JSONException, so the call fails as ResourceRequestException
            // before any request. The same holds wherever the stored lock is put this way below.
            json.put("lock", new JSONObject(MosServicesHelper.getGsonInstance().toJson(lock)));
            json.put("sessionCode", sessionCode);
            json.put("installerId", installerId);
            JSONserializer.appendSerializedDataPlannedAction(json, action);

            String jsonBody = json.toString();
            JSONObject response = performRequest(MosEndpoint.MOS_SAVE_PLANNEDACTION_DETAIL, jsonBody);

            String responseCode = response.getString("responseCode");
            boolean isEmpty = TextUtils.isEmpty(responseCode);
            // Returns true only when responseCode is exactly SUCCESS, e.g. SUCCESS gives true
            // while FAILURE or an empty code gives false, without throwing. A reply without
            // responseCode throws JSONException.
            return (!isEmpty & responseCode.equals("SUCCESS"));
        } catch (IOException | JSONException e) {
            throw new ResourceRequestException(e.getMessage());
        }
    }

    /**
     * Refusal and no-show differ only in their endpoint. Both delegate to
     * mosModifyStatusPlannedAction, with the reason text sent as notes.
     */
    public static boolean mosRefusePlannedAction(int operationCode, String refuseReason, Long missionCancellationReasonId)
            throws WebServiceException, ResourceRequestException {
        return mosModifyStatusPlannedAction(MosEndpoint.MOS_SAVE_PLANNEDACTION_REFUSE, operationCode, refuseReason, missionCancellationReasonId);
    }

    public static boolean mosNoshowPlannedAction(int operationCode, String noshowReason, Long missionCancellationReasonId)
            throws WebServiceException, ResourceRequestException {
        return mosModifyStatusPlannedAction(MosEndpoint.MOS_SAVE_PLANNEDACTION_NOSHOW, operationCode, noshowReason, missionCancellationReasonId);
    }

    /**
     * Sends the stored lock, operation code and notes to the endpoint chosen by the caller, and
     * applies the same SUCCESS rule as mosModifyPlannedAction.
     */
    private static boolean mosModifyStatusPlannedAction(MosEndpoint endPoint, int operationCode, String notes, Long missionCancellationReasonId)
            throws WebServiceException, ResourceRequestException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();
        Lock lock = PFmanager.getInstance().getOperationLock();
        JSONObject json = new JSONObject();
        try {
            json.put("lock", new JSONObject( MosServicesHelper.getGsonInstance().toJson( lock ) ));
            json.put( "sessionCode", sessionCode );
            json.put( "installerId", installerId );
            json.put( "operationCode", operationCode );
            json.put( "notes", notes );
            // reasonId is added only for a non-null id other than -1. For example, 7 is sent as
            // reasonId 7, while -1 or null leaves the key out.
            if( missionCancellationReasonId != null && missionCancellationReasonId.longValue() != -1) {
                json.put( "reasonId", missionCancellationReasonId );
            }
            String jsonBody = json.toString();

            JSONObject response = performRequest( endPoint, jsonBody );

            String responseCode = response.getString( "responseCode" );
            boolean isEmpty = TextUtils.isEmpty( responseCode );
            return ( !isEmpty & responseCode.equals( "SUCCESS" ) );

        } catch (IOException | JSONException e ) {
            ResourceRequestException mse = new ResourceRequestException( e.getMessage() );
            throw mse;
        }
    }

    /**
     * Uses its own endpoint. The notes go under rejectionNotes rather than notes, and the stored
     * lock is sent as in the other planned-action saves.
     */
    public static boolean mosRejectPlannedAction(int operationCode, String refuseReason, Date startDateTime, Date endDateTime) throws WebServiceException,
            ResourceRequestException {
        MosEndpoint endPoint = MosEndpoint.MOS_SAVE_PLANNEDACTION_REJECT;
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();
        Lock lock = PFmanager.getInstance().getOperationLock();
        JSONObject json = new JSONObject();
        try {
            json.put( "lock", new JSONObject( MosServicesHelper.getGsonInstance().toJson( lock ) ) );
            json.put( "sessionCode", sessionCode );
            json.put( "installerId", installerId );
            json.put( "operationCode", operationCode );
            json.put( "rejectionNotes", refuseReason );
            // The alternative slot is sent only when both dates are given, as epoch milliseconds
            // from Date.getTime. A single date on its own is dropped without error.
            if( startDateTime != null && endDateTime != null ) {
                JSONObject alternativeRange = new JSONObject();
                alternativeRange.put( "beginDate", startDateTime.getTime() );
                alternativeRange.put( "endDate", endDateTime.getTime() );
                json.put( "alternativeRange", alternativeRange );
            }
            String jsonBody = json.toString();

            JSONObject response = performRequest( endPoint, jsonBody );

            String responseCode = response.getString( "responseCode" );
            boolean isEmpty = TextUtils.isEmpty( responseCode );
            return ( !isEmpty & responseCode.equals( "SUCCESS" ) );

        } catch (IOException | JSONException e ) {
            ResourceRequestException mse = new ResourceRequestException( e.getMessage() );
            throw mse;
        }
    }

    /**
     * Uses the same range shape as getOperations. countDailyOperations must be an object, and
     * JSONDeserializer turns it into a map keyed by date4j DateTime.
     */
    public static Map<DateTime, Integer> getCountDailyOperations(long startTimestamp, long stopTimestamp) throws WebServiceException,
            ResourceRequestException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        try {
            json.put("sessionCode", sessionCode);
            json.put("installerId", installerId);
            JSONObject range = new JSONObject();
            range.put("beginDate", startTimestamp);
            range.put("endDate", stopTimestamp);
            json.put( "range", range );
            String jsonBody = json.toString();
            JSONObject response = performRequest(MosEndpoint.MOS_GET_COUNT_DAILY_OPERATIONS, jsonBody);

            Map<DateTime, Integer> map = JSONDeserializer.parseCountDailyOperations(response
                    .getJSONObject("countDailyOperations"));

            return map;

        } catch (IOException | JSONException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    /**
     * Unlike the save calls, the lock is built from the lockGroup and lockId passed in rather than
     * read from preferences. Returns true only for responseCode SUCCESS. A missing responseCode
     * throws JSONException, rewrapped as ResourceRequestException.
     */
    public static boolean canDoDeviceReplacement(long operationCode, String lockGroup, String lockId) throws WebServiceException,
            ResourceRequestException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        try {
            JSONObject lock = new JSONObject();
            lock.put("lockId", lockId);
            lock.put("lockGroup", lockGroup);

            JSONObject json = new JSONObject();
            json.put("operationCode", operationCode);
            json.put("sessionCode", sessionCode);
            json.put("installerId", installerId);
            json.put("lock", lock);

            String jsonBody = json.toString();
            JSONObject response = performRequest(MosEndpoint.MOS_DO_DEVICE_REPLACEMENT, jsonBody);

            return "SUCCESS".equals(response.getString("responseCode"));

        } catch (IOException | JSONException e) {
            throw new ResourceRequestException(e.getMessage());
        }
    }

    /**
     * Loads one operation, optionally asking the server to lock it. When lockEntity is true, the
     * request is sent with the string flag, as in the detail calls.
     */
    public static Operation getOperation(long operationCode, List<Phase> listPhasesToExecute, boolean lockEntity) throws  WebServiceException,
            ResourceRequestException, OperationLockedException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        try {
            json.put( "sessionCode", sessionCode );
            json.put( "installerId", installerId );
            json.put( "operationCode", operationCode );
            // When phases are given, they are serialized with a Gson built from the helper's
            // builder plus PhaseRequestExclusionStrategy, so only the fields that strategy keeps
            // are sent. A null list leaves phases out, and an empty list sends an empty array.
            if ( listPhasesToExecute != null ) {
                Type tipoListaPhase = new TypeToken<List<Phase>>() {
                }.getType();
                Gson gson = MosServicesHelper.getGsonBuilder()
                        .setExclusionStrategies(new JSONDeserializer.PhaseRequestExclusionStrategy())
                        .create();
                String phasesSerialized = gson.toJson( listPhasesToExecute, tipoListaPhase );
                json.put("phases", new JSONArray(phasesSerialized));
            }
            if( lockEntity ) {
                json.put( "lockEntity", "true" );
            }
            String jsonBody = json.toString();
            // The verification model is parsed first from operation.verificationModel and then
            // passed into parseOperation, so the operation is built against it. A reply lacking
            // either key fails with JSONException.
            JSONObject object = performRequest( MosEndpoint.MOS_GET_OPERATION, jsonBody );

            String model = object.getJSONObject( "operation" ).getString( "verificationModel" );
            VerificationModel verificationModel = JSONDeserializer.parseVerificationModel( model );

            Operation operation = JSONDeserializer.parseOperation(object.getString("operation"), verificationModel);

            // The lock is stored whatever its value, with no null check here, so a reply without a
            // lock passes null to saveOperationLock.
            PFmanager.getInstance().saveOperationLock(sessionCode, installerId, operation.getLock());

            return operation;

        } catch (IOException | JSONException e) {
            ResourceRequestException mse = new ResourceRequestException( e.getMessage() );
            throw mse;
        }
    }

    /**
     * The whole reply, not one of its fields, is turned back into text and parsed by
     * JSONDeserializer.parseExecuteOperation, so that parser sees every top-level key of the
     * reply.
     */
    public static ExecuteOperation getExecuteOperationAction(long operationCode, String actionCode) throws WebServiceException, ResourceRequestException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        try {
            json.put("operationCode", operationCode);
            json.put("installerId", installerId);
            json.put("sessionCode", sessionCode);
            json.put("actionCode", actionCode);

            String jsonBody = json.toString();
            JSONObject response = performRequest(MosEndpoint.MOS_EXECUTE_OPERATION_ACTION, jsonBody);

            String stringResponse = response.toString();
            ExecuteOperation executeOperation = JSONDeserializer.parseExecuteOperation(stringResponse);

            return executeOperation;

        } catch (IOException | JSONException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    /**
     * Has the same shape as getExecuteOperationAction, without an action code. The full reply goes
     * to parseOperationScreenCode.
     */
    public static OperationScreenCode getScreenCode(long operationCode) throws WebServiceException, ResourceRequestException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        try {
            json.put("operationCode", operationCode);
            json.put("installerId", installerId);
            json.put("sessionCode", sessionCode);

            String jsonBody = json.toString();
            JSONObject response = performRequest(MosEndpoint.MOS_GET_SCREEN_CODE, jsonBody);

            String stringResponse = response.toString();
            OperationScreenCode screenCode = JSONDeserializer.parseOperationScreenCode(stringResponse);

            return screenCode;

        } catch (IOException | JSONException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    /**
     * Takes the installer id that PFmanager keeps for the locked operation (getLockedInstallerId),
     * not the current installer id. It pairs that id with the current session code.
     */
    public static void unlockLastOperationLocked() throws WebServiceException, ResourceRequestException {
        PFmanager prefs = PFmanager.getInstance();
        String sessionCode = prefs.getSessionCode();
        long installerId = prefs.getLockedInstallerId();
        unlockOperation(sessionCode, installerId);
    }

    /**
     * Sends the stored lock with lockEntityManagementType set to the UNLOCK_ENTITY description. IO
     * and JSON failures become WebServiceException here, not ResourceRequestException.
     */
    public static void unlockOperation(String sessionCode, long installerId) throws WebServiceException, ResourceRequestException {

        Lock lock = PFmanager.getInstance().getOperationLock();
        try {
            JSONObject json = new JSONObject();
            json.put("sessionCode", sessionCode);
            json.put("installerId", installerId);
            json.put("lockEntityManagementType", Lock.LockEntityManagementType.UNLOCK_ENTITY.getDesc());
            json.put("lock", new JSONObject(MosServicesHelper.getGsonInstance().toJson(lock)));
            String jsonBody = json.toString();

            // Local lock data is cleared only after performRequest returns normally. A failed
            // request leaves it stored, so a later unlock can send the same lock again.
            performRequest(MosEndpoint.MOS_LOCK_ENTITY_MANAGEMENT, jsonBody);

            // Ripulisco i dati relativi al lock
            PFmanager.getInstance().clearLockData();

        } catch (IOException | JSONException je) {
            throw new WebServiceException(je.getMessage());
        }
    }

    /**
     * Sends the command for one phase of an operation under the stored lock, passing sequence and
     * the verification model id along with the phase id.
     */
    public static String doCommand(PhaseType phaseType, long operationCode, String verificationModelId, String phaseId, Integer sequence) throws WebServiceException, ResourceRequestException {
        MosEndpoint mosEndpoint;

        // Only NORMAL and CALL_BACK_OFFICE phases map to an endpoint. Any other type throws
        // IllegalArgumentException before preferences are read or a request is sent.
        switch (phaseType) {
            case NORMAL:
                mosEndpoint = MosEndpoint.MOS_DO_COMMAND;
                break;
            case CALL_BACK_OFFICE:
                mosEndpoint = MosEndpoint.MOS_DO_COMMAND_CALL_BACK_OFFICE;
                break;
            default:
                throw new IllegalArgumentException("Illegal argument : Command type " + phaseType.name());
        }


        Lock lock = PFmanager.getInstance().getOperationLock();
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();
        try {
            JSONObject json = new JSONObject();
            json.put("sessionCode", sessionCode);
            json.put("installerId", installerId);
            json.put("operationCode", operationCode);
            json.put("phaseId", phaseId);
            json.put("sequence", sequence);
            json.put("verificationModelId", verificationModelId);
            json.put("lock", new JSONObject(MosServicesHelper.getGsonInstance().toJson(lock)));

            String jsonBody = json.toString();

            String correlationId = null;

            JSONObject jResponse = performRequest(mosEndpoint, jsonBody);

            // correlationId is read only for NORMAL phases. A CALL_BACK_OFFICE command returns
            // null once the request succeeds, so a null result does not mean failure. A NORMAL
            // reply without correlationId throws JSONException, rewrapped as
            // ResourceRequestException.
            switch (phaseType) {
                case NORMAL:
                    correlationId = jResponse.getString("correlationId");
                    break;
                default:
                    return null;
            }

            return correlationId;
        } catch (IOException | JSONException je) {
            ResourceRequestException mse = new ResourceRequestException(je.getMessage());
            throw mse;
        }
    }

    /**
     * Closes the operation under the stored lock. Success is signalled only by the absence of an
     * exception, because the reply body is not read. This method does not clear local lock data.
     */
    public static void closeOperation(long operationCode) throws WebServiceException, OperationLockedException, ResourceRequestException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        try {
            json.put("sessionCode", sessionCode);
            json.put("installerId", installerId);
            json.put("operationCode", operationCode);
            Lock lock = PFmanager.getInstance().getOperationLock();
            json.put("lock", new JSONObject(MosServicesHelper.getGsonInstance().toJson(lock)));
            String jsonBody = json.toString();

            performRequest( MosEndpoint.MOS_CLOSE_OPERATION, jsonBody );

        } catch (IOException | JSONException e) {
            ResourceRequestException mse = new ResourceRequestException( e.getMessage() );
            throw mse;
        }
    }

    /**
     * Posts to MOS_SKIP_CHECK with phase and verification model ids plus the stored lock. The
     * reply is not inspected, so completion without an exception is the only result.
     */
    public static void putUnavailableServiceOnCheck(long operationCode, String verificationModelId, String phaseId) throws WebServiceException,
            OperationLockedException, ResourceRequestException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        try {
            json.put( "sessionCode", sessionCode );
            json.put( "installerId", installerId );
            json.put( "operationCode", operationCode );
            json.put( "phaseId", phaseId );
            json.put( "verificationModelId", verificationModelId );
            Lock lockJson = PFmanager.getInstance().getOperationLock();
            json.put( "lock", new JSONObject( MosServicesHelper.getGsonInstance().toJson( lockJson ) ) );
            String jsonBody = json.toString();

            performRequest( MosEndpoint.MOS_SKIP_CHECK, jsonBody );

        } catch (IOException | JSONException e) {
            ResourceRequestException mse = new ResourceRequestException( e.getMessage() );
            throw mse;
        }
    }

    /**
     * Phases are serialized with the same exclusion strategy as getOperation.
     */
    public static List<IFilterableElement> getDiagNotifications(List<Phase> listPhasesToExecute) throws WebServiceException,
            ResourceRequestException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();
        List<IFilterableElement> operations = null;

        JSONObject json = new JSONObject();
        try {
            json.put("sessionCode", sessionCode);
            json.put("installerId", installerId);

            if (listPhasesToExecute != null) {
                Gson gson = MosServicesHelper.getGsonBuilder()
                        .setExclusionStrategies(new JSONDeserializer.PhaseRequestExclusionStrategy())
                        .create();
                Type tipoListaPhase = new TypeToken<List<Phase>>() {
                }.getType();

                String phasesInJSON = gson.toJson( listPhasesToExecute, tipoListaPhase );
                json.put( "phases", new JSONArray( phasesInJSON ) );
            }
            String jsonBody = json.toString();

            JSONObject response = performRequest( MosEndpoint.MOS_GET_DIAG_NOTIFICATIONS, jsonBody );

            // A reply without operations gives an empty list rather than an error, whereas
            // getOperations requires the key.
            if (response.has("operations")) {
                operations = JSONDeserializer.parseOperations(response.getString("operations"));
            } else {
                operations = new ArrayList<>();
            }

        } catch (IOException | JSONException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
        return operations;
    }

    /**
     * The operations array is mapped straight into Uninstallation objects through a TypeToken and
     * returned under the IFilterableElement list type.
     */
    public static List<IFilterableElement> getUninstallations(long beginTimestamp, long endTimestamp) throws WebServiceException,
            ResourceRequestException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        try {
            json.put("sessionCode", sessionCode);
            json.put("installerId", installerId);

            JSONObject range = new JSONObject();
            range.put("beginDate", beginTimestamp);
            range.put("endDate", endTimestamp);
            json.put("range", range);
            String jsonBody = json.toString();

            JSONObject response = performRequest(MosEndpoint.MOS_GET_UNINSTALLATIONS, jsonBody);

            Gson gson = MosServicesHelper.getGsonInstance();
            Type tipoListaUninstallations = new TypeToken<ArrayList<Uninstallation>>() {
            }.getType();
            List<IFilterableElement> listUninstallations = gson.fromJson(
                    response.getJSONArray("operations").toString(), tipoListaUninstallations);

            return listUninstallations;

        } catch (IOException | JSONException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    /**
     * Follows the shared detail pattern of positive operationCode, optional lockEntity and Gson
     * mapping of operation.
     */
    public static Uninstallation getUninstallationDetail(long operationCode, boolean lockEntity) throws WebServiceException,
            ResourceRequestException, OperationLockedException, JSONException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        try {
            json.put( "sessionCode", sessionCode );
            json.put( "installerId", installerId );
            if( operationCode > 0 ) {
                json.put( "operationCode", operationCode );
            }
            if( lockEntity ) {
                json.put( "lockEntity", "true" );
            }
            String jsonBody = json.toString();

            JSONObject response = performRequest( MosEndpoint.MOS_GET_UNINSTALLATION_DETAIL, jsonBody );

            Gson gson = MosServicesHelper.getGsonInstance();
            Uninstallation uninstallation = gson.fromJson(
                    response.getString("operation"), Uninstallation.class);

            // Every uninstallation whose type is not UNINST_ONDEMAND, compared ignoring case,
            // triggers a second request for its CCN status. contractStatus and deviceStatus are
            // copied from that reply and must both be present.
            if (!"UNINST_ONDEMAND".equalsIgnoreCase(uninstallation.getOperationType())) {
                JSONObject susanCCNstatus = getSusanCcnStatus(uninstallation.getCcn());

                uninstallation.setContractCcnStatus(susanCCNstatus.getString("contractStatus"));
                uninstallation.setDeviceCcnStatus(susanCCNstatus.getString("deviceStatus"));
            }
            // The lock is saved only after the CCN status call. If that call throws, the method
            // exits without storing the lock returned by the detail request.
            if (uninstallation.getLock() != null) {
                PFmanager.getInstance().saveOperationLock(sessionCode, installerId, uninstallation.getLock());
            }

            return uninstallation;

        } catch (IOException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    /**
     * Returns the raw reply object without parsing it. Callers read its fields themselves, as
     * getUninstallationDetail does with contractStatus and deviceStatus.
     */
    public static JSONObject getSusanCcnStatus(String ccn) throws WebServiceException,
            ResourceRequestException, OperationLockedException, JSONException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        try {
            json.put( "sessionCode", sessionCode );
            json.put( "installerId", installerId );
            json.put( "ccn", ccn );
            String jsonBody = json.toString();

            JSONObject response = performRequest( MosEndpoint.MOS_GET_SUSAN_CCN_STATUS, jsonBody );

            return response;

        } catch (IOException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    /**
     * Returns the server's responseCode as text rather than a boolean, leaving its meaning to the
     * caller. No lock is sent, and operationCode is left out when not positive.
     */
    public static String getSwitchOffDevice(long operationCode) throws WebServiceException,
            ResourceRequestException, OperationLockedException, JSONException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        try {
            json.put( "sessionCode", sessionCode );
            json.put( "installerId", installerId );
            if( operationCode > 0 ) {
                json.put( "operationCode", operationCode );
            }
            String jsonBody = json.toString();

            JSONObject response = performRequest( MosEndpoint.MOS_GET_SWITCH_OFF_DEVICE, jsonBody );

            return response.getString( "responseCode" );

        } catch (IOException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    /**
     * Works like getSwitchOffDevice but also sends the stored lock and uses the close endpoint. It
     * returns the responseCode text.
     */
    public static String getCloseUninstallation(long operationCode) throws WebServiceException,
            ResourceRequestException, OperationLockedException, JSONException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();
        Lock lock = PFmanager.getInstance().getOperationLock();

        JSONObject json = new JSONObject();
        try {

            json.put("sessionCode", sessionCode);
            json.put("installerId", installerId);
            if (operationCode > 0) {
                json.put("operationCode", operationCode);
            }

            json.put("lock", new JSONObject(MosServicesHelper.getGsonInstance().toJson(lock)));

            String jsonBody = json.toString();

            JSONObject response = performRequest(MosEndpoint.MOS_GET_CLOSE_UNINSTALLATION, jsonBody);

            return response.getString("responseCode");

        } catch (IOException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    // Massive Installations
    public static List<IFilterableElement> getMassiveInstallations() throws WebServiceException,
            ResourceRequestException {
        // Loads the massive installations, read from the massiveInstallations array, with only
        // session and installer in the request.
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        try {
            json.put("sessionCode", sessionCode);
            json.put("installerId", installerId);
            String jsonBody = json.toString();

            JSONObject response = performRequest(MosEndpoint.MOS_GET_MASSIVEINSTALLATIONS, jsonBody);

            Gson gson = MosServicesHelper.getGsonInstance();
            Type listTypeMassiveInstallations = new TypeToken<ArrayList<MassiveInstallation>>() {
            }.getType();
            List<IFilterableElement> listMassiveInstallations = gson.fromJson(
                    response.getJSONArray("massiveInstallations").toString(), listTypeMassiveInstallations);

            return listMassiveInstallations;

        } catch (IOException | JSONException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    /**
     * Brands come from the brands array. A brandId chosen from this list drives
     * getMassiveInstallationsModels.
     */
    public static List<Brand> getMassiveInstallationsBrands() throws WebServiceException, ResourceRequestException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        try {
            json.put("sessionCode", sessionCode);
            json.put("installerId", installerId);
            String jsonBody = json.toString();

            JSONObject response = performRequest(MosEndpoint.MOS_GET_MASSIVEINSTALLATION_BRANDS, jsonBody);
            Gson gson = MosServicesHelper.getGsonInstance();
            Type listTypeBrands = new TypeToken<ArrayList<Brand>>() {
            }.getType();
            List<Brand> listBrands = gson.fromJson(response.getJSONArray("brands").toString(), listTypeBrands);

            return listBrands;

        } catch (IOException | JSONException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    /**
     * The brandId selects the models. A modelId taken from the returned models then selects
     * versions in getMassiveInstallationsVersions, and a version id feeds
     * getMassiveInstallationsCreateNewInstallation.
     */
    public static List<CarModel> getMassiveInstallationsModels(int brandId) throws WebServiceException, ResourceRequestException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        try {
            json.put( "sessionCode", sessionCode );
            json.put( "installerId", installerId );
            json.put( "brandId", brandId );
            String jsonBody = json.toString();

            JSONObject response = performRequest( MosEndpoint.MOS_GET_MASSIVEINSTALLATION_MODELS, jsonBody );
            Gson gson = MosServicesHelper.getGsonInstance();
            Type listTypeMassiveInstallations = new TypeToken<ArrayList<CarModel>>() {
            }.getType();
            List<CarModel> listModels = gson.fromJson(response.getJSONArray(
                    "models").toString(), listTypeMassiveInstallations );

            return listModels;

        } catch (IOException | JSONException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    /**
     * Versions for one model come from the modelVersions array.
     */
    public static List<CarVersion> getMassiveInstallationsVersions(int modelId) throws WebServiceException, ResourceRequestException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        try {
            json.put("sessionCode", sessionCode);
            json.put("installerId", installerId);
            json.put("modelId", modelId);
            String jsonBody = json.toString();
            JSONObject response = performRequest( MosEndpoint.MOS_GET_MASSIVEINSTALLATION_VERSIONS, jsonBody );

            Gson gson = MosServicesHelper.getGsonInstance();
            Type listTypeCarVersions = new TypeToken<ArrayList<CarVersion>>() {
            }.getType();
            List<CarVersion> listCarVersions = gson.fromJson(
                    response.getJSONArray("modelVersions").toString(), listTypeCarVersions);

            return listCarVersions;

        } catch (IOException | JSONException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    /**
     * Vehicle asset types come from the vehicleAssetTypes array. Their codes are what the
     * custom-vehicle creation call sends as vehicleTypeCode.
     */
    public static List<VehicleType> getListVehicleAssetTypes() throws WebServiceException, ResourceRequestException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        try {
            json.put("sessionCode", sessionCode);
            json.put("installerId", installerId);
            String jsonBody = json.toString();

            JSONObject response = performRequest(MosEndpoint.MOS_GET_MASSIVEINSTALLATION_TYPE, jsonBody);

            Gson gson = MosServicesHelper.getGsonInstance();
            Type listTypeListVehicleAssetTypes = new TypeToken<ArrayList<VehicleType>>() {
            }.getType();
            List<VehicleType> listVehicleAssetTypes = gson.fromJson(response.getJSONArray("vehicleAssetTypes").toString(),
                    listTypeListVehicleAssetTypes);

            return listVehicleAssetTypes;

        } catch (IOException | JSONException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    /**
     * Creates an installation for a catalogue version and returns the new operation mapped as a
     * Binding. massiveID and versionId are sent as the strings given, and targa and vin go out as
     * plateNumber and vinNumber.
     */
    public static Binding getMassiveInstallationsCreateNewInstallation(String massiveID, String versionId, String targa, String vin) throws WebServiceException,
            ResourceRequestException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        try {
            json.put("sessionCode", sessionCode);
            json.put("installerId", installerId);
            json.put("massiveInstallationId", massiveID);
            json.put("modelVersionId", versionId);
            json.put("plateNumber", targa);
            json.put("vinNumber", vin);
            String jsonBody = json.toString();

            JSONObject response = performRequest(MosEndpoint.MOS_GET_MASSIVEINSTALLATION_CREATE_NEW_INSTALLATION, jsonBody);

            Gson gson = MosServicesHelper.getGsonInstance();
            Binding binding = gson.fromJson(response.getString("operation"), Binding.class);
            return binding;
        } catch (IOException | JSONException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    /**
     * Covers vehicles outside the catalogue: free-text brand and model descriptions plus a vehicle
     * type code take the place of the version id. The whole reply goes to
     * JSONDeserializer.parseNewInstallationWithCustomVehicleData, which yields the Long returned.
     */
    public static Long getMassiveInstallationsCreateNewInstallationWithCustomVehicleData(String massiveID, String vehicleBrandDescription,
                                                                                         String vehicleModelDescription, String targa, String vin, String vehicleTypeCode)
            throws WebServiceException, ResourceRequestException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        try {

            json.put("sessionCode", sessionCode);
            json.put("installerId", installerId);
            json.put("massiveInstallationId", massiveID);
            json.put("vehicleTypeCode", vehicleTypeCode);
            json.put("brandDescription", vehicleBrandDescription);
            json.put("modelDescription", vehicleModelDescription);
            json.put("plateNumber", targa);
            json.put("vinNumber", vin);
            String jsonBody = json.toString();

            JSONObject response = performRequest(MosEndpoint.MOS_GET_MASSIVEINSTALLATION_CREATE_NEW_INSTALLATION_CUSTOM_VEHICLE, jsonBody);

            return JSONDeserializer.parseNewInstallationWithCustomVehicleData(response);

        } catch (IOException | JSONException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    // Tickets
    public static List<Ticket> getTickets(long closed) throws WebServiceException,
            ResourceRequestException {
        // closed is sent as a number under closedTicket, not as a boolean, and the tickets array
        // is mapped with Gson.
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        try {
            json.put("sessionCode", sessionCode);
            json.put("installerId", installerId);
            json.put("closedTicket", closed);
            String jsonBody = json.toString();

            JSONObject response = performRequest(MosEndpoint.MOS_GET_TICKETS, jsonBody);

            Gson gson = MosServicesHelper.getGsonInstance();
            Type listTypeTickets = new TypeToken<ArrayList<Ticket>>() {
            }.getType();
            List<Ticket> listTickets = gson.fromJson(response.getJSONArray("tickets").toString(), listTypeTickets);

            return listTickets;

        } catch (IOException | JSONException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    /**
     * Reads the ticket field as text and maps it. No lock is requested or stored, and only
     * IOException is rewrapped.
     */
    public static Ticket getTicketDetail(long ticketId) throws WebServiceException,
            ResourceRequestException, OperationLockedException, JSONException {

        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        try {
            json.put("sessionCode", sessionCode);
            json.put("installerId", installerId);
            json.put("ticketId", ticketId);
            String jsonBody = json.toString();

            JSONObject response = performRequest(MosEndpoint.MOS_GET_TICKETS_DETAIL, jsonBody);

            Gson gson = MosServicesHelper.getGsonInstance();
            Ticket ticket = gson.fromJson(response.getString("ticket"), Ticket.class);

            return ticket;

        } catch (IOException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    /**
     * Statuses are requested for one ticket type code and read from ticketStatuses.
     */
    public static List<TicketStatus> getTicketStatuses(String ticketTypeCode) throws WebServiceException, ResourceRequestException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        try {
            json.put("sessionCode", sessionCode);
            json.put("installerId", installerId);
            json.put("ticketTypeCode", ticketTypeCode);
            String jsonBody = json.toString();

            JSONObject response = performRequest(MosEndpoint.MOS_GET_TICKETS_STATUSES, jsonBody);

            Gson gson = MosServicesHelper.getGsonInstance();
            Type listTypeTicketStatuses = new TypeToken<ArrayList<TicketStatus>>() {
            }.getType();
            List<TicketStatus> listTicketStatuses = gson.fromJson(response.getJSONArray("ticketStatuses").toString(),
                    listTypeTicketStatuses);

            return listTicketStatuses;

        } catch (IOException | JSONException e) {
            ResourceRequestException mse = new ResourceRequestException (e.getMessage());
            throw mse;
        }
    }

    /**
     * Changes a ticket's status to the given code and returns the raw responseCode text.
     */
    public static String getTicketStatuseModify(long ticketId, String ticketStatusCode) throws WebServiceException, ResourceRequestException{
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        try {
            json.put("sessionCode", sessionCode);
            json.put("installerId", installerId);
            json.put("ticketId", ticketId);
            json.put("ticketStatusCode", ticketStatusCode);
            String jsonBody = json.toString();

            JSONObject response = performRequest(MosEndpoint.MOS_GET_TICKETS_STATUSES_MODIFY, jsonBody);

            return response.getString("responseCode");

        } catch (IOException | JSONException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    /**
     * Ticket types come from the ticketTypes array and are mapped into TicketTypFromBe.
     */
    public static List<TicketTypFromBe> getTicketTypesFromBe() throws WebServiceException, ResourceRequestException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        try {
            json.put("sessionCode", sessionCode);
            json.put("installerId", installerId);
            String jsonBody = json.toString();

            JSONObject response = performRequest(MosEndpoint.MOS_GET_TICKETS_TYPES_FROM_BE, jsonBody);

            Gson gson = MosServicesHelper.getGsonInstance();
            Type listTicketTypesFromBe = new TypeToken<ArrayList<TicketTypFromBe>>() {
            }.getType();
            List<TicketTypFromBe> listTicketTypes = gson.fromJson(response.getJSONArray("ticketTypes").toString(),
                    listTicketTypesFromBe);

            return listTicketTypes;

        } catch (IOException | JSONException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    // Failed Installations
    public static List<IFilterableElement> getFailedInstallation(long startTimestamp, long stopTimestamp) throws WebServiceException,
            ResourceRequestException {
        // Sends a range like getOperations. The operations array is mapped into FailedInstallation
        // objects.
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        try {
            json.put("sessionCode", sessionCode);
            json.put("installerId", installerId);
            JSONObject range = new JSONObject();
            range.put("beginDate", startTimestamp);
            range.put("endDate", stopTimestamp);
            json.put("range", range);
            String jsonBody = json.toString();

            JSONObject response = performRequest(MosEndpoint.MOS_GET_FAILEDINSTALLATIONS, jsonBody);

            Gson gson = MosServicesHelper.getGsonInstance();
            Type listTypeFailedInstallation = new TypeToken<ArrayList<FailedInstallation>>() {
            }.getType();
            List<IFilterableElement> listFailedInst = gson.fromJson(
                    response.getJSONArray("operations").toString(), listTypeFailedInstallation);

            return listFailedInst;

        } catch (IOException | JSONException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    /**
     * Follows the shared detail pattern and saves the returned lock when present.
     */
    public static FailedInstallation getFailedInstallationDetail(long operationCode, boolean lockEntity) throws WebServiceException,
            ResourceRequestException, OperationLockedException, JSONException {

        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        try {
            json.put("sessionCode", sessionCode);
            json.put("installerId", installerId);
            if (operationCode > 0) {
                json.put("operationCode", operationCode);
            }
            if (lockEntity) {
                json.put("lockEntity", "true");
            }
            String jsonBody = json.toString();

            JSONObject response = performRequest(MosEndpoint.MOS_GET_FAILEDINSTALLATION_DETAIL, jsonBody);

            Gson gson = MosServicesHelper.getGsonInstance();
            FailedInstallation failedInst = gson.fromJson(response.getString("operation"), FailedInstallation.class);

            if (failedInst.getLock() != null) {
                PFmanager.getInstance().saveOperationLock(sessionCode, installerId, failedInst.getLock());
            }

            return failedInst;

        } catch (IOException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    // Maintenances
    public static List<IFilterableElement> getMaintenances(long beginTimestamp, long endTimestamp) throws WebServiceException,
            ResourceRequestException {
        // Sends a range like getOperations. The operations array is mapped into Maintenance
        // objects.
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        try {
            json.put("sessionCode", sessionCode);
            json.put("installerId", installerId);
            JSONObject range = new JSONObject();
            range.put("beginDate", beginTimestamp);
            range.put("endDate", endTimestamp);
            json.put("range", range);
            String jsonBody = json.toString();

            JSONObject response = performRequest(MosEndpoint.MOS_GET_MAINTENANCES, jsonBody);

            Gson gson = MosServicesHelper.getGsonInstance();
            Type listTypeMaintenances = new TypeToken<ArrayList<Maintenance>>() {
            }.getType();
            List<IFilterableElement> listMaintenances = gson.fromJson(
                    response.getJSONArray("operations").toString(), listTypeMaintenances);

            return listMaintenances;

        } catch (IOException | JSONException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    /**
     * Follows the shared detail pattern for the maintenance itself.
     */
    public static Maintenance getMaintenanceDetail(long operationCode, boolean lockEntity) throws WebServiceException,
            ResourceRequestException, OperationLockedException, JSONException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        try {
            json.put("sessionCode", sessionCode);
            json.put("installerId", installerId);
            if (operationCode > 0) {
                json.put("operationCode", operationCode);
            }
            if (lockEntity) {
                json.put("lockEntity", "true");
            }
            String jsonBody = json.toString();

            JSONObject response = performRequest(MosEndpoint.MOS_GET_MAINTENANCES_DETAIL, jsonBody);

            Gson gson = MosServicesHelper.getGsonInstance();
            Maintenance maintenance = gson.fromJson(response.getString("operation"), Maintenance.class);

            // Anomalies are fetched in a second request with the same operationCode, so a
            // non-positive code is left out there too. They are attached before the lock is saved,
            // so a failure in this call ends the method without storing the lock from the first
            // reply.
            List<MaintenanceAnomaly> anomalies = getMaintenanceAnomalies(operationCode);
            maintenance.setAnomalies(anomalies);

            if (maintenance.getLock() != null) {
                PFmanager.getInstance().saveOperationLock(sessionCode, installerId, maintenance.getLock());
            }

            return maintenance;

        } catch (IOException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    /**
     * events is read with getString, so the array is taken as JSON text before Gson maps it into
     * MaintenanceAnomaly objects.
     */
    public static List<MaintenanceAnomaly> getMaintenanceAnomalies(long operationCode) throws WebServiceException,
            ResourceRequestException, OperationLockedException, JSONException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        try {
            json.put("sessionCode", sessionCode);
            json.put("installerId", installerId);
            if (operationCode > 0) {
                json.put("operationCode", operationCode);
            }
            String jsonBody = json.toString();

            JSONObject response = performRequest(MosEndpoint.MOS_GET_MAINTENANCES_ANOMALIES, jsonBody);

            Gson gson = MosServicesHelper.getGsonInstance();
            Type listTypeMaintenanceAnomalies = new TypeToken<ArrayList<MaintenanceAnomaly>>() {
            }.getType();
            List<MaintenanceAnomaly> listMaintenanceAnomalies = gson.fromJson(
                    response.getString("events"), listTypeMaintenanceAnomalies);

            return listMaintenanceAnomalies;
        } catch (IOException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    // Validations
    public static List<IFilterableElement> getValidations() throws WebServiceException,
            ResourceRequestException {
        // Maps operations into Practice objects, the same element type getQualityImplementations
        // uses.
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        try {
            json.put("sessionCode", sessionCode);
            json.put("installerId", installerId);
            String jsonBody = json.toString();

            JSONObject response = performRequest(MosEndpoint.MOS_GET_VALIDATIONS, jsonBody);

            Gson gson = MosServicesHelper.getGsonInstance();
            Type listTypeValidations = new TypeToken<ArrayList<Practice>>() {
            }.getType();
            List<IFilterableElement> listValidations = gson.fromJson(
                    response.getJSONArray("operations").toString(), listTypeValidations);

            return listValidations;

        } catch (IOException | JSONException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    /**
     * Follows the shared detail pattern, but builds the result with
     * JSONDeserializer.parseValidation from the operation object.
     */
    public static Validation getValidationDetail(long operationCode, boolean lockEntity) throws WebServiceException,
            ResourceRequestException, OperationLockedException, JSONException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();
        JSONObject json = new JSONObject();
        try {
            json.put("sessionCode", sessionCode);
            json.put("installerId", installerId);
            if (operationCode > 0) {
                json.put("operationCode", operationCode);
            }
            if (lockEntity) {
                json.put("lockEntity", "true");
            }
            String jsonBody = json.toString();

            JSONObject response = performRequest(MosEndpoint.MOS_GET_VALIDATION_DETAIL, jsonBody);

            // operation, its verificationModel and documentsCollectionRequirements must all exist,
            // or JSONException propagates. The requirements are saved to preferences as JSON text
            // before parseValidation runs, so they stay stored even if parsing later fails.
            JSONObject docReq = response.getJSONObject("operation").getJSONObject("verificationModel").getJSONObject("documentsCollectionRequirements");

            PFmanager.getInstance().saveValidationRequirements(docReq.toString());

            Validation validation = JSONDeserializer.parseValidation(response.getJSONObject("operation"));

            if (validation.getLock() != null) {
                PFmanager.getInstance().saveOperationLock(sessionCode, installerId, validation.getLock());
            }

            return validation;

        } catch (IOException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    /**
     * Submits the collected documents under the stored lock. documentsCollection is serialized by
     * Gson and parsed back into a JSONObject, so it is nested as an object, not as a quoted
     * string. unlockEntityAfterSaving is only forwarded to the server; this method clears no local
     * lock data either way.
     */
    public static void mosValidate(ValidationFilledValues documentsCollection, boolean doAuthorizationRequest, boolean unlockEntityAfterSaving, String complexityNotes, String chargedSubjectNotes) throws WebServiceException, OperationLockedException, ResourceRequestException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();
        Lock lock = PFmanager.getInstance().getOperationLock();

        JSONObject json = new JSONObject();
        try {
            json.put("sessionCode", sessionCode);
            json.put("lock", new JSONObject(MosServicesHelper.getGsonInstance().toJson(lock)));
            json.put("installerId", installerId);
            json.put("doAuthorizationRequest", doAuthorizationRequest);
            json.put("unlockEntityAfterSaving", unlockEntityAfterSaving);
            json.put("complexityNotes", complexityNotes);
            json.put("chargedSubjectNotes", chargedSubjectNotes);
            json.put("documentsCollection", new JSONObject(MosServicesHelper.getGsonInstance().toJson(documentsCollection, ValidationFilledValues.class)));
            String jsonBody = json.toString();

            performRequest(MosEndpoint.MOS_VALIDATE, jsonBody);

        } catch (IOException | JSONException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    // Implementations
    public static List<IFilterableElement> getQualityImplementations(long startTimestamp, long stopTimestamp) throws WebServiceException, ResourceRequestException {
        // Sends a range like getOperations and maps operations into Practice objects.
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        try {
            json.put("sessionCode", sessionCode);
            json.put("installerId", installerId);
            JSONObject range = new JSONObject();
            range.put("beginDate", startTimestamp);
            range.put("endDate", stopTimestamp);
            json.put("range", range);
            String jsonBody = json.toString();

            JSONObject response = performRequest(MosEndpoint.MOS_GET_QUALITY_IMPLEMENTATIONS, jsonBody);

            Type listTypeImplementations = new TypeToken<ArrayList<Practice>>() {
            }.getType();

            List<IFilterableElement> list = MosServicesHelper.getGsonInstance().fromJson(response.getJSONArray("operations").toString(), listTypeImplementations);

            return list;

        } catch (IOException | JSONException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    /**
     * qualityImplementationType is put as the enum object itself. deviceType contributes its code
     * under obdCode only when non-null.
     */
    public static QualityImplementation getQualityImplementationDetail(long operationCode, QualityImplementationType qualityImplementationType,
                                                                       DeviceType deviceType, boolean lockEntity) throws WebServiceException, ResourceRequestException, OperationLockedException, ResponseValidationException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        try {
            json.put("sessionCode", sessionCode);
            json.put("installerId", installerId);
            if (operationCode > 0) {
                json.put("operationCode", operationCode);
            }
            json.put("qualityImplementationType", qualityImplementationType);
            if (deviceType != null) {
                json.put("obdCode", deviceType.getCode());
            }
            if (lockEntity) {
                json.put("lockEntity", "true");
            }

            String jsonBody = json.toString();

            JSONObject response = performRequest(MosEndpoint.MOS_GET_QUALITY_IMPLEMENTATION_DETAIL, jsonBody);
            // The reply is checked by QualityImplementationDetailValidator for the requested type
            // before operation is read.
            new QualityImplementationDetailValidator().validate(response, qualityImplementationType);

            JSONObject body = response.getJSONObject("operation");

            QualityImplementation implementation = JSONDeserializer.parseQualityImplementation(body);

            if (implementation.getLock() != null) {
                PFmanager.getInstance().saveOperationLock(sessionCode, installerId, implementation.getLock());
            }

            return implementation;

        } catch (IOException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        } catch (JSONException je) {
            throw new ResponseValidationException(je.getMessage());
        }
    }

    /**
     * Both electricalCheckAction and deviceType are required. A null one throws
     * IllegalArgumentException, which is not among the caught types, so it reaches the caller
     * before any request. electricalCheckAction is sent as its code.
     */
    public static QIelectricalCheckResponse QIelectricalCheckVerifyEmbedded(DeviceType deviceType, ElectricalCheckActionType electricalCheckAction,
                                                                            String correlationId, String serialNumber)
            throws WebServiceException, ResourceRequestException, OperationLockedException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        try {

            json.put("sessionCode", sessionCode);
            json.put("installerId", installerId);
            if (electricalCheckAction != null)
                json.put("electricalCheckAction", electricalCheckAction.getCode());
            else
                throw new IllegalArgumentException("electricalCheckAction can't be null");

            if (deviceType != null) {
                json.put("obdCode", deviceType.getCode());
            } else {
                throw new IllegalArgumentException("deviceType can't be null");
            }

            // correlationId is put only when non-null. serialNumber is always put, but
            // JSONObject.put removes the key when given null, so a null serial number is left out
            // of the body.
            if (correlationId != null)
                json.put("correlationId", correlationId);

            json.put("serialNumber", serialNumber);
            String jsonBody = json.toString();

            // The whole reply is mapped into QIelectricalCheckResponse by Gson.
            JSONObject response = performRequest(MosEndpoint.MOS_QUALITY_IMPLEMENTATION_ELECTRICAL_CHECK_VERIFY_EMBEDDED, jsonBody);

            Gson gson = MosServicesHelper.getGsonInstance();
            QIelectricalCheckResponse checkResponse = gson.fromJson(response.toString(), QIelectricalCheckResponse.class);

            return checkResponse;

        } catch (IOException | JSONException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    /**
     * Here electricalCheckAction is put as the object itself rather than its code. A null action
     * is left out by JSONObject.put, while deviceType is still required.
     */
    public static QIelectricalCheckResponse QIelectricalCheckDiagnosticEmbedded(DeviceType deviceType, ElectricalCheckActionType electricalCheckAction,
                                                                                String correlationId, String serialNumber)
            throws WebServiceException, ResourceRequestException, OperationLockedException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        try {
            json.put("sessionCode", sessionCode);
            json.put("installerId", installerId);
            json.put("electricalCheckAction", electricalCheckAction);
            if (deviceType != null) {
                json.put("obdCode", deviceType.getCode());
            } else {
                throw new IllegalArgumentException("deviceType can't be null");
            }
            if (correlationId != null) {
                json.put("correlationId", correlationId);
            }
            json.put("serialNumber", serialNumber);
            String jsonBody = json.toString();

            JSONObject response = performRequest(MosEndpoint.MOS_QUALITY_IMPLEMENTATION_ELECTRICAL_CHECK_DIAGNOSTIC_EMBEDDED, jsonBody);

            Gson gson = MosServicesHelper.getGsonInstance();
            QIelectricalCheckResponse checkResponse = gson.fromJson(response.toString(), QIelectricalCheckResponse.class);

            return checkResponse;
        } catch (IOException | JSONException e) {
            // Failures are logged under TAG before being rewrapped, which the verify variant does
            // not do.
            LogWrapper.e(TAG, e.getLocalizedMessage());
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    /**
     * The implementation is serialized by JSONserializer according to its type and sent with the
     * doAuthorizationRequest flag.
     */
    public static void qualityImplementationSave(QualityImplementation qi, QualityImplementationType qualityImplementationType, boolean doAuthorizationRequest)
            throws WebServiceException, ResourceRequestException, OperationLockedException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();
        Lock lock = PFmanager.getInstance().getOperationLock();

        JSONObject json = new JSONObject();
        try {
            json.put("sessionCode", sessionCode);
            json.put("installerId", installerId);
            // The stored lock is included only for REGULAR_OBD implementations; other types are
            // saved without a lock.
            if (qualityImplementationType.equals(QualityImplementationType.REGULAR_OBD)) {
                json.put("lock", new JSONObject(MosServicesHelper.getGsonInstance().toJson(lock)));
            }
            json.put("qualityImplementation", JSONserializer.serializeQualityImplementationToSave(qi, qualityImplementationType));
            json.put("doAuthorizationRequest", doAuthorizationRequest);
            String jsonBody = json.toString();

            performRequest(MosEndpoint.MOS_QUALITY_IMPLEMENTATION_SAVE, jsonBody);

        } catch (IOException | JSONException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    /**
     * Model lists come from vehicleModels. obdCode is sent only when a device type is given.
     */
    public static List<VehicleModel> getVehicleModelsByManufacturer(VehicleManufacturer manufacturer, DeviceType deviceType) throws WebServiceException, ResourceRequestException, OperationLockedException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        try {
            json.put( "sessionCode", sessionCode );
            json.put( "installerId", installerId );
            if( deviceType != null ){
                json.put( "obdCode", deviceType.getCode() );
            }
            // Clears manufacturerDescription on the caller's own object before serializing it.
            // Only the other fields are sent, and the caller sees the null afterwards.
            manufacturer.setManufacturerDescription( null );
            json.put( "vehicleManufacturer", new JSONObject( MosServicesHelper.getGsonInstance().toJson( manufacturer ) ) );
            String jsonBody = json.toString();

            JSONObject response = performRequest( MosEndpoint.MOS_GET_VEHICLE_MODELS_BY_MANUFACTURER, jsonBody );

            Gson gson = MosServicesHelper.getGsonInstance();
            Type listType = new TypeToken<ArrayList<VehicleModel>>() {
            }.getType();
            List<VehicleModel> listVehicleModels = gson.fromJson(
                    response.getJSONArray("vehicleModels").toString(), listType );

            return listVehicleModels;

        } catch (IOException | JSONException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    /**
     * Sends a VehicleModel that holds only the modelId, so fields left unset on that bean are what
     * Gson serializes for the rest.
     */
    public static Integer getModelYearByModelId(long modelId) throws WebServiceException, ResourceRequestException, OperationLockedException,
            JSONException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        Integer response = 0;
        try {
            json.put( "sessionCode", sessionCode );
            json.put( "installerId", installerId );
            Gson gson = MosServicesHelper.getGsonInstance();
            VehicleModel model = new VehicleModel();
            model.setModelId( modelId );
            json.put( "vehicleModel", new JSONObject( gson.toJson( model ) ) );
            String jsonBody = json.toString();

            JSONObject jObject = performRequest( MosEndpoint.MOS_GET_MODEL_YEAR_BY_MODEL_ID, jsonBody );
            // Without a vehicleModel key the result stays 0. Otherwise it is whatever getModelYear
            // returns from the parsed model.
            if( jObject.has( "vehicleModel")) {
                model = gson.fromJson( jObject.getJSONObject( "vehicleModel").toString(), VehicleModel.class );
                response = model.getModelYear();
            }
            return response;

        } catch (IOException e) {
            ResourceRequestException mse = new ResourceRequestException( e.getMessage() );
            throw mse;
        }
    }

    // Bindings
    public static List<IFilterableElement> getBindings() throws WebServiceException,
            ResourceRequestException {
        // The operations array is mapped into Binding objects and returned under the
        // IFilterableElement list type.
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        try {
            json.put( "sessionCode", sessionCode );
            json.put( "installerId", installerId );
            String jsonBody = json.toString();

            JSONObject response = performRequest( MosEndpoint.MOS_GET_BINDINGS, jsonBody );

            Gson gson = MosServicesHelper.getGsonInstance();
            Type listTypeBindings= new TypeToken<ArrayList<Binding>>() {
            }.getType();
            List<IFilterableElement> listBindings = gson.fromJson(
                    response.getJSONArray("operations").toString(), listTypeBindings);

            return listBindings;

        } catch (IOException | JSONException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    /**
     * Follows the shared detail pattern and saves the returned lock when present.
     */
    public static Binding getBindingDetail(long operationCode, boolean lockEntity) throws WebServiceException,
            ResourceRequestException, OperationLockedException, JSONException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        try {
            json.put( "sessionCode", sessionCode );
            json.put( "installerId", installerId );
            if( operationCode > 0 ) {
                json.put( "operationCode", operationCode );
            }
            if( lockEntity ) {
                json.put( "lockEntity", "true" );
            }
            String jsonBody = json.toString();

            JSONObject response = performRequest( MosEndpoint.MOS_GET_BINDING_DETAIL, jsonBody );

            Gson gson = MosServicesHelper.getGsonInstance();
            Binding binding = gson.fromJson(
                    response.getString("operation"), Binding.class);

            if (binding.getLock() != null) {
                PFmanager.getInstance().saveOperationLock(sessionCode, installerId, binding.getLock());
            }

            return binding;

        } catch (IOException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    /**
     * Sends a serial number for the operation under the stored lock. The same endpoint either
     * checks or saves, depending on submitType. insertMode and submitType are put as the enum
     * objects themselves.
     */
    public static BindingCheckResult bindingCheckOrSave(Long operationCode, String serialNumber, SerialNumberSubmitType submitType,
    SerialNumberInsertMode insertMode) throws WebServiceException, ResourceRequestException, OperationLockedException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();
        Lock lock = PFmanager.getInstance().getOperationLock();

        JSONObject json = new JSONObject();
        try {
            json.put( "lock", new JSONObject( MosServicesHelper.getGsonInstance().toJson( lock ) ) );
            json.put( "sessionCode", sessionCode );
            json.put( "installerId", installerId );
            json.put( "operationCode", operationCode );
            json.put( "serialNumber", serialNumber );
            json.put( "insertMode", insertMode );
            json.put( "type", submitType );
            String jsonBody = json.toString();

            JSONObject response = performRequest( MosEndpoint.MOS_BINDING_CHECK_OR_SAVE, jsonBody );

            String dataMatrix = null;
            BindingCheckResult bindingCheckResult = null;
            List<Attribute> listAttribute;
            String serialNumberByInstallerApp = null;
            // Only a CHECK submission builds a result. For any other type the method returns null
            // after a successful request, so success is signalled only by the absence of an
            // exception.
            boolean isCheck = submitType.equals( SerialNumberSubmitType.CHECK );
            if( isCheck ) {
                String responseCode = response.getString( "responseCode" );
                // For CHECK, SUCCESS with dataMatrix gives result(SUCCESS, serialNumber,
                // dataMatrix, null), and serialNumber must then be present. INCOMPLETE with
                // attributes gives a result holding the attribute list, with null dataMatrix and
                // serial number. Any other combination throws WebServiceException, including
                // SUCCESS without dataMatrix.
                if( response.has( "dataMatrix" ) && responseCode.equals( "SUCCESS" ) ) {
                    dataMatrix = response.getString( "dataMatrix" );
                    serialNumberByInstallerApp = response.getString( "serialNumber" );
                    listAttribute = null;
                } else if( response.has( "attributes" ) && responseCode.equals( "INCOMPLETE" ) ) {
                    dataMatrix = null;
                    Type listType = new TypeToken<List<Attribute>>() {
                    }.getType();
                    JSONArray jsonArray = response.getJSONArray( "attributes" );
                    // The attributes are parsed with a plain new Gson instance, not the helper's
                    // configured one, so the helper's settings do not apply to them.
                    listAttribute = new Gson().fromJson( jsonArray.toString(), listType );
                } else {
                    throw new WebServiceException( "Missing return field : dataMatrix" );
                }
                bindingCheckResult = new BindingCheckResult( responseCode, serialNumberByInstallerApp, dataMatrix, listAttribute );
            }
            return bindingCheckResult;

        } catch (IOException | JSONException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    /**
     * Returns the responseCode text. No lock is sent.
     */
    public static String setServicePointAttributes(Long operationCode, String serialNumber, Map<String, String> attributesMap) throws WebServiceException,
            ResourceRequestException, OperationLockedException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        try {
            json.put("sessionCode", sessionCode);
            json.put("installerId", installerId);
            json.put("operationCode", operationCode);
            json.put("serialNumber", serialNumber);
            JSONArray attributesArray = new JSONArray();
            // Each map entry becomes an object with code and currentValueCode, in the map's
            // iteration order. An empty map sends an empty attributes array.
            for (Map.Entry<String, String> attributeEntry : attributesMap.entrySet()) {
                JSONObject attributeObj = new JSONObject();
                attributeObj.put("code", attributeEntry.getKey());
                attributeObj.put("currentValueCode", attributeEntry.getValue());
                attributesArray.put(attributeObj);
            }
            json.put("attributes", attributesArray);
            String jsonBody = json.toString();

            JSONObject response = performRequest(MosEndpoint.MOS_SET_SERVICE_POINT_ATTRIBUTE, jsonBody);

            return response.getString("responseCode");

        } catch (IOException | JSONException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    /**
     * JSONserializer appends the ticket fields to the same object that already holds session and
     * installer. The reply is not read.
     */
    public static void mosTicketCreate(Ticket ticket) throws WebServiceException, ResourceRequestException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        try {
            json.put("sessionCode", sessionCode);
            json.put("installerId", installerId);
            JSONserializer.appendSerializedTicket(json, ticket);

            String jsonBody = json.toString();

            performRequest(MosEndpoint.MOS_TICKET_CREATE, jsonBody);

        } catch (IOException | JSONException e) {
            ResourceRequestException mse = new ResourceRequestException( e.getMessage() );
            throw mse;
        }
    }

    /**
     * Outbound shippings come from the shippings array.
     */
    public static List<OutboundShipping> getOutboundShippings() throws WebServiceException,
            ResourceRequestException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        try {
            json.put( "sessionCode", sessionCode );
            json.put( "installerId", installerId );
            String jsonBody = json.toString();

            JSONObject response = performRequest( MosEndpoint.MOS_OUTBOUND_SHIPPINGS, jsonBody );

            Type listTypeOutboundShippings = new TypeToken<ArrayList<OutboundShipping>>() {
            }.getType();
            List<OutboundShipping> listOutboundShippings = MosServicesHelper.getGsonInstance()
                    .fromJson(response.getJSONArray("shippings").toString(), listTypeOutboundShippings);

            return listOutboundShippings;

        } catch (IOException | JSONException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    /**
     * shipping must be an object, and it is mapped into Shipping.
     */
    public static Shipping getShippingDetail(long shippingId) throws WebServiceException, ResourceRequestException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        try {
            json.put( "sessionCode", sessionCode );
            json.put( "installerId", installerId );
            json.put( "shippingId", shippingId );
            String jsonBody = json.toString();

            JSONObject response = performRequest( MosEndpoint.MOS_SHIPPING_DETAIL, jsonBody );

            Shipping shipping = MosServicesHelper.getGsonInstance().fromJson(
                    response.getJSONObject("shipping").toString(), Shipping.class);

            return shipping;

        } catch (IOException | JSONException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    /**
     * The whole reply is mapped into CheckDeviceToAdd, so every top-level field of the reply is
     * available to that model.
     */
    public static CheckDeviceToAdd checkDeviceToAdd(long shippingId, String serialNumber) throws WebServiceException, ResourceRequestException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        try {
            json.put( "sessionCode", sessionCode );
            json.put( "installerId", installerId );
            json.put( "shippingId", shippingId );
            json.put( "serialNumber", serialNumber );
            String jsonBody = json.toString();

            JSONObject response = performRequest( MosEndpoint.MOS_CHECK_DEVICE_TO_ADD, jsonBody );

            CheckDeviceToAdd checkDeviceToAdd = MosServicesHelper.getGsonInstance()
                    .fromJson(response.toString(), CheckDeviceToAdd.class);

            return checkDeviceToAdd;

        } catch (IOException | JSONException e) {
            ResourceRequestException mse = new ResourceRequestException( e.getMessage() );
            throw mse;
        }
    }

    /**
     * Success is signalled only by the absence of an exception.
     */
    public static void confirmOutboundShippingContent(long shippingId, List<String> serialNumbers) throws WebServiceException, ResourceRequestException {
        String sessionCode = PFmanager.getInstance().getSessionCode();
        long installerId = PFmanager.getInstance().getInstallerId();

        JSONObject json = new JSONObject();
        try {
            json.put( "sessionCode", sessionCode );
            json.put( "installerId", installerId );
            json.put( "shippingId", shippingId );
            JSONArray jsonArray = new JSONArray();
            // Each serial number is wrapped as an object with a serialNumber field. Duplicates are
            // sent as given, and an empty list sends an empty devices array.
            for (String serialNumber : serialNumbers) {
                JSONObject jsonDevice = new JSONObject();
                jsonDevice.put( "serialNumber", serialNumber );
                jsonArray.put( jsonDevice );
            }
            json.put( "devices", jsonArray );
            String jsonBody = json.toString();

            performRequest( MosEndpoint.MOS_CONFIRM_OUTBOUND_SHIPPING_CONTENT, jsonBody );

        } catch (IOException | JSONException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    /**
     * installerId comes from the caller, not from preferences. A null value is left out of the
     * body, because JSONObject.put removes a key given null. The whole reply is mapped into
     * PasswordPolicy.
     */
    public static PasswordPolicy getPasswordPolicy(Long installerId) throws WebServiceException, ResourceRequestException {
        String sessionCode = PFmanager.getInstance().getSessionCode();

        JSONObject json = new JSONObject();
        try {
            json.put( "sessionCode", sessionCode );
            json.put( "installerId", installerId );
            String jsonBody = json.toString();

            JSONObject response = performRequest(MosEndpoint.MOS_GET_PASSWORD_POLICY, jsonBody);
            PasswordPolicy policy = MosServicesHelper.getGsonInstance().fromJson(response.toString(), PasswordPolicy.class);
            return policy;

        } catch (IOException | JSONException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    /**
     * Sent without a session code or installer id, so it can run before login. The language is
     * sent in lower case, e.g. it for an Italian default locale.
     */
    public static void passwordReset(String username, String email, String organizationCode) throws WebServiceException, ResourceRequestException {
        JSONObject json = new JSONObject();
        try {
            json.put("username", username);
            json.put("email", email);
            json.put("organizationCode", organizationCode);
            json.put("languageCode", Locale.getDefault().getLanguage().toLowerCase());
            String jsonBody = json.toString();

            performRequest(MosEndpoint.MOS_PASSWORD_RESET, jsonBody);

        } catch (IOException | JSONException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    /**
     * The keys are oldpassword and newpassword in lower case, and installerId comes from the
     * caller. Success is signalled only by the absence of an exception.
     */
    public static void passwordChange(String oldPassword, String newPassword, long installerId) throws WebServiceException, ResourceRequestException {
        String sessionCode = PFmanager.getInstance().getSessionCode();

        JSONObject json = new JSONObject();
        try {
            json.put( "sessionCode", sessionCode );
            json.put( "installerId", installerId );
            json.put( "oldpassword", oldPassword );
            json.put( "newpassword", newPassword );
            String jsonBody = json.toString();

            performRequest(MosEndpoint.MOS_PASSWORD_CHANGE, jsonBody);

        } catch (IOException | JSONException e) {
            ResourceRequestException mse = new ResourceRequestException(e.getMessage());
            throw mse;
        }
    }

    /**
     * Two constants, VERIFY and DIAGNOSTIC, paralleling the two embedded electrical-check request
     * methods above.
     */
    public enum EmbeddedElectricalCheckWStype {
        VERIFY,
        DIAGNOSTIC
    }
}
