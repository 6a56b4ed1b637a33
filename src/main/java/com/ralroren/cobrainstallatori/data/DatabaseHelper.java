/*
 * Creates and maintains the app's local SQLite database through Android's SQLiteOpenHelper. On a
 * file with no stored version, onCreate runs createTables, which builds twelve tables at version
 * 12. An older file is brought forward by onUpgrade, a fall-through switch on the stored version
 * whose steps drop tables and recreate them from the same DDL createTables uses, so every table a
 * step touches comes back empty. onOpen runs after either path and turns on foreign-key
 * enforcement for each writable connection. addWhereInClause is a static helper, independent of
 * the database, that builds the placeholder list for a SQL IN clause.
 */
package com.ralroren.cobrainstallatori.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ralroren.cobrainstallatori.utils.LogWrapper;

/**
 * Opens no database in its constructor. The first getReadableDatabase or getWritableDatabase call
 * opens the file and runs onCreate or onUpgrade, then onOpen. The choice compares the version
 * stored in the file with DATABASE_VERSION, so any schema change needs both a higher version
 * number and a matching case in onUpgrade.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Holds the simple class name. It is used as the tag only by the error log in onCreate; the
     * other log calls either pass no tag or a fixed literal tag.
     */
    private static final String TAG = DatabaseHelper.class.getSimpleName();

    /**
     * File name inside the app's private database directory. A different name would open or create
     * a separate, empty file instead of the existing one.
     */
    public static final String DATABASE_NAME = "cobrainstallers.db";
    /**
     * Compared with the version stored in the file. A stored 0 leads to onCreate, a lower value to
     * onUpgrade with that value as olversion, and a higher value to onDowngrade. This class does
     * not override onDowngrade, and the framework's default implementation throws.
     */
    public static final int DATABASE_VERSION = 12;


    /**
     * Passes a null cursor factory, so queries through this helper return the framework's default
     * cursors. Nothing is opened or created here; that happens on the first request for a
     * database.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs after onCreate or onUpgrade has finished, and on every later open. SQLite keeps
     * foreign-key enforcement off by default, and the setting belongs to the connection rather
     * than the file, so it must be issued again on each open. Without it, the ON DELETE CASCADE
     * clauses of commands, indicators and OperationPhaseStatus have no effect.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Read-only connections are skipped; they cannot delete rows, so no cascade could start on
        // them. Because onOpen runs only after onCreate and onUpgrade, the drops and creates in
        // those methods run without the enforcement this line turns on.
        if (!db.isReadOnly())
            db.execSQL("PRAGMA foreign_keys = ON;");
    }

    /**
     * Called by the framework only when the file has no stored version. The call runs inside a
     * transaction that the framework commits, setting the stored version to DATABASE_VERSION, once
     * this method returns normally.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // The exception is caught and not rethrown. If a statement in createTables fails, the
        // tables created before it stay, the transaction still commits, and the file is stamped as
        // version 12, so onCreate does not run for that file again.
        try
        {
            createTables(db);
        }
        catch(Exception e){

            // Passes only the exception's localized message under TAG; the stack trace is not
            // handed to the logger.
            LogWrapper.e(TAG,e.getLocalizedMessage());
        }

    }

    /**
     * Creates the parent table before each table that references it: operations before commands,
     * OperationPhaseStatus and check_model, and commands before indicators. The same DDL strings
     * appear again in onUpgrade, so a column change made here has to be repeated in every upgrade
     * step that recreates that table, together with a new DATABASE_VERSION.
     */
    private void createTables(SQLiteDatabase db){

        // installerId and installerCode are both UNIQUE and NOT NULL. An insert that repeats
        // either value, or omits either one, fails with a constraint error unless it names another
        // conflict policy. No other table references this one, and onUpgrade never drops or
        // creates it, so its rows survive every upgrade.
        db.execSQL("CREATE TABLE installer ("+
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "installerId INTEGER UNIQUE NOT NULL,"+
                "installerCode TEXT UNIQUE NOT NULL,"+
                "installerName TEXT,"+
                "address TEXT,"+
                "city TEXT,"+
                "cap TEXT,"+
                "province TEXT"+
                ");");
        LogWrapper.i("Creazione tabella installer");

        // Other tables reference an operation by its autoincrement _id; operationCode is a
        // separate key that must be present and unique. commands, OperationPhaseStatus and
        // check_model point at _id, while quality and the two attachment tables only carry an
        // operationCode column with no foreign key. lastCommandId has no reference constraint, so
        // nothing ties it to an existing command.
        db.execSQL("CREATE TABLE operations ("+
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "operationCode INTEGER NOT NULL UNIQUE,"+
                "date INTEGER ,"+
                "model TEXT ,"+
                "plateNumber TEXT ,"+
                "vin TEXT ,"+
                "factoryKitCode TEXT,"+
                "lastCommandId INTEGER "+
                ");");
        LogWrapper.i("Creazione tabella operations");

        // operationId must name an operations row once enforcement is on. Deleting an operation
        // then deletes its commands, and through the next table also their indicators. phaseId and
        // sequence are required; correlationId and status may be null.
        db.execSQL("CREATE TABLE commands ("+
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "operationId INTEGER NOT NULL," +
                "correlationId TEXT," +
                "phaseId TEXT NOT NULL," +
                "sequence INTEGER NOT NULL," +
                "status TEXT, " +
                "FOREIGN KEY (operationId) REFERENCES operations (_id) ON DELETE CASCADE " +
                ");");
        LogWrapper.i("Creazione tabella commands");

        // The table-level UNIQUE(commandId, indicatorType) ON CONFLICT REPLACE turns a duplicate
        // insert into a replacement rather than a failure. For example, inserting commandId 7 with
        // indicatorType X when that pair already exists deletes the old row and stores the new one
        // under a fresh _id. Rows also go away when their command is deleted, through the cascade.
        db.execSQL("CREATE TABLE indicators (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "commandId TEXT NOT NULL," +
                "indicatorType TEXT NOT NULL," +
                "value TEXT ," +
                "UNIQUE(commandId , indicatorType) ON CONFLICT REPLACE, " +
                "FOREIGN KEY (commandId) REFERENCES commands (_id) ON DELETE CASCADE " +
                ");");
        LogWrapper.i("Creazione tabella indicators");

        // Has no _id column. Rows are identified by the composite primary key (operationId,
        // phaseId, sequence), so one operation can hold the same phaseId several times only with
        // different sequence values, and inserting an existing triple fails unless a conflict
        // policy is given. Rows are removed with their operation through the cascade.
        db.execSQL("CREATE TABLE OperationPhaseStatus (" +
                "operationId INTEGER NOT NULL,"+
                "phaseId TEXT NOT NULL," +
                "sequence INTEGER NOT NULL," +
                "skipped INTEGER," +
                "auto_validate_status TEXT, " +
                "PRIMARY KEY (operationId,phaseId,sequence), " +
                " FOREIGN KEY (operationId) REFERENCES operations (_id) ON DELETE CASCADE " +
                ");");
        LogWrapper.i("Creazione tabella OperationPhaseStatus");

        // The foreign key to operations has no ON DELETE clause. With enforcement on, deleting an
        // operation that still has check_model rows is rejected, so these rows must be deleted
        // before their operation. number and sequence are required; callBackOffice and optional
        // default to 0.
        db.execSQL("CREATE TABLE check_model (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "operationId INTEGER NOT NULL," +
                "verificationModelId TEXT NOT NULL," +
                "checkId TEXT NOT NULL," +
                "sequence INTEGER NOT NULL," +
                "callBackOffice INTEGER DEFAULT 0," +
                "labelKey TEXT," +
                "labelValue TEXT," +
                "questionValue TEXT," +
                "optional INTEGER DEFAULT 0," +
                "number INTEGER NOT NULL," +
                " FOREIGN KEY (operationId) REFERENCES operations (_id) " +
                " );");
        LogWrapper.i("Creazione tabella check_model");

        // Keyed by documentCode, which is UNIQUE and NOT NULL; the table has no foreign key to
        // operations. The INTEGER columns positiveBattery, negativeBattery, starterBlockInstalled
        // and lastDamageNum default to 0, so an insert that omits them stores 0 rather than null.
        db.execSQL("CREATE TABLE validation (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "documentCode INTEGER NOT NULL UNIQUE," +
                "vin TEXT ," +
                "plateNumber TEXT ," +
                "vehicleFuel TEXT ," +
                "km TEXT ," +
                "vehicleColor TEXT, " +
                "devicePosition TEXT, " +
                "sensorPosition TEXT, " +
                "positiveBattery INTEGER DEFAULT 0," +
                "positiveCablePrimaryColor TEXT, " +
                "positiveCableSecondaryColor TEXT," +
                "positiveConnector TEXT, " +
                "positivePin TEXT, " +
                "consoleCablePrimaryColor TEXT, " +
                "consoleCableSecondaryColor TEXT," +
                "consoleConnector TEXT, " +
                "consolePin TEXT, " +
                "negativeBattery  INTEGER DEFAULT 0, " +
                "starterBlockInstalled INTEGER DEFAULT 0 ," +
                "notes TEXT,  " +
                "lastDamageNum INTEGER DEFAULT 0  " +
                ");");
        Log.i("Cobra Installatori","Creazione tabella validation");

        // Holds at most one row per operationCode (UNIQUE, NOT NULL), again without a foreign key.
        // model_available_to_survey, fgManualModel, fgRegistrationNotNecessary and obd_supported
        // read back as 0 when not supplied. The other INTEGER columns, such as dongleStability or
        // model_year, read back as null.
        db.execSQL("CREATE TABLE quality (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "operationCode INTEGER NOT NULL UNIQUE," +
                "obd_quality_implementation_code TEXT ," +
                "equipment_presence_code TEXT ," +
                "position_code TEXT ," +
                "model_id INTEGER ," +
                "model_description TEXT ," +
                "model_year INTEGER ," +
                "model_available_to_survey INTEGER DEFAULT 0 ," +
                "fgManualModel INTEGER DEFAULT 0 ," +
                "dongleStability INTEGER ," +
                "aestheticResult INTEGER ," +
                "easyInstallation INTEGER ," +
                "resealableCover TEXT ," +
                "notes TEXT ," +
                "fgRegistrationNotNecessary INTEGER DEFAULT 0, " +
                "installationShortBeep TEXT, " +
                "installationLongBeep TEXT, " +
                "installationECUErrors TEXT, " +
                "installation4ShortBeeps TEXT, " +
                "deviceOn TEXT, " +
                "activationCompleted TEXT, " +
                "cabling_type TEXT, " +
                "diagnostic_check TEXT, " +
                "obd_supported INTEGER DEFAULT 0"+
                ");");
        Log.i("Cobra Installatori","Creazione tabella quality");


        // Rows are related to other data only through the plain operationCode column, which has no
        // uniqueness or foreign key. Any number of rows may share an operationCode, and deletes in
        // other tables never remove them. fgSurvey and requestedDocument default to 0.
        db.execSQL("CREATE TABLE validation_attached_document ("+
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "type TEXT, "+
                "fileName TEXT,"+
                "operationCode INTEGER,"+
                "documentId INTEGER,"+
                "documentName TEXT, "+
                "fgSurvey INTEGER DEFAULT 0, "+
                "fileUrl TEXT, "+
                "notes TEXT, "+
                "requestedDocumentDescription TEXT, "+
                "requestedDocumentId TEXT, "+
                "requestedDocument INTEGER DEFAULT 0, "+
                "sharepointDocLibraryPath TEXT, "+
                "damageType TEXT"+
                ");");
        LogWrapper.i("Creazione tabella validation_attached_document");

        // Same layout as validation_attached_document, but with name in place of type and without
        // the three requestedDocument columns and damageType. operationCode is unconstrained here
        // too, so many rows may share one code.
        db.execSQL("CREATE TABLE quality_attached_document ("+
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "name TEXT,"+
                "fileName TEXT,"+
                "operationCode INTEGER,"+
                "documentId INTEGER,"+
                "documentName TEXT, "+
                "fgSurvey INTEGER DEFAULT 0, "+
                "fileUrl TEXT, "+
                "sharepointDocLibraryPath TEXT, "+
                "notes TEXT "+
                ");");
        LogWrapper.i("Creazione tabella quality_attached_document");

        // notificationId is UNIQUE and NOT NULL. Storing the same notification twice fails with a
        // constraint error unless the insert uses a replace or ignore policy.
        db.execSQL("CREATE TABLE dashboard_news ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "notificationId INTEGER NOT NULL UNIQUE,"
                + "alertBody TEXT"
                + ");");
        LogWrapper.i("dashboard_news table created ");

        // Neither column is unique. Several serial numbers can be stored under one shippingId, and
        // an exact duplicate row is accepted as well.
        db.execSQL("CREATE TABLE shippings ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "shippingId INTEGER NOT NULL,"
                + "serialNumber TEXT NOT NULL"
                + ");");
        LogWrapper.i("shippings table created ");
    }

    /**
     * Returns only the placeholders, with no parentheses, so the surrounding SQL must add them.
     * The count passed in must equal the number of arguments bound to the query. For 3 the result
     * is "?,?,?".
     */
    public static String addWhereInClause(int paramerterListSize){
        // Zero or negative counts throw IllegalArgumentException instead of returning an empty
        // string. A caller with an empty list has to handle that case before building the query.
        if (paramerterListSize < 1) throw new IllegalArgumentException("Paramer list is empty or null");

        // Capacity n*2-1 is the exact result length: n question marks plus n-1 commas. For
        // example, 5 gives 9 characters.
        StringBuilder strBuilder = new StringBuilder(paramerterListSize * 2 -1);
        // The first placeholder is appended before the loop so that each later one can carry its
        // leading comma, which leaves no trailing comma. For a count of 1 the loop body never runs
        // and the result is "?".
        strBuilder.append("?");
        for (int i = 1; i < paramerterListSize; ++i) strBuilder.append(",?");

        return strBuilder.toString();
    }

    /**
     * The framework calls this only when the stored version is below DATABASE_VERSION, and runs it
     * inside one transaction. If any statement throws, the whole upgrade rolls back, the stored
     * version stays at olversion, and the next open tries again. With version 12, olversion falls
     * between 1 and 11. Entering at case n runs that step and then every later case through case
     * 12, all in the same transaction.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int olversion, int newversion) {

        // For example, "Upgrading DB from version 9 to 12" means cases 9, 10 and 11 run, followed
        // by the empty case 12.
        LogWrapper.i("Upgrading DB from version "+olversion+" to "+newversion);

        // Each step falls through to the next so that all later migrations run too
        switch (olversion){
            // Entry for a version-1 file. It drops and rebuilds the operation tables, then creates
            // check_model and validation. Those two are created without a prior drop, so this step
            // expects a version-1 file not to contain them; an existing one would make its CREATE
            // throw and roll back the whole upgrade.
            case 1:{
                LogWrapper.i("Cleaning DB for v. 2.0.0 ... ... ...");

                // Drops the tables that point at operations, directly or through commands, before
                // operations itself. With enforcement on, dropping a referenced table performs an
                // implicit delete that is checked against its children, so this order stays valid
                // whether or not enforcement is active. IF EXISTS turns each drop into a no-op
                // when the table is absent.
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS OperationPhaseStatus");
                LogWrapper.i("Table OperationPhaseStatus dropped.");

                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS indicators");
                LogWrapper.i("Table indicators dropped.");

                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS commands");
                LogWrapper.i("Table commands dropped.");

                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS operations");
                LogWrapper.i("Table operations dropped.");

                LogWrapper.i("Recreating tables ...");

                // Rebuilt with the same columns as in createTables, parent first. Dropping an
                // AUTOINCREMENT table also removes its sqlite_sequence entry, so _id values in
                // each recreated table start from 1 again.
                sqLiteDatabase.execSQL("CREATE TABLE operations ("+
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                        "operationCode INTEGER NOT NULL UNIQUE,"+
                        "date INTEGER ,"+
                        "model TEXT ,"+
                        "plateNumber TEXT ,"+
                        "vin TEXT ,"+
                        "factoryKitCode TEXT,"+
                        "lastCommandId INTEGER "+
                        ");");
                LogWrapper.i("Creazione tabella operation");

                // Created right after operations and before indicators, matching the dependency
                // order of createTables. The cascades among these three tables act only after
                // onOpen has enabled enforcement.
                sqLiteDatabase.execSQL("CREATE TABLE commands ("+
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "operationId INTEGER NOT NULL," +
                        "correlationId TEXT," +
                        "phaseId TEXT NOT NULL," +
                        "sequence INTEGER NOT NULL," +
                        "status TEXT, " +
                        "FOREIGN KEY (operationId) REFERENCES operations (_id) ON DELETE CASCADE " +
                        ");");
                LogWrapper.i("Creazione tabella command");

                sqLiteDatabase.execSQL("CREATE TABLE indicators (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "commandId TEXT NOT NULL," +
                        "indicatorType TEXT NOT NULL," +
                        "value TEXT ," +
                        "UNIQUE(commandId , indicatorType) ON CONFLICT REPLACE, " +
                        "FOREIGN KEY (commandId) REFERENCES commands (_id) ON DELETE CASCADE " +
                        ");");
                LogWrapper.i("Creazione tabella indicators");

                sqLiteDatabase.execSQL("CREATE TABLE OperationPhaseStatus (" +
                        "operationId INTEGER NOT NULL,"+
                        "phaseId TEXT NOT NULL," +
                        "sequence INTEGER NOT NULL," +
                        "skipped INTEGER," +
                        "auto_validate_status TEXT, " +
                        "PRIMARY KEY (operationId,phaseId,sequence), " +
                        " FOREIGN KEY (operationId) REFERENCES operations (_id) ON DELETE CASCADE " +
                        ");");
                LogWrapper.i("Creazione tabella OperationPhaseStatus");

                // Case 2 always follows through fall-through and drops this table again at its
                // start, so this copy never outlasts the upgrade.
                sqLiteDatabase.execSQL("CREATE TABLE check_model (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "operationId INTEGER NOT NULL," +
                        "verificationModelId TEXT NOT NULL," +
                        "checkId TEXT NOT NULL," +
                        "sequence INTEGER NOT NULL," +
                        "callBackOffice INTEGER DEFAULT 0," +
                        "labelKey TEXT," +
                        "labelValue TEXT," +
                        "questionValue TEXT," +
                        "optional INTEGER DEFAULT 0," +
                        "number INTEGER NOT NULL," +
                        " FOREIGN KEY (operationId) REFERENCES operations (_id) " +
                        " );");
                Log.i("Cobra Installatori","Creazione tabella check_model");

                // Case 2 drops and rebuilds validation as well, so it is this case's copy that is
                // replaced there.
                sqLiteDatabase.execSQL("CREATE TABLE validation (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "documentCode INTEGER NOT NULL UNIQUE," +
                        "vin TEXT ," +
                        "plateNumber TEXT ," +
                        "vehicleFuel TEXT ," +
                        "km TEXT ," +
                        "vehicleColor TEXT, " +
                        "devicePosition TEXT, " +
                        "sensorPosition TEXT, " +
                        "positiveBattery INTEGER DEFAULT 0," +
                        "positiveCablePrimaryColor TEXT, " +
                        "positiveCableSecondaryColor TEXT," +
                        "positiveConnector TEXT, " +
                        "positivePin TEXT, " +
                        "consoleCablePrimaryColor TEXT, " +
                        "consoleCableSecondaryColor TEXT," +
                        "consoleConnector TEXT, " +
                        "consolePin TEXT, " +
                        "negativeBattery  INTEGER DEFAULT 0, " +
                        "starterBlockInstalled INTEGER DEFAULT 0 ," +
                        "notes TEXT,  " +
                        "lastDamageNum INTEGER DEFAULT 0  " +
                        ");");
                LogWrapper.i("Table validation created.");
            }
            // Entry for version 2, and the continuation from case 1. It repeats the drop and
            // rebuild of the operation tables, this time including check_model, then rebuilds
            // validation and adds validation_damages and quality. quality is created without a
            // prior drop, which holds when coming from case 1 because case 1 never creates it.
            case 2:{
                LogWrapper.i("Cleaning DB for v. 2.1.0 ... ... ...");

                // Drops check_model before operations because its foreign key to operations has no
                // cascade. With enforcement on, dropping operations while check_model rows still
                // pointed at it would be rejected.
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS check_model");
                Log.i("Cobra Installatori","Cancellazione tabella check_model");

                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS OperationPhaseStatus");
                LogWrapper.i("Table OperationPhaseStatus dropped.");

                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS indicators");
                LogWrapper.i("Table indicators dropped.");

                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS commands");
                LogWrapper.i("Table commands dropped.");

                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS operations");
                LogWrapper.i("Table operations dropped.");

                LogWrapper.i("Recreating tables ...");

                // The second rebuild of operations in an upgrade from version 1. Rows inserted by
                // case 1 would be lost, but none exist, since the whole chain runs inside the one
                // transaction with no inserts.
                sqLiteDatabase.execSQL("CREATE TABLE operations ("+
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                        "operationCode INTEGER NOT NULL UNIQUE,"+
                        "date INTEGER ,"+
                        "model TEXT ,"+
                        "plateNumber TEXT ,"+
                        "vin TEXT ,"+
                        "factoryKitCode TEXT,"+
                        "lastCommandId INTEGER "+
                        ");");
                LogWrapper.i("Creazione tabella operation");

                sqLiteDatabase.execSQL("CREATE TABLE commands ("+
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "operationId INTEGER NOT NULL," +
                        "correlationId TEXT," +
                        "phaseId TEXT NOT NULL," +
                        "sequence INTEGER NOT NULL," +
                        "status TEXT, " +
                        "FOREIGN KEY (operationId) REFERENCES operations (_id) ON DELETE CASCADE " +
                        ");");
                LogWrapper.i("Creazione tabella command");

                sqLiteDatabase.execSQL("CREATE TABLE indicators (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "commandId TEXT NOT NULL," +
                        "indicatorType TEXT NOT NULL," +
                        "value TEXT ," +
                        "UNIQUE(commandId , indicatorType) ON CONFLICT REPLACE, " +
                        "FOREIGN KEY (commandId) REFERENCES commands (_id) ON DELETE CASCADE " +
                        ");");
                LogWrapper.i("Creazione tabella indicators");

                sqLiteDatabase.execSQL("CREATE TABLE OperationPhaseStatus (" +
                        "operationId INTEGER NOT NULL,"+
                        "phaseId TEXT NOT NULL," +
                        "sequence INTEGER NOT NULL," +
                        "skipped INTEGER," +
                        "auto_validate_status TEXT, " +
                        "PRIMARY KEY (operationId,phaseId,sequence), " +
                        " FOREIGN KEY (operationId) REFERENCES operations (_id) ON DELETE CASCADE " +
                        ");");
                LogWrapper.i("Creazione tabella OperationPhaseStatus");

                sqLiteDatabase.execSQL("CREATE TABLE check_model (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "operationId INTEGER NOT NULL," +
                        "verificationModelId TEXT NOT NULL," +
                        "checkId TEXT NOT NULL," +
                        "sequence INTEGER NOT NULL," +
                        "callBackOffice INTEGER DEFAULT 0," +
                        "labelKey TEXT," +
                        "labelValue TEXT," +
                        "questionValue TEXT," +
                        "optional INTEGER DEFAULT 0," +
                        "number INTEGER NOT NULL," +
                        " FOREIGN KEY (operationId) REFERENCES operations (_id) " +
                        " );");
                Log.i("Cobra Installatori","Creazione tabella check_model");

                // validation is dropped and rebuilt after the operation tables. It has no foreign
                // keys, so its place in this sequence has no constraint effect.
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS validation");
                LogWrapper.i("Table validation dropped.");

                LogWrapper.i("Recreating tables ...");
                sqLiteDatabase.execSQL("CREATE TABLE validation (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "documentCode INTEGER NOT NULL UNIQUE," +
                        "vin TEXT ," +
                        "plateNumber TEXT ," +
                        "vehicleFuel TEXT ," +
                        "km TEXT ," +
                        "vehicleColor TEXT, " +
                        "devicePosition TEXT, " +
                        "sensorPosition TEXT, " +
                        "positiveBattery INTEGER DEFAULT 0," +
                        "positiveCablePrimaryColor TEXT, " +
                        "positiveCableSecondaryColor TEXT," +
                        "positiveConnector TEXT, " +
                        "positivePin TEXT, " +
                        "consoleCablePrimaryColor TEXT, " +
                        "consoleCableSecondaryColor TEXT," +
                        "consoleConnector TEXT, " +
                        "consolePin TEXT, " +
                        "negativeBattery  INTEGER DEFAULT 0, " +
                        "starterBlockInstalled INTEGER DEFAULT 0 ," +
                        "notes TEXT,  " +
                        "lastDamageNum INTEGER DEFAULT 0  " +
                        ");");
                LogWrapper.i("Creazione tabella validation");

                // validation_damages exists only between this step and case 4, which drops it
                // without creating it again. Neither a fresh install nor a finished upgrade has
                // this table.
                sqLiteDatabase.execSQL("CREATE TABLE validation_damages (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "validationCode TEXT NOT NULL ," +
                        "name TEXT, " +
                        "path TEXT " +
                        ");");
                LogWrapper.i("Creazione tabella validation_damages");

                // Same columns as in createTables. Cases 5, 6, 8 and 9 drop and rebuild quality
                // again; since every earlier case falls through to case 9, the quality table of
                // any file upgraded from version 9 or lower is the one built there.
                sqLiteDatabase.execSQL("CREATE TABLE quality (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "operationCode INTEGER NOT NULL UNIQUE," +
                        "obd_quality_implementation_code TEXT ," +
                        "equipment_presence_code TEXT ," +
                        "position_code TEXT ," +
                        "model_id INTEGER ," +
                        "model_description TEXT ," +
                        "model_year INTEGER ," +
                        "model_available_to_survey INTEGER DEFAULT 0 ," +
                        "fgManualModel INTEGER DEFAULT 0 ," +
                        "dongleStability INTEGER ," +
                        "aestheticResult INTEGER ," +
                        "easyInstallation INTEGER ," +
                        "resealableCover TEXT ," +
                        "notes TEXT ," +
                        "fgRegistrationNotNecessary INTEGER DEFAULT 0, " +
                        "installationShortBeep TEXT, " +
                        "installationLongBeep TEXT, " +
                        "installationECUErrors TEXT, " +
                        "installation4ShortBeeps TEXT, " +
                        "deviceOn TEXT, " +
                        "activationCompleted TEXT, " +
                        "cabling_type TEXT, " +
                        "diagnostic_check TEXT, " +
                        "obd_supported INTEGER DEFAULT 0"+
                        ");");
                LogWrapper.i("Creazione tabella quality");
            }
            // Entry for version 3. It drops and rebuilds the five operation tables in the same
            // order as case 2: check_model first, then the cascade children, then operations, and
            // recreates them parent first. For files at version 1 or 2 this is yet another rebuild
            // inside the same transaction.
            case 3:{
                LogWrapper.i("Cleaning DB for v. 2.1.2 ... ... ...");

                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS check_model");
                Log.i("Cobra Installatori","Cancellazione tabella check_model");

                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS OperationPhaseStatus");
                LogWrapper.i("Table OperationPhaseStatus dropped.");

                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS indicators");
                LogWrapper.i("Table indicators dropped.");

                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS commands");
                LogWrapper.i("Table commands dropped.");

                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS operations");
                LogWrapper.i("Table operations dropped.");

                LogWrapper.i("Recreating tables ...");

                // As in every rebuild, operations is recreated before commands,
                // OperationPhaseStatus and check_model, each of which references its _id.
                sqLiteDatabase.execSQL("CREATE TABLE operations ("+
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                        "operationCode INTEGER NOT NULL UNIQUE,"+
                        "date INTEGER ,"+
                        "model TEXT ,"+
                        "plateNumber TEXT ,"+
                        "vin TEXT ,"+
                        "factoryKitCode TEXT,"+
                        "lastCommandId INTEGER "+
                        ");");
                LogWrapper.i("Creazione tabella operation");

                sqLiteDatabase.execSQL("CREATE TABLE commands ("+
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "operationId INTEGER NOT NULL," +
                        "correlationId TEXT," +
                        "phaseId TEXT NOT NULL," +
                        "sequence INTEGER NOT NULL," +
                        "status TEXT, " +
                        "FOREIGN KEY (operationId) REFERENCES operations (_id) ON DELETE CASCADE " +
                        ");");
                LogWrapper.i("Creazione tabella command");

                sqLiteDatabase.execSQL("CREATE TABLE indicators (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "commandId TEXT NOT NULL," +
                        "indicatorType TEXT NOT NULL," +
                        "value TEXT ," +
                        "UNIQUE(commandId , indicatorType) ON CONFLICT REPLACE, " +
                        "FOREIGN KEY (commandId) REFERENCES commands (_id) ON DELETE CASCADE " +
                        ");");
                LogWrapper.i("Creazione tabella indicators");

                sqLiteDatabase.execSQL("CREATE TABLE OperationPhaseStatus (" +
                        "operationId INTEGER NOT NULL,"+
                        "phaseId TEXT NOT NULL," +
                        "sequence INTEGER NOT NULL," +
                        "skipped INTEGER," +
                        "auto_validate_status TEXT, " +
                        "PRIMARY KEY (operationId,phaseId,sequence), " +
                        " FOREIGN KEY (operationId) REFERENCES operations (_id) ON DELETE CASCADE " +
                        ");");
                LogWrapper.i("Creazione tabella OperationPhaseStatus");

                sqLiteDatabase.execSQL("CREATE TABLE check_model (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "operationId INTEGER NOT NULL," +
                        "verificationModelId TEXT NOT NULL," +
                        "checkId TEXT NOT NULL," +
                        "sequence INTEGER NOT NULL," +
                        "callBackOffice INTEGER DEFAULT 0," +
                        "labelKey TEXT," +
                        "labelValue TEXT," +
                        "questionValue TEXT," +
                        "optional INTEGER DEFAULT 0," +
                        "number INTEGER NOT NULL," +
                        " FOREIGN KEY (operationId) REFERENCES operations (_id) " +
                        " );");
                Log.i("Cobra Installatori","Creazione tabella check_model");

            }
            // Entry for version 4. It replaces validation, removes validation_damages, and creates
            // validation_attached_document for the first time in the chain. That table is created
            // without a prior drop, so a version-4 file is expected not to contain it.
            case 4 :{
                LogWrapper.i("Cleaning DB for v. 2.1.4 ... ... ...");

                // validation is dropped before validation_damages. Neither table has a foreign
                // key, so this order has no constraint effect.
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS validation");
                LogWrapper.i("Table validation dropped.");

                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS validation_damages");
                LogWrapper.i("Table validation_damages dropped.");

                LogWrapper.i("Recreating tables ...");

                // Same validation definition as createTables. Cases 5 through 8 each drop and
                // rebuild it again before the chain ends.
                sqLiteDatabase.execSQL("CREATE TABLE validation (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "documentCode INTEGER NOT NULL UNIQUE," +
                        "vin TEXT ," +
                        "plateNumber TEXT ," +
                        "vehicleFuel TEXT ," +
                        "km TEXT ," +
                        "vehicleColor TEXT, " +
                        "devicePosition TEXT, " +
                        "sensorPosition TEXT, " +
                        "positiveBattery INTEGER DEFAULT 0," +
                        "positiveCablePrimaryColor TEXT, " +
                        "positiveCableSecondaryColor TEXT," +
                        "positiveConnector TEXT, " +
                        "positivePin TEXT, " +
                        "consoleCablePrimaryColor TEXT, " +
                        "consoleCableSecondaryColor TEXT," +
                        "consoleConnector TEXT, " +
                        "consolePin TEXT, " +
                        "negativeBattery  INTEGER DEFAULT 0, " +
                        "starterBlockInstalled INTEGER DEFAULT 0 ," +
                        "notes TEXT,  " +
                        "lastDamageNum INTEGER DEFAULT 0  " +
                        ");");
                LogWrapper.i("Creazione tabella validation");

                // The validation_attached_document built here is dropped again by case 5, which
                // every file at version 4 or lower reaches through fall-through.
                sqLiteDatabase.execSQL("CREATE TABLE validation_attached_document ("+
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                        "type TEXT, "+
                        "fileName TEXT,"+
                        "operationCode INTEGER,"+
                        "documentId INTEGER,"+
                        "documentName TEXT, "+
                        "fgSurvey INTEGER DEFAULT 0, "+
                        "fileUrl TEXT, "+
                        "notes TEXT, "+
                        "requestedDocumentDescription TEXT, "+
                        "requestedDocumentId TEXT, "+
                        "requestedDocument INTEGER DEFAULT 0, "+
                        "sharepointDocLibraryPath TEXT, "+
                        "damageType TEXT"+
                        ");");
                LogWrapper.i("Creazione tabella validation_attached_document");

            }
            // Entry for version 5. It drops validation_attached_document, validation and quality,
            // then recreates quality, validation and validation_attached_document. Every row in
            // these three tables is discarded, including attachment records.
            case 5 :{
                LogWrapper.i("Cleaning DB for v. 2.1.5 ... ... ...");

                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS validation_attached_document");
                LogWrapper.i("Table validation_attached_document dropped.");

                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS validation");
                LogWrapper.i("Table validation dropped.");

                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS quality");
                LogWrapper.i("Table quality dropped.");

                LogWrapper.i("Recreating tables ...");

                // None of the three tables recreated here has a foreign key, so their creation
                // order carries no constraint; quality simply comes first.
                sqLiteDatabase.execSQL("CREATE TABLE quality (" +
                                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                "operationCode INTEGER NOT NULL UNIQUE," +
                                "obd_quality_implementation_code TEXT ," +
                                "equipment_presence_code TEXT ," +
                                "position_code TEXT ," +
                                "model_id INTEGER ," +
                                "model_description TEXT ," +
                                "model_year INTEGER ," +
                                "model_available_to_survey INTEGER DEFAULT 0 ," +
                                "fgManualModel INTEGER DEFAULT 0 ," +
                                "dongleStability INTEGER ," +
                                "aestheticResult INTEGER ," +
                                "easyInstallation INTEGER ," +
                                "resealableCover TEXT ," +
                                "notes TEXT ," +
                                "fgRegistrationNotNecessary INTEGER DEFAULT 0, " +
                                "installationShortBeep TEXT, " +
                                "installationLongBeep TEXT, " +
                                "installationECUErrors TEXT, " +
                                "installation4ShortBeeps TEXT, " +
                                "deviceOn TEXT, " +
                                "activationCompleted TEXT, " +
                                "cabling_type TEXT, " +
                                "diagnostic_check TEXT, " +
                                "obd_supported INTEGER DEFAULT 0"+
                                ");");
                LogWrapper.i("Creazione tabella quality");

                sqLiteDatabase.execSQL("CREATE TABLE validation (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "documentCode INTEGER NOT NULL UNIQUE," +
                        "vin TEXT ," +
                        "plateNumber TEXT ," +
                        "vehicleFuel TEXT ," +
                        "km TEXT ," +
                        "vehicleColor TEXT, " +
                        "devicePosition TEXT, " +
                        "sensorPosition TEXT, " +
                        "positiveBattery INTEGER DEFAULT 0," +
                        "positiveCablePrimaryColor TEXT, " +
                        "positiveCableSecondaryColor TEXT," +
                        "positiveConnector TEXT, " +
                        "positivePin TEXT, " +
                        "consoleCablePrimaryColor TEXT, " +
                        "consoleCableSecondaryColor TEXT," +
                        "consoleConnector TEXT, " +
                        "consolePin TEXT, " +
                        "negativeBattery  INTEGER DEFAULT 0, " +
                        "starterBlockInstalled INTEGER DEFAULT 0 ," +
                        "notes TEXT,  " +
                        "lastDamageNum INTEGER DEFAULT 0  " +
                        ");");
                LogWrapper.i("Creazione tabella validation");

                // Recreated last, after validation, in the same order used by the later cases 6, 7
                // and 8.
                sqLiteDatabase.execSQL("CREATE TABLE validation_attached_document ("+
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                        "type TEXT, "+
                        "fileName TEXT,"+
                        "operationCode INTEGER,"+
                        "documentId INTEGER,"+
                        "documentName TEXT, "+
                        "fgSurvey INTEGER DEFAULT 0, "+
                        "fileUrl TEXT, "+
                        "notes TEXT, "+
                        "requestedDocumentDescription TEXT, "+
                        "requestedDocumentId TEXT, "+
                        "requestedDocument INTEGER DEFAULT 0, "+
                        "sharepointDocLibraryPath TEXT, "+
                        "damageType TEXT"+
                        ");");
                LogWrapper.i("Table validation_attached_document created.");

            }
            // Entry for version 6. It does the same as case 5 and also drops and recreates
            // quality_attached_document. That drop uses IF EXISTS and does nothing when arriving
            // from an earlier case, because no earlier case creates that table.
            case 6 :{
                LogWrapper.i("Cleaning DB for v. 2.1.7 ... ... ...");

                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS validation_attached_document");
                LogWrapper.i("Table validation_attached_document dropped.");

                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS validation");
                LogWrapper.i("Table validation dropped.");

                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS quality_attached_document");
                LogWrapper.i("Table quality_attached_document dropped.");

                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS quality");
                LogWrapper.i("Table quality dropped.");

                LogWrapper.i("Recreating tables ...");

                sqLiteDatabase.execSQL("CREATE TABLE quality (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "operationCode INTEGER NOT NULL UNIQUE," +
                        "obd_quality_implementation_code TEXT ," +
                        "equipment_presence_code TEXT ," +
                        "position_code TEXT ," +
                        "model_id INTEGER ," +
                        "model_description TEXT ," +
                        "model_year INTEGER ," +
                        "model_available_to_survey INTEGER DEFAULT 0 ," +
                        "fgManualModel INTEGER DEFAULT 0 ," +
                        "dongleStability INTEGER ," +
                        "aestheticResult INTEGER ," +
                        "easyInstallation INTEGER ," +
                        "resealableCover TEXT ," +
                        "notes TEXT ," +
                        "fgRegistrationNotNecessary INTEGER DEFAULT 0, " +
                        "installationShortBeep TEXT, " +
                        "installationLongBeep TEXT, " +
                        "installationECUErrors TEXT, " +
                        "installation4ShortBeeps TEXT, " +
                        "deviceOn TEXT, " +
                        "activationCompleted TEXT, " +
                        "cabling_type TEXT, " +
                        "diagnostic_check TEXT, " +
                        "obd_supported INTEGER DEFAULT 0"+
                        ");");
                LogWrapper.i("Creazione tabella quality");

                // quality_attached_document first appears in the upgrade chain here. From this
                // point on it is dropped and rebuilt only by cases 8 and 9, with the same columns
                // as in createTables.
                sqLiteDatabase.execSQL("CREATE TABLE quality_attached_document ("+
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                        "name TEXT,"+
                        "fileName TEXT,"+
                        "operationCode INTEGER,"+
                        "documentId INTEGER,"+
                        "documentName TEXT, "+
                        "fgSurvey INTEGER DEFAULT 0, "+
                        "fileUrl TEXT, "+
                        "sharepointDocLibraryPath TEXT, "+
                        "notes TEXT "+
                        ");");
                LogWrapper.i("Creazione tabella quality_attached_document");

                // validation and its attachment table are recreated after the two quality tables.
                // Because none of these tables has a foreign key, this order could be changed
                // without breaking any constraint.
                sqLiteDatabase.execSQL("CREATE TABLE validation (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "documentCode INTEGER NOT NULL UNIQUE," +
                        "vin TEXT ," +
                        "plateNumber TEXT ," +
                        "vehicleFuel TEXT ," +
                        "km TEXT ," +
                        "vehicleColor TEXT, " +
                        "devicePosition TEXT, " +
                        "sensorPosition TEXT, " +
                        "positiveBattery INTEGER DEFAULT 0," +
                        "positiveCablePrimaryColor TEXT, " +
                        "positiveCableSecondaryColor TEXT," +
                        "positiveConnector TEXT, " +
                        "positivePin TEXT, " +
                        "consoleCablePrimaryColor TEXT, " +
                        "consoleCableSecondaryColor TEXT," +
                        "consoleConnector TEXT, " +
                        "consolePin TEXT, " +
                        "negativeBattery  INTEGER DEFAULT 0, " +
                        "starterBlockInstalled INTEGER DEFAULT 0 ," +
                        "notes TEXT,  " +
                        "lastDamageNum INTEGER DEFAULT 0  " +
                        ");");
                LogWrapper.i("Creazione tabella validation");

                sqLiteDatabase.execSQL("CREATE TABLE validation_attached_document ("+
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                        "type TEXT, "+
                        "fileName TEXT,"+
                        "operationCode INTEGER,"+
                        "documentId INTEGER,"+
                        "documentName TEXT, "+
                        "fgSurvey INTEGER DEFAULT 0, "+
                        "fileUrl TEXT, "+
                        "notes TEXT, "+
                        "requestedDocumentDescription TEXT, "+
                        "requestedDocumentId TEXT, "+
                        "requestedDocument INTEGER DEFAULT 0, "+
                        "sharepointDocLibraryPath TEXT, "+
                        "damageType TEXT"+
                        ");");
                LogWrapper.i("Table validation_attached_document created.");

            }
            // Entry for version 7. It rebuilds only validation and validation_attached_document,
            // dropping the attachment table first. For a version-7 file, quality and
            // quality_attached_document keep their rows through this step.
            case 7 :{
                LogWrapper.i("Cleaning DB for v. 2.3.0 ... ... ...");

                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS validation_attached_document");
                LogWrapper.i("Table validation_attached_document dropped.");

                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS validation");
                LogWrapper.i("Table validation dropped.");

                // Recreated with the same definition as createTables. The next case drops it once
                // more whenever this step was reached, so for versions up to 7 the copy that
                // survives comes from case 8.
                sqLiteDatabase.execSQL("CREATE TABLE validation (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "documentCode INTEGER NOT NULL UNIQUE," +
                        "vin TEXT ," +
                        "plateNumber TEXT ," +
                        "vehicleFuel TEXT ," +
                        "km TEXT ," +
                        "vehicleColor TEXT, " +
                        "devicePosition TEXT, " +
                        "sensorPosition TEXT, " +
                        "positiveBattery INTEGER DEFAULT 0," +
                        "positiveCablePrimaryColor TEXT, " +
                        "positiveCableSecondaryColor TEXT," +
                        "positiveConnector TEXT, " +
                        "positivePin TEXT, " +
                        "consoleCablePrimaryColor TEXT, " +
                        "consoleCableSecondaryColor TEXT," +
                        "consoleConnector TEXT, " +
                        "consolePin TEXT, " +
                        "negativeBattery  INTEGER DEFAULT 0, " +
                        "starterBlockInstalled INTEGER DEFAULT 0 ," +
                        "notes TEXT,  " +
                        "lastDamageNum INTEGER DEFAULT 0  " +
                        ");");
                LogWrapper.i("Creazione tabella validation");

                sqLiteDatabase.execSQL("CREATE TABLE validation_attached_document ("+
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                        "type TEXT, "+
                        "fileName TEXT,"+
                        "operationCode INTEGER,"+
                        "documentId INTEGER,"+
                        "documentName TEXT, "+
                        "fgSurvey INTEGER DEFAULT 0, "+
                        "fileUrl TEXT, "+
                        "notes TEXT, "+
                        "requestedDocumentDescription TEXT, "+
                        "requestedDocumentId TEXT, "+
                        "requestedDocument INTEGER DEFAULT 0, "+
                        "sharepointDocLibraryPath TEXT, "+
                        "damageType TEXT"+
                        ");");
                LogWrapper.i("Table validation_attached_document created.");

            }
            // Entry for version 8. It drops both attachment tables and both main tables, each
            // attachment table before its main one, then recreates the main tables first. For a
            // version-8 file all four tables are emptied; arriving from earlier cases, it repeats
            // rebuilds just made.
            case 8:{
                LogWrapper.i("Cleaning DB for v. 2.4.0 ... ... ...");

                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS validation_attached_document");
                LogWrapper.i("Table validation_attached_document dropped.");

                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS validation");
                LogWrapper.i("Table validation dropped.");

                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS quality_attached_document");
                LogWrapper.i("Table quality_attached_document dropped.");

                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS quality");
                LogWrapper.i("Table quality dropped.");

                LogWrapper.i("Recreating tables ...");

                // quality is rebuilt here and immediately dropped again by case 9, because
                // fall-through carries every upgrade that reaches this point on into that case.
                sqLiteDatabase.execSQL("CREATE TABLE quality (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "operationCode INTEGER NOT NULL UNIQUE," +
                        "obd_quality_implementation_code TEXT ," +
                        "equipment_presence_code TEXT ," +
                        "position_code TEXT ," +
                        "model_id INTEGER ," +
                        "model_description TEXT ," +
                        "model_year INTEGER ," +
                        "model_available_to_survey INTEGER DEFAULT 0 ," +
                        "fgManualModel INTEGER DEFAULT 0 ," +
                        "dongleStability INTEGER ," +
                        "aestheticResult INTEGER ," +
                        "easyInstallation INTEGER ," +
                        "resealableCover TEXT ," +
                        "notes TEXT ," +
                        "fgRegistrationNotNecessary INTEGER DEFAULT 0, " +
                        "installationShortBeep TEXT, " +
                        "installationLongBeep TEXT, " +
                        "installationECUErrors TEXT, " +
                        "installation4ShortBeeps TEXT, " +
                        "deviceOn TEXT, " +
                        "activationCompleted TEXT, " +
                        "cabling_type TEXT, " +
                        "diagnostic_check TEXT, " +
                        "obd_supported INTEGER DEFAULT 0"+
                        ");");
                LogWrapper.i("Creazione tabella quality");

                sqLiteDatabase.execSQL("CREATE TABLE quality_attached_document ("+
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                        "name TEXT,"+
                        "fileName TEXT,"+
                        "operationCode INTEGER,"+
                        "documentId INTEGER,"+
                        "documentName TEXT, "+
                        "fgSurvey INTEGER DEFAULT 0, "+
                        "fileUrl TEXT, "+
                        "sharepointDocLibraryPath TEXT, "+
                        "notes TEXT "+
                        ");");
                LogWrapper.i("Creazione tabella quality_attached_document");

                // This is the last rebuild of validation and validation_attached_document in the
                // chain. Any upgrade from version 8 or lower ends with these copies.
                sqLiteDatabase.execSQL("CREATE TABLE validation (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "documentCode INTEGER NOT NULL UNIQUE," +
                        "vin TEXT ," +
                        "plateNumber TEXT ," +
                        "vehicleFuel TEXT ," +
                        "km TEXT ," +
                        "vehicleColor TEXT, " +
                        "devicePosition TEXT, " +
                        "sensorPosition TEXT, " +
                        "positiveBattery INTEGER DEFAULT 0," +
                        "positiveCablePrimaryColor TEXT, " +
                        "positiveCableSecondaryColor TEXT," +
                        "positiveConnector TEXT, " +
                        "positivePin TEXT, " +
                        "consoleCablePrimaryColor TEXT, " +
                        "consoleCableSecondaryColor TEXT," +
                        "consoleConnector TEXT, " +
                        "consolePin TEXT, " +
                        "negativeBattery  INTEGER DEFAULT 0, " +
                        "starterBlockInstalled INTEGER DEFAULT 0 ," +
                        "notes TEXT,  " +
                        "lastDamageNum INTEGER DEFAULT 0  " +
                        ");");
                LogWrapper.i("Creazione tabella validation");

                sqLiteDatabase.execSQL("CREATE TABLE validation_attached_document ("+
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                        "type TEXT, "+
                        "fileName TEXT,"+
                        "operationCode INTEGER,"+
                        "documentId INTEGER,"+
                        "documentName TEXT, "+
                        "fgSurvey INTEGER DEFAULT 0, "+
                        "fileUrl TEXT, "+
                        "notes TEXT, "+
                        "requestedDocumentDescription TEXT, "+
                        "requestedDocumentId TEXT, "+
                        "requestedDocument INTEGER DEFAULT 0, "+
                        "sharepointDocLibraryPath TEXT, "+
                        "damageType TEXT"+
                        ");");
                LogWrapper.i("Table validation_attached_document created.");
            }
            // Entry for version 9. It rebuilds quality_attached_document and quality only,
            // dropping the attachment table first. Every case from 1 to 8 falls into this one, so
            // it is the last point where these two tables are emptied.
            case 9:{
                LogWrapper.i("Cleaning DB for v. 2.5.0 ... ... ...");

                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS quality_attached_document");
                LogWrapper.i("Table quality_attached_document dropped.");

                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS quality");
                LogWrapper.i("Table quality dropped.");

                LogWrapper.i("Recreating tables ...");

                // Recreated with the same columns as createTables. No later case touches quality,
                // so its rows survive upgrades from version 10 or 11.
                sqLiteDatabase.execSQL("CREATE TABLE quality (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "operationCode INTEGER NOT NULL UNIQUE," +
                        "obd_quality_implementation_code TEXT ," +
                        "equipment_presence_code TEXT ," +
                        "position_code TEXT ," +
                        "model_id INTEGER ," +
                        "model_description TEXT ," +
                        "model_year INTEGER ," +
                        "model_available_to_survey INTEGER DEFAULT 0 ," +
                        "fgManualModel INTEGER DEFAULT 0 ," +
                        "dongleStability INTEGER ," +
                        "aestheticResult INTEGER ," +
                        "easyInstallation INTEGER ," +
                        "resealableCover TEXT ," +
                        "notes TEXT ," +
                        "fgRegistrationNotNecessary INTEGER DEFAULT 0, " +
                        "installationShortBeep TEXT, " +
                        "installationLongBeep TEXT, " +
                        "installationECUErrors TEXT, " +
                        "installation4ShortBeeps TEXT, " +
                        "deviceOn TEXT, " +
                        "activationCompleted TEXT, " +
                        "cabling_type TEXT, " +
                        "diagnostic_check TEXT, " +
                        "obd_supported INTEGER DEFAULT 0"+
                        ");");
                LogWrapper.i("Creazione tabella quality");

                // Created after quality, matching createTables. Being the final rebuild, it sets
                // the layout every upgraded file ends with.
                sqLiteDatabase.execSQL("CREATE TABLE quality_attached_document ("+
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                        "name TEXT,"+
                        "fileName TEXT,"+
                        "operationCode INTEGER,"+
                        "documentId INTEGER,"+
                        "documentName TEXT, "+
                        "fgSurvey INTEGER DEFAULT 0, "+
                        "fileUrl TEXT, "+
                        "sharepointDocLibraryPath TEXT, "+
                        "notes TEXT "+
                        ");");
                LogWrapper.i("Creazione tabella quality_attached_document");


            }
            // Entry for version 10. It drops and rebuilds the five operation tables once more, so
            // an upgrade from version 10 or lower leaves them empty, then creates dashboard_news.
            // dashboard_news has no prior drop, so a version-10 file is expected not to contain
            // it.
            case 10:{
                LogWrapper.i("Cleaning DB for v. 2.6.0 ... ... ...");

                // check_model goes first, then OperationPhaseStatus, indicators and commands, then
                // operations, the same child-first order as in cases 2 and 3.
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS check_model");
                Log.i("Cobra Installatori","Table check_model dropped.");

                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS OperationPhaseStatus");
                LogWrapper.i("Table OperationPhaseStatus dropped.");

                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS indicators");
                LogWrapper.i("Table indicators dropped.");

                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS commands");
                LogWrapper.i("Table commands dropped.");

                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS operations");
                LogWrapper.i("Table operations dropped.");

                LogWrapper.i("Recreating tables ...");

                // _id numbering starts from 1 again, as in the earlier rebuilds. Any stored
                // reference to an old operation _id, such as commands.operationId, has already
                // been dropped along with its table.
                sqLiteDatabase.execSQL("CREATE TABLE operations ("+
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                        "operationCode INTEGER NOT NULL UNIQUE,"+
                        "date INTEGER ,"+
                        "model TEXT ,"+
                        "plateNumber TEXT ,"+
                        "vin TEXT ,"+
                        "factoryKitCode TEXT,"+
                        "lastCommandId INTEGER "+
                        ");");
                LogWrapper.i("Operation table created");

                sqLiteDatabase.execSQL("CREATE TABLE commands ("+
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "operationId INTEGER NOT NULL," +
                        "correlationId TEXT," +
                        "phaseId TEXT NOT NULL," +
                        "sequence INTEGER NOT NULL," +
                        "status TEXT, " +
                        "FOREIGN KEY (operationId) REFERENCES operations (_id) ON DELETE CASCADE " +
                        ");");
                LogWrapper.i("Command table created");

                sqLiteDatabase.execSQL("CREATE TABLE indicators (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "commandId TEXT NOT NULL," +
                        "indicatorType TEXT NOT NULL," +
                        "value TEXT ," +
                        "UNIQUE(commandId , indicatorType) ON CONFLICT REPLACE, " +
                        "FOREIGN KEY (commandId) REFERENCES commands (_id) ON DELETE CASCADE " +
                        ");");
                LogWrapper.i("Indicators table created");

                sqLiteDatabase.execSQL("CREATE TABLE OperationPhaseStatus (" +
                        "operationId INTEGER NOT NULL,"+
                        "phaseId TEXT NOT NULL," +
                        "sequence INTEGER NOT NULL," +
                        "skipped INTEGER," +
                        "auto_validate_status TEXT, " +
                        "PRIMARY KEY (operationId,phaseId,sequence), " +
                        " FOREIGN KEY (operationId) REFERENCES operations (_id) ON DELETE CASCADE " +
                        ");");
                LogWrapper.i("OperationPhaseStatus table created ");

                // Recreated with the same non-cascading foreign key as createTables. Deleting an
                // operation with enforcement on still requires removing its check_model rows
                // first.
                sqLiteDatabase.execSQL("CREATE TABLE check_model (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "operationId INTEGER NOT NULL," +
                        "verificationModelId TEXT NOT NULL," +
                        "checkId TEXT NOT NULL," +
                        "sequence INTEGER NOT NULL," +
                        "callBackOffice INTEGER DEFAULT 0," +
                        "labelKey TEXT," +
                        "labelValue TEXT," +
                        "questionValue TEXT," +
                        "optional INTEGER DEFAULT 0," +
                        "number INTEGER NOT NULL," +
                        " FOREIGN KEY (operationId) REFERENCES operations (_id) " +
                        " );");
                Log.i("Cobra Installatori","Creazione tabella check_model");

                // Created only here and in createTables; no upgrade step drops it, so its rows
                // survive an upgrade from version 11.
                sqLiteDatabase.execSQL("CREATE TABLE dashboard_news ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "notificationId INTEGER NOT NULL UNIQUE,"
                        + "alertBody TEXT"
                        + ");");
                LogWrapper.i("dashboard_news table created ");

            }
            // Entry for version 11, the only step that adds a table without dropping anything, so
            // a version-11 file keeps all its existing rows. The CREATE has no IF NOT EXISTS; if
            // shippings were already present, execSQL would throw and the whole upgrade would roll
            // back.
            case 11: {
                // Same definition as createTables, with shippingId and serialNumber required and
                // neither unique.
                sqLiteDatabase.execSQL("CREATE TABLE shippings ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "shippingId INTEGER NOT NULL,"
                        + "serialNumber TEXT NOT NULL"
                        + ");");
                LogWrapper.i("shippings table created ");

            }
            // Empty step for the current version. It is reached only through fall-through, because
            // the framework calls onUpgrade only when the stored version is below 12. When
            // DATABASE_VERSION is raised to 13, a stored version of 12 enters here, so that step's
            // changes belong in this block.
            case 12:{

            }
        }

    }

}
