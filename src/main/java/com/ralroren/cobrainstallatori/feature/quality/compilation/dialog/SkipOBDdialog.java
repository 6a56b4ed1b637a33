package com.ralroren.cobrainstallatori.feature.quality.compilation.dialog;

import android.app.Dialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.data.dao.QualityImplementationDAO;
import com.ralroren.cobrainstallatori.data.exception.ContentProviderException;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

/**
 * Collects mandatory notes when OBD is skipped. It writes them, together with the
 * registration-not-necessary flag, to the record for the given operation code.
 */
public class SkipOBDdialog extends DialogFragment {

    public final static String FIELD_OPERATION_CODE = "FIELD_OPERATION_CODE";
    public final static String FIELD_NOTES = "FIELD_NOTES";


    private Button confirmButton;
    private Button cancelButton;

    private EditText notes;

    private long operationCode;


    private OnConfirmListener onConfirmListener;
    private OnCancelListener onCancelListener;


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_skip_obd, container);

        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_alert_dialog);


        Bundle args = getArguments();

        // The operation code is required. Without it there is no record to update, so creation
        // fails rather than reading the default 0 from the bundle.
        if (args == null || !args.containsKey(FIELD_OPERATION_CODE)) {
            throw new IllegalArgumentException("FIELD_OPERATION_CODE missing");
        }

        operationCode = args.getLong(FIELD_OPERATION_CODE);


        // GET REFERENCES
        notes = (EditText) rootView.findViewById(R.id.notes);


        // Pre-fills the notes when the caller passes earlier text.
        if(args != null && args.getString(FIELD_NOTES) != null) {
            notes.setText(args.getString(FIELD_NOTES));
        }

        confirmButton = (Button) rootView.findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is saved, and the dialog stays open, until the notes are non-blank.
                if(validate()){

                    // The data is written before the listener runs, so the record is already
                    // updated when onConfirm fires.
                    cacheData();

                    if(onConfirmListener != null){
                        onConfirmListener.onConfirm();
                    }
                    dismiss();
                }
            }
        });

        cancelButton = (Button) rootView.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onCancelListener != null){
                    onCancelListener.onCancel();
                }
                dismiss();
            }
        });


        getDialog().setTitle(getString(R.string.qi_skip_obd_android));

        setCancelable(false);

        return rootView;
    }

    private void cacheData(){
        ContentValues fields = new ContentValues();
        // Keys are column names of the quality implementation record. Both fields are written in
        // one update.
        fields.put("fgRegistrationNotNecessary", true);
        fields.put("notes", notes.getText().toString().trim());

        try {
            QualityImplementationDAO.updateQualityImplementation(getActivity(), operationCode, fields);
        } catch (ContentProviderException e) {
            ViewUtils.showAlertDialog(getActivity(), getString(R.string.error_dialog_title), getString(R.string.error_datacollection_db_android));
        }
    }

    private boolean validate(){
        // Notes made only of whitespace count as empty because of the trim.
        if(notes.getText().toString().trim().length() == 0){
            notes.setError(getString(R.string.error_mandatory_notes));
            return false;
        }


        return true;
    }


    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    public interface OnConfirmListener{
        void onConfirm();
    }

    public interface OnCancelListener{
        void onCancel();
    }
}
