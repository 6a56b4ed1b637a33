/*
 * Shows the validations fetched from the remote service in a list, lets a filter narrow them, and
 * opens DataCollectionActivity for a tapped row. Each onResume installs a new adapter and restarts
 * the loader, and onCreateLoader shows a loading dialog for it. ValidationsLoader fetches the list
 * off the main thread, passes the fetched operation codes to the calls that clean stored
 * validations, attachments and images, and caches its result. onLoadFinished keeps the unfiltered
 * list in elements, gives it to the host activity and binds it through applyData, which
 * onNewFilter also uses with filtered data.
 */
package com.ralroren.cobrainstallatori.feature.datacollection;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.common.ListFragmentDataCheckable;
import com.ralroren.cobrainstallatori.common.TopBarFragmentActivity;
import com.ralroren.cobrainstallatori.customview.AlertDialogFragment;
import com.ralroren.cobrainstallatori.customview.IOperationFilterListener;
import com.ralroren.cobrainstallatori.customview.LoadingDialog;
import com.ralroren.cobrainstallatori.data.dao.ValidationAttachedDocumentDAO;
import com.ralroren.cobrainstallatori.data.dao.ValidationDAO;
import com.ralroren.cobrainstallatori.data.exception.ContentProviderException;
import com.ralroren.cobrainstallatori.feature.datacollection.compile.DataCollectionActivity;
import com.ralroren.cobrainstallatori.feature.datacollection.compile.attachments.DBFilesystemUtility;
import com.ralroren.cobrainstallatori.feature.datacollection.compile.attachments.exception.DBFilesystemException;
import com.ralroren.cobrainstallatori.model.FilterListOptions;
import com.ralroren.cobrainstallatori.model.IFilterableElement;
import com.ralroren.cobrainstallatori.model.Practice;
import com.ralroren.cobrainstallatori.network.exception.ForbiddenException;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.SessionExpiredException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.exception.WrongLoginException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.preferences.PFmanager;
import com.ralroren.cobrainstallatori.roles.FunctionType;
import com.ralroren.cobrainstallatori.utils.LogWrapper;
import com.ralroren.cobrainstallatori.utils.StorageUtils;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ValidationsListFragment extends ListFragmentDataCheckable implements LoaderManager.LoaderCallbacks<List<IFilterableElement>>, IOperationFilterListener {

    private static final int VALIDATIONS_LOADER_ID = R.id.validations_loader_id;
    private static final String TAG = "ValidationsListFragment";
    private ValidationsAdapter validationsAdapter;


    private LoadingDialog loadingDialog;

    private FilterListOptions currentFilterListOptions = null;

    /**
     * Unfiltered result of the last load; onNewFilter always filters this list rather than what is
     * currently shown, so filters do not stack.
     */
    private List<IFilterableElement> elements = null;

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Practice validation = validationsAdapter.getValidation(position);

        Intent intent = createIntentFromItem(l, v, position, id);

        // The intent is not started here; it and the clicked validation are handed to the
        // inherited isItemCheckNeeded.
        isItemCheckNeeded(intent, validation);

    }

    @Override
    public void onResume() {
        super.onResume();

        validationsAdapter = new ValidationsAdapter(getActivity());
        setListAdapter(validationsAdapter);

        // restartLoader discards any previous loader with this id and its cached result, so every
        // resume fetches from the network again and onCreateLoader shows the loading dialog.
        getLoaderManager().restartLoader(VALIDATIONS_LOADER_ID, null, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.currentFunctionType = FunctionType.MOS_DOCUMENTS_COLLECTION_VEHICLE_KEY_CHECK;
        getListView().setDivider(new ColorDrawable(getActivity().getResources().getColor(R.color.list_separator_standard)));
        // Must come after setDivider, which resets the height from the drawable's intrinsic
        // height, and a ColorDrawable has none.
        getListView().setDividerHeight(1);
    }


    @Override
    public Loader<List<IFilterableElement>> onCreateLoader(int id, Bundle args) {

        // Dismisses any dialog left from an earlier load so only one stays open; onLoadFinished
        // closes the new one.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingDialog();
        loadingDialog.show(getActivity());
        return new ValidationsLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<IFilterableElement>> loader, List<IFilterableElement> data) {
        // Only results of the validations loader are handled; this fragment starts no loader with
        // another id.
        if(loader.getId() == VALIDATIONS_LOADER_ID){
            // data can be null if the first fetch failed, in which case setItems empties the
            // adapter.
            this.elements = data;
            ((TopBarFragmentActivity)getActivity()).setFilterableObjects(this.elements);
            applyData(this.elements);
            // The dialog is closed on failure too, since loadInBackground catches the listed
            // service errors and still returns.
            loadingDialog.dismiss();
        }
    }


    @Override
    public void onLoaderReset(Loader<List<IFilterableElement>> loader) {
        if(loader.getId() == VALIDATIONS_LOADER_ID){
            // Clears the rows so the list shows no data from a loader that is being reset.
            validationsAdapter.setItems(null);
        }
    }

    @Override
    public void onNewFilter(FilterListOptions newFilterListOptions) {
        this.currentFilterListOptions = newFilterListOptions;
        // A null filter is stored but leaves the currently shown rows unchanged.
        if (newFilterListOptions != null) {
            applyData(newFilterListOptions.getFilteredData(this.elements));
        }
    }

    private void applyData(List<IFilterableElement> elements) {
        // A new adapter replaces the old one on every call; setItems already notifies, so the next
        // line is a second refresh of the same data.
        validationsAdapter = new ValidationsAdapter(getActivity());
        setListAdapter(validationsAdapter);
        validationsAdapter.setItems(elements);
        validationsAdapter.notifyDataSetChanged();
    }

    @Override
    protected Intent createIntentFromItem(ListView l, View v, int position, long id) {
        // Reads the clicked row again by position; each extra key comes from
        // DataCollectionActivity except the literal OPERATION_TYPE.
        final Practice validation = validationsAdapter.getValidation(position);
        final Intent intent = new Intent(getActivity(), DataCollectionActivity.class);
        intent.putExtra(DataCollectionActivity.EXTRA_OPERATION_CODE, validation.getOperationCode());
        intent.putExtra(DataCollectionActivity.EXTRA_FACTORY_KIT_CODE, validation.getFactoryKitCode());
        intent.putExtra(DataCollectionActivity.EXTRA_PLATE, validation.getPlateNumber());
        intent.putExtra("OPERATION_TYPE", validation.getOperationType());
        // getCheckType must be non-null here, since its text is sent as the vehicle key extra.
        intent.putExtra(DataCollectionActivity.EXTRA_VEHICLE_KEY, validation.getCheckType().toString());
        return intent;
    }

    /**
     * Static so the loader keeps no reference to the fragment, which can be recreated while a load
     * runs; it keeps the activity for the DAO calls and dialogs.
     */
    private static final class ValidationsLoader extends AsyncTaskLoader<List<IFilterableElement>> {

        private final FragmentActivity context;
        /**
         * Cache of the last delivered result, returned by onStartLoading without refetching; if
         * the fetch throws, this value is left unchanged and returned again.
         */
        private List<IFilterableElement> loadedValidations;

        public ValidationsLoader(FragmentActivity context) {
            super(context);
            this.context = context;
        }

        @Override
        public List<IFilterableElement> loadInBackground() {
            try {
                loadedValidations = MosServices.getValidations();
                
                // When local saving is off, the local image deletion runs before any pruning; a
                // failure is only logged and the load continues.
                if(!PFmanager.getInstance().isFunctionEnabled(FunctionType.MOS_DOCUMENTS_LOCAL_SAVE)){
                    try{
                        DBFilesystemUtility.deleteAllLocalImages(getContext());
                    }catch(DBFilesystemException ex){
                        Log.e("DELETING", ex.getLocalizedMessage(), ex);
                    }
                }

                // Pruning runs only on a non-empty result, so a null or empty response reaches
                // none of the cleaning calls.
                if(loadedValidations != null && !loadedValidations.isEmpty()) {
                    // CLEANING VALIDATIONS FROM DB
                    List<String> notToDelete = new ArrayList<>();
                    for (IFilterableElement p : loadedValidations) {
                        // Collects the fetched operation codes as strings into the list that all
                        // three cleaning calls receive.
                        notToDelete.add(String.valueOf(((Practice) p).getOperationCode()));
                    }

                    try {
                        // If a DAO call throws, the remaining cleaning steps, including the image
                        // cleanup, are skipped and the error is only logged; the fetched list is
                        // still returned.
                        ValidationDAO.cleanValidations(this.context, notToDelete);
                        ValidationAttachedDocumentDAO.cleanAttachedDocuments(this.context, notToDelete);
                        
                        StorageUtils.cleanValidationImages(notToDelete);
                    } catch (ContentProviderException e) {
                        Log.e("ERROR", e.getLocalizedMessage(), e);
                    }
                }
            } catch (ResourceRequestException e) {
                // Each of these four errors shows a dialog whose confirm button resets the app;
                // this one shows the exception message, the other three the error code.
                ViewUtils.showAlertDialog(context, context.getString(R.string.error_dialog_title), e.getMessage(), new AlertDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        CobraApplication.resetApp(context);
                    }
                });
            } catch (WrongLoginException e) {
                ViewUtils.showAlertDialog(context, context.getString(R.string.error_dialog_title), e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        CobraApplication.resetApp(context);
                    }
                });
            } catch (ForbiddenException e) {
                ViewUtils.showAlertDialog(context, context.getString(R.string.error_dialog_title), e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        CobraApplication.resetApp(context);
                    }
                });
            } catch (SessionExpiredException e) {
                ViewUtils.showAlertDialog(context, context.getString(R.string.error_dialog_title), e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        CobraApplication.resetApp(context);
                    }
                });
            } catch (WebServiceException e) {
                // Other service errors are logged and shown without a reset.
                LogWrapper.e(TAG, e.getLocalizedMessage());
                ViewUtils.showAlertDialog(context, context.getString(R.string.error_dialog_title), e.getMessage());
            }
            return loadedValidations;
        }

        @Override
        protected void onStartLoading() {
            // A cached list is delivered at once, so starting the same loader again does not fetch
            // twice.
            if(loadedValidations != null)
                deliverResult(loadedValidations);
            else
                forceLoad();
        }

        @Override
        public void deliverResult(List<IFilterableElement> data) {
            // Caching here is what lets onStartLoading reuse the result.
            this.loadedValidations = data;
            super.deliverResult(data);
        }

        @Override
        protected void onStopLoading() {
            // Asks the loader to cancel any load in progress when loading is stopped.
            cancelLoad();
        }
    }


    @Override
    public void onCancelFilterPressed() {

    }
}
