/*
 * Screen where the user types notes for a planned action and picks a reason or a date range, then
 * sends them. optionType selects the server call: refused, missed or reject. onCreate wires the
 * views and reads the operation code, option type and date-change flag from the saved state or the
 * intent extras. For non-reject types it starts a loader whose map of reasons is shown in a
 * spinner by updateView. Tapping a date field opens an inline DatePicker, and the select button
 * copies the picked day into beginDate or endDate. verifyData runs after every edit to enable the
 * save button, and on save SavePlannedActionStatusTask calls MosServices in the background and
 * then finishes the activity. A logout broadcast also finishes it.
 */
package com.ralroren.cobrainstallatori.feature.plannedactions.actions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.common.TopBarFragmentActivity;
import com.ralroren.cobrainstallatori.customview.AlertDialogFragment;
import com.ralroren.cobrainstallatori.customview.ConfirmDialogFragment;
import com.ralroren.cobrainstallatori.customview.LoadingDialog;
import com.ralroren.cobrainstallatori.feature.massiveinstallations.CarAdapter;
import com.ralroren.cobrainstallatori.feature.menu.MenuSectionType;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.preferences.PFmanager;
import com.ralroren.cobrainstallatori.roles.FunctionType;
import com.ralroren.cobrainstallatori.utils.DateUtils;
import com.ralroren.cobrainstallatori.utils.LoaderResult;
import com.ralroren.cobrainstallatori.utils.LogWrapper;
import com.ralroren.cobrainstallatori.utils.MenuUtility;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlannedActionDetailMoreActivity extends TopBarFragmentActivity implements LoaderManager.LoaderCallbacks<LoaderResult<Map<Integer, String>>> {

	/**
	 * Intent extras read in onCreate and onNewIntent: the operation code as a long, the option
	 * type as the toString of a PlannedActionDetailActivity.ACTIONS value, and whether the date
	 * checkbox row may be shown.
	 */
	public static final String EXTRA_SELECTED_OPERATION_CODE = "com.ralroren.cobrainstallatori.SELECTED_OPERATION_CODE";
	public static final String EXTRA_SELECTED_OPTION_TYPE = "com.ralroren.cobrainstallatori.SELECTED_OPTION_TYPE";
	public static final String EXTRA_SELECTED_DATA_CHANGE_ENABLED = "com.ralroren.cobrainstallatori.ATA_CHANCGE_ENABLED";
	/**
	 * Instance state keys, all written together by onSaveInstanceState.
	 */
	private static final String KEY_OPTION_TYPE = "KEY_OPTION_TYPE";
	private static final String KEY_OPERATION_CODE = "KEY_OPERATION_CODE";
	private static final String KEY_DATA_CHANGE_ENABLED = "KEY_DATA_CHANGE_ENABLED";
	/**
	 * The same id starts or restarts the reason loader and is matched in onLoadFinished and
	 * onLoaderReset.
	 */
	private static final int PLANNEDACTION_DETAIL_MORE_LOADER_ID = R.id.plannedactions_detail_more_loader_id;

	private static final String TAG = PlannedActionDetailMoreActivity.class.toString();

	Button homeButton;
	Button backButton;
	Button saveButton;
	Button selectDateButton;

	private BroadcastReceiver logoutReceiver;

	private LoadingDialog loadingDialog;
	private LinearLayout mainContainer;

	private LinearLayout dateContainer;

	private CarAdapter reasonAdapter;

	private AlertDialogFragment msgBox;
	private Spinner spReasons;
	private TextView txtBeginDate;
	private TextView txtEndDate;
	CheckBox checkDate;
	LinearLayout checkContainer;
	
	/**
	 * Set only by the picker's select button, and sent only while dateAvailable is true.
	 */
	private Date beginDate = null;
	private Date endDate  = null;
	
	/**
	 * True while the date checkbox is ticked. It makes verifyData check the dates and saveNotes
	 * send them, and it makes back ask for confirmation.
	 */
	private boolean dateAvailable  = false;
	/**
	 * Lets the date checkbox row show for SAVE_REJECT, and stays true when no extra or saved value
	 * is given.
	 */
	private boolean dataChangeEnbaled  = true;
	
	private EditText txtPlanedActionNotes = null;
	private LinearLayout reasonContainer;


	/**
	 * Records which text field opened the picker, so the select button knows which date to fill.
	 */
	private static enum DATE_TYPE{
		BEGIN,
		END
	}
	/**
	 * Reason id to description, in load order. The loader result replaces it, and modifyReasons
	 * may put a blank -1 entry first.
	 */
	private Map<Integer,String> reasons = new LinkedHashMap<Integer, String>();
	private DATE_TYPE dateType = null;
	
	/**
	 * Boxed, so onSaveInstanceState can tell whether a code was received.
	 */
	Long operationCode;
	String optionType;
	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreateLoader replaces this dialog before a load, and onLoadFinished dismisses it.
		loadingDialog = new LoadingDialog();
		setContentView(R.layout.activity_plannedaction_detail_more);
		
		
		

		msgBox = new AlertDialogFragment();
		// This must run before any verifyData call, because verifyData enables or disables the
		// saveButton found here.
		initBottomButton();
		
		mainContainer = (LinearLayout) findViewById(R.id.planned_action_main_container);
		
		
		selectDateButton = (Button)findViewById(R.id.planned_actions_select_date);
		selectDateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				DatePicker dp = (DatePicker)findViewById(R.id.planned_action_data_picker);
				// The picked day comes with the current time of day, from getDateFromDatePicker.
				Date choosenDate = PlannedActionDetailMoreActivity.getDateFromDatePicker(dp);
				
				// With no dateType set, nothing is stored and the picker is still hidden.
				if(dateType!=null && dateType==DATE_TYPE.BEGIN) {
					beginDate = choosenDate;
					txtBeginDate.setText(DateUtils.parseDate("dd/MM/yyyy", beginDate));
					// Updates only the save button state, with no error popup.
					verifyData(true, false, true);
				} else if(dateType!=null && dateType==DATE_TYPE.END) {
					endDate =  choosenDate;
					txtEndDate.setText(DateUtils.parseDate("dd/MM/yyyy", endDate));
					verifyData(true, false, true);
				}
				
				hideDataPicker();
			}
		});
		
		txtPlanedActionNotes = (EditText)findViewById(R.id.txt_planned_action_notes);
		txtPlanedActionNotes.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Both branches give the same result, because verifyData checks dates only when
				// dateAvailable is true.
				if (dateAvailable){
					verifyData(true, false, true);
				}else{	
					verifyData(false, false, true);
				}

			}



			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}


			@Override
			public void afterTextChanged(Editable s) {


			}
		});
		
		
		
		reasonContainer = (LinearLayout) findViewById(R.id.planned_actions_resons_conateiner);
		dateContainer = (LinearLayout) findViewById(R.id.planned_actions_data_values_container);
		checkContainer = (LinearLayout) findViewById(R.id.planned_actions_date_check_container);
		
		checkDate = (CheckBox)findViewById(R.id.checkBox_enable_data_change);
		checkDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is read from the checkbox, so the two stay in step. It is not saved in
				// the instance state, so it starts false again after recreation.
				dateAvailable = checkDate.isChecked();
				// The save state is recomputed either way: ticking can make a missing date fail,
				// and unticking drops the date checks.
				if(dateAvailable) {
					dateContainer.setVisibility(View.VISIBLE);
					verifyData(true, false, true);
				} else {
					dateContainer.setVisibility(View.GONE);
					verifyData(true, false, true);
				}
			}
		});
		


		txtBeginDate = (TextView) findViewById(R.id.planned_actions_date_from_value);
		txtBeginDate.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dateType = DATE_TYPE.BEGIN;
				// earliest selectable date is tomorrow
				Calendar calendar = new GregorianCalendar();
				calendar.setTime(new Date());
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				// Reopening starts on the earlier choice, and showDataPicker moves to the minimum
				// if that choice is now before it.
				if(beginDate == null) {
					showDataPicker(calendar.getTime(), calendar.getTime());
					
				} else {
					showDataPicker(beginDate, calendar.getTime());
				}
			}
		});

		txtEndDate = (TextView) findViewById(R.id.planned_actions_date_to_value);
		txtEndDate.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dateType = DATE_TYPE.END;
				Date datePicked = null;
				Calendar calendar;
				// Example: a begin date of 5 March gives a minimum of 6 March, and with no begin
				// date, today 10 March gives 11 March.
				if(beginDate != null) {
					datePicked = beginDate;
				} else {
					datePicked = new Date(); 
				}
				// end date must be at least one day after the begin date (or today)
				calendar = new GregorianCalendar();
				calendar.setTime(datePicked);
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				datePicked = calendar.getTime();
				// An end date already earlier than the new minimum opens on the minimum.
				if(endDate == null) {
					showDataPicker(datePicked, datePicked);
				} else {
					showDataPicker(endDate, datePicked);
				}
			}
		});
		
		final Spinner spinner = (Spinner) findViewById(R.id.spn_planned_reason);

		reasonAdapter = new CarAdapter(this, R.layout.standard_spinner_item);
		spinner.setAdapter(reasonAdapter);
		spReasons = spinner;
		overridePendingTransition(R.anim.animation_enter, R.anim.animation_exit);
		// Finishes on the logout action, and onDestroy unregisters the receiver.
		logoutReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d("onReceive", "Logout in progress");
				finish();
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(this.getString(R.string.action_logout));
		LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, intentFilter);

		/**  INIT PARAMS FROM BUNDLE OR FROM ACTIVITY PARAMS */
		if(savedInstanceState != null) {
			// On recreation the saved values are used and the intent extras are not read again.
			if(savedInstanceState.containsKey(KEY_OPERATION_CODE)) {
				operationCode = savedInstanceState.getLong(KEY_OPERATION_CODE);
			}
			if(savedInstanceState.containsKey(KEY_OPTION_TYPE)) {
				optionType = savedInstanceState.getString(KEY_OPTION_TYPE);
			}
			if(savedInstanceState.containsKey(KEY_DATA_CHANGE_ENABLED)) {
				dataChangeEnbaled = savedInstanceState.getBoolean(KEY_DATA_CHANGE_ENABLED);
			}
			
		} else {
			// On first launch, missing extras leave operationCode and optionType null and
			// dataChangeEnbaled true.
			final Bundle bundle = getIntent().getExtras();
			if(bundle != null) {
				if(bundle.containsKey(EXTRA_SELECTED_OPERATION_CODE)) {
					operationCode = bundle.getLong(EXTRA_SELECTED_OPERATION_CODE);
				}
				if(bundle.containsKey(EXTRA_SELECTED_OPTION_TYPE)) {
					optionType = bundle.getString(EXTRA_SELECTED_OPTION_TYPE);
				}
				if(bundle.containsKey(EXTRA_SELECTED_DATA_CHANGE_ENABLED)) {
					dataChangeEnbaled = bundle.getBoolean(EXTRA_SELECTED_DATA_CHANGE_ENABLED);
				}
			}
		}
		
		showTopBarOptionsButton();
		showTopBarNotifications();
		setTopBarBackButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		showTopBarSosIcon();
		
		if(savedInstanceState != null) {
			// Reads the same three keys a second time and passes the bundle to
			// super.onRestoreInstanceState.
			restoreActivityState(savedInstanceState);
		}

		/** INIT VIEW COMPONENT CONTENTS */
		Bundle bundle = new Bundle();
		// operationCode is unboxed here, so it must already come from the extras or the saved
		// state.
		bundle.putLong("OPERATION_CODE", operationCode);
		bundle.putString("REASON_TYPE", optionType);
		// For SAVE_REJECT no reasons are loaded (onCreateLoader has no loader for it, and the
		// LoaderManager refuses a null one). The map stays empty and the reason row stays hidden.
		if(optionType != null && !optionType.equals(PlannedActionDetailActivity.ACTIONS.SAVE_REJECT.toString())) {
			((PlannedActionsMissedOperationReasonLoader) getSupportLoaderManager().initLoader(PLANNEDACTION_DETAIL_MORE_LOADER_ID, bundle, this)).setActivity(this);
		}
		
		// The date checkbox row appears only for SAVE_REJECT when date changes are enabled.
		if(optionType!=null && optionType.equals(PlannedActionDetailActivity.ACTIONS.SAVE_REJECT.toString()) && dataChangeEnbaled) {
			checkContainer.setVisibility(View.VISIBLE);
		} else {
			checkContainer.setVisibility(View.GONE);
		}
		
		// The date fields stay hidden until the checkbox is ticked.
		dateContainer.setVisibility(View.GONE);
		
		// The reasons map is still empty here, so the reason row is hidden until the loader
		// delivers.
		updateView();
		// Notes start empty, so the save button starts disabled.
		verifyData(true, false, true);
		
		/** INIT MENU **/
		setDrawerItemCallbacks(MenuUtility.getNewDrawerItemCallbacks(PlannedActionDetailMoreActivity.this, MenuSectionType.PLANNED_ACTIONS, loadingDialog, true));
		
	}

	/**
	 * Month is 0-based, as Calendar.set expects. The result keeps the current hours, minutes and
	 * seconds, not midnight.
	 */
	private static Date getDateFromDatePicker(DatePicker datePicker){
	      int day = datePicker.getDayOfMonth();
	      int month = datePicker.getMonth();
	      int year =  datePicker.getYear();

	      Calendar calendar = Calendar.getInstance();
	      calendar.set(year, month, day);

	      return calendar.getTime();
	}
	/**
	 * The save button is wired and shown only when PFmanager reports MOS_SCHEDULED_OPERATION_SAVE
	 * as enabled. Otherwise it is hidden, and home stays visible.
	 */
	private void initBottomButton() {
		homeButton = (Button) findViewById(R.id.bt_home);
		backButton = (Button) findViewById(R.id.bt_back);
		saveButton = (Button) findViewById(R.id.bt_save);
		saveButton.setText(R.string.save);

		if (PFmanager.getInstance().isFunctionEnabled(FunctionType.MOS_SCHEDULED_OPERATION_SAVE)) {
			saveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onSavePressed();
				}
			});
			homeButton.setVisibility(android.view.View.GONE);
			saveButton.setVisibility(android.view.View.VISIBLE);
		} else {
			backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			saveButton.setVisibility(android.view.View.GONE);
		}

		// Whatever the branch above, back always ends in onBackPressed.
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		LogWrapper.d("instance state saved!");
		// Nothing is written without an operation code, so a recreation then keeps the field
		// defaults.
		if(operationCode != null) {
			outState.putLong(KEY_OPERATION_CODE, operationCode);
			outState.putString(KEY_OPTION_TYPE, optionType);
			outState.putBoolean(KEY_DATA_CHANGE_ENABLED, dataChangeEnbaled);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Called from onCreate with a non-null bundle, after the keys have already been read there.
	 */
	protected void restoreActivityState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		LogWrapper.d("restoring Activity state ...");
		if(savedInstanceState.containsKey(KEY_OPERATION_CODE)) {
			this.operationCode = savedInstanceState.getLong(KEY_OPERATION_CODE);
		}
		if(savedInstanceState.containsKey(KEY_OPTION_TYPE)) {
			this.optionType = savedInstanceState.getString(KEY_OPTION_TYPE);
		}
		if(savedInstanceState.containsKey(KEY_DATA_CHANGE_ENABLED)) {
			dataChangeEnbaled = savedInstanceState.getBoolean(KEY_DATA_CHANGE_ENABLED);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);

		Bundle args = intent.getExtras();
		// Only an intent carrying an operation code replaces the state; any other intent leaves
		// the screen as it is.
		if (args!= null && args.containsKey(EXTRA_SELECTED_OPERATION_CODE)) {
			/** INIT PARAMS */
			this.operationCode = args.getLong(EXTRA_SELECTED_OPERATION_CODE);
			// Unlike onCreate, missing extras here give null and false instead of keeping the
			// previous values.
			this.optionType = args.getString(EXTRA_SELECTED_OPTION_TYPE);
			this.dataChangeEnbaled = args.getBoolean(EXTRA_SELECTED_DATA_CHANGE_ENABLED);

			/** INIT VIEW COMPONENT CONTENTS */
			Bundle bundle = new Bundle();
			bundle.putLong("OPERATION_CODE", operationCode);
			bundle.putString("REASON_TYPE", optionType);
			// restartLoader drops the previous loader's result and loads reasons for the new code
			// and type.
			if(optionType != null && !optionType.equals(PlannedActionDetailActivity.ACTIONS.SAVE_REJECT.toString())) {
				getSupportLoaderManager().restartLoader(PLANNEDACTION_DETAIL_MORE_LOADER_ID, bundle,PlannedActionDetailMoreActivity.this);
			}
		}

	}


	@Override
	public Loader<LoaderResult<Map<Integer, String>>> onCreateLoader(int id, final Bundle args) {
		Loader<LoaderResult<Map<Integer, String>>> ret = null;
		/** CHECK LOADER ARGS */
		if(args == null) {
			throw new IllegalArgumentException("Operation code is required to init Operation Loader ");
		}
		// reasons are loaded only for non-reject actions
		if(optionType != null && !optionType.equals(PlannedActionDetailActivity.ACTIONS.SAVE_REJECT.toString())) {
			if(operationCode != null ) {
				// A fresh dialog is shown for each load when a code is set.
				loadingDialog = new LoadingDialog();
				loadingDialog.show(PlannedActionDetailMoreActivity.this);
				LogWrapper.w(TAG, "Reloading from server operation");
			} else {
				LogWrapper.w(TAG, "Loading operations phases from DB;");
			}
			
	
			// Values come from the loader args, not from the fields.
			long opCode = args.getLong("OPERATION_CODE");
			String reasonType = args.getString("REASON_TYPE");
			
			ret = new PlannedActionsMissedOperationReasonLoader(this, opCode, reasonType);
		}
		return ret;
	}

	@Override
	public void onLoadFinished(Loader<LoaderResult<Map<Integer, String>>> loader, LoaderResult<Map<Integer, String>> data) {
		switch(loader.getId()) {
			case PLANNEDACTION_DETAIL_MORE_LOADER_ID: {
				// An error or null result keeps the previous reasons and skips the redraw.
				if(data != null && !data.isError()) {
					if(data.getData() != null) {
						reasons = new LinkedHashMap<Integer, String>();
						reasons = data.getData();
					}
					LogWrapper.w(TAG, "Operation loaded from server");
					updateView();
				}				
				break;
			}
		}
		// The dialog is dismissed for every finished load, errors included.
		loadingDialog.dismiss();
	}

	@Override
	public void onLoaderReset(Loader<LoaderResult<Map<Integer, String>>> loader) {
		switch(loader.getId()) {
		case PLANNEDACTION_DETAIL_MORE_LOADER_ID: {
			// Redraws from the current reasons map, which is not cleared.
			updateView();
		}
			break;
		}

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
	}
	
	@Override
    public void onBackPressed() {

        // Leaves at once only with empty notes and the date checkbox unticked. Otherwise a
        // confirmation dialog appears, and only its confirm answer exits.
        if (TextUtils.isEmpty(txtPlanedActionNotes.getText()) && !dateAvailable) {
            exit();
        } else {

            final ConfirmDialogFragment.OnCancelListener onCancelListener = new ConfirmDialogFragment.OnCancelListener() {
                @Override
                public void onCancel() {
                    Log.d(TAG, "Stay here!");
                }
            };

            final AlertDialogFragment.OnConfirmListener onConfirmListener = new AlertDialogFragment.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    exit();
                }
            };

            openPopup(onConfirmListener, onCancelListener);
        }
    }
	
	private void exit() {

        // Releases the operation lock held through CobraApplication before closing.
        CobraApplication.unlockLastLockedOperation();
        
        finish();
    }
	
	/**
	 * The title, message and button texts reach ConfirmDialogFragment through its argument bundle,
	 * and the dialog is added under the alert tag.
	 */
	private void openPopup(final AlertDialogFragment.OnConfirmListener onConfirmListener, final ConfirmDialogFragment.OnCancelListener onCancelListener) {
        ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();

        confirmDialogFragment.setOnConfirmListener(onConfirmListener);
        confirmDialogFragment.setOnCancelListener(onCancelListener);

        Bundle bundle = new Bundle();
        bundle.putString("title", this.getString(R.string.qi_confirm_exit_dialog_title_android));
        bundle.putString("msg", this.getString(R.string.qi_confirm_exit_message_free));
        bundle.putString("FIELD_CONFIRM_BUTTON_TEXT", this.getString(R.string.yes));
        bundle.putString("FIELD_CANCEL_BUTTON_TEXT", this.getString(R.string.no));

        confirmDialogFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().add(confirmDialogFragment, this.getString(R.string.tag_alert_dialog_fragment)).commit();
    }

	/**
	 * Same checks as the field listeners, but failures open an error popup, and saveNotes runs
	 * only when they pass.
	 */
	public void onSavePressed() {
		if(dateAvailable) {
			if(verifyData(true, true, true))
				saveNotes();
		} else {
			if(verifyData(false, true, true))
				saveNotes();
		}
	}

	// adds an empty entry so that no reason is preselected when several are available
	private void modifyReasons() {
		// Example: {3:A, 7:B} becomes {-1:"", 3:A, 7:B}, while a single {3:A} stays as it is. The
		// containsKey check keeps a second blank out on repeat calls.
		if(reasons != null && reasons.size() > 1) {
			if(!reasons.containsKey(-1)) {
				Map<Integer,String> withBlank = new LinkedHashMap<Integer, String>();
				withBlank.put(-1, "");
				withBlank.putAll(reasons);
				reasons = withBlank;
			}
		}
	}
	private void updateView() {
		modifyReasons();
		try {
			
			// With one reason or none the spinner is hidden and its items are left unchanged.
			if(reasons!=null && reasons.size()>1) {
				List<Object> data = new ArrayList<Object>();
				// Keys are unboxed, and the blank entry has id -1.
				for (int key : reasons.keySet()) {
					ReasonData reason = new ReasonData();
					reason.reasonId = key;
					reason.reasonDescription = reasons.get(key);
					data.add(reason);
				}
				reasonAdapter.setItems(data);
				
				spReasons.setVisibility(View.VISIBLE);
				reasonContainer.setVisibility(View.VISIBLE);
			} else {
				spReasons.setVisibility(View.GONE);
				reasonContainer.setVisibility(View.GONE);
			}
		}catch (Exception e) {
	        Log.d(TAG, e.getLocalizedMessage(), e);
	    }

		
	}

	private void saveNotes() {
		SavePlannedActionStatusTask task = new SavePlannedActionStatusTask();
		loadingDialog.show(this);
		DataToSend data= new DataToSend();
		// The task runs only when there are notes, which verifyData has already required.
		if(txtPlanedActionNotes.getText() != null && !TextUtils.isEmpty(txtPlanedActionNotes.getText())) {
			data.notes = txtPlanedActionNotes.getText().toString();
			data.operationCode = operationCode;
			data.optionType = optionType;
			// reasonId stays null when nothing is selected or the blank -1 entry is, because only
			// positive ids are sent.
			if(!spReasons.getAdapter().isEmpty() && spReasons.getSelectedItem() != null) {
				final ReasonData selectedReason= (ReasonData) spReasons.getSelectedItem();
				if(selectedReason!= null && selectedReason.reasonId>0) {
					data.reasonId = Long.valueOf(selectedReason.reasonId);
				}
			}
			// Dates are sent only while the checkbox is ticked, and stay null otherwise.
			if(dateAvailable) {
				data.beginDate = beginDate;
				data.endtDate = endDate;
			}
			task.execute(data);
		}
	}

	

	/**
	 * 
	 * @param requireDates check data
	 * @param onClickSave show an error popup when the data are not valid
	 * @param enableSaveButton enable the save button according to the result
	 * @return  true if the data are valid
	 */
	private boolean verifyData(boolean requireDates, boolean onClickSave, boolean enableSaveButton) {
		boolean fail = false;
		String messageFail = "";
		
		// Checks run in order and the first failure sets the message: one date without the other,
		// then an end not after the begin, then both dates missing, then empty notes. Example: a
		// begin date alone fails with the dates-required message.
		if(requireDates && dateAvailable) {
			if(((this.beginDate == null) && (this.endDate != null)) || 
					((this.beginDate != null) && (this.endDate == null))) {
				messageFail = getString(R.string.plannedactions_reason_dates_required_android);
				fail = true;
			}
			// Reaching here with beginDate set means endDate is set too, because the check above
			// failed otherwise.
			if(!fail && this.beginDate != null && this.beginDate.getTime() >= this.endDate.getTime()) {
				messageFail = getString(R.string.plannedactions_reason_end_date_greater_begin_date);
				fail = true;
			}
			// Catches both dates missing while the checkbox is ticked.
			if(! fail && dateAvailable && (endDate == null || this.beginDate == null)) {
				messageFail = getString(R.string.plannedactions_reason_dates_required_android);
				fail = true;
			}
		}
		// Notes are required for every option type.
		if(!fail && TextUtils.isEmpty(txtPlanedActionNotes.getText())) {
			messageFail = getString(R.string.plannedactions_reason_insert_note_android);
			fail = true;
		}
		
		if(onClickSave && fail) {
			openPopupError(messageFail);
		}
		
		// Every caller passes true, so the save button always follows the result.
		if(enableSaveButton) {
			saveButton.setEnabled(!fail);
		}
		return ! fail;
	}

	private void openPopupError(String msg) {
        // The dialog gets no listeners, so its single button only closes it.
        ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();

 
        Bundle bundle = new Bundle();
        bundle.putString("title", this.getString(R.string.attention));
        bundle.putString("msg", msg);
        bundle.putString("FIELD_CONFIRM_BUTTON_TEXT", this.getString(R.string.back));

        confirmDialogFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().add(confirmDialogFragment, this.getString(R.string.tag_alert_dialog_fragment)).commit();
    }
	
	private void showDataPicker(Date date, Date minDate) {
		try {
			// The main container is not clickable while the picker shows, and hideDataPicker
			// restores this.
			mainContainer.setClickable(false);
			findViewById(R.id.planned_action_data_picker_container).setVisibility(View.VISIBLE);
			DatePicker dp = (DatePicker)findViewById(R.id.planned_action_data_picker);
			if(date == null) {
				date = new Date();
			}
			if(minDate==null) {
				minDate = new Date();
				
			}
			
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(date);
			// The picker opens on date, or on minDate when date is earlier.
			if(date.getTime() < minDate.getTime()) {
				calendar.setTime(minDate);
			}
			// reset the minimum first so the new one is always applied
			dp.setMinDate(0);
			
			dp.setMinDate(minDate.getTime()-10000);
			// The bounds listener puts the picker back on minDate when an earlier day is chosen.
			Calendar minCalendar = new GregorianCalendar();
			minCalendar.setTime(minDate);
            dp.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
					new DatePickerBoundsListener(this, minCalendar, minCalendar.get(Calendar.YEAR), minCalendar.get(Calendar.MONTH), minCalendar.get(Calendar.DAY_OF_MONTH)));
		} catch (Exception e) {
			// Failures are only logged, and the picker container may already be visible.
			LogWrapper.e(TAG, e.getLocalizedMessage());
		}
		
	}
	
	private void hideDataPicker() {
		// Called after the select button stores the picked date.
		mainContainer.setClickable(true);
		findViewById(R.id.planned_action_data_picker_container).setVisibility(View.GONE);
	}
	
	
	/**
	 * Sends the form to the server off the UI thread and returns the caught exception, or null on
	 * success. onPostExecute then finishes the activity either way.
	 */
	private class SavePlannedActionStatusTask extends AsyncTask<DataToSend, Void, Exception> {
		

		
			@Override
			protected Exception doInBackground(DataToSend... data) {
				Exception exception = null;
				try {
					if (data != null && data.length > 0) {
						// operationCode is cast to int for the calls. Any other optionType makes
						// no call and returns null, which counts as success.
						if(optionType.equals(PlannedActionDetailActivity.ACTIONS.SAVE_REFUSED.toString()) ) {
							MosServices.mosRefusePlannedAction((int)data[0].operationCode, data[0].notes,data[0].reasonId);
						}else if(optionType.equals(PlannedActionDetailActivity.ACTIONS.SAVE_MISSED.toString()) ) {
							MosServices.mosNoshowPlannedAction((int)data[0].operationCode, data[0].notes, data[0].reasonId);
						}else if(optionType.equals(PlannedActionDetailActivity.ACTIONS.SAVE_REJECT.toString()) ) {
							// Only reject sends the dates, which are null when the checkbox was
							// off. Refused and missed send reasonId, which may be null.
							MosServices.mosRejectPlannedAction((int)data[0].operationCode, data[0].notes,  data[0].beginDate, data[0].endtDate);
						}
					}
				} catch (WebServiceException | ResourceRequestException e) {
					exception = e;
					LogWrapper.e(TAG, e.getLocalizedMessage());
				}
				return exception;
			}

			@Override
			protected void onPostExecute(Exception result) {	
				// Both outcomes end in exit: errors release the lock, and success does not.
				loadingDialog.dismiss();
				if (result != null) {

					msgBox.setOnConfirmListener(new AlertDialogFragment.OnConfirmListener() {

						@Override
						public void onConfirm() {
							exit(true);
						}

					});
					msgBox.setMsg(result.getLocalizedMessage());

					// Confirm and cancel on the error dialog both exit and release the lock.
					ViewUtils.showMessageDialog(ViewUtils.MessageDialogType.ALERT, PlannedActionDetailMoreActivity.this, getString(R.string.error_dialog_title), result.getLocalizedMessage(),
							new AlertDialogFragment.OnConfirmListener() {

								@Override
								public void onConfirm() {
									exit(true);
								}
							},
							new ConfirmDialogFragment.OnCancelListener() {

								@Override
								public void onCancel() {
									exit(true);
								}
							},
							null, null);
				} else {
					exit(false);
				}

			}
		}
	/**
	 * The lock is released only when popBackStack is true.
	 */
	private void exit(boolean popBackStack) {
		if(popBackStack) {
			CobraApplication.unlockLastLockedOperation();
		}
		finish();
	}
	@Override
	protected void initializeFilter() {
		
	}
	/**
	 * Carries the form values to the task. The task reads optionType from the activity, not from
	 * here.
	 */
	private class DataToSend {		
		public String notes;
		public long operationCode;
		String optionType;
		Date beginDate;
		Date endtDate;
		Long reasonId;
	}
	
	
}
