/*
 * Lists failed installations from the first instant of the previous month to the last instant of
 * the next month. Each onResume installs an empty adapter and restarts the loader. onCreateLoader
 * shows a loading dialog and builds a FailedInstallationLoader, which calls MosServices off the
 * main thread. onLoadFinished keeps the unfiltered list, passes it to the host
 * TopBarFragmentActivity, filters it with new default options and fills a new adapter. onNewFilter
 * reapplies the chosen options to the kept list. A row click opens
 * FailedInstallationDetailActivity with the installation's fields as extras.
 */
package com.ralroren.cobrainstallatori.feature.failedinstallations;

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
import com.ralroren.cobrainstallatori.feature.failedinstallations.errors.FailedInstallationDetailActivity;
import com.ralroren.cobrainstallatori.model.FilterListOptions;
import com.ralroren.cobrainstallatori.model.IFilterableElement;
import com.ralroren.cobrainstallatori.model.failedinstallations.FailedInstallation;
import com.ralroren.cobrainstallatori.network.exception.ForbiddenException;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.SessionExpiredException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.exception.WrongLoginException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.utils.DateUtils;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

import java.util.Date;
import java.util.List;

public class FailedInstallationListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<IFilterableElement>>, IOperationFilterListener {

    private static final int FAILEDINSTALLATION_LOADER_ID = R.id.failedinstallation_loader_id;

    private Date selectedDate;
    private FailedInstallationAdapter failedinstallationAdapter;
    /**
     * Replaced with default options on every finished load and on reset, so a filter chosen before
     * a reload is not kept.
     */
    private FilterListOptions currentFilterListOptions = null;
    /**
     * Unfiltered result of the last load; null until one finishes.
     */
    private List<IFilterableElement> elements = null;
    private LoadingDialog loadingDialog;


    public FailedInstallationListFragment() {

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        super.onListItemClick(l, v, position, id);

        // Only FailedInstallationListItem rows are enabled, so position is expected to refer to
        // one.
        FailedInstallation failedinstallation = failedinstallationAdapter.getFailedInstallation(position);
        Intent intent = new Intent(getActivity(), FailedInstallationDetailActivity.class);

        intent.putExtra("com.ralroren.cobrainstallatori.SELECTED_OPERATION_CODE", failedinstallation.getOperationCode());
        intent.putExtra("PRODUCT_NAME",failedinstallation.getProductName());
        intent.putExtra("INSTALLATION_SITE",failedinstallation.getInstallationSite());
        intent.putExtra("OPERATION_PLACE",failedinstallation.getOperationPlace());
        intent.putExtra("SERIAL_NUMBER",failedinstallation.getserialNumber());
        startActivity(intent);

    }

    @Override
    public void onResume() {
        super.onResume();


        // A new, empty adapter is shown on each resume until the new load finishes.
        failedinstallationAdapter = new FailedInstallationAdapter(getActivity());
        setListAdapter(failedinstallationAdapter);

        Bundle b = new Bundle();

        Date fromDate=DateUtils.getFirstInstantOfPrevMonth();
        Date toDate=DateUtils.getLastInstantOfNextMonth();
        b.putLong(FailedInstallationLoader.KEY_LOADED_FROM_DATE,fromDate.getTime() );
        b.putLong(FailedInstallationLoader.KEY_LOADED_TO_DATE,toDate.getTime() );

        // restartLoader drops any loader with this id and starts a new one, so every resume
        // refetches instead of reusing a cached result.
        getLoaderManager().restartLoader(FAILEDINSTALLATION_LOADER_ID, b, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView lv = getListView();
        lv.setDivider(new ColorDrawable(getActivity().getResources().getColor(R.color.list_separator_standard)));
        // Divider height is in pixels.
        lv.setDividerHeight(1);
    }

    @Override
    public Loader<List<IFilterableElement>> onCreateLoader(int id, Bundle args) {


        // A dialog is shown for every loader created. One left from a load cancelled on stop is
        // dismissed first, as only onLoadFinished dismisses it otherwise.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingDialog();
        loadingDialog.show(getActivity());

        // Both values come from the bundle built in onResume; getLong would give 0 for a missing
        // key.
        long loadedFromDate =args.getLong(FailedInstallationLoader.KEY_LOADED_FROM_DATE);
        long loadedToDate =args.getLong(FailedInstallationLoader.KEY_LOADED_TO_DATE);

        return new FailedInstallationLoader(getActivity(), loadedFromDate,loadedToDate);

    }

    @Override
    public void onLoadFinished(Loader<List<IFilterableElement>> loader, List<IFilterableElement> failedinstallations) {
        int loaderId = loader.getId();
        // The reset to default options happens before the id check, so it applies to any loader.
        this.currentFilterListOptions=new FilterListOptions();

        if (loaderId == FAILEDINSTALLATION_LOADER_ID) {

            this.elements=failedinstallations;
            // The host activity must be a TopBarFragmentActivity, or this cast throws.
            TopBarFragmentActivity topBarFragmentActivity=((TopBarFragmentActivity) getActivity());
            topBarFragmentActivity.setFilterableObjects(this.elements);


            List<IFilterableElement> filteredFailedInstallations=this.currentFilterListOptions.getFilteredData(failedinstallations);
            applyData(filteredFailedInstallations);
            loadingDialog.dismiss();

        }
    }

    @Override
    public void onLoaderReset(Loader<List<IFilterableElement>> loader) {

        if (loader.getId() == FAILEDINSTALLATION_LOADER_ID) {

            // Empties the rows when the loader's data is released.
            failedinstallationAdapter.setItems(null);
        }

        this.currentFilterListOptions=new FilterListOptions();

    }




    @Override
    public void onNewFilter(FilterListOptions filterListOptions) {
        this.currentFilterListOptions=filterListOptions;



        // A null filter is stored but triggers no refresh, so the list keeps what it showed.
        if(filterListOptions!=null){
            applyData(this.currentFilterListOptions.getFilteredData(this.elements));
        }


    }

    @Override
    public void onCancelFilterPressed() {



    }
    private void applyData(List<IFilterableElement> filteredList){
        // A new adapter is swapped in on each call instead of refilling the old one. setItems
        // already notifies it.
        failedinstallationAdapter = new FailedInstallationAdapter(getActivity());
        setListAdapter(failedinstallationAdapter);
        failedinstallationAdapter.setItems(filteredList);
        failedinstallationAdapter.notifyDataSetChanged();
    }



    /**
     * Static, so it holds the activity passed in but no reference to the fragment.
     */
    private static final class FailedInstallationLoader extends AsyncTaskLoader<List<IFilterableElement>> {

        private final FragmentActivity context;
        /**
         * Last result, kept so onStartLoading can redeliver it without a new request.
         */
        private List<IFilterableElement> loadedFailedInstallations;
        public static final String KEY_LOADED_FROM_DATE = "KEY_LOADED_FROM_DATE";
        public static final String KEY_LOADED_TO_DATE = "KEY_LOADED_TO_DATE";

        private long loadedFromDate;
        private long loadedToDate;

        public FailedInstallationLoader(FragmentActivity context, long loadedFromDate,long loadedToDate) {
            super(context);
            this.context = context;
            this.loadedFromDate=loadedFromDate;
            this.loadedToDate=loadedToDate;
        }

        @Override
        public List<IFilterableElement> loadInBackground() {
            // On any caught exception the field keeps its previous value (null on a first load),
            // and that value is returned and delivered to onLoadFinished.
            try {
                loadedFailedInstallations = MosServices.getFailedInstallation(loadedFromDate, loadedToDate);
            } catch (ResourceRequestException e) {
                // Request, login, permission and session failures show an alert whose confirmation
                // resets the app through CobraApplication.resetApp.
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
                // A general web service failure only shows its description, with no reset.
                ViewUtils.showAlertDialog(context, context.getString(R.string.error_dialog_title), e.getDescription());
            }

            return loadedFailedInstallations;
        }

        @Override
        protected void onStartLoading() {
            // After restartLoader the instance is new and this field is null, so a resume always
            // forces a fetch. When the same instance starts again, the cached list is delivered at
            // once.
            if (loadedFailedInstallations != null) {
                deliverResult(loadedFailedInstallations);
            } else {
                forceLoad();
            }
        }

        @Override
        public void deliverResult(List<IFilterableElement> data) {
            // Stores each delivered list, including a null from a failed load, which then makes
            // onStartLoading fetch again.
            loadedFailedInstallations = data;
            super.deliverResult(data);
        }

        @Override
        protected void onStopLoading() {
            // Cancels an in-flight fetch. A cancelled result is not delivered, and the cached list
            // stays.
            cancelLoad();
        }
    }

}
