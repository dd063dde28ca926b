package com.alnolin.android.api.core;

import android.content.Context;
import android.net.http.HttpResponseCache;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Installs the process-wide HTTP response cache used by the GET and POST handlers.
 */
public class CacheUtil {
	
	/**
	 * setupCache() uses the HTTPResponseCache class to handle caching for file 
	 * downloads from the LEGO service
	 * 
	 * @param context, the current applications context
	 */
	public void setupCache(Context context) { 
	    try {
	    	File httpCacheDir = new File(context.getCacheDir(), "http");
	        long httpCacheSize = 10 * 1024 * 1024; // 10 MB
	        // Both sides are in MB: the 10 MB cache size divided by 1024*1024 gives 10, so
	        // installation needs more than 10 MB free.
	        if(getInternalFreeSpace() > httpCacheSize / (1024 * 1024)) {
	        	HttpResponseCache.install(httpCacheDir, httpCacheSize);
	        }else {
	        	Log.d("LegoHTTPPostHandler", "Not enough internal memory to honor Time-To-Live (max age)");
	        }
	    } catch (IOException e) {
	    	// A failed install is only logged, and requests then go ahead without a cache.
	    	Log.d("LegoHTTPGetHandler", "HTTP response cache setup failed:" + e);
	    }
	}
	
	/**
	 * Returns the available space in the data directory (cache directory
	 * residing within) where download of files might occur.
	 * 
	 * @return The size of available space (in MB) for LEGO cache files
	 */
	private static long getInternalFreeSpace() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());		
	    long availableBlocks = stat.getAvailableBlocks();
	    long blockSize = stat.getBlockSize();
	    // Products are taken in long to avoid int overflow, for example 2,000,000 blocks of 4096
	    // bytes divided by 1048576 gives 7812 MB.
	    return (availableBlocks * blockSize) / (1024 * 1024); //MB
	}
}
