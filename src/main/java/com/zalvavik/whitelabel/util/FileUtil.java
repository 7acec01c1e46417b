package com.zalvavik.whitelabel.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.translation.JSONTranslator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;

/**
 * Static Class containing utility methods for handling or accessing files
 * e.g. Java.io.File Java.io.FileInputStream, Java.io.FileOutputStream, etc..
 *
 */
public class FileUtil {

    /**
     * Handles all files and directories directly within given directory
     * using provided FileDirectoryAccessCallback instance
     *
     * @param callback    FileDirectoryAccessCallback instance to be used to handle (files and subdirectories) in file Directory
     * @param fileDir     File's directory
     */
    public static void accessFileDirectory(FileDirectoryAccessCallback callback, File fileDir) {
        // A null filter means every entry in the directory is handed to the callback.
        accessFileDirectory(callback, fileDir, null);
    }

    /**
     * Handles all files and directories directly within given directory (with optional FilenameFilter)
     * using provided FileDirectoryAccessCallback instance
     *
     * @param callback    FileDirectoryAccessCallback instance to be used to handle (files) in file Directory
     * @param fileDir     File's directory
     * @param filter      FilenameFilter instance
     */
    public static void accessFileDirectory(FileDirectoryAccessCallback callback, File fileDir, FilenameFilter filter) {
        // If fileDir is not a directory, or does not exist, nothing is listed and the callback is
        // never called.
        if (fileDir.isDirectory()) {
            File contents[];
            if (filter != null) {
                // Only entries whose names the filter accepts reach the callback.
                contents = fileDir.listFiles(filter);
            } else {
                contents = fileDir.listFiles();
            }

            // Only direct children are visited. Subdirectories are not descended into, so
            // recursing is up to the callback's doWithDirectory.
            for (File file : contents) {
                if (file.isDirectory()) {
                    callback.doWithDirectory(file);
                } else {
                    callback.doWithFile(file);
                }
            }
        }
    }


    // -- -- File-System Access -- --
    // -  Returning a java.io.File -

    /**
     * given a dir and a filename, return file object
     * @param dir
     * @param fileName
     * @return File
     */
    public static File getFileFromDir(File dir, String fileName) {
       // This only builds a path. Nothing is created on disk.
       return new File(dir, fileName);
    }

    /**
     * returns a Java Io File pointing to User's Directory
     * within application's context
     *
     * @return The User's Dir
     */
    public static File getUserDir() {
        return getUserDir(Context.MODE_PRIVATE);
    }

    /**
     * returns a Java Io File pointing to User's Directory
     * within application's context
     *
     * @param mode
     *            The mode with which the directory can be opened or
     *            created. Use {@link Context#MODE_PRIVATE} if unsure.
     */
    public static File getUserDir(int mode) {
        // The directory name is the current user's id from AppSession, so each user gets a
        // separate directory.
        return getUserDir(AppSession.curUserId(), mode);
    }

    /**
     * returns a Java Io File pointing to Directory associated with
     * given UserId
     *
     * @param uid
     *            The userId of user whose pre-cached data dir to return
     */
    public static File getUserDir(String uid) {
        return getUserDir(uid, Context.MODE_PRIVATE);
    }

    /**
     * returns a Java Io File pointing to Directory associated with
     * given UserId
     *
     * @param uid
     *            The userId of user whose pre-cached data dir to return
     * @param mode
     *            The mode with which the directory can be opened or
     *            created. Use {@link Context#MODE_PRIVATE} if unsure.
     */
    public static File getUserDir(String uid, int mode) {
        // Context.getDir creates the directory if it does not already exist.
        return App.getContext().getDir(uid, mode);
    }

    /**
     * returns a Java Io File within the Directory associated with
     * the current user
     *
     * @param name
     *            The name of the file that should be created in personal backpack.
     */
    public static File getUserFile(String name) {
        // Only the path is built. The file itself is not created.
        return getFileFromDir(getUserDir(), name);

    }

    /**
     * returns a Java Io File within the Directory associated with
     * the current user
     *
     * @param name
     *            The name of the file that should be created in personal backpack.
     * @param mode
     *            The mode with which the directory can be opened or
     *            created. Use {@link Context#MODE_PRIVATE} if unsure.
     */
    public static File getUserFile(String name, int mode) {
        return getFileFromDir(getUserDir(mode), name);

    }

    /**
     * returns a Java Io File within the Directory associated with
     * given UserId
     *
     * @param uid
     *            The userId of user whose pre-cached data dir to return
     * @param name
     *            The name of the file that should be created in personal backpack.
     */
    public static File getUserFile(String uid, String name) {
        return getFileFromDir(getUserDir(uid), name);
    }

    /**
     * returns a Java Io File within the Directory associated with
     * given UserId
     *
     * @param uid
     *            The userId of user whose pre-cached data file to return
     * @param name
     *            The name of the file that should be created in personal backpack.
     * @param mode
     *            The mode with which the directory can be opened or
     *            created. Use {@link Context#MODE_PRIVATE} if unsure.
     */
    public static File getUserFile(String uid, String name, int mode) {
        return getFileFromDir(getUserDir(uid, mode), name);
    }

    /**
     * returns a Java Io File with given name within the application's
     * cache directory
     *
     * @param name
     *            The name of the file within the cache directory.
     */
    public static File getCacheFile(String name) {
        // Only the path is built inside the cache directory. The file is not created.
        return new File(App.getContext().getCacheDir(), name);
    }

    /**
     * Each type holds a fallback directory name, a file name prefix and extension for new files,
     * and the MIME prefix that hasMediaTypeOf matches against. It also holds a sample MIME type
     * and the string resource for a type mismatch message.
     */
    public enum MediaType {
        IMAGE(
                "Pictures",
                "IMG",
                "jpg",
                "image",
                "image/jpeg",
                R.string.txt_failure_userinput_filepick_typemismatch_image
        ),
        VIDEO(
                "Movies",
                "IMG",
                "mp4",
                "video",
                "video/mp4",
                R.string.txt_failure_userinput_filepick_typemismatch_video
        );

        private String dirName;
        private String fileNamePrefix;
        private String fileExtension;
        private String mimeTypePrefix;
        private String sampleMimeType;
        private int mismatchErrorMessageResId;

        MediaType(String dirName, String fileNamePrefix, String fileExtension, String mimeTypePrefix, String sampleMimeType, int mismatchErrorMessageResId) {
            this.dirName = dirName;
            this.fileNamePrefix = fileNamePrefix;
            this.fileExtension = fileExtension;
            this.mimeTypePrefix = mimeTypePrefix;
            this.sampleMimeType = sampleMimeType;
            this.mismatchErrorMessageResId = mismatchErrorMessageResId;
        }

        /**
         * From FROYO onward both constants map to the platform's standard directories, so dirName
         * is only returned on older releases.
         */
        public String getDirName() {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                switch (this) {
                    case IMAGE:
                        return Environment.DIRECTORY_PICTURES;
                    case VIDEO:
                        return Environment.DIRECTORY_MOVIES;
                }
            }
            return dirName;
        }

        public String getFileNamePrefix() {
            return fileNamePrefix;
        }

        public String getFileExtension() {
            return fileExtension;
        }

        public String getMimeTypePrefix() {
            return mimeTypePrefix;
        }

        public String getSampleMimeType() {
            return sampleMimeType;
        }

        public int getMismatchErrorMessageResId() {
            return mismatchErrorMessageResId;
        }
    }

    /**
     * Writable storage is required by default.
     */
    public static File getMediaDirectory(MediaType prefixType) {
        return getMediaDirectory(prefixType, false);
    }

    /**
     * Returns the shared media directory on external storage, or an app-private directory when
     * external storage cannot be used. Returns null if the shared directory could not be created.
     */
    public static File getMediaDirectory(MediaType prefixType, boolean forReadOnly) {
        String appFolderName = App.getContext().getString(R.string.setting_gallery_name);

        File mediaStorageDir;
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        ExternalStorageState ess = new ExternalStorageState();
        // Read-only mounted storage is accepted only when forReadOnly is true. Otherwise the
        // fallback is a private directory named after the media type, which other apps cannot see.
        if (!ess.isExternalStorageAvailable() || (!forReadOnly && !ess.isExternalStorageWriteable())) {
            return App.getContext().getDir(prefixType.getDirName(), Context.MODE_PRIVATE);
        }

        // From FROYO onward files go into an app-named subfolder of the public media directory.
        // Older releases use the media directory at the storage root, with no app subfolder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            mediaStorageDir = new File(
                    Environment.getExternalStoragePublicDirectory(prefixType.getDirName()),
                    appFolderName
            );
        } else {
            mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                    + File.separator
                    + prefixType.getDirName());
        }

        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // This toast appears whenever the directory is missing, not only on first install.
            App.toastMsg("Please wait while directory for camera pictures is created for the first time");
            // Callers must handle null when mkdirs fails.
            if (!mediaStorageDir.mkdirs()) {
                App.toastMsg("Error creating media storage directory for camera output");
                return null;
            }
        }

        return mediaStorageDir;

    }

    public static String getMimeTypeFromFilePath(String filePath) {
        return getMimeTypeFromFilePath(filePath, null);
    }

    /**
     * An extension found in the path wins, and defaultExtension is used only when the path has
     * none. For example, "a/b.png" gives "png" and "image/png". An unknown extension gives null.
     */
    public static String getMimeTypeFromFilePath(String filePath, String defaultExtension) {
        String validExtension = defaultExtension;
        String extension = getExtensionFromFilePath(filePath);
        if (extension != null) {
            validExtension = extension;
        }

        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(validExtension);
    }

    /**
     * Returns the file name (without the parent directory) as provided in the filePath argument
     *
     * @param filePath file path name (can be full path, relative parent path from currently directory or just the file name itself)
     * @return file name (without the parent directory) as provided in the filePath argument
     */
    public static String getFileNameFromFilePath(String filePath) {
        if (filePath == null) {
            return null;
        } else {
            // Backslashes are normalized, so "dir\\pic.jpg" yields "pic.jpg". A path ending in a
            // separator yields an empty name.
            filePath = filePath.replaceAll("\\\\","/"); // correct any malformed paths
            int fileSepIdx = filePath.lastIndexOf("/");
            if (fileSepIdx >= 0) {
                return filePath.substring(fileSepIdx + 1);
            } else {
                return filePath;
            }
        }
    }

    public static String getExtensionFromFilePath(String filePath) {
        String extension = null;
        if (filePath != null) {
            int extnIdx = filePath.lastIndexOf(".");
            // A dot at index 0, as in ".nomedia", gives no extension. A trailing dot gives an
            // empty string. "photo.tar.gz" gives "gz".
            if (extnIdx > 0) {
                extension = filePath.substring(extnIdx + 1);
            }
        }
        return extension;
    }

    public static boolean hasMediaTypeOf(String mimeType, MediaType type) {
        // Plain prefix match, so "image/png" matches IMAGE. A null MIME type never matches.
        return mimeType != null && mimeType.startsWith(type.getMimeTypePrefix());
    }

    public static File makeOutputMediaFile(MediaType prefixType) {
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());

        File mediaStorageDir = getMediaDirectory(prefixType);
        // Null when no media directory could be used.
        if (mediaStorageDir == null) {
            return null;
        }

        return new File(
                getMediaDirectory(prefixType),
                prefixType.getFileNamePrefix()
                        + "_"
                        + timeStamp
                        + "."
                        + prefixType.getFileExtension()
        );
    }

    /**
     * Generate a JSON object out of given multimap and write it to a file
     *
     * @param data        given multimap
     * @param file        given file object
     *
     */
    public static void writeToJSONFile(MultiMap data, File file) throws IOException, JSONException {
        // FileOutputStream replaces any existing content of the file. The stream is closed by the
        // overload below.
        writeToJSONFile(data, new FileOutputStream(file));
    }

    /**
     * Generate a JSON object out of given multimap and write it to a file
     *
     * @param data        given multimap
     * @param filename    filename to use to write, it will be saved in app's internal folder
     * @throws java.io.IOException
     * @throws org.json.JSONException
     */
    public static void writeToJSONFile(MultiMap data, String filename) throws IOException, JSONException {
        writeToJSONFile(data, filename, Context.MODE_PRIVATE);
    }

    /**
     * Generate a JSON object out of given multimap and write it to a file
     *
     * @param data        given multimap
     * @param filename    filename to use to write, it will be saved in app's internal folder
     * @param writeFlag   The mode with which the directory can be opened or created, use 0 for private, 1 for readable, 2 for writeable, 3 for read/write
     * @throws java.io.IOException
     * @throws org.json.JSONException
     */
    public static void writeToJSONFile(MultiMap data, String filename, int writeFlag) throws IOException, JSONException {
        // Without MODE_APPEND, openFileOutput replaces the existing file in the app's internal
        // files directory.
        writeToJSONFile(data, App.getContext().openFileOutput(filename, writeFlag));
    }

    /**
     * Generate a JSON object out of given multimap and write it to a file
     *
     * @param data        given multimap
     * @param fos         FileOutputStream to write JSON to, will be closed after write.
     * @throws java.io.IOException
     * @throws org.json.JSONException
     */
    public static void writeToJSONFile(MultiMap data, FileOutputStream fos) throws IOException, JSONException {
        // The stream is closed in finally even when translation or writing fails, so the caller's
        // stream is always consumed.
        try {
            String jsonString = JSONTranslator.writeJSON(data);
            // This uses the default charset, which matches the decoding in
            // StreamUtil.readInputStreamToString, so a write and a later read round-trip.
            fos.write(jsonString.getBytes());
            fos.flush();
        } finally {
            fos.close();
        }
    }

    /**
     * Read object from JSON representation within given file and return as multimap format
     *
     * @param knownElements given mappings to known mutlimap fields
     * @param fileObj
     * @return
     */
    public static MultiMap readJSONFile(String[] knownElements, File fileObj) throws IOException, JSONException {
        // The stream is closed by StreamUtil.readInputStream after reading.
        return readJSONFile(knownElements, new FileInputStream(fileObj));
    }

    /**
     * Read object from JSON representation within given file and return as multimap format
     *
     * @param knownElements given mappings to known mutlimap fields
     * @param filename filename to use to read, it will be read from app's internal folder
     * @return
     * @throws java.io.IOException
     * @throws org.json.JSONException
     */
    public static MultiMap readJSONFile(String[] knownElements, String filename) throws IOException, JSONException {
        // openFileInput throws FileNotFoundException when the file does not exist in internal
        // storage.
        return readJSONFile(knownElements, App.getContext().openFileInput(filename));

    }

    /**
     * Read object from JSON representation within given file and return as multimap format
     *
     * @param knownElements given mappings to known mutlimap fields
     * @param fis           FileInputStream to read
     * @return
     * @throws java.io.IOException
     * @throws org.json.JSONException
     */
    public static MultiMap readJSONFile(String[] knownElements, FileInputStream fis) throws IOException, JSONException {
        // The whole file is read into memory, and the stream is closed afterwards.
        String fileString = StreamUtil.readInputStreamToString(new BufferedInputStream(fis));
        return (fileString != null) ? new JSONTranslator(knownElements).parseJSONString(fileString) : null;
    }

    public static byte[] readFileToByteArray(File filePath) throws IOException {
        return readFileToByteArray(new FileInputStream(filePath));
    }

    public static byte[] readFileToByteArray(String filePathName) throws IOException {
        return readFileToByteArray(new FileInputStream(filePathName));
    }

    /**
     * When isInternalStoragePath is true, the name is resolved in the app's internal files
     * directory, and openFileInput rejects names containing a path separator.
     */
    public static byte[] readFileToByteArray(String filePathName, boolean isInternalStoragePath) throws IOException {
        if (isInternalStoragePath) {
            return readFileToByteArray(App.getContext().openFileInput(filePathName));
        } else {
            return readFileToByteArray(filePathName);
        }
    }

    /**
     * The entire file is loaded into memory, and the stream is closed after reading.
     */
    public static byte[] readFileToByteArray(FileInputStream fis) throws IOException{
        return StreamUtil.readInputStream(new BufferedInputStream(fis));
    }

    // -- -- Useful additional Classes -- --

    /**
     * Callback interface for handling files and directories during a filedirectory iteration
     *
     */
    public static interface FileDirectoryAccessCallback {

        /**
         * Callback method for handling each file in a filedirectory iteration
         *
         * @param f File from directory
         */
        public void doWithFile(File f);

        /**
         * Callback method for handling each directory in a filedirectory iteration
         *
         * @param dir Directory within directory
         */
        public void doWithDirectory(File dir);

    }

    /**
     * Useful static class to contain the state of the external storage
     *
     */
    public static class ExternalStorageState {
        /**
         * Both flags stay false until checkExternalStorageState has run.
         */
        private boolean externalStorageAvailable = false;
        private boolean externalStorageWriteable = false;
        private String state;

        /**
         * The state is captured once. Calling checkExternalStorageState again re-evaluates this
         * same stored string, not the current storage.
         */
        public ExternalStorageState(String state) {
            this.state = state;
            checkExternalStorageState();
        }

        public ExternalStorageState() {
            this(Environment.getExternalStorageState());
        }

        /**
         * Only MEDIA_MOUNTED makes storage writable, and MEDIA_MOUNTED_READ_ONLY makes it readable
         * only. Any other value, including null, makes it neither.
         */
        public void checkExternalStorageState() {
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // We can read and write the media
                externalStorageAvailable = externalStorageWriteable = true;
            } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                // We can only read the media
                externalStorageAvailable = true;
                externalStorageWriteable = false;
            } else {
                // Something else is wrong. It may be one of many other states, but all we need
                //  to know is we can neither read nor write
                externalStorageAvailable = externalStorageWriteable = false;
            }
        }

        public boolean isExternalStorageAvailable() {
            return externalStorageAvailable;
        }

        public boolean isExternalStorageWriteable() {
            return externalStorageWriteable;
        }
    }

}
