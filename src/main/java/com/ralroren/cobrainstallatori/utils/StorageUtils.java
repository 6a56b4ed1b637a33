/*
 * Creates the app's image folders under the internal files directory, builds paths inside them and
 * removes them again. A static initializer fixes APP_ROOT_PATH once, when the class loads. The
 * image helpers create images, then a validation, quality or tickets subfolder, then an id folder,
 * one level per call, because getOrCreateDir makes only the last segment of a path. Deletion
 * renames a tree aside before removing it.
 */
package com.ralroren.cobrainstallatori.utils;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.model.datacollection.PictureType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class StorageUtils {
    public static final String VALIDATION_DIR_NAME = "validation";
    public static final String QUALITY_IMPLEMENTATION_DIR_NAME = "quality";
    public static final String TICKETS_DIR_NAME = "tickets";
    public static final String IMAGES_DIR_NAME = "images";
    public static final String APP_ROOT_NAME = "CobraInstallatori";
    public static final String SD_CARD = "sdCard";
    public static final String EXTERNAL_SD_CARD = "externalSdCard";


    private static final String TAG = "StorageUtils";

    /**
     * Set once by the static block. If getFilesDir() returns null, the ExternalStorageException is
     * caught and the field stays null.
     */
    public static String APP_ROOT_PATH;

    static {
        try
        {
            if(CobraApplication.context().getFilesDir()==null)
            {
                throw new ExternalStorageException("Cannot get storage path");
            }
            APP_ROOT_PATH = getOrCreateDir(CobraApplication.context().getFilesDir().getPath() + File.separator + APP_ROOT_NAME);
        }
        catch (ExternalStorageException e) {

        }
    }

    /**
     * Uses mkdir, not mkdirs, so the parent must already exist. A failure is only logged and the
     * path is returned anyway. The isDirectory check counts a directory that appeared between
     * exists() and mkdir() as success.
     */
    public static String getOrCreateDir(String path) {
        File filesDir = new File(path);
        if(!filesDir.exists()) {
            if (!filesDir.mkdir() && !filesDir.isDirectory()) {
                LogWrapper.e("Error while creating dir " + filesDir.getAbsolutePath());
            } else {
                LogWrapper.i("Dir " + filesDir.getAbsolutePath() + " successfully created.");
            }
        }
        return filesDir.getAbsolutePath();
    }

    /**
     * Creates every missing level in turn, unlike getOrCreateDir. Example: "/data/a/b" splits into
     * "", "data", "a" and "b"; the empty piece is skipped, and "/data", "/data/a" and "/data/a/b"
     * are checked or created. Returns null when the path has no segment, as with "" or "/".
     */
    public static String getOrCreateInternalDirRecurring(String basePath) throws ExternalStorageException{

        String[] pathElements = basePath.split(File.separator);
        // an absolute path keeps its leading separator, so it is not created relative to the working directory
        String currentPath = basePath.startsWith(File.separator) ? File.separator : "";
        File filesDir = null;
        for (String pathElement : pathElements) {
            if (pathElement.isEmpty()) {
                continue;
            }
            currentPath = currentPath.isEmpty() || currentPath.endsWith(File.separator) ? currentPath + pathElement : currentPath + File.separator + pathElement;
            filesDir = new File(currentPath);
            if (!filesDir.exists()) {
                if (!filesDir.mkdir() && !filesDir.isDirectory()) {
                    LogWrapper.e("Error while creating dir " + filesDir.getAbsolutePath());
                } else {
                    LogWrapper.i("Dir " + filesDir.getAbsolutePath() + " successfully created.");
                }

            }
        }
        if (null != filesDir){
            return filesDir.getAbsolutePath();
        } else {
            return null;
        }
    }

    public static String getOrCreateImageDir() {
        return getOrCreateDir(APP_ROOT_PATH + File.separator + IMAGES_DIR_NAME);
    }
    /**
     * Creates images, images/validation and images/validation/<validationId> in that order,
     * because each step needs the one before it. Example: id 12 gives
     * APP_ROOT_PATH/images/validation/12.
     */
    public static String getOrCreateValidationImageDir(long validationId) {
        getOrCreateImageDir();
        return getOrCreateDir(getOrCreateDir(APP_ROOT_PATH + File.separator + IMAGES_DIR_NAME + File.separator + VALIDATION_DIR_NAME) + File.separator + validationId);
    }

    /**
     * Creates the folders but not the file; the result is only the path of imageName inside them.
     */
    public static String getValidationImageFile(long validationId, String imageName) throws ExternalStorageException{
        return getOrCreateValidationImageDir(validationId) + File.separator + imageName;
    }
    public static boolean existValidationImageFile(long validationId, String imageName) throws ExternalStorageException{
        File file = new File(getValidationImageFile(validationId, imageName));
        return file.exists();
    }
    public static String getQualityImageFile(long qualityId, String imageName) throws ExternalStorageException{
        return getOrCreateQualityImageDir(qualityId) + File.separator + imageName;
    }
    public static String getOrCreateQualityImageDir(long qualityId) {
        getOrCreateImageDir();
        return getOrCreateDir(getOrCreateDir(APP_ROOT_PATH + File.separator + IMAGES_DIR_NAME + File.separator + QUALITY_IMPLEMENTATION_DIR_NAME) + File.separator + qualityId);
    }
    public static String getOrCreateTicketsImageDir() {
        getOrCreateImageDir();
        return getOrCreateDir(APP_ROOT_PATH + File.separator + IMAGES_DIR_NAME + File.separator + TICKETS_DIR_NAME);
    }

    public static String getTicketImgPath(String guid) {
        return getOrCreateTicketsImageDir() + File.separator + guid + PictureType.TICKET_IMG.getFileExt();
    }

    /**
     * Copies in 1 KB chunks until read returns -1 at end of file. An existing dst is truncated
     * first. The nested finally blocks close both streams even when a read or write throws.
     */
    public static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    public static void deleteRecursive(File fileOrDirectory) {
        // Renames the target to its own path followed by the current millisecond count before
        // deleting, so the original path is free at once. If the rename fails, the new path does
        // not exist, so the isDirectory check and the delete do nothing and the original stays.
        File fileToDelete = new File(fileOrDirectory.getAbsolutePath() + System.currentTimeMillis());
        fileOrDirectory.renameTo(fileToDelete);
        if (fileToDelete.isDirectory())
            for (File child : fileToDelete.listFiles())
                deleteRecursive(child);
        fileToDelete.delete();

    }

    /**
     * Deletes every direct subdirectory of images/validation whose name is not in validationIds;
     * plain files are kept. Quality and ticket images lie outside it and are left alone.
     */
    public static void cleanValidationImages(List<String> validationIds) {
        // Folder names are compared with the ids as strings. With ids ["12"], folder 12 stays and
        // folder 15 is deleted; an empty list deletes every subfolder.
        File filesDir = new File(getOrCreateDir(getOrCreateImageDir() + File.separator + VALIDATION_DIR_NAME));
        File[] files = filesDir.listFiles();        for (int i = 0; i < files.length; i++) {
            boolean exist = false;
            for(String id:validationIds) {
                if(files[i].getName().equals(id)){
                    exist = true;
                    break;
                }
            }
            if(!exist &&files[i].isDirectory()){
                deleteRecursive(files[i]);
            }
        }
    }

    public static void deleteValidationImages(long validationId) {
        // The getOrCreate call makes the folder if it is missing, so deleting for an id with no
        // images creates the folder and then removes it.
        deleteRecursive(new File(getOrCreateValidationImageDir(validationId)));
    }
    public static void deleteQualityImplementationImages(long qualityId) {
        deleteRecursive(new File(getOrCreateQualityImageDir(qualityId)));
    }
    public static void deleteTicketImages() {
        deleteRecursive(new File(getOrCreateTicketsImageDir()));
    }

    public static void deletePicture(String path) {
        File f = new File(path);
        // Also removes a sibling file at path plus ".tmp", if one exists.
        File t = new File(path + ".tmp");

        if (f.exists()) {
            f.delete();
        }
        if (t.exists()) {
            t.delete();
        }
    }
}
