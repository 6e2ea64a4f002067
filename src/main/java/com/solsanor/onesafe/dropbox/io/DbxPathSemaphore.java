package com.solsanor.onesafe.dropbox.io;

import android.content.Context;

import com.dropbox.sync.android.DbxPath;
import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.utils.OSLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * DbxPath Semaphore is used to add a semaphore tool use for the dropbox uploader/sync process. It is used to block
 * other threads from accessing the same parts of Dropbox simultaneously and resulting in incorrect/overwritten
 * data. The semaphore is designed to be reentrant for its respective DbxPath
 * 
 * @see DbxPath
 */
public class DbxPathSemaphore implements OneSafe.ApplicationLifecycleListener {
	private static final String LOG_TAG = DbxPathSemaphore.class.getSimpleName();

	/**
	 * Each thread records the permits it holds, keyed like the pool; this is what makes acquire
	 * reentrant for the same path on the same thread.
	 */
	private static final ThreadLocal<Map<String, DbxPathPermit>> threadLocal = new ThreadLocal<Map<String, DbxPathPermit>>() {
		@Override
		protected Map<String, DbxPathPermit> initialValue() {
			return new HashMap<String, DbxPathPermit>();
		}
	};

	/**
	 * Private constructor
	 */
	private DbxPathSemaphore() {
	}

	/**
	 * Exists for defering loading until needed
	 */
	private static class SingletonHandle {
		private static DbxPathSemaphore instance;

		static {
			instance = new DbxPathSemaphore();
		}
	}

	class DbxPathPermit {
		private DbxPath dbxPath;
		private Semaphore semaphore;

		private DbxPathPermit(DbxPath dbxPath) {
			this.dbxPath = dbxPath;
			this.semaphore = new Semaphore(1);
		}

		public DbxPath getDbxPath() {
			return dbxPath;
		}

	}

	/**
	 * Shared map from path key to permit, guarded by lock; entries are created on first use and
	 * never removed here except by logout.
	 */
	private Map<String, DbxPathPermit> pool = new HashMap<String, DbxPathPermit>();

	private Object lock = new Object();

	public final static DbxPathSemaphore getInstance() {
		return SingletonHandle.instance;
	}

	/**
	 * Blocks until this thread holds the single permit for the path. A second call on the same
	 * thread returns at once without taking another permit, so one release frees it no matter how
	 * many acquires preceded it.
	 */
	public void acquire(DbxPath dbxPath) {
		String threadRepresentation = "[" + Thread.currentThread().getName() + " : " + Thread.currentThread().getId()
				+ "]";
		OSLog.d(LOG_TAG, "acquire:BEGIN [" + dbxPath + "] Thread : " + threadRepresentation);
		String key = getKeyFromPath(dbxPath);
		DbxPathPermit entry;
		synchronized (lock) {
			entry = pool.get(key);
			if (entry == null) {
				OSLog.d(LOG_TAG, "[" + key + "]  was NOT located in the Pool. Creating new DbxPathPermit");
				entry = new DbxPathPermit(dbxPath);
				pool.put(key, entry);
			} else {
				OSLog.d(LOG_TAG, "[" + key + "]  was located in the Pool.");
			}
		}

		Map<String, DbxPathPermit> threadSemaphores = threadLocal.get();

		if (threadSemaphores.containsKey(key)) {
			OSLog.d(LOG_TAG, "[" + dbxPath + "]  was located on the Thread " + threadRepresentation
					+ " Lock was already aqcuired and will NOT acquire a new permit.");
		} else {
			OSLog.d(LOG_TAG, "[" + dbxPath + "]  was NOT located on the Thread " + threadRepresentation
					+ " Acquiring new permit.");
			// The entry is recorded before blocking, so a release on this thread while it waits
			// cannot happen, and a later acquire on this thread treats the path as held.
			threadSemaphores.put(key, entry);
			if (entry.semaphore.availablePermits() == 0) {
				OSLog.w(LOG_TAG, "[" + key + "]  has no permits available. Will BLOCK until interupted");
			}
			// Uninterruptible, so interrupting the thread does not end the wait; it returns only
			// once another thread releases.
			entry.semaphore.acquireUninterruptibly();
		}
		OSLog.d(LOG_TAG, "acquire:COMPLETE [" + dbxPath + "] Thread : " + threadRepresentation);
	}

	/**
	 * Keys are upper-cased, so paths differing only in letter case share one permit.
	 */
	private String getKeyFromPath(DbxPath dbxPath) {
		return dbxPath.toString().toUpperCase();
	}

	/**
	 * Releases only if this thread recorded the path in acquire; a call from any other thread, or
	 * a second call, is ignored.
	 */
	public void release(DbxPath dbxPath) {
		String threadRepresentation = "[" + Thread.currentThread().getName() + " : " + Thread.currentThread().getId()
				+ "]";
		OSLog.d(LOG_TAG, "release:BEGIN [" + dbxPath + "] Thread : " + threadRepresentation);
		String key = getKeyFromPath(dbxPath);
		DbxPathPermit entry;
		synchronized (lock) {
			entry = pool.get(key);
			Map<String, DbxPathPermit> threadSemaphores = threadLocal.get();
			if (!threadSemaphores.containsKey(key)) {
				OSLog.d(LOG_TAG, "[" + dbxPath + "]  was not located on the Thread : " + threadRepresentation
						+ " The permit will NOT be RELEASED.");
			} else {
				OSLog.d(LOG_TAG, "[" + dbxPath + "]  was located on the Thread : " + threadRepresentation
						+ " The permit is being RELEASED.");
				// The permit comes from the thread's own map, not the pool, so it is still
				// released correctly after logout has cleared the pool.
				entry = threadSemaphores.remove(key);
				entry.semaphore.release();
			}
		}
		OSLog.d(LOG_TAG, "release:COMPLETE [" + dbxPath + "] Thread : " + threadRepresentation);
	}

	@Override
	public void logout(Context ctx) {
		// Only permits that are free and have no waiting threads are dropped from the pool; permits
		// threads currently hold stay, so a later acquire of the same path still waits on them.
		DbxPathSemaphore instance = DbxPathSemaphore.SingletonHandle.instance;
		synchronized (instance.lock) {
			Iterator<DbxPathPermit> it = instance.pool.values().iterator();
			while (it.hasNext()) {
				Semaphore semaphore = it.next().semaphore;
				if (semaphore.availablePermits() > 0 && !semaphore.hasQueuedThreads()) {
					it.remove();
				}
			}
		}
	}
}
