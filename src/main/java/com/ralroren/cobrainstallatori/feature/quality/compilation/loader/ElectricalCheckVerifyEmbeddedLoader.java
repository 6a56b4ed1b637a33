/*
 * Runs one embedded electrical check call off the main thread and wraps the outcome in a
 * LoaderResult. The constructor fixes the service type, device type, action, correlation id and
 * serial number. loadInBackground then picks the verify or diagnostic service by type and turns
 * the handled network exceptions into an error message plus error flag instead of throwing.
 * deliverResult caches the result so that onStartLoading can hand it back without a new call, and
 * onStopLoading cancels a running load.
 */
package com.ralroren.cobrainstallatori.feature.quality.compilation.loader;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.AsyncTaskLoader;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.model.quality.DeviceType;
import com.ralroren.cobrainstallatori.model.quality.ElectricalCheckActionType;
import com.ralroren.cobrainstallatori.model.quality.QIelectricalCheckResponse;
import com.ralroren.cobrainstallatori.network.exception.OperationLockedException;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.utils.LoaderResult;

/**
 * This {@link AsyncTaskLoader} calls the embedded electrical check web service.
 * If embeddedElectricalCheckWStype is set to:
 * <ul>
 *     <li>{@link MosServices.EmbeddedElectricalCheckWStype#VERIFY} it calls the electrical check verification</li>
 *     <li>{@link MosServices.EmbeddedElectricalCheckWStype#DIAGNOSTIC} it calls the electrical check diagnostic</li>
 * </ul>
 */
public class ElectricalCheckVerifyEmbeddedLoader extends AsyncTaskLoader<LoaderResult<QIelectricalCheckResponse>> {

    // ----------------------
    // BUNDLE'S
    // ----------------------
    public static final String KEY_WS_TYPE             = "KEY_WS_TYPE";
    /**
     * Bundle key names for the loader's inputs. This class itself receives those values through
     * its constructor and never reads a Bundle.
     */
    public static final String KEY_DEVICE_TYPE         = "KEY_DEVICE_TYPE";
    public static final String KEY_SERIAL_NUMBER       = "KEY_SERIAL_NUMBER";
    public static final String KEY_CORRELATION_ID      = "KEY_CORRELATION_ID";
    public static final String KEY_ELECTRICAL_CHECK_ACTION  = "KEY_ELECTRICAL_CHECK_ACTION";
    // ----------------------
    // ATTRIBUTES
    // ----------------------
    private final FragmentActivity context;
    /**
     * Holds the last result delivered. When it is non-null, the call has already run and
     * onStartLoading re-delivers it instead of loading again.
     */
    private LoaderResult<QIelectricalCheckResponse> loaderResult;
    // operations fields
    private MosServices.EmbeddedElectricalCheckWStype embeddedElectricalCheckWStype;
    private DeviceType                      deviceType;
    private ElectricalCheckActionType       electricalCheckAction;
    private String                          serialNumber;
    private String                          correlationId;



    // ----------------------
    // CONSTRUCTORS
    // ----------------------
    /**
     * @param context activity
     * @param embeddedElectricalCheckWStype It can be VERIFY or DIAGNOSTIC depending on which type of web service
     *                                      the loader must call
     */
    public ElectricalCheckVerifyEmbeddedLoader(
            FragmentActivity context,
            MosServices.EmbeddedElectricalCheckWStype embeddedElectricalCheckWStype,
            DeviceType deviceType,
            ElectricalCheckActionType electricalCheckAction,
            String correlationId, String serialNumber) {
        super(context);

        this.context = context;
        // The check runs at construction time, before loadInBackground can run, because switching
        // on a null enum would throw there instead.
        if (embeddedElectricalCheckWStype == null) {
            throw new IllegalArgumentException("embeddedElectricalCheckWStype can't be null");
        }
        this.embeddedElectricalCheckWStype = embeddedElectricalCheckWStype;
        // The other four values are stored without checks and passed to the service call exactly
        // as given.
        this.deviceType = deviceType;
        this.electricalCheckAction = electricalCheckAction;
        this.correlationId = correlationId;
        this.serialNumber = serialNumber;
    }

    //    ----------------------
    //    AsyncTaskLoader overridden methods
    //    ----------------------
    @Override
    public LoaderResult<QIelectricalCheckResponse> loadInBackground() {
        LoaderResult<QIelectricalCheckResponse> result = new LoaderResult<>();
        try {

            // Both branches pass the same four arguments; only the service method differs.
            switch (embeddedElectricalCheckWStype) {
                case VERIFY:
                    result.setData(MosServices.QIelectricalCheckVerifyEmbedded(
                            deviceType,
                            electricalCheckAction,
                            correlationId,
                            serialNumber
                    ));
                    break;
                case DIAGNOSTIC:
                    result.setData(MosServices.QIelectricalCheckDiagnosticEmbedded(
                            deviceType,
                            electricalCheckAction,
                            correlationId,
                            serialNumber));
                    break;
                default:
                    // Reached for any service type other than VERIFY and DIAGNOSTIC.
                    throw new IllegalArgumentException(embeddedElectricalCheckWStype.name() + " unknown");

            }
        } catch (ResourceRequestException e) {
            // A resource request failure gets a generic server error text rather than the
            // exception's own message.
            result.setError(context.getResources().getString(R.string.error_server_android));

            result.setIsError(true);
        } catch (OperationLockedException e) {
            // The lock error code is appended in parentheses. For example, code 12 yields the
            // locked message followed by "( 12 )".
            result.setError(context.getResources().getString(R.string.tests_operation_locked_msg_android) + "( "+ e.getErrorCode() +" )");
            result.setIsError(true);
        }catch (WebServiceException e){
            // Any other web service failure passes its message through unchanged, so the caller
            // gets the text the service reported.
            result.setError(e.getMessage());
            result.setIsError(true);
        }

        // On a handled failure, data stays unset and the error flag is true. On success, only data
        // is set.
        return result;
    }

    @Override
    protected void onStartLoading() {
        // A cached result is re-delivered, for example after a configuration change, so one loader
        // does not call the service twice.
        if (loaderResult != null)
            deliverResult(loaderResult);
        else
            forceLoad();
    }

    @Override
    public void deliverResult(LoaderResult<QIelectricalCheckResponse> data) {
        // The result is stored before it is passed on so that a later onStartLoading finds it.
        // Error results are cached too, so restarting this loader repeats the error instead of
        // retrying.
        loaderResult = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStopLoading() {
        // Cancels the running task; the cached result is kept.
        this.cancelLoad();
    }

    /**
     * Lets callers read back the correlation id that this loader sent with its request.
     */
    public String getCorrelationId() {
        return correlationId;
    }

    public MosServices.EmbeddedElectricalCheckWStype getEmbeddedElectricalCheckWStype() {
        return embeddedElectricalCheckWStype;
    }
}
