/*
 * Shrinks an image file in place. It decodes at a reduced sample size, rotates the pixels upright
 * from the EXIF orientation, and re-encodes as JPEG, lowering quality until the bytes fit the
 * limit. FileUtil writes the result to a temporary file, which then replaces the original.
 */
package utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class ImageCompressor {

	public static int getExifRotation(String imagePath) {
		try {
			ExifInterface exifReader = new ExifInterface(imagePath);
			int orientation = exifReader.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			// Only the three plain rotations map to degrees; missing, normal, flipped or
			// transposed orientations and read errors all give 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return 0;
	}

	public static String compressImageDefault(String filePath) {

		// 200 KB, that is 204800 bytes.
		return compressImage(filePath, 200 * 1024);
	}

	/**
	 * Re-encodes the image as JPEG over the original file and returns its path. maxSize is in
	 * bytes. The JPEG is written to a temporary file beside the original and then renamed over it.
	 * On any exception or failed write the file is left unwritten and the input path is returned.
	 */
	public static String compressImage(String filePath, int maxSize) {
		try {

			File oldfile = new File(filePath);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;

			int iTmp = 1;
			if (oldfile.length() > maxSize) {
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filePath, options);

				if (options.outWidth > options.outHeight
						&& options.outWidth > 720.0F) {
					iTmp = (int) (options.outWidth / 720.0F);
				} else if (options.outWidth < options.outHeight
						&& options.outHeight > 1280.0F) {
					iTmp = (int) (options.outHeight / 1280.0F);
				}
				if (iTmp <= 0) {
					iTmp = 1;
				}
			}

			// This bounds pass runs for every file and overwrites the sample size chosen above.
			// Landscape images wider than 720 use width / 720, and portrait images taller than
			// 1280 use height / 1280, truncated. For 3000 x 4000, 4000 / 1280 = 3.125 gives 3;
			// square images stay at 1.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);

			if (options.outWidth > options.outHeight
					&& options.outWidth > 720.0F) {
				iTmp = (int) (options.outWidth / 720.0F);
			} else if (options.outWidth < options.outHeight
					&& options.outHeight > 1280.0F) {
				iTmp = (int) (options.outHeight / 1280.0F);
			}
			if (iTmp <= 0) {
				iTmp = 1;
			}

			options.inSampleSize = iTmp;
			options.inJustDecodeBounds = false;

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Bitmap hbaoMap = BitmapFactory.decodeFile(filePath, options);

			// Rotation is applied to the pixels because Bitmap.compress writes no orientation tag;
			// at 90 or 270 degrees width and height swap.
			int degree = getExifRotation(filePath);
			if (degree != 0) {
				Matrix m = new Matrix();
				m.setRotate(degree);
				Bitmap rotated = Bitmap.createBitmap(hbaoMap, 0, 0,
						hbaoMap.getWidth(), hbaoMap.getHeight(), m, true);
				hbaoMap.recycle();
				hbaoMap = rotated;
			}

			// The test uses the bitmap's memory size, two bytes per pixel under RGB_565, not the
			// file size. 1000 x 1333 pixels is 2,666,000 bytes, over the default limit, so the
			// quality loop runs.
			int size = hbaoMap.getRowBytes() * hbaoMap.getHeight();
			if (size > maxSize) {

				int options_ = 90;
				hbaoMap.compress(Bitmap.CompressFormat.JPEG, options_, baos);
				while (baos.toByteArray().length > maxSize) {
					baos.reset();
					// Quality steps 90, 80 and so on down to 0. If 0 is still too large, the next
					// call gets -10, compress throws IllegalArgumentException and the catch
					// returns the original path.
					options_ -= 10;
					hbaoMap.compress(Bitmap.CompressFormat.JPEG, options_, baos);
				}

			} else {
				hbaoMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			}

			File tmpFile = new File(oldfile.getParent(), oldfile.getName() + ".tmp");
			if (!FileUtil.saveBytesToFile(baos.toByteArray(), oldfile.getParent(),
					tmpFile.getName()) || !tmpFile.renameTo(oldfile)) {
				tmpFile.delete();
				return filePath;
			}

			return oldfile.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return filePath;
		}
	}

}
