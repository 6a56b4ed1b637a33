/*
 * Holds the SQL that defines each table of the local SQLite store, the matching DROP statements,
 * and the UriMatcher that turns content URIs into integer codes from the nested Match class.
 * MATCHER is filled once by the static block at class initialization, so any code that calls
 * MATCHER.match sees every registration. The CREATE and DROP strings are plain constants and do
 * nothing until some caller executes them. Child tables tie back to operations either by a foreign
 * key on operations._id or by a plain operationCode column with no constraint.
 */
package com.ralroren.cobrainstallatori.data;

import android.content.UriMatcher;

/**
 * Schema strings, database name and version, and URI routing for the authority
 * com.ralroren.cobrainstallatori.provider. Most URI paths reuse the table name, so renaming a table
 * means changing its CREATE string, its DROP string and the paths built on it.
 */
public class Constants {
    /**
     * Shared, static and package-visible, this matcher returns NO_MATCH (-1) for any URI that was
     * not registered below, so every code in Match must differ from -1 and from each other.
     */
    static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static final String DB_NAME = "cobrainstallers.db";
    /**
     * Editing a CREATE string only affects databases created from then on; an existing database
     * keeps its old columns until its tables are dropped and created again.
     */
    static final int DB_VERSION = 12;

    /**
     * The pieces are joined with no spaces between column definitions, which SQLite accepts
     * because commas separate them; when adding a column keep the trailing comma on every piece
     * but the last. Deleting an operations row removes its commands rows through the cascade, but
     * SQLite enforces foreign keys only when the connection has them enabled.
     */
    static final String CREATE_COMMANDS = "CREATE TABLE commands (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                        + "operationId INTEGER NOT NULL," +
                                        "correlationId TEXT," +
                                        "phaseId TEXT NOT NULL," +
                                        "sequence INTEGER NOT NULL," +
                                        "status TEXT," +
                                        " FOREIGN KEY (operationId) REFERENCES operations" +
                                        " (_id) ON DELETE CASCADE );";

    /**
     * installerId and installerCode are each UNIQUE and NOT NULL, so inserting a second installer
     * that repeats either one, or leaves either empty, fails under SQLite's default ABORT conflict
     * rule.
     */
    static final String CREATE_INSTALLERS = "CREATE TABLE installer (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                        + "installerId INTEGER UNIQUE NOT NULL," +
                                        "installerCode TEXT UNIQUE NOT NULL," +
                                        "installerName TEXT," +
                                        "address TEXT," +
                                        "city TEXT," +
                                        "cap TEXT," +
                                        "province TEXT);";

    /**
     * operationCode is a separate UNIQUE business key, while the foreign keys in commands,
     * OperationPhaseStatus and check_model point at _id, not at operationCode. lastCommandId has
     * no foreign key, so nothing keeps it in step with the commands table.
     */
    static final String CREATE_OPERATIONS = "CREATE TABLE operations (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                        + "operationCode INTEGER NOT NULL UNIQUE," +
                                        "date INTEGER ," +
                                        "model TEXT ," +
                                        "plateNumber TEXT ," +
                                        "vin TEXT ," +
                                        "factoryKitCode TEXT," +
                                        "lastCommandId INTEGER );";

    /**
     * The table-level ON CONFLICT REPLACE makes an insert that repeats a (commandId,
     * indicatorType) pair delete the old row and insert the new one. For example, inserting (7,
     * "level", "1") and then (7, "level", "2") leaves a single row whose value is "2" and whose
     * _id is new. Rows also vanish by cascade when their command is deleted.
     */
    static final String CREATE_INDICATORS = "CREATE TABLE indicators (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                        + "commandId TEXT NOT NULL," +
                                        "indicatorType TEXT NOT NULL," +
                                        "value TEXT ," +
                                        "UNIQUE(commandId , indicatorType) ON CONFLICT REPLACE," +
                                        " FOREIGN KEY (commandId) REFERENCES commands" +
                                        " (_id) ON DELETE CASCADE );";

    /**
     * This table has no _id column; a row is identified only by the (operationId, phaseId,
     * sequence) key. That fits its URIs below, which are named actions with no "#" id path. Rows
     * are removed by cascade with their operation.
     */
    static final String CREATE_OPERATION_PHASE_STATUS = "CREATE TABLE OperationPhaseStatus (operationId INTEGER NOT NULL," +
                                        "phaseId TEXT NOT NULL," +
                                        "sequence INTEGER NOT NULL," +
                                        "skipped INTEGER," +
                                        "auto_validate_status TEXT," +
                                        " PRIMARY KEY (operationId,phaseId,sequence)," +
                                        "  FOREIGN KEY (operationId) REFERENCES operations" +
                                        " (_id) ON DELETE CASCADE );";

    /**
     * Unlike commands and OperationPhaseStatus, this foreign key has no ON DELETE action. With
     * foreign keys enforced, deleting an operation that still has check_model rows is refused
     * rather than cascading. callBackOffice and optional default to 0 and hold 0/1 flags, which
     * DataHelper.getColumnBoolean reads as false/true.
     */
    static final String CREATE_CHECK_MODEL = "CREATE TABLE check_model (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                        + "operationId INTEGER NOT NULL," +
                                        "verificationModelId TEXT NOT NULL," +
                                        "checkId TEXT NOT NULL," +
                                        "sequence INTEGER NOT NULL," +
                                        "callBackOffice INTEGER DEFAULT 0," +
                                        "labelKey TEXT," +
                                        "labelValue TEXT," +
                                        "questionValue TEXT," +
                                        "optional INTEGER DEFAULT 0," +
                                        "number INTEGER NOT NULL," +
                                        " FOREIGN KEY (operationId) REFERENCES "
                                        + "operations (_id)  );";

    /**
     * documentCode is the UNIQUE key for a validation, and there is no foreign key to operations.
     * The INTEGER DEFAULT 0 columns such as positiveBattery and starterBlockInstalled are flags
     * that start false. lastDamageNum starts at 0 for each new row.
     */
    static final String CREATE_COMPILED_VALIDATION = "CREATE TABLE validation (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                            + "documentCode INTEGER NOT NULL UNIQUE," +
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
                                            "lastDamageNum INTEGER DEFAULT 0 " +
                                            " );";

    /**
     * validationCode is declared TEXT with no foreign key, so damage rows are not removed when
     * their validation row is deleted or dropped.
     */
    static final String CREATE_VALIDATION_DAMAGES = "CREATE TABLE validation_damages (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                                + "validationCode TEXT NOT NULL ," +
                                                "name TEXT, " +
                                                "path TEXT );";

    /**
     * Because operationCode is UNIQUE, there can be at most one quality row per operation code;
     * inserting a second row with the same code fails. The blank line inside the concatenation is
     * harmless, since only the string pieces are joined.
     */
    static final String CREATE_QUALITY_IMPLEMENTATION = "CREATE TABLE quality (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                                + "operationCode INTEGER NOT NULL UNIQUE," +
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
                                                "obd_supported INTEGER DEFAULT 0" +
                                                ");";

    /**
     * operationCode here is neither UNIQUE nor a foreign key, so an operation may have any number
     * of attached documents. These rows stay in place when the operation goes away.
     */
    static final String CREATE_VALIDATION_ATTACHED_DOCUMENT = "CREATE TABLE validation_attached_document (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                                + "type TEXT, " +
                                                "fileName TEXT," +
                                                "operationCode INTEGER," +
                                                "documentId INTEGER," +
                                                "documentName TEXT, " +
                                                "fgSurvey INTEGER DEFAULT 0, " +
                                                "fileUrl TEXT, " +
                                                "notes TEXT, " +
                                                "requestedDocumentDescription TEXT, " +
                                                "requestedDocumentId TEXT, " +
                                                "requestedDocument INTEGER DEFAULT 0, " +
                                                "sharepointDocLibraryPath TEXT, " +
                                                "damageType TEXT" +
                                                ");";

    /**
     * This table has the same shape as validation_attached_document but uses name in place of
     * type. It has no requestedDocument or damageType columns, so code shared between the two
     * document tables must not expect those columns here.
     */
    static final String CREATE_QUALITY_ATTACHED_DOCUMENT = "CREATE TABLE quality_attached_document (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                                + "name TEXT," +
                                                "fileName TEXT," +
                                                "operationCode INTEGER," +
                                                "documentId INTEGER," +
                                                "documentName TEXT, " +
                                                "fgSurvey INTEGER DEFAULT 0, " +
                                                "fileUrl TEXT, " +
                                                "sharepointDocLibraryPath TEXT, " +
                                                "notes TEXT " +
                                                ");";

    static final String CREATE_DASHBOARD_NEWS = "CREATE TABLE dashboard_news (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                                + "notificationId INTEGER NOT NULL UNIQUE," +
                                                "alertBody TEXT" +
                                                ");";

    /**
     * There is no UNIQUE constraint, so the same shippingId and serialNumber pair can be stored
     * more than once.
     */
    static final String CREATE_SHIPPINGS = "CREATE TABLE shippings (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                                + "shippingId INTEGER NOT NULL," +
                                                "serialNumber TEXT NOT NULL" +
                                                ");";

    /**
     * IF EXISTS makes each DROP a no-op when the table is missing. With foreign keys enabled,
     * SQLite empties a table before dropping it. Dropping operations while commands,
     * OperationPhaseStatus or check_model rows still refer to it either cascades or fails,
     * depending on the child's ON DELETE rule, so drop child tables first.
     */
    static final String DROP_INSTALLERS = "DROP TABLE IF EXISTS installer";
    static final String DROP_OPERATIONS = "DROP TABLE IF EXISTS operations";
    static final String DROP_INDICATORS = "DROP TABLE IF EXISTS indicators";
    static final String DROP_COMMANDS = "DROP TABLE IF EXISTS commands";
    static final String DROP_OPERATION_PHASE_STATUS = "DROP TABLE IF EXISTS OperationPhaseStatus";
    static final String DROP_CHECK_MODEL = "DROP TABLE IF EXISTS check_model";
    static final String DROP_COMPILED_VALIDATION = "DROP TABLE IF EXISTS validation";
    static final String DROP_VALIDATION_DAMAGES = "DROP TABLE IF EXISTS validation_damages";
    static final String DROP_QUALITY_IMPLEMENTATION = "DROP TABLE IF EXISTS quality";
    static final String DROP_VALIDATION_ATTACHED_DOCUMENT = "DROP TABLE IF EXISTS validation_attached_document";
    static final String DROP_QUALITY_ATTACHED_DOCUMENT = "DROP TABLE IF EXISTS quality_attached_document";
    static final String DROP_DASHBOARD = "DROP TABLE IF EXISTS dashboard_news";
    static final String DROP_SHIPPINGS = "DROP TABLE IF EXISTS shippings";


    /**
     * These are the codes MATCHER.match returns. Each resource group uses its own hundreds block
     * (1xx installer, 2xx operations, 3xx commands, and so on), and a new code must not reuse any
     * existing value, or two URIs become indistinguishable.
     */
    static class Match {
        static final int ALL_INSTALLERS = 100;
        static final int ONE_INSTALLER = 101;
        /**
         * This code sits outside the 1xx block, but it is unique, which is all the matcher needs.
         */
        static final int RECREATE_INSTALLER_TABLE = 10;

        static final int ALL_OPERATIONS = 200;
        static final int ONE_OPERATION = 201;
        static final int OPERATIONS_WITH_COMMANDS = 202;


        static final int ALL_COMMANDS = 300;
        static final int ONE_COMMAND = 301;
        static final int COMMANDS_BY_OPERATION_CODE = 302;
        static final int LAST_COMMAND_BY_OPERATION_CODE = 303;

        static final int ALL_INDICATORS = 400;
        static final int ONE_INDICATOR = 401;

        static final int ALL_VALIDATIONS = 701;
        static final int ONE_VALIDATION = 702;

        static final int ALL_QUALITY_IMPLEMENTATIONS = 901;
        static final int ONE_QUALITY_IMPLEMENTATION = 902;

        static final int ALL_VALIDATION_ATTACHED_DOCUMENTS = 1001;
        static final int ONE_VALIDATION_ATTACHED_DOCUMENT = 1002;

        static final int ALL_QUALITY_ATTACHED_DOCUMENTS = 1101;
        static final int ONE_QUALITY_ATTACHED_DOCUMENT = 1102;

        static final int ALL_DASHBOARD_NEWS = 1201;
        static final int ONE_DASHBOARD_NEWS = 1202;

        static final int ALL_SHIPPINGS = 1301;
        static final int ONE_SHIPPING = 1302;


        /**
         * The 5xx block belongs to OperationPhaseStatus and has only action codes, with no list or
         * single-row code.
         */
        static final int PHASE_TYPES_TO_SKIP=500;
        static final int MARK_PHASE=501;
        static final int PHASE_STATUS_BY_OPERATION=502;

        static final int ALL_CHECK_MODELS = 601;
        /**
         * 603 is registered for the literal path check_model/checkmodelsbyoperation, which is
         * distinct from 602, the numeric id path.
         */
        static final int CHECK_MODELS_BY_OPERATION_CODE = 603;
        static final int ONE_CHECK_MODEL = 602;

        static final int ALL_VALIDATION_DAMAGES = 801;
        static final int ONE_VALIDATION_DAMAGE = 802;
    }

    static {
        // Every registration uses the same authority string, so changing the authority means
        // changing every line of this block.
        MATCHER.addURI("com.ralroren.cobrainstallatori.provider", "installer", Match.ALL_INSTALLERS);
        // "#" matches a numeric segment only, so installer/42 gives ONE_INSTALLER (101) while
        // installer/abc gives NO_MATCH. Because "recreate" is not numeric, the literal
        // installer/recreate below always gives RECREATE_INSTALLER_TABLE (10) and never collides
        // with the id path.
        MATCHER.addURI("com.ralroren.cobrainstallatori.provider", "installer/#", Match.ONE_INSTALLER);
        MATCHER.addURI("com.ralroren.cobrainstallatori.provider", "installer/recreate", Match.RECREATE_INSTALLER_TABLE);

        MATCHER.addURI("com.ralroren.cobrainstallatori.provider", "operations", Match.ALL_OPERATIONS);
        MATCHER.addURI("com.ralroren.cobrainstallatori.provider", "operations/#", Match.ONE_OPERATION);
        // Literal segments are compared exactly, case included, so
        // operations/operationswithcommands would not match and would return NO_MATCH.
        MATCHER.addURI("com.ralroren.cobrainstallatori.provider", "operations/operationsWithCommands", Match.OPERATIONS_WITH_COMMANDS);

        MATCHER.addURI("com.ralroren.cobrainstallatori.provider", "indicators", Match.ALL_INDICATORS);
        MATCHER.addURI("com.ralroren.cobrainstallatori.provider", "indicators/#", Match.ONE_INDICATOR);

        MATCHER.addURI("com.ralroren.cobrainstallatori.provider", "commands", Match.ALL_COMMANDS);
        MATCHER.addURI("com.ralroren.cobrainstallatori.provider", "commands/#", Match.ONE_COMMAND);
        // Neither of these command paths carries an operation code in the URI; matching depends
        // only on the literal segment.
        MATCHER.addURI("com.ralroren.cobrainstallatori.provider", "commands/byoperationcode", Match.COMMANDS_BY_OPERATION_CODE);
        MATCHER.addURI("com.ralroren.cobrainstallatori.provider", "commands/lastcommandbyoperation", Match.LAST_COMMAND_BY_OPERATION_CODE);

        // Only these three action paths are registered for OperationPhaseStatus, so the bare
        // OperationPhaseStatus URI or OperationPhaseStatus/5 returns NO_MATCH.
        MATCHER.addURI("com.ralroren.cobrainstallatori.provider", "OperationPhaseStatus/phasetypestoskip", Match.PHASE_TYPES_TO_SKIP);
        MATCHER.addURI("com.ralroren.cobrainstallatori.provider", "OperationPhaseStatus/phasestatusbyoperation", Match.PHASE_STATUS_BY_OPERATION);
        MATCHER.addURI("com.ralroren.cobrainstallatori.provider", "OperationPhaseStatus/markPhase", Match.MARK_PHASE);

        MATCHER.addURI("com.ralroren.cobrainstallatori.provider", "check_model", Match.ALL_CHECK_MODELS);
        MATCHER.addURI("com.ralroren.cobrainstallatori.provider", "check_model/#", Match.ONE_CHECK_MODEL);
        MATCHER.addURI("com.ralroren.cobrainstallatori.provider", "check_model/checkmodelsbyoperation", Match.CHECK_MODELS_BY_OPERATION_CODE);

        // The validation/# id path is matched the same way whether the number is meant as _id or
        // documentCode; the matcher only checks that it is numeric.
        MATCHER.addURI("com.ralroren.cobrainstallatori.provider", "validation", Match.ALL_VALIDATIONS);
        MATCHER.addURI("com.ralroren.cobrainstallatori.provider", "validation/#", Match.ONE_VALIDATION);

        MATCHER.addURI("com.ralroren.cobrainstallatori.provider", "validation_damages", Match.ALL_VALIDATION_DAMAGES);
        MATCHER.addURI("com.ralroren.cobrainstallatori.provider", "validation_damages/#", Match.ONE_VALIDATION_DAMAGE);

        MATCHER.addURI("com.ralroren.cobrainstallatori.provider", "quality", Match.ALL_QUALITY_IMPLEMENTATIONS);
        MATCHER.addURI("com.ralroren.cobrainstallatori.provider", "quality/#", Match.ONE_QUALITY_IMPLEMENTATION);

        MATCHER.addURI("com.ralroren.cobrainstallatori.provider", "validation_attached_document", Match.ALL_VALIDATION_ATTACHED_DOCUMENTS);
        MATCHER.addURI("com.ralroren.cobrainstallatori.provider", "validation_attached_document/#", Match.ONE_VALIDATION_ATTACHED_DOCUMENT);

        MATCHER.addURI("com.ralroren.cobrainstallatori.provider", "quality_attached_document", Match.ALL_QUALITY_ATTACHED_DOCUMENTS);
        MATCHER.addURI("com.ralroren.cobrainstallatori.provider", "quality_attached_document/#", Match.ONE_QUALITY_ATTACHED_DOCUMENT);

        MATCHER.addURI("com.ralroren.cobrainstallatori.provider", "dashboard_news", Match.ALL_DASHBOARD_NEWS);
        MATCHER.addURI("com.ralroren.cobrainstallatori.provider", "dashboard_news/#", Match.ONE_DASHBOARD_NEWS);

        // For each table, the bare path gives the ALL_ code and path/# gives the ONE_ code; any
        // deeper path, such as shippings/3/x, returns NO_MATCH.
        MATCHER.addURI("com.ralroren.cobrainstallatori.provider", "shippings", Match.ALL_SHIPPINGS);
        MATCHER.addURI("com.ralroren.cobrainstallatori.provider", "shippings/#", Match.ONE_SHIPPING);
    }
}
