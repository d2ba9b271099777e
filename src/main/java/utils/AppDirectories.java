/*
 * Resolves, creates and hands out the app's storage folders. The first getInstance call builds the
 * single instance from the application context and runs initDirs. initDirs sets the shared static
 * rootPath to <base>/Android/data/<package>/ and makes the image, voice, video, file, book,
 * scanbook, audio and doc folders under it. The create helpers read rootPath, so they depend on
 * initDirs having set it. Most getters re-create a folder that has gone missing, and the path
 * helpers join a folder with a file name and make only the parent folder; static helpers pick a
 * root folder, check storage permission and place downloaded APKs.
 */
package utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.ixletia.app.BaseApplication;
import com.ixletia.app.UserManager;
import com.ixletia.bean.AudioColumnDetailListBean;
import com.ixletia.bean.BookObj;
import com.ixletia.db.sqlitehelper.MyScanBook;

import greendao.robot.BookShelf;
import greendao.robot.User;

import java.io.File;

public class AppDirectories {

    /**
     * Created by the first getInstance call and returned by every later one.
     */
    private static AppDirectories instance;

    /**
     * Set by initDirs and read by the create helpers; it ends with a separator, so they append
     * sub-folder names directly.
     */
    public static String rootPath;
    /**
     * Caches only the internal-storage fallback; see getBaseDir.
     */
    private static File baseDir;
    Context context;

    private File voiceDir = null;
    private File imageDir = null;
    private File videoDir = null;
    private File scanBookDir = null;
    private File audioDir = null;
    private File docDir = null;
    private File fileDir;
    private File bookDir;

    private AppDirectories(Context c) {
        context = c;
    }

    public static AppDirectories getInstance() {


        // initDirs runs only here, right after construction, so rootPath and the folder fields are
        // filled before the instance is first returned.
        if (instance == null) {
            instance = new AppDirectories(BaseApplication.getInstance());
            instance.initDirs();
        }

        return instance;
    }

    /**
     * Prefers "<external storage>/ixletia/", with a trailing separator. Otherwise it falls back to
     * the internal files directory, which has no trailing separator. The length check rejects very
     * short paths such as "/".
     */
    public static String getRootDir(Context context) {
        // Falls through to the internal path when storage is not mounted, the path is too short,
        // or ensureDirectory cannot create the folder.
        String ext = getExternalStoragePath();
        if (ext != null && ext.length() > 2) {
            String path = ext + File.separator + "ixletia" + File.separator;
            if (ensureDirectory(path)) {
                return path;
            }
        }
        String path = context.getFilesDir().toString();
        if (path != null && path.length() > 2 && new File(path).isDirectory()) {
            return path;
        }
        return path;
    }

    public static String getExternalStoragePath() {
        // Any state other than MEDIA_MOUNTED, including read-only, gives null.
        String sdState = Environment.getExternalStorageState();
        if (sdState.equals(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    /**
     * Makes the folder and all missing parents, then grants read, write and execute to everyone
     * (ownerOnly false) on both new and existing folders. Returns false only when mkdirs fails;
     * the results of the permission calls are ignored.
     */
    private static boolean ensureDirectory(String path) {
        File dir = new File(path);
        if (!dir.isDirectory()) {
            if (!dir.mkdirs()) {
                return false;
            }
            // NoSuchMethodError is caught so a runtime whose File lacks these setters does not
            // crash; the folder still counts as ready.
            try {
                dir.setExecutable(true, false);
                dir.setWritable(true, false);
                dir.setReadable(true, false);
            } catch (NoSuchMethodError ignored) {
                ignored.printStackTrace();
            }
        } else {
            try {
                dir.setExecutable(true, false);
                dir.setWritable(true, false);
                dir.setReadable(true, false);
            } catch (NoSuchMethodError ignored) {
                ignored.printStackTrace();
            }
        }
        return true;
    }

    public void initDirs() {
        // Example: base /storage/emulated/0 and package a.b give
        // /storage/emulated/0/Android/data/a.b/, so the image folder becomes .../a.b/image/.
        rootPath = AppDirectories.getBaseDir(context) + "/Android/data/" + context.getPackageName() + "/";

        File root = new File(rootPath);
        // Each folder is made with mkdirs only when absent and the result is not checked, so a
        // failed creation leaves the field pointing at a missing folder that the voice, audio,
        // doc, book and scan-book getters try to make again.
        imageDir = AppDirectories.createImageDir();
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
        voiceDir = AppDirectories.createVoiceDir();
        if (!voiceDir.exists()) {
            voiceDir.mkdirs();
        }
        videoDir = AppDirectories.createVideoDir();
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
        fileDir = AppDirectories.createFileDir();
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        bookDir = AppDirectories.createBookDir();
        if (!bookDir.exists()) {
            bookDir.mkdirs();
        }

        scanBookDir = AppDirectories.createScanBookDir();
        if (!scanBookDir.exists()) {
            scanBookDir.mkdirs();
        }

        audioDir = AppDirectories.createAudioDir();
        if (!audioDir.exists()) {
            audioDir.mkdirs();
        }

        docDir = AppDirectories.createDocDir();
        if (!docDir.exists()) {
            docDir.mkdirs();
        }
    }

    /**
     * Unlike the other folder getters, this one does not re-create the folder.
     */
    public File getImageDir() {
        return imageDir;
    }

    public File getVoiceDir() {
        if (voiceDir != null && !voiceDir.exists())
            voiceDir.mkdirs();
        return voiceDir;
    }

    public File getAudioDir() {
        if (audioDir != null && !audioDir.exists())
            audioDir.mkdirs();
        return audioDir;
    }
    public File getDocDir() {
        if (docDir != null && !docDir.exists())
            docDir.mkdirs();
        return docDir;
    }
    /**
     * A user with a non-empty account gets book/<account>, made when absent; a null user or empty
     * account gets the shared book folder. Example: account u1 gives .../book/u1. ensureDir runs
     * first so the parent exists, and mkdirs is tried again when it reports failure.
     */
    public File getUserBookDir( User user) {
        if (!AppDirectories.ensureDir(bookDir)) {
            if (!bookDir.exists()) {
                bookDir.mkdirs();
            }
        }

        if(user!=null && !TextUtils.isEmpty(user.getAccount())){
            File file = new File(bookDir, user.getAccount());
            if(!file.exists()){
                file.mkdirs();
            }
            return file;
        }else {
            return bookDir;
        }
    }

    public File getBookDir() {
        if (!AppDirectories.ensureDir(bookDir)) {
            if (!bookDir.exists()) {
                bookDir.mkdirs();
            }
        }

        return bookDir;
    }
    /**
     * Same rules as getUserBookDir, applied to the scanbook folder.
     */
    public File getUserScanBookDir( User user) {
        if (!AppDirectories.ensureDir(scanBookDir)) {
            if (!scanBookDir.exists()) {
                scanBookDir.mkdirs();
            }
        }

        if(user!=null && !TextUtils.isEmpty(user.getAccount())){
            File file = new File(scanBookDir, user.getAccount());
            if(!file.exists()){
                file.mkdirs();
            }
            return file;
        }else {
            return scanBookDir;
        }
    }
    public File getScanBookDir() {
        if (!AppDirectories.ensureDir(scanBookDir)) {
            if (!scanBookDir.exists()) {
                scanBookDir.mkdirs();
            }
        }

        return scanBookDir;
    }

    /**
     * Only the last name of the source path is kept, so /x/y/a.epub maps to scanbook/a.epub and
     * two sources sharing a file name map to one path. The parent is made but the file is not
     * created; the other path helpers follow the same pattern.
     */
    public String getScanBookFilePath(BookObj bookObj) {
        String name = new File(bookObj.getFile()).getName();
        File bookFile = new File(AppDirectories.getInstance().getScanBookDir(), name);
        if (!bookFile.exists()) {
            bookFile.getParentFile().mkdirs();
        }
        return bookFile.getAbsolutePath();
    }

    /**
     * Uses the current user's scanbook sub-folder as chosen by getUserScanBookDir.
     */
    public String getUserScanBookFilePath(MyScanBook myBook) {
        String name = new File(myBook.getPath()).getName();
        File bookFile = new File(AppDirectories.getInstance().getUserScanBookDir(UserManager.getInstance().getUser()), name);
        if (!bookFile.exists()) {
            bookFile.getParentFile().mkdirs();
        }
        return bookFile.getAbsolutePath();
    }
    public String getScanBookFile(MyScanBook bookObj) {
        String name = new File(bookObj.getPath()).getName();
        File bookFile = new File(AppDirectories.getInstance().getScanBookDir(), name);
        if (!bookFile.exists()) {
            bookFile.getParentFile().mkdirs();
        }
        return bookFile.getAbsolutePath();
    }

    public String getBookFilePath(BookObj bookObj) {
        String name = new File(bookObj.getFile()).getName();
        File bookFile = new File(AppDirectories.getInstance().getBookDir(), name);
        if (!bookFile.exists()) {
            bookFile.getParentFile().mkdirs();
        }
        return bookFile.getAbsolutePath();
    }

    /**
     * Builds <id>_<rank><extension> in the audio folder, taking the extension, dot included, from
     * the source name. Example: id 7, rank 3 and source a/b/c.mp3 give audio/7_3.mp3. The source
     * name must contain a dot, since lastIndexOf returning -1 makes substring throw.
     */
    public String getAudioFilePath(AudioColumnDetailListBean.Navigation bookObj, String id) {
        File file = new File(bookObj.getFile());
        String name = id + "_" + bookObj.getRank();
        String extension = file.getName().substring(file.getName().lastIndexOf("."), file.getName().length());
        File bookFile = new File(AppDirectories.getInstance().getAudioDir(), name + extension);
        if (!bookFile.exists()) {
            bookFile.getParentFile().mkdirs();
        }
        return bookFile.getAbsolutePath();
    }

    public String getDocFilePath(String url,String name) {
        File file = new File(url);
        String extension = file.getName().substring(file.getName().lastIndexOf("."), file.getName().length());
        // The stored file is named exactly by the name argument.
        File docFile = new File(AppDirectories.getInstance().getDocDir(), name  );
        if (!docFile.exists()) {
            docFile.getParentFile().mkdirs();
        }
        return docFile.getAbsolutePath();
    }

    public String getUserBookShelfPath(BookShelf bookShelf) {
        String name = new File(bookShelf.getPath()).getName();
        // Current user's book sub-folder, or the shared book folder when no account is available.
        File bookFile = new File(AppDirectories.getInstance().getUserBookDir(UserManager.getInstance().getUser()), name);
        if (!bookFile.exists()) {
            bookFile.getParentFile().mkdirs();
        }
        return bookFile.getAbsolutePath();
    }

    public String getBookShelfPath(BookShelf bookShelf) {
        String name = new File(bookShelf.getPath()).getName();
        File bookFile = new File(AppDirectories.getInstance().getBookDir(), name);
        if (!bookFile.exists()) {
            bookFile.getParentFile().mkdirs();
        }
        return bookFile.getAbsolutePath();
    }

    /**
     * Creates one level at a time: missing parents first by recursion, then this folder with
     * mkdir, with the same world permissions as ensureDirectory. Returns the mkdir result, or true
     * when the path is already a directory; callers fall back to mkdirs on false.
     */
    private static boolean ensureDir(File file) {
        if (!file.isDirectory()) {
            File parent = file.getParentFile();
            if (parent != null && !parent.isDirectory()) {
                AppDirectories.ensureDir(parent);
            }
            boolean result = true;
            if (!file.exists()) {
                result = file.mkdir();
            }
            try {
                file.setExecutable(true, false);
                file.setWritable(true, false);
                file.setReadable(true, false);
            } catch (NoSuchMethodError ignored) {
                ignored.printStackTrace();
            }
            return result;
        } else {
            return true;
        }
    }

    private static File getBaseDir(Context context) {

        // External storage is checked on each call while baseDir is null; once the internal folder
        // is cached, later calls keep returning it even if external storage comes back.
        if (baseDir == null) {
            File storageDir = Environment.getExternalStorageDirectory();
            // external storage is returned without being cached
            if (storageDir.exists()) {
                return storageDir;
            }
            baseDir = context.getFilesDir();
        }
        return baseDir;
    }

    /**
     * Builds the File only; nothing exists on disk until initDirs calls mkdirs. The other create
     * helpers differ only in sub-folder name.
     */
    private static File createImageDir() {
        String path = AppDirectories.rootPath + "image/";
        File imageDir = new File(path);
        return imageDir;
    }

    private static File createVoiceDir() {
        String path = AppDirectories.rootPath + "voice/";
        File imageDir = new File(path);
        return imageDir;
    }

    private static File createFileDir() {
        String path = AppDirectories.rootPath + "file/";
        File imageDir = new File(path);
        return imageDir;
    }

    private static File createVideoDir() {
        String path = AppDirectories.rootPath + "video/";
        File imageDir = new File(path);
        return imageDir;
    }
    private static File createDocDir() {
        String path = AppDirectories.rootPath + "doc/";
        File imageDir = new File(path);
        return imageDir;
    }

    private static File createBookDir() {
        String path = AppDirectories.rootPath + "book/";
        File imageDir = new File(path);
        return imageDir;
    }

    private static File createScanBookDir() {
        String path = AppDirectories.rootPath + "scanbook/";
        File imageDir = new File(path);
        return imageDir;
    }

    private static File createAudioDir() {
        String path = AppDirectories.rootPath + "audio/";
        File imageDir = new File(path);
        return imageDir;
    }

    /**
     * Returns internal files directory
     */
    public File getInternalFilesDir() {
        return context.getFilesDir();
    }

    /**
     * Returns external files directory
     */
    public File getExternalFilesDir() {
        return context.getExternalFilesDir(null);
    }

    /**
     * Returns appropriate files directory
     */
    public File getAppFilesDir() {
        String sdState = "";
        try {
            sdState = Environment.getExternalStorageState();
        } catch (NullPointerException e) {
            // state stays empty and the internal directory is used
        }

        // The app-specific external folder is used only when storage is mounted and write
        // permission is granted. getExternalFilesDir may give null, which skips mkdirs and is
        // returned as is.
        File dir = Environment.MEDIA_MOUNTED.equals(sdState) && hasStoragePermission(context)
                ? getExternalFilesDir()
                : getInternalFilesDir();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static boolean hasStoragePermission(Context context) {
        // ActivityCompat.checkSelfPermission is used when VersionUtils.supportsRuntimePermissions
        // is true, Context.checkCallingOrSelfPermission otherwise; only PERMISSION_GRANTED counts.
        int rc = VersionUtils.supportsRuntimePermissions()
                ? ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                : context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return rc == PackageManager.PERMISSION_GRANTED;
    }

    public File getApkDir() {
        // Follows getAppFilesDir, so the apk folder is external or internal depending on mount
        // state and permission.
        File file = new File(getAppFilesDir(), "apk");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public File getApkFile(String url) {
        final File dir = getApkDir();
        // Keeps the text after the last slash: a/b/app.apk gives app.apk, and a string with no
        // slash is used whole since -1 + 1 is 0. The file is not created.
        return new File(dir, url.substring(url.lastIndexOf("/") + 1));
    }

}
