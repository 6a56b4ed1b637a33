/*
 * Stand-in for the app's REST server (the "mos" JSON services that network/rest/mos/MosServices.java posts to).
 * The real server cannot be had here and it commands devices in vehicles, so this small program answers every
 * path that MosServices calls from its own state: seeded from seed.json beside it and changed by what the app
 * sends. It listens on loopback only, on the port that its caller chooses (0 = any free port).
 * Errors come in the shape that MosServicesHelper.getError reads: {"error": {"type": "E0x", "description": ...}}.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class MosStubServer {

    /** The system property through which the app's NetworkConstants finds the server. */
    public static final String URL_PROPERTY = "cobrainstallatori.ws.url";

    private static MosStubServer shared;

    private final HttpServer http;
    private JsonObject db;
    private final Map<String, String> sessions = new ConcurrentHashMap<>();        // sessionCode -> username
    private final Map<String, String> locks = new ConcurrentHashMap<>();           // lockGroup:lockId -> sessionCode
    private final Map<String, JsonObject> commands = new ConcurrentHashMap<>();    // correlationId -> pending command
    /**
     * An electrical check ends on the count of calls alone, with no device asked. The opening call
     * stores 0 and then counts itself as 1. Calls 1 and 2 on that correlationId get WAIT, and the
     * third gets the final OK or KO.
     */
    private final Map<String, Integer> checkPolls = new ConcurrentHashMap<>();     // electrical check correlationId -> polls
    private final Map<String, List<JsonObject>> received = new ConcurrentHashMap<>();
    private final AtomicLong counter = new AtomicLong(1000);
    private volatile int gatewayStatus;                                            // 503/504 while the gateway is down

    public MosStubServer(int port) throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts one server for this JVM (on a free loopback port) and points the app at it. */
    public static synchronized MosStubServer startShared() throws IOException {
        if (shared == null) {
            shared = new MosStubServer(0);
            System.setProperty(URL_PROPERTY, shared.baseUrl());
        }
        return shared;
    }

    public static void main(String[] args) throws IOException {
        MosStubServer server = new MosStubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in server listening at " + server.baseUrl());
    }

    public String baseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/mos/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Back to the seeded state, with no session, lock or command. */
    public synchronized void reset() {
        try (InputStream in = MosStubServer.class.getResourceAsStream("/seed.json")) {
            db = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        db = resolveDates(db).getAsJsonObject();
        sessions.clear();
        locks.clear();
        commands.clear();
        checkPolls.clear();
        received.clear();
        gatewayStatus = 0;
    }

    /** Puts the gateway in front of the services out of order: every call gets this HTTP status (503 or 504) until reset. */
    public void gatewayDown(int httpStatus) {
        gatewayStatus = httpStatus;
    }

    /** The request bodies that the app sent to a path (name without ".json"), oldest first. */
    public List<JsonObject> received(String name) {
        return received.getOrDefault(name, new ArrayList<>());
    }

    /** The server's live state (seed.json's shape), for a test that sets a case up. */
    public JsonObject state() {
        return db;
    }

    // ---------------------------------------------------------------- transport

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".json", "");
        JsonObject req;
        try (InputStream in = ex.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            req = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        }
        received.computeIfAbsent(name, k -> new ArrayList<>()).add(req);
        if (gatewayStatus != 0) {
            ex.sendResponseHeaders(gatewayStatus, -1);
            ex.close();
            return;
        }
        JsonObject resp;
        int status = 200;
        try {
            synchronized (this) {
                resp = answer(name, req);
            }
        } catch (Fault f) {
            resp = new JsonObject();
            JsonObject error = new JsonObject();
            error.addProperty("type", f.type);
            error.addProperty("description", f.getMessage());
            resp.add("error", error);
        } catch (UnknownPath u) {
            resp = new JsonObject();
            status = 404;
        }
        byte[] out = new Gson().toJson(resp).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static class Fault extends RuntimeException {
        final String type;

        Fault(String type, String description) {
            super(description);
            this.type = type;
        }
    }

    private static class UnknownPath extends RuntimeException {
    }

    // ---------------------------------------------------------------- endpoints

    private JsonObject answer(String name, JsonObject q) {
        JsonObject r = new JsonObject();
        switch (name) {
            case "versionCheck":
                r.add("organizationList", db.get("organizations"));
                r.addProperty("minimumAppVersion", str(db, "minimumAppVersion"));
                return r;
            case "mosLogin":
                return login(q);
            case "mosPasswordReset": {
                JsonObject user = user(str(q, "username"));
                if (user == null || !str(user, "email").equalsIgnoreCase(str(q, "email"))
                        || !str(user, "organizationCode").equals(str(q, "organizationCode"))) {
                    throw new Fault("E10", "Utente o e-mail non riconosciuti");
                }
                r.addProperty("responseCode", "SUCCESS");
                return r;
            }
            default:
                break;
        }
        String session = session(q);
        switch (name) {
            case "mosLogout":
                sessions.remove(session);
                locks.values().removeIf(session::equals);
                return r;
            case "mosGetPasswordPolicy": {
                JsonObject policy = db.getAsJsonObject("passwordPolicy").deepCopy();
                policy.addProperty("responseCode", "SUCCESS");
                return policy;
            }
            case "mosPasswordChange": {
                JsonObject user = user(sessions.get(session));
                if (!str(user, "password").equals(str(q, "oldpassword"))) {
                    throw new Fault("E10", "La password attuale non è corretta");
                }
                if (str(user, "password").equals(str(q, "newpassword"))) {
                    throw new Fault("E10", "La nuova password non può essere uguale a una già usata");
                }
                user.addProperty("password", str(q, "newpassword"));
                user.addProperty("fgPasswordChangeRequired", false);
                r.addProperty("responseCode", "SUCCESS");
                return r;
            }
            case "mosLockEntityManagement":
                checkLock(q, session);
                unlock(q);
                return r;
            // ---- binding
            case "mosGetBindings":
                r.add("operations", db.get("bindings"));
                return r;
            case "mosGetBindingDetail":
                r.add("operation", detail("bindings", "BINDING", q, session));
                return r;
            case "mosBindingCheckOrSave":
                return bindingCheckOrSave(q, session);
            case "mosSetServicePointAttributes": {
                JsonObject binding = byCode("bindings", q);
                for (JsonElement a : q.getAsJsonArray("attributes")) {
                    for (JsonElement b : binding.getAsJsonArray("attributes")) {
                        if (str(b.getAsJsonObject(), "code").equals(str(a.getAsJsonObject(), "code"))) {
                            b.getAsJsonObject().addProperty("currentValueCode", str(a.getAsJsonObject(), "currentValueCode"));
                        }
                    }
                }
                r.addProperty("responseCode", "SUCCESS");
                return r;
            }
            case "mosDoDeviceReplacement": {
                checkLock(q, session);
                JsonObject op = byCode("operations", q);
                op.addProperty("deviceReplacementRequested", true);
                op.remove("availableActions");
                r.addProperty("responseCode", "SUCCESS");
                return r;
            }
            // ---- device test
            case "mosGetOperations": {
                JsonArray operations = new JsonArray();
                for (JsonElement op : inRange(openOperations(), obj(q, "range"))) {
                    operations.add(asSent(op.getAsJsonObject()));
                }
                r.add("operations", operations);
                return r;
            }
            case "mosGetCountDailyOperations":
                r.add("countDailyOperations", countDaily(inRange(openOperations(), obj(q, "range"))));
                return r;
            case "mosGetOperation":
                r.add("operation", operationDetail(q, session));
                return r;
            case "mosDoCommand":
            case "mosDoCommandCallBackOffice":
                return doCommand(name, q, session);
            case "mosCloseOperation":
                checkLock(q, session);
                closeOperation(byCode("operations", q));
                unlock(q);
                return r;
            case "mosSkipCheck": {
                checkLock(q, session);
                JsonObject phase = phase(byCode("operations", q), str(q, "phaseId"));
                phase.addProperty("skipped", true);
                return r;
            }
            case "mosGetDiagNotifications":
                return diagNotifications(q);
            case "mosGetOperationScreenCode":
                checkOperationLock(q, session);
                return screenCode(byCode("operations", q));
            case "mosExecuteOperationAction":
                checkOperationLock(q, session);
                return executeAction(byCode("operations", q), str(q, "actionCode"));
            // ---- documents collection
            case "mosGetValidations":
                r.add("operations", db.get("validations"));
                return r;
            case "mosGetValidationDetail":
                r.add("operation", detail("validations", "VALIDATION", q, session));
                return r;
            case "mosValidate": {
                checkLock(q, session);
                JsonObject values = obj(q, "documentsCollection");
                if (q.has("doAuthorizationRequest") && q.get("doAuthorizationRequest").getAsBoolean()) {
                    removeByCode("validations", values.get("operationCode").getAsLong());
                } else {
                    // a save on the way keeps the practice open with the values sent so far
                    JsonObject filled = new JsonObject();
                    filled.add("documentsCollection", values = values.deepCopy());
                    // the photos sent are kept by the server and listed back by their address
                    for (String list : new String[] {"attachedDocuments", "surveyAttachedDocuments"}) {
                        for (JsonElement d : values.has(list) ? values.getAsJsonArray(list) : new JsonArray()) {
                            if (d.getAsJsonObject().remove("byteImage") != null) {
                                d.getAsJsonObject().addProperty("fileUrl", baseUrl() + "files/" + str(values, "operationCode") + "/" + str(d.getAsJsonObject(), "fileName"));
                            }
                        }
                    }
                    find("validations", "operationCode", str(values, "operationCode")).add("filledValues", filled);
                }
                if (q.has("unlockEntityAfterSaving") && q.get("unlockEntityAfterSaving").getAsBoolean()) {
                    unlock(q);
                }
                return r;
            }
            // ---- quality implementation
            case "mosGetQualityImplementations":
                r.add("operations", inRange(db.getAsJsonArray("qualityImplementations"), obj(q, "range")));
                return r;
            case "mosGetQualityImplementationDetail":
                return qualityDetail(q, session);
            case "mosGetVehicleModelsByManufacturer": {
                String manufacturer = str(obj(q, "vehicleManufacturer"), "manufacturerId");
                JsonArray models = new JsonArray();
                for (JsonElement m : db.getAsJsonObject("qualityRequirements").getAsJsonArray("vehicleModels")) {
                    if (manufacturer.equals(str(m.getAsJsonObject(), "manufacturerId"))) {
                        models.add(m);
                    }
                }
                r.add("vehicleModels", models);
                return r;
            }
            case "mosGetModelYearByModelId": {
                long modelId = obj(q, "vehicleModel").get("modelId").getAsLong();
                for (JsonElement m : db.getAsJsonObject("qualityRequirements").getAsJsonArray("vehicleModels")) {
                    if (m.getAsJsonObject().get("modelId").getAsLong() == modelId) {
                        r.add("vehicleModel", m);
                    }
                }
                return r;
            }
            case "mosQualityImplementationElectricalCheckVerifyEmbedded":
            case "mosQualityImplementationElectricalCheckDiagnosticEmbedded":
                return electricalCheck(name.endsWith("DiagnosticEmbedded"), q);
            case "mosQualityImplementationSave": {
                JsonObject qi = obj(q, "qualityImplementation");
                if ("REGULAR_OBD".equals(str(qi, "qualityImplementationType"))) {
                    checkLock(q, session);
                    if (q.get("doAuthorizationRequest").getAsBoolean()) {
                        removeByCode("qualityImplementations", qi.get("operationCode").getAsLong());
                    } else {
                        // a save on the way keeps the practice open with the values sent
                        JsonObject filled = new JsonObject();
                        filled.add("qualityImplementation", qi);
                        byCode("qualityImplementations", qi).add("filledValues", filled);
                    }
                }
                return r;
            }
            // ---- massive installations
            case "mosGetListMassiveInstallations":
                r.add("massiveInstallations", db.get("massiveInstallations"));
                return r;
            case "mosGetBrands":
                r.add("brands", db.get("brands"));
                return r;
            case "mosGetModelsByBrand":
                r.add("models", filter(db.getAsJsonArray("carModels"), "brandId", str(q, "brandId")));
                return r;
            case "mosGetModelVersionsByModel":
                r.add("modelVersions", filter(db.getAsJsonArray("carVersions"), "modelId", str(q, "modelId")));
                return r;
            case "mosGetListVehicleAssetTypes":
                r.add("vehicleAssetTypes", db.get("vehicleAssetTypes"));
                return r;
            case "mosCreateNewInstallation":
            case "mosCreateNewInstallationWithCustomVehicleData":
                r.add("operation", newInstallation(name, q));
                return r;
            // ---- maintenance
            case "mosGetMaintenances":
                r.add("operations", inRange(db.getAsJsonArray("maintenances"), obj(q, "range")));
                return r;
            case "mosGetMaintenanceDetail":
                r.add("operation", detail("maintenances", "MAINTENANCE", q, session));
                return r;
            case "mosGetListAnomalyEvents":
                r.add("events", filter(db.getAsJsonArray("anomalyEvents"), "operationCode", str(q, "operationCode")));
                return r;
            // ---- uninstallations
            case "mosGetUninstallations":
                r.add("operations", inRange(db.getAsJsonArray("uninstallations"), obj(q, "range")));
                return r;
            case "mosGetUninstallationDetail":
                r.add("operation", detail("uninstallations", "UNINSTALLATION", q, session));
                return r;
            case "mosGetSusanCcnStatus": {
                JsonObject status = db.getAsJsonObject("ccnStatus").getAsJsonObject(str(q, "ccn"));
                if (status == null) {
                    throw new Fault("E10", "CCN sconosciuto");
                }
                // The switch-off is counted in status reads, not in time. With 1 stored by
                // mosDoSwitchOffDevice, the first read lowers it to 0 and still returns the old
                // status. The next read removes the counter and sets DEACTIVATED/SWITCHED_OFF. The
                // counter itself is stripped from every answer.
                if (status.has("switchOffPolls")) {
                    int polls = status.get("switchOffPolls").getAsInt();
                    if (polls > 0) {
                        status.addProperty("switchOffPolls", polls - 1);
                    } else {
                        status.remove("switchOffPolls");
                        status.addProperty("contractStatus", "DEACTIVATED");
                        status.addProperty("deviceStatus", "SWITCHED_OFF");
                    }
                }
                JsonObject answer = status.deepCopy();
                answer.remove("switchOffPolls");
                return answer;
            }
            case "mosDoSwitchOffDevice": {
                // the device goes off a little later: the status still reads on at the next poll
                JsonObject status = db.getAsJsonObject("ccnStatus").getAsJsonObject(str(byCode("uninstallations", q), "ccn"));
                status.addProperty("switchOffPolls", 1);
                r.addProperty("responseCode", "SUCCESS");
                return r;
            }
            case "mosCloseUninstallation": {
                checkLock(q, session);
                JsonObject op = byCode("uninstallations", q);
                JsonObject status = db.getAsJsonObject("ccnStatus").getAsJsonObject(str(op, "ccn"));
                // a device still on (ACTIVATED/NORMAL or SUSPENDED/SUSPENDED) must be switched off first
                boolean on = status != null
                        && (("ACTIVATED".equals(str(status, "contractStatus")) && "NORMAL".equals(str(status, "deviceStatus")))
                        || ("SUSPENDED".equals(str(status, "contractStatus")) && "SUSPENDED".equals(str(status, "deviceStatus"))));
                boolean allowed = "UNINST_ONDEMAND".equalsIgnoreCase(str(op, "operationType")) || !on;
                if (allowed) {
                    removeByCode("uninstallations", op.get("operationCode").getAsLong());
                    unlock(q);
                }
                r.addProperty("responseCode", allowed ? "SUCCESS" : "KO");
                return r;
            }
            // ---- failed activations
            case "mosGetFailedActivations":
                r.add("operations", inRange(db.getAsJsonArray("failedActivations"), obj(q, "range")));
                return r;
            case "mosGetFailedActivationDetail":
                r.add("operation", detail("failedActivations", "FAILED_ACTIVATION", q, session));
                return r;
            // ---- planned actions
            case "mosGetBookedOperations":
                r.add("operations", db.get("plannedActions"));
                return r;
            case "mosGetBookedOperationDetail":
                r.add("operation", detail("plannedActions", "PLANNED_ACTION", q, session));
                return r;
            case "mosChangeOperationDetail": {
                checkLock(q, session);
                JsonObject op = byCode("plannedActions", q);
                op.add("date", q.get("date"));
                op.add("installerNotes", q.get("installerNotes"));
                r.addProperty("responseCode", "SUCCESS");
                return r;
            }
            case "mosGetMissedOperationReasons":
                r.add("reasons", db.getAsJsonObject("missedOperationReasons").get(str(q, "reasonType")));
                return r;
            case "mosRefusedByCustomer":
            case "mosNoShow":
            case "mosRejectAppointment":
                checkLock(q, session);
                removeByCode("plannedActions", q.get("operationCode").getAsLong());
                r.addProperty("responseCode", "SUCCESS");
                return r;
            // ---- tickets
            case "mosGetInstallerTickets": {
                boolean closed = q.get("closedTicket").getAsInt() == 1;
                JsonArray tickets = new JsonArray();
                for (JsonElement t : db.getAsJsonArray("tickets")) {
                    if (isClosed(t.getAsJsonObject()) == closed) {
                        tickets.add(t);
                    }
                }
                r.add("tickets", tickets);
                return r;
            }
            case "mosGetTicketDetail":
                r.add("ticket", find("tickets", "ticketId", str(q, "ticketId")));
                return r;
            case "mosGetTicketStatuses":
                r.add("ticketStatuses", db.getAsJsonObject("ticketStatuses").get(str(q, "ticketTypeCode")));
                return r;
            case "mosTicketModifyStatus": {
                JsonObject ticket = find("tickets", "ticketId", str(q, "ticketId"));
                JsonObject status = null;
                for (JsonElement s : db.getAsJsonObject("ticketStatuses").getAsJsonArray(str(ticket, "ticketTypeCode"))) {
                    if (str(s.getAsJsonObject(), "statusCode").equals(str(q, "ticketStatusCode"))) {
                        status = s.getAsJsonObject();
                    }
                }
                if (status == null) {
                    throw new Fault("E10", "Stato non previsto per il tipo di ticket");
                }
                ticket.addProperty("ticketStatusCode", str(status, "statusCode"));
                ticket.addProperty("tbmTicketStatus", str(status, "statusCode"));
                ticket.addProperty("ticketStatusDescription", str(status, "statusDescription"));
                r.addProperty("responseCode", "SUCCESS");
                return r;
            }
            case "mosGetTicketTypes":
                r.add("ticketTypes", db.get("ticketTypes"));
                return r;
            case "mosTicketCreate":
                return ticketCreate(q);
            // ---- outbound shippings
            case "mosGetOutboundShippings":
                r.add("shippings", db.get("shippings"));
                return r;
            case "mosGetShippingDetail":
                r.add("shipping", find("shippings", "shippingId", str(q, "shippingId")));
                return r;
            case "mosCheckDeviceToAdd":
                return checkDeviceToAdd(q);
            case "mosConfirmOutboundShippingContent":
                return confirmShipping(q);
            default:
                throw new UnknownPath();
        }
    }

    private JsonObject login(JsonObject q) {
        JsonObject user = user(str(q, "username"));
        if (user == null || !str(user, "password").equals(str(q, "password"))
                || !str(user, "organizationCode").equals(str(q, "organizationCode"))) {
            throw new Fault("E03", "Utente o password errati");
        }
        String session = "S" + counter.incrementAndGet();
        sessions.put(session, str(user, "username"));
        JsonObject r = new JsonObject();
        r.addProperty("session", session);
        JsonArray installers = new JsonArray();
        for (JsonElement id : user.getAsJsonArray("installers")) {
            installers.add(find("installers", "installerId", id.getAsString()));
        }
        r.add("installers", installers);
        r.add("fgPasswordChangeRequired", user.get("fgPasswordChangeRequired"));
        JsonObject permissions = new JsonObject();
        permissions.add("rolesAndFunctions", user.get("rolesAndFunctions"));
        r.add("permissions", permissions);
        r.add("callCenterBoxTest", db.get("callCenterBoxTest"));
        r.add("callCenterBinding", db.get("callCenterBinding"));
        return r;
    }

    private String session(JsonObject q) {
        String code = str(q, "sessionCode");
        if (code == null || !sessions.containsKey(code)) {
            throw new Fault("E02", "Sessione scaduta");
        }
        return code;
    }

    /** A detail call: the item, with a lock taken for this session when the app asks for one. */
    private JsonObject detail(String collection, String lockGroup, JsonObject q, String session) {
        JsonObject item = byCode(collection, q);
        String key = lockGroup + ":" + str(item, "operationCode");
        String holder = locks.get(key);
        if (holder != null && !holder.equals(session)) {
            throw new Fault("E08", "Entità bloccata da un altro utente");
        }
        JsonObject copy = item.deepCopy();
        if ("true".equals(str(q, "lockEntity"))) {
            locks.put(key, session);
            JsonObject lock = new JsonObject();
            lock.addProperty("lockId", str(item, "operationCode"));
            lock.addProperty("lockGroup", lockGroup);
            copy.add("lock", lock);
        }
        return copy;
    }

    /** A change to a locked entity: refused when another session holds its lock. */
    private void checkLock(JsonObject q, String session) {
        JsonObject lock = obj(q, "lock");
        if (lock != null) {
            String holder = locks.get(str(lock, "lockGroup") + ":" + str(lock, "lockId"));
            if (holder != null && !holder.equals(session)) {
                throw new Fault("E08", "Entità bloccata da un altro utente");
            }
        }
    }

    /** The wizard names only the operation: refused while another session holds the operation's lock. */
    private void checkOperationLock(JsonObject q, String session) {
        String holder = locks.get("OPERATION:" + str(q, "operationCode"));
        if (holder != null && !holder.equals(session)) {
            throw new Fault("E08", "Entità bloccata da un altro utente");
        }
    }

    private void unlock(JsonObject q) {
        JsonObject lock = obj(q, "lock");
        if (lock != null) {
            locks.remove(str(lock, "lockGroup") + ":" + str(lock, "lockId"));
        }
    }

    private JsonObject bindingCheckOrSave(JsonObject q, String session) {
        checkLock(q, session);
        JsonObject binding = byCode("bindings", q);
        String serial = str(q, "serialNumber");
        // the app sends the typed or scanned code at CHECK and the data matrix that CHECK returned at SAVE;
        // UploadBindingService shows the description of an "E10" error (other codes get a generic text)
        JsonObject device = find("devices", "serialNumber", serial);
        if (device == null) {
            device = find("devices", "dataMatrix", serial);
        }
        if (device == null) {
            throw new Fault("E10", "Seriale " + serial + " non presente a magazzino");
        }
        serial = str(device, "serialNumber");
        if (!"IN_STOCK".equals(str(device, "status"))) {
            throw new Fault("E10", "Il dispositivo " + serial + " non è disponibile per l'associazione");
        }
        JsonObject r = new JsonObject();
        if ("SAVE".equals(str(q, "type"))) {
            binding.addProperty("deviceSerialNumber", serial);
            device.addProperty("status", "INSTALLED");
            removeByCode("bindings", binding.get("operationCode").getAsLong());
            r.addProperty("responseCode", "SUCCESS");
            return r;
        }
        JsonArray missing = new JsonArray();
        if (binding.has("attributes")) {
            for (JsonElement a : binding.getAsJsonArray("attributes")) {
                if (a.getAsJsonObject().get("currentValueCode") == null || a.getAsJsonObject().get("currentValueCode").isJsonNull()) {
                    missing.add(a);
                }
            }
        }
        if (missing.size() > 0) {
            r.addProperty("responseCode", "INCOMPLETE");
            r.add("attributes", missing);
        } else {
            r.addProperty("responseCode", "SUCCESS");
            r.addProperty("dataMatrix", str(device, "dataMatrix"));
            r.addProperty("serialNumber", serial);
        }
        return r;
    }

    private JsonObject doCommand(String name, JsonObject q, String session) {
        checkLock(q, session);
        JsonObject op = byCode("operations", q);
        JsonObject phase = phase(op, str(q, "phaseId"));
        JsonObject r = new JsonObject();
        if (name.equals("mosDoCommandCallBackOffice")) {
            phase.addProperty("calledBackOffice", true);
            return r;
        }
        // No command reaches a device here. The call only stores the operation and phase under a
        // new correlationId and marks the phase IN_PROGRESS. The phase's seeded result is handed
        // back when a later poll of mosGetDiagNotifications or mosGetOperation names that
        // correlationId.
        String correlationId = "CORR-" + counter.incrementAndGet();
        JsonObject pending = new JsonObject();
        pending.addProperty("operationCode", op.get("operationCode").getAsLong());
        pending.addProperty("phaseId", str(phase, "phaseId"));
        commands.put(correlationId, pending);
        JsonObject command = new JsonObject();
        command.addProperty("status", "IN_PROGRESS");
        command.addProperty("correlationId", correlationId);
        phase.add("command", command);
        r.addProperty("correlationId", correlationId);
        return r;
    }

    /** A command sent earlier gets its result (the phase's seeded result) at the next poll. */
    private JsonObject diagNotifications(JsonObject q) {
        JsonObject r = new JsonObject();
        Map<Long, JsonArray> byOperation = answerCommands(q.getAsJsonArray("phases"));
        if (!byOperation.isEmpty()) {
            JsonArray operations = new JsonArray();
            for (Map.Entry<Long, JsonArray> e : byOperation.entrySet()) {
                JsonObject op = asSent(find("operations", "operationCode", String.valueOf(e.getKey())));
                op.remove("verificationModel");
                op.add("phases", e.getValue());
                operations.add(op);
            }
            r.add("operations", operations);
        }
        return r;
    }

    /** The results of the commands that the polled phases name by correlationId, by operation code. */
    private Map<Long, JsonArray> answerCommands(JsonArray polled) {
        Map<Long, JsonArray> byOperation = new HashMap<>();
        if (polled == null) {
            return byOperation;
        }
        for (JsonElement p : polled) {
            JsonObject command = obj(p.getAsJsonObject(), "command");
            String correlationId = command == null ? null : str(command, "correlationId");
            JsonObject pending = correlationId == null ? null : commands.get(correlationId);
            if (pending == null) {
                continue;
            }
            long code = pending.get("operationCode").getAsLong();
            JsonObject phase = phase(find("operations", "operationCode", String.valueOf(code)), str(pending, "phaseId"));
            JsonObject result = obj(phase, "result");
            JsonObject done = new JsonObject();
            // With no seeded result, or a result without a status, the command is reported OK with
            // an empty list of indicators.
            done.addProperty("status", result != null && result.has("status") ? str(result, "status") : "OK");
            done.addProperty("correlationId", correlationId);
            done.add("indicators", result != null && result.has("indicators") ? result.get("indicators") : new JsonArray());
            phase.add("command", done);
            JsonObject answered = new JsonObject();
            answered.addProperty("phaseId", str(phase, "phaseId"));
            answered.add("sequence", phase.get("sequence"));
            answered.add("command", done);
            byOperation.computeIfAbsent(code, k -> new JsonArray()).add(answered);
        }
        return byOperation;
    }

    /** An operation's detail; the polled phases' commands are answered first. */
    private JsonObject operationDetail(JsonObject q, String session) {
        answerCommands(q.getAsJsonArray("phases"));
        return asSent(detail("operations", "OPERATION", q, session));
    }

    /** Keys of an operation that only the server keeps (the wizard's progress, the results still to come). */
    private static final String[] SERVER_ONLY = {"steps", "verification", "screenCode", "currentStep", "stepRequestDate",
            "stepRequested", "delayRequested", "verificationOutcome", "closed", "deviceReplacementRequested"};

    /** An operation as the app gets it: its phases are those a command was sent for, with the command's state. */
    private static JsonObject asSent(JsonObject operation) {
        JsonObject op = operation.deepCopy();
        for (String key : SERVER_ONLY) {
            op.remove(key);
        }
        JsonArray commanded = new JsonArray();
        for (JsonElement p : op.getAsJsonArray("phases")) {
            JsonObject command = obj(p.getAsJsonObject(), "command");
            if (command != null && str(command, "correlationId") != null) {
                p.getAsJsonObject().remove("result");
                commanded.add(p);
            }
        }
        op.add("phases", commanded);
        return op;
    }

    // ---------------------------------------------------------------- screen-code wizard

    private static final String[][] SCREEN_ACTIONS = {
            {"CHECKS_WAITING_START", "CHECKS_START"},
            {"CHECKS_WAITING_DELAY", "CHECKS_CONTINUE"},
            {"CHECKS_WAITING_STEP", "CHECKS_EXECUTE_STEP", "CHECKS_SKIP_STEP"},
            {"CHECKS_RUNNING"},
            {"CHECKS_WAITING_EVALUATION", "CHECKS_SET_OUTCOME_SUCCESS", "CHECKS_SET_OUTCOME_FAILURE"},
            {"CHECKS_SUCCESS", "CHECKS_COMPLETE_PROCEDURE"},
            {"CHECKS_FAILED", "CHECKS_RESTART_PROCEDURE", "CHECKS_ACCEPT_FAILURE"},
            {"CHECKS_WAITING_FAILURE", "CHECKS_RETRY", "CHECKS_ACCEPT_FAILURE"},
            {"CHECKS_ALREADY_COMPLETED"},
    };

    /** The wizard's state; a step that is running gets the device's answer at the read after it was started. */
    private JsonObject screenCode(JsonObject op) {
        String state = op.has("screenCode") ? str(op, "screenCode") : "CHECKS_WAITING_START";
        // The wizard advances on reads rather than on device replies or a clock. The first read
        // after CHECKS_EXECUTE_STEP clears stepRequested and stays CHECKS_RUNNING, and the second
        // read moves to CHECKS_WAITING_EVALUATION. CHECKS_WAITING_DELAY passes to
        // CHECKS_WAITING_STEP the same way, on the second read after delayRequested was set.
        if (state.equals("CHECKS_RUNNING") && op.has("stepRequested")) {
            op.remove("stepRequested");
        } else if (state.equals("CHECKS_RUNNING")) {
            state = "CHECKS_WAITING_EVALUATION";
            op.addProperty("screenCode", state);
        } else if (state.equals("CHECKS_WAITING_DELAY") && op.has("delayRequested")) {
            op.remove("delayRequested");
        } else if (state.equals("CHECKS_WAITING_DELAY")) {
            // the read after the countdown that the app showed: the delay has passed
            state = "CHECKS_WAITING_STEP";
            op.addProperty("screenCode", state);
        }
        JsonObject r = new JsonObject();
        r.addProperty("responseCode", "SUCCESS");
        r.addProperty("screenCode", state);
        JsonArray actions = new JsonArray();
        for (String[] row : SCREEN_ACTIONS) {
            if (row[0].equals(state)) {
                for (int i = 1; i < row.length; i++) {
                    actions.add(row[i]);
                }
            }
        }
        JsonObject texts = db.getAsJsonObject("screenCodeMessages");
        String text = texts.has(state) ? str(texts, state) : state;
        JsonArray messages = new JsonArray();
        messages.add(text);
        r.add("actions", actions);
        r.add("messages", messages);

        JsonArray info = new JsonArray();
        JsonObject verification = obj(op, "verification");
        if (verification != null) {
            for (Map.Entry<String, JsonElement> e : verification.entrySet()) {
                addInfo(info, e.getKey(), e.getValue().getAsString());
            }
        }
        JsonArray steps = op.has("steps") ? op.getAsJsonArray("steps") : new JsonArray();
        int step = op.has("currentStep") ? op.get("currentStep").getAsInt() : 1;
        addInfo(info, "verification.status", state);
        addInfo(info, "verification.statusText", text);
        addInfo(info, "verification.totalStepNumber", String.valueOf(Math.max(steps.size(), 1)));
        addInfo(info, "verification.currentStepNumber", String.valueOf(step));
        JsonObject current = step <= steps.size() ? steps.get(step - 1).getAsJsonObject() : null;
        if (current != null) {
            addInfo(info, "verificationExecution.currentStep.status", state);
            addInfo(info, "verificationExecution.currentStep.statusText", text);
            addInfo(info, "verificationExecution.currentStep.delayBefore", str(current, "delayBefore"));
            addInfo(info, "verificationExecution.currentStep.isDelayBeforePassed", String.valueOf(!state.equals("CHECKS_WAITING_DELAY")));
            for (String key : new String[]{"code", "description", "instructions", "messageBefore", "messageAfter"}) {
                addInfo(info, "verificationExecution.currentStep.stepModel." + key, str(current, key));
            }
        }
        if (state.equals("CHECKS_RUNNING")) {
            addInfo(info, "commandsDetail.requestDate", str(op, "stepRequestDate"));
        }
        if (state.equals("CHECKS_WAITING_EVALUATION") && current != null && current.has("detail")) {
            JsonArray detail = current.getAsJsonArray("detail");
            addInfo(info, "stepDetailsCount", String.valueOf(detail.size()));
            for (int i = 0; i < detail.size(); i++) {
                for (String key : new String[]{"code", "description", "value", "type"}) {
                    addInfo(info, "stepDetail." + key + "[" + (i + 1) + "]", str(detail.get(i).getAsJsonObject(), key));
                }
            }
        }
        if (state.equals("CHECKS_WAITING_EVALUATION") || state.equals("CHECKS_SUCCESS") || state.equals("CHECKS_FAILED")
                || state.equals("CHECKS_ALREADY_COMPLETED")) {
            // The outcome shown here comes only from CHECKS_SET_OUTCOME_FAILURE having been
            // chosen; in every other case it reads SUCCESS. Neither the outcome nor the fixed
            // failure text depends on the step's detail values.
            boolean failed = "FAILURE".equals(str(op, "verificationOutcome"));
            addInfo(info, "verification.outcome", failed ? "FAILURE" : "SUCCESS");
            addInfo(info, "verification.outcomeText", failed ? "Esito negativo" : "Esito positivo");
            addInfo(info, "verificationEvaluationCount", "1");
            addInfo(info, "verificationEvaluation.outcome[1]", failed ? "FAILURE" : "SUCCESS");
            addInfo(info, "verificationEvaluation.outcomeText[1]", failed ? "Esito negativo" : "Esito positivo");
            addInfo(info, "verificationEvaluation.message[1]", "Verifica del passo " + step);
            addInfo(info, "verificationEvaluation.failureDetails[1]", failed ? "Nessuna risposta dal dispositivo" : "");
            addInfo(info, "verificationEvaluation.description[1]", current == null ? "" : str(current, "description"));
        }
        r.add("additionalInfo", info);
        return r;
    }

    private static void addInfo(JsonArray info, String key, String value) {
        JsonObject kv = new JsonObject();
        kv.addProperty("key", key);
        kv.addProperty("value", value == null ? "" : value);
        info.add(kv);
    }

    private JsonObject executeAction(JsonObject op, String action) {
        String state = op.has("screenCode") ? str(op, "screenCode") : "CHECKS_WAITING_START";
        String next = null;
        for (String[] row : SCREEN_ACTIONS) {
            for (int i = 1; i < row.length; i++) {
                if (row[0].equals(state) && row[i].equals(action)) {
                    next = nextState(op, action);
                }
            }
        }
        JsonObject r = new JsonObject();
        if (next == null) {
            r.addProperty("responseCode", "ACTION_NOT_ALLOWED");
            return r;
        }
        op.addProperty("screenCode", next);
        r.addProperty("responseCode", "SUCCESS");
        return r;
    }

    private String nextState(JsonObject op, String action) {
        int steps = op.has("steps") ? op.getAsJsonArray("steps").size() : 1;
        int step = op.has("currentStep") ? op.get("currentStep").getAsInt() : 1;
        switch (action) {
            case "CHECKS_START":
            case "CHECKS_RESTART_PROCEDURE":
            case "CHECKS_RETRY":
                op.addProperty("currentStep", 1);
                op.remove("verificationOutcome");
                return "CHECKS_WAITING_STEP";
            case "CHECKS_EXECUTE_STEP":
                SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
                op.addProperty("stepRequestDate", gmt.format(new Date()));
                op.addProperty("stepRequested", true);
                return "CHECKS_RUNNING";
            case "CHECKS_CONTINUE":
                return "CHECKS_WAITING_STEP";
            case "CHECKS_SKIP_STEP":
            case "CHECKS_SET_OUTCOME_SUCCESS":
                if (step < steps) {
                    op.addProperty("currentStep", step + 1);
                    // a step that must wait before it starts (delayBefore, in seconds) first shows its countdown
                    String delay = str(op.getAsJsonArray("steps").get(step).getAsJsonObject(), "delayBefore");
                    if (delay != null && Integer.parseInt(delay) > 0) {
                        op.addProperty("delayRequested", true);
                        return "CHECKS_WAITING_DELAY";
                    }
                    return "CHECKS_WAITING_STEP";
                }
                return "CHECKS_SUCCESS";
            case "CHECKS_SET_OUTCOME_FAILURE":
                op.addProperty("verificationOutcome", "FAILURE");
                return "CHECKS_FAILED";
            default: // CHECKS_COMPLETE_PROCEDURE, CHECKS_ACCEPT_FAILURE
                closeOperation(op);
                return "CHECKS_ALREADY_COMPLETED";
        }
    }

    /** A closed operation leaves the list of operations to test, and its documents collection opens. */
    private void closeOperation(JsonObject op) {
        op.addProperty("closed", true);
        long code = op.get("operationCode").getAsLong();
        if (find("validations", "operationCode", String.valueOf(code)) != null) {
            return;
        }
        JsonObject validation = new JsonObject();
        for (String key : new String[]{"operationCode", "date", "plateNumber", "vin", "model", "factoryKitCode", "productName",
                "companyName", "installationSite", "operationPlace", "operationType", "operationTypeDescription",
                "externalDossierId", "vehicleKey"}) {
            if (op.has(key)) {
                validation.add(key, op.get(key));
            }
        }
        validation.add("serialNumber", op.get("deviceSerialNumber"));
        validation.add("orderOptions", new JsonArray());
        validation.addProperty("fgFakePlate", false);
        JsonObject model = new JsonObject();
        model.add("documentsCollectionRequirements", db.getAsJsonObject("documentsCollectionAfterChecks").deepCopy());
        validation.add("verificationModel", model);
        db.getAsJsonArray("validations").add(validation);
    }
    // ---------------------------------------------------------------- quality implementation

    private JsonObject qualityDetail(JsonObject q, String session) {
        JsonObject op;
        if ("FREE_OBD".equals(str(q, "qualityImplementationType"))) {
            op = new JsonObject();
            op.addProperty("operationCode", 0);
        } else {
            op = detail("qualityImplementations", "QUALITY_IMPLEMENTATION", q, session);
        }
        JsonObject requirements = db.getAsJsonObject("qualityRequirements").deepCopy();
        JsonObject model = new JsonObject();
        model.add("qualityImplementationRequirements", requirements);
        op.add("verificationModel", model);
        JsonObject r = new JsonObject();
        r.add("operation", op);
        return r;
    }

    /**
     * CORRELATION (verify: the device is reached) or START_CHECK (diagnostic) opens a check; each later call on its
     * correlationId polls it, and the second poll ends it. The diagnostic fails for the serials listed as KO.
     */
    private JsonObject electricalCheck(boolean diagnostic, JsonObject q) {
        String correlationId = str(q, "correlationId");
        if ("START_CHECK".equals(str(q, "electricalCheckAction")) || correlationId == null) {
            correlationId = "EC-" + counter.incrementAndGet();
            checkPolls.put(correlationId, 0);
        }
        int polls = checkPolls.merge(correlationId, 1, Integer::sum);
        // The diagnostic's KO comes only from the seed list electricalCheckKoSerials, matched
        // against the serialNumber element exactly as sent. The verify check (diagnostic false)
        // always ends OK with the message "OK".
        boolean ko = diagnostic && db.getAsJsonArray("electricalCheckKoSerials").contains(q.get("serialNumber"));
        JsonObject response = new JsonObject();
        if (polls < 3) {
            response.addProperty("electricalCheckResponseType", "WAIT");
        } else {
            response.addProperty("electricalCheckResponseType", ko ? "KO" : "OK");
            response.addProperty("message", !diagnostic ? "OK" : ko ? "KO_DIAGNOSTICS" : "OK_DIAGNOSTICS");
        }
        JsonObject r = new JsonObject();
        r.add("obdCode", q.get("obdCode"));
        r.addProperty("correlationId", correlationId);
        r.add("electricalCheckResponse", response);
        return r;
    }

    // ---------------------------------------------------------------- massive installations

    private JsonObject newInstallation(String name, JsonObject q) {
        JsonObject campaign = find("massiveInstallations", "massiveInstallationId", str(q, "massiveInstallationId"));
        if (campaign == null) {
            throw new Fault("E10", "Campagna sconosciuta");
        }
        JsonObject binding = new JsonObject();
        binding.addProperty("operationCode", counter.incrementAndGet());
        binding.addProperty("date", System.currentTimeMillis());
        binding.add("plateNumber", q.get("plateNumber"));
        binding.add("vin", q.get("vinNumber"));
        binding.add("productName", campaign.get("productName"));
        binding.add("companyName", campaign.get("companyName"));
        binding.addProperty("operationType", "INSTALLATION");
        binding.addProperty("operationTypeDescription", "Installazione");
        binding.addProperty("operationPlace", "WORKSHOP");
        binding.addProperty("vehicleKey", str(campaign, "vehicleKey"));
        if (name.equals("mosCreateNewInstallation")) {
            JsonObject version = find("carVersions", "modelVersionId", str(q, "modelVersionId"));
            JsonObject model = version == null ? null : find("carModels", "modelId", str(version, "modelId"));
            binding.addProperty("model", model == null ? "" : str(model, "modelName") + " " + str(version, "modelVersionName"));
        } else {
            binding.addProperty("model", str(q, "brandDescription") + " " + str(q, "modelDescription"));
        }
        db.getAsJsonArray("bindings").add(binding);
        return binding;
    }

    // ---------------------------------------------------------------- tickets and shippings

    private boolean isClosed(JsonObject ticket) {
        JsonArray statuses = db.getAsJsonObject("ticketStatuses").getAsJsonArray(str(ticket, "ticketTypeCode"));
        if (statuses != null) {
            for (JsonElement s : statuses) {
                if (str(s.getAsJsonObject(), "statusCode").equals(str(ticket, "ticketStatusCode"))) {
                    return s.getAsJsonObject().has("closed") && s.getAsJsonObject().get("closed").getAsBoolean();
                }
            }
        }
        return false;
    }

    private JsonObject ticketCreate(JsonObject q) {
        JsonObject type = find("ticketTypes", "ticketTypeCode", str(q, "ticketTypeCode"));
        if (type == null || str(q, "ticketBody") == null || str(q, "ticketBody").isBlank()) {
            throw new Fault("E10", "Tipo di ticket o testo mancante");
        }
        JsonObject ticket = new JsonObject();
        ticket.addProperty("ticketId", counter.incrementAndGet());
        for (String key : new String[]{"plateNumber", "vin", "phoneBackNumber", "ticketTypeCode", "ticketBody"}) {
            ticket.add(key, q.get(key));
        }
        ticket.add("ticketTypeDescription", type.get("ticketTypeDescription"));
        ticket.add("ticketTitle", type.get("ticketTypeDescription"));
        JsonObject first = db.getAsJsonObject("ticketStatuses").getAsJsonArray(str(type, "ticketTypeCode")).get(0).getAsJsonObject();
        ticket.add("ticketStatusCode", first.get("statusCode"));
        ticket.add("tbmTicketStatus", first.get("statusCode"));
        ticket.add("ticketStatusDescription", first.get("statusDescription"));
        ticket.addProperty("creationDate", System.currentTimeMillis());
        ticket.add("attachedDocuments", new JsonArray());
        db.getAsJsonArray("tickets").add(ticket);
        JsonObject r = new JsonObject();
        r.addProperty("responseCode", "SUCCESS");
        return r;
    }

    private JsonObject checkDeviceToAdd(JsonObject q) {
        JsonObject shipping = find("shippings", "shippingId", str(q, "shippingId"));
        String serial = str(q, "serialNumber");
        JsonObject device = find("devices", "serialNumber", serial);
        JsonObject r = new JsonObject();
        if (device == null) {
            r.addProperty("outcome", false);
            r.addProperty("message", "Il dispositivo " + serial + " non è presente a magazzino");
        } else if (!"IN_STOCK".equals(str(device, "status"))) {
            r.addProperty("outcome", false);
            r.addProperty("message", "Il dispositivo " + serial + " non può essere spedito");
        } else if (!"TOS".equals(str(shipping, "shippingStatus")) || shipping.get("confirmationDate").getAsLong() != 0) {
            // The app's codes: SNT shipped, TOS to ship (to confirm while it has no confirmation date).
            r.addProperty("outcome", false);
            r.addProperty("message", "La spedizione non è più modificabile");
        } else {
            r.addProperty("outcome", true);
            r.addProperty("message", "Dispositivo " + serial + " aggiunto");
        }
        return r;
    }

    private JsonObject confirmShipping(JsonObject q) {
        JsonObject shipping = find("shippings", "shippingId", str(q, "shippingId"));
        JsonArray sent = q.getAsJsonArray("devices");
        long minimum = shipping.has("minimumQuantityOfDevices") ? shipping.get("minimumQuantityOfDevices").getAsLong() : 0;
        if (sent == null || sent.size() < minimum) {
            throw new Fault("E10", "Numero di dispositivi inferiore al minimo richiesto");
        }
        JsonArray devices = shipping.has("devices") ? shipping.getAsJsonArray("devices") : new JsonArray();
        for (JsonElement d : sent) {
            JsonObject device = find("devices", "serialNumber", str(d.getAsJsonObject(), "serialNumber"));
            device.addProperty("status", "SHIPPING");
            JsonObject item = new JsonObject();
            item.add("serialNumber", device.get("serialNumber"));
            item.add("dataMatrix", device.get("dataMatrix"));
            item.add("deviceType", device.get("deviceType"));
            devices.add(item);
        }
        shipping.add("devices", devices);
        shipping.addProperty("shippingStatus", "TOS");
        shipping.addProperty("statusDescription", "Pronta per la spedizione");
        shipping.addProperty("confirmationDate", System.currentTimeMillis());
        return new JsonObject();
    }

    // ---------------------------------------------------------------- state helpers

    private JsonObject user(String username) {
        return username == null ? null : find("users", "username", username);
    }

    private JsonObject find(String collection, String key, String value) {
        for (JsonElement e : db.getAsJsonArray(collection)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    private JsonObject byCode(String collection, JsonObject q) {
        JsonObject item = find(collection, "operationCode", str(q, "operationCode"));
        if (item == null) {
            throw new Fault("E10", "Pratica " + str(q, "operationCode") + " non trovata");
        }
        return item;
    }

    private void removeByCode(String collection, long operationCode) {
        JsonArray array = db.getAsJsonArray(collection);
        for (int i = array.size() - 1; i >= 0; i--) {
            if (array.get(i).getAsJsonObject().get("operationCode").getAsLong() == operationCode) {
                array.remove(i);
            }
        }
    }

    private static JsonObject phase(JsonObject op, String phaseId) {
        for (JsonElement p : op.getAsJsonArray("phases")) {
            if (str(p.getAsJsonObject(), "phaseId").equals(phaseId)) {
                return p.getAsJsonObject();
            }
        }
        throw new Fault("E10", "Fase " + phaseId + " non trovata");
    }

    private JsonArray openOperations() {
        JsonArray out = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("operations")) {
            if (!e.getAsJsonObject().has("closed")) {
                out.add(e);
            }
        }
        return out;
    }

    private static JsonArray filter(JsonArray array, String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : array) {
            if (e.getAsJsonObject().has(key) && e.getAsJsonObject().get(key).getAsString().equals(value)) {
                out.add(e);
            }
        }
        return out;
    }

    private static JsonArray inRange(JsonArray array, JsonObject range) {
        if (range == null) {
            return array;
        }
        long begin = range.get("beginDate").getAsLong();
        long end = range.get("endDate").getAsLong();
        JsonArray out = new JsonArray();
        for (JsonElement e : array) {
            long date = e.getAsJsonObject().get("date").getAsLong();
            if (date >= begin && date <= end) {
                out.add(e);
            }
        }
        return out;
    }

    private static JsonObject countDaily(JsonArray operations) {
        JsonObject years = new JsonObject();
        Calendar c = Calendar.getInstance(TimeZone.getDefault());
        for (JsonElement e : operations) {
            c.setTimeInMillis(e.getAsJsonObject().get("date").getAsLong());
            String y = String.valueOf(c.get(Calendar.YEAR));
            String m = String.valueOf(c.get(Calendar.MONTH) + 1);
            String d = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
            if (!years.has(y)) {
                years.add(y, new JsonObject());
            }
            JsonObject months = years.getAsJsonObject(y);
            if (!months.has(m)) {
                months.add(m, new JsonObject());
            }
            JsonObject days = months.getAsJsonObject(m);
            days.addProperty(d, days.has(d) ? days.get(d).getAsInt() + 1 : 1);
        }
        return years;
    }

    /** Seed dates are written "@day+N" (today at 10:00, plus N days) and become epoch milliseconds. */
    private static JsonElement resolveDates(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                out.add(en.getKey(), resolveDates(en.getValue()));
            }
            return out;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                out.add(resolveDates(x));
            }
            return out;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("@day")) {
            long days = Long.parseLong(e.getAsString().substring(4).replace("+", ""));
            // Seeded dates follow the day that reset runs on. For example, "@day+2" becomes 10:00
            // two days after today in the JVM's default zone, so the lists filtered by range keep
            // finding them. "@day-1" parses to -1, giving yesterday at 10:00.
            long ms = LocalDate.now().plusDays(days).atTime(10, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            return new com.google.gson.JsonPrimitive(ms);
        }
        return e;
    }

    private static JsonObject obj(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
