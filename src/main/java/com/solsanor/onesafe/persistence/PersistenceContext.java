package com.solsanor.onesafe.persistence;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.utils.FileUtils;
import com.solsanor.onesafe.utils.OSLog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bean encompassing all the information needed in order to have a fully functional persistence system! This includes the name, database file path, and data directory. PersistenceContext
 * simply acts as a Collection interface.
 *
 */
public class PersistenceContext implements Serializable {

	private static final String LOG_TAG = "PersistenceContext";

	private static final long serialVersionUID = 7407062076781904989L;

	/** Map of all the PersistenceContext **/
	private static final transient Map<String, PersistenceContext> instances = new HashMap<String, PersistenceContext>();
	
	
	/**
	 * Name of the PersistenceContext, acts as a key for the PersistenceContext
	 */
	private String name;
	
	private File databasePath;
	private File dataDirectory;

	/**
	 * Construct a PersistenceContext using the following parameters
	 * @param name
	 *            The name of PersistenceContext, acts as a key for the PerisistenceContext
	 * @param databasePath
	 *            The File on disk where the database used by this PersistenceContext is located.
	 */
	private PersistenceContext(String name, File databasePath, File dataDirectory) {
		this.name = name;
		this.databasePath = databasePath;
		this.dataDirectory = dataDirectory;
	}

	/**
	 * Create a new PersistenceContext using the following parameters
	 * @param name
	 *            The name of PersistenceContext, acts as a key for the PerisistenceContext
	 * @param databasePath
	 *            The File on disk where the database used by this PersistenceContext is located.
	 * @return The created instance, OR the previously created instance associated with the provided name.
	 */
	public static PersistenceContext createInstance(String name, File databasePath, File dataDirectory) {
		synchronized (instances) {
			if (!PersistenceContext.instances.containsKey(name)) {
				PersistenceContext.register(new PersistenceContext(name, databasePath, dataDirectory));
			}
		}
		return PersistenceContext.instances.get(name);
	}
	
	/**
	 * Static function to initialize all persistence contexts. This can be a combination of configured persistence context found in the
	 * ApplicationPreferences, and ones added in this static method.
	 */
	public static void init() {
		List<PersistenceContext> configuredContexts = ApplicationPreferences.getConfiguredPersistenceContexts();

		// If we find no preconfigured contexts, we should make some
		if (configuredContexts.size() == 0) {

			// Add default persistence context
			configuredContexts.add(new PersistenceContext("DEFAULT", FileUtils.buildFilePath(OneSafe.getAppContext().getFilesDir(),
					"FileContextDefault", "UserOneSafe.sqlite"), FileUtils.buildFilePath(OneSafe.getAppContext().getFilesDir(), "FileContextDefault")));

			// Add config context
			configuredContexts.add(new PersistenceContext("CONFIG", OneSafe.getAppContext().getDatabasePath(
					"OneSafeHD-configdb.sqlite"), null));

		}

		// Finally, register all the contexts for use
		for (PersistenceContext context : configuredContexts) {
			PersistenceContext.register(context);
		}

	}

	public static PersistenceContext getDefaultContext() {
		return instances.get("DEFAULT");
	}
	
	public static PersistenceContext getConfigContext() {
		return instances.get("CONFIG");
	}

	public static PersistenceContext getInstance(String contextName) throws ContextNotFoundException {
		if (!instances.containsKey(contextName)) {
			throw new ContextNotFoundException(contextName);
		}
		return instances.get(contextName);
	}
	
	public static List<PersistenceContext> getConfiguredInstances() {
	    List<PersistenceContext> persistenceContexts = new ArrayList<PersistenceContext>();
	    persistenceContexts.addAll(PersistenceContext.instances.values());
		return Collections.unmodifiableList(persistenceContexts);
	}

	public static boolean contains(String name) {
		return instances.containsKey(name);
	}
	
	/**
	 * Register a PersistenceContext with the Manager so that it can be used.
	 * @param context
	 *            The PersistenceContext to register. Uses .equals comparison to check if it is already registered.
	 */
	public static void register(PersistenceContext context) {
		
		if (context == null) {
		    throw new IllegalArgumentException("PersistenceContext cannot be null!");
		}
		
		if (PersistenceContext.instances.containsKey(context.name)) {
			OSLog.w(LOG_TAG, "Duplicate PersistenceContext! A PersistenceContext with the name:[" + context.name + "] is currently registered!");
		} else {
			PersistenceContext.instances.put(context.name, context);
			ApplicationPreferences.addConfiguredPersistenceContext(context);
		}

	}
	
	/**
	 * Remove a PersistenceContext from the Manager so that it cannot be used.
	 * @param context
	 *            The PersistenceContext to remove. Uses .equals comparison to check if it is already registered.
	 */
	public static PersistenceContext remove(PersistenceContext context) throws ContextNotFoundException {
		
		if (context == null) {
		    throw new IllegalArgumentException("PersistenceContext cannot be null!");
		} else if (!PersistenceContext.instances.containsKey(context.name)) {
			throw new ContextNotFoundException(context.name);
		} else {
			ApplicationPreferences.removeConfiguredPersistenceContext(context);
			return PersistenceContext.instances.remove(context.name);
		}

	}
	
	public static PersistenceContext remove(String name) throws ContextNotFoundException {
		
		if (!PersistenceContext.instances.containsKey(name)) {
			throw new ContextNotFoundException(name);
		}
		ApplicationPreferences.removeConfiguredPersistenceContext(PersistenceContext.instances.get(name));
		return PersistenceContext.instances.remove(name);

	}

	/**
	 * @return A List that is compiled from all the currently registered PersistenceContexts.
	 */
	public static List<PersistenceContext> getAllContexts() {
		List<PersistenceContext> persistenceContexts = new ArrayList<PersistenceContext>();
		persistenceContexts.addAll(PersistenceContext.instances.values());
		return persistenceContexts;

	}
	
	@Override
	public String toString() {
	    return this.getName();
	}

	/**
	 * @return the name of this PersistenceContext
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @return the directory where all the files managed by this PersistenceContext are stored.
	 */
	public File getDataDirectory() {
	    return this.dataDirectory;
	}

	/**
	 * @return the File pointing to the database used by this PersistenceContext.
	 */
	public File getDatabasePath() {
		return databasePath;
	}

	/**
	 * @return the filename of the database this PersistenceContext is using.
	 */
	public String getDbName() {
		return databasePath.getName();
	}

	public boolean isDropbox() {
	    return this.name.equals("DROPBOX");
	}

	public boolean isConfig() {
	    return this.name.equals("CONFIG");
	}
	
	public boolean isDefault() {
	    return this.name.equals("DEFAULT");
	}
	
	public boolean isFake() {
	    return this.name.equals("FAKE");
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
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
		PersistenceContext other = (PersistenceContext) obj;
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		return true;
	}


}
