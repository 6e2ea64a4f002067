package com.solsanor.onesafe.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.dropbox.DbxManager;
import com.solsanor.onesafe.graphics.ImageManager;
import com.solsanor.onesafe.install.LBSQLiteOpenHelper;
import com.solsanor.onesafe.persistence.dao.CategoryDao;
import com.solsanor.onesafe.persistence.dao.DaoMaster;
import com.solsanor.onesafe.persistence.dao.DaoSession;
import com.solsanor.onesafe.persistence.dao.FieldValueDao;
import com.solsanor.onesafe.persistence.dao.ItemDao;
import com.solsanor.onesafe.persistence.dao.ItemFieldDao;
import com.solsanor.onesafe.persistence.dao.PreviewSetDao;
import com.solsanor.onesafe.utils.OSLog;
import com.solsanor.onesafe.utils.StringUtils;

import de.greenrobot.dao.async.AsyncSession;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * The single point of interaction with the persistence (DAO) layer of the
 * application.
 * 
 */
public class PersistenceManager implements OneSafe.ApplicationLifecycleListener {
	// Public static interface.

	/**
	 * Retrieve an instance of this class.
	 * 
	 * @param ctx The context to look for data on.
	 * 
	 * @return Null if no instance is available for the supplied context
	 */
	public static final PersistenceManager getInstance(final PersistenceContext ctx) {
		if (ctx == null) {
			throw new IllegalArgumentException("PersistenceContext cannot be null!");
		}
		if (!SingletonHolder.INSTANCES.containsKey(ctx.getName())) {
			// NEVER create an instance for a Dropbox based context if the user is not
			// currently connected to Dropbox.
			if (ctx.isDropbox()) {
				if (DbxManager.getInstance().isLinked()) {
					SingletonHolder.INSTANCES.put(ctx.getName(), new PersistenceManager(ctx));
				}
			}
			else {
				SingletonHolder.INSTANCES.put(ctx.getName(), new PersistenceManager(ctx));
			}
		}
		return SingletonHolder.INSTANCES.get(ctx.getName());
	}

	/**
	 * Remove the instance associated with the supplied context
	 * 
	 * @param ctx The context to remove the instance for.
	 */
	public static final void removeInstance(PersistenceContext ctx) {
		if (SingletonHolder.INSTANCES.containsKey(ctx.getName())) {
			SingletonHolder.INSTANCES.remove(ctx.getName());
		}
	}

	
    /**
     * Get the default instance (device context)
     * @return The default instance associated with the default context.
     */
    public static final PersistenceManager getDefaultInstance() {
        return getInstance(PersistenceContext.getDefaultContext());
    }

	/**
	 * Retrieve an instance of this class for the "config" context.
	 * 
	 * @return Never null
	 */
	public static final PersistenceManager getConfigInstance() {
		return getInstance(PersistenceContext.getConfigContext());
	}
	
    
	/**
	 * Count the number of items in all contexts
	 */
	public static int getItemCountFromAllContexts() {
		int result = 0;

		for (PersistenceContext ctx : getAllPersistenceContexts()) {
			@SuppressWarnings("deprecation")
			PersistenceManager pm = PersistenceManager.getInstance(ctx);
			if (pm != null && pm.loadAllItems() != null) {
				result += pm.loadAllItems().size();
			}
		}
		return result;
	}

	/**
	 * Count the number of categories in all contexts
	 */
	public static int getCategoryCountFromAllContexts() {
		int result = 0;

		for (PersistenceContext ctx : getAllPersistenceContexts()) {
			@SuppressWarnings("deprecation")
			PersistenceManager pm = PersistenceManager.getInstance(ctx);
			if (pm != null && pm.loadAllCategories() != null) {
				result += pm.loadAllCategories().size();
			}
		}
		return result;
	}

	/**
	 * Adds PropertyChange listener to all category cursors in all contexts
	 * 
	 * @param listener
	 */
	public static void addCategoryPropertyChangeListener(PropertyChangeListener listener) {
		for (PersistenceContext ctx : getAllPersistenceContexts()) {
			@SuppressWarnings("deprecation")
			PersistenceManager pm = PersistenceManager.getInstance(ctx);
			if (pm != null) {
				pm.daoSession.getCategoryDao().addPropertyChangeListener(listener);
			}
		}
	}

	/**
	 * Adds PropertyChange listener for key to all category cursors in all
	 * contexts
	 * 
	 * @param key
	 * @param listener
	 */
	public static void addCategoryPropertyChangeListener(String key, PropertyChangeListener listener) {
		for (PersistenceContext ctx : getAllPersistenceContexts()) {
			@SuppressWarnings("deprecation")
			PersistenceManager pm = PersistenceManager.getInstance(ctx);
			if (pm != null) {
				pm.daoSession.getCategoryDao().addPropertyChangeListener(key, listener);
			}
		}
	}

	/**
	 * Remove property change listener from all category cursors in all contexts
	 * 
	 * @param listener
	 */
	public static void removeCategoryPropertyChangeListener(PropertyChangeListener listener) {
		for (PersistenceContext ctx : getAllPersistenceContexts()) {
			@SuppressWarnings("deprecation")
			PersistenceManager pm = PersistenceManager.getInstance(ctx);
			if (pm != null) {
				pm.daoSession.getCategoryDao().removePropertyChangeListener(listener);
			}
		}
	}

	/**
	 * Remove property change listener from all category cursors in all contexts
	 * for specified key
	 * 
	 * @param key
	 * @param listener
	 */
	public static void removeCategoryPropertyChangeListener(String key, PropertyChangeListener listener) {
		for (PersistenceContext ctx : getAllPersistenceContexts()) {
			@SuppressWarnings("deprecation")
			PersistenceManager pm = PersistenceManager.getInstance(ctx);
			if (pm != null) {
				pm.daoSession.getCategoryDao().removePropertyChangeListener(key, listener);
			}
		}
	}

	/**
	 * Adds PropertyChange listener to all item cursors in all contexts
	 * 
	 * @param listener
	 */
	public static void addItemPropertyChangeListener(PropertyChangeListener listener) {
		for (PersistenceContext ctx : getAllPersistenceContexts()) {
			@SuppressWarnings("deprecation")
			PersistenceManager pm = PersistenceManager.getInstance(ctx);
			if (pm != null) {
				pm.daoSession.getItemDao().addPropertyChangeListener(listener);
			}
		}
	}

	/**
	 * Adds PropertyChange listener to all item cursors in all contexts for
	 * specified key
	 * 
	 * @param key
	 * @param listener
	 */
	public static void addItemPropertyChangeListener(String key, PropertyChangeListener listener) {
		for (PersistenceContext ctx : getAllPersistenceContexts()) {
			@SuppressWarnings("deprecation")
			PersistenceManager pm = PersistenceManager.getInstance(ctx);
			if (pm != null) {
				pm.daoSession.getItemDao().addPropertyChangeListener(key, listener);
			}
		}
	}

	/**
	 * Remove property change listener from all item cursors in all contexts
	 * 
	 * @param listener
	 */
	public static void removeItemPropertyChangeListener(PropertyChangeListener listener) {
		for (PersistenceContext ctx : getAllPersistenceContexts()) {
			@SuppressWarnings("deprecation")
			PersistenceManager pm = PersistenceManager.getInstance(ctx);
			if (pm != null) {
				pm.daoSession.getItemDao().removePropertyChangeListener(listener);
			}
		}
	}

	/**
	 * Remove property change listener from all item cursors in all contexts for
	 * specified key
	 * 
	 * @param key
	 * @param listener
	 */
	public static void removeItemPropertyChangeListener(String key, PropertyChangeListener listener) {
		for (PersistenceContext ctx : getAllPersistenceContexts()) {
			@SuppressWarnings("deprecation")
			PersistenceManager pm = PersistenceManager.getInstance(ctx);
			if (pm != null) {
				pm.daoSession.getItemDao().removePropertyChangeListener(key, listener);
			}
		}
	}

	/**
	 * Get the default category (preferably from the most-default persistence
	 * context first)
	 * 
	 * @return an instance of the most default default-category
	 */
	public static Category getDefaultCategory() {
		Category result = null;

		// Easy first choice.
		List<Category> categories = PersistenceManager.getDefaultInstance().loadAllCategories();
		if (categories.size() > 0) {
			result = categories.get(0);
		}

		// Next (if we are enabled with it) is to try and get the first category
		// in
		// the Dropbox Persistence Context.
		if (result == null && PersistenceContext.contains("DROPBOX")) {
			try {
				@SuppressWarnings("deprecation")
				PersistenceManager pm = PersistenceManager
						.getInstance(PersistenceContext.getInstance("DROPBOX"));
				if (pm != null) {
					categories = pm.loadAllCategories();

					if (categories.size() > 0) {
						result = categories.get(0);
					}
				}
			}
			catch (ContextNotFoundException cnfe) {
				OSLog.e(LOG_TAG, "Cannot locate DROPBOX Context when it should be available!", cnfe);
			}
		}

		// If still not found, then dip down to the Smart All Category and pull
		// one.
		if (result == null) {
			categories = PersistenceManager.getDefaultInstance().loadSmartViewCategories();
			result = categories.get(1);
		}
		return result;
	}

	public static PersistenceManager persistanceContextAvailable(PersistenceContext persistenceContext) {
		if (persistenceContext == null) {
			return getDefaultInstance();
		}
		else if (persistenceContext.isDropbox() && !PersistenceContext.contains("DROPBOX")) {
			return getDefaultInstance();
		}
		else {
			return getInstance(persistenceContext);
		}
	}

	// Private methods.

	/**
	 * Get a list of all persistence contexts, excluding the one that we have to
	 * do special handling for (like the config or fake contexts).
	 * 
	 * @return A list of contexts, but never null.
	 */
	private static List<PersistenceContext> getAllPersistenceContexts() {
		List<PersistenceContext> result = new ArrayList<PersistenceContext>();

		for (PersistenceContext ctx : PersistenceContext.getAllContexts()) {
			// NEVER go over the config or fake context.
			if (!ctx.isConfig() && !ctx.isFake()) {
				result.add(ctx);
			}
		}
		return result;
	}
	
	

	/**
	 * @return the list of all items flagged as favorite (or "pocket")
	 */
	public static List<Item> findAllFavoriteItems() {
		List<Item> result = new LinkedList<Item>();
		
		for (PersistenceContext ctx : getAllPersistenceContexts()) {
			@SuppressWarnings("deprecation")
			PersistenceManager pm = PersistenceManager.getInstance(ctx);
			if (pm != null) {
				result.addAll(pm.findFavoriteItems());
			}
		}
		return result;
	}

	/**
	 * Get all items in every single context
	 * 
	 * @return A list of items
	 */
	public static List<Item> findItemsInEveryContext() {
		List<Item> result = new LinkedList<Item>();
		
		for (PersistenceContext ctx : getAllPersistenceContexts()) {
			@SuppressWarnings("deprecation")
			PersistenceManager pm = PersistenceManager.getInstance(ctx);
			if (pm != null) {
				result.addAll(pm.findAllItems());
			}
		}
		return result;
	}
	


	public static List<Category> loadAllCategoriesInEveryContext() {
		List<Category> result = new LinkedList<Category>();
		
		for (PersistenceContext ctx : getAllPersistenceContexts()) {
			@SuppressWarnings("deprecation")
			PersistenceManager pm = PersistenceManager.getInstance(ctx);
			if (pm != null) {
				result.addAll(pm.loadAllCategories());
			}
		}
		
		Collections.sort(result, new Comparator<Category>() {

			@Override
			public int compare(Category lhs, Category rhs) {
				Float lOrder = 0f;
				lhs.getOrder();
				if (lhs.getOrder() != null){
					lOrder = lhs.getOrder();
				}

				Float rOrder = 0f;
				if (rhs.getOrder() != null){
					rOrder = rhs.getOrder();
				}
				return lOrder.compareTo(rOrder);
			}

		});
		
		return result;
	}

	/**
	 * Adds all the supplied listeners to all cursors in all contexts
	 * 
	 * @param itemListener
	 * @param categoryListener
	 */
	public static void addPropertyChangeListeners(PropertyChangeListener itemListener,
			PropertyChangeListener categoryListener) {
		for (PersistenceContext ctx : getAllPersistenceContexts()) {
			@SuppressWarnings("deprecation")
			PersistenceManager pm = PersistenceManager.getInstance(ctx);
			if (pm != null) {
				pm.daoSession.getItemDao().addPropertyChangeListener(itemListener);
				pm.daoSession.getCategoryDao().addPropertyChangeListener(categoryListener);
			}
		}
	}

	/**
	 * Removes all the supplied listeners from all cursors in all contexts
	 * 
	 * @param itemListener
	 * @param categoryListener
	 */
	public static void removePropertyChangeListeners(PropertyChangeListener itemListener,
			PropertyChangeListener categoryListener) {
		for (PersistenceContext ctx : getAllPersistenceContexts()) {
			@SuppressWarnings("deprecation")
			PersistenceManager pm = PersistenceManager.getInstance(ctx);
			if (pm != null) {
				pm.daoSession.getItemDao().removePropertyChangeListener(itemListener);
				pm.daoSession.getCategoryDao().removePropertyChangeListener(categoryListener);
			}
		}
	}

	/**
	 * Search for the most used item for current user
	 *
	 * @param limit the maximum number of results
	 * @return the most used template item names, most used first
	 */
	public static List<String> findMostUsedItemId(final int limit) {
		List<Item> itemList = findItemsInEveryContext();

		Map<String, Integer> scoreMap = new HashMap<String, Integer>();
		for (Item i : itemList) {
			try{
				if (i.getDocumentType() == Item.DocumentType.ScanImage || i.getDocumentType() == Item.DocumentType.ScanDoubleImage) {
					int numberOfOccurrence = 0;
					if (scoreMap.containsKey("scan_card")) {
						numberOfOccurrence = scoreMap.get("scan_card");
					}
					scoreMap.put("scan_card", numberOfOccurrence + 1);
				} else {
					int numberOfOccurrence = 0;
					if (scoreMap.containsKey(i.getTemplateItemName())) {
						numberOfOccurrence = scoreMap.get(i.getTemplateItemName());
					}
					scoreMap.put(i.getTemplateItemName(), numberOfOccurrence + 1);
				}
			} catch (CryptoException e) {
				OSLog.e(LOG_TAG, "Unable to decrypt document type for most used by user", e);
			}
		}

		// Code to sort
		List<Map.Entry<String, Integer>> entryList = new ArrayList<Map.Entry<String, Integer>>(scoreMap.entrySet());
		Collections.sort(entryList, new Comparator<Map.Entry<String, Integer>>() {
			@Override
			public int compare(Map.Entry<String, Integer> obj1, Map.Entry<String, Integer> obj2) {
				return obj2.getValue().compareTo(obj1.getValue());
			}
		});

		List<String> result = new ArrayList<String>(limit);
		int i = 0;
		for (Iterator<Map.Entry<String, Integer>> it = entryList.iterator(); it.hasNext() && i != limit; ++i) {
			Map.Entry<String, Integer> current = it.next();
			result.add(current.getKey());
		}

		return result;
	}

	/**
	 * Move a category (and all its children) from one persistence context to
	 * another one.
	 * 
	 * @param category The object instance to move
	 * @param newCtx The context to move to
	 * @param callback [OPTIONAL] The callback to use.
	 * 
	 * @return The target category object.
	 */
	public static Category moveCategory(Category category, PersistenceContext newCtx, ItemMoveCallback callback) {
		return migrateCategory(category, newCtx, true, callback);
	}

	/**
	 * Copy a category (and all its children) from one persistence context to
	 * another one.
	 * 
	 * @param category The object instance to copy
	 * @param newCtx The context to copy to
	 * 
	 * @return The target category object.
	 */
	public static Category copyCategory(Category category, PersistenceContext newCtx) {
		return migrateCategory(category, newCtx, false, null);
	}

	/**
	 * Migrate a category to a possibly different context. The items hanging
	 * off the source category are moved (or copied) to the new category. If the
	 * migration is also a move, then the source category object is
	 * deleted.
	 * 
	 * @param category The source category object instance
	 * @param newCtx The target context (same as source context is possible)
	 * @param isMove Flag indicating if the migration is a move or not.
	 * @param callback [OPTIONAL] A callback related to category migration.
	 * 
	 * @return The target category object.
	 */
	private static Category migrateCategory(Category category, PersistenceContext newCtx, boolean isMove,
			ItemMoveCallback callback) {
		Category result = getInstance(newCtx).createCategoryInstance();
		result.merge(category);

		// And persist it
		getInstance(newCtx).insertOrReplace(result);

		// Now let's move each item to this new category
		List<Item> items = new ArrayList<Item>(category.getItems());
		boolean allMoved = true;
		for (Item item : items) {
			if (isMove) {
				if (getInstance(newCtx).move(item, result) == null) {
					allMoved = false;
				}
			}
			else {
				getInstance(newCtx).copy(item, result);
			}
			if (callback != null) {
				callback.onItemMove();
			}
		}

		// Now we can delete the original Category, unless it still holds an item that failed to move
		if (isMove && allMoved) {
			category.getCallback().delete(category);
		}
		return result;
	}

	// Private class members

	private static class SingletonHolder {
		private final static Map<String, PersistenceManager> INSTANCES;
		static {
			INSTANCES = new HashMap<String, PersistenceManager>();
		}
	}

	private final static String LOG_TAG = "PersistenceManager";

	// The DAO class members.
	protected DaoMaster daoMaster;
	protected DaoSession daoSession;
	protected SQLiteDatabase db;

	// The context for this instance.
	private PersistenceContext persistenceContext;

	// The adapter to use when persisting to the file system.
	private PersistenceAdapter adapter;

	// Protect the constructor, forcing use of one of the getInstance(...)
	// methods.
	protected PersistenceManager(PersistenceContext ctx) {
		this.persistenceContext = ctx;

		OpenHelper helper = new LBOpenHelper(OneSafe.getAppContext(), persistenceContext, null);

		this.db = helper.getWritableDatabase();
		this.daoMaster = new DaoMaster(db);
		this.daoSession = daoMaster.newSession();

		// Create the persistence adapter to use.
		this.adapter = PersistenceAdapter.getInstance(ctx);
		
		OneSafe.INSTANCE.addApplicationLifecycleListener(this);
	}

	/**
	 * Get the context for this instance.
	 * 
	 * @return Never null.
	 */
	public PersistenceContext getPersistenceContext() {
		return persistenceContext;
	}

	/**
	 * Drop the database for this instance.
	 * 
	 * @return True if successful.
	 */
	public boolean dropDatabase() {
		boolean result = true;

		OSLog.d(LOG_TAG, "dropDatabase: PersistenceContext: " + persistenceContext.getName());
		try {
			// Drop all tables and then remove the database.
			DaoMaster.dropAllTables(this.db, true);

			new LBOpenHelper(OneSafe.getAppContext(), persistenceContext, null).dropDatabase(this.db);

			// Remove this instance from the global map
			this.db = null;
			SingletonHolder.INSTANCES.remove(persistenceContext.getName());
		}
		catch (Exception e) {
			OSLog.e(LOG_TAG, "Exception dropping database!", e);
			result = false;
		}
		OSLog.d(LOG_TAG, "dropDatabase-complete: PersistenceContext: " + persistenceContext.getName());

		return result;
	}

	/**
	 * This inner class provides all necessary wrappers around the
	 * 'PersistenceManager' class and a specific persistence context to serve as
	 * a callback from supported persistence entities.
	 */
	private static class PMPersistenceCallback implements BaseEntity.PersistenceCallback {
		// Support serialization
		private static final long serialVersionUID = 236790941345106417L;

		PMPersistenceCallback(PersistenceContext ctx) {
			this.ctx = ctx;
		}

		// The context for this particular instance.
		private PersistenceContext ctx;

		// Simple wrapper to get the right configured PersistenceManager instance
		// for use.
		private PersistenceManager getPersistenceManager() {
			return PersistenceManager.getInstance(ctx);
		}

		@Override
		public void save(BaseEntity entity) {
			OSLog.d(LOG_TAG, "PersistenceCallback.save");
			getPersistenceManager().save(entity);
		}

		@Override
		public PersistenceContext getPersistenceContext() {
			if (getPersistenceManager() != null) {
				return getPersistenceManager().persistenceContext;
			}
			return null;
		}

		@Override
		public long getFileSize(BaseEntity entity) {
			return getPersistenceManager().adapter.getFileSize(entity);
		}

		@Override
		public void loadAttachment1(BaseEntity entity) throws CryptoException {
			getPersistenceManager().adapter.loadAttachment1(entity);
		}

		@Override
		public void loadAttachment2(BaseEntity entity) throws CryptoException {
			getPersistenceManager().adapter.loadAttachment2(entity);
		}

		@Override
		public void delete(BaseEntity entity) {
			OSLog.d(LOG_TAG, "PersistenceCallback.delete_variant");
			if (entity instanceof Item) {
				getPersistenceManager().delete((Item) entity);
			}
			else if (entity instanceof Category) {
				getPersistenceManager().delete((Category) entity);
			}
			else if (entity instanceof FieldValue) {
				getPersistenceManager().delete((FieldValue) entity);
			}
			else {
				throw new IllegalArgumentException("Supplied BaseEntity is not supported for delete_variant operation! ["
						+ entity.getClass() + "]");
			}
		}
	}

	/**
	 * Notified for each item moved during a category migration.
	 */
	public interface ItemMoveCallback {
		public void onItemMove();
	}

	/**
	 * Generic persistence callback support, regardless of context. All entities
	 * create by the various DAO methods will have this convenience support
	 * automatically available.
	 * 
	 * @return A valid callback (if possible/available)
	 */
	protected BaseEntity.PersistenceCallback createPersistenceCallback() {
		return new PMPersistenceCallback(persistenceContext);
	}

	/**
	 * Standard delete_variant operation, where the item in question knows exactly what type
	 * it is and can act accordingly.
	 * 
	 * @param entity The object to delete_variant.
	 * @param syncFileSystem Flag indicating if 'delete_variant' should synchronize with the
	 *            file system or not.
	 */
	public void delete(BaseEntity entity, boolean syncFileSystem) {
		OSLog.d(LOG_TAG, "PersistenceCallback.delete_variant");
		if (entity instanceof Item) {
			delete((Item) entity, syncFileSystem);
		}
		else if (entity instanceof Category) {
			delete((Category) entity, syncFileSystem);
		}
		else if (entity instanceof FieldValue) {
			delete((FieldValue) entity);
		}
		else {
			throw new IllegalArgumentException("Supplied BaseEntity is not supported for delete_variant operation! ["
					+ entity.getClass() + "]");
		}
	}

	/**
	 * Generic save entity operation for local DAO instances and entities. This
	 * method should only be called within the PersistenceCallback. As well, it
	 * always makes sure to synchronize with the file system.
	 * 
	 * @param entity The entity to save.
	 */
	public void save(BaseEntity entity) {
		save(entity, true);
	}

	/**
	 * Generic save entity operation for local DAO instances and entities. This
	 * method should only be called within the PersistenceCallback.
	 * 
	 * @param entity The entity to save
	 * @param syncFileSystem Flag indicating if this 'save' should synchronize with the file system
	 */
	public void save(BaseEntity entity, boolean syncFileSystem) {
		OSLog.v(LOG_TAG, "save");
		if (entity instanceof Category) {
			daoSession.getCategoryDao().insertOrReplace((Category) entity);
			_persistToFileSystem(entity, syncFileSystem);
		}
		else if (entity instanceof Item) {
			insertOrReplace((Item) entity, syncFileSystem);
		}
		else {
			daoSession.getFieldValueDao().insertOrReplace((FieldValue) entity);
		}
	}

	/**
	 * Synchronize the web form field values of an item with its url, username
	 * and password field values.
	 * 
	 * @param item the item of which we want to synchronize field values from
	 *            web form
	 * @return boolean which inform if the item has been changed
	 */
	private boolean synchronizeWebFormFieldValues(Item item) {
		boolean hasChanged = false;
		if (item.isBasedUponAWebTemplate() && item.getFieldValues().size() > 0) {
			List<FieldValue> fieldValueList = item.getWebFormFieldValues(false);
			int maxSize = fieldValueList.size();

			FieldValue thePassword = null;
			FieldValue theUsername = null;
			FieldValue theUrl = null;
			try {
				theUrl = item.getFieldValueByFieldName("Url");

				boolean isUrlDirty = false;

				if (theUrl.getUrl() != null && theUrl.getStringContent() != null
						&& !DefaultFieldMappingManager.getRootDomain(theUrl.getUrl()).equals(
						DefaultFieldMappingManager.getRootDomain(theUrl.getStringContent()))) {
					theUrl.setUrl(theUrl.getStringContent());
					save(theUrl);
					isUrlDirty = true;
				}

				theUsername = item.getFieldValueByFieldName("Username");
				hasChanged |= synchronizeWebFormFieldValues(fieldValueList, theUsername);
				if (isUrlDirty) {
					hasChanged |= updateWebFormFieldMappings(theUrl, theUsername, fieldValueList);
				}

				thePassword = item.getFieldValueByFieldName("Password");
				hasChanged |= synchronizeWebFormFieldValues(fieldValueList, thePassword);
				if (isUrlDirty) {
					hasChanged |= updateWebFormFieldMappings(theUrl, thePassword, fieldValueList);
				}

			}
			catch (CryptoException e) {
				OSLog.e(LOG_TAG, "Exception occurred during FieldValue synchronization.", e);
			}
		}
		return hasChanged;
	}

	private boolean synchronizeWebFormFieldValues(List<FieldValue> fieldValueList, FieldValue fieldValue)
			throws CryptoException {
		if (fieldValue != null && StringUtils.hasText(fieldValue.getFormFieldMapping())) {
			for (FieldValue formFieldValue : fieldValueList) {
				if (formFieldValue.getFieldName().equals(fieldValue.getFormFieldMapping())) {
					if (!StringUtils.equal(formFieldValue.getStringContent(), fieldValue.getStringContent())) {
						formFieldValue.setStringContent(fieldValue.getStringContent());
						return true;
					}
					return false;
				}
			}
		}
		return false;
	}

	private boolean updateWebFormFieldMappings(FieldValue urlFieldValue, FieldValue fieldValue,
			List<FieldValue> fieldValueList) throws CryptoException {
		if (fieldValue != null && StringUtils.hasText(fieldValue.getFormFieldMapping())) {
			for (FieldValue formFieldValue : fieldValueList) {
				if (formFieldValue.getFieldName().equals(fieldValue.getFormFieldMapping())) {
					if (urlFieldValue != null) {
						String url = urlFieldValue.getUrl() == null ? urlFieldValue.getStringContent() : urlFieldValue
								.getUrl();
						if (DefaultFieldMappingManager.getInstance().contains(url, fieldValue.getFieldName())) {
							String newFormFieldName = DefaultFieldMappingManager.getInstance().getMapping(url,
									fieldValue.getFieldName());
							String newFieldName = "webform_" + newFormFieldName;
							formFieldValue.setFormFieldName(newFormFieldName);
							formFieldValue.setFieldName(newFieldName);
							fieldValue.setFormFieldMapping(newFieldName);
							return true;
						}
					}
					return false;
				}
			}
		}
		return false;
	}

	// Basic CRUD methods based upon entity type (note, the full array of "generated" DAO methods are also available via"this.daoSession.",
	// and this is where everything references back to).
	// ---------------------------------------------------------------
	// Item-centric.
	// ---------------------------------------------------------------

	/**
	 * Create a normalized instance of an Item. "Normalized" is defined as being
	 * wired up properly to work with this persistence manager
	 * @return A new Item instance
	 */
	public Item createItemInstance() {
		Item result = Item.createInstance();
		addCallback(result);
		return result;
	}

	/**
	 * Create a new item for a category, all properties on "preview" will be merged to the new item
	 * @param category
	 * @param preview
	 * @return The created item
	 */
	public Item createItemInstance(final Category category, final Item preview) {
		Item result = null;

		try {
			result = this.daoSession.callInTx(new Callable<Item>() {
				@Override
				public Item call() throws Exception {
					Item item = createItemInstance();
					item.setCategory(category);
					item.merge(preview);
					item.setType(preview.getType());
					item.save();
					
					item.setPreviewSet(preview.getPreviewSet());
					item.getItemFields().addAll(preview.getItemFields());
					item.getSections().addAll(preview.getSections());
					item.setSaveImage(true);
					item.save();

					for (FieldValue fv : preview.getFieldValues()) {
						FieldValue fvInstance = createFieldValueInstance(item);
						fvInstance.merge(fv);
						fvInstance.save();
					}
					category.resetItems();
					
					return item;
				}
			});
		}
		catch (Exception e) {
			OSLog.e(LOG_TAG, "Exception occurred while creating an FaItem instance!", e);
		}
		return result;
	}

	/**
	 * Execute the supplied block in a transaction. The payload of the
	 * transaction is whatever you return from the supplied Callable, and it is
	 * available once transaction commits to the database.
	 * 
	 * @param callable
	 * @return the result of the callable, or null if the transaction failed
	 */
	public <T> T callInTx(final Callable<T> callable) {
		T result = null;
		try {
			result = this.daoSession.callInTx(callable);
		}
		catch (Exception e) {
			OSLog.e(LOG_TAG, "Exception occurred while executing callable in a transaction!", e);
		}
		return result;
	}

	/**
	 * Run an executable inside a transaction
	 */
	public void runInTx(final Runnable callable) {
		try {
			daoSession.runInTx(callable);
		}
		catch (Exception e) {
			OSLog.e(LOG_TAG, "Exception occurred while executing callable in a transaction!", e);
		}
	}

	/**
	 * Detached version of createItemInstance
	 * @return A new detached Item instance (see static inner class below)
	 */
	public Item createDetachedItemInstance() {
		Item result = new DetatchedItem();
		result.setItemId(UUID.randomUUID().toString().toUpperCase());
		Date createDate = new Date();
		result.setCreateDate(createDate);
		result.setModifiedDate(createDate);
		addCallback(result);
		result.setEncryptDevice(ApplicationPreferences.getEntityDeviceId());
		return result;
	}

	/**
	 * A detached instance of an Item entity keeps its field values in memory
	 * instead of loading them from the database.
	 */
	private static class DetatchedItem extends Item {
		private static final long serialVersionUID = 5406970438384249772L;

		@Override
		public List<FieldValue> getFieldValues() {
			if (fieldValues == null) {
				fieldValues = new ArrayList<FieldValue>();
			}
			return fieldValues;
		}

		// Keep track of the list of FieldValue objects
		private List<FieldValue> fieldValues;
	}

	/**
	 * Create an Field Value instance associated with the passed item.
	 * 
	 * @param item
	 * @return a FieldValue instance never null
	 */
	public FieldValue createFieldValueInstance(Item item) {
		FieldValue result = new FieldValue();
		result.setItem(item);

		// Persist the entity to the database
		insert(result);

		return result;
	}

	// ---------------------------------------------------------------
	// Category-centric.
	// ---------------------------------------------------------------

	/**
	 * Create a normalized instance of a Category, wired up to work with this
	 * persistence manager
	 * @return A new Category instance
	 */
	public Category createCategoryInstance() {
		Category result = Category.createInstance();
		addCallback(result);
		return result;
	}

	/**
	 * Find the number of categories in the DB
	 * @return Returning category count
	 */
	public long countCategories() {
		return this.daoSession.getCategoryDao().count();
	}

	/**
	 * Unit deletion method that will delete_variant both a category and all of the items
	 * associated with it. This method does not "cascade" events to the higher
	 * level parent.
	 * 
	 * @param c
	 */
	public void delete(Category c) {
		delete(c, true);
	}

	/**
	 * Unit deletion method that will delete_variant both a category and all of the items
	 * associated with it. This method does not "cascade" events to the higher
	 * level parent.
	 * 
	 * @param c
	 * @param syncFileSystem
	 */
	public void delete(Category c, boolean syncFileSystem) {
		// Copy into a new list as the same exact list is in use as well.
		List<Item> items = new ArrayList<Item>(c.getItems());
		// Iterate through the items and delete_variant each individually.
		for (Item i : items) {
			delete(i);
		}
		// Finally the category can be removed.
		daoSession.getCategoryDao().deleteInTx(new Category[] { c });
		_removeFromFileSystem(c, syncFileSystem);
	}

	/**
	 * Delete all categories along with their items, then the thumbnails.
	 */
	public void deleteAllCategories() {
		deleteAllCategories(true);
	}

	/**
	 * Delete all categories along with their items, then the thumbnails.
	 * @param syncFileSystem
	 */
	public void deleteAllCategories(boolean syncFileSystem) {
		List<Category> categories = daoSession.getCategoryDao().loadAll();
		for (Category category : categories) {
			List<Item> items = new ArrayList<Item>(category.getItems());
			// Iterate thru the items and delete_variant each individually.
			for (Item i : items) {
				delete(i);
			}
			// Finally the category can be removed.
			daoSession.getCategoryDao().delete(category);
			_removeFromFileSystem(category, syncFileSystem);
		}
		
		ImageManager.getInstance().deleteThumbnails();
	}

	/**
	 * Generic save operation
	 * @param category The category object instance
	 * @return The number of pertinent records persisted
	 */
	public long insertOrReplace(Category category) {
		return this.insertOrReplace(category, true);
	}

	public long insertOrReplace(Category category, boolean syncFileSystem) {
		long result = daoSession.getCategoryDao().insertOrReplace(category);
		addCallback(category);
		_persistToFileSystem(category, syncFileSystem);
		return result;
	}

	/**
	 * Generic save operation
	 * @param item The item object instance
	 * @return The number of pertinent records persisted
	 */
	public long insertOrReplace(Item item) {
		return this.insertOrReplace(item, true);
	}

	public long insertOrReplace(Item item, boolean syncFileSystem) {
		long result = daoSession.getItemDao().insertOrReplace(item);
		addCallback(item);
		_persistToFileSystem(item, syncFileSystem);
		return result;
	}

	/**
	 * Fetch a category instance
	 * @param id the id of the Category to load
	 * @return A specific category object instance, or null
	 */
	public Category loadCategory(Long id) {
		Category result = null;

		// Special case 1: Favorites category
		if (id.longValue() == FavoritesCategory.FAVORITE_ID) {
			result = FavoritesCategory.getInstance();
		} // Special case 2: All Items category
		else if (id.longValue() == AllItemsCategory.ALL_ITEMS_ID) {
			result = AllItemsCategory.getInstance();
		}
		else {
			result = daoSession.getCategoryDao().load(id);
			if (result != null) {
				addCallback(result.getItems());
			}
		}
		if (result != null) {
			addCallback(result);
		}
		return result;
	}
	
	/**
	 * @return the list of categories bound to the specified context.
	 */
	public List<Category> loadAllCategories() {
		List<Category> result = daoSession.getCategoryDao().queryBuilder().list();
		addCallback(result);
		return result;
	}

	/**
	 * 
	 * @return Return a list containing the smart view categories
	 */
	public List<Category> loadSmartViewCategories() {
		List<Category> result = new ArrayList<Category>();
		FavoritesCategory fc = FavoritesCategory.getInstance();
		addCallback(fc);
		result.add(fc);
		
		AllItemsCategory ac = AllItemsCategory.getInstance();
		addCallback(ac);
		result.add(ac);
		
		return result;
	}
	
	/**
	 * 
	 * @return Return a list containing only the smart all view categories
	 */
	public List<Category> loadSmartAllCategories() {
		List<Category> result = new ArrayList<Category>();
		
		AllItemsCategory ac = AllItemsCategory.getInstance();
		addCallback(ac);
		result.add(ac);
		return result;
	}

	/**
	 * Refresh object instance
	 * @param entity An entity that supports a refresh operation.
	 */
	public void refresh(BaseEntity entity) {
		daoSession.refresh(entity);
	}

	public void update(Category category) {
		update(category, true);
	}

	/**
	 * Generic update accepting a category instance
	 * @param category The category object to persist
	 * @param syncFileSystem Flag indicating if we should synchronize with the file system
	 */
	public void update(Category category, boolean syncFileSystem) {
		daoSession.getCategoryDao().update(category);
		addCallback(category);
		_persistToFileSystem(category, syncFileSystem);
	}

	// ---------------------------------------------------------------
	// Item-centric.
	// ---------------------------------------------------------------

	/**
	 * Find the number of items in the DB
	 * @return Returning items count
	 */
	public long countItems() {
		return daoSession.getItemDao().count();
	}

	/**
	 * Delete an Item and it's FieldValue's.
	 * @param item The Item to delete
	 */
	public void delete(Item item) {
		delete(item, true);
	}

	/**
	 * Delete an Item and it's FieldValue's.
	 * 
	 * @param item The Item to delete
	 */
	public void delete(Item item, boolean syncFileSystem) {
		daoSession.getFieldValueDao().queryBuilder()
		.where(FieldValueDao.Properties.ItemId.eq(item.getId()))
		.buildDelete()
		.executeDeleteWithoutDetachingEntities();
		
		item.getFieldValues().clear();
		if (item.getCategory() != null) {
			item.getCategory().getItems().remove(item);
		}
		daoSession.getItemDao().delete(item);
		_removeFromFileSystem(item, syncFileSystem);
	}

	/**
	 * Inserts one Item into the DB.
	 * @param item The item object instance
	 * @return The number of pertinent records persisted
	 */
	public long insert(Item item) {
		return insert(item, true);
	}

	public long insert(Item item, boolean syncFileSystem) {
		long result = daoSession.getItemDao().insertOrReplace(item);
		addCallback(item);
		_persistToFileSystem(item, syncFileSystem);
		return result;
	}

	/**
	 * Load item.
	 * 
	 * @param id the PK
	 * @return The item instance
	 */
	public Item loadItem(Long id) {
		return (Item) addCallback(daoSession.getItemDao().load(id));
	}

	/**
	 * Get everything in the database
	 * @return A list of all items the database
	 */
	public List<Item> loadAllItems() {
		List<Item> result = daoSession.getItemDao().loadAll();
		addCallback(result);
		return result;
	}

	/**
	 * Update an Item
	 * @param item The item to update
	 */
	public void update(Item item) {
		update(item, true);
	}

	/**
	 * Update an Item
	 * 
	 * @param item The item to update
	 */
	public void update(Item item, boolean syncFileSystem) {
		daoSession.getItemDao().update(item);
		addCallback(item);
		_persistToFileSystem(item, syncFileSystem);
	}

	/**
	 * Get all items based upon the supplied category
	 * 
	 * @return items for the category
	 */
	public List<Item> getItemsForCategoryId(long categoryId) {
		List<Item> result = daoSession.getItemDao()._queryCategory_Items(categoryId);
		addCallback(result);
		return result;
	}

	// ---------------------------------------------------------------
	// FieldValue-centric.
	// ---------------------------------------------------------------

	/**
	 * Add callbacks to the supplied entity list. Entities that already have a
	 * callback keep it.
	 */
	private List<? extends BaseEntity> addCallback(List<? extends BaseEntity> entities) {
		for (BaseEntity e : entities) {
			addCallback(e);
		}
		return entities;
	}

	/**
	 * Add a callback to the supplied entity instances. Entities that already
	 * have a callback keep it.
	 * @return The same set of base entities as passed in to this method
	 */
	private BaseEntity[] addCallback(BaseEntity... entities) {
		for (BaseEntity e : entities) {
			addCallback(e);
		}
		return entities;
	}

	/**
	 * Add a callback to the supplied entity instance, unless it already has
	 * one.
	 * @param entity
	 * @return The same entity as passed in to this method
	 */
	public BaseEntity addCallback(BaseEntity entity) {
		if (entity != null) {
			if (entity.getCallback() == null) {
				entity.setCallback(createPersistenceCallback());
			}
		}
		return entity;
	}

	/**
	 * Find the number of field values in the DB
	 * 
	 * @return The field value count
	 */
	public long countFieldValues() {
		return daoSession.getFieldValueDao().count();
	}

	/**
	 * Delete one FieldValue
	 * @param fieldValue The item to delete
	 */
	public void delete(FieldValue fieldValue) {
		daoSession.getFieldValueDao().delete(fieldValue);
	}

	/**
	 * Delete all field values from the DB
	 */
	public void deleteAllFieldValues() {
		daoSession.getFieldValueDao().deleteAll();
	}

	/**
	 * Delete field by it's PK
	 * @param id the PK of the FieldValue to delete
	 */
	public void deleteFieldValueByKey(Long id) {
		daoSession.getFieldValueDao().deleteByKey(id);
	}

	/**
	 * Insert one FieldValue into the DB.
	 * @param item The FieldValue to insert
	 * @return The number of pertinent records persisted
	 */
	public long insert(FieldValue item) {
		long result = daoSession.getFieldValueDao().insert(item);
		addCallback(item);
		return result;
	}

	/**
	 * Load FieldValue.
	 * @param id the PK
	 * @return The FieldValue instance
	 */
	public FieldValue loadFieldValue(Long id) {
		FieldValue result = daoSession.getFieldValueDao().load(id);
		addCallback(result);
		return result;
	}

	/**
	 * Get everything in the database
	 * @return A list of all FieldValue items the database
	 */
	public List<FieldValue> loadAllFieldValues() {
		List<FieldValue> result = daoSession.getFieldValueDao().loadAll();
		addCallback(result);
		return result;
	}

	/**
	 * Update a FieldValue
	 * @param fieldValue The item to update
	 */
	public void update(FieldValue fieldValue) {
		daoSession.getFieldValueDao().update(fieldValue);
	}

	/**
	 * Get all field values based upon the parent item
	 * @param itemId The parent Item id
	 * @return A list of all FieldValue items the for the 'itemId'
	 */
	public List<FieldValue> getFieldValuesForItem(long itemId) {
		List<FieldValue> result = daoSession.getFieldValueDao()._queryItem_FieldValues(itemId);
		addCallback(result);
		return result;
	}

	// ---------------------------------------------------------------
	// Multi-entity operations
	// ---------------------------------------------------------------

	public void insertOrReplaceCategoriesInTx(boolean syncFileSystem, Category... objects) {
		daoSession.getCategoryDao().insertOrReplaceInTx(objects);
		addCallback(objects);
		for (Category category : objects) {
			_persistToFileSystem(category, syncFileSystem);
		}
	}

	/**
	 * Persist multiple categories in the same transaction
	 * 
	 * @param objects an array of the categories to persist
	 */
	public void insertOrReplaceCategoriesInTx(Category... objects) {
		insertOrReplaceCategoriesInTx(true, objects);
	}

	/**
	 * Persist multiple FieldValue objects in one transaction
	 * 
	 * @param fieldValues a list of the field values to persist
	 */
	public void insertOrReplaceFieldValuesInTx(List<FieldValue> fieldValues) {
		daoSession.getFieldValueDao().insertOrReplaceInTx(fieldValues);
		addCallback(fieldValues);
	}

	// ---------------------------------------------------------------
	// QueryBuilder-centric
	// ---------------------------------------------------------------

	/**
	 * @return the list of categories that are NOT in the given list of
	 *         category ids.
	 */
	public List<Category> findCategoriesNotIn(List<String> categoryIds) {
		QueryBuilder<Category> qb = daoSession.getCategoryDao().queryBuilder();
		qb.where(CategoryDao.Properties.CategoryId.notIn(categoryIds));
		List<Category> result = qb.list();
		addCallback(result);
		return result;
	}

	/**
	 * @param category

	 * @return the list of items associated with a category
	 */
	public List<Item> findItemsForCategory(Category category) {
		List<Item> result = null;
		if (category == AllItemsCategory.getInstance() || category == FavoritesCategory.getInstance()) {
			result = category.getItems();
		}
		else {
			QueryBuilder<Item> qb = daoSession.getItemDao().queryBuilder();
			qb.where(ItemDao.Properties.CategoryId.eq(category.getId()));
			result = qb.list();

			addCallback(result);
		}

		return result;
	}

	/**
	 * @param queryString
	 * @param category

	 * @return the items of a category that contain the query string
	 */
	public List<Item> findItemsForQueryInCategory(String queryString, Category category) {
		List<Item> filteredItems = new ArrayList<Item>();
		List<Item> result = null;
		if (category == AllItemsCategory.getInstance() || category == FavoritesCategory.getInstance()) {
			result = category.getItems();
		}
		else {
			QueryBuilder<Item> qb = daoSession.getItemDao().queryBuilder();
			qb.where(ItemDao.Properties.CategoryId.eq(category.getId()));
			result = qb.list();

			addCallback(result);
		}

		for (int i = 0; i < result.size(); i++) {
			if (result.get(i).containString(queryString)) {
				filteredItems.add(result.get(i));
			}
		}

		return filteredItems;
	}

	/**
	 * @param category

	 * @param itemIds
	 * @return the list of items associated with a category whose item id is
	 *         not in the specified list
	 */
	public List<Item> findItemsNotIn(Category category, List<String> itemIds) {
		QueryBuilder<Item> qb = daoSession.getItemDao().queryBuilder();
		qb.where(ItemDao.Properties.CategoryId.eq(category.getId()), ItemDao.Properties.ItemId.notIn(itemIds));
		List<Item> result = qb.list();
		addCallback(result);
		return result;
	}

	/**
	 * Find all items marked as favorites
	 * 
	 * @return same as above
	 */
	public List<Item> findFavoriteItems() {
		QueryBuilder<Item> qb = daoSession.getItemDao().queryBuilder();
		qb.where(ItemDao.Properties.Favorite.eq(1));
		qb.orderDesc(ItemDao.Properties.FavOrder);
		List<Item> result = qb.list();
		addCallback(result);
		return result;
	}
	
	
	/**
	 * Find all items of this context.
	 * @return all items
	 */
	public List<Item> findAllItems() {
		QueryBuilder<Category> categoryQuery = daoSession.getCategoryDao().queryBuilder();
		categoryQuery.where(CategoryDao.Properties.MasterCodeProtected.eq(true));
		List<Category> categories = categoryQuery.list(); 
		List<Long> categoryIds = new ArrayList<Long>();
		for (Category c : categories) {
			categoryIds.add(c.getId());
		}

		QueryBuilder<Item> qb = daoSession.getItemDao().queryBuilder();
		List<Item> result = qb.list();
		addCallback(result);
		return result;
	}
	

	// ---------------------------------------------------------------
	// Multi-entity operations
	// ---------------------------------------------------------------

	/**
	 * Delete multiple categories in one transaction
	 * 
	 * @param categories a list of the categories to delete
	 */
	public void deleteCategoriesInTx(List<Category> categories) {
		deleteCategoriesInTx(categories, true);
	}

	/**
	 * Delete multiple categories in one transaction
	 * 
	 * @param categories a list of the categories to delete
	 * @param syncFileSystem Flag indicating if we should synchronize the
	 *            operation with the file system
	 */
	public void deleteCategoriesInTx(List<Category> categories, boolean syncFileSystem) {
		daoSession.getCategoryDao().deleteInTx(categories);
		for (Category category : categories) {
			_removeFromFileSystem(category, syncFileSystem);
		}
	}

	/**
	 * Delete multiple items in one transaction
	 * 
	 * @param items a list of the items to delete
	 */
	public void deleteItemsInTx(List<Item> items) {
		deleteItemsInTx(items, true);
	}

	/**
	 * Delete multiple items in one transaction
	 * 
	 * @param items a list of the items to delete
	 * @param syncFileSystem Flag indicating if we should synchronize the
	 *            operation with the file system
	 */
	public void deleteItemsInTx(final List<Item> items, boolean syncFileSystem) {
		try {
			this.daoSession.callInTx(new Callable<Void>() {

				@Override
				public Void call() throws Exception {
					for (Item item : items) {
						daoSession.getFieldValueDao().queryBuilder()
							.where(FieldValueDao.Properties.ItemId.eq(item.getId()))
							.buildDelete()
							.executeDeleteWithoutDetachingEntities();
						
						item.getFieldValues().clear();
						daoSession.getItemDao().delete(item);
					}

					daoSession.clear();
					return null;
				}
			});
		}
		catch (Exception e) {
			OSLog.e(LOG_TAG, "Exception occurred in deleteItemsInTx", e);
		}
		for (Item item : items) {
			_removeFromFileSystem(item, syncFileSystem);
		}
	}

	/**
	 * Some entity changes cannot be detected in the relationship, so we must
	 * use proxy PropertyChangeListener instances to listen for those changes
	 * directly.
	 * 
	 * @param listener
	 */
	public void addFieldValuePropertyChangeListener(PropertyChangeListener listener) {
		daoSession.getFieldValueDao().addPropertyChangeListener(listener);
	}

	public void removeFieldValuePropertyChangeListener(PropertyChangeListener listener) {
		daoSession.getFieldValueDao().removePropertyChangeListener(listener);
	}

	public AsyncSession startAsyncSession() {
		return daoSession.startAsyncSession();
	}

	/**
	 * Reset the entire session cache. Use sparingly and with prejudice?
	 */
	public void clearCache() {
		daoSession.clear();
	}

	/**
	 * Find by category by its UUID
	 */
	public Category findByCategoryId(String categoryId) {
		QueryBuilder<Category> queryBuilder = daoSession.getCategoryDao().queryBuilder();
		queryBuilder.where(CategoryDao.Properties.CategoryId.eq(categoryId));

		List<Category> result = queryBuilder.list();
		addCallback(result);

		if (result.size() > 0) {
			return result.get(0);
		}

		return null;
	}

	/**
	 * Find item by its UUID
	 */
	public Item findByItemId(String itemId) {
		QueryBuilder<Item> queryBuilder = daoSession.getItemDao().queryBuilder();
		queryBuilder.where(ItemDao.Properties.ItemId.eq(itemId));

		List<Item> result = queryBuilder.list();
		addCallback(result);

		if (result.size() > 0) {
			return result.get(0);
		}

		return null;
	}

	/**
	 * Find field item by its UUID and field name
	 */
	public FieldValue findByItemIdAndFieldName(String itemId, String fieldName) {
		List<FieldValue> result = Collections.emptyList();
		QueryBuilder<Item> queryBuilder = daoSession.getItemDao().queryBuilder();
		queryBuilder.where(ItemDao.Properties.ItemId.eq(itemId)).limit(1);

		List<Item> items = queryBuilder.list();
		if (items.size() > 0) {
			Item item = items.get(0);
			QueryBuilder<FieldValue> queryBuilderFieldValue = daoSession
				.getFieldValueDao().queryBuilder();
			queryBuilderFieldValue.where(FieldValueDao.Properties.ItemId.eq(item.getId()),
					FieldValueDao.Properties.FieldName.eq(fieldName))
					.limit(1);
			result = queryBuilderFieldValue.list();
		}

		addCallback(result);
		if (result.size() > 0) {
			return result.get(0);
		}

		return null;
	}

	public List<TypeSection> loadAllPreviewTypes() {
		List<TypeSection> result = new ArrayList<TypeSection>();
		result.add(TypeSection.Camera);
		result.add(TypeSection.AddFile);
		QueryBuilder<TypeSection> typeQB = daoSession.getTypeSectionDao().queryBuilder();
		result.addAll(typeQB.list());
		return result;
	}

	public TypeSection loadPreviewType(Long previewTypeId) {
		TypeSection result = null;
		if (previewTypeId == TypeSection.Camera.getId()) {
			result = TypeSection.Camera;
		}
		else {
			result = daoSession.getTypeSectionDao().load(previewTypeId);
		}

		return result;
	}

	public PreviewSet loadPreviewSet(Long previewSetId) {
		return daoSession.getPreviewSetDao().load(previewSetId);
	}

	public List<PreviewSet> loadPreviewSetsForTypeSection(TypeSection typeSection) {
		List<PreviewSet> result = null;
		if (typeSection == TypeSection.Camera) {
			QueryBuilder<PreviewSet> previewSetQB = daoSession.getPreviewSetDao().queryBuilder();
			previewSetQB.where(PreviewSetDao.Properties.SectionId.isNull(),
					PreviewSetDao.Properties.ActionTag.eq(PreviewSet.ActionTag.TAKE_A_PICTURE.toString()));

			result = previewSetQB.list();
		}
		else if (typeSection == TypeSection.AddFile) {
			QueryBuilder<PreviewSet> previewSetQB = daoSession.getPreviewSetDao().queryBuilder();
			previewSetQB.where(PreviewSetDao.Properties.SectionId.isNull(),
					PreviewSetDao.Properties.ActionTag.eq(PreviewSet.ActionTag.FILES.toString()));
			result = previewSetQB.list();
		}
		else {
			QueryBuilder<PreviewSet> qb = daoSession.getPreviewSetDao().queryBuilder();
			qb.where(PreviewSetDao.Properties.SectionId.eq(typeSection.getId()));
			result = qb.list();
		}
		return result;
	}
	
	public PreviewSet getWebAccountPreviewSet() {
		for (TypeSection ts : getConfigInstance().loadAllPreviewTypes()) {
			for (PreviewSet previewSet : getConfigInstance().loadPreviewSetsForTypeSection(ts)) {
				if (previewSet.getName().equals("Web Accounts")) {
					return previewSet;
				}
			}
		}
		return null;
		
	}

	public List<Item> findItemsForPreviewSet(Long previewSetId, List<String> categories) {
		List<Item> items = null;

		if (previewSetId.longValue() == PreviewSet.SCANCARD_PRIMARY_KEY
				|| previewSetId.longValue() == PreviewSet.DOCUMENTS_PRIMARY_KEY) {
			QueryBuilder<Item> itemQueryBuilder = daoSession.getItemDao().queryBuilder();

			itemQueryBuilder.where(ItemDao.Properties.ConfigTypeName
					.eq("GENERIC_PICTURE"), ItemDao.Properties.IsDefault.eq("P"));
			items = itemQueryBuilder.list();
		}
		else {
			QueryBuilder<Category> qb = daoSession.getCategoryDao().queryBuilder();
			qb.where(CategoryDao.Properties.Name.in(categories));

			List<Category> catList = qb.list();
			List<String> catIds = new ArrayList<String>();
			for (Category cat : catList) {
				catIds.add(cat.getCategoryId());
			}

			QueryBuilder<Item> itemQueryBuilder = daoSession.getItemDao().queryBuilder();

			itemQueryBuilder.where(ItemDao.Properties.PreviewSetId.eq(previewSetId), ItemDao.Properties.IsDefault.eq("P"),
					new WhereCondition.StringCondition("T.'" + ItemDao.Properties.DeviceAvailability.columnName + "' & ?", Byte.valueOf((byte) 4)),
					ItemDao.Properties.CategoryName.in(catIds),
					itemQueryBuilder.or(ItemDao.Properties.SearchCriteria.isNull(),
							ItemDao.Properties.SearchCriteria.eq("ALWAYS")));
			items = itemQueryBuilder.list();
		}
		addCallback(items);
		return items;
	}

	/*
	 * Use this method when manage Item that have the template provided
	 */
	public List<ItemField> loadItemFields(Item item) {
		return loadItemFieldsForTemplateItemName(item.getTemplateItemName());
	}

	/*
	 * Load the item fields of the default preview item for the type of the
	 * supplied template item. When nothing is found, the returned empty list
	 * does not support modification.
	 */
	public List<ItemField> loadItemFieldsForTemplateItemName(String templateItemName) {
		List<ItemField> itemFields = Collections.emptyList();
		QueryBuilder<Item> queryBuilder = daoSession.getItemDao().queryBuilder();
		queryBuilder.where(ItemDao.Properties.ItemId.eq(templateItemName)).limit(1);

		List<Item> items = queryBuilder.list();

		Long typeId = items.size() > 0 ? items.get(0).getTypeId() : 0l;

		queryBuilder = daoSession.getItemDao().queryBuilder();
		queryBuilder.where(ItemDao.Properties.TypeId.eq(typeId),
				ItemDao.Properties.IsDefault.eq("Y"));

		items = queryBuilder.list();

		if (items.size() > 0) {
			QueryBuilder<ItemField> qb4ItemFields = daoSession.getItemFieldDao().queryBuilder();
			qb4ItemFields.where(ItemFieldDao.Properties.ItemId.eq(items.get(0).getId()));
			itemFields = qb4ItemFields.list();
		}

		return itemFields;
	}

	public ItemField loadItemField(String templateItemName, String fieldName) {
		List<ItemField> itemFields = Collections.emptyList();
		QueryBuilder<Item> queryBuilder = daoSession.getItemDao().queryBuilder();
		queryBuilder.where(ItemDao.Properties.ItemId.eq(templateItemName)).limit(1);

		List<Item> items = queryBuilder.list();

		Long typeId = items.size() > 0 ? items.get(0).getTypeId() : 0l;

		queryBuilder = daoSession.getItemDao().queryBuilder();
		queryBuilder.where(ItemDao.Properties.TypeId.eq(typeId),
				ItemDao.Properties.IsDefault.eq("Y"));

		items = queryBuilder.list();

		if (items.size() > 0) {
			QueryBuilder<ItemField> qb4ItemFields = daoSession.getItemFieldDao().queryBuilder();
			qb4ItemFields.where(ItemFieldDao.Properties.ItemId.eq(items.get(0).getId()),
					ItemFieldDao.Properties.FieldName.eq(fieldName)).limit(1);
			itemFields = qb4ItemFields.list();
		}

		return itemFields.size() > 0 ? itemFields.get(0) : null;
	}

	/**
	 * For a given type id, retrieve the default preview item.
	 * 
	 * @param typeId
	 * @return the default preview item, or null
	 */
	public Item loadPreviewForTypeId(Long typeId) {
		QueryBuilder<Item> queryBuilder = daoSession.getItemDao().queryBuilder();
		queryBuilder.where(ItemDao.Properties.TypeId.eq(typeId), ItemDao.Properties.IsDefault.eq("Y"));
		List<Item> previews = queryBuilder.list();

		return previews.size() > 0 ? previews.get(0) : null;
	}

	/**
	 * Load a type by its primary key.
	 * 
	 * @param id
	 * @return the type, or null
	 */
	public Type loadType(Long id) {
		return daoSession.getTypeDao().load(id);
	}

	public Item copy(Item item, Category category) {
		return copy(item, category, true);
	}

	public Item copy(Item item, Category category, byte[] decryptedKey) {
		return copy(item, category, true, decryptedKey);
	}

	public Item copy(Item item, Category category, boolean syncFileSystem) {
		return duplicate(item, category, true, syncFileSystem);
	}
	
	public Item copy(Item item, Category category, boolean syncFileSystem, byte[] decryptedKey) {
		return duplicate(item, category, true, syncFileSystem, decryptedKey);
	}

	public Item move(Item item, Category category) {
		return move(item, category, true);
	}

	public Item move(Item item, Category category, boolean syncFileSystem) {
		Item result = duplicate(item, category, false, syncFileSystem);
		if (result == null) {
			return null;
		}

		Category oldCategory = item.getCategory();

		PersistenceManager persistenceManager = PersistenceManager
				.getInstance(item.getCallback().getPersistenceContext());
		persistenceManager.delete(item);
		oldCategory.resetItems();

		return result;
	}

	private Item duplicate(Item item, Category category, boolean createNewUUID, boolean syncFileSystem, byte[] decryptedKey) {
		Item result = null;
		daoSession.getDatabase().beginTransaction();

		try {
			result = createItemInstance();
			result.setEncryptDevice("key");
			

			if (createNewUUID) {
				result.copy(item, decryptedKey);

				String name = item.getItemName();
				if (StringUtils.hasText(name)) {
					name = " " + name;
				}
				else {
					name = " ";
				}
				result.setItemName(name, decryptedKey);
			}
			else {
				result.merge(item);
			}

			result.setCategory(category);
			if (category.getMasterCodeProtected()) {
				result.setFavorite(false);
			}
			if (result.getFavorite() == Boolean.TRUE) {
				FavoritesCategory favoritesCategory = FavoritesCategory.getInstance();
				result.setFavOrder(favoritesCategory.getMaxItemOrder() + 1);
			}
			result.setOrder(category.getMaxItemOrder() + 1);

			AllItemsCategory allItemCategory = AllItemsCategory.getInstance();
			result.setAllOrder(allItemCategory.getMaxItemOrder() + 1);
			daoSession.getItemDao().insertOrReplace(result);

			for (FieldValue fieldValue : item.getFieldValues()) {
				FieldValue copy = createFieldValueInstance(result);
				copy.merge(fieldValue, decryptedKey);
				update(copy);
			}
			result.setSaveImage(true);

			Attachment attachment = item.loadAttachment1();
			if (attachment != null) {
				attachment.saveAsAttachment1(result, (byte) 1);

				if (item.getDocumentType() == Item.DocumentType.ScanDoubleImage) {
					attachment = item.loadAttachment2();
					if (attachment != null) {
						attachment.saveAsAttachment2(result, (byte) 1);
					}
				}
			}

			daoSession.getItemDao().update(result);
			result.resetFieldValues();
			category.resetItems();
			daoSession.getDatabase().setTransactionSuccessful();
		}
		catch (Exception e) {
			OSLog.e(LOG_TAG, "Exception occurred in duplicate", e);
		}
		finally {
			daoSession.getDatabase().endTransaction();

		}

		_persistToFileSystem(result, syncFileSystem);
		return result;
	}

	private Item duplicate(Item item, Category category, boolean createNewUUID, boolean syncFileSystem) {
		Item result = null;
		daoSession.getDatabase().beginTransaction();

		try {
			result = createItemInstance();
			result.setEncryptDevice(item.getEncryptDevice());
			
			if (createNewUUID) {
				result.copy(item);

				String name = item.getItemName();

				if (name == null) {
					name = "";
				}
				
				result.setItemName(name);
			}
			else {
				result.merge(item);
			}

			result.setCategory(category);
			if (category.getMasterCodeProtected()) {
				result.setFavorite(false);
			}
			if (result.getFavorite() == Boolean.TRUE) {
				FavoritesCategory favoritesCategory = FavoritesCategory.getInstance();
				result.setFavOrder(favoritesCategory.getMaxItemOrder() + 1);
			}
			result.setOrder(category.getMaxItemOrder() + 1);

			AllItemsCategory allItemCategory = AllItemsCategory.getInstance();
			result.setAllOrder(allItemCategory.getMaxItemOrder() + 1);
			daoSession.getItemDao().insertOrReplace(result);

			for (FieldValue fieldValue : item.getFieldValues()) {
				FieldValue copy = createFieldValueInstance(result);
				copy.merge(fieldValue);
				update(copy);
			}
			result.setSaveImage(true);

			Attachment attachment = item.loadAttachment1();
			if (attachment != null) {
				attachment.saveAsAttachment1(result, (byte) 1);

				if (item.getDocumentType() == Item.DocumentType.ScanDoubleImage) {
					attachment = item.loadAttachment2();
					if (attachment != null) {
						attachment.saveAsAttachment2(result, (byte) 1);
					}
				}
			}

			daoSession.getItemDao().update(result);
			result.resetFieldValues();
			category.resetItems();
			daoSession.getDatabase().setTransactionSuccessful();
		}
		catch (Exception e) {
			OSLog.e(LOG_TAG, "Exception occurred in duplicate", e);
			result = null;
		}
		finally {
			daoSession.getDatabase().endTransaction();

		}

		if (result != null) {
			_persistToFileSystem(result, syncFileSystem);
		}
		return result;
	}

	/**
	 * Remove (delete_variant) the persisted entity from the file system
	 * 
	 * @param entity the entity to remove
	 * @param syncFileSystem Flag indicating if delete_variant should synchronize with the
	 *            file system
	 */
	private void _removeFromFileSystem(BaseEntity entity, boolean syncFileSystem) {
		adapter.remove(entity, syncFileSystem);
	}

	/**
	 * Handle any persisting operations to the underlying file system.
	 * 
	 * @param entity The entity to persist
	 * @param syncFileSystem Flag indicating if persist should synchronize with the file system
	 */
	private void _persistToFileSystem(BaseEntity entity, boolean syncFileSystem) {
		try {
			adapter.persist(entity, syncFileSystem);
		}
		catch (CryptoException ce) {
			OSLog.e(LOG_TAG, "Exception occurred in PersistenceAdapter.persist", ce);
		}
	}

	@Override
	public void logout(Context context) {
		OSLog.d(LOG_TAG, "Clearing session data...");
		daoSession.clear();
		SingletonHolder.INSTANCES.remove(persistenceContext.getName());
	}

	/**
	 * A helper class that creates the tables for the current version (7) of
	 * the schema.
	 */
	public static abstract class OpenHelper extends LBSQLiteOpenHelper {
		public OpenHelper(Context context, PersistenceContext ctx, SQLiteDatabase.CursorFactory factory) {
			// Schema version 7
			super(context, ctx, factory, 7, false);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			OSLog.i("greenDAO", "Creating tables for schema version 7");
			DaoMaster.createAllTables(db, true);
			
		}
	}
	

	
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((persistenceContext == null) ? 0 : persistenceContext.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		PersistenceManager other = (PersistenceManager) obj;
		if (persistenceContext == null) {
			if (other.persistenceContext != null) {
				return false;
			}
		}
		else if (!persistenceContext.equals(other.persistenceContext)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return persistenceContext.toString();
	}

	public static class LBOpenHelper extends OpenHelper {
		public LBOpenHelper(Context context, PersistenceContext ctx, SQLiteDatabase.CursorFactory factory) {
			super(context, ctx, factory);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			OSLog.e("LBOpenHelper", "Upgrading schema from version " + oldVersion + " to " + newVersion);

			// Support upgrading the schema
			if (oldVersion < 4) {
				OSLog.e("LBOpenHelper", "ALTERING the Item table");
				db.execSQL("ALTER TABLE ZITEM ADD COLUMN " + ItemDao.Properties.IsPackageFile.columnName + " INTEGER NULL;");
			}

			if (oldVersion < 4) {
				OSLog.e("LBOpenHelper", "ALTERING the FieldValue table");
				db.execSQL("ALTER TABLE ZFIELD_VALUE ADD COLUMN " + FieldValueDao.Properties.FormFieldMapping.columnName
						+ " TEXT NULL;");
				db.execSQL("ALTER TABLE ZFIELD_VALUE ADD COLUMN " + FieldValueDao.Properties.FormFieldName.columnName + " TEXT NULL;");

			}

			if (oldVersion < 6) {
				OSLog.e("LBOpenHelper", "ALTERING the Item table");
				db.execSQL("ALTER TABLE ZITEM ADD COLUMN " + ItemDao.Properties.OpeningCount.columnName + " INTEGER;");
				db.execSQL("ALTER TABLE ZITEM ADD COLUMN " + ItemDao.Properties.LastOpeningDate.columnName + " INTEGER NULL;");
			}
			
			if (oldVersion < 7) {
				OSLog.e("LBOpenHelper", "ALTERING the FieldValue table");
				db.execSQL("ALTER TABLE ZFIELD_VALUE ADD COLUMN " + FieldValueDao.Properties.ModificationDate.columnName + " INTEGER NULL;");
			}
		}
	}
}
