package com.ralroren.cobrainstallatori.data.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.ralroren.cobrainstallatori.data.DatabaseHelper;
import com.ralroren.cobrainstallatori.data.contract.CommandContract;
import com.ralroren.cobrainstallatori.data.contract.Contract;
import com.ralroren.cobrainstallatori.data.contract.OperationContract;
import com.ralroren.cobrainstallatori.data.exception.ContentProviderException;
import com.ralroren.cobrainstallatori.model.IFilterableElement;
import com.ralroren.cobrainstallatori.model.Operation;
import com.ralroren.cobrainstallatori.model.phases.Command;
import com.ralroren.cobrainstallatori.model.phases.Indicator;
import com.ralroren.cobrainstallatori.model.phases.IndicatorType;
import com.ralroren.cobrainstallatori.model.phases.Phase;
import com.ralroren.cobrainstallatori.utils.LogWrapper;

import java.security.ProviderException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Static helpers that read and write commands, their indicators and per-operation phase statuses
 * through the content provider; the class holds no state.
 */
public class CommandDAO {

    private static final String TAG = CommandDAO.class.toString();

    public CommandDAO() {
    }

    /**
     * Inserisce in DB un command IN_PROGRESS per la fase indicata, cancellando prima gli eventuali
     * command esistenti per la stessa fase, e aggiorna il lastCommandId dell'operation.
     */
    public static void insertCommand(Context context, Operation operation, String phaseId, Integer sequence, String correlationId) throws ContentProviderException {
        // Inserire\aggiornare l'operation:
        Integer operationId = OperationDAO.insertOrUpdateOperation(context,operation);
        //Si cancella il command se esiste
        deleteCommands(context, operationId, phaseId, sequence);
        // inserisco il nuovo command
        ContentValues values = new ContentValues();
        // The delete above clears any command with the same operation, phase and sequence, so
        // after this insert that triple has one command, always starting IN_PROGRESS.
        // correlationId may be null, as markPhaseAsAutoValidatedKO passes.
        values.put("correlationId", correlationId);
        values.put("phaseId", phaseId);
        values.put("sequence", sequence);
        values.put("operationId", operationId);
        values.put("status", Command.Status.IN_PROGRESS.name());
        Uri ret = context.getContentResolver()
                .insert(CommandContract.ALL_ELEMENTS_URI, values);
        // A null Uri means the provider rejected the insert; the operation row written by
        // insertOrUpdateOperation is left as it is on this path.
        if (ret == null) {
            throw new ContentProviderException("Failed to insert command in Content Provider. Values : " + values.toString());
        } else {
            Log.i("Cobra Installatori", "Command inserted : " + values.toString());
            // The new row id is the last path segment of the returned Uri, so a Uri ending in /42
            // gives 42; it is narrowed to int.
            Integer commandId = (int) ContentUris.parseId(ret);

            // aggiornare la tabella operations con il lastCommandId
            values.clear();
            // Points the operation at the command just inserted.
            values.put("lastCommandId", commandId);
            int rows = context.getContentResolver()
                    .update(OperationContract.ALL_ELEMENTS_URI, values, "_id = ?", new String[]{String.valueOf(operationId)});
            // When no operation row matched, the operation is deleted by its code before throwing.
            if (rows <= 0) {
                OperationDAO.deleteOperation(context, operation.getOperationCode());
                throw new ContentProviderException("Failed to update operation in Content Provider. Values : " + values.toString());
            } else {
                Log.i("Cobra Installatori", "Operation lastCommandId updated , new value = " + commandId);
	            Integer indicatorId = (int) ContentUris.parseId(ret);
            }
        }
    }

    private static Integer getCorrelationId(Context context, String correlationId) {
        // si ricava l'id del command
        Cursor cursor = context.getContentResolver().query(
                CommandContract.ALL_ELEMENTS_URI,
                null,
                "correlationId = ?",
                new String[]{String.valueOf(correlationId)},
                null);
        if (correlationId == null) {
            throw new ProviderException("Errore nella query per ottenere l'id del Command");
        } else {
            if (cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex("_id"));
            }
        }
        return null;
    }
    
    /**
     * metodo che ricava tutte le fasi in base all'operationCode
     */
    public static List<Phase> getPhasesByOperation(Context context, long operationCode) throws ContentProviderException {
        // join command-indicator, escludendo i command INACTIVE
        String[] selectionArgs = new String[]{String.valueOf(operationCode), Command.Status.INACTIVE.name()};
        // The operation code goes first in selectionArgs and the excluded INACTIVE status second;
        // keep this order when changing the arguments.
        Cursor cursor = context.getContentResolver()
                .query(CommandContract.COMMANDS_BY_OPERATION_URI, null, "commands.status != ?", selectionArgs,
                        null);
        if (cursor == null) {
            throw new ContentProviderException("Errore nell'ottenimento delle fasi per l'operation code : " + operationCode);
        } else {
            // The query gives one row per command and indicator, so rows are grouped by
            // correlationId. The first row of a command builds its Phase and Command, and later
            // rows only add indicators. A command with a null correlationId is grouped by its
            // phaseId and sequence instead.
            Map<String, Phase> phases = new HashMap<>();
            while (cursor.moveToNext()) {
                String correlationId = cursor.getString(cursor.getColumnIndex("correlationId"));
                String key = correlationId != null ? correlationId
                        : "\u0000" + cursor.getString(cursor.getColumnIndex("phaseId")) + "\u0000" + cursor.getInt(cursor.getColumnIndex("sequence"));
                List<Indicator> indicators = new ArrayList<>();
                Phase phase;
                Command command;
                if (!phases.containsKey(key)) {
                    // creo il command e le phases
                    phase = new Phase();
                    command = new Command();
                    command.setIndicators(indicators);

                    phase.setPhaseId(cursor.getString(cursor.getColumnIndex("phaseId")));
                    phase.setSequence(cursor.getInt(cursor.getColumnIndex("sequence")));

                    command.setCorrelationId(correlationId);
                    // valueOf throws IllegalArgumentException unless the stored text is exactly a
                    // constant name.
                    command.setStatus(Command.Status.valueOf(cursor.getString(cursor.getColumnIndex("status"))));
                } else {
                    phase = phases.get(key);
                    command = phase.getCommand();
                    // This is the same list object the command holds, so indicators added below go
                    // straight into the stored command.
                    indicators = command.getIndicators();
                }
                // aggiungo l'eventuale indicator della riga
                String indicatorType = cursor.getString(cursor.getColumnIndex("indicatorType"));
                // A row with a null indicatorType adds nothing, so a command with no indicators
                // ends with an empty list rather than null.
                if (indicatorType != null) {
		            Indicator indicator = new Indicator();
		            indicator.setIndicatorType(IndicatorType.valueOf(indicatorType));
		            indicator.setValue(cursor.getString(cursor.getColumnIndex("value")));
		            indicators.add(indicator);
	            }
                phase.setCommand(command);
                phases.put(key, phase);
            }
            cursor.close();
            // Order comes from the HashMap, not from the query.
            return new ArrayList<>(phases.values());
        }
    }

    /**
     * metodo che ricava tutte le fasi con un relativo stato in base all'operationCode
     */
    public static HashSet<Phase> getPhaseStatusesByOperation(Context context, long operationCode) throws ContentProviderException {
        // Duplicate rows collapse only as far as Phase's equals and hashCode allow.
        HashSet<Phase> phases = new HashSet<>();
        Cursor cursor = context.getContentResolver()
                .query(Contract.OperationPhaseStatusContract.PHASE_STATUS_BY_OPERATION, null, null, new String[]{String.valueOf(operationCode)},
                        null);
        while (cursor.moveToNext()) {

            Phase phase = new Phase();
            phase.setPhaseId(cursor.getString(cursor.getColumnIndex("phaseId")));
            phase.setSequence(cursor.getInt(cursor.getColumnIndex("sequence")));
            // Any positive value counts as skipped; 0 means not skipped.
            phase.setSkip(cursor.getInt(cursor.getColumnIndex("skipped")) > 0);
            String validateStatus = cursor.getString(cursor.getColumnIndex("auto_validate_status"));
            // A phase with no auto-validation value gets INACTIVE instead of null, so callers
            // always get a status.
            if (validateStatus == null){
                phase.setAutoValidateStatus(Command.Status.INACTIVE);
            } else {
                // The value is written with getFieldName in markPhaseAsAutoValidated, so it is
                // read back with getFromString, not valueOf.
                phase.setAutoValidateStatus(Command.Status.getFromString(validateStatus));
            }
            phases.add(phase);

        }
        cursor.close();
        return phases;
    }
	
    /**
     * Il metodo restituisce la lista delle fasi marcate con lo stato in input
     *
     * @param status  lo stato della fase che deve essere restituita
     */
    public static List<Phase> getPhasesByStatus(Context context, Command.Status status) {
	    // By default only commands with a correlationId are returned, which leaves out those
	    // inserted with a null one, as markPhaseAsAutoValidatedKO does.
	    return getPhasesByStatus(context, status, true);
    }
	
	public static List<Phase> getPhasesByStatus(Context context, Command.Status status, boolean hasCorrelationId) {
        // status must be non-null; name() on null throws NullPointerException.
        String[] selectionArgs = new String[]{String.valueOf(status.name())};
		String where = "status = ? ";
		// With false, commands whose correlationId is NULL are returned too.
		if (hasCorrelationId) {
			where += " AND " + "correlationId" + " IS NOT NULL";
		}
        Cursor cursor = context.getContentResolver()
                .query(CommandContract.ALL_ELEMENTS_URI, null, where, selectionArgs,
                        null);
        List<Phase> phases = new ArrayList<>();
        while (cursor.moveToNext()) {
            Phase phase = new Phase();
            phase.setPhaseId(cursor.getString(cursor.getColumnIndex("phaseId")));
            phase.setSequence(cursor.getInt(cursor.getColumnIndex("sequence")));
            Command command = new Command();
            command.setCorrelationId(cursor.getString(cursor.getColumnIndex("correlationId")));
            command.setStatus(Command.Status.valueOf(cursor.getString(cursor.getColumnIndex("status"))));
            phase.setCommand(command);
            phases.add(phase);
        }
        cursor.close();
        return phases;
    }

    /**
     * Il metodo restituisce la lista delle fasi in cui la commmand è in PROGRESS
     */
    public static List<Phase> getPendingPhases(Context context) {
        // Pending means IN_PROGRESS with a non-null correlationId.
        return getPhasesByStatus(context, Command.Status.IN_PROGRESS);
    }

    /**
     * Fornita una lista di correlation id, il metodo cerca nel DB le corrette Operation
     * associate a tali cID con command in stato OK o KO
     */
    public static List<Operation> getOperationsByCorrelationIds(Context context,
                                                                List<String> cIds) {
	    // A null or empty list returns at once without querying, which also keeps an empty "IN ()"
	    // out of the SQL.
	    if (cIds == null || cIds.size() < 1) {
		    return new ArrayList<>();
	    }
	    String where = "commands.correlationId IN (" +
			    DatabaseHelper.addWhereInClause(cIds.size()) + ")";
	    where += " AND commands.status IN ( ? , ? )";
	
	    // Arguments must line up with the placeholders: the ids first, in list order, then OK and
	    // KO. For example, 3 ids give 5 arguments.
	    List<String> selectionArgs = new ArrayList<>(cIds);
	    selectionArgs.add(Command.Status.OK.name());
	    selectionArgs.add(Command.Status.KO.name());
	    
	    Cursor cursor = context.getContentResolver()
                .query(OperationContract.OPERATIONS_WITH_COMMANDS_URI, null, where, selectionArgs.toArray(new String[0]),
                        null);
        List<Operation> operations = new ArrayList<>();
        // Each row builds a separate Operation, so an operation with several matching commands
        // appears once per command, each with that command as lastWorkedPhase.
        while (cursor.moveToNext()) {
            Operation operation = new Operation();
            operation.setOperationCode(cursor.getLong(cursor.getColumnIndex("operationCode")));
            // The date column holds epoch milliseconds.
            operation.setDate(new Date(cursor.getLong(cursor.getColumnIndex("date"))));
            operation.setFactoryKitCode(cursor.getString(cursor.getColumnIndex("factoryKitCode")));
            Phase phase = new Phase();
            phase.setPhaseId(cursor.getString(cursor.getColumnIndex("phaseId")));
            phase.setSequence(cursor.getInt(cursor.getColumnIndex("sequence")));
	        phase.setCheckModel(VerificationModelDAO.getCheckModelFromCursor(cursor, operation.getOperationCode()));
            Command command = new Command();
            command.setCorrelationId(cursor.getString(cursor.getColumnIndex("correlationId")));
            command.setStatus(Command.Status.valueOf(cursor.getString(cursor.getColumnIndex("status"))));
            phase.setCommand(command);
            operation.setLastWorkedPhase(phase);
            operation.setModel(cursor.getString(cursor.getColumnIndex("model")));
            operation.setPlateNumber(cursor.getString(cursor.getColumnIndex("plateNumber")));
            operations.add(operation);
        }
        cursor.close();
        return operations;
    }

    /**
     * Cerca nella tabella dei commands l'operation specificata e restituisce la lastWorkedPhase
     */
    public static Phase getLastWorkedPhase(Context context, Operation operation) {
        Phase phase;
        String[] selectionArgs = new String[]{String.valueOf(operation.getOperationCode())};
        Cursor cursor = context.getContentResolver().query(CommandContract.LAST_COMMAND_BY_OPERATION_URI,
                null,
                null,
                selectionArgs,
                null);
        // No row means no command for the operation, and null is returned.
        if (cursor.moveToFirst()) {
            phase = new Phase();
            Command command = new Command();
            String status = cursor.getString(cursor.getColumnIndex("status"));
            // A null status leaves the command without a status instead of failing in valueOf.
            if (status != null) {
                command.setStatus(Command.Status.valueOf(status));
            }
            command.setCorrelationId(cursor.getString(cursor.getColumnIndex("correlationId")));
            phase.setCommand(command);
	        phase.setCheckModel(VerificationModelDAO.getCheckModelFromCursor(cursor, operation.getOperationCode()));
	        phase.setPhaseId(cursor.getString(cursor.getColumnIndex("phaseId")));
	        phase.setSequence(cursor.getInt(cursor.getColumnIndex("sequence")));
            cursor.close();
        } else {
            cursor.close();
            return null;
        }
        return phase;
    }

    /**
     * Removes every command for the operation, phase and sequence. Matching no rows is not an
     * error; only -1 throws.
     */
    public static void deleteCommands(Context context, int operationId, String phaseId, Integer phaseSequence) throws ContentProviderException {

        String whereClause = "operationId = ?" +
                " AND " + "phaseId = ?" +
                " AND " + "sequence = ?";
        String[] whereArgs = new String[]{String.valueOf(operationId), phaseId, String.valueOf(phaseSequence)};
        int rows = context.getContentResolver()
                .delete(CommandContract.ALL_ELEMENTS_URI, whereClause, whereArgs);
        if (rows == -1) {
            throw new ContentProviderException("Delete failed");
        }
        Log.d(TAG, "All commands for operation id =" + operationId + " and phase id =  " + phaseId + " and phase sequence = " + phaseSequence + " deleted!");
    }

    /**
     * The operation code is the only argument and the where clause is null, so the selection comes
     * with the URI.
     */
    public static void deleteAllCommands(Context context, long operationCode) throws ContentProviderException {
        String[] whereArgs = new String[]{String.valueOf(operationCode)};
        int rows = context.getContentResolver()
                .delete(CommandContract.COMMANDS_BY_OPERATION_URI, null, whereArgs);
        if (rows == -1) {
            throw new ContentProviderException("Delete failed");
        }
        Log.d(TAG, "Deleted All commands for operation code =" + operationCode);
    }

    /**
     * Same contract as deleteAllCommands, but for the phase status records.
     */
    public static void deleteAllPhaseStatuses(Context context, long operationCode) throws ContentProviderException {
        String[] whereArgs = new String[]{String.valueOf(operationCode)};
        int rows = context.getContentResolver()
                .delete(Contract.OperationPhaseStatusContract.PHASE_STATUS_BY_OPERATION, null, whereArgs);
        if (rows == -1) {
            throw new ContentProviderException("Delete failed");
        }
        Log.d(TAG, "Deleted every OperationPhaseStatus records for operation code =" + operationCode);
    }

    /**
     * metodo che aggiorna lo stato di un command in base ai correlationId
     */
    public static void updateCommandState(Context context, String correlationId, Command.Status newStatus) throws ContentProviderException {
        ContentValues values = new ContentValues();
        values.put("status", newStatus.name());
        String where = "correlationId = ?";
        // String.valueOf turns a null correlationId into the text "null", which matches only that
        // literal, never a SQL NULL.
        String[] whereArgs = new String[]{String.valueOf(correlationId)};
        int rows = context.getContentResolver()
                .update(CommandContract.ALL_ELEMENTS_URI, values, where, whereArgs);
        // Unlike the deletes, matching zero rows throws, so an unknown correlationId is an error.
        // Every command sharing the id is updated.
        if (rows <= 0) {
            throw new ContentProviderException("Failed to update command with correlationid = " + correlationId);
        }
        Log.i("Cobra Installatori", "Command with correlation id = " + correlationId + " updated. New status = " + newStatus.name());
    }

    /**
     * metodo che aggiorna lo stato di un command in base all'operationCode, fase e sequence
     */
    public static void updateCommandState(Context context, long operationCode, String phaseId, Integer phaseSequence, Command.Status newStatus) throws ContentProviderException {
        ContentValues values = new ContentValues();
        values.put("status", newStatus.name());
        String where = "commands.phaseId = ?" +
                " AND " + "sequence = ?";
        // phaseId and sequence fill the two placeholders in that order; the operation code follows
        // them as the last argument.
        String[] whereArgs = new String[]{phaseId, String.valueOf(phaseSequence), String.valueOf(operationCode)};
        int rows = context.getContentResolver()
                .update(CommandContract.COMMANDS_BY_OPERATION_URI, values, where, whereArgs);
        // Zero matches throws, so the command for this triple must already exist, as insertCommand
        // ensures in markPhaseAsAutoValidatedKO.
        if (rows <= 0) {
            throw new ContentProviderException("Failed to update command with phaseId=" + phaseId + ", phaseSequence=" + phaseSequence + ", operationCode=" + operationCode);
        }
        Log.i("Cobra Installatori", "Command with phaseId=" + phaseId + ", phaseSequence=" + phaseSequence + ", operationCode=" + operationCode + " updated. New status = " + newStatus.name());
    }

    /**
     * Updates the phase commands of the argument operation
     */
    public static void updateOperationCommands(Context context, Operation o) throws ContentProviderException {
        List<IFilterableElement> operations = new ArrayList<>();
        operations.add(o);
        updateCommands(context, operations);
    }


    /**
     * A null or empty list does nothing. Every element is cast to Operation, so any other
     * IFilterableElement throws ClassCastException.
     */
    public static void updateCommands(Context context, List<IFilterableElement> operations) throws ContentProviderException {

        if (operations != null && operations.size() != 0) {
            for (IFilterableElement ifle : operations) {
                Operation operation = (Operation) ifle;
                if (operation != null && operation.getPhases() != null) {

                    for (Phase phase : operation.getPhases()) {

                        Command command = phase.getCommand();

                        // command
                        ContentValues valuesCommand = new ContentValues();
                        // Every phase must have a command with a non-null status.
                        valuesCommand.put("status", command.getStatus().name());
                        String whereClause = "correlationId = ?";
                        String[] whereArgs = new String[]{String.valueOf(command.getCorrelationId())};
                        // The row count is ignored, so a command missing from the DB is not an
                        // error here.
                        context.getContentResolver()
                                .update(CommandContract.ALL_ELEMENTS_URI, valuesCommand, whereClause, whereArgs);

                        // command Indicator (status)
                        int commandId = getCommandId(context, command.getCorrelationId());
                        // getCommandId returns -1 when no command has the correlationId, and then
                        // no indicators are written.
                        if (commandId != -1 && command.getIndicators() != null ){
                            for (Indicator i : command.getIndicators()){

                                // Each indicator goes through insert; existing indicators for the
                                // command are not deleted first.
                                ContentValues values = new ContentValues();
                                values.put("commandId", commandId);
                                values.put("indicatorType", i.getIndicatorType().name());
                                values.put("value", i.getValue());
                                Uri ret = context.getContentResolver()
                                        .insert(Contract.IndicatorContract.ALL_ELEMENTS_URI, values);
                                if (ret == null){
                                    throw new ContentProviderException("Errore nell'inserimento/aggiornamento dell'Indicator" + i.getIndicatorType().name() + " per il command " + command.getCorrelationId());
                                }

                            }
                        }
                    }

                    Log.i(TAG, "Stati della fasi per tutte le operations nel DB aggiornati correttamente");
                }
            }
        }
    }

    /**
     * Salva per l'operation lo stato di auto validazione della fase indicata.
     */
    public static void markPhaseAsAutoValidated (Context context, long operationCode, String phaseId, Integer phaseSequence, Command.Status newStatus) throws ContentProviderException {

        // An unknown operation code throws IllegalArgumentException, not ContentProviderException.
        Integer operationId = OperationDAO.getOperationId(context, operationCode);
        if (operationId != null) {
            ContentValues values = new ContentValues();
            values.put("operationId", operationId);
            values.put("phaseId", phaseId);
            values.put("sequence", phaseSequence);
            // Stored as getFieldName, and getPhaseStatusesByOperation reads it back with
            // getFromString.
            values.put("auto_validate_status", newStatus.getFieldName());
            Uri ret = context.getContentResolver()
                    .insert(Contract.OperationPhaseStatusContract.MARK_PHASE, values);
            if (ret == null) {
                throw new ContentProviderException("Failed to insert operation in Content Provider. Values : " + values.toString());
            } else {
                LogWrapper.i("Phase phaseId = " + phaseId + ", sequence = " + phaseSequence + " marked as Auto validated ");
            }
        } else {
            throw new IllegalArgumentException("Operation with operationCode " + operationCode + " not found");
        }

    }

    /**
     * Salva per l'operation la fase indicata come skippata.
     */
    public static void markPhaseAsSkipped(Context context, long operationCode, String phaseId, Integer phaseSequence) throws ContentProviderException {

        Integer operationId = OperationDAO.getOperationId(context, operationCode);
        if (operationId != null) {
            ContentValues values = new ContentValues();
            values.put("operationId", operationId);
            values.put("phaseId", phaseId);
            values.put("sequence", phaseSequence);
            // Stored as 1; getPhaseStatusesByOperation treats any positive value as skipped.
            values.put("skipped", 1);

            Uri ret = context.getContentResolver()
                    .insert(Contract.OperationPhaseStatusContract.MARK_PHASE, values);
            if (ret == null) {
                throw new ContentProviderException("Failed to insert operation in Content Provider. Values : " + values.toString());
            } else {
                Log.i("markPhaseAsSkipped", "Phase phaseId = " + phaseId + ", sequence = " + phaseSequence + " marked as Skipped ");
            }
        } else {
            throw new IllegalArgumentException("Operation with operationCode " + operationCode + " not found");
        }

    }

    /**
     * Order matters. insertCommand first replaces any command for the triple with one IN_PROGRESS
     * command and a null correlationId. The update then has to match by operation, phase and
     * sequence, because there is no correlationId to match. Last, KO is saved as the phase's
     * auto-validation status.
     */
    public static void markPhaseAsAutoValidatedKO(Context context, final Operation operation,
                                                  final String phaseID, final Integer phaseSequence) throws ContentProviderException {
        // Command : status KO
        CommandDAO.insertCommand(context, operation, phaseID, phaseSequence, null);
        CommandDAO.updateCommandState(context, operation.getOperationCode(),
                phaseID, phaseSequence, Command.Status.KO);
        // Skip : status auto_validate:KO
        CommandDAO.markPhaseAsAutoValidated(context, operation.getOperationCode(),
                phaseID, phaseSequence, Command.Status.KO);
    }

    /**
     * Verifica se la fase indicata è da saltare per l'operation.
     */
    public static boolean isPhaseToSkip(Context context, String operationCode, String phaseId, Integer phaseSequence) {
        boolean phaseToSkip = false;
        Cursor cursor = context.getContentResolver()
                .query(CommandContract.PHASE_TO_SKIP_URI,
                        null,
                        "WHERE commands.phaseId = ? AND sequence = ?",
                        new String[]{phaseId, String.valueOf(phaseSequence), operationCode},
                        null);
        // Any returned row marks the phase as one to skip.
        if (cursor.moveToFirst()) {
            phaseToSkip = true;
        } else {
            phaseToSkip = false;
        }
        cursor.close();
        return phaseToSkip;
    }

    /**
     * Only phaseId and sequence are filled in; the operation code is the only query argument.
     */
    public static HashSet<Phase> phasesToSkip(Context context, String operationCode) {

        HashSet<Phase> phases = new HashSet<>();
        Cursor cursor = context.getContentResolver()
                .query(CommandContract.PHASE_TO_SKIP_URI,
                        null,
                        null,
                        new String[]{operationCode},
                        null);
        while (cursor.moveToNext()) { //fasi
            Phase phase = new Phase();
            phase.setPhaseId(cursor.getString(cursor.getColumnIndex("phaseId")));
            phase.setSequence(cursor.getInt(cursor.getColumnIndex("sequence")));
            phases.add(phase);
        }
        cursor.close();
        return phases;
    }


    /**
     * metodo che ricava l'id del command in base al correlationId
     */
    public static Integer getCommandId(Context context, String correlationId) {

        // si ricava l'id del command
        Cursor cursor = context.getContentResolver().query(
                CommandContract.ALL_ELEMENTS_URI,
                null,
                "correlationId = ?",
                new String[]{correlationId},
                null);
        // A null cursor throws the unchecked ProviderException. When no command matches, -1 is
        // returned rather than null. When several match, the first row's id is used.
        if (cursor == null) {
            throw new ProviderException("Errore nella query per ottenere l'id del Command");
        } else {
            if (cursor.moveToFirst()) {
                int commandId = cursor.getInt(cursor.getColumnIndex("_id"));
                cursor.close();
                return commandId;
            } else {
                cursor.close();
                return -1;
            }
        }

    }

    
}
