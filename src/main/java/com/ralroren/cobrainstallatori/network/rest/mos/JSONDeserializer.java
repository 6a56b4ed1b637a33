package com.ralroren.cobrainstallatori.network.rest.mos;

import android.content.res.Resources;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.feature.screencode.model.ExecuteOperation;
import com.ralroren.cobrainstallatori.feature.screencode.model.Info;
import com.ralroren.cobrainstallatori.feature.screencode.model.OperationScreenCode;
import com.ralroren.cobrainstallatori.model.CheckModel;
import com.ralroren.cobrainstallatori.model.IFilterableElement;
import com.ralroren.cobrainstallatori.model.Lock;
import com.ralroren.cobrainstallatori.model.Operation;
import com.ralroren.cobrainstallatori.model.PlannedAction;
import com.ralroren.cobrainstallatori.model.Position;
import com.ralroren.cobrainstallatori.model.VerificationModel;
import com.ralroren.cobrainstallatori.model.datacollection.validate.DocumentsCollectionRequirements;
import com.ralroren.cobrainstallatori.model.datacollection.validate.Validation;
import com.ralroren.cobrainstallatori.model.datacollection.validate.ValidationFilledValues;
import com.ralroren.cobrainstallatori.model.phases.Command;
import com.ralroren.cobrainstallatori.model.phases.PhaseKey;
import com.ralroren.cobrainstallatori.model.quality.QIFilledValues;
import com.ralroren.cobrainstallatori.model.quality.QIRequirements;
import com.ralroren.cobrainstallatori.model.quality.QualityImplementation;
import com.gaurav.tree.LinkedTree;
import com.gaurav.tree.NodeNotFoundException;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hirondelle.date4j.DateTime;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is an helper class for deserialize Json objects with the help of Gson library.
 */
public class JSONDeserializer {

    /**
     * NO INSTANCES ARE ALLOWED!
     */
    private JSONDeserializer() {
    }

    /**
     * Parse a List of operations within a json file
     * @param jsonOperations the json where the operation is contained
     * @return tha list of operations
     */
    public static List<IFilterableElement> parseOperations(String jsonOperations) {
        // The TypeToken carries the element type at runtime so Gson builds Operation objects; a
        // raw List class would give generic maps instead.
        Type typeList = new TypeToken<ArrayList<Operation>>() {
        }.getType();
        return MosServicesHelper.getGsonInstance().fromJson(jsonOperations, typeList);
    }

    /**
     * Parse a List of planned actions within a json file
     * @param jsonPlannedActions the json where the planned action is contained
     * @return the list of planned actions
     */
    public static List<IFilterableElement> parsePlannedActions(String jsonPlannedActions) {
        // Same TypeToken pattern as parseOperations, with PlannedAction as the element type.
        Type typeList = new TypeToken<ArrayList<PlannedAction>>() {
        }.getType();
        return MosServicesHelper.getGsonInstance().fromJson(jsonPlannedActions, typeList);
    }

    /**
     * Parse the number of operations for each day
     * @param jsonCountDailyOperations the json where the number of operations per day is contained
     * @return a map of date and number of operations
     * @throws JSONException
     */
    public static Map<DateTime, Integer> parseCountDailyOperations(JSONObject jsonCountDailyOperations) throws JSONException {
        // Date -> Count
        Map<DateTime, Integer> map = new HashMap<DateTime, Integer>();

        //TODO controllare i valori year month e day
        Iterator<String> iterator1 = jsonCountDailyOperations.keys();
        // Expected shape is year -> month -> day -> count, for example {"Y":{"M":{"D":n}}}. Each
        // leaf becomes one DateTime at midnight mapped to n.
        while (iterator1.hasNext()) {
            String year = iterator1.next();
            JSONObject jsonMonth = jsonCountDailyOperations.getJSONObject(year);
            Iterator<String> iterator2 = jsonMonth.keys();
            while(iterator2.hasNext()) {
                String month = iterator2.next();
                JSONObject jsonDay = jsonMonth.getJSONObject(month);
                Iterator<String> iterator3 = jsonDay.keys();
                while(iterator3.hasNext()) {
                    String day = iterator3.next();
                    int count = jsonDay.getInt(day);
                    // Keys go through Integer.parseInt, so "03" and "3" both give month 3. A
                    // non-numeric key throws NumberFormatException, not JSONException.
                    DateTime date = new DateTime(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day), 0, 0, 0, 0);
                    // Two keys that parse to the same date overwrite each other. Which count
                    // survives depends on the key iteration order.
                    map.put(date, count);
                }
            }
        }

        return map;
    }

    /**
     * Parse the operation with the given verification model
     * @param jsonOperation the json file where operation data is contained
     * @param verificationModel the verification model
     * @return the operation (with verification model set)
     */
    public static Operation parseOperation(String jsonOperation, VerificationModel verificationModel) {
        // Gson fills only the JSON fields. The verification model is attached afterwards because
        // it comes from a separate call.
        Operation operation = MosServicesHelper.getGsonInstance().fromJson(jsonOperation, Operation.class);
        operation.setVerificationModel(verificationModel);
        return operation;
    }

    /**
     * Parse the verification model returned by the rest service to
     * a internal verificationModel object that will be stored in memory and used for verify
     * an operation data
     *
     * @param jsonVerificationModel json verification model (returned by service)
     * @throws JSONException
     */
    public static VerificationModel parseVerificationModel(String jsonVerificationModel) throws JSONException {
        VerificationModel verificationModel = new VerificationModel();
        // This is a plain Gson instance, so CheckModel is read without any settings the shared
        // MosServicesHelper instance carries.
        Gson gson = new Gson();
        JSONObject jsonModel = new JSONObject(jsonVerificationModel);
        verificationModel.setVerificationModelId(jsonModel.has("verificationModelId") ? jsonModel.getString("verificationModelId") : null);

        // Put each checkModel into checkModelMap
        Map<PhaseKey, CheckModel> checkModelMapList = new HashMap<PhaseKey, CheckModel>();
        // "checkList" is required and getJSONArray throws JSONException if it is missing.
        // "verificationModelId" is optional and becomes null.
        JSONArray checkModelList = jsonModel.getJSONArray("checkList");
        for (int i = 0; i < checkModelList.length(); i++) {
            // getString on an object element returns its JSON text, which Gson then parses again.
            CheckModel checkModel = gson.fromJson(checkModelList.getString(i), CheckModel.class);
            // Checks are keyed by id plus sequence. A repeated pair keeps only the last check in
            // the array.
            checkModelMapList.put(new PhaseKey(checkModel.getCheckId(), checkModel.getSequence()), checkModel);
        }
        verificationModel.setCheckModelMap(checkModelMapList);
        return verificationModel;
    }

    /**
     * parse an execute operation json
     *
     * @param jsonExecuteOperation execute operation json
     * @return executeOperation object with data on remote executeOperation httpCall
     * @throws JSONException
     */
    public static ExecuteOperation parseExecuteOperation(String jsonExecuteOperation) throws JSONException{
        ExecuteOperation executeOperation = new ExecuteOperation();
        JSONObject jsonOrderInstallation = new JSONObject(jsonExecuteOperation);
        executeOperation.setResponseCode(jsonOrderInstallation.getString("responseCode"));
        return  executeOperation;
    }

    /**
     * parse an screen code operation json
     *
     * @param jsonOperationScreenCode screen code json
     * @return OperationScreenCode object with data
     * @throws JSONException
     */
    public static OperationScreenCode parseOperationScreenCode(String jsonOperationScreenCode) throws JSONException{
        OperationScreenCode operationScreenCode = new OperationScreenCode();
        Gson gson = new Gson();

        Map<String, String> additionalInfoMap = new HashMap<String, String>();
        JSONObject jsonInstallation = new JSONObject(jsonOperationScreenCode);
        // "responseCode", "screenCode", "actions", "messages" and "additionalInfo" are all
        // required. Any missing key throws JSONException before the object is returned.
        operationScreenCode.setResponseCode(jsonInstallation.getString("responseCode"));
        operationScreenCode.setScreenCode(jsonInstallation.getString("screenCode"));

        ArrayList<String> actions = new ArrayList<>();
        JSONArray jsonActions = jsonInstallation.getJSONArray("actions");
        for(int i = 0; i<jsonActions.length(); i++)
            actions.add(jsonActions.getString(i));
        operationScreenCode.setActions(actions);

        ArrayList<String> message = new ArrayList<>();
        JSONArray jsonMessage = jsonInstallation.getJSONArray("messages");
        for(int i = 0; i<jsonMessage.length(); i++)
            message.add(jsonMessage.getString(i));
        operationScreenCode.setMessage(message);

        JSONArray additionalInfoList = jsonInstallation.getJSONArray("additionalInfo");
        for (int i = 0; i < additionalInfoList.length(); i++) {
            Info info = gson.fromJson(additionalInfoList.getString(i), Info.class);
            // A repeated info key keeps the value of the last entry.
            additionalInfoMap.put(info.getKey(), info.getValue());
        }
        operationScreenCode.setAddictionalInfo(additionalInfoMap);
        return operationScreenCode;
    }

    /**
     * parse a validation requirements json
     *
     * @param jsonValidationRequirements json to be parsed
     * @return DocumentsCollectionRequirements object with data on remote service call
     * @throws JSONException
     */
    public static DocumentsCollectionRequirements parseValidationRequirements(String jsonValidationRequirements) throws JSONException{

        // Gson reads the whole document first. The position tree is then rebuilt by hand and, when
        // "devicePositions" is present, replaces whatever Gson put there.
        DocumentsCollectionRequirements documentsCollectionRequirements = MosServicesHelper.getGsonInstance().fromJson(jsonValidationRequirements, DocumentsCollectionRequirements.class);

        // deserialize linkedTree of positions manually
        if(new JSONObject(jsonValidationRequirements).has("devicePositions")) {
            JSONArray jsonTree = new JSONObject(jsonValidationRequirements).getJSONArray("devicePositions");
            LinkedTree<Position> tree = parseDevicePositionTree(jsonTree);
            documentsCollectionRequirements.setDevicePositions(tree);
        }

        return documentsCollectionRequirements;
    }

    /**
     * parse an missing operation code response
     *
     * @param jsonNewInstallationWithCustomVehicle json to be parsed
     * @return Long representing the code of the created operation
     * @throws JSONException
     */
    public static Long parseNewInstallationWithCustomVehicleData(JSONObject jsonNewInstallationWithCustomVehicle) throws JSONException{
        return jsonNewInstallationWithCustomVehicle.getJSONObject("operation").getLong("operationCode");
    }

    /**
     * parse a validation json
     *
     * @param jsonValidation json to be parsed
     * @return Validation object with data
     * @throws JSONException
     */
    public static Validation parseValidation(JSONObject jsonValidation) throws JSONException{
        Gson gson = MosServicesHelper.getGsonInstance();
        Validation validation = gson.fromJson(jsonValidation.toString(), Validation.class);
        // "verificationModel" and its "documentsCollectionRequirements" are required. The other
        // blocks below are optional.
        JSONObject jsonVerificationModel = jsonValidation.getJSONObject("verificationModel");
        JSONObject jsonRequirements = jsonVerificationModel.getJSONObject("documentsCollectionRequirements");

        DocumentsCollectionRequirements requirements = gson.fromJson(jsonRequirements.toString(), DocumentsCollectionRequirements.class);

        // deserialize linkedTree of positions manually
        if(jsonRequirements.has("devicePositions")) {
            JSONArray jsonTree = jsonRequirements.getJSONArray("devicePositions");
            LinkedTree<Position> tree = parseDevicePositionTree(jsonTree);
            requirements.setDevicePositions(tree);
        }

        validation.setRequirements(requirements);
        // If "filledValues" or its "documentsCollection" is missing, an empty
        // ValidationFilledValues is set, so callers never get null filled values.
        JSONObject jsonFilledValues = jsonValidation.optJSONObject("filledValues");
        JSONObject jsonDocumentCollection = null;
        if (jsonFilledValues !=null){
            jsonDocumentCollection = jsonFilledValues.optJSONObject("documentsCollection");
        }

        ValidationFilledValues filledValues = new ValidationFilledValues();
        validation.setFilledValues(jsonDocumentCollection != null ?
                MosServicesHelper.getGsonInstance().fromJson(jsonDocumentCollection.toString(), ValidationFilledValues.class) : filledValues);

        // The lock is only set when present; otherwise Validation keeps its own default.
        if (jsonValidation.has("lock")) {
            JSONObject jsonLock = jsonValidation.getJSONObject("lock");
            Lock lock = MosServicesHelper.getGsonInstance().fromJson(jsonLock.toString(), Lock.class);
            validation.setLock(lock);
        }
        return validation;
    }

    private static LinkedTree<Position> parseDevicePositionTree(JSONArray jsonTree) throws JSONException {
        LinkedTree<Position> tree = new LinkedTree<>();

        try {
            // A synthetic "root" node is the only node without a parent. Every top-level array
            // element hangs under it.
            Position root = new Position("root", "root");
            tree.add(null, root);
            // A NodeNotFoundException stops the loop, and the tree built so far is returned.
            for (int i = 0; i < jsonTree.length(); i++)
                treeTraversal(tree, root, jsonTree.getJSONObject(i));
        } catch (NodeNotFoundException e) {}

        return tree;
    }

    /**
     * Depth-first: each node is added before its children, because tree.add needs the father
     * already in the tree. Recursion depth equals the JSON nesting depth.
     */
    private static LinkedTree<Position> treeTraversal(LinkedTree<Position> tree, Position father, JSONObject jsonPosition) throws NodeNotFoundException, JSONException {

        String positionCode = jsonPosition.getString("positionCode");

        String description = positionCode;

        // The label "root" is not looked up, so it keeps the code as its description.
        if (!"root".equals(positionCode))
            try {
                // getIdentifier returns 0 when no string resource matches. getString(0) then
                // throws Resources.NotFoundException, which keeps the raw code.
                int description_id = CobraApplication.context().getResources().getIdentifier(positionCode, "string", CobraApplication.context().getPackageName());

                description = CobraApplication.context().getString(description_id);
            } catch (Resources.NotFoundException e) {
                // no string resource for this code: keep the position code as description
            }

        Position position = new Position(positionCode, description);

        tree.add(father, position);

        if(jsonPosition.has("subPosition")) {
            JSONArray jsonSubPositions = jsonPosition.getJSONArray("subPosition");

            // An absent "subPosition" makes a leaf.
            if (jsonSubPositions != null)
                for (int i = 0; i < jsonSubPositions.length(); i++)
                    treeTraversal(tree, position, jsonSubPositions.getJSONObject(i));
        }

        return tree;
    }

    /**
     * Parse a quality implementation returned from MOS.
     *
     * @param jsonQualityImplementation json to be deserialized
     * @return QualityImplementation object with data.
     */
    public static QualityImplementation parseQualityImplementation(JSONObject jsonQualityImplementation) throws JSONException{

        QualityImplementation quality = new QualityImplementation();
        // The opt getters never throw: missing numbers become 0 and strings become "". A missing
        // "date" therefore yields Date(0).
        quality.setOperationCode(jsonQualityImplementation.optLong("operationCode"));
        quality.setDate(new Date(jsonQualityImplementation.optLong("date")));
        quality.setPlateNumber(jsonQualityImplementation.optString("plateNumber"));
        quality.setModel(jsonQualityImplementation.optString("model"));
        quality.setFactoryKitCode(jsonQualityImplementation.optString("factoryKitCode"));
        quality.setVehicleManufacturer(jsonQualityImplementation.optString("vehicleManufacturer"));
        quality.setVinModelYear(jsonQualityImplementation.optInt("vinModelYear"));

        // filled values
        JSONObject jsonFilledValues = jsonQualityImplementation.optJSONObject("filledValues");
        JSONObject jsonQIFilledValues = null;

        // Missing filled values give an empty QIFilledValues, never null. JSONserializer relies on
        // this when it reads them.
        if (jsonFilledValues != null) {
            jsonQIFilledValues = jsonFilledValues.optJSONObject("qualityImplementation");
        }

        QIFilledValues qiFilledValues = new QIFilledValues();

        quality.setFilledValues(jsonQIFilledValues != null ? MosServicesHelper.getGsonInstance().fromJson(
                jsonQIFilledValues.toString(), QIFilledValues.class) : qiFilledValues);

        if (jsonQualityImplementation.has("lock")) {
            JSONObject jsonLock = jsonQualityImplementation.getJSONObject("lock");
            Lock lock = MosServicesHelper.getGsonInstance().fromJson(jsonLock.toString(), Lock.class);
            quality.setLock(lock);
        }

        // verification-model
        JSONObject jsonVerificationModel = jsonQualityImplementation.getJSONObject("verificationModel");
        JSONObject jsonRequirements = jsonVerificationModel.getJSONObject("qualityImplementationRequirements");
        QIRequirements requirements = MosServicesHelper.getGsonInstance().fromJson(jsonRequirements.toString(),
                QIRequirements.class);
        quality.setRequirements(requirements);

        return quality;
    }

    /**
     * Used to exclude some phases information
     */
    public static class PhaseRequestExclusionStrategy implements ExclusionStrategy {

        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            // Only fields declared in Command itself are skipped. A subclass field with the same
            // name has a different declaring class and is still serialized.
            boolean toBeExcluded = (f.getDeclaringClass() == Command.class) && (f.getName().equals("indicators") || f.getName().equals("status"));
            return toBeExcluded;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            // No whole class is excluded; the filtering is per field only.
            return false;
        }

    }

}
