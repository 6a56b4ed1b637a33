/*
 * Host callbacks that also let a form page request a picture of a given type for a fragment.
 */
package com.ralroren.cobrainstallatori.feature.quality;

import androidx.fragment.app.Fragment;

import com.ralroren.cobrainstallatori.model.datacollection.PictureType;

public interface QualityImplementationCameraCallbacks extends QIFormFragment.Callbacks {
	void startTakePictureTask(Fragment fragment, PictureType pictureType, String photoContext);
}
