/*
 * Builds the ticket form and hands its input back to the host activity: a ticket type chosen from
 * a list fetched from the backend, plate, VIN, phone number, issue text and photo attachments. The
 * presenter must be set before the view is created, because onCreateView calls presenter.initView,
 * which answers through the init methods below to fill the fields. The host must implement
 * Callbacks: each edit to plate, VIN or phone, and each spinner selection, asks it to revalidate.
 * Photo requests go presenter, then activity, and the chosen path comes back through
 * displayAttachment; the activity then reads the form through the public getters.
 */
package com.ralroren.cobrainstallatori.feature.ticket.view;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.customview.AlertDialogFragment;
import com.ralroren.cobrainstallatori.customview.LoadingDialog;
import com.ralroren.cobrainstallatori.feature.ticket.TicketFragmentContract;
import com.ralroren.cobrainstallatori.feature.ticket.presenter.TicketTypeFromBeAdapter;
import com.ralroren.cobrainstallatori.model.ticket.TicketAttachedDocument;
import com.ralroren.cobrainstallatori.model.ticket.TicketTypFromBe;
import com.ralroren.cobrainstallatori.model.ticket.TicketType;
import com.ralroren.cobrainstallatori.network.exception.ForbiddenException;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.SessionExpiredException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.exception.WrongLoginException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.utils.LogWrapper;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class TicketFragment extends Fragment implements TicketFragmentContract.View {

    /**
     * Argument keys; type, plate and VIN are written only when not null, so reading them back may
     * give null.
     */
    public static final String ARG_OPERATION_CODE = "ARG_OPERATION_CODE";
    public static final String ARG_TICKET_TYPE = "ARG_TICKET_TYPE";
    public static final String ARG_PLATE = "ARG_PLATE";
    public static final String ARG_VIN = "ARG_VIN";

    private TicketFragmentContract.Presenter presenter;

    private Callbacks callbacks;

    private Spinner ticketTypeSpinner;
    private TicketTypeFromBeAdapter ticketTypeFromBeAdapter;
    /**
     * Kept so onDestroy can cancel a fetch that is still running.
     */
    private TicketTypeFromBeTask ticketTypeTask;

    private EditText plateView;
    private EditText vinView;
    private EditText phoneNumberView;
    private EditText issueDetailView;
    private Button saveButton;

    /**
     * Shared by the plate and phone fields; the issue detail field gets no watcher, so editing it
     * never triggers validation.
     */
    private TextWatcher commonTextWatcher;
    private GridView attachmentsGridView;
    private TicketAttachmentsAdapter attachmentsAdapter;

    private LoadingDialog loadingDialog;

    /**
     * Fails fast when the host lacks Callbacks, since every watcher and picture request calls into
     * it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (!(context instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement SectionFragment callbacks.");
        }

        callbacks = (Callbacks) context;
    }

    /**
     * Contract the host activity keeps: it takes pictures, remembers image paths across recreation
     * and checks whether the form can be saved.
     */
    public interface Callbacks {
        void requestTakePicture(String ticketType, int index);
        String[] getSavedImgPaths();
        void cacheImgPath(int requestCode, String path);
        void validate();
    }

    public static TicketFragment newInstance(long operationCode) {
        return newInstance(operationCode, null, null, null);
    }

    public static TicketFragment newInstance(long operationCode, TicketType ticketType, String plate, String vin) {

        TicketFragment fragment = new TicketFragment();

        Bundle args = new Bundle();
        args.putLong(ARG_OPERATION_CODE, operationCode);

        if (ticketType != null) {
            args.putString(ARG_TICKET_TYPE, ticketType.name());
        }

        if(plate != null) {
            args.putString(ARG_PLATE, plate);
        }

        if(vin != null) {
            args.putString(ARG_VIN, vin);
        }

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void setPresenter(TicketFragmentContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here, before the view exists, so the same adapter can be attached to the spinner
        // once the fetch starts.
        ticketTypeFromBeAdapter = new TicketTypeFromBeAdapter(getActivity(), R.layout.standard_spinner_item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ticket, container, false);

        commonTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                callbacks.validate();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };

        ticketTypeSpinner = (Spinner) view.findViewById(R.id.ticket_type_spinner);
        ticketTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                callbacks.validate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        plateView = (EditText) view.findViewById(R.id.plate);
        plateView.addTextChangedListener(commonTextWatcher);

        vinView = (EditText) view.findViewById(R.id.vin);
        vinView.addTextChangedListener(new VinTextWatcher(vinView));
        // Input is upper-cased as typed and capped at 17 characters, the length the VIN pattern
        // below expects.
        vinView.setFilters(new InputFilter[] {new InputFilter.AllCaps(), new InputFilter.LengthFilter(17){}});

        phoneNumberView = (EditText) view.findViewById(R.id.phone_number);
        phoneNumberView.addTextChangedListener(commonTextWatcher);

        issueDetailView = (EditText) view.findViewById(R.id.issue_detail);

        attachmentsGridView = (GridView) view.findViewById(R.id.attachments_view);

        attachmentsAdapter = new TicketAttachmentsAdapter(getActivity());
        attachmentsAdapter.setOnClickTakePictureButtonListener(new TicketAttachmentsAdapter.OnClickTakePictureButtonListener() {
            @Override
            public void onClick(TicketAttachedDocument attachmentImage, int index) {
                presenter.onTakePictureRequested(index);
            }
        });

        // Must run last, after every field it fills has been looked up; a missing argument is
        // passed on as null.
        presenter.initView(
                getArguments().getString(ARG_TICKET_TYPE),
                getArguments().getString(ARG_PLATE),
                getArguments().getString(ARG_VIN),
                CobraApplication.getPhoneNumber(this.getContext()));

        return view;
    }

    /**
     * The spinner is filled from the backend task, not from the passed type or list; the loading
     * dialog stays up until that task finishes.
     */
    @Override
    public void initTicketType(TicketType initialTicketType, List<TicketType> ticketTypes) {

        // WS get ticket type from BE.
        loadingDialog = new LoadingDialog();
        loadingDialog.show(getActivity());

        ticketTypeTask = new TicketTypeFromBeTask();
        ticketTypeTask.execute();

        ticketTypeSpinner.setAdapter(ticketTypeFromBeAdapter);
    }

    @Override
    public void initAttachments(int count) {
        // Saved paths from the host restore photos already taken, for example after the activity
        // is recreated.
        attachmentsAdapter.initAdapter(count, callbacks.getSavedImgPaths());
        attachmentsGridView.setAdapter(attachmentsAdapter);
    }

    @Override
    public void initPlate(String plate) {
        plateView.setText(plate);
    }

    @Override
    public void initVin(String vin) {
        vinView.setText(vin);
    }

    @Override
    public void initPhoneNumber(String phoneNumber) {

        phoneNumberView.setText(phoneNumber);
    }

    @Override
    public void close() {
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        // cancel(false) does not interrupt the network call, but a cancelled AsyncTask skips
        // onPostExecute, so the adapter and dialog are not touched after destruction.
        if (ticketTypeTask != null) {
            ticketTypeTask.cancel(false);
        }
        presenter.onViewDestroyed();
        super.onDestroy();
    }

    @Override
    public void showTakePictureView(String ticketDocumentType, int requestId) {
        callbacks.requestTakePicture(ticketDocumentType, requestId);
    }

    /**
     * The image's position in the adapter becomes the cache key, so the same slot gets the same
     * path back on restore.
     */
    @Override
    public void displayAttachment(String imgPath) {
        attachmentsAdapter.displayImage(imgPath);

        callbacks.cacheImgPath(attachmentsAdapter.getItemPosition(imgPath), imgPath);
    }

    /**
     * Can return the blank entry at position 0 when the user has not picked a type.
     */
    public TicketTypFromBe getTicketType() {
        return (TicketTypFromBe) ticketTypeSpinner.getSelectedItem();
    }

    /**
     * Plate, VIN and phone are trimmed; the ticket body is returned exactly as typed.
     */
    public String getPlateNumber() {
        return plateView.getText().toString().trim();
    }

    public String getVin() {
        return vinView.getText().toString().trim();
    }

    public String getPhoneNumber() {
        return phoneNumberView.getText().toString().trim();
    }

    public String getTicketBody() {
        return issueDetailView.getText().toString();
    }

    public List<TicketAttachedDocument> getAttachedDocuments() {
        return attachmentsAdapter.getItemsList();
    }

    /**
     * Fetches ticket types off the main thread; on any listed failure it still returns an empty
     * list, so the spinner ends up with only the blank entry.
     */
    private class TicketTypeFromBeTask extends AsyncTask<Void, Void, List<TicketTypFromBe>> {

        @Override
        protected List<TicketTypFromBe> doInBackground(Void... params) {

            List<TicketTypFromBe> ticketTypesFromBe = new ArrayList<>();

            try {

                ticketTypesFromBe = MosServices.getTicketTypesFromBe();

            } catch (WrongLoginException wle) {
                LogWrapper.e("ContentValues", wle.getMessage());
                ViewUtils.showAlertDialog(getActivity(), "Errore", wle.getMessage(), new AlertDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        CobraApplication.resetApp(getActivity());
                    }
                });
            } catch (ForbiddenException fe) {
                LogWrapper.e("ContentValues", fe.getMessage());
                ViewUtils.showAlertDialog(getActivity(), "Errore", fe.getMessage(), new AlertDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        CobraApplication.resetApp(getActivity());
                    }
                });
            } catch (SessionExpiredException see) {
                LogWrapper.e("ContentValues", see.getMessage());
                ViewUtils.showAlertDialog(getActivity(), "Errore", see.getMessage(), new AlertDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        CobraApplication.resetApp(getActivity());
                    }
                });
            } catch (WebServiceException wse) {
                LogWrapper.e("ContentValues", wse.getLocalizedMessage());
                ViewUtils.showAlertDialog(getActivity(), "Errore", wse.getMessage(), new AlertDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        getActivity().finish();
                    }
                });
            } catch (ResourceRequestException rre) {
                LogWrapper.e("ContentValues", rre.getLocalizedMessage());
                ViewUtils.showAlertDialog(getActivity(), "Errore", rre.getMessage(), new AlertDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        getActivity().finish();
                    }
                });
            }

            return ticketTypesFromBe;
        }

        @Override
        protected void onPostExecute(List<TicketTypFromBe> ticketTypesFromBe) {
            // Rebuilds the list from scratch: a blank entry first, then a copy of each fetched
            // type with just its code and description. For example, two fetched types give three
            // spinner rows.
            ticketTypeFromBeAdapter.clear();

            List<TicketTypFromBe> ticketTypes = new ArrayList<>();
            ticketTypes.add(new TicketTypFromBe());
            for(TicketTypFromBe ticketTypFromBe: ticketTypesFromBe) {
                TicketTypFromBe clone = new TicketTypFromBe();

                clone.setTicketTypeCode(ticketTypFromBe.getTicketTypeCode());
                clone.setTicketTypeDescription(ticketTypFromBe.getTicketTypeDescription());

                ticketTypes.add(clone);
            }

            ticketTypeFromBeAdapter.setItems(ticketTypes);
            // Dismissed only here, so a cancelled task leaves the dialog to be removed with the
            // activity.
            loadingDialog.dismiss();
        }
    }

    /**
     * Colours the VIN as it is typed and then asks the host to revalidate.
     */
    private class VinTextWatcher implements TextWatcher {
        private View view;

        public VinTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Green only for 17 characters: 14 digits or capital letters other than I, O and Q,
            // followed by 3 digits; any other text turns red.
            if (vinView.getText().toString().trim().matches("^[0-9A-HJ-NPR-Z]{14}[0-9]{3}$")) {
                vinView.setTextColor(ContextCompat.getColor(getActivity(), R.color.validation_green));
            } else {
                vinView.setTextColor(Color.RED);
            }

            callbacks.validate();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
