/*
 * Keeps the local data directory and the persisted items and categories in line with changed
 * Dropbox metadata. onPathChange logs each change and hands it to the subclass's
 * processOnPathChange, which uses the helpers here to tell entity plists, entity directories and
 * icon images apart. Remote paths are mapped onto the local data directory through getLocalFile,
 * and entity ids are parsed from the "i_" and "c_" path segments to find the matching Item or
 * category in the database. Downloads stamp local files with the remote client-modified time,
 * which isUpdateRequired later compares against.
 */
package com.solsanor.onesafe.dropbox.io;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.solsanor.onesafe.graphics.ImageManager;
import com.solsanor.onesafe.persistence.BaseEntity;
import com.solsanor.onesafe.persistence.FieldValue;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.persistence.PersistenceContext;
import com.solsanor.onesafe.persistence.PersistenceManager;
import com.solsanor.onesafe.utils.Constants;
import com.solsanor.onesafe.utils.OSLog;
import com.solsanor.onesafe.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for updating entities to match updated dropbox metadata
 * 
 *
 */
public abstract class DbxPathListener {
	
	
    /**
     * Resolves to the simple name of the concrete subclass, so log lines show which listener
     * handled the change.
     */
    protected final String LOG_TAG = this.getClass().getSimpleName();
    
	/**
	 * Client used for every download in updateLocalFile; it is set once by the constructor.
	 */
	protected DbxClientV2 mDbxClientV2;
	
    /**
     * Supplies both the local data directory that remote paths are mapped under and the context
     * passed to PersistenceManager for lookups, inserts and deletes.
     */
    protected PersistenceContext persistenceContext;
    
    public DbxPathListener(DbxClientV2 client, PersistenceContext ctx) {
    	this.mDbxClientV2 = client;
    	this.persistenceContext = ctx;
    }
    
	/**
	 * Called when metadata for a path associated with a dropbox directory has changed
	 * (including the directory, files within it, or subdirectories)
	 * 
	 * @param newMetadata
	 * @throws Exception
	 */
	public void onPathChange(Metadata newMetadata) throws Exception {
        OSLog.d(LOG_TAG,"onPathChange for path: [{0}]", newMetadata.toString());
		processOnPathChange(newMetadata);
	}
	
	/**
	 * Performs task(s) to complete event handling
	 * 
	 * @param newMetadata
	 * @throws Exception
	 */
	protected abstract void processOnPathChange(Metadata newMetadata) throws Exception;
	
	protected boolean isEntityPlist(Metadata metadata) {
		String path = metadata.getPathDisplay();
		// Matched by file-name suffix only, so any path ending in one of these names counts,
		// whatever directory holds it.
		return path.endsWith("item-info.plist") || path.endsWith("category-info.plist");
	}
	
	protected boolean isEntityDirectory(Metadata metadata) {
		String path = metadata.getPathDisplay();
		// True for any path containing an "i_" or "c_" marker after its first character, so files
		// inside an entity directory match as well as the directory itself.
		return (getItemId(path) != null || getCategoryId(path) != null);
	}
	
	protected boolean isImageFile(Metadata metadata) {
		String path = metadata.getPathDisplay();
		// Suffix match: a path ending in "categoryIcon" also ends in "icon", and both count as
		// images.
		return path.endsWith("categoryIcon") || path.endsWith("icon");
	}
	
	protected boolean deleteLocalFile(Metadata metadata) {
		OSLog.d(LOG_TAG, "deleteLocalFile begin. path:[" + metadata.getPathDisplay() + "]");
		
		//build file name
		boolean status = false;
		// Resolved case-insensitively against existing local names, so a remote path whose case
		// differs from the local copy still finds it.
		File file = getLocalFile(metadata);
		if(file.exists()) {
            OSLog.d(LOG_TAG,"deleting: [{0}]", file.getAbsolutePath());
			// Returns false when the file is absent or File.delete fails, which includes a
			// directory that still has contents.
			status = file.delete();
		}
		OSLog.d(LOG_TAG, "deleteLocalFile complete. status:[" + status + "]");
		return status;
		
	}
	
	private boolean deleteEntity(Metadata metadata) {
        OSLog.d(LOG_TAG,"deleteEntity begin [{0}]", metadata.getPathDisplay());
		boolean status = false;
		// The local path is used only for its "i_" and "c_" segments.
		BaseEntity entity = loadEntityFromDb(getLocalFile(metadata).getPath());
		if(null != entity) {
            OSLog.d(LOG_TAG,"deleting entity: [{0}]", entity.getEntityId() );
			PersistenceManager.getInstance(persistenceContext).delete(entity, false);		
			status = true;
		}
		OSLog.d(LOG_TAG,"deleteEntity complete. status:[{0}] [{1}]", Boolean.valueOf(status) ,metadata.getPathDisplay());
		return status;
	}
	
	protected void performDelete(Metadata metadata) {
		OSLog.d(LOG_TAG,"performDelete begin: [{0}]", metadata.getPathDisplay());
		
		//do not delete root user document and context keys directory
		String path = metadata.getPathDisplay();
		// These two directories are never removed by this method, whatever their metadata says.
		if(path.endsWith("RootUserDocument") || path.endsWith("contextKeys")) {
            OSLog.w(LOG_TAG,"Will not delete_variant directory! [{0}]", path);
			return;
		}

		// Images are tested first: an icon inside an item or category directory also satisfies
		// isEntityDirectory and would otherwise delete the whole entity instead of only the icon
		// file.
		if(isImageFile(metadata)) {
			deleteImage(metadata);
			
		} else if(isEntityPlist(metadata) || isEntityDirectory(metadata)) {
			//if entity plist or directory, we need to delete the entity
			deleteEntity(metadata);
			
		} else {
            //else just delete the file
			deleteLocalFile(metadata);
			
        }
	}
	
	
	/**
	 * Deletes image file associated with metadata and removes image from ImageManager cache if applicable
	 * 
	 * @param metadata
	 */
	private void deleteImage(Metadata metadata) {
        OSLog.d(LOG_TAG,"deleteImage begin: [{0}]",metadata.getPathDisplay());
	
		//delete
		deleteLocalFile(metadata);
		
		//if have a corresponding entity, remove any reference to the image from the image manager cache
		BaseEntity entity = loadEntityFromDb(metadata.getPathDisplay());
		if(null != entity) {
			// Drops the cached image so the entity is no longer shown with the icon that was just
			// removed.
			ImageManager.getInstance().remove(entity);
		}
        OSLog.d(LOG_TAG,"deleteImage complete: [{0}]",metadata.getPathDisplay());
	}
	
	
	/**
	 * Check if update for local file is warranted
	 * 
	 * @param file
	 * @param dbxMetadata
	 * @return
	 */
	protected boolean isUpdateRequired(File file, FileMetadata dbxMetadata) {
		// Example: a local file modified at 1000 ms against a remote client-modified time of 2000
		// ms needs an update; equal times do not, which is why downloads copy the remote time onto
		// the local file.
		if (!file.exists() || file.lastModified() < dbxMetadata.getClientModified().getTime() ) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Update local image file and image manager cache associated with entity referenced in metadata if applicable
	 * 
	 * @param metadata
	 * @return
	 */
	protected boolean updateImage(File file,Metadata metadata) {
        OSLog.d(LOG_TAG,"updateImage: [" + metadata.getPathDisplay()+"]");
        
		boolean status = false;
		
		try {
			// The cast fails for folder metadata; that exception is caught below and the method
			// returns false.
			updateLocalFile(file, (FileMetadata)metadata);
			
			//if have a corresponding entity, make sure to refresh image manager cache
			BaseEntity entity = loadEntityFromDb( new File(persistenceContext.getDataDirectory(),metadata.getPathDisplay()).getPath() );
			if(null != entity) {
				// Refreshed only after the new bytes are on disk, so the cache reloads the
				// downloaded image.
				ImageManager.getInstance().refresh(entity);
			}
			status = true;
			
		} catch (Exception e) {
            OSLog.e(LOG_TAG,"Exception occurred during image refresh.", e);
		}
        OSLog.d(LOG_TAG,"updateImage complete.");
		return status;
		
	}
	
	/**
	 * Updates local file so that local version contains the same content as the remote file
	 * 
	 * @param file - local File
	 * @param newMetadata - metadata of the corresponding remote file
	 * @throws Exception
	 */
	protected boolean updateLocalFile(File file, FileMetadata newMetadata) throws Exception {
        OSLog.d(LOG_TAG,"updateLocalFile begin");
		
		boolean status = false;
		
		try {
			//if dir does not exist, create it
			File dir = new File(file.getParent());
			if(!dir.exists()) {
				dir.mkdirs();
			}
			//download file
			try (OutputStream outputStream = new FileOutputStream(file)) {
				// Downloads the exact revision named in the metadata straight into the local file;
				// try-with-resources closes the stream before the timestamp is set.
				mDbxClientV2.files().download(newMetadata.getPathLower(), newMetadata.getRev()).download(outputStream);
			}
			//update lastModified time
			getLocalFile(newMetadata).setLastModified(newMetadata.getClientModified().getTime());
			status = true; 
		} catch (Exception e) {
            OSLog.e(LOG_TAG,"Exception occurred during updateLocalFile.", e);  
            // A partial copy is marked older than the remote file, so isUpdateRequired asks for it
            // again and fullReconcile neither uploads it nor deletes the remote copy.
            file.setLastModified(0);
            // Rethrown after logging, so callers such as updateImage decide how a failed download
            // is handled.
            throw e;
		}
		OSLog.d(LOG_TAG,"updateLocalFile complete. status:[" + status + "]");
        return status;
	}
	
	private BaseEntity loadEntityFromDb(String path) {
		BaseEntity entity = null;
		
		// Get the Item/Category Id from path
		String itemId = getItemId(path);
		// Item ids win: a path under both a category and an item directory resolves to the item.
		if (itemId == null) {
			// No item Id, look for a category
			String categoryId = getCategoryId(path);
			if (categoryId != null) {
				// The result stays null when neither id is present or no stored entity matches.
				entity = PersistenceManager.getInstance(persistenceContext).findByCategoryId(categoryId);
			}
		} else {
			// Get the Item from persistence
			entity = PersistenceManager.getInstance(persistenceContext).findByItemId(itemId);
		}
				
		return entity;
		
	}
	
	/**
	 * Given metadata, get local filenames associated with corresponding local directory
	 * 
	 * @param metadata
	 * @param isGetDirectory
	 * @return
	 */
	protected List<String> getLocalFileNames(Metadata metadata, boolean isGetDirectory) {
		//build file path
		File file = getLocalFile(metadata);
		List<String> filenames = new ArrayList<String>();
		if(file.exists()) {
			// Only direct children are listed; subdirectories are named but not entered, and only
			// when isGetDirectory is true.
			for(File fi : file.listFiles() ) {
				if(!fi.isDirectory() || isGetDirectory) {
					filenames.add(fi.getName());
				}
			}
		}
		return filenames;
	}
	
	/**
	 * Convert DbxMetadata to local File object
	 * 
	 * @param metadata
	 * @return
	 */
	protected File getLocalFile(Metadata metadata) {
		String pathDisplay = metadata.getPathDisplay();
		// Splitting a path with a leading slash yields an empty first segment, which the hasLength
		// check skips.
		String[] split = pathDisplay.split("/");
		File f = persistenceContext.getDataDirectory();
		for(String s : split) {
			if(StringUtils.hasLength(s)) {
				// When the directory does not exist, list returns null and the segment is kept
				// exactly as written.
				if(f.list() != null) {
					/**
					 * handles case where there exists a case-insensitive file
					 * in local data storage.
					 */
					String filenameAsFound = null;
					for(String filename : f.list()) {
						if(filename.equalsIgnoreCase(s)) {
							filenameAsFound=filename;
							break;
						}
					}
					// Example: with a local folder "root/a_1", the remote "/Root/A_1" resolves to
					// dataDir/root/a_1; a segment with no local match keeps the remote case.
					s = filenameAsFound==null ? s : filenameAsFound;
				}
				f = new File(f, s);
			}
		}
		return f;  
	}
	
	protected void insertNewItem(Item item) {
		OSLog.d(LOG_TAG, "insertNewItem begin. itemId: [" + item.getItemId() + "]");
		PersistenceManager pManager = PersistenceManager.getInstance(persistenceContext);
		// The item is inserted before its field values, and each value's back-reference is set
		// just before its own insert.
		pManager.insert(item, false);
		for(FieldValue fv : item.getFieldValues()) {
			fv.setItem(item);
			pManager.insert(fv);
		}
		OSLog.d(LOG_TAG, "insertNewItem complete.");
	}

    /**
     * Produces a category ID from a path.
     * <p>
     * For instance, passing "/root/a_1/c_1234/categoryIcon" will return "1234".
     * @param path path to use to get category ID
     * @return category ID
     */
    public static String getCategoryId(String path) {
        String prefix = "c_";
        String suffix = Constants.FILE_SEPARATOR;

        if (path != null) {
            // Only the first "c_" is used, and it must not start at index 0.
            int start = path.indexOf(prefix);

            if (start > 0) {
                start += prefix.length();

                String sub = path.substring(start);
                int end = sub.indexOf(suffix);
                // If the text after the prefix has no separator, or starts with one, the whole
                // remainder is returned, so "/x/c_99" yields "99".
                return sub.substring(0, end > 0 ? end : sub.length());
            }
        }

        return null;
    }
    
    /**
    * Produces a item ID from a path: the text between "i_" and the next path separator.
    * <p>
    * For instance, passing "/root/a_1/c_1234/i_5678/icon" will return "5678".
    * @param path path to use to get item ID
    * @return item ID
    */
   public static String getItemId(String path) {
       String prefix = "i_";
       String suffix = Constants.FILE_SEPARATOR;

       if (path != null) {
           int start = path.indexOf(prefix);

           if (start > 0) {
               start += prefix.length();

               String sub = path.substring(start);
               int end = sub.indexOf(suffix);
               // Cuts at the first separator after the prefix, so "/c_1/i_5678/sub/icon" yields
               // "5678"; a path ending at the id, such as "/c_1/i_5678", yields "5678".
               return sub.substring(0, end > 0 ? end : sub.length());
           }
       }

       return null;
   }
}
