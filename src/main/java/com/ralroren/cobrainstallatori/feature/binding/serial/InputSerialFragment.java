/*
 * Lets the user supply a serial number by typing it or by scanning a Data Matrix or QR code, and
 * reports each value to the host activity through Callbacks, tagged with how it was entered. A
 * help desk call button is also offered when a call center number is configured. The host activity
 * must implement Callbacks, which onAttach enforces. The CALL_PHONE permission launcher is
 * registered in onCreate, and its result callback is what completes a call that had to wait for
 * the permission to be granted.
 */
package com.ralroren.cobrainstallatori.feature.binding.serial;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.model.binding.SerialNumberInsertMode;
import com.ralroren.cobrainstallatori.preferences.PFmanager;

public class InputSerialFragment extends Fragment {

    /**
     * The host activity implements this to receive the serial. It is called on every text edit
     * with MANUAL and once per successful scan with SCAN.
     */
    public interface Callbacks {
        void onInputCodeSetted(String inputCode, SerialNumberInsertMode serialNumberInsertMode);
    }

    private Callbacks mCallbacks;
    private EditText serialInput;
    private Button scanButton;
    /**
     * Sent with the scan intent and compared in onActivityResult, so that only the scanner's
     * result is handled.
     */
    private int SCANNER_REQUEST_CODE = 123;
    private Button callHelpDeskButton;
    /**
     * Asks for CALL_PHONE. Its callback places the call only when the permission is granted, and a
     * denial does nothing.
     */
    private ActivityResultLauncher<String> permRequest;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // to obtain helpDesk phone number
        final String callCenterPhoneNumber = PFmanager.getInstance().getCallCenterBinding();

        // Registration happens in onCreate because the Activity Result API requires launchers to
        // be registered before the fragment starts. The lambda captures the number read just
        // above.
        permRequest = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                (isGranted) -> {
                   if(isGranted){
                       performCall(callCenterPhoneNumber);
                   }
                }
        );
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing here, at attach time, means mCallbacks is always a valid Callbacks before any
        // view listener can use it.
        if (!(context instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        mCallbacks = (Callbacks) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_serial, container, false /* attachToRoot */);

        serialInput = (EditText) view.findViewById(R.id.serial_input);
        serialInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // This also fires for the setText in onActivityResult, so a scan first reports the
                // text as MANUAL and then reports it again as SCAN.
                mCallbacks.onInputCodeSetted(editable.toString(), SerialNumberInsertMode.MANUAL);
            }
        });

        scanButton = (Button) view.findViewById(R.id.bt_open_scanner);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                // Restricting the intent to this app's package makes the scan action resolve to a
                // scanner activity inside this app.
                intent.setPackage(getActivity().getPackageName());
                intent.putExtra("SCAN_FORMATS", "DATA_MATRIX_MODE,QR_CODE_MODE");
                intent.putExtra("PROMPT_MESSAGE", getString(R.string.binding_scanner_prompt_android));
                startActivityForResult(intent, SCANNER_REQUEST_CODE);
            }
        });


        callHelpDeskButton = (Button) view.findViewById(R.id.call_helpdesk_button);
        final String callCenterPhoneNumber = PFmanager.getInstance().getCallCenterBinding();
        // INVISIBLE hides the button but keeps its space in the layout.
        callHelpDeskButton.setVisibility(callCenterPhoneNumber == null ? View.INVISIBLE : View.VISIBLE);
        callHelpDeskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callCenterPhoneNumber != null){

                    // If the permission is already held, the call is placed at once. Otherwise the
                    // launcher asks for it and its callback places the call.
                    if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            performCall(callCenterPhoneNumber);
                        }else{
                            permRequest.launch(Manifest.permission.CALL_PHONE);
                        }
                }
            }
        });


        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == SCANNER_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                String contents = intent.getStringExtra("SCAN_RESULT");
                String formatName = intent.getStringExtra("SCAN_RESULT_FORMAT");
                byte[] rawBytes = intent.getByteArrayExtra("SCAN_RESULT_BYTES");
                int intentOrientation = intent.getIntExtra("SCAN_RESULT_ORIENTATION", Integer.MIN_VALUE);
                // Integer.MIN_VALUE is the default used when the extra is absent, and it is mapped
                // to null here.
                Integer orientation = (intentOrientation == Integer.MIN_VALUE) ? null : intentOrientation;
                String errorCorrectionLevel = intent.getStringExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL");

                serialInput.setText(contents.trim());
                mCallbacks.onInputCodeSetted(contents.trim(), SerialNumberInsertMode.SCAN);
            }
        }
    }

    private void performCall(String callCenterPhoneNumber){

        // ACTION_CALL starts the call without showing the dialer, which is why CALL_PHONE is
        // required.
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callCenterPhoneNumber));
        startActivity(callIntent);
    }
}
