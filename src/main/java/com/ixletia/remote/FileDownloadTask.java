package com.ixletia.remote;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads url into directory/fileName. The params given to execute are not used.
 */
public class FileDownloadTask extends AsyncTask<String, Integer, File> {

    private String url;
    private String fileName;
    private String directory;
    private FileDownloadListener listener;

    public FileDownloadTask(String directory, String fileName, String url) {
        super();
        this.directory = directory;
        this.fileName = fileName;
        this.url = url;
    }

    public void setListener(FileDownloadListener listener) {
        this.listener = listener;
    }

    /**
     * onSuccess() when the file is ready, onFailure(-1) when it is not, onProgress() on progress.
     */
    public interface FileDownloadListener {
        void onSuccess();

        void onFailure(int code);

        void onProgress();
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected File doInBackground(String... params) {
        // download into a temporary file first, then rename it to the target name
        File file = new File(directory, System.currentTimeMillis() + "_tmp");
        File toFile = new File(directory, fileName);

        InputStream input = null;
        OutputStream fos = null;
        boolean renamed = false;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            URL u = new URL(url);
            URLConnection c = u.openConnection();
            input = c.getInputStream();
            byte[] buff = new byte[1024];
            fos = new FileOutputStream(file);
            int len = 0;
            while ((len = input.read(buff)) != -1) {
                fos.write(buff, 0, len);
            }
            // The rename runs only after the whole body has been read. If an exception occurs
            // earlier, the target name is never touched.
            renamed = file.renameTo(toFile);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing one still closes the
            // other.
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (input != null)
                    input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // After a failure the temporary file is removed and null is returned. onPostExecute
        // decides success by checking the result.
        if (!renamed) {
            file.delete();
            return null;
        }
        return toFile;

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (listener != null)
            listener.onProgress();
    }

    @Override
    protected void onPostExecute(File result) {
        // Success means the target exists as a regular file. Otherwise onFailure(-1) is called.
        if (result != null && result.exists() && result.isFile()) {
            if (listener != null)
                listener.onSuccess();
        } else {
            if (listener != null)
                listener.onFailure(-1);
        }
    }

    @Override
    protected void onCancelled() {
    }
}
