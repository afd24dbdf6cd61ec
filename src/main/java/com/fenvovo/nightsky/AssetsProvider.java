/*
 * Reads files bundled in the app's assets through one static AssetManager, which setAssetManager
 * must store before either reader is used. isFileExists only probes a path by opening it.
 * openFileForRead copies the whole file into a byte array. Both report failure instead of
 * throwing: isFileExists returns false, and openFileForRead logs and returns null. With no manager
 * set, the resulting NullPointerException is caught the same way.
 */
package com.fenvovo.nightsky;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AssetsProvider {

	/**
	 * Shared by all callers and replaced by each setAssetManager call.
	 */
	private static AssetManager manager;

	public static void setAssetManager(AssetManager value) {
		manager = value;
	}

	/**
	 * Any exception counts as "missing", whether the asset is absent or the manager is unset.
	 */
	public static boolean isFileExists(String filePath) {
		try {
			InputStream fileStream = manager.open(filePath);
			fileStream.close();
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	public static byte[] openFileForRead(String filePath) {
		// Locks on the class object, so concurrent reads run one at a time.
		synchronized (AssetsProvider.class) {
			InputStream fileStream;
			try {
				fileStream = manager.open(filePath);
			} catch (Exception ex) {
				Log.i("AssetsProvider", "Unable to read file at path '" + filePath + "': " + ex.getMessage());
				return null;
			}
			long fileLength;
			try {
				// Used only as the buffer's starting capacity, not as the file's length.
				fileLength = fileStream.available();
			} catch (Exception ex) {
				Log.i("AssetsProvider", "Unable to read file length at path '" + filePath + "': " + ex.getMessage());
				return null;
			}
			// available() need not be the whole length, nor one read the whole file: read to the end.
			ByteArrayOutputStream buffer = new ByteArrayOutputStream((int) fileLength);
			try {
				byte[] chunk = new byte[8192];
				int count;
				while ((count = fileStream.read(chunk)) != -1)
					buffer.write(chunk, 0, count);
			} catch (Exception ex) {
				Log.i("AssetsProvider", "Unable to read data from the file at path '" + filePath + "': " + ex.getMessage());
				return null;
			}
			// A failed close discards data that was already read in full and returns null.
			try {
				fileStream.close();
			} catch (Exception ex) {
				Log.i("AssetsProvider", "Unable to close file at path '" + filePath + "': " + ex.getMessage());
				return null;
			}
			Log.i("AssetsProvider", "Successfully read file at path '" + filePath + "'");
			return buffer.toByteArray();
		}
	}

}
