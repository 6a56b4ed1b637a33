/*
 * Section host callbacks plus a request to take a picture of a given type, saved under the given
 * file and subfolder names.
 */
package com.ralroren.cobrainstallatori.feature.datacollection;

import androidx.fragment.app.Fragment;

import com.ralroren.cobrainstallatori.model.datacollection.PictureType;

public interface DataCollectionCameraCallbacks extends SectionFragment.Callbacks {

	void startTakePictureTask(Fragment fragment, PictureType type, String fileName, String subfolderName);
}
