/*
 * Keeps cached data as plain files named by key in one directory, which is created along with a
 * .nomedia marker when the cache is built. Writes go to a key.tmp file that is renamed to the key
 * only after the whole stream has been copied, and lookups through exists, getFile and
 * getInputStream use only the final name. One store variant reports download progress to
 * observers. cleanup drops tiny files and then calls cleanupTemporary, which removes day-old
 * entries and trims the directory by count. clear empties the directory, and every pass over it
 * skips the marker.
 */
package com.taldenix.android.nativeapp.caching;

import android.os.Environment;

import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.model.DataPhotoProgress;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Observable;

/**
 * Disk cache that stores its data as files in a storage directory
 * containing a .nomedia marker file.
 */
public class StorageDiskCache implements DiskCache {
    
    /**
     * Assigned only after createDirectory returns, so an instance never refers to a directory that
     * failed the directory and marker checks.
     */
    protected File storageDirectory;
    /**
     * cleanup treats entries at or below this length as broken, so a file of exactly 100 bytes is
     * also removed.
     */
    protected static final int   MIN_FILE_SIZE_IN_BYTES = 100;
    /**
     * Marker file that Android's media scanner honours; every deletion pass in this class leaves
     * it in place.
     */
    protected static final String NOMEDIA = ".nomedia";
    
    private final Logger logger = Logger.getInstance(getClass());

    /**
     * Builds root/subfolder and lets createDirectory throw if the directory or marker cannot be
     * made, so no instance is created in that case.
     */
    StorageDiskCache(File root, String subfolder) {
        File tempStorageDirectory = new File(root, subfolder);
        createDirectory(tempStorageDirectory);
        this.storageDirectory = tempStorageDirectory;
    }

    public static StorageDiskCache create(File root, String subfolder) {
        return new StorageDiskCache(root, subfolder);
    }
    
    /**
     * This should cleanup the disk cache from any strangeness
     * or unwanted objects.
     */
    @Override
    public void cleanup() {
        // Cleanup any files that are bad.
        final String [] childrens = this.storageDirectory.list();
        // list() returns null when the path is not a readable directory, and in that case there is
        // nothing to clean.
        if (childrens != null) {
        	for (String fileName : childrens) {
        		File childFile = new File(this.storageDirectory, fileName);
        		
        		// File.length returns 0 for an entry removed after list() ran, so such names also
        		// count as too small.
        		boolean tooSmall = (childFile.length() <= MIN_FILE_SIZE_IN_BYTES); 
        		boolean notMediaFile = !fileName.equals(NOMEDIA); 
        		
        		if (tooSmall && notMediaFile) {
        			childFile.delete();
        		}
        	}
        }
        
        // Optimize the size of the disk cache.
        cleanupTemporary();
    }
    
    /**
     * Clear EVERYTHING out of the disk cache.
     */
    @Override
    public void clear() {
    	final String [] childrens = this.storageDirectory.list();
    	if (childrens != null) {
    		for (String fileName : childrens) {
    			File childFile = new File(this.storageDirectory, fileName);
    			if (!fileName.equals(NOMEDIA)) {
    				childFile.delete();
    			}
    		}
    	}
    	
    	this.storageDirectory.delete();
    }

    @Override
    public boolean exists(String key) {
        // Only the final key name is checked; a store still in progress writes to key.tmp, so the
        // key does not exist yet.
        return getFile(key).exists();
    }

    @Override
    public File getFile(String hash) {
        return new File(storageDirectory, hash);
    }

    @Override
    public InputStream getInputStream(String hash) throws IOException {
        return new FileInputStream(getFile(hash));
    }

    @Override
    public void invalidate(String hash) {
        getFile(hash).delete();
    }


    @Override
    public void store(String key, InputStream inputStream) {
        
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        
        File tempFile = null;
        boolean success = false;
        
        try {
            // Copying into a side file first keeps a partly written entry from ever appearing
            // under the real key.
            tempFile = getFile(key + ".tmp");
            bis = new BufferedInputStream(inputStream, 2048);
            bos = new BufferedOutputStream(new FileOutputStream(tempFile, false), 2048);
            
            byte [] bytes = new byte[2048];
            
            int count = 0;
            while ((count = bis.read(bytes)) > 0) {
                bos.write(bytes, 0, count);;
            }
            // Reached only when read reports end of stream; an IOException skips it, so the rename
            // in the finally block is not done.
            success = true;
        } catch (IOException e) {
            
            // The IOException is rethrown unchecked; the key.tmp file remains until an age-based
            // pass in cleanupTemporary deletes it.
            throw new RuntimeException(e);
            
        } finally {
            if (success && tempFile != null) {
                tempFile.renameTo(getFile(key));
            }
            
            if (bis != null) {
                try { bis.close(); } catch (IOException e) { logger.e(e.getMessage(), e); }
            }
            
            if (bos != null) {
                try { bos.close(); } catch (IOException e) { logger.e(e.getMessage(), e); }
            }
        }
    }
    

    @Override
    public void store(RemoteResourceFetcher.Request request, InputStream inputStream, Observable busyListeners,int length,boolean justForReq) {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        
        File tempFile = null;
        boolean success = false;
        
        try {
            tempFile = getFile(request.hash + ".tmp");
            bis = new BufferedInputStream(inputStream, 2048);
            bos = new BufferedOutputStream(new FileOutputStream(tempFile, false), 2048);
            
            byte [] bytes = new byte[2048];
            
            int count = 0;
            // With justForReq the copy runs without progress, so busyListeners and length are not
            // read.
            if(justForReq){
                while ((count = bis.read(bytes)) > 0) {
                    bos.write(bytes, 0, count);;
                }
            }else{
            	
            	int loadedLen = 0;
            	int lastPercent = 0;
            	
                while ((count = bis.read(bytes)) > 0) {
                    bos.write(bytes, 0, count);;
                    loadedLen += count;  
                    // The percentage is computed in double, so loadedLen*100 cannot overflow int;
                    // a length of 0 yields infinity, which the cast turns into Integer.MAX_VALUE,
                    // so the first chunk reports.
                    int p = (int) (loadedLen*100.0/length);
                    // A report is sent only after progress moves more than 20 points; with length
                    // 10000 and full 2048-byte reads, the values 20, 40, 61, 81 and 100 send
                    // reports at 40, 61 and 100.
                    if(p-lastPercent > 20){
                        lastPercent = p;
                    	busyListeners.notifyObservers(new DataPhotoProgress(lastPercent,request.uri.toString()));
                    }
                }
            }
            success = true;
        } catch (IOException e) {
            
            throw new RuntimeException(e);
            
        } finally {
            if (success && tempFile != null) {
                tempFile.renameTo(getFile(request.hash));
            }
            
            if (bis != null) {
                try { bis.close(); } catch (IOException e) { logger.e(e.getMessage(), e); }
            }
            
            if (bos != null) {
                try { bos.close(); } catch (IOException e) { logger.e(e.getMessage(), e); }
            }
        }
    }
    
    /**
     * Creates the storage directory and its .nomedia file if they are missing.
     */
    private final void createDirectory(File directory) {
        // The result of mkdirs and the state of the directory, its parent and its grandparent are
        // only logged; the check at the end decides whether construction succeeds.
        if (!directory.exists()) {
        	logger.d("Trying to create storageDirectory: " + directory.mkdirs());
            logger.d("Exists: " + directory + " " + directory.exists());
            logger.d("State: " + Environment.getExternalStorageState());
            logger.d("Isdir: " + directory + " " + directory.isDirectory());
            logger.d("Readable: " + directory + " " + directory.canRead());
            logger.d("Writable: " + directory + " " + directory.canWrite());
            
            File dir = directory.getParentFile();
            logger.d("Exists: " + dir + " " + dir.exists());
            logger.d("Isdir: " + dir + " " + dir.isDirectory());
            logger.d("Readable: " + dir + " " + dir.canRead());
            logger.d("Writable: " + dir + " " + dir.canWrite());
            
            dir = dir.getParentFile();
            logger.d("Exists: " + dir + " " + dir.exists());
            logger.d("Isdir: " + dir + " " + dir.isDirectory());
            logger.d("Readable: " + dir + " " + dir.canRead());
            logger.d("Writable: " + dir + " " + dir.canWrite());
        }
        
        File nomediaFile = new File(directory, NOMEDIA);
        // The marker is also made when the directory already existed, so an older directory
        // without one gets it too.
        if (!nomediaFile.exists()) {
            try {
                boolean result = nomediaFile.createNewFile();
                logger.d("Created file: " + nomediaFile + " " + result);
            } catch (IOException e) {
                logger.d("Unable to create .nomedia file for some reason.", e);
                throw new IllegalStateException("Unable to create nomedia file.");
            }
        }
        
        // Final gate for the constructor: a non-directory at this path or a missing marker aborts
        // construction.
        if (directory.isDirectory() && nomediaFile.exists()) {
            // We are good!
        } else {
            throw new RuntimeException("Unable to create storage directory and nomedia file.");
        }
    }

	/**
	 * Runs two passes: it first deletes entries last modified more than 24 hours (86,400,000 ms)
	 * ago, then lists the directory again and trims it by count.
	 */
	public void cleanupTemporary() {
		String [] children = this.storageDirectory.list();
		if (children != null) {
			logger.d("Found disk cache length to be: " + children.length);
			for (String fileName : children) {
				File child = new File(this.storageDirectory, fileName);
				
				boolean notMediaFile = !NOMEDIA.equals(fileName); 
				boolean isOld = (System.currentTimeMillis() - child.lastModified()) > (24*60*60*1000);
				
				if (notMediaFile && isOld) {
					child.delete();
				}
			}
		}

		final int MAX_CACHE_SIZE = 200; // the cache is trimmed once it holds more than this many files
		
		
		// Listed again so that the count reflects what the age pass deleted.
		children = this.storageDirectory.list();
		if (children != null && children.length > MAX_CACHE_SIZE) {
			logger.d("Disk cache found to : " + children.length);
			// Deletes from the end of the list down to index 101, keeping indices 0 to 100; with
			// 250 entries, indices 249 to 101 (149 files) go, except the marker if it is among
			// them. File.list gives no guaranteed order, so which entries survive does not depend
			// on age.
			for (int i=children.length-1; i>100; i--) {
				if (!children[i].equals(NOMEDIA)) {
					File child = new File(this.storageDirectory, children[i]);
					logger.d("  deleting: " + child.getName());
					child.delete();
				}
			}
		}
	}
	
	
}
