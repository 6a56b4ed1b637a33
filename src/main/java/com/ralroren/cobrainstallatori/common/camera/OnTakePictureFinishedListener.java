/*
 * Callback contract for reporting a finished picture: its type, file name, stored image path and
 * detail text.
 */
package com.ralroren.cobrainstallatori.common.camera;

import com.ralroren.cobrainstallatori.model.datacollection.PictureType;

public interface OnTakePictureFinishedListener {
    void onTakePictureFinished(final PictureType pictureType,
                               final String fileName, final String imagePath, final String detail);
}
