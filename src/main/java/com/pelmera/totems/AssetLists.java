/*
 * Caches Android asset directory listings in a static map, so each directory is read from the
 * AssetManager once and later requests are served from memory.
 */
package com.pelmera.totems;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;

public class AssetLists {
	
	private static HashMap<String,String[]> m_AssetDirectoryListings = new HashMap<String, String[]>();
	
	public static String[] getShapeFilesFromDirectory(Context context, String asset_directory) throws IOException {
			String[] shapeFiles; 
			if (m_AssetDirectoryListings.containsKey(asset_directory)) // - buffered
				shapeFiles = m_AssetDirectoryListings.get(asset_directory);
			else { // buffer the listing if requested the first time
				shapeFiles = context.getAssets().list(asset_directory);
				// The stored array itself is returned to every caller, so callers share it; if
				// list() throws, nothing is cached.
				m_AssetDirectoryListings.put(asset_directory, shapeFiles);
			}
			return shapeFiles;
	}
}
