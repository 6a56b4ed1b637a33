/*
 * Lets the user choose a new status for one ticket and send it to the server through MosServices.
 * The ticket id, type code and current status code arrive as a three-element string list, from the
 * intent or from saved state. The type code goes to a TicketStatusesLoader, whose list fills a
 * spinner after a blank first entry. Picking an entry with a status code enables the save button,
 * which runs GetTicketSaveTask with the id and code; on "SUCCESS" an alert leads back to the
 * ticket detail. A local logout broadcast finishes the activity, and back or drawer navigation
 * calls CobraApplication.unlockLastLockedOperation.
 */
package com.ralroren.cobrainstallatori.feature.ticket.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.common.TopBarFragmentActivity;
import com.ralroren.cobrainstallatori.common.ViewHelper;
import com.ralroren.cobrainstallatori.customview.AlertDialogFragment;
import com.ralroren.cobrainstallatori.customview.LoadingDialog;
import com.ralroren.cobrainstallatori.feature.binding.SelectBindingActivity;
import com.ralroren.cobrainstallatori.feature.datacollection.SelectDataCollectionActivity;
import com.ralroren.cobrainstallatori.feature.failedinstallations.SelectFailedInstallationActivity;
import com.ralroren.cobrainstallatori.feature.home.HomeActivity;
import com.ralroren.cobrainstallatori.feature.maintenance.SelectMaintenanceActivity;
import com.ralroren.cobrainstallatori.feature.massiveinstallations.SelectMassiveInstallationsActivity;
import com.ralroren.cobrainstallatori.feature.menu.MenuSectionType;
import com.ralroren.cobrainstallatori.feature.profile.ProfileActivity;
import com.ralroren.cobrainstallatori.feature.quality.SelectQualityImplementation;
import com.ralroren.cobrainstallatori.feature.shippings.ShippingsActivity;
import com.ralroren.cobrainstallatori.feature.test.list.OperationsActivity;
import com.ralroren.cobrainstallatori.feature.ticket.details.TicketDetailActivity;
import com.ralroren.cobrainstallatori.feature.uninstallations.SelectUninstallationsActivity;
import com.ralroren.cobrainstallatori.model.ticket.TicketStatus;
import com.ralroren.cobrainstallatori.network.exception.ForbiddenException;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.SessionExpiredException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.exception.WrongLoginException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.preferences.PFmanager;
import com.ralroren.cobrainstallatori.roles.FunctionType;
import com.ralroren.cobrainstallatori.utils.LoaderResult;
import com.ralroren.cobrainstallatori.utils.LogWrapper;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * LoaderManager calls back into this activity with the status list, wrapped in a LoaderResult that
 * also carries an error flag and message.
 */
public class TicketStatusModifyActivity extends TopBarFragmentActivity implements
		LoaderManager.LoaderCallbacks<LoaderResult<List<TicketStatus>>> {

	private static final String TAG = TicketStatusModifyActivity.class.toString();

	/**
	 * The id of the ticket statuses loader
	 */
	private static final int TICKET_STATUS_MODIFY_LOADER_ID = R.id.ticket_statuse_modify_loader_id;

	public static final String EXTRA_SELECTED_TICKET = "EXTRA_SELECTED_TICKET";
	/**
	 * The extra holds an ArrayList<String> laid out as index 0 ticket id, 1 ticket type code, 2
	 * current status code; onSaveInstanceState writes the same layout under KEY_TICKET_TYPE_CODE.
	 */
	public static final String EXTRA_SELECTED_TICKET_TYPE_CODE = "EXTRA_SELECTED_TICKET_TYPE_CODE";
	private static final String KEY_TICKET_TYPE_CODE = "KEY_TICKET_TYPE_CODE";

	/**
	 * To save of the ticketTypeCode key passed to the activity
	 */
	private String ticketTypeCode;
	private String ticketId;
	private String ticketStatusCode;
	private boolean modified = false;
	private LoadingDialog loadingDialog;
	private Spinner ticketStatusSpinner;
	private StatusAdapter ticketStatusAdapter;
	/**
	 * Holds the last list delivered without error by the loader, and is then passed to updateView.
	 */
	List<TicketStatus> statuses;
	/**
	 * Contains the loaded ticket statuses list or is null if it is not loaded
	 * yet.
	 */
	private List<TicketStatus> loaderRes;

	private BroadcastReceiver logoutReceiver;
	private Button saveButton;
	private Button backButton;
	/**
	 * Status code of the selected spinner entry, null until an entry is selected; the save click
	 * acts only while it is non-null.
	 */
	private String statusCode = null;
	/**
	 * A new task object is created on each save click.
	 */
	private GetTicketSaveTask saveTask;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_modify_status);

		ticketStatusSpinner = (Spinner) findViewById(R.id.ticket_status_spinner);
		// The adapter is attached before the loader is started, so updateView always has an
		// adapter to fill.
		ticketStatusAdapter = new StatusAdapter(this, R.layout.standard_spinner_item);
		ticketStatusSpinner.setAdapter(ticketStatusAdapter);
		ticketStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Entries come from the list built by updateView, so position 0 is the blank
				// TicketStatus and the loaded statuses start at position 1.
				TicketStatus ticketSeatus = (TicketStatus) ticketStatusSpinner.getItemAtPosition(pos);
				statusCode = ticketSeatus.getStatusCode();

				// The save button is enabled only while the selected entry has a status code, and
				// it is disabled again if a later selection has none.
				if (statusCode != null) {
					saveButton.setEnabled(true);
				} else {
					saveButton.setEnabled(false);
				}
			};

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// The layout's bt_home button is reused as the save button, relabelled and disabled until
		// a status with a code is chosen.
		saveButton = (Button) findViewById(R.id.bt_home);
		saveButton.setEnabled(false);
		saveButton.setText(getString(R.string.save));

		final TicketStatusModifyActivity thisActivity = this;

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (statusCode != null) {
					// The order matters: doInBackground reads index 0 as the ticket id and index 1
					// as the status code.
					ArrayList<String> params = new ArrayList<String>();
					params.add(ticketId);

					params.add(statusCode);

					saveTask = new GetTicketSaveTask();
					// Only the first vararg is read by doInBackground; the two nulls are ignored.
					saveTask.execute(params, null, null);
				}
			}
		});

		backButton = (Button) findViewById(R.id.bt_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				thisActivity.onBackPressed();
			}
		});
		overridePendingTransition(R.anim.animation_enter, R.anim.animation_exit);

		// LocalBroadcast receiver that closes the activity when a logout is
		// broadcast
		this.logoutReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d("onReceive", "Logout in progress");
				thisActivity.finish();
			}
		};
		// Broadcaster filters
		IntentFilter filter = new IntentFilter();
		filter.addAction(getString(R.string.action_logout));
		// Registered here and unregistered in onDestroy, so the receiver lives as long as this
		// activity instance.
		LocalBroadcastManager.getInstance(this).registerReceiver(this.logoutReceiver, filter);

		// Saved state takes precedence over the intent, so after recreation the intent extras are
		// not read again.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(KEY_TICKET_TYPE_CODE)) {
				this.ticketId = savedInstanceState.getStringArrayList(KEY_TICKET_TYPE_CODE).get(0);
				this.ticketTypeCode = savedInstanceState.getStringArrayList(KEY_TICKET_TYPE_CODE).get(1);
				this.ticketStatusCode = savedInstanceState.getStringArrayList(KEY_TICKET_TYPE_CODE).get(2);
			}
		} else {
			// Get passed extras from intent saved with key
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				if (extras.containsKey(EXTRA_SELECTED_TICKET_TYPE_CODE)) {
					// Each get reads the same list again; a list with fewer than three elements
					// makes get throw IndexOutOfBoundsException.
					this.ticketId = extras.getStringArrayList(EXTRA_SELECTED_TICKET_TYPE_CODE).get(0);
					this.ticketTypeCode = extras.getStringArrayList(EXTRA_SELECTED_TICKET_TYPE_CODE).get(1);
					this.ticketStatusCode = extras.getStringArrayList(EXTRA_SELECTED_TICKET_TYPE_CODE).get(2);
				}
			}
		}

		super.showTopBarOptionsButton();
		super.showTopBarNotifications();

		// Top bar back button does nothing
		super.setTopBarBackButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// The SOS icon is shown only when PFmanager reports MOS_TICKET_SAVE as enabled.
		if (PFmanager.getInstance().isFunctionEnabled(FunctionType.MOS_TICKET_SAVE)) {
			super.showTopBarSosIcon();
		}

		if (savedInstanceState != null) {
			// Reads the same key as the block above, so the three fields get the same values
			// again.
			restoreActivityState(savedInstanceState);
		}

		Bundle params = new Bundle();
		// The type code can be null if neither the saved state nor the intent had the key;
		// onCreateLoader rejects only a null Bundle, not a null code.
		params.putString(TicketStatusesLoader.PARAM_KEY_TICKET_TYPE_CODE, ticketTypeCode);
		// initLoader reuses an existing loader with this id, so after a configuration change these
		// params and onCreateLoader are skipped, and the reused loader is pointed at this activity
		// for its dialogs. Only restartLoader, as in onNewIntent, applies a new type code.
		((TicketStatusesLoader) getSupportLoaderManager().initLoader(TICKET_STATUS_MODIFY_LOADER_ID, params, this)).setActivity(this);

		setDrawerItemCallbacks(new TopBarFragmentActivity.DrawerItemCallbacks() {

			@Override
			public boolean onDrawerItemSelected(MenuSectionType menuSection) {
				// A null intent at the end of the switch means no activity is started.
				Intent i = null;
				switch (menuSection) {
				case HOME:
					i = new Intent(thisActivity, HomeActivity.class);
					break;
				case BINDING:
					i = new Intent(thisActivity, SelectBindingActivity.class);
					break;
				case TEST:
					i = new Intent(thisActivity, OperationsActivity.class);
					break;
				case QUALITY_IMPLEMENTATION:
					i = new Intent(thisActivity, SelectQualityImplementation.class);
					break;
				case DOCUMENTS_COLLECTION:
					i = new Intent(thisActivity, SelectDataCollectionActivity.class);

					break;
				case MAINTENACE:
					i = new Intent(thisActivity, SelectMaintenanceActivity.class);
					break;
				case TICKET_MANAGEMENT:
					toggleNavigationDrawer();
					/*
					 * If MenuSectionType is TICKET MANAGEMENT just hide the
					 * side-menu and start no activity.
					 */
					i = null;
					break;
				case SHIPPINGS:
					i = new Intent(thisActivity, ShippingsActivity.class);
					break;
				case PROFILE:
					i = new Intent(thisActivity, ProfileActivity.class);
					break;
				case LOGOUT:
					// logout
					ViewHelper.startLogout(thisActivity);
					i = null;
					break;
				case MASSIVE_INSTALLATION:
					i = new Intent(thisActivity, SelectMassiveInstallationsActivity.class);
					break;
				case UNINSTALLATION:
					i = new Intent(thisActivity, SelectUninstallationsActivity.class);
					break;
				case FAILED_INSTALLATION:
					i = new Intent(thisActivity, SelectFailedInstallationActivity.class);
					break;
				default:
					break;
				}

				// Navigation happens only when the switch built an intent, so TICKET_MANAGEMENT
				// and LOGOUT, which leave it null, start nothing here.
				if (i != null && menuSection != MenuSectionType.LOGOUT && menuSection != MenuSectionType.MAINTENACE) {
					thisActivity.toggleNavigationDrawer();
					CobraApplication.unlockLastLockedOperation();
					// With FLAG_ACTIVITY_CLEAR_TOP, if the target is already in the task, every
					// activity above it, this one included, is removed.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}

				// The loading dialog is dismissed for every drawer selection; the callback always
				// returns false.
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				return false;
			}
		});

	}

	/**
	 * onSaveInstanceState : This callback method allows applications to save
	 * per-instance state in an activity.
	 * 
	 * @param savedInstanceState
	 *            the outState is a Bundle in which can place your state data
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		LogWrapper.d("instance state saved!");

		// The list is written only when a ticket id is known, which is why the restore paths check
		// containsKey first.
		if (this.ticketId != null) {
			ArrayList<String> statusList = new ArrayList<String>();
			statusList.add(this.ticketId);
			statusList.add(this.ticketTypeCode);
			statusList.add(this.ticketStatusCode);

			savedInstanceState.putStringArrayList(KEY_TICKET_TYPE_CODE, statusList);
		}
		// Always call the superclass to save the view hierarchy params
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Restore the activity instance state that is sensible to ticketType
	 * 
	 * @param savedInstanceState
	 *            the saved bundle with saved ticketType
	 */
	protected void restoreActivityState(Bundle savedInstanceState) {
		// Called from onCreate after the fields are set, so any view state that the superclass
		// restores is applied before the loader starts.
		super.onRestoreInstanceState(savedInstanceState);
		LogWrapper.d("restoring Activity state ...");

		if (savedInstanceState.containsKey(KEY_TICKET_TYPE_CODE)) {
			this.ticketId = savedInstanceState.getStringArrayList(KEY_TICKET_TYPE_CODE).get(0);
			this.ticketTypeCode = savedInstanceState.getStringArrayList(KEY_TICKET_TYPE_CODE).get(1);
			this.ticketStatusCode = savedInstanceState.getStringArrayList(KEY_TICKET_TYPE_CODE).get(2);
		}

	}

	/**
	 * Callback executed when the activity receives a new Intent: reloads the
	 * statuses for the passed ticket type code.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle extras = intent.getExtras();
		// Update current ticket type code from intent extra and restart loader
		if (extras != null) {
			if (extras.containsKey(EXTRA_SELECTED_TICKET_TYPE_CODE)) {
				// Only the type code (index 1) is replaced; ticketId and ticketStatusCode keep
				// their earlier values, so the save button still posts for the previous ticket id.
				this.ticketTypeCode = extras.getStringArrayList(EXTRA_SELECTED_TICKET_TYPE_CODE).get(1);

				Bundle params = new Bundle();
				params.putString(TicketStatusesLoader.PARAM_KEY_TICKET_TYPE_CODE, this.ticketTypeCode);
				// restartLoader drops the current loader and calls onCreateLoader with these
				// params, which opens a new loading dialog.
				getSupportLoaderManager().restartLoader(TICKET_STATUS_MODIFY_LOADER_ID, params, this);
			}
		}
	}

	@Override
	public Loader<LoaderResult<List<TicketStatus>>> onCreateLoader(int id, Bundle params) {
		// Both initLoader and restartLoader pass a Bundle, so this exception is thrown only if the
		// loader is created some other way.
		if (params == null) {
			throw new IllegalArgumentException("Operation code is required to init Operation Loader ");
		}

		// A new dialog is shown for each loader created; onLoadFinished, or a drawer selection,
		// dismisses it.
		loadingDialog = new LoadingDialog();
		loadingDialog.show(this);
		String ticketTypeCode = params.getString(TicketStatusesLoader.PARAM_KEY_TICKET_TYPE_CODE);
		return new TicketStatusesLoader(this, ticketTypeCode);
	}

	@Override
	public void onLoadFinished(Loader<LoaderResult<List<TicketStatus>>> loader, LoaderResult<List<TicketStatus>> result) {

		// If loaders result not changed then do nothing
		if (result.getData() != null && !result.getData().equals(loaderRes)) {
			this.loaderRes = result.getData();

			// Check for correct loader ID and error - If no error update the
			// view with loaded statuses
			switch (loader.getId()) {
			case TICKET_STATUS_MODIFY_LOADER_ID:
				if (!result.isError()) {
					// No error: refresh the list with loaded data
					statuses = result.getData();
					updateView(statuses);
					break;
				} else {
					break;
				}
			default:
				break;
			}
		}
		// Dismissed on every delivery, including skipped and failed ones, so the dialog never
		// outlives a finished load.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onLoaderReset(Loader<LoaderResult<List<TicketStatus>>> loader) {
		// Clear the view when the loader data is reset
		switch (loader.getId()) {
		case TICKET_STATUS_MODIFY_LOADER_ID:
			// updateView ignores null, so the spinner keeps the entries it already shows.
			updateView(null);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(this.logoutReceiver);
	}

	@Override
	protected void initializeFilter() {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The lock is released after the superclass has handled back, whether the back button or
		// the system back triggered it.
		CobraApplication.unlockLastLockedOperation();
	}

	/**
	 * This method updates the list with fetched data, preceded by an empty
	 * status
	 * 
	 * @param list
	 *            the loaded statuses, ignored if null
	 */
	private void updateView(List<TicketStatus> list) {
		// Builds a fresh list instead of passing the loader's objects on. Example: three loaded
		// statuses give four entries, a blank TicketStatus at position 0 and copies of the code
		// and description of each loaded status at positions 1 to 3.
		if (list != null) {
			List<TicketStatus> upatedList = new ArrayList<TicketStatus>();
			upatedList.add(new TicketStatus());
			for (TicketStatus item : list) {
				TicketStatus tc = new TicketStatus();
				tc.setStatusCode(item.getStatusCode());
				tc.setStatusDescription(item.getStatusDescription());
				upatedList.add(tc);
			}

			ticketStatusAdapter.setItems(upatedList);
		}
	}

	private class GetTicketSaveTask extends AsyncTask<ArrayList<String>, Void, String> {

		@Override
		protected String doInBackground(ArrayList<String>... postParameters) {
			// Indexes follow the list built in the save click listener: 0 ticket id, 1 status
			// code.
			ArrayList<String> params = postParameters[0];
			// Long.parseLong throws NumberFormatException for a null or non-numeric id, and this
			// method does not catch it.
			long ticketId = Long.parseLong(params.get(0));
			String statusCode = params.get(1);

			String returnBody = null;
			try {
				// The server reply body is returned unchanged, and onPostExecute compares it with
				// "SUCCESS".
				returnBody = MosServices.getTicketStatuseModify(ticketId, statusCode);
			} catch (ResourceRequestException e) {
				// On each handled error, returnBody holds a message or error code instead, so
				// onPostExecute shows no success dialog; confirming this alert resets the whole
				// application.
				returnBody = e.getMessage();
				ViewUtils.showAlertDialog(TicketStatusModifyActivity.this, "Errore", e.getMessage(),
						new AlertDialogFragment.OnConfirmListener() {
							@Override
							public void onConfirm() {
								// Hard reset for the entire application in case
								// of errors
								CobraApplication.resetApp(TicketStatusModifyActivity.this);
							}
						});
			} catch (WrongLoginException e) {
				returnBody = e.getErrorCode();
				ViewUtils.showAlertDialog(TicketStatusModifyActivity.this, "Errore", e.getErrorCode(),
						new AlertDialogFragment.OnConfirmListener() {
							@Override
							public void onConfirm() {
								// Hard reset for the entire application in case
								// of errors
								CobraApplication.resetApp(TicketStatusModifyActivity.this);
							}
						});
			} catch (ForbiddenException e) {
				returnBody = e.getErrorCode();
				ViewUtils.showAlertDialog(TicketStatusModifyActivity.this, "Errore", e.getErrorCode(),
						new AlertDialogFragment.OnConfirmListener() {
							@Override
							public void onConfirm() {
								// Hard reset for the entire application in case
								// of errors
								CobraApplication.resetApp(TicketStatusModifyActivity.this);
							}
						});
			} catch (SessionExpiredException e) {
				returnBody = e.getErrorCode();
				ViewUtils.showAlertDialog(TicketStatusModifyActivity.this, "Errore", e.getErrorCode(),
						new AlertDialogFragment.OnConfirmListener() {
							@Override
							public void onConfirm() {
								// Hard reset for the entire application in case
								// of errors
								CobraApplication.resetApp(TicketStatusModifyActivity.this);
							}
						});
			} catch (WebServiceException e) {
				// Unlike the other handlers, this one logs the error, and confirming its alert
				// only finishes this activity.
				LogWrapper.e(TAG, e.getLocalizedMessage());
				returnBody = e.getMessage();
				ViewUtils.showAlertDialog(TicketStatusModifyActivity.this, "Errore", e.getMessage(),
						new AlertDialogFragment.OnConfirmListener() {
							@Override
							public void onConfirm() {
								finish();
							}
						});
			}
			return returnBody;
		}

		@Override
		protected void onPostExecute(String outcome) {
			// Only an exact "SUCCESS" reply leads anywhere; any other outcome ends here without
			// further UI, beyond any error alert shown by doInBackground.
			if (outcome.equals("SUCCESS")) {

				ViewUtils.showAlertDialog(TicketStatusModifyActivity.this, "",
						getString(R.string.bindings_save_success_android), new AlertDialogFragment.OnConfirmListener() {
							@Override
							public void onConfirm() {
								// back to the detail, which reloads the ticket in onNewIntent
								Intent intent = new Intent(TicketStatusModifyActivity.this, TicketDetailActivity.class);
								// The ticket id is kept as a string here and is converted to the
								// long that TicketDetailActivity expects as its extra.
								intent.putExtra(TicketDetailActivity.EXTRA_SELECTED_TICKET_ID, Long.parseLong(ticketId));
								// CLEAR_TOP together with SINGLE_TOP removes this activity and
								// brings an existing detail activity forward instead of creating a
								// new one.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(intent);
								finish();
							}
						});
			}

		}
	}
}
