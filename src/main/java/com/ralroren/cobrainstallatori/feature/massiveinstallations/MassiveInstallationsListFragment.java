/*
 * List screen of massive installations fetched from a web service through an AsyncTaskLoader.
 * onResume installs an empty adapter and restarts the loader, and creating the loader shows a
 * loading dialog. onLoadFinished keeps the unfiltered result in elements, passes it to the hosting
 * TopBarFragmentActivity, applies default filter options and replaces the adapter through
 * applyData. onNewFilter filters the stored elements again, and a row click opens
 * MassiveInstallationDetailActivity with the row's vehicle key and id.
 */
package com.ralroren.cobrainstallatori.feature.massiveinstallations;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.common.TopBarFragmentActivity;
import com.ralroren.cobrainstallatori.customview.AlertDialogFragment;
import com.ralroren.cobrainstallatori.customview.IOperationFilterListener;
import com.ralroren.cobrainstallatori.customview.LoadingDialog;
import com.ralroren.cobrainstallatori.model.FilterListOptions;
import com.ralroren.cobrainstallatori.model.IFilterableElement;
import com.ralroren.cobrainstallatori.model.massiveinstallations.MassiveInstallation;
import com.ralroren.cobrainstallatori.network.exception.ForbiddenException;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.SessionExpiredException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.exception.WrongLoginException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.utils.LogWrapper;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

import java.util.List;

public class MassiveInstallationsListFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<List<IFilterableElement>>, IOperationFilterListener {

	/**
	 * The loader id is a resource id; the callbacks compare it so they react only to this loader.
	 */
	private static final int MASSIVEINSTALLATIONS_LOADER_ID = R.id.massiveinstallations_loader_id;
	private static final String TAG = "MassiveInstallationsListFragment";
	private MassiveInstallationsAdapter massiveInstallationsAdapter;
	private LoadingDialog loadingDialog;
	private FilterListOptions currentFilterListOptions = null;
	/**
	 * The unfiltered list from the last load; each filter is applied to it, not to what is
	 * currently shown.
	 */
	private List<IFilterableElement> elements = null;

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// This reads from the field, which applyData keeps pointing at the adapter currently set
		// on the list.
		MassiveInstallation m = massiveInstallationsAdapter
				.getMassiveInstallations(position);
		Intent intent = new Intent(getActivity(),
				MassiveInstallationDetailActivity.class);
		intent.putExtra("com.ralroren.cobrainstallatori.SELECTED_VEHICLEKEY",
				m.getVehicleKey());
		intent.putExtra("com.ralroren.cobrainstallatori.SELECTED_MASSIVE_ID",
				m.getMassiveInstallationId());

		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new empty adapter is set on every resume, so the list stays blank until the restarted
		// loader delivers data.
		massiveInstallationsAdapter = new MassiveInstallationsAdapter(getActivity());
		setListAdapter(massiveInstallationsAdapter);
		// restartLoader replaces any existing loader with this id, and the new loader has no
		// cached result, so each resume fetches from the service again.
		getLoaderManager().restartLoader(MASSIVEINSTALLATIONS_LOADER_ID, null, this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A one-pixel divider in the standard separator color.
		getListView().setDivider(
				new ColorDrawable(getActivity().getResources().getColor(
						R.color.list_separator_standard)));
		getListView().setDividerHeight(1);
	}

	@Override
	public Loader<List<IFilterableElement>> onCreateLoader(int id,
			Bundle bundle) {
		// The dialog is dismissed in onLoadFinished for this loader id, or here when a canceled
		// load left the previous one showing.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		loadingDialog = new LoadingDialog();
		loadingDialog.show(getActivity());
		// getActivity is passed as a FragmentActivity, which the loader also uses to show error
		// dialogs.
		return new MassiveInstallationsLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<List<IFilterableElement>> loader,
			List<IFilterableElement> massiveInstallations) {
		if (loader.getId() == MASSIVEINSTALLATIONS_LOADER_ID) {
			// Each finished load resets the filter to new default options, so a filter chosen
			// before the reload is not reapplied.
			currentFilterListOptions=new FilterListOptions();
			elements=massiveInstallations;
			((TopBarFragmentActivity)getActivity()).setFilterableObjects(massiveInstallations);
			List<IFilterableElement> filteredData=currentFilterListOptions.getFilteredData(elements);

			applyData(filteredData);
			// Dismissed only after the adapter has been filled.
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onLoaderReset(Loader<List<IFilterableElement>> loader) {
		if (loader.getId() == MASSIVEINSTALLATIONS_LOADER_ID) {
			// Passing null clears the rows without calling the data-ready listener.
			massiveInstallationsAdapter.setItems(null);
		}
	}

	@Override
	public void onCancelFilterPressed() {

	}

	@Override
	public void onNewFilter(FilterListOptions filterList) {
		currentFilterListOptions = filterList;
		// A null filter is stored, but the list keeps showing the previous data.
		if(currentFilterListOptions!=null) {
			List<IFilterableElement> filterd = currentFilterListOptions.getFilteredData(elements);
			applyData(filterd);
		}
	}

	private void applyData(List<IFilterableElement> data){
		MassiveInstallationsAdapter massiveInstallationsAdapter = new MassiveInstallationsAdapter(getActivity());
		// The new adapter is also stored in the field so that row clicks look up positions in the
		// adapter that is on screen.
		setListAdapter(this.massiveInstallationsAdapter=massiveInstallationsAdapter);
		massiveInstallationsAdapter.setItems(data);
		massiveInstallationsAdapter.notifyDataSetChanged();
	}

	/**
	 * Static so that it holds a reference to the activity but not to the fragment.
	 */
	private static final class MassiveInstallationsLoader extends
			AsyncTaskLoader<List<IFilterableElement>> {
		private final FragmentActivity context;
		/**
		 * Last delivered result, kept so that onStartLoading can deliver it again without another
		 * request.
		 */
		private List<IFilterableElement> loadedMassiveInstallations;

		public MassiveInstallationsLoader(FragmentActivity context) {
			super(context);
			this.context = context;
		}

		@Override
		public List<IFilterableElement> loadInBackground() {
			try {
				// If any listed exception is thrown, this field keeps its previous value, which is
				// null on the first load, and that value is returned below.
				loadedMassiveInstallations = MosServices.getMassiveInstallations();

			} catch (ResourceRequestException rre) {
				// Resource, login, forbidden and session errors each show a dialog whose confirm
				// button resets the app through CobraApplication.resetApp.
				ViewUtils.showAlertDialog(context,
						context.getString(R.string.error_dialog_title),
						rre.getMessage(), new AlertDialogFragment.OnConfirmListener() {
							@Override
							public void onConfirm() {
								CobraApplication.resetApp(context);
							}
						});
			} catch (WrongLoginException wle) {
				ViewUtils.showAlertDialog(context,
						context.getString(R.string.error_dialog_title),
						wle.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
							@Override
							public void onConfirm() {
								CobraApplication.resetApp(context);
							}
						});
			} catch (ForbiddenException fe) {
				ViewUtils.showAlertDialog(context,
						context.getString(R.string.error_dialog_title),
						fe.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
							@Override
							public void onConfirm() {
								CobraApplication.resetApp(context);
							}
						});
			} catch (SessionExpiredException se) {
				ViewUtils.showAlertDialog(context,
						context.getString(R.string.error_dialog_title),
						se.getErrorCode(),
						new AlertDialogFragment.OnConfirmListener() {
							@Override
							public void onConfirm() {
								CobraApplication.resetApp(context);
							}
						});
			} catch (WebServiceException e) {
				// Any other WebServiceException is logged and shown in a dialog with no confirm
				// action, so the app is not reset.
				LogWrapper.e(TAG, e.getLocalizedMessage());
				ViewUtils
						.showAlertDialog(
								context,
								context.getString(R.string.error_dialog_title),
								e.getMessage());
			}

			return loadedMassiveInstallations;
		}


		/**
		 * Handles a request to start the Loader.
		 */
		@Override
		protected void onStartLoading() {
			if (loadedMassiveInstallations != null) {
				// If we currently have a result available, deliver it
				// immediately.
				deliverResult(loadedMassiveInstallations);
			} else {
				// Otherwise, force an asynchronous load.
				forceLoad();
			}
		}

		@Override
		public void deliverResult(List<IFilterableElement> loadedMassiveInstallations) {
			// Cached here so that a later start delivers the same list.
			this.loadedMassiveInstallations = loadedMassiveInstallations;
			super.deliverResult(loadedMassiveInstallations);
		}

		/**
		 * Handles a request to stop the Loader.
		 */
		@Override
		protected void onStopLoading() {
			// Attempt to cancel the current load task if possible.
			cancelLoad();
		}

	}

}
