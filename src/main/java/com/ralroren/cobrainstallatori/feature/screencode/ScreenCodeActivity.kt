/*
 * Drives the check procedure screen for one operation: a loader fetches the operation's screen
 * code, and updateView rebuilds the views from its state string, key/value map and action names.
 * Each known action becomes a weighted button that posts the action through a second loader; a
 * SUCCESS reply reloads the screen code, which is how the screen advances. The state picks the
 * panels: a 15-minute progress bar with 5-second reloads, a delay countdown whose end time lives
 * in shared preferences, evaluation and step-detail lists, and a map. An already-completed state
 * runs a third loader that finds the validation practice and opens data collection.
 */
package com.ralroren.cobrainstallatori.feature.screencode

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.preference.PreferenceManager
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.loader.app.LoaderManager
import androidx.loader.content.AsyncTaskLoader
import androidx.loader.content.Loader
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView

import com.ralroren.cobrainstallatori.CobraApplication
import com.ralroren.cobrainstallatori.R
import com.ralroren.cobrainstallatori.common.TopBarFragmentActivity
import com.ralroren.cobrainstallatori.customview.LoadingDialog
import com.ralroren.cobrainstallatori.data.exception.ContentProviderException
import com.ralroren.cobrainstallatori.feature.datacollection.compile.DataCollectionActivity
import com.ralroren.cobrainstallatori.feature.login.LoginActivity
import com.ralroren.cobrainstallatori.feature.screencode.adapter.StepDetailsAdapter
import com.ralroren.cobrainstallatori.feature.screencode.adapter.VerificationEvaluationAdapter
import com.ralroren.cobrainstallatori.feature.screencode.model.ExecuteOperation
import com.ralroren.cobrainstallatori.feature.screencode.model.OperationScreenCode
import com.ralroren.cobrainstallatori.feature.screencode.model.ScreenCodeButton
import com.ralroren.cobrainstallatori.feature.screencode.model.StepDetailObj
import com.ralroren.cobrainstallatori.feature.screencode.model.VerificationEvaluationObj
import com.ralroren.cobrainstallatori.model.Operation
import com.ralroren.cobrainstallatori.model.Practice
import com.ralroren.cobrainstallatori.network.exception.ForbiddenException
import com.ralroren.cobrainstallatori.network.exception.OperationLockedException
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException
import com.ralroren.cobrainstallatori.network.exception.SessionExpiredException
import com.ralroren.cobrainstallatori.network.exception.WebServiceException
import com.ralroren.cobrainstallatori.network.exception.WrongLoginException
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices
import com.ralroren.cobrainstallatori.preferences.PFmanager
import com.ralroren.cobrainstallatori.utils.LogWrapper
import com.ralroren.cobrainstallatori.utils.ViewUtils
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class ScreenCodeActivity : TopBarFragmentActivity(),
    LoaderManager.LoaderCallbacks<OperationScreenCode?>, OnMapReadyCallback {

    var operationCodeTest: Long = 0
    /**
     * Finishes this screen on the local logout action. It is registered in onCreate and
     * unregistered in onDestroy, whose !! relies on onCreate having set it. The loaders below
     * broadcast that action when a request fails with ResourceRequestException.
     */
    private var logoutReceiver: BroadcastReceiver? = null
    /**
     * The operation that every loader bundle carries. It comes from EXTRA_SELECTED_OPERATION_CODE
     * on a fresh start, from STATE_OPERATION_CODE on re-creation and from onNewIntent, and stays 0
     * when none of these supplies it.
     */
    private var selectedOperationCode: Long = 0
    /**
     * Latest non-null screen code delivered to onLoadFinished; a null result never overwrites it.
     */
    private var operationScreenCode: OperationScreenCode? = null
    /**
     * One dialog slot shared by the screen-code and execute loaders. onCreateLoaderExecute always
     * replaces it, while onCreateLoader reuses a dialog that is still added. So a dialog opened
     * for an action stays up through the reload that a SUCCESS reply starts, and that reload's
     * result dismisses it.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Resource ids serve as loader ids, which keeps the three loaders apart within this activity's
     * LoaderManager.
     */
    private val SCREENCODE_LOADER_ID = R.id.operation_screencode_loader_id
    private val EXECUTE_OPERATION_LOADER_ID = R.id.execute_operation_loader_id
    private val VALIDATION_LOADER_ID = R.id.validations_loader_id
    private var currentPlateNumber: String? = null
    /**
     * formatter parses server timestamps in yyyy-MM-dd HH:mm:ss and formatterOut prints them as
     * dd/MM/yyyy. Both use the default time zone, so getDate shifts no hours between parse and
     * print.
     */
    private val formatterOut = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
    private val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    val TAG = ScreenCodeActivity::class.java.toString()
    /**
     * True until the execute loader exists. doExecuteOperationActionLoader flips it on first use,
     * and onCreate recomputes it from the LoaderManager, so the choice between initLoader and
     * restartLoader survives a rotation.
     */
    private var isFristTimeExecuteLoader = true
    /**
     * Created by startProgressHorizontal, so it stays null until a CHECKS_RUNNING screen arrives;
     * every removeCallbacks call on it is written null-tolerant for that reason.
     */
    var handler: Handler? = null
    /**
     * Reloads the screen code without a loading dialog. startProgressHorizontal posts it 5 seconds
     * after a CHECKS_RUNNING screen. Because that reload runs updateView again, each
     * CHECKS_RUNNING result schedules the next poll, while any other state ends the cycle, since
     * resetViewVisibility removes the pending post first and nothing reposts it.
     */
    val runnable = Runnable {
        Log.e(TAG, "progressHorizontal postDelayed: call ScreenCode")
        doScreenCodeLoader(false)
    }
    /**
     * Default shared preferences, used here only for the countdown begin and end times. It must be
     * assigned before clearCountDownPrefs or startProgressCountdown run, which onCreate does right
     * after setting the layout.
     */
    private lateinit var sharedPrefs: SharedPreferences

    /**
     * Order matters here. Preferences come first because the fresh-start branch clears the
     * countdown. The header and map fragment are resolved before any loader result can reach
     * updateView, and selectedOperationCode is settled before the screen-code bundle is built from
     * it. A re-created instance keeps the stored countdown so a running delay resumes, while a
     * fresh start clears it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_process_screencode)
        overridePendingTransition(R.anim.animation_enter, R.anim.animation_exit)
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this)
        isActivityVisible = true
        // The operation extra is a JSON string mapped onto Operation by Gson. It only feeds the
        // header; the loaders work from the separate operation code extra.
        val operationObj = Gson().fromJson(
            intent?.extras?.getString(
                EXTRA_OPERATION_OBJ
            ), Operation::class.java
        )
        setInfoOperation(operationObj)
        // A missing plate extra is stored as an empty string rather than null.
        currentPlateNumber = intent.getStringExtra(EXTRA_PLATE_NUMBER) ?: ""
        // The cast requires R.id.map in the layout to be a SupportMapFragment; populateMapInfo
        // asks it for the map later.
        mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        if (savedInstanceState != null) {
            selectedOperationCode = savedInstanceState.getLong(STATE_OPERATION_CODE)
        } else {
            intent.extras?.apply {
                if (containsKey(EXTRA_SELECTED_OPERATION_CODE)) {
                    selectedOperationCode = getLong(
                        EXTRA_SELECTED_OPERATION_CODE
                    )
                }
            }
            clearCountDownPrefs()
        }
        // Drops the pending 5-second poll before reloading, so a manual refresh is not followed by
        // an extra automatic one; this reload shows the loading dialog.
        findViewById<View>(R.id.im_action_refresh)?.setOnClickListener {
            handler?.removeCallbacks(runnable)
            doScreenCodeLoader()
        }
        findViewById<View>(R.id.im_action_back)?.setOnClickListener { onBackPressedHandler() }
        logoutReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Log.d("onReceive", "Logout in progress")
                finish()
            }
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction(getString(R.string.action_logout))
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver!!, intentFilter)
        showTopBarNotifications()
        listenForNewNotifications(false)
        showTopBarOptionsButton()
        setTopBarBackButtonListener { returnToOperationsList() }
        showTopBarSosIcon()
        // No SHOW_LOADING flag is put here, so onCreateLoader falls back to true and shows the
        // dialog for the first load.
        val screenCodeBundle = Bundle()
        screenCodeBundle.putLong(
            ScreenCodeLoader.PARAM_KEY_OPERATION_CODE, selectedOperationCode
        )
        // initLoader reattaches to an existing loader after re-creation and receives its cached
        // result instead of a new request; the reattached loader is pointed at this activity.
        (LoaderManager.getInstance(this).initLoader(SCREENCODE_LOADER_ID, screenCodeBundle, this) as ScreenCodeLoader).setActivity(this)
        // The execute loader also outlives a rotation, and then the next action must restart it.
        isFristTimeExecuteLoader = LoaderManager.getInstance(this).getLoader<ExecuteOperation?>(EXECUTE_OPERATION_LOADER_ID) == null
        // initCallCenterButton calls registerForActivityResult, which has to run before the
        // activity is started; that is why it is called from onCreate.
        initCallCenterButton()
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        // Keeping the code lets onCreate skip the extras and the countdown reset on re-creation,
        // so the same operation and its running delay come back.
        savedInstanceState.putLong(STATE_OPERATION_CODE, selectedOperationCode)
        super.onSaveInstanceState(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        isActivityVisible = true
        // The flag is a companion field, so it can be set while no instance is resumed. It is
        // cleared before acting, so the finish action runs once: preferences reset, buttons
        // re-enabled, countdown panel hidden and the screen code reloaded.
        if (needsToPerformOnCountDownFinishAction) {
            needsToPerformOnCountDownFinishAction = false
            clearCountDownPrefs()
            onFinishCountDownAction()
        }
        // Any poll posted before the pause is dropped here; polling starts again only when a later
        // reload shows CHECKS_RUNNING.
        handler?.removeCallbacks(runnable)
        startForegroundSyncJob()
    }

    override fun onPause() {
        super.onPause()
        // isActivityVisible lives in the companion, so it reflects whichever instance paused or
        // resumed last, not this object alone.
        isActivityVisible = false
    }

    private val callCenterBtn: Button by lazy { findViewById(R.id.support) as Button }

    private fun initCallCenterButton() {
        // The number is read once when the screen is created; a later change in the preferences
        // manager does not reach this button.
        val callCenterNum = PFmanager.getInstance().callCenterBinding

        // The launcher runs performCall only when the user grants CALL_PHONE; a denial ends the
        // tap with no call and no message.
        val requestPermissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
                if (isGranted) {
                    // Permission is granted. Continue the action or workflow in your
                    // app.
                    performCall(callCenterNum)
                }
            }
        callCenterBtn.apply {
            setOnClickListener {
                if (ContextCompat.checkSelfPermission(
                        this@ScreenCodeActivity, Manifest.permission.CALL_PHONE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    // Permission is granted. Continue the action or workflow in your
                    // app.
                    performCall(callCenterNum)
                } else {
                    // Permission to make calls is not granted. Directly request the
                    // permission.
                    requestPermissionLauncher.launch(Manifest.permission.CALL_PHONE)
                }
            }
        }
    }

    /**
     * A null number places no call. ACTION_CALL dials straight away rather than opening the
     * dialer, which is why the button checks CALL_PHONE first.
     */
    private fun performCall(phoneNumber: String?) {
        phoneNumber?.let {
            val callIntent = Intent(Intent.ACTION_CALL)
            callIntent.data = Uri.parse("tel:$it")
            startActivity(callIntent)
        }
    }

    /**
     * Fills the six header views from the operation. Only the serial number counts as missing when
     * empty; every other field counts as missing only when null, so an empty model still shows an
     * empty row.
     */
    private fun setInfoOperation(operation: Operation) {
        val tvModel: TextView = findViewById(R.id.op_model)
        val tvKitCode: TextView = findViewById(R.id.op_factorykitcode)
        val tvPlate: TextView = findViewById(R.id.op_plate)
        val tvCompanyName: TextView = findViewById(R.id.company_name)
        val tvSerialNumber: TextView = findViewById(R.id.serial_number)
        val tvTypeDescription: TextView = findViewById(R.id.operation_type_description)

        // Each field is hidden when null and shown again when set, as a new intent refills it. The
        // serial number is also hidden when empty.
        operation.model?.let { tvModel.text = it; tvModel.visibility = View.VISIBLE } ?: run { tvModel.visibility = View.GONE }
        operation.factoryKitCode?.let { tvKitCode.text = it; tvKitCode.visibility = View.VISIBLE } ?: run { tvKitCode.visibility = View.GONE }
        operation.plateNumber?.let { tvPlate.text = it; tvPlate.visibility = View.VISIBLE } ?: run { tvPlate.visibility = View.GONE }
        operation.operationTypeDescription?.let { tvTypeDescription.text = it; tvTypeDescription.visibility = View.VISIBLE } ?: run { tvTypeDescription.visibility = View.GONE }
        operation.companyName?.let { tvCompanyName.text = it; tvCompanyName.visibility = View.VISIBLE } ?: run { tvCompanyName.visibility = View.GONE }
        operation.deviceSerialNumber?.takeIf { it.isNotEmpty() }?.let { tvSerialNumber.text = it; tvSerialNumber.visibility = View.VISIBLE } ?: run { tvSerialNumber.visibility = View.GONE }
    }

    /**
     * Only an intent carrying an operation code switches the screen: the header shows the new
     * operation, whose countdown starts afresh. The new code is also what onSaveInstanceState
     * stores, and the new intent what a re-creation reads the header from.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        intent.extras?.apply {
            if (containsKey(EXTRA_SELECTED_OPERATION_CODE)) {
                setIntent(intent)
                selectedOperationCode = getLong(
                    EXTRA_SELECTED_OPERATION_CODE
                )
                setInfoOperation(Gson().fromJson(getString(EXTRA_OPERATION_OBJ), Operation::class.java))
                clearCountDownPrefs()
                // restartLoader is needed here, since initLoader on the existing id would hand
                // back the cached screen code of the previous operation.
                doScreenCodeLoader()
            }
        }
    }

    /**
     * Cerca la pratica di validazione dell'operationCode: se presente apre la raccolta dati,
     * altrimenti mostra un dialog con il titolo e il messaggio indicati
     */
    fun doValidationAvailableLoader(
        showLoading: Boolean = true,
        operationCode: Long,
        dialogFieldTitle: String?,
        dialogFieldMsg: String?,
    ) {
        // The bundle carries the dialog title and message, but onCreateLoader reads only the
        // operation code; onLoadFinished uses the function's own parameters, which the callback
        // object captures.
        val validationsBundle = Bundle()
        validationsBundle.putLong(ValidationsLoader.PARAM_KEY_OPERATION_CODE, operationCode)
        validationsBundle.putString(
            ValidationsLoader.PARAM_KEY_DIALOG_FIELD_TITLE,
            dialogFieldTitle
        )
        validationsBundle.putString(
            ValidationsLoader.PARAM_KEY_DIALOG_FIELD_MSG,
            dialogFieldMsg
        )
        // restartLoader discards any earlier search for this id, so each call sends a fresh
        // validations request.
        LoaderManager.getInstance(this).restartLoader(VALIDATION_LOADER_ID,
            validationsBundle, object : LoaderManager.LoaderCallbacks<Practice?> {
                override fun onCreateLoader(id: Int, args: Bundle?): Loader<Practice?> {
                    // Both checks guard the same precondition. A missing bundle fails with
                    // IllegalArgumentException from requireNotNull, and a bundle without the code
                    // key fails through the explicit throw.
                    requireNotNull(args) { "OperationCode is required" }
                    return if (args.containsKey(ValidationsLoader.PARAM_KEY_OPERATION_CODE)) {
                        val operationCode = args.getLong(
                            ValidationsLoader.PARAM_KEY_OPERATION_CODE
                        )
                        ValidationsLoader(this@ScreenCodeActivity, operationCode)
                    } else {
                        throw IllegalArgumentException("OperationCode is required")
                    }
                }

                override fun onLoadFinished(
                    loader: Loader<Practice?>,
                    practice: Practice?
                ) {
                    // A screen code redelivered after rotation made no loading dialog.
                    loadingDialog?.dismiss()
                    if (practice != null) {
                        // A match opens data collection with the practice's code, kit code, plate,
                        // operation type and check type. This screen is then finished, so it does
                        // not stay behind it in the back stack.
                        val intent = Intent(
                            this@ScreenCodeActivity, DataCollectionActivity::class.java
                        )
                        intent.putExtra(
                            DataCollectionActivity.EXTRA_OPERATION_CODE,
                            practice.operationCode
                        )
                        intent.putExtra(
                            DataCollectionActivity.EXTRA_FACTORY_KIT_CODE,
                            practice.factoryKitCode
                        )
                        intent.putExtra(
                            DataCollectionActivity.EXTRA_PLATE,
                            practice.plateNumber
                        )
                        intent.putExtra("OPERATION_TYPE", practice.operationType)
                        intent.putExtra(
                            DataCollectionActivity.EXTRA_VEHICLE_KEY,
                            practice.checkType.toString()
                        )
                        startActivity(intent)
                        finish()
                    } else {
                        // With no matching practice, the alert fragment gets the title and message
                        // under the keys title and msg, and its confirm listener gets this
                        // activity.
                        val bundleDialog = Bundle()
                        bundleDialog.putString("title", dialogFieldTitle)
                        bundleDialog.putString("msg", dialogFieldMsg)
                        val dialog = CustomAlertDialogFragment()
                        dialog.arguments = bundleDialog
                        dialog.onAlertConfirmListener = ValidationAvailableConfirmListener(this@ScreenCodeActivity)
                        // commitAllowingStateLoss lets the dialog be added even when the result
                        // arrives after onSaveInstanceState, where commit would throw. The cost is
                        // that such a dialog may be missing after a restore.
                        supportFragmentManager.beginTransaction().add(
                            dialog,
                            resources.getString(R.string.tag_alert_dialog_fragment)
                        ).commitAllowingStateLoss()
                    }
                }

                override fun onLoaderReset(loader: Loader<Practice?>) {
                    when (loader.id) {
                        SCREENCODE_LOADER_ID -> {}
                    }
                }
            })
    }

    /**
     * restartLoader always starts a new request with the current selectedOperationCode, which is
     * why every reload path goes through here. showLoading false is passed only by the poll
     * runnable.
     */
    fun doScreenCodeLoader(showLoading: Boolean = true) {
        val screenCodeBundle = Bundle()
        screenCodeBundle.putLong(
            ScreenCodeLoader.PARAM_KEY_OPERATION_CODE, selectedOperationCode
        )
        screenCodeBundle.putBoolean(
            ScreenCodeLoader.PARAM_KEY_SHOW_LOADING, showLoading
        )
        LoaderManager.getInstance(this).restartLoader(SCREENCODE_LOADER_ID, screenCodeBundle, this)
    }

    fun doExecuteOperationActionLoader(actionPressed: String) {
        val executeOprScreenCodeBundle = Bundle()
        executeOprScreenCodeBundle.putLong(
            ExecuteOperationLoader.PARAM_KEY_OPERATION_CODE, selectedOperationCode
        )
        executeOprScreenCodeBundle.putString(
            ExecuteOperationLoader.PARAM_KEY_ACTION_BTN, actionPressed
        )
        // The first call creates the loader with initLoader. Later calls, also those after a
        // rotation, must use restartLoader, because initLoader on an existing id would just
        // redeliver the cached ExecuteOperation and send no new action.
        if (isFristTimeExecuteLoader) {
            isFristTimeExecuteLoader = false
            LoaderManager.getInstance(this).initLoader(
                EXECUTE_OPERATION_LOADER_ID,
                executeOprScreenCodeBundle,
                object : LoaderManager.LoaderCallbacks<ExecuteOperation?> {
                    override fun onCreateLoader(
                        id: Int,
                        params: Bundle?
                    ): Loader<ExecuteOperation?> {
                        return onCreateLoaderExecute(params)
                    }

                    override fun onLoadFinished(
                        loader: Loader<ExecuteOperation?>,
                        data: ExecuteOperation?
                    ) {
                        onLoadFinishedExecute(loader, data)
                    }

                    override fun onLoaderReset(loader: Loader<ExecuteOperation?>) {
                        onLoaderResetExecute(loader)
                    }
                })
        } else {
            LoaderManager.getInstance(this).restartLoader(
                EXECUTE_OPERATION_LOADER_ID,
                executeOprScreenCodeBundle,
                object : LoaderManager.LoaderCallbacks<ExecuteOperation?> {
                    override fun onCreateLoader(
                        id: Int,
                        params: Bundle?
                    ): Loader<ExecuteOperation?> {
                        return onCreateLoaderExecute(params)
                    }

                    override fun onLoadFinished(
                        loader: Loader<ExecuteOperation?>,
                        data: ExecuteOperation?
                    ) {
                        onLoadFinishedExecute(loader, data)
                    }

                    override fun onLoaderReset(loader: Loader<ExecuteOperation?>) {
                        onLoaderResetExecute(loader)
                    }
                })
        }
    }

    /**
     * Launch [ExecuteOperationLoader]
     */
    private fun onCreateLoaderExecute(params: Bundle?): Loader<ExecuteOperation?> {
        // Runs only when LoaderManager actually creates a loader. It always opens a new loading
        // dialog and overwrites the shared reference. The !! on the action requires
        // PARAM_KEY_ACTION_BTN in the bundle, which doExecuteOperationActionLoader always sets.
        requireNotNull(params) { "Operation code is required to init Operation Loader " }
        loadingDialog = LoadingDialog()
        loadingDialog?.show(this)
        val operationCode = params.getLong(
            ExecuteOperationLoader.PARAM_KEY_OPERATION_CODE
        )
        val btnActionValue = params.getString(
            ExecuteOperationLoader.PARAM_KEY_ACTION_BTN
        )
        return ExecuteOperationLoader(this, operationCode, btnActionValue!!)
    }

    /**
     * Operation Loader onLoadFinished
     */
    private fun onLoadFinishedExecute(
        loader: Loader<ExecuteOperation?>,
        data: ExecuteOperation?
    ) {
        // The reply code is upper-cased first, so success or Success also count. On success the
        // loading dialog stays open: doScreenCodeLoader reaches onCreateLoader, which sees the
        // dialog still added and opens no second one, and the screen-code result dismisses it. Any
        // other code, or null data after a caught error, dismisses it here.
        when (loader.id) {
            EXECUTE_OPERATION_LOADER_ID -> {
                data?.let {
                    if(it.responseCode?.uppercase(Locale.getDefault()) == "SUCCESS") {
                        doScreenCodeLoader()
                    }
                    else{
                        loadingDialog!!.dismiss()
                    }
                }
                    ?: loadingDialog!!.dismiss()
            }

            SCREENCODE_LOADER_ID -> {}
        }
    }

    /**
     * Operation Loader onLoaderReset
     */
    fun onLoaderResetExecute(loader: Loader<ExecuteOperation?>) {
        when (loader.id) {
            EXECUTE_OPERATION_LOADER_ID -> {}
            SCREENCODE_LOADER_ID -> {}
        }
    }

    /**
     * Launch [ScreenCodeLoader]
     */
    override fun onCreateLoader(i: Int, args: Bundle?): Loader<OperationScreenCode?> {
        // The loading flag defaults to true when absent. A dialog that is still added, such as one
        // opened by onCreateLoaderExecute, is reused instead of stacking a second one. A bundle
        // without the code key yields 0 from getLong.
        requireNotNull(args) { "Operation code is required to init Operation Loader " }
        if (args.getBoolean(
                ScreenCodeLoader.PARAM_KEY_SHOW_LOADING, true
            )
        ) {
            if (loadingDialog == null || !loadingDialog!!.isAdded) {
                loadingDialog = LoadingDialog()
                loadingDialog?.show(this)
            }
        }
        val operationCode = args.getLong(
            ScreenCodeLoader.PARAM_KEY_OPERATION_CODE
        )
        return ScreenCodeLoader(this, operationCode)
    }

    /**
     * ScreenCode Loader onLoadFinished
     */
    override fun onLoadFinished(loader: Loader<OperationScreenCode?>, data: OperationScreenCode?) {
        // A null result, which the loader returns after several of its error dialogs, returns
        // before the dismiss below. The previous views and any open loading dialog are then left
        // as they are.
        when (loader.id) {
            SCREENCODE_LOADER_ID -> {
                if (data == null) {
                    return
                } else {
                    operationScreenCode = data
                    updateView(data)
                }
            }
        }
        loadingDialog?.dismiss()
    }

    /**
     * ScreenCode Loader onLoaderReset
     */
    override fun onLoaderReset(loader: Loader<OperationScreenCode?>) {
        // updateView(null) changes no panel, only the top bar notifications, so the last screen
        // stays visible after a reset.
        when (loader.id) {
            SCREENCODE_LOADER_ID -> {
                updateView(null)
            }
        }
    }

    /**
     * Brings the screen back to a blank state before each non-null updateView. Every panel is
     * hidden, progress is set to 0, the shared countDownTimer is cancelled, all action buttons are
     * removed and the pending poll is dropped. Each state branch then turns on only what it needs,
     * so nothing from the previous state shows through.
     */
    private fun resetViewVisibility() {
        btnRefresh?.visibility = View.INVISIBLE
        layoutBase?.visibility = View.GONE
        layoutStatusHorizontal?.visibility = View.GONE
        layoutDesc?.visibility = View.GONE
        layoutProgressHoriz?.visibility = View.GONE
        updateProgressInfo(0)
        layoutProgressCountdown?.visibility = View.GONE
        verificationViewRecycler?.visibility = View.GONE
        stepDetailViewRecycler?.visibility = View.GONE
        llmapFragment?.visibility = View.GONE
        tvStep?.visibility = View.GONE
        countDownTimer?.cancel()
        btnContainer?.removeAllViewsInLayout()
        handler?.removeCallbacks(runnable)
    }

    fun updateView(data: OperationScreenCode?) {
        // Only non-null data rebuilds the screen. addictionalInfo must be present, since the !!
        // throws otherwise. Every later lookup reads this flat map, where a missing key simply
        // gives null.
        data?.let { operationScreenCode ->
            resetViewVisibility()
            progressHorizView?.progress = 0
            val mapInfoScreenCode = operationScreenCode.addictionalInfo!!
            var btnName = ""
            var btnAction: View.OnClickListener?
            val btnSort: ArrayList<ScreenCodeButton> = ArrayList<ScreenCodeButton>()
            // Action names outside the list below leave btnName empty and are dropped, so the
            // server can send actions this screen ignores.
            var sort = 0
            operationScreenCode.actions?.forEach { action ->
                btnName = ""
                btnAction = null
                sort = 0
                Log.d("SCREEN_STATUS", "action: $action screen: ${operationScreenCode.screenCode}\n\n")
                when (action) {
                    "CHECKS_CONTINUE" -> {
                        // Each known action gets a localized label, a sort weight and a listener
                        // that posts the action name itself to the execute loader. The weights
                        // only matter relative to each other, through
                        // ScreenCodeButtonWeightComparator.
                        btnName = getString(R.string.CHECKS_CONTINUE)
                        sort = 230
                        btnAction = View.OnClickListener {
                            doExecuteOperationActionLoader(action)
                        }
                    }
                    "CHECKS_RETRY" -> {
                        btnName = getString(R.string.CHECKS_RETRY)
                        sort = 120
                        btnAction = View.OnClickListener {
                            doExecuteOperationActionLoader(action)
                        }
                    }
                    "CHECKS_ACCEPT_FAILURE" -> {
                        btnName = getString(R.string.CHECKS_ACCEPT_FAILURE)
                        sort = 110
                        btnAction = View.OnClickListener {
                            doExecuteOperationActionLoader(action)
                        }
                    }
                    "CHECKS_START" -> {
                        btnName = getString(R.string.CHECKS_START)
                        sort = 260
                        btnAction = View.OnClickListener {
                            doExecuteOperationActionLoader(action)
                        }
                    }
                    "CHECKS_RESTART_PROCEDURE" -> {
                        btnName = getString(R.string.CHECKS_RESTART_PROCEDURE)
                        sort = 180
                        btnAction = View.OnClickListener {
                            doExecuteOperationActionLoader(action)
                        }
                    }
                    "CHECKS_COMPLETE_PROCEDURE" -> {
                        btnName = getString(R.string.CHECKS_COMPLETE_PROCEDURE)
                        sort = 250
                        btnAction = View.OnClickListener {
                            doExecuteOperationActionLoader(action)
                        }
                    }
                    "CHECKS_EXECUTE_STEP" -> {
                        btnName = getString(R.string.CHECKS_EXECUTE_STEP)
                        sort = 240
                        btnAction = View.OnClickListener {
                            doExecuteOperationActionLoader(action)
                        }
                    }
                    "CHECKS_SET_OUTCOME_SUCCESS" -> {
                        btnName = getString(R.string.CHECKS_SET_OUTCOME_SUCCESS)
                        sort = 220
                        btnAction = View.OnClickListener {
                            doExecuteOperationActionLoader(action)
                        }
                    }
                    "CHECKS_SET_OUTCOME_FAILURE" -> {
                        btnName = getString(R.string.CHECKS_SET_OUTCOME_FAILURE)
                        sort = 160
                        btnAction = View.OnClickListener {
                            doExecuteOperationActionLoader(action)
                        }
                    }
                    "CHECKS_SKIP_STEP" -> {
                        btnName = getString(R.string.CHECKS_SKIP_STEP)
                        sort = 170
                        btnAction = View.OnClickListener {
                            doExecuteOperationActionLoader(action)
                        }
                    }
                }
                if (btnName.isNotEmpty() && btnAction != null)
                    btnSort.add(ScreenCodeButton(btnName, btnAction!!, sort))
            }

            if (btnSort.size > 1)
                // sortWith is stable, so actions with equal weight keep the server's order. For
                // example, [CHECKS_START, CHECKS_RETRY] is shown as RETRY, then START.
                btnSort.sortWith(ScreenCodeButtonWeightComparator())

            // Buttons go into btnContainer in sorted order. resetViewVisibility emptied it first,
            // so a reload never duplicates buttons.
            btnSort.forEach {
                addBtnView(it.text, btnContainer!!, it.action)
            }

            // The state string picks the panels. A null or unknown state leaves only the buttons
            // and the top bar update, with every panel hidden.
            operationScreenCode.screenCode?.let {
                when (it) {
                    "CHECKS_RUNNING" -> {
                        // CHECKS_RUNNING is the only step state with the refresh icon and the
                        // progress bar. The bar's start time is the command request date, and
                        // startProgressHorizontal also schedules the 5-second poll.
                        btnRefresh?.visibility = View.VISIBLE
                        setStepText(
                            mapInfoScreenCode.get(PARAM_VER_CURRENT_STEP_NUM),
                            mapInfoScreenCode.get(PARAM_VER_TOTAL_STEP_NUM)
                        )
                        layoutBase?.visibility = View.VISIBLE
                        // The readable status text wins over the raw status code, so an empty
                        // statusText falls back to status. When both are empty, the step
                        // description title is hidden as well, even if a description exists.
                        val valueDescriptionTitle: String? =
                            if (!mapInfoScreenCode.get(PARAM_VER_EXEC_CUR_STEP_STATUS_TEXT).isNullOrEmpty()) {
                                mapInfoScreenCode.get(PARAM_VER_EXEC_CUR_STEP_STATUS_TEXT)
                            } else {
                                mapInfoScreenCode.get(PARAM_VER_EXEC_CUR_STEP_STATUS)
                            }
                        hideOrSetValue(
                            title1,
                            mapInfoScreenCode.get(PARAM_VER_EXEC_CUR_STEP_STEPMODEL_DESC),
                            valueDescriptionTitle.isNullOrEmpty()
                        )
                        hideOrSetValue(
                            text1Value,
                            valueDescriptionTitle,
                            valueDescriptionTitle.isNullOrEmpty()
                        )
                        // The Instructions label and the instructions text share one condition, so
                        // the label never appears above an empty value.
                        hideOrSetValue(
                            title2,
                            getString(R.string.Instructions),
                            mapInfoScreenCode.get(PARAM_VER_EXEC_CUR_STEP_STEPMODEL_INSTRUCTIONS)
                                .isNullOrEmpty()
                        )
                        // instructions
                        hideOrSetValue(
                            text2Value,
                            mapInfoScreenCode.get(PARAM_VER_EXEC_CUR_STEP_STEPMODEL_INSTRUCTIONS),
                            mapInfoScreenCode.get(PARAM_VER_EXEC_CUR_STEP_STEPMODEL_INSTRUCTIONS)
                                .isNullOrEmpty()
                        )
                        startProgressHorizontal(mapInfoScreenCode.get(PARAM_COMMANDS_DET_REQUEST_DATE))
                    }
                    "CHECKS_WAITING_STEP" -> {
                        // Like CHECKS_RUNNING but without refresh or progress, and with the
                        // description panel carrying messageBefore; that panel's title is always
                        // hidden here.
                        setStepText(
                            mapInfoScreenCode.get(PARAM_VER_CURRENT_STEP_NUM),
                            mapInfoScreenCode.get(PARAM_VER_TOTAL_STEP_NUM)
                        )
                        layoutBase?.visibility = View.VISIBLE
                        val valueDescriptionTitle: String? =
                            if (!mapInfoScreenCode.get(PARAM_VER_EXEC_CUR_STEP_STATUS_TEXT).isNullOrEmpty()) {
                                mapInfoScreenCode.get(PARAM_VER_EXEC_CUR_STEP_STATUS_TEXT)
                            } else {
                                mapInfoScreenCode.get(PARAM_VER_EXEC_CUR_STEP_STATUS)
                            }
                        hideOrSetValue(
                            title1,
                            mapInfoScreenCode.get(PARAM_VER_EXEC_CUR_STEP_STEPMODEL_DESC),
                            valueDescriptionTitle.isNullOrEmpty()
                        )
                        hideOrSetValue(
                            text1Value,
                            valueDescriptionTitle,
                            valueDescriptionTitle.isNullOrEmpty()
                        )
                        hideOrSetValue(
                            title2,
                            getString(R.string.Instructions),
                            mapInfoScreenCode.get(PARAM_VER_EXEC_CUR_STEP_STEPMODEL_INSTRUCTIONS)
                                .isNullOrEmpty()
                        )
                        // instructions
                        hideOrSetValue(
                            text2Value,
                            mapInfoScreenCode.get(
                                PARAM_VER_EXEC_CUR_STEP_STEPMODEL_INSTRUCTIONS
                            ),
                            mapInfoScreenCode.get(
                                PARAM_VER_EXEC_CUR_STEP_STEPMODEL_INSTRUCTIONS
                            ).isNullOrEmpty()
                        )
                        layoutDesc?.visibility = View.VISIBLE
                        hideOrSetValue(titleDesc, "", true)
                        //messaggeBefore
                        hideOrSetValue(
                            textDesc,
                            mapInfoScreenCode.get(
                                PARAM_VER_EXEC_CUR_STEP_STEPMODEL_MESS_BEFORE
                            ),
                            mapInfoScreenCode.get(
                                PARAM_VER_EXEC_CUR_STEP_STEPMODEL_MESS_BEFORE
                            ).isNullOrEmpty()
                        )
                    }
                    "CHECKS_WAITING_DELAY" -> {
                        // Same as CHECKS_WAITING_STEP, except that titleDesc is shown with empty
                        // text whenever messageBefore exists, and a countdown starts from
                        // delayBefore.
                        setStepText(
                            mapInfoScreenCode.get(PARAM_VER_CURRENT_STEP_NUM),
                            mapInfoScreenCode.get(PARAM_VER_TOTAL_STEP_NUM)
                        )
                        layoutBase?.visibility = View.VISIBLE
                        val valueDescriptionTitle: String? =
                            if (!mapInfoScreenCode.get(PARAM_VER_EXEC_CUR_STEP_STATUS_TEXT).isNullOrEmpty()) {
                                mapInfoScreenCode.get(PARAM_VER_EXEC_CUR_STEP_STATUS_TEXT)
                            } else {
                                mapInfoScreenCode.get(PARAM_VER_EXEC_CUR_STEP_STATUS)
                            }
                        hideOrSetValue(
                            title1,
                            mapInfoScreenCode.get(PARAM_VER_EXEC_CUR_STEP_STEPMODEL_DESC),
                            valueDescriptionTitle.isNullOrEmpty()
                        )
                        hideOrSetValue(
                            text1Value,
                            valueDescriptionTitle,
                            valueDescriptionTitle.isNullOrEmpty()
                        )
                        hideOrSetValue(
                            title2,
                            getString(R.string.Instructions),
                            mapInfoScreenCode.get(PARAM_VER_EXEC_CUR_STEP_STEPMODEL_INSTRUCTIONS)
                                .isNullOrEmpty()
                        )
                        // instructions
                        hideOrSetValue(
                            text2Value,
                            mapInfoScreenCode.get(
                                PARAM_VER_EXEC_CUR_STEP_STEPMODEL_INSTRUCTIONS
                            ),
                            mapInfoScreenCode.get(
                                PARAM_VER_EXEC_CUR_STEP_STEPMODEL_INSTRUCTIONS
                            ).isNullOrEmpty()
                        )
                        layoutDesc?.visibility = View.VISIBLE
                        hideOrSetValue(
                            titleDesc,
                            "",
                            mapInfoScreenCode.get(
                                PARAM_VER_EXEC_CUR_STEP_STEPMODEL_MESS_BEFORE
                            ).isNullOrEmpty()
                        )
                        //messaggeBefore
                        hideOrSetValue(
                            textDesc,
                            mapInfoScreenCode.get(
                                PARAM_VER_EXEC_CUR_STEP_STEPMODEL_MESS_BEFORE
                            ),
                            mapInfoScreenCode.get(
                                PARAM_VER_EXEC_CUR_STEP_STEPMODEL_MESS_BEFORE
                            ).isNullOrEmpty()
                        )
                        // delayBefore is in seconds, since startProgressCountdown multiplies it by
                        // 1000. The countdown disables the action buttons until it ends.
                        startProgressCountdown(mapInfoScreenCode.get(PARAM_VER_EXEC_CUR_STEP_DELAY_BEFORE))
                    }
                    "CHECKS_WAITING_EVALUATION" -> {
                        // The second pair shows messageAfter under an empty title, and the
                        // instructions move to the description panel. Both lists are then filled
                        // from the indexed entries of the map.
                        setStepText(
                            mapInfoScreenCode.get(PARAM_VER_CURRENT_STEP_NUM),
                            mapInfoScreenCode.get(PARAM_VER_TOTAL_STEP_NUM)
                        )
                        layoutBase?.visibility = View.VISIBLE
                        val valueDescriptionTitle: String? =
                            if (!mapInfoScreenCode.get(PARAM_VER_EXEC_CUR_STEP_STATUS_TEXT).isNullOrEmpty()) {
                                mapInfoScreenCode.get(PARAM_VER_EXEC_CUR_STEP_STATUS_TEXT)
                            } else {
                                mapInfoScreenCode.get(PARAM_VER_EXEC_CUR_STEP_STATUS)
                            }
                        hideOrSetValue(
                            title1,
                            mapInfoScreenCode.get(PARAM_VER_EXEC_CUR_STEP_STEPMODEL_DESC),
                            valueDescriptionTitle.isNullOrEmpty()
                        )
                        hideOrSetValue(
                            text1Value,
                            valueDescriptionTitle,
                            valueDescriptionTitle.isNullOrEmpty()
                        )
                        //messaggeAfter
                        hideOrSetValue(
                            title2,
                            "",
                            mapInfoScreenCode.get(
                                PARAM_VER_EXEC_CUR_STEP_STEPMODEL_MESS_AFTER
                            ).isNullOrEmpty()
                        )
                        hideOrSetValue(
                            text2Value,
                            mapInfoScreenCode.get(
                                PARAM_VER_EXEC_CUR_STEP_STEPMODEL_MESS_AFTER
                            ),
                            mapInfoScreenCode.get(
                                PARAM_VER_EXEC_CUR_STEP_STEPMODEL_MESS_AFTER
                            ).isNullOrEmpty()
                        )
                        layoutDesc?.visibility = View.VISIBLE
                        hideOrSetValue(
                            titleDesc,
                            getString(R.string.Instructions),
                            mapInfoScreenCode.get(PARAM_VER_EXEC_CUR_STEP_STEPMODEL_INSTRUCTIONS)
                                .isNullOrEmpty()
                        )
                        // instructions
                        hideOrSetValue(
                            textDesc,
                            mapInfoScreenCode.get(
                                PARAM_VER_EXEC_CUR_STEP_STEPMODEL_INSTRUCTIONS
                            ),
                            mapInfoScreenCode.get(
                                PARAM_VER_EXEC_CUR_STEP_STEPMODEL_INSTRUCTIONS
                            ).isNullOrEmpty()
                        )

                        // The evaluation list is filled before the step details; a COORDS step
                        // detail also shows the map.
                        populateTableVerificationEvaluation(mapInfoScreenCode)
                        populateTableStepDetail(mapInfoScreenCode)
                    }
                    "CHECKS_WAITING_FAILURE" -> {
                        // The second pair shows the current step's error message under the
                        // FailureDetails label, while the instructions move to the description
                        // panel.
                        setStepText(
                            mapInfoScreenCode.get(PARAM_VER_CURRENT_STEP_NUM),
                            mapInfoScreenCode.get(PARAM_VER_TOTAL_STEP_NUM)
                        )
                        layoutBase?.visibility = View.VISIBLE
                        val valueDescriptionTitle: String? =
                            if (!mapInfoScreenCode.get(PARAM_VER_EXEC_CUR_STEP_STATUS_TEXT).isNullOrEmpty()) {
                                mapInfoScreenCode.get(PARAM_VER_EXEC_CUR_STEP_STATUS_TEXT)
                            } else {
                                mapInfoScreenCode.get(PARAM_VER_EXEC_CUR_STEP_STATUS)
                            }
                        hideOrSetValue(
                            title1,
                            mapInfoScreenCode.get(PARAM_VER_EXEC_CUR_STEP_STEPMODEL_DESC),
                            valueDescriptionTitle.isNullOrEmpty()
                        )
                        hideOrSetValue(
                            text1Value,
                            valueDescriptionTitle,
                            valueDescriptionTitle.isNullOrEmpty()
                        )
                        // errorMessage
                        hideOrSetValue(
                            title2,
                            getString(R.string.FailureDetails),
                            mapInfoScreenCode.get(
                                PARAM_VER_EXEC_CUR_STEP_ERROR_MESS
                            ).isNullOrEmpty()
                        )
                        hideOrSetValue(
                            text2Value,
                            mapInfoScreenCode.get(
                                PARAM_VER_EXEC_CUR_STEP_ERROR_MESS
                            ),
                            mapInfoScreenCode.get(
                                PARAM_VER_EXEC_CUR_STEP_ERROR_MESS
                            ).isNullOrEmpty()
                        )
                        layoutDesc?.visibility = View.VISIBLE
                        hideOrSetValue(
                            titleDesc,
                            getString(R.string.Instructions),
                            mapInfoScreenCode.get(PARAM_VER_EXEC_CUR_STEP_STEPMODEL_INSTRUCTIONS)
                                .isNullOrEmpty()
                        )
                        // instructions
                        hideOrSetValue(
                            textDesc,
                            mapInfoScreenCode.get(
                                PARAM_VER_EXEC_CUR_STEP_STEPMODEL_INSTRUCTIONS
                            ),
                            mapInfoScreenCode.get(
                                PARAM_VER_EXEC_CUR_STEP_STEPMODEL_INSTRUCTIONS
                            ).isNullOrEmpty()
                        )

                        populateTableVerificationEvaluation(mapInfoScreenCode)
                        populateTableStepDetail(mapInfoScreenCode)
                    }
                    "CHECKS_WAITING_USER" -> {
                        // Instructions stay in the second pair and the description panel stays
                        // hidden, unlike the evaluation and failure states; the lists are still
                        // filled.
                        setStepText(
                            mapInfoScreenCode.get(PARAM_VER_CURRENT_STEP_NUM),
                            mapInfoScreenCode.get(PARAM_VER_TOTAL_STEP_NUM)
                        )
                        layoutBase?.visibility = View.VISIBLE
                        val valueDescriptionTitle: String? =
                            if (!mapInfoScreenCode.get(PARAM_VER_EXEC_CUR_STEP_STATUS_TEXT).isNullOrEmpty()) {
                                mapInfoScreenCode.get(PARAM_VER_EXEC_CUR_STEP_STATUS_TEXT)
                            } else {
                                mapInfoScreenCode.get(PARAM_VER_EXEC_CUR_STEP_STATUS)
                            }
                        hideOrSetValue(
                            title1,
                            mapInfoScreenCode.get(PARAM_VER_EXEC_CUR_STEP_STEPMODEL_DESC),
                            valueDescriptionTitle.isNullOrEmpty()
                        )
                        hideOrSetValue(
                            text1Value,
                            valueDescriptionTitle,
                            valueDescriptionTitle.isNullOrEmpty()
                        )
                        // instructions
                        hideOrSetValue(
                            title2,
                            getString(R.string.Instructions),
                            mapInfoScreenCode.get(PARAM_VER_EXEC_CUR_STEP_STEPMODEL_INSTRUCTIONS)
                                .isNullOrEmpty()
                        )
                        hideOrSetValue(
                            text2Value,
                            mapInfoScreenCode.get(
                                PARAM_VER_EXEC_CUR_STEP_STEPMODEL_INSTRUCTIONS
                            ),
                            mapInfoScreenCode.get(
                                PARAM_VER_EXEC_CUR_STEP_STEPMODEL_INSTRUCTIONS
                            ).isNullOrEmpty()
                        )
                        populateTableVerificationEvaluation(mapInfoScreenCode)
                        populateTableStepDetail(mapInfoScreenCode)
                    }
                    "CHECKS_WAITING_START" -> {
                        // Waiting to start and success share the summary layout; only success also
                        // shows the refresh icon.
                        popolateViewCodeWaitingStart(mapInfoScreenCode)
                    }
                    "CHECKS_SUCCESS" -> {
                        btnRefresh?.visibility = View.VISIBLE
                        popolateViewCodeDefault(mapInfoScreenCode)
                    }
                    "CHECKS_ALREADY_COMPLETED" -> {
                        // No panel is shown. The validation loader decides between opening data
                        // collection and an alert, using statusText as the alert title and the
                        // model description as its message. The buttons built above are still
                        // added.
                        doValidationAvailableLoader(
                            true,
                            selectedOperationCode,
                            mapInfoScreenCode.get(PARAM_VER_STATUS_TEXT),
                            mapInfoScreenCode.get(PARAM_VER_MODEL_DESC)
                        )
                    }
                    "CHECKS_FAILED" -> {
                        // A failure with no errorMessage but with a status shows the normal
                        // summary. Otherwise only the base fields and the failure details appear.
                        // If errorMessage and status are both missing, that branch runs with the
                        // failure title and text hidden, which leaves serial and contract number.
                        btnRefresh?.visibility = View.VISIBLE
                        if (mapInfoScreenCode.get(PARAM_VER_ERROR_MESSAGE).isNullOrEmpty() && !mapInfoScreenCode.get(
                                PARAM_VER_STATUS
                            ).isNullOrEmpty()
                        ) {
                            popolateViewCodeDefault(mapInfoScreenCode)
                        } else {
                            popolateDefaultLayoutBase(mapInfoScreenCode)
                            layoutDesc?.visibility = View.VISIBLE
                            hideOrSetValue(
                                titleDesc,
                                getString(R.string.FailureDetails),
                                mapInfoScreenCode.get(PARAM_VER_ERROR_MESSAGE)
                                    .isNullOrEmpty()
                            )
                            hideOrSetValue(
                                textDesc,
                                mapInfoScreenCode.get(PARAM_VER_ERROR_MESSAGE),
                                mapInfoScreenCode.get(PARAM_VER_ERROR_MESSAGE)
                                    .isNullOrEmpty()
                            )
                        }
                    }
                }
            }
        }

        // Runs for null data too, so a reset still refreshes the top bar.
        updateTopBarNotifications()
    }

    /**
     * Written by populateMapInfo just before getMapAsync and read in onMapReady, which draws
     * whichever value is stored when it runs.
     */
    private var coordValue: String? = null
    private var mapFragment: SupportMapFragment? = null

    private fun populateMapInfo(stepDetail: StepDetailObj) {
        // Shows the map panel with the raw coordinate text. The location caption is replaced only
        // when the detail has a description; otherwise the layout's text stays.
        llmapFragment?.visibility = View.VISIBLE
        coordValue = stepDetail.value
        tvMapCoord?.text = coordValue
        if (!stepDetail.description.isNullOrEmpty()) {
            findViewById<TextView>(R.id.txt_location).text =
                stepDetail.description
        }
        mapFragment?.getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        // clear removes the previous marker, so a reload does not stack markers. The value is
        // split at the first comma into latitude and longitude; for example, '1.5, 2.5' gives
        // LatLng(1.5, 2.5). An empty value leaves the map blank.
        googleMap.clear()
        coordValue?.takeIf { it.isNotEmpty() }?.let {
            val lat = it.substringBefore(",").trim().toString().toDouble()
            val long = it.substringAfter(",").trim().toString().toDouble()
            Log.d("coordinate", "coord: $long __ $lat")
            val latLng = LatLng(lat, long)
            // moveCamera centres on the point at once, and animateCamera then zooms to level 18
            // around it.
            val cameraUpdate: CameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 18f)
            googleMap.addMarker(
                MarkerOptions().position(latLng).title("")
            )
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng))
            googleMap.animateCamera(cameraUpdate)
            googleMap.uiSettings.isZoomGesturesEnabled = true
            googleMap.uiSettings.isMapToolbarEnabled = true
            googleMap.uiSettings.isScrollGesturesEnabled = true
        }
    }

    private fun popolateViewCodeWaitingStart(mapInfoScreenCode: Map<String, String>) {
        popolateViewCodeDefault(mapInfoScreenCode)
    }

    private fun popolateViewCodeDefault(mapInfoScreenCode: Map<String, String>) {
        // Summary layout: the base pair with serial and contract number, the status row with
        // status text, outcome text and creation date, and the description panel with the model
        // description.
        popolateDefaultLayoutBase(mapInfoScreenCode)
        layoutStatusHorizontal?.visibility = View.VISIBLE
        hideOrSetValue(
            titleStatusOne,
            getString(R.string.Status),
            mapInfoScreenCode.get(PARAM_VER_STATUS_TEXT).isNullOrEmpty()
        )
        hideOrSetValue(
            textStatusOne,
            mapInfoScreenCode.get(PARAM_VER_STATUS_TEXT),
            mapInfoScreenCode.get(PARAM_VER_STATUS_TEXT).isNullOrEmpty()
        )

        //outcometext
        hideOrSetValue(
            titleStatusTwo,
            getString(R.string.Outcome),
            mapInfoScreenCode.get(PARAM_VER_OUTCOME_TEXT).isNullOrEmpty()
        )
        hideOrSetValue(
            textStatusTwo,
            mapInfoScreenCode.get(PARAM_VER_OUTCOME_TEXT),
            mapInfoScreenCode.get(PARAM_VER_OUTCOME_TEXT).isNullOrEmpty()
        )

        //creationDate
        val creationDate: String =
            if (!mapInfoScreenCode.get(PARAM_VER_CREATION_DATE).isNullOrEmpty()) {
                // The date is reformatted to dd/MM/yyyy. An unparsable value becomes an empty
                // string while the label stays visible, because both are gated on the raw value.
                getDate(mapInfoScreenCode.get(PARAM_VER_CREATION_DATE), null)
            } else {
                ""
            }
        hideOrSetValue(
            titleStatusThree,
            getString(R.string.CreationDate),
            mapInfoScreenCode.get(PARAM_VER_CREATION_DATE).isNullOrEmpty()
        )
        hideOrSetValue(
            textStatusThree,
            creationDate,
            mapInfoScreenCode.get(PARAM_VER_CREATION_DATE).isNullOrEmpty()
        )

        layoutDesc?.visibility = View.VISIBLE

        // The Description label is always shown, even when the description text below it is
        // hidden.
        hideOrSetValue(
            titleDesc,
            getString(R.string.Description),
            false
        )

        hideOrSetValue(
            textDesc,
            mapInfoScreenCode.get(PARAM_VER_MODEL_DESC),
            mapInfoScreenCode.get(PARAM_VER_MODEL_DESC).isNullOrEmpty()
        )
    }

    private fun popolateDefaultLayoutBase(mapInfoScreenCode: Map<String, String>) {
        // Fills only the base pair with device serial and platform contract number; callers decide
        // which further panels to show.
        layoutBase?.visibility = View.VISIBLE
        hideOrSetValue(
            title1,
            getString(R.string.DeviceSN),
            mapInfoScreenCode.get(PARAM_VER_DEVICE_SERIAL_NUM).isNullOrEmpty()
        )
        hideOrSetValue(
            text1Value,
            mapInfoScreenCode.get(PARAM_VER_DEVICE_SERIAL_NUM),
            mapInfoScreenCode.get(PARAM_VER_DEVICE_SERIAL_NUM).isNullOrEmpty()
        )
        hideOrSetValue(
            title2,
            getString(R.string.PlatformContractNumber),
            mapInfoScreenCode.get(PARAM_VER_PLATFORM_CONTRACT_NUM).isNullOrEmpty()
        )
        hideOrSetValue(
            text2Value,
            mapInfoScreenCode.get(PARAM_VER_PLATFORM_CONTRACT_NUM),
            mapInfoScreenCode.get(PARAM_VER_PLATFORM_CONTRACT_NUM).isNullOrEmpty()
        )
    }

    private fun populateTableStepDetail(mapInfoScreenCode: Map<String, String>) {
        if (!mapInfoScreenCode.get(PARAM_STEP_DETAIL_COUNT).isNullOrEmpty() && mapInfoScreenCode.get(
                PARAM_STEP_DETAIL_COUNT
            ) != "0"
        ) {
            // Entries are read by 1-based index, so a count of '2' reads stepDetail.code[1] and
            // stepDetail.code[2] along with their description, value and type. A count of '0' or a
            // missing count hides the list, and a negative count gives an empty range and hides it
            // too.
            val stepDetailCount = mapInfoScreenCode.get(PARAM_STEP_DETAIL_COUNT)!!.toInt()
            val listStepDetailObj: MutableList<StepDetailObj> = mutableListOf()
            (1..stepDetailCount).forEach { item ->
                val stepDetailObj = StepDetailObj()
                stepDetailObj.code =
                    mapInfoScreenCode.get("stepDetail.code[$item]")
                stepDetailObj.description =
                    mapInfoScreenCode.get("stepDetail.description[$item]")
                stepDetailObj.value =
                    mapInfoScreenCode.get("stepDetail.value[$item]")
                // localizzazione
                if (mapInfoScreenCode.get("stepDetail.type[$item]") != "COORDS") {
                    // COORDS entries go to the map instead of the list, so a count made only of
                    // them hides the list but shows the map.
                    listStepDetailObj.add(stepDetailObj)
                } else {
                    populateMapInfo(stepDetailObj)
                }
            }
            // A new adapter is set on every reload, replacing the previous list.
            if (listStepDetailObj.size >= 1) {
                stepDetailViewRecycler?.visibility = View.VISIBLE
                val adapter = StepDetailsAdapter(this, listStepDetailObj)
                stepDetailViewRecycler?.adapter = adapter
            } else {
                stepDetailViewRecycler?.visibility = View.GONE
            }

        } else {
            stepDetailViewRecycler?.visibility = View.GONE
        }
    }

    private fun populateTableVerificationEvaluation(mapInfoScreenCode: Map<String, String>) {
        if (!mapInfoScreenCode.get(PARAM_VER_EVALUATION_COUNT).isNullOrEmpty() && mapInfoScreenCode.get(
                PARAM_VER_EVALUATION_COUNT
            ) != "0"
        ) {
            val verificationEvaluationCount =
                mapInfoScreenCode.get(PARAM_VER_EVALUATION_COUNT)!!.toInt()
            // Unlike step details, every index adds a row, even when its keys are missing and its
            // fields are null; for example, a count of '3' always yields three rows.
            val listVerificationEvaluation: MutableList<VerificationEvaluationObj> =
                mutableListOf()
            (1..verificationEvaluationCount).forEach { item ->
                val verificationEvaluationObj = VerificationEvaluationObj()
                verificationEvaluationObj.description =
                    mapInfoScreenCode.get("verificationEvaluation.description[$item]")
                verificationEvaluationObj.message =
                    mapInfoScreenCode.get("verificationEvaluation.message[$item]")
                verificationEvaluationObj.failureDetail =
                    mapInfoScreenCode.get("verificationEvaluation.failureDetails[$item]")
                verificationEvaluationObj.outcome =
                    mapInfoScreenCode.get("verificationEvaluation.outcome[$item]")
                verificationEvaluationObj.outcomeText =
                    mapInfoScreenCode.get("verificationEvaluation.outcomeText[$item]")
                listVerificationEvaluation.add(verificationEvaluationObj)
            }

            // The list is empty only for a negative count, which gives an empty range.
            if (listVerificationEvaluation.size > 0) {
                verificationViewRecycler?.visibility = View.VISIBLE
                val adapter = VerificationEvaluationAdapter(this, listVerificationEvaluation)
                verificationViewRecycler?.adapter = adapter
            } else {
                verificationViewRecycler?.visibility = View.GONE
            }
        } else {
            verificationViewRecycler?.visibility = View.GONE
        }
    }

    private fun startProgressHorizontal(dateStart: String?) {
        layoutProgressHoriz?.visibility = View.VISIBLE
        // The no-argument Handler binds to the calling thread's looper, here the main thread, so
        // the poll runs there. The 5-second post is made even without a request date, in which
        // case the bar just shows 0.
        handler = Handler()
        handler?.postDelayed(runnable, 5000)
        if (!dateStart.isNullOrEmpty()) {
            // Runs for 15 minutes, that is 900000 ms, ticking every second. Each tick recomputes
            // the percentage from the request date rather than counting ticks, so the bar stays
            // correct after a reload. The timer is stored in the companion countDownTimer, so
            // resetViewVisibility cancels it on the next rebuild.
            countDownTimer = object : CountDownTimer(
                15 * 60 * 1000.toLong(),
                1000.toLong()
            ) { // adjust the milli seconds here
                override fun onTick(millisUntilFinished: Long) {
                    val progreSecValue = getProgressBarHorizValue(dateStart)
                    val progrePercValue = getProgressBarHorizPercentualeValue(progreSecValue)
                    Log.d(TAG, "progressHorizontal onTick: $progrePercValue")
                    // A percentage of 99 or more snaps the bar to 100 and stops the timer. A null
                    // value, from an unparsable or future date, sets 0 and stops it.
                    if (progrePercValue != null) {
                        if (progrePercValue < 99) {
                            updateProgressInfo(progrePercValue)
                        } else if (progrePercValue >= 99) {
                            updateProgressInfo(100)
                            cancel()
                        }
                    } else {
                        updateProgressInfo(0)
                        cancel()
                    }
                }

                override fun onFinish() {
                    Log.d(TAG, "progressHorizontal onFinish()")
                }
            }.start()

        } else {
            updateProgressInfo(0)
        }
    }

    private val isCountDownOnGoing: Boolean
        get() {
            // A countdown counts as running when its begin time is non-zero; clearCountDownPrefs
            // writes 0 for both times.
            return sharedPrefs.getLong(BEGIN_COUNTDOWN_MILLIS, 0L) != 0L
        }

    internal fun clearCountDownPrefs() {
        setCountDownPrefs(0, 0)
    }

    private fun setCountDownPrefs(startTime: Long, endTime: Long) {
        val editor = sharedPrefs.edit()
        editor.putLong(BEGIN_COUNTDOWN_MILLIS, startTime)
        editor.putLong(END_COUNTDOWN_MILLIS, endTime)
        // commit writes synchronously, so an isCountDownOnGoing check right after sees the new
        // values.
        editor.commit()
    }

    private fun startProgressCountdown(timeStart: String?) {
        // Worked example with delayBefore '30': the first screen stores begin = now and end = now
        // + 30000 and counts 30000 ms. A reload 10 s later finds begin non-zero and counts the
        // remaining end - now, about 20000 ms, instead of restarting at 30 s. Buttons are disabled
        // while time remains, and enabled once it has passed or when there is no delay.
        if (!timeStart.isNullOrEmpty() && timeStart.toLong() > 0) {
            var maxTime: Long
            if (isCountDownOnGoing) {
                maxTime = sharedPrefs.getLong(END_COUNTDOWN_MILLIS, 0) - System.currentTimeMillis()
            } else {
                val currentTimeMillis = System.currentTimeMillis()
                setCountDownPrefs(currentTimeMillis, currentTimeMillis + (timeStart.toLong() * 1000))
                maxTime = timeStart.toLong() * 1000
            }

            // The stored end has already passed, for example while the screen was away, so the
            // preferences are cleared and the buttons are enabled without waiting.
            if (maxTime <= 0) {
                clearCountDownPrefs()
                layoutProgressCountdown?.visibility = View.INVISIBLE
                setEnabledView(btnContainer!!, true)
            } else {
                setEnabledView(btnContainer!!, false)
                layoutProgressCountdown?.visibility = View.VISIBLE
                Log.d(TAG, "countDownTimer MAX: $maxTime")
                // Any earlier timer is cancelled before the new one is stored, so two timers never
                // drive the panel. StartProgressCountdownTimer gets the remaining millis and this
                // activity.
                countDownTimer?.cancel()
                countDownTimer = null
                countDownTimer = StartProgressCountdownTimer(maxTime, this)
                countDownTimer!!.start()
            }
        } else {
            layoutProgressCountdown?.visibility = View.INVISIBLE
            setEnabledView(btnContainer!!, true)
        }
    }

    private fun onFinishCountDownAction() {
        // Re-enables the buttons, hides the countdown panel and reloads the screen code so the
        // server's next state is shown.
        setEnabledView(btnContainer!!, true)
        layoutProgressCountdown?.visibility = View.INVISIBLE
        doScreenCodeLoader()
    }

    internal fun setEnabledView(root: LinearLayout, isEnabled: Boolean) {
        // Only direct children are toggled. Each child is the inflated button view that holds the
        // click listener, so a disabled child no longer reacts to taps.
        for (view in root.children) {
            view.isEnabled = isEnabled
        }
    }

    private fun updateProgressInfo(progress: Int) {
        progressHorizView?.progress = progress
        // The text gets the percentage with a % sign through the PercentCompleted format string.
        textProgressHoriz?.text = getString(R.string.PercentCompleted, "$progress%")
    }

    private fun hideOrSetValue(view: TextView?, valueText: String?, isToHide: Boolean) {
        // A null view is ignored. Hiding does not clear the text, so a hidden view keeps its old
        // value until it is shown again with a new one.
        view?.let {
            if (isToHide) {
                view.visibility = View.GONE
                return
            } else {
                view.visibility = View.VISIBLE
                view.text = valueText
            }
        }
    }

    private fun getDate(dateStringS: String?, dateObjectS: Date?): String {
        // Takes the string first and falls back to the Date; with neither, it returns an empty
        // string. A parse failure is logged and also gives an empty string.
        var dateString: String = ""
        try {
            if (dateStringS != null) {
                val date = formatter.parse(dateStringS)
                dateString = formatterOut.format(date)
            } else if (dateObjectS != null) {
                dateString = formatterOut.format(dateObjectS)
            } else {
                return dateString
            }
        } catch (e: Exception) {
            LogWrapper.e(TAG, "getDate failed: " + e.localizedMessage)
        }
        return dateString
    }

    private fun getProgressBarHorizValue(dateStart: String?): Float? {
        // Parses the request date as GMT, unlike getDate, which uses the default zone. The result
        // is the elapsed fraction of 15 minutes; for example, a start 90 s ago gives 90 / 900 =
        // 0.1. A future date gives null, and so does a null or unparsable date, through the catch.
        val timeFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        timeFormatter.timeZone = TimeZone.getTimeZone("GMT")

        return try {
            val timeStart = timeFormatter.parse(dateStart!!)?.time as Long
            val now = Date()
            val diffMilis = now.time - timeStart
            var progreSecValue: Float? = null
            var diffSecond = TimeUnit.MILLISECONDS.toSeconds(diffMilis)
            if (diffSecond >= 0)
                progreSecValue =
                    (TimeUnit.MILLISECONDS.toSeconds(diffMilis)).toFloat() / (15 * 60)
            progreSecValue
        } catch (e: Exception) {
            null
        }
    }

    private fun getProgressBarHorizPercentualeValue(progreSecValue: Float?): Int? {
        // Maps the fraction to a whole percentage. Values above 1 give 100, values from 0 to 1 are
        // scaled and truncated, so 0.1234 gives 12, and null stays null.
        return if (progreSecValue != null && progreSecValue as Float > 1) {
            100
        } else if (progreSecValue != null && progreSecValue as Float >= 0) {
            (progreSecValue as Float * 100).toInt()
        } else {
            null
        }
    }

    private fun setStepText(actualStepVal: String?, totalStepVal: String?) {
        // Both values must be present; for example, '3' and '5' show the Step string followed by
        // 3/5. Otherwise the step line is hidden.
        if (!actualStepVal.isNullOrEmpty() && !totalStepVal.isNullOrEmpty()) {
            tvStep?.text = "${getString(R.string.Step)} $actualStepVal/$totalStepVal"
            tvStep?.visibility = View.VISIBLE
        } else {
            tvStep?.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver!!)
    }

    override fun initializeFilter() {}
    override fun onBackPressed() {
        // The system back action and the top bar's back button both end in returnToOperationsList.
        onBackPressedHandler()
    }

    private fun onBackPressedHandler() {
        returnToOperationsList()
    }

    private fun addBtnView(
        btnName: String,
        viewLinearLayout: LinearLayout,
        btnAction: View.OnClickListener?
    ) {
        // attachToRoot false inflates with the container's layout params but leaves adding to the
        // explicit addView below. The listener goes on the inflated root, not on the inner Button,
        // and that root is what setEnabledView toggles.
        val vBtn = layoutInflater.inflate(R.layout.view_action_btn, viewLinearLayout, false)
        val btn = vBtn.findViewById<Button>(R.id.btn_screencode)
        btn.text = btnName
        vBtn.setOnClickListener(btnAction)
        viewLinearLayout.addView(vBtn)
    }

    fun returnToOperationsList(alreadyCompleted: Boolean = false) {
        // Cancels the shared timer before leaving, then returns RESULT_OK with the
        // already-completed flag, which defaults to false.
        countDownTimer?.cancel()
        val intent = Intent()
        intent.putExtra("com.ralroren.cobrainstallatori.OperationsActivity.IS_ALREADY_COMPLETED", alreadyCompleted)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Each view field below looks up its view on first read and keeps it. A read before
     * setContentView fails, because the non-null cast throws on a missing view.
     */
    internal val btnContainer: LinearLayout? by lazy {
        findViewById(R.id.layout_btn) as LinearLayout
    }

    private val btnRefresh: ImageView? by lazy {
        findViewById(R.id.im_action_refresh) as ImageView
    }

    private val layoutBase: View? by lazy {
        findViewById(R.id.layout_base) as View
    }

    private val title1: TextView? by lazy {
        findViewById(R.id.title_1) as TextView
    }

    private val text1Value: TextView? by lazy {
        findViewById(R.id.text_1_value) as TextView
    }

    private val title2: TextView? by lazy {
        findViewById(R.id.title_2) as TextView
    }

    private val text2Value: TextView? by lazy {
        findViewById(R.id.text_2_value) as TextView
    }

    private val tvStep: TextView? by lazy {
        findViewById(R.id.text_step) as TextView
    }

    private val layoutStatusHorizontal: View? by lazy {
        findViewById(R.id.layout_status_hor_view) as View
    }

    private val titleStatusOne: TextView? by lazy {
        findViewById(R.id.title_status_one) as TextView
    }

    private val textStatusOne: TextView? by lazy {
        findViewById(R.id.text_status_one) as TextView
    }

    private val layoutStatusTwo: View? by lazy {
        findViewById(R.id.ll_status_two) as View
    }

    private val titleStatusTwo: TextView? by lazy {
        findViewById(R.id.title_status_two) as TextView
    }

    private val textStatusTwo: TextView? by lazy {
        findViewById(R.id.text_status_two) as TextView
    }

    private val layoutStatusThree: View? by lazy {
        findViewById(R.id.ll_status_three) as View
    }

    private val titleStatusThree: TextView? by lazy {
        findViewById(R.id.title_status_three) as TextView
    }

    private val textStatusThree: TextView? by lazy {
        findViewById(R.id.text_status_three) as TextView
    }

    private val layoutDesc: View? by lazy {
        findViewById(R.id.layout_description_view) as View
    }

    private val titleDesc: TextView? by lazy {
        findViewById(R.id.title_desc) as TextView
    }

    private val textDesc: TextView? by lazy {
        findViewById(R.id.text_desc) as TextView
    }

    private val layoutProgressHoriz: View? by lazy {
        findViewById(R.id.layout_progress_horizontal) as View
    }

    private val progressHorizView: ProgressBar? by lazy {
        findViewById(R.id.progress_horizontal) as ProgressBar
    }

    private val textProgressHoriz: TextView? by lazy {
        findViewById(R.id.progress_horiz_text) as TextView
    }

    internal val layoutProgressCountdown: View? by lazy {
        findViewById(R.id.layout_progress_circle) as View
    }

    private val progressCountdownView: ProgressBar? by lazy {
        findViewById(R.id.progress_circle) as ProgressBar
    }

    internal val textProgressCountdown: TextView? by lazy {
        findViewById(R.id.progress_circle_text) as TextView
    }

    private val verificationViewRecycler: RecyclerView? by lazy {
        findViewById(R.id.view_recycler_verification) as RecyclerView
    }

    private val stepDetailViewRecycler: RecyclerView? by lazy {
        findViewById(R.id.view_recycler_stepdetail) as RecyclerView
    }

    private val llmapFragment: ConstraintLayout? by lazy {
        findViewById(R.id.ll_map_location) as ConstraintLayout
    }

    private val tvMapCoord: TextView? by lazy {
        findViewById(R.id.tv_map_coord) as TextView
    }

    /**
     * PARAM_ keys name entries of the screen code's flat additional-info map; EXTRA_ and STATE_
     * keys are intent extras and saved-state keys.
     */
    companion object {
        const val EXTRA_OPERATION_OBJ = "extraOperationObj"
        const val PARAM_VER_MODEL_CODE = "verification.model.code"
        const val PARAM_VER_MODEL_DESC = "verification.model.description"

        const val PARAM_VER_CREATION_DATE = "verification.creationDate"
        const val PARAM_VER_ERROR_MESSAGE = "verification.errorMessage"
        const val PARAM_VER_DEVICE_SERIAL_NUM = "verification.deviceSerialNumber"
        const val PARAM_VER_PLATFORM_CONTRACT_NUM = "verification.platformContractNumber"

        const val PARAM_VER_OUTCOME = "verification.outcome"
        const val PARAM_VER_OUTCOME_TEXT = "verification.outcomeText"

        const val PARAM_VER_TOTAL_STEP_NUM = "verification.totalStepNumber"
        const val PARAM_VER_CURRENT_STEP_NUM = "verification.currentStepNumber"

        const val PARAM_VER_STATUS = "verification.status"
        const val PARAM_VER_STATUS_TEXT = "verification.statusText"

        const val PARAM_VER_EXEC_CUR_STEP_STATUS = "verificationExecution.currentStep.status"
        const val PARAM_VER_EXEC_CUR_STEP_STATUS_TEXT =
            "verificationExecution.currentStep.statusText"
        const val PARAM_VER_EXEC_CUR_STEP_ERROR_MESS =
            "verificationExecution.currentStep.errorMessage"
        const val PARAM_VER_EXEC_CUR_STEP_START_DATE =
            "verificationExecution.currentStep.startDate"
        const val PARAM_VER_EXEC_CUR_STEP_DELAY_BEFORE =
            "verificationExecution.currentStep.delayBefore"
        const val PARAM_VER_EXEC_CUR_STEP_IS_DELAY_BEFORE_PASSED =
            "verificationExecution.currentStep.isDelayBeforePassed"
        const val PARAM_VER_EXEC_CUR_STEP_STEPMODEL_CODE =
            "verificationExecution.currentStep.stepModel.code"
        const val PARAM_VER_EXEC_CUR_STEP_STEPMODEL_DESC =
            "verificationExecution.currentStep.stepModel.description"
        const val PARAM_VER_EXEC_CUR_STEP_STEPMODEL_INSTRUCTIONS =
            "verificationExecution.currentStep.stepModel.instructions"
        const val PARAM_VER_EXEC_CUR_STEP_STEPMODEL_MESS_AFTER =
            "verificationExecution.currentStep.stepModel.messageAfter"
        const val PARAM_VER_EXEC_CUR_STEP_STEPMODEL_MESS_BEFORE =
            "verificationExecution.currentStep.stepModel.messageBefore"
        const val PARAM_COMMANDS_DET_REQUEST_DATE = "commandsDetail.requestDate"
        private const val STATE_OPERATION_CODE = "STATE_OPERATION_CODE"
        const val EXTRA_PLATE_NUMBER = "extraPlateNumber"
        const val EXTRA_SELECTED_OPERATION_CODE =
            "com.ralroren.cobrainstallatori.SELECTED_OPERATION_CODE"
        /**
         * Held in the companion, so one slot serves every instance. It holds either the 15-minute
         * progress timer or the delay countdown, and a cancel from any instance stops whichever is
         * running.
         */
        var countDownTimer: CountDownTimer? = null

        /**
         * Table VerificationEvaluation contract
         */
        const val PARAM_VER_EVALUATION_COUNT = "verificationEvaluationCount"

        /**
         * Table StepDetail contract
         */
        const val PARAM_STEP_DETAIL_COUNT = "stepDetailsCount"

        /**
         * Indicates if there is a running [ScreenCodeActivity] in the foreground
         */
        var isActivityVisible = false

        /**
         * Read and cleared in onResume, which then runs the countdown finish action.
         */
        var needsToPerformOnCountDownFinishAction = false
        /**
         * Preference keys for the countdown's begin and end epoch millis; a begin of 0 means no
         * countdown.
         */
        const val BEGIN_COUNTDOWN_MILLIS = "BEGIN_COUNTDOWN_MILLIS"
        const val END_COUNTDOWN_MILLIS = "END_COUNTDOWN_MILLIS"
    }

    /**
     * AsyncTaskLoader for the [OperationScreenCode] of an operation.
     */
    private class ScreenCodeLoader(
        private var context: FragmentActivity,
        private val operationCode: Long
    ) :
        AsyncTaskLoader<OperationScreenCode?>(context) {
        /**
         * Last result of this loader, kept through deliverResult so that onStartLoading can hand
         * it back without a new request. A restartLoader creates a fresh loader with an empty
         * cache.
         */
        private var operationScreenCode: OperationScreenCode? = null
        val TAG = ScreenCodeActivity::class.java.toString()

        /**
         * Points the dialogs and finish calls at the activity now showing this loader's results, as
         * the loader outlives the activity that created it on a configuration change.
         */
        fun setActivity(context: FragmentActivity) {
            this.context = context
        }

        /**
         * Runs on a background thread. Every caught failure is logged. Session and account
         * failures end in login or an app reset, while the locked, web service and database cases
         * show an alert whose confirm finishes the activity.
         */
        override fun loadInBackground(): OperationScreenCode? {
            try {
                operationScreenCode = MosServices.getScreenCode(operationCode)
            } catch (e: ResourceRequestException) {
                LogWrapper.e(TAG, e.localizedMessage)
                // The session ends and the logout broadcast reaches listeners such as this
                // activity; then login opens with CLEAR_TOP. No return follows, so the method
                // falls through to return the cached field, which may hold an earlier result.
                CobraApplication.finishSession()
                val intent = Intent()
                intent.action = context.getString(R.string.action_logout)
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                val goLogin = Intent(context, LoginActivity::class.java)
                goLogin.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                context.startActivity(goLogin)
                context.finish()
            } catch (e: OperationLockedException) {
                LogWrapper.e(TAG, e.localizedMessage)
                // The locked message appends the error code in parentheses, and null is returned,
                // which onLoadFinished ignores.
                val msg =
                    context.resources.getString(R.string.tests_operation_locked_msg_android) + "( " + e.errorCode + " )";
                ViewUtils.showAlertDialog(context, "Errore", msg) { context.finish() }
                return null
            } catch (e: WrongLoginException) {
                LogWrapper.e(TAG, e.localizedMessage)
                // Wrong login, forbidden and expired session share one handling: an alert with the
                // error code whose confirm resets the app. Like ResourceRequestException, they
                // fall through to the cached field.
                ViewUtils.showAlertDialog(
                    context, "Errore", e.errorCode
                ) { CobraApplication.resetApp(context) }
            } catch (e: ForbiddenException) {
                LogWrapper.e(TAG, e.localizedMessage)
                ViewUtils.showAlertDialog(
                    context, "Errore", e.errorCode
                ) { CobraApplication.resetApp(context) }
            } catch (e: SessionExpiredException) {
                LogWrapper.e(TAG, e.localizedMessage)
                ViewUtils.showAlertDialog(
                    context, "Errore", e.errorCode
                ) { CobraApplication.resetApp(context) }
            } catch (e: WebServiceException) {
                LogWrapper.e(TAG, e.localizedMessage)
                // Web service and database failures return null after an alert whose confirm
                // finishes the activity.
                ViewUtils.showAlertDialog(
                    context, "Errore", e.message
                ) { context.finish() }
                return null
            } catch (e: ContentProviderException) {
                LogWrapper.e(TAG, e.localizedMessage)
                ViewUtils.showAlertDialog(
                    context, "Errore", "Errore nel database"
                ) { context.finish() }
                return null
            }
            return operationScreenCode
        }

        override fun onStartLoading() {
            // A cached result is redelivered at once; otherwise a request starts. This is what
            // lets a re-created activity get the old screen code from initLoader without a new
            // call.
            if (operationScreenCode != null) {
                deliverResult(operationScreenCode)
            } else forceLoad()
        }

        override fun deliverResult(data: OperationScreenCode?) {
            // Caching here, not only in loadInBackground, keeps the delivered value for the next
            // onStartLoading.
            operationScreenCode = data
            super.deliverResult(data)
        }

        override fun onStopLoading() {
            // Stopping cancels a running load; the cache stays, so a later start redelivers it.
            cancelLoad()
        }

        companion object {
            /**
             * Bundle keys shared by the activity's bundles and onCreateLoader.
             */
            const val PARAM_KEY_OPERATION_CODE =
                "com.ralroren.cobrainstallatori.ScreenCodeLoader.OPERATION_CODE"
            const val PARAM_KEY_SHOW_LOADING =
                "com.ralroren.cobrainstallatori.ScreenCodeLoader.SHOW_LOADING"
        }
    }

    /**
     * AsyncTaskLoader that executes an action on an operation.
     */
    private class ExecuteOperationLoader(
        private val context: FragmentActivity,
        private val operationCode: Long,
        private val actionBtnValue: String
    ) :
        AsyncTaskLoader<ExecuteOperation?>(context) {
        /**
         * Cached reply. Since the activity uses restartLoader for every action after the first,
         * each tap gets a fresh loader and a new request, while a reattach after rotation
         * redelivers this value.
         */
        private var executeOperation: ExecuteOperation? = null
        val TAG = ScreenCodeActivity::class.java.toString()

        /**
         * Posts the pressed action for the operation. Failures are handled as in ScreenCodeLoader,
         * including the fall-through to the cached field for the session and account cases.
         */
        override fun loadInBackground(): ExecuteOperation? {
            try {
                executeOperation = MosServices.getExecuteOperationAction(operationCode, actionBtnValue)
            } catch (e: ResourceRequestException) {
                LogWrapper.e(TAG, e.localizedMessage)
                CobraApplication.finishSession()
                val intent = Intent()
                intent.action = context.getString(R.string.action_logout)
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                val goLogin = Intent(context, LoginActivity::class.java)
                goLogin.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                context.startActivity(goLogin)
                context.finish()
            } catch (e: OperationLockedException) {
                LogWrapper.e(TAG, e.localizedMessage)
                val msg =
                    context.resources.getString(R.string.tests_operation_locked_msg_android) + "( " + e.errorCode + " )";
                ViewUtils.showAlertDialog(context, "Errore", msg) { context.finish() }
                return null
            } catch (e: WrongLoginException) {
                LogWrapper.e(TAG, e.localizedMessage)
                ViewUtils.showAlertDialog(
                    context, "Errore", e.errorCode
                ) { CobraApplication.resetApp(context) }
            } catch (e: ForbiddenException) {
                LogWrapper.e(TAG, e.localizedMessage)
                ViewUtils.showAlertDialog(
                    context, "Errore", e.errorCode
                ) { CobraApplication.resetApp(context) }
            } catch (e: SessionExpiredException) {
                LogWrapper.e(TAG, e.localizedMessage)
                ViewUtils.showAlertDialog(
                    context, "Errore", e.errorCode
                ) { CobraApplication.resetApp(context) }
            } catch (e: WebServiceException) {
                LogWrapper.e(TAG, e.localizedMessage)
                ViewUtils.showAlertDialog(
                    context, "Errore", e.message
                ) { context.finish() }
                return null
            } catch (e: ContentProviderException) {
                LogWrapper.e(TAG, e.localizedMessage)
                ViewUtils.showAlertDialog(
                    context, "Errore", "Errore nel database"
                ) { context.finish() }
                return null
            }
            return executeOperation
        }

        override fun onStartLoading() {
            // Same cache-or-request rule as the screen-code loader, so only a new loader instance
            // sends the action again.
            if (executeOperation != null) {
                deliverResult(executeOperation)
            } else forceLoad()
        }

        override fun deliverResult(data: ExecuteOperation?) {
            executeOperation = data
            super.deliverResult(data)
        }

        override fun onStopLoading() {
            cancelLoad()
        }

        companion object {
            const val PARAM_KEY_OPERATION_CODE =
                "com.ralroren.cobrainstallatori.ExecuteOperationLoader.OPERATION_CODE"
            const val PARAM_KEY_ACTION_BTN =
                "com.ralroren.cobrainstallatori.ExecuteOperationLoader.ACTION_BTN"
        }
    }

    /**
     * AsyncTaskLoader for the validation [Practice] of an operation.
     */
    private class ValidationsLoader(
        private val context: FragmentActivity,
        private val operationCode: Long
    ) :
        AsyncTaskLoader<Practice?>(context) {
        val TAG = ScreenCodeActivity::class.java.toString()
        /**
         * Fetches all validations and returns the first Practice whose operationCode equals this
         * loader's code; other element types are skipped. Null means either no match or a failure
         * already reported by a dialog, and both lead onLoadFinished to the alert path.
         */
        override fun loadInBackground(): Practice? {
            try {
                val validations = MosServices.getValidations()
                for (iFilterableElement in validations) {
                    if (iFilterableElement is Practice) {
                        if (operationCode == iFilterableElement.operationCode) {
                            return iFilterableElement
                        }
                    }
                }
            } catch (e: ResourceRequestException) {
                LogWrapper.e(TAG, e.localizedMessage)
                CobraApplication.finishSession()
                val intent = Intent()
                intent.action = context.getString(R.string.action_logout)
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                val goLogin = Intent(context, LoginActivity::class.java)
                goLogin.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                context.startActivity(goLogin)
                context.finish()
            } catch (e: OperationLockedException) {
                LogWrapper.e(TAG, e.localizedMessage)
                val msg =
                    context.resources.getString(R.string.tests_operation_locked_msg_android) + "( " + e.errorCode + " )";
                ViewUtils.showAlertDialog(context, "Errore", msg) { context.finish() }
                return null
            } catch (e: WrongLoginException) {
                LogWrapper.e(TAG, e.localizedMessage)
                ViewUtils.showAlertDialog(
                    context, "Errore", e.errorCode
                ) { CobraApplication.resetApp(context) }
            } catch (e: ForbiddenException) {
                LogWrapper.e(TAG, e.localizedMessage)
                ViewUtils.showAlertDialog(
                    context, "Errore", e.errorCode
                ) { CobraApplication.resetApp(context) }
            } catch (e: SessionExpiredException) {
                LogWrapper.e(TAG, e.localizedMessage)
                ViewUtils.showAlertDialog(
                    context, "Errore", e.errorCode
                ) { CobraApplication.resetApp(context) }
            } catch (e: WebServiceException) {
                LogWrapper.e(TAG, e.localizedMessage)
                ViewUtils.showAlertDialog(
                    context, "Errore", e.message
                ) { context.finish() }
                return null
            } catch (e: ContentProviderException) {
                LogWrapper.e(TAG, e.localizedMessage)
                ViewUtils.showAlertDialog(
                    context, "Errore", "Errore nel database"
                ) { context.finish() }
                return null
            }
            return null
        }

        override fun onStartLoading() {
            // No result is cached, so every start, including a return to the started state, runs
            // the request again.
            forceLoad()
        }

        override fun onStopLoading() {
            cancelLoad()
        }

        companion object {
            /**
             * The title and message keys are written by doValidationAvailableLoader but never read
             * back by the loader.
             */
            const val PARAM_KEY_OPERATION_CODE =
                "com.ralroren.cobrainstallatori.ValidationLoader.OPERATION_CODE"
            const val PARAM_KEY_DIALOG_FIELD_TITLE =
                "com.ralroren.cobrainstallatori.ValidationLoader.DIALOG_FIELD_TITLE"
            const val PARAM_KEY_DIALOG_FIELD_MSG =
                "com.ralroren.cobrainstallatori.ValidationLoader.DIALOG_FIELD_MSG"
        }
    }
}
