/*
 * Writes a byte array to a named file inside a directory.
 */
package utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
     /**
      * Creates missing directories and overwrites any existing file. Returns whether all bytes
      * were written; errors are logged and give false. Closing bos also closes fos.
      */
     public static boolean saveBytesToFile(byte[] bytes, String path, String filename) {
        File file = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            File dir = new File(path);
            if (!dir.exists()) {
                // The mkdirs result is not checked; if the directory still cannot be made, opening
                // the stream throws and the method returns false.
                dir.mkdirs();
            }
             file = new File(path + File.separator + filename);
             fos = new FileOutputStream(file);
             bos = new BufferedOutputStream(fos);
             bos.write(bytes);
             bos.flush();
             // The finally block still runs before this return, so the streams get closed; an
             // error while closing is only logged and the result stays true.
             return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
