/*
 * Persists small values and encrypted JSON arrays for the app. String and long values live in a
 * private SharedPreferences file named "bfd" and are written with commit, so each put blocks until
 * the write ends and returns whether it succeeded. JSON arrays go to private internal files named
 * by the given filename with the package name appended; they are serialized, encrypted by
 * CryptoUtil with the shared encryptionKey, then Base64-encoded without line wraps, and loading
 * reverses those steps. The external-storage pair applies the same encrypt-and-encode scheme to
 * one string under the external storage root after checking the matching storage permission.
 */
package com.net.http;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;

@SuppressLint("NewApi")
public class FileStore {
  public FileStore() {
  }

  /**
   * Read at call time by every CryptoUtil call here, so it must hold the same value when data is
   * loaded as when it was saved.
   */
  public static String encryptionKey = "";

  /**
   * Returns null, not an empty string, when the key was never stored.
   */
  public static String getStringPref(final Context ctx, final String key) {
    SharedPreferences pref = ctx.getSharedPreferences("bfd",
        Context.MODE_PRIVATE);
    return pref.getString(key, null);
  }

  public static boolean putStringPref(final Context ctx, final String key,
      final String val) {
    // A null value is refused rather than stored, so a key cannot be cleared through this method;
    // false then means nothing was written.
    if (val != null) {
      SharedPreferences sharedpreferences = ctx.getSharedPreferences("bfd",
          Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedpreferences.edit();
      editor.putString(key, val);
      return editor.commit();
    } else {
      return false;
    }
  }

  public static long getLongPref(final Context ctx, final String key) {
    SharedPreferences pref = ctx.getSharedPreferences("bfd",
        Context.MODE_PRIVATE);
    // A missing key reads as 0, so a stored 0 and an absent key look the same to callers.
    return pref.getLong(key, 0L);
  }

  public static boolean putLongPref(final Context ctx, final String key,
      final long val) {
    SharedPreferences sharedpreferences = ctx.getSharedPreferences("bfd",
        Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedpreferences.edit();
    editor.putLong(key, val);
    return editor.commit();
  }

  public static boolean saveJsonFile(final Context ctx, final JSONArray json,
      final String filename) {

    if (ctx == null)
      return false;

    FileOutputStream fos = null;
    try {
      // MODE_PRIVATE truncates an existing file, so opening it already erases old contents; with a
      // null or empty array the file is left empty and the call still returns true. Example:
      // filename "events" in package "a.b" gives file "eventsa.b".
      fos = ctx.openFileOutput(filename + ctx.getPackageName(),
          Context.MODE_PRIVATE);
      if (json != null && json.length() > 0)
        fos.write(Base64.encodeToString(
            CryptoUtil.encrypt(json.toString().getBytes(), encryptionKey),
            Base64.NO_WRAP).getBytes("UTF-8"));
    } catch (FileNotFoundException e) {
      return false;
    } catch (Exception e) {
      return false;
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException e) {
        }
      }
    }

    // True only means nothing threw while opening or writing.
    return true;
  }

  @SuppressLint("InlinedApi")
  public static JSONArray loadJsonFile(final Context ctx, final String filename) {

    if (ctx == null)
      return new JSONArray();

    // Stays null on a missing file or read error and is replaced by an empty array at the end, so
    // callers never receive null.
    JSONArray json = null;
    FileInputStream fis = null;
    try {
      fis = ctx.openFileInput(filename + ctx.getPackageName());

      BufferedReader r = new BufferedReader(new InputStreamReader(fis));
      StringBuilder builder = new StringBuilder();
      // Line breaks are dropped while joining; the saved text has none because it was encoded with
      // NO_WRAP.
      for (String line = null; (line = r.readLine()) != null;)
        builder.append(line);
      fis.close();

      try {
        // An empty file, as saveJsonFile writes for an empty array, leaves json null and ends as
        // an empty array.
        if (builder.length() > 0)
          json = new JSONArray(
              new String(
                  CryptoUtil.decrypt(Base64.decode(builder.toString(),
                      Base64.NO_WRAP), encryptionKey)));
      } catch (Exception je) {
        // A Base64, decrypt or JSON parse failure, such as after the key changes, yields an empty
        // array instead of an error.
        json = new JSONArray();
      }

    } catch (FileNotFoundException e) {
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException e) {
        }
      }
    }

    if (json == null) {
      json = new JSONArray();
    }

    return json;
  }

  public static boolean deleteJsonFile(final Context ctx, final String filename) {
    if (ctx == null)
      return false;
    try {
      // The result of deleteFile is ignored, so true is returned whether or not the file existed.
      ctx.deleteFile(filename + ctx.getPackageName());
    } catch (Exception il) {
      il.printStackTrace();
    }

    return true;
  }

  public static boolean saveToExternal(final Context ctx,
      final String saveEntity, final String path) {

    if ((ctx == null) || (CommonUtils.isNullOrEmpty(saveEntity))
        || (CommonUtils.isNullOrEmpty(path)))
      return false;

    FileOutputStream fos = null;
    try {
      PackageManager pm = ctx.getPackageManager();
      // 先检查权限
      int per = pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
          ctx.getPackageName());
      // Missing write permission returns false, while unmounted storage just below returns true
      // without writing, so true does not prove the data was saved.
      if (per != PackageManager.PERMISSION_GRANTED)
        return false;

      // 没外置存储可用直接返回
      if (!Environment.getExternalStorageState()
          .equals(Environment.MEDIA_MOUNTED))
        return true;

      // The path is appended directly to the storage root, so it must start with a separator, for
      // example "/x.dat"; parent directories are not created, and a missing one makes the stream
      // constructor throw and the method return false.
      File file = new File(Environment.getExternalStorageDirectory().toString()
          + path);
      fos = new FileOutputStream(file);
      String toSave = Base64.encodeToString(
          CryptoUtil.encrypt(saveEntity.getBytes(), encryptionKey),
          Base64.NO_WRAP);
      if (toSave != null)
        fos.write(toSave.getBytes());
    } catch (Exception e) {
      return false;
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException e) {
        }
      }
    }

    return true;
  }

  public static String loadFromExternal(final Context ctx, final String path) {

    if ((ctx == null) || (CommonUtils.isNullOrEmpty(path)))
      return null;

    FileInputStream fis = null;
    try {
      PackageManager pm = ctx.getPackageManager();
      // 先检查权限
      int per = pm.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
          ctx.getPackageName());
      if (per != PackageManager.PERMISSION_GRANTED)
        return null;

      // Unmounted storage, a missing file, denied permission and any failure all give null, so
      // callers cannot tell these cases apart.
      if (!Environment.getExternalStorageState()
          .equals(Environment.MEDIA_MOUNTED))
        return null;

      File file = new File(Environment.getExternalStorageDirectory().toString()
          + path);
      if (!file.exists())
        return null;

      fis = new FileInputStream(file);
      // Sizes the buffer from available() and reads once, taking the file's content as a single
      // Base64 string before decryption.
      byte[] contentData = new byte[fis.available()];
      fis.read(contentData);
      return new String(CryptoUtil.decrypt(
          Base64.decode(new String(contentData, "UTF-8"), Base64.NO_WRAP),
          encryptionKey), "UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }
}
