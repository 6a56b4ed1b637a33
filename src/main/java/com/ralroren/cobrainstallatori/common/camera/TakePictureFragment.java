/*
 * Hosts one picture capture. It keeps a working copy in a temp file next to the final file, lets
 * the user fill it from a camera app or the gallery, and copies it over the final file when done.
 * onCreate seeds the temp file from an existing final file. onCreateView then either previews it
 * or starts capture through the permission check. The capture result is resized, optionally passed
 * through CenterTargetActivity, saved, and reported to the host activity through Callbacks, which
 * also supplies the storage directory that both file paths are built from.
 */
package com.ralroren.cobrainstallatori.common.camera;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.common.FullscreenImageActivity;
import com.ralroren.cobrainstallatori.feature.quality.camera.CenterTargetActivity;
import com.ralroren.cobrainstallatori.model.datacollection.PictureType;
import com.ralroren.cobrainstallatori.preferences.PFmanager;
import com.ralroren.cobrainstallatori.utils.ImageUtils;
import com.ralroren.cobrainstallatori.utils.LogWrapper;
import com.ralroren.cobrainstallatori.utils.StorageUtils;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A fragment for displaying a captured image.
 */
public class TakePictureFragment extends Fragment {

    /**
     * Implemented by the host activity. isPictureTaken is true from the capture-result and abort
     * paths, and false from the confirm button and from denied permissions. imagePath is null
     * whenever nothing could be saved.
     */
    public interface Callbacks {
        void onTakePictureFinished(boolean isPictureTaken,
                                   final PictureType pictureType,
                                   final String fileName, final String imagePath, final String detail);

        /**
         * Directory of both the final and the temp file. It is queried every time a path is built,
         * starting in onCreate.
         */
        String getStoragePath();

        /**
         * Permette di scrivere nella cache dell'activity il percorso del file
         * relativo alla foto scattata
         * @param imagePath
         */
        void setCachedImgPath(PictureType pictureType, String imagePath);
    }

    private static final String TAG =
            TakePictureFragment.class.getSimpleName();

    /**
     * Argument keys are prefixed with the class name. Picture type and name are required; the
     * center-target flag and document description are optional.
     */
    public static final String FIELD_PICTURE_TYPE =
            TakePictureFragment.class.getName() + ".FIELD_PICTURE_TYPE";

    public static final String FIELD_PICTURE_NAME =
            TakePictureFragment.class.getName() + ".FIELD_PICTURE_NAME";

    public static final String FIELD_SHOW_CENTER_TARGET =
            TakePictureFragment.class.getName() + ".FIELD_SHOW_CENTER_TARGET";

    public static final String FIELD_REQUESTED_DOCUMENT_DESCRIPTION =
            TakePictureFragment.class.getName() + ".FIELD_REQUESTED_DOCUMENT_DESCRIPTION";


    /**
     * Set in onAttach from the host activity and used by every result path.
     */
    private Callbacks mCallbacks;

    private ImageView mImageView;

    private ViewGroup takenPictureContainer;

    private ProgressBar progressBar;

    private PictureType pictureType;
    private String fileName;
    private boolean showCenterTarget;
    private String requestedDocumentDescription;

    /**
     * Launchers are registered as field initializers because registerForActivityResult must be
     * called before the fragment is created. Each launcher routes its result to the matching
     * method below.
     */
    private final ActivityResultLauncher<String[]> permissionsRequestLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            this::onPermissionResult
    );

    private final ActivityResultLauncher<Intent> takePhotoLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onTakePhotoResult
    );

    private final ActivityResultLauncher<Intent> centerTargetImageLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onCenterTargetImage
    );

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host activity that does not implement Callbacks is rejected here, before the cast
        // below.
        if (!(context instanceof Callbacks)) {
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }
        mCallbacks = (Callbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Missing arguments fail here rather than later in the path builders, which use both the
        // type and the name.
        if (args == null || !args.containsKey(FIELD_PICTURE_TYPE)) {
            throw new IllegalArgumentException(FIELD_PICTURE_TYPE + " not present!");
        }

        pictureType = (PictureType) args.getSerializable(FIELD_PICTURE_TYPE);

        if (!args.containsKey(FIELD_PICTURE_NAME)) {
            throw new IllegalArgumentException(FIELD_PICTURE_NAME + " not present!");
        }

        fileName = args.getString(FIELD_PICTURE_NAME);

        if (args.containsKey(FIELD_SHOW_CENTER_TARGET)) {
            showCenterTarget = args.getBoolean(FIELD_SHOW_CENTER_TARGET);
        }

        if (args.containsKey(FIELD_REQUESTED_DOCUMENT_DESCRIPTION)) {
            requestedDocumentDescription = args.getString(FIELD_REQUESTED_DOCUMENT_DESCRIPTION);
        }

        // Runs only on first creation, because after a configuration change the temp file may hold
        // an unconfirmed capture that must survive. Otherwise the temp file starts as a copy of
        // the saved picture, or is removed when there is none, so a stale temp file cannot be
        // taken for a new capture.
        if (savedInstanceState == null) {
            try {
                File finalFile = getFinalFile();
                if (finalFile.exists()) {
                    StorageUtils.copy(finalFile, getTempFile());
                } else {
                    deleteTempImgFile();
                }
            } catch (IOException e) {
                LogWrapper.e(TAG, e.getLocalizedMessage());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_take_picture, container, false);
        takenPictureContainer = rootView.findViewById(R.id.taken_picture_container);

        mImageView = (ImageView) rootView.findViewById(R.id.taken_picture_image_preview);

        // The fullscreen view opens the final file path, not the temp file shown in the preview.
        mImageView.setOnClickListener(v -> {
            Intent fullImageIntent = new Intent(getActivity(), FullscreenImageActivity.class);
            fullImageIntent.putExtra(FullscreenImageActivity.EXTRA_IMAGE_PATH, getFinalFilePath());
            startActivity(fullImageIntent);
        });

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

        Button newPhotoButton = (Button) rootView.findViewById(R.id.newButton);
        newPhotoButton.setOnClickListener(v -> {
            dispatchTakePictureIntent();
        });

        Button confirmPhotoButton = (Button) rootView.findViewById(R.id.confirmButton);
        // Confirming copies the temp file over the final one and then removes it. On an
        // IOException the path stays null and is still reported. Only validation pictures pass the
        // requested document description as detail.
        confirmPhotoButton.setOnClickListener(v -> {
            // Save image picture file
            String imagePath = null;
            try {
                imagePath = saveTakePictureFile();
                deleteTempImgFile();
            } catch (IOException e) {
                LogWrapper.e(TAG, e.getLocalizedMessage());
            }
            if (pictureType.equals(PictureType.VALIDATION_IMG)) {
                mCallbacks.onTakePictureFinished(false, pictureType, fileName, imagePath,
                        requestedDocumentDescription);
            } else {
                mCallbacks.onTakePictureFinished(false, pictureType, fileName, imagePath, null);
            }
        });

        // Se esiste già un file temporaneo lo mostra, altrimenti avvia l'acquisizione
        if (getTempFile().exists()) {
            setFullImageFromFile(getTempFile());
        } else {
            dispatchTakePictureIntent();
        }

        return rootView;
    }

    /**
     * Public so the host can discard an unconfirmed capture. A missing file is simply skipped.
     */
    public void deleteTempImgFile() {
        if (getTempFile().exists()) {
            getTempFile().delete();
        }
    }

    /**
     * From Android 13 (TIRAMISU) image read access is the READ_MEDIA_IMAGES permission; before
     * that it is READ_EXTERNAL_STORAGE. If either that or CAMERA is missing, both are requested
     * together and the flow continues in onPermissionResult. Otherwise capture starts at once.
     */
    private void dispatchTakePictureIntent() {
        boolean isReadExternalStorageGranted = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            isReadExternalStorageGranted = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
        } else {
            isReadExternalStorageGranted = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_MEDIA_IMAGES)
                    == PackageManager.PERMISSION_GRANTED;
        }
        boolean isCameraGranted = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
        if (!isReadExternalStorageGranted || !isCameraGranted) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                permissionsRequestLauncher.launch(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE});
            } else {
                permissionsRequestLauncher.launch(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES});
            }
        } else {
            startTakePictureActivity();
        }
    }

    /**
     * Builds a chooser whose main entry is the gallery picker, with one explicit capture intent
     * per installed camera app added as extra choices. Each capture intent carries a FileProvider
     * content URI for the temp file, so camera apps write straight into it. If no camera app is
     * found, the chooser offers only the gallery.
     */
    private void startTakePictureActivity() {
        List<Intent> intents = new ArrayList<>();
        Intent iCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        for (ResolveInfo res : requireActivity().getPackageManager().queryIntentActivities(
                iCamera, 0)) {
            String packageName = res.activityInfo.packageName;
            Intent intent = new Intent(iCamera);
            intent.setComponent(new ComponentName(res.activityInfo.packageName,
                    res.activityInfo.name));
            intent.setPackage(packageName);
            // createTempImageFile recreates the same temp file on each pass, so all camera intents
            // share one output file of zero length. onTakePhotoResult relies on that length to
            // tell a camera capture from a gallery pick.
            File file = null;
            try {
                file = createTempImageFile();
            } catch (IOException e) {
                Toast.makeText(getActivity(), "There was a problem saving the photo...",
                        Toast.LENGTH_SHORT).show();
            }
            // An IOException above leaves file null, which ends here in an IllegalStateException
            // after the toast.
            if (file == null)
                throw new IllegalStateException("Cannot create image file for Camera");
            // The authority string must match a FileProvider declared in the app's manifest,
            // otherwise getUriForFile throws.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(requireContext(),
                    "com.ralroren.cobrainstallatori.fileprovider",
                    file));

            intents.add(intent);
        }

        PFmanager.getInstance().setLastCameraStartTime(System.currentTimeMillis());
        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[]{}));
        takePhotoLauncher.launch(chooserIntent);
    }

    private void onPermissionResult(Map<String, Boolean> permissionResult) {
        // A single denial is enough to stop: the host gets a null path and no capture is started.
        if (permissionResult.containsValue(false)) {
            mCallbacks.onTakePictureFinished(false, pictureType, fileName, null, null);
        } else {
            startTakePictureActivity();
        }
    }

    /**
     * A non-empty temp file means a camera app wrote to EXTRA_OUTPUT. Otherwise the result's data
     * URI, from the gallery, is resolved to a file path and copied into the temp file, so later
     * steps always work on the temp file. No data or a failed copy aborts and deletes the temp
     * file. An empty picked file only shows an alert and reports nothing.
     */
    private void onTakePhotoResult(ActivityResult result) {
        String srcImagePath = null;
        if (getTempFile().exists() && getTempFile().length() > 0) {
            srcImagePath = getTempFilePath();
        } else {
            Intent data = result.getData();
            if (data != null && data.getData() != null) {
                Uri selectedImageUri = result.getData().getData();
                String selectedImagePath = TakePictureUtils.getPath(getActivity(), selectedImageUri);
                // Copy image to file
                try {
                    File srcFile = new File(selectedImagePath);
                    if (srcFile != null && srcFile.length() > 0) {
                        StorageUtils.copy(srcFile, getTempFile());
                        srcImagePath = getTempFile().getAbsolutePath();
                    } else {
                        ViewUtils.showAlertDialog(getActivity(),
                                getString(R.string.error_dialog_title),
                                "File not found");
                        return;
                    }
                } catch (IOException e) {
                    LogWrapper.e(TAG, e.getLocalizedMessage());
                    abortTakePicture();
                    return;
                }
            } else {
                abortTakePicture();
                return;
            }
        }

        // The picture is resized in place in the temp file, before any center-target step or
        // saving.
        ImageUtils.resizeImageFile(srcImagePath, 1024, pictureType.getFileExt());

        // With the center target, the temp path goes to CenterTargetActivity and saving waits for
        // onCenterTargetImage. Otherwise the temp file is saved, removed and reported now, and its
        // final path is cached in the host.
        if (showCenterTarget) {
            Intent centerTargetIntent = new Intent(getActivity(), CenterTargetActivity.class);
            centerTargetIntent.putExtra(CenterTargetActivity.EXTRA_SRC_IMAGE_PATH, srcImagePath);
            centerTargetImageLauncher.launch(centerTargetIntent);
        } else {
            String imageFinalPath = null;

            // Save image picture file
            try {
                imageFinalPath = saveTakePictureFile();
                deleteTempImgFile();
            } catch (IOException e) {
                LogWrapper.e(TAG, e.getLocalizedMessage());
            }

            if (pictureType.equals(PictureType.VALIDATION_IMG)) {
                mCallbacks.onTakePictureFinished(true, pictureType, fileName, imageFinalPath,
                        requestedDocumentDescription);
            } else {
                mCallbacks.onTakePictureFinished(true, pictureType, fileName, imageFinalPath, null);
            }
            mCallbacks.setCachedImgPath(pictureType,imageFinalPath);
        }
    }

    /**
     * Only RESULT_OK saves and reports; any other result reports nothing and leaves the temp file
     * in place. The saved final file is resized once more. If saving throws, the reported and
     * cached path is null.
     */
    private void onCenterTargetImage(final ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            String imageFinalPath = null;
            // Save image picture file
            try {
                imageFinalPath = saveTakePictureFile();
                ImageUtils.resizeImageFile(imageFinalPath, 1024, pictureType.getFileExt());
            } catch (IOException e) {
                LogWrapper.e(TAG, e.getLocalizedMessage());
            }
            if (pictureType.equals(PictureType.VALIDATION_IMG)) {
                mCallbacks.onTakePictureFinished(true, pictureType, fileName, imageFinalPath,
                        requestedDocumentDescription);
            } else {
                mCallbacks.onTakePictureFinished(true, pictureType, fileName, imageFinalPath, null);
            }
            mCallbacks.setCachedImgPath(pictureType,imageFinalPath);
        }
    }

    /**
     * Discards the temp file and reports a null image path, keeping the detail text for validation
     * pictures.
     */
    private void abortTakePicture() {
        deleteTempImgFile();
        if (pictureType.equals(PictureType.VALIDATION_IMG)) {
            mCallbacks.onTakePictureFinished(true, pictureType, fileName, null,
                    requestedDocumentDescription);
        } else {
            mCallbacks.onTakePictureFinished(true, pictureType, fileName, null, null);
        }
    }

    /**
     * Deletes any previous temp file and creates it anew with empty content, so its length is zero
     * until a camera app writes to it. Returns the same file that getTempFile names.
     */
    protected File createTempImageFile() throws IOException {
        File pictureFile = getTempFile();

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        if (pictureFile.exists()) {
            // clear the file
            pictureFile.delete();
        }

        pictureFile.createNewFile();
        FileOutputStream fos = new FileOutputStream(pictureFile);
        fos.write(outputStream.toByteArray());
        fos.close();

        return pictureFile;
    }

    /**
     * Both Glide caches are off because the temp path stays the same across captures, and a cached
     * decode would show the previous picture.
     */
    private void setFullImageFromFile(File imageFile) {
        Glide.with(mImageView)
                .load(imageFile)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .centerCrop()
                .into(mImageView);

        takenPictureContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Copies the temp file over the final file and returns the final path. An IOException from the
     * copy propagates and the temp file is kept.
     */
    public String saveTakePictureFile() throws IOException {
        File finalFile = getFinalFile();
        StorageUtils.copy(getTempFile(), getFinalFile());
        return finalFile.getPath();
    }

    /**
     * For example, storage path /sdcard/app, file name p1 and an extension of .jpg give
     * /sdcard/app/p1.jpg, so the temp path becomes /sdcard/app/p1.jpg.tmp.
     */
    private String getFinalFilePath() {
        return mCallbacks.getStoragePath() + File.separator
                + fileName + pictureType.getFileExt();
    }

    private String getTempFilePath() {
        return getFinalFilePath() + ".tmp";
    }

    private File getTempFile() {
        return new File(getTempFilePath());
    }

    /**
     * @return file in cui salvare i dati
     */
    private File getFinalFile() {
        return new File(getFinalFilePath());
    }
}
