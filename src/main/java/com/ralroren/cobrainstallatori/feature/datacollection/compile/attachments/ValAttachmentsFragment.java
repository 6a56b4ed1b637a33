/*
 * Shows the attachments section of a validation as a grid of requested documents and damage
 * photos, lets the user photograph each one through the host's camera callbacks, and stores the
 * results in the validation attached-document table. refreshView rebuilds the adapter from
 * database rows, then merges server-filled values with local image files to decide which items
 * count as taken, and re-validates. Camera results return through onTakePictureFinished, which for
 * damage photos first creates a new optional document before recording the file name. Damage types
 * are written back in saveState on every onPause, and the refreshViewOnResume flag lets the resume
 * after a damage photo skip its rebuild.
 */
package com.ralroren.cobrainstallatori.feature.datacollection.compile.attachments;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.common.camera.OnTakePictureFinishedListener;
import com.ralroren.cobrainstallatori.data.dao.ValidationAttachedDocumentDAO;
import com.ralroren.cobrainstallatori.data.entitykey.AttachedDocumentKey;
import com.ralroren.cobrainstallatori.data.exception.ContentProviderException;
import com.ralroren.cobrainstallatori.feature.datacollection.DataCollectionCameraCallbacks;
import com.ralroren.cobrainstallatori.feature.datacollection.DataCollectionHelper;
import com.ralroren.cobrainstallatori.feature.datacollection.SectionFragment;
import com.ralroren.cobrainstallatori.feature.datacollection.compile.DataCollectionActivity;
import com.ralroren.cobrainstallatori.feature.datacollection.compile.attachments.exception.DBFilesystemException;
import com.ralroren.cobrainstallatori.feature.datacollection.tabwidget.SectionType;
import com.ralroren.cobrainstallatori.model.datacollection.PictureType;
import com.ralroren.cobrainstallatori.model.datacollection.attachment.DamageType;
import com.ralroren.cobrainstallatori.model.datacollection.validate.AttachedDocument;
import com.ralroren.cobrainstallatori.model.datacollection.validate.AttachedDocumentType;
import com.ralroren.cobrainstallatori.model.datacollection.validate.DocumentsCollectionRequirements;
import com.ralroren.cobrainstallatori.model.datacollection.validate.Validation;
import com.ralroren.cobrainstallatori.model.datacollection.validate.ValidationFilledValues;
import com.ralroren.cobrainstallatori.utils.ExternalStorageException;
import com.ralroren.cobrainstallatori.utils.LogWrapper;
import com.ralroren.cobrainstallatori.utils.StorageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ValAttachmentsFragment extends SectionFragment implements OnTakePictureFinishedListener {

    private static final String TAG = ValAttachmentsFragment.class.getSimpleName();

    /**
     * Id of the requested document being photographed. The take-picture click sets it, and the
     * add-damage click sets it to null. It is handed to addImageToDBFS when the camera returns.
     */
    private Long currentDocumentId = null;

    /**
     * Replaced by a new instance each time refreshView finds a validation, so items, listeners and
     * the adder's visibility are rebuilt from stored data each time.
     */
    private AttachmentsListAdapter attachmentsListAdapter;
    private GridView attachmentsGridView;
    private TextView attachmentNoDocumentsToTakeText;
    /**
     * One-shot flag. It is cleared after a damage photo so the following onResume skips its
     * rebuild, and that onResume sets it back to true.
     */
    private boolean refreshViewOnResume = true;

    protected DataCollectionCameraCallbacks cameraCallbacks;

    public interface Callbacks{
        String getValidationCode();
        String getFactoryKitCode();
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);

        // Every take-picture click starts the camera through these callbacks, so a host that does
        // not implement them fails here at attach time.
        if( !(context instanceof DataCollectionCameraCallbacks)){
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        cameraCallbacks = (DataCollectionCameraCallbacks)context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            LogWrapper.d("*********** Activity recreated ************");
        }
    }

    @Override
    public void setVisibility() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_val_attachments, container, false);

        attachmentsGridView = (GridView) rootView.findViewById(R.id.attachmentsGridView);
        attachmentNoDocumentsToTakeText = (TextView) rootView.findViewById(R.id.attachmentNoDocumentsToTakeText);

        return rootView;
    }

    /**
     * Hides the add-damage button when one more damage would exceed the validation's maximum. It
     * counts the DAMAGE items in the adapter and adds one for the prospective new photo. With a
     * maximum of 3, two damages give 3, which is not above 3, so the button stays; three damages
     * give 4 and it is hidden. This method never shows the button itself.
     */
    private void checkAddNewDamages()
    {
        int numDamage = 0;
        LogWrapper.d("Max num damages : " + sectionFragmentCallbacks.getValidation().getRequirements().getMaxDamageImages());

        for (AttachedDocument item : attachmentsListAdapter.getItemsList()) {
            if(item.getType().equals(AttachedDocumentType.DAMAGE))
            {
                numDamage++;
            }
        }
        numDamage++;

        if(numDamage > sectionFragmentCallbacks.getValidation().getRequirements().getMaxDamageImages())
        {
            attachmentsListAdapter.hideNewItemAdder();
        }
    }
    @Override
    public void onTakePictureFinished(PictureType type, String fileName, String picturePath, String documentName) {
        try {
            // A null path means no picture was produced, and nothing is recorded.
            if (picturePath != null) {
                String documentDescription = documentName;
                // The stored file name is fileName followed by the picture type's extension.
                String documentFileName = fileName + type.getFileExt();


                // Set global modified flag to true in order to detect changes in the data
                setModified(true);
                // Add image to the filesystem and database
                AttachedDocument attachedDocument = null;

                // For a damage photo the list is rebuilt first, so the new optional document is
                // created against the current items. The document is then added and the adder
                // re-checked, and its description replaces documentName as the key for the file
                // name. If creation fails, attachedDocument stays null and documentName is used.
                if(type.equals(PictureType.VALIDATION_DAMAGE_IMG))
                {
                    try {
                        refreshView();
                        refreshViewOnResume = false;
                        attachedDocument = AttachmentsHelper.createOptionalAttachedDocument(getActivity(), sectionFragmentCallbacks.getOperationCode(), attachmentsListAdapter.getItemsList());
                        attachmentsListAdapter.addAttachmentItem(attachedDocument);
                        attachmentsListAdapter.updateView();
                        checkAddNewDamages();
                        documentDescription = attachedDocument.getRequestedDocumentDescription();
                    } catch (ContentProviderException e) {
                        LogWrapper.e(TAG, e.getLocalizedMessage());
                    }
                }

                // Stores the file name on the row found by operation code and description.
                ValidationAttachedDocumentDAO.setFileName(getActivity(), sectionFragmentCallbacks.getOperationCode(), documentDescription, documentFileName);
                // The onResume after the camera is skipped, so the new damage shows its picture
                // and counts as taken only once the list is rebuilt with its file name.
                if (type.equals(PictureType.VALIDATION_DAMAGE_IMG)) {
                    refreshView();
                }
                // Gets currentDocumentId for a requested document. For a damage photo it gets null
                // together with the newly created damage document.
                DBFilesystemUtility.addImageToDBFS(getActivity(), sectionFragmentCallbacks.getOperationCode(), currentDocumentId, picturePath, attachedDocument);

            }
        } catch (ContentProviderException  |DBFilesystemException  e) {
            // Database and filesystem failures are only logged, so the item stays as it was shown.
            LogWrapper.e(e.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Normally rebuilds on every resume so that pictures taken meanwhile appear. After a
        // damage photo the flag was cleared, and this resume only re-arms it.
        if(this.refreshViewOnResume)
            refreshView();
        else
        {
            refreshViewOnResume = true;
        }
    }


    @Override
    public boolean validateForm() {

        // The form is valid iff all the requested documents have been taken and every damage has a damage type
        boolean valid = true;

        // Stops at the first failing item. DAMAGE items need a taken picture and a non-dummy
        // damage type. NORMAL items matter only when requested, and other types are ignored. An
        // empty list counts as valid.
        mainLoop:
        for (AttachedDocument item : attachmentsListAdapter.getItemsList()) {
            switch (item.getType()) {
                case DAMAGE:
                    if(!item.isChecked() || item.getDamageType() == null || item.getDamageType().isDummy())
                    {
                        valid = false;
                        break mainLoop;
                    }
                    break;
                case NORMAL:
                    if (item.isRequestedDocument() && !item.isChecked()) {
                        valid = false;
                        break mainLoop;
                    }
                    break;
            }
        }

        sectionFragmentCallbacks.onFragmentFormValidated(SectionType.ATTACHMENTS, valid);
        ((DataCollectionActivity) sectionFragmentCallbacks).onValidateMiddleButtonOnAttachment(validateDamage());
        return valid;
    }

    /**
     * Applies only the damage rule of validateForm, so missing requested documents do not affect
     * it. With no damage items it returns true.
     */
    public boolean validateDamage() {

        boolean valid = true;

        mainLoop:
        for (AttachedDocument item : attachmentsListAdapter.getItemsList()) {
            switch (item.getType()) {
                case DAMAGE:
                    if(!item.isChecked() || item.getDamageType() == null || item.getDamageType().isDummy())
                    {
                        valid = false;
                        break mainLoop;
                    }
                    break;
            }
        }

        return valid;
    }

    @Override
    public void saveState() {


        // Only the damage type is written back. A null or dummy type is stored as SQL NULL, so a
        // placeholder selection never persists. Each row is keyed by operation code and requested
        // description.
        HashMap<AttachedDocumentKey, ContentValues> attachedDocumentHashMap = new HashMap<>();

        for (HashMap.Entry<String, AttachedDocument> attachedDocument : attachmentsListAdapter.getAttachmentsMap().entrySet())
        {
            AttachedDocument document = attachedDocument.getValue();

            ContentValues values = new ContentValues();
            if(document.getDamageType() != null && !document.getDamageType().isDummy() )
                values.put("damageType", document.getDamageType().getCode());
            else
                values.putNull("damageType");

            AttachedDocumentKey key = new AttachedDocumentKey(document.getOperationCode(), document.getRequestedDocumentDescription());

            attachedDocumentHashMap.put(key, values);

        }

        try {
            // Update failures are logged and swallowed, so onPause still completes.
            ValidationAttachedDocumentDAO.update(getActivity(), attachedDocumentHashMap);
        } catch (ContentProviderException e) {
            LogWrapper.e(TAG, e.getLocalizedMessage());
        }
    }

    @Override
    public void refreshView() {


        Validation validation = sectionFragmentCallbacks.getValidation();

        if (validation != null) {

            DocumentsCollectionRequirements requirements = validation.getRequirements();
            // The adapter is replaced before the requirements check. With no requirements, the
            // grid keeps its previous adapter, and the method returns before validateForm and
            // checkAddNewDamages.
            attachmentsListAdapter = new AttachmentsListAdapter(getActivity());

            // If there are no requirements, don't continue
            if (requirements == null) {
                return;
            }

            ValidationFilledValues validationFilledValues = validation.getFilledValues();

            // Set attachments widgets
            if (DataCollectionHelper.isTabRequired(SectionType.ATTACHMENTS)) {

                // Set the list adapter values
                if (requirements.getMandatoryAttachedDocuments() != null) {

                    attachmentsListAdapter.setOnClickTakePictureButtonListener(new AttachmentsListAdapter.OnClickTakePictureButtonListener() {
                        @Override
                        public void onClick(AttachedDocument item) {
                            // Remembers which requested document is being photographed, because
                            // the camera result carries only names and paths.
                            currentDocumentId = item.getRequestedDocumentId();
                            cameraCallbacks.startTakePictureTask(ValAttachmentsFragment.this, PictureType.VALIDATION_IMG, item.getRequestedDocumentDescription(), item.getRequestedDocumentDescription());
                        }
                    });

                    attachmentsListAdapter.setOnChangeDamageTypeListener(new AttachmentsListAdapter.OnChangeDamageTypeListener() {
                        @Override
                        public void onClick(AttachedDocument item) {
                            // Changing a damage type re-runs validation, so the section status and
                            // the middle button follow the selection.
                            validateForm();
                        }
                    });

                    // Set the add new item button listener. The button is hidden once the
                    // maximum number of damage images is reached
                    attachmentsListAdapter.setOnClickAddNewItemListener(new AttachmentsListAdapter.OnClickAddNewItemListener() {
                        @Override
                        public void onClick() {
                            // A new damage has no requested-document id. The next optional
                            // document name is passed for both name arguments of the camera task.
                            currentDocumentId = null;
                            String optionalAttachedDocumentName = AttachmentsHelper.getNextOptionalAttachedDocumentName(getActivity(), sectionFragmentCallbacks.getOperationCode());
                            cameraCallbacks.startTakePictureTask(ValAttachmentsFragment.this, PictureType.VALIDATION_DAMAGE_IMG,  optionalAttachedDocumentName, optionalAttachedDocumentName);
                        }
                    });

                    try {
                        // Show attached documents ever added
                        List<AttachedDocument> attachedDocuments = ValidationAttachedDocumentDAO.getAttachedDocumentsByValidation(getActivity(), sectionFragmentCallbacks.getOperationCode());
                        for (AttachedDocument document : attachedDocuments) {
                            try {
                                String fileName = ValidationAttachedDocumentDAO.getFileName(getActivity(), sectionFragmentCallbacks.getOperationCode(), document.getRequestedDocumentDescription());

                                // Server-filled values are checked first. A regular or survey
                                // document with the same description and a non-empty file URL
                                // marks this item as taken and from the server. Filled documents
                                // that lack a description are first given their document name as
                                // one, before the comparison.
                                if (validationFilledValues != null && validationFilledValues.getAttachedDocuments() != null) {
                                    List<AttachedDocument> documentList = new ArrayList<>();
                                    documentList.addAll(validationFilledValues.getAttachedDocuments());
                                    documentList.addAll(validationFilledValues.getSurveyAttachedDocuments());

                                    for (AttachedDocument attachedDocument : documentList) {
                                        if (attachedDocument.getRequestedDocumentDescription() == null) {
                                            attachedDocument.setRequestedDocumentDescription(attachedDocument.getDocumentName());
                                        }


                                        if (attachedDocument.getRequestedDocumentDescription().equals(document.getRequestedDocumentDescription())) {
                                            if (attachedDocument.getFileUrl() != null && !attachedDocument.getFileUrl().isEmpty()) {
                                                document.setFromServer(true);
                                                document.setChecked(true);
                                            }
                                        }
                                    }
                                }


                                // The local file then overrides. An existing image makes the item
                                // taken and local. Without one, the item keeps the server state
                                // found above, or becomes not taken. For example, a server URL
                                // with no local file gives checked and fromServer, while a local
                                // file gives checked and not fromServer.
                                if (StorageUtils.existValidationImageFile(sectionFragmentCallbacks.getOperationCode(), fileName)) {
                                    document.setChecked(true);
                                    document.setFromServer(false);
                                } else {
                                    if (document.isFromServer()) {
                                        document.setFromServer(true);
                                        document.setChecked(true);
                                    } else {
                                        document.setChecked(false);
                                        document.setFromServer(false);
                                    }
                                }

                                // Only damage rows carry a stored damage type. A null code leaves
                                // the document's current type unchanged.
                                if(document.getType().equals(AttachedDocumentType.DAMAGE)) {
                                    String damageType = ValidationAttachedDocumentDAO.getDamageType(getActivity(), sectionFragmentCallbacks.getOperationCode(), document.getRequestedDocumentDescription());
                                    if(damageType != null)
                                    {
                                        document.setDamageType(DamageType.getEnumFromCode(damageType));
                                    }

                                }
                                attachmentsListAdapter.addAttachmentItem(document);
                            } catch (ExternalStorageException  ignored) {
                                // When storage cannot be read, the item still appears, counted as
                                // taken only if the server had it.
                                document.setChecked(document.isFromServer());
                                attachmentsListAdapter.addAttachmentItem(document);
                            }
                        }

                        // Runs once after all rows are added, so the damage count covers the full
                        // list.
                        attachmentsListAdapter.updateView();
                        checkAddNewDamages();

                    } catch (ContentProviderException e) {
                        LogWrapper.e(TAG, e.getLocalizedMessage());
                    }


                    // Finally set the list layout visible
                    attachmentsGridView.setVisibility(View.VISIBLE);
                    attachmentNoDocumentsToTakeText.setVisibility(View.GONE);
                    attachmentsGridView.setAdapter(attachmentsListAdapter);
                }
            } else {
                // When the tab is not required, the grid is hidden and the new adapter stays
                // empty, so validateForm below reports valid.
                attachmentsGridView.setVisibility(View.GONE);
                attachmentNoDocumentsToTakeText.setVisibility(View.VISIBLE);
            }
        }
        if (validation == null) {
            return;
        }
        validateForm();
        // Runs for every path that has a validation; a second call is harmless because it only ever
        // hides the adder.
        checkAddNewDamages();


    }


    @Override
    public void onPause() {
        super.onPause();
        // Persisting on every pause keeps damage-type choices when the camera or another screen
        // takes over.
        saveState();
    }
}
