/*
 * Shows four OBD photo slots and collects a picture for each before the quality form page can pass
 * validation. Tapping a slot asks the host activity to take a picture. The result comes back
 * through onTakePictureFinished, which caches the file path in the host, displays it and saves a
 * QualityAttachedDocument through the DAO. onResume rebuilds each slot from the host's cached path
 * or from the saved document, then runs any camera action the host deferred. The host activity
 * must implement both QualityImplementationCameraCallbacks and Callbacks, which onAttach enforces.
 */
package com.ralroren.cobrainstallatori.feature.quality.compilation.photos;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.common.camera.OnTakePictureFinishedListener;
import com.ralroren.cobrainstallatori.customview.AttachmentImageView;
import com.ralroren.cobrainstallatori.data.dao.QualityAttachedDocumentsDAO;
import com.ralroren.cobrainstallatori.data.exception.ContentProviderException;
import com.ralroren.cobrainstallatori.feature.quality.QIFormFragment;
import com.ralroren.cobrainstallatori.feature.quality.QualityImplementationCameraCallbacks;
import com.ralroren.cobrainstallatori.model.QualityAttachedDocument;
import com.ralroren.cobrainstallatori.model.datacollection.PictureType;
import com.ralroren.cobrainstallatori.model.quality.DeviceType;
import com.ralroren.cobrainstallatori.model.quality.QualityImplementation;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

public class QIPhotosFormFragment extends QIFormFragment implements OnTakePictureFinishedListener {
	
	private AttachmentImageView panoramicImage;
	private AttachmentImageView coverlessImage;
	private AttachmentImageView withCoverImage;
	private AttachmentImageView dongleInstalledImage;
	
	protected Callbacks mCallbacks;
	
	public QIPhotosFormFragment() {
		// Marks this page as the pictures page through the inherited formPageType field.
		formPageType = FormPageType.PICTURES;
	}
	
	/**
	 * onResume runs the stored action with this fragment as the camera listener and then clears
	 * it, so the action runs once and only after the views exist.
	 */
	public interface ActionPendingWhenNotAlive{
		public void execute(OnTakePictureFinishedListener cameraListener);
	}
	
	/**
	 * The host owns the cached image paths for each PictureType, so they outlive this fragment's
	 * views; a null path means no local picture.
	 */
	public interface Callbacks {
        void setCachedImgPath(PictureType type, String newPath);
        
        String getCachedImgPath(PictureType type);
        
        ActionPendingWhenNotAlive getActionPendingWhenNotAlive();
        
        void clearActionPendingWhenNotAlive();
        
        boolean isOBDsupported();
	}

	/**
	 * The host is checked against the camera interface first, then against Callbacks; a missing
	 * one throws IllegalStateException before any field it needs is used.
	 */
	@Override
    public void onAttach(Context activity) {
		super.onAttach(activity);
		
        if (!(activity instanceof QualityImplementationCameraCallbacks)) {
            throw new IllegalStateException("Activity must implement QualityImplementationCameraCallbacks.");
        }
        
        formPageFragmentCallbacks = (QualityImplementationCameraCallbacks) activity;
        
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement " + QIPhotosFormFragment.class.getName() + " callbacks.");
        }
        mCallbacks = (Callbacks)activity;
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// The view is refreshed before the pending action runs, so a picture delivered by that
		// action overrides the restored state.
		onDataLoaded(formPageFragmentCallbacks.getQualityImplementation());
		
		if(mCallbacks.getActionPendingWhenNotAlive() != null){
			mCallbacks.getActionPendingWhenNotAlive().execute(this);
			// Clearing the action after running it stops it from repeating on the next resume.
			mCallbacks.clearActionPendingWhenNotAlive();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		View rootView = inflater.inflate(R.layout.fragment_qi_photos, container, false);
		
		// Every slot gets the same operation code, its own PictureType and a click listener bound
		// to that type.
		panoramicImage = (AttachmentImageView)rootView.findViewById(R.id.panoramicImage);
		panoramicImage.setOperationCode(formPageFragmentCallbacks.getOperationCode());
		panoramicImage.setPictureType(PictureType.OBD_PANORAMIC);
		panoramicImage.setOnClickImageListener(new OnClickAttachmentImageListener(PictureType.OBD_PANORAMIC));
		
		coverlessImage = (AttachmentImageView)rootView.findViewById(R.id.coverLessImage);
		coverlessImage.setOperationCode(formPageFragmentCallbacks.getOperationCode());
		coverlessImage.setPictureType(PictureType.OBD_COVERLESS);
		coverlessImage.setOnClickImageListener(new OnClickAttachmentImageListener(PictureType.OBD_COVERLESS));
		
		withCoverImage = (AttachmentImageView)rootView.findViewById(R.id.withCoverImage);
		withCoverImage.setOperationCode(formPageFragmentCallbacks.getOperationCode());
		withCoverImage.setPictureType(PictureType.OBD_WITH_COVER);
		withCoverImage.setOnClickImageListener(new OnClickAttachmentImageListener(PictureType.OBD_WITH_COVER));
		
		dongleInstalledImage = (AttachmentImageView)rootView.findViewById(R.id.dongleInstalledImage);
		dongleInstalledImage.setOperationCode(formPageFragmentCallbacks.getOperationCode());
		dongleInstalledImage.setPictureType(PictureType.OBD_DONGLE_INSTALLED);
		dongleInstalledImage.setOnClickImageListener(new OnClickAttachmentImageListener(PictureType.OBD_DONGLE_INSTALLED));
		
		// The page is flagged complete as soon as its views exist; validateView does the real
		// check that all photos are present.
		isComplete = true;
		
		return rootView;
	}
	
	@Override
	public boolean validateView() {
		
		// All four slots must hold an image; if even one is missing, a long toast is shown and
		// false is returned.
		if (panoramicImage.isImgChoosed() && coverlessImage.isImgChoosed()
                && withCoverImage.isImgChoosed()
                && dongleInstalledImage.isImgChoosed()) {
			
			return true;
		} else {
			Toast.makeText(getActivity(),
					getString(R.string.qi_error_missing_image_android),
					Toast.LENGTH_LONG).show();

			return false;
		}
	}
	
	@Override
	public void cacheData() {
		return;
	}
	
	private void updateView(QualityImplementation qi) {
		
		// For each slot, a cached local path wins. Otherwise a saved document with a file URL
		// shows a placeholder and marks the slot chosen so validation passes. For example, a null
		// panoramic path with a saved URL gives a placeholder with chosen set to true. With
		// neither, the slot is left unchanged.
		String panoramicImagePath = mCallbacks.getCachedImgPath(PictureType.OBD_PANORAMIC);
		if (panoramicImagePath != null) {
			panoramicImage.displayImage(panoramicImagePath);
		} else {
			QualityAttachedDocument panoramicImageDocument = qi
					.getFilledValues().getPanoramicImage();
			if (panoramicImageDocument != null && panoramicImageDocument.getFileUrl() != null) {
				panoramicImage.showPlaceHolder();
				panoramicImage.setImgChoosed(true);
			}
		}
			
		String coverLessImagePath = mCallbacks.getCachedImgPath(PictureType.OBD_COVERLESS);
		if (coverLessImagePath != null) {
			coverlessImage.displayImage(coverLessImagePath);
		} else {
			QualityAttachedDocument coverLessImageDocument = qi
					.getFilledValues().getPositionCoverLessImage();
			if (coverLessImageDocument != null && coverLessImageDocument.getFileUrl() != null) {
				coverlessImage.showPlaceHolder();
				coverlessImage.setImgChoosed(true);
			}
		}
			
		String withCoverImagePath = mCallbacks.getCachedImgPath(PictureType.OBD_WITH_COVER);
		if (withCoverImagePath != null) {
			withCoverImage.displayImage(withCoverImagePath);
		} else {
			QualityAttachedDocument withCoverImageDocument = qi
					.getFilledValues().getPositionWithCoverImage();
			if (withCoverImageDocument != null && withCoverImageDocument.getFileUrl() != null) {
				withCoverImage.showPlaceHolder();
				withCoverImage.setImgChoosed(true);
			}
		}
			
		String dongleInstalledImagePath = mCallbacks.getCachedImgPath(PictureType.OBD_DONGLE_INSTALLED);
		if (dongleInstalledImagePath != null) {
			dongleInstalledImage.displayImage(dongleInstalledImagePath);
		} else {
			QualityAttachedDocument dongleInstalledImageDocument = qi
					.getFilledValues().getDongleInstalledImage();
			if (dongleInstalledImageDocument != null && dongleInstalledImageDocument.getFileUrl() != null) {
				dongleInstalledImage.showPlaceHolder();
				dongleInstalledImage.setImgChoosed(true);
			}
		}
	}
	
	@Override
	protected void onHideForm() {
		//Do Nothing
	}
	
	@Override
	protected void onDataLoaded(QualityImplementation qi) {
		updateView(qi);
	}
	
	@Override
	public void onDeviceTypeChanged(DeviceType deviceType) {
		
	}
	
	/**
	 * Carries its slot's PictureType, so the one class serves all four images.
	 */
	private class OnClickAttachmentImageListener implements View.OnClickListener{
		
		private PictureType pictureType;
		
		public OnClickAttachmentImageListener(PictureType pictureType){
			this.pictureType = pictureType;
		}
		
		@Override
		public void onClick(View v) {
			
			QualityImplementationCameraCallbacks callback = (QualityImplementationCameraCallbacks)formPageFragmentCallbacks;
			// The cast matches what onAttach stored. This fragment is passed as the result
			// listener, and the type's file name is used for the new picture.
			callback.startTakePictureTask(QIPhotosFormFragment.this, pictureType, pictureType.getFileName());
		}
	}
	
	@Override
	public void onTakePictureFinished(PictureType pictureType,
			String fileUrl, String filePath, String fileName) {
		

		QualityAttachedDocument qAD = new QualityAttachedDocument();
		
		// Each OBD type gets its own document name for the saved record; any other PictureType
		// throws IllegalArgumentException before anything is saved.
		switch (pictureType) {
		case OBD_PANORAMIC:
			mCallbacks.setCachedImgPath(PictureType.OBD_PANORAMIC, filePath);
			qAD.setDocumentName("panoramicImage");
			panoramicImage.displayImage(filePath);
			break;
		case OBD_COVERLESS:
			mCallbacks.setCachedImgPath(PictureType.OBD_COVERLESS, filePath);
			qAD.setDocumentName("positionCoverLessImage");
			coverlessImage.displayImage(filePath);
			break;
		case OBD_DONGLE_INSTALLED:
			mCallbacks.setCachedImgPath(PictureType.OBD_DONGLE_INSTALLED, filePath);
			qAD.setDocumentName("dongleInstalledImage");
			dongleInstalledImage.displayImage(filePath);
			break;
		case OBD_WITH_COVER:
			mCallbacks.setCachedImgPath(PictureType.OBD_WITH_COVER, filePath);
			qAD.setDocumentName("positionWithCoverImage");
			withCoverImage.displayImage(filePath);
			break;
		default:
			throw new IllegalArgumentException("PictureType " + pictureType.name() + " unknown");
		}
		
		// The path is already cached and displayed before this save, so a failed save clears the
		// cached path and the chosen state again.
		try {
			// The record ties the picture to the current operation and to the type's file names,
			// whatever the file path was.
			qAD.setOperationCode(formPageFragmentCallbacks.getOperationCode());
			qAD.setName(pictureType.getFileName());
			qAD.setFileName(pictureType.getCompleteFileName());
			QualityAttachedDocumentsDAO.insertOrUpdate(getActivity(), qAD);
		}
		catch (ContentProviderException e) {
			
			// A save failure is reported in a dialog; it is not rethrown.
			mCallbacks.setCachedImgPath(pictureType, null);
			// imageViewFor is only reached after the switch above has rejected unknown types.
			imageViewFor(pictureType).setImgChoosed(false);
			String errorMsg = getString(R.string.error_datacollection_db_android);
			String errorTtitle = getString(R.string.error_dialog_title);
			ViewUtils.showAlertDialog(getActivity(), errorTtitle, errorMsg);
		}
	}
	
	/**
	 * Maps a picture type to its slot; because callers have already filtered out other types, the
	 * default branch only handles OBD_WITH_COVER.
	 */
	private AttachmentImageView imageViewFor(PictureType pictureType) {
		switch (pictureType) {
		case OBD_PANORAMIC:
			return panoramicImage;
		case OBD_COVERLESS:
			return coverlessImage;
		case OBD_DONGLE_INSTALLED:
			return dongleInstalledImage;
		default:
			return withCoverImage;
		}
	}
}
