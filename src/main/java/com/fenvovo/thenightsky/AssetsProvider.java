/*
 * Reads whole files from the application's assets through a shared static AssetManager, returning
 * their bytes, or null after logging a failure to open, size, read or close. setAssetManager must
 * run before openFileForRead, which otherwise dereferences a null manager.
 */
package com.fenvovo.thenightsky;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

// Asset Manager wrapper implementaion
public class AssetsProvider {
	
	private static AssetManager _manager;
	
	public static void setAssetManager(AssetManager assetManager) {
		_manager = assetManager;
	}

	/**
	 * Returns null on any failure; on a close failure the bytes already read are dropped too.
	 */
	public static byte[] openFileForRead(String filePath) {
		InputStream fileStream = null;
		try {
			fileStream = _manager.open(filePath);
		}
		catch (Exception e) {
			Log.i("AssetsProvider", "Unable to read file at path '" 
					+ filePath + "': " + e.getMessage());
			return null;
		}
		
		int fileLength = 0;
		try {
			// Used only to presize the buffer; the loop below does not rely on it.
			fileLength = fileStream.available();
		}
		catch (Exception e) {
			Log.i("AssetsProvider", "Unable to read file length at path '"
					+ filePath + "': " + e.getMessage());
			return null;
		}
		
    	// available() need not be the whole length, nor one read the whole file, so this reads to
    	// the end; an empty asset gives an empty array, not null.
    	ByteArrayOutputStream data = new ByteArrayOutputStream(fileLength);
    	try {
    		// Copies at most 8192 bytes per read until read returns -1.
    		byte[] chunk = new byte[8192];
    		int count;
    		while ((count = fileStream.read(chunk)) != -1)
    			data.write(chunk, 0, count);
    	}
    	catch (Exception e) {
    		Log.i("AssetsProvider", 
    				"Unable to read data from the file at path '" 
    				+ filePath + "': " + e.getMessage());
			return null;
		}    	    	
    
		try {
			fileStream.close();
		}
		catch (Exception e) {
			Log.i("AssetsProvider", 
    				"Unable to close file at path '" 
    				+ filePath + "': " + e.getMessage());
			return null;
		}
		Log.i("AssetsProvider", 
				"Successfully readed file at path '" + filePath + "'");
		
		return data.toByteArray();		
	}
}
