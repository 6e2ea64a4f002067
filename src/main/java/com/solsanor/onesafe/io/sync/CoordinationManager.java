/*
 * Keeps one coordination hub per persistence context name, each holding two consumer lists, one
 * for local and one for remote file events. Callers get a hub through getInstance, register
 * consumers on either side, and later call notify with a side, an event and a file handle to fan
 * the event out to that side's consumers. On logout the hub empties both lists and drops itself
 * from the shared map, so the next getInstance for that name builds a fresh one.
 */
package com.solsanor.onesafe.io.sync;

import android.content.Context;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.persistence.PersistenceContext;
import com.solsanor.onesafe.utils.OSLog;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CoordinationManager implements OneSafe.ApplicationLifecycleListener {
    private static final String LOG_TAG = CoordinationManager.class.getSimpleName();
    private PersistenceContext persistenceContext;

    // Coordination Callbacks :
    private List<CoordinationConsumer> localSystemConsumers;
    private List<CoordinationConsumer> remoteSystemConsumers;

    /**
     * Each new manager registers itself as an application lifecycle listener so that logout can
     * tear it down; only getInstance calls this constructor.
     */
    private CoordinationManager(PersistenceContext context) {
        this.persistenceContext = context;
        this.localSystemConsumers = Collections.synchronizedList(new ArrayList<CoordinationConsumer>());
        this.remoteSystemConsumers = Collections.synchronizedList(new ArrayList<CoordinationConsumer>());
        OneSafe.INSTANCE.addApplicationLifecycleListener(this);
    }

    /**
     * Returns the manager for the context's name, creating it under the map's lock so two threads
     * cannot both build one for the same name. Lookup is by name only: a second context with an
     * equal name gets the manager created for the first, whose stored context stays the first one.
     */
    public static CoordinationManager getInstance(PersistenceContext context) {
        synchronized (SingletonHolder.managers) {
            if (!SingletonHolder.managers.containsKey(context.getName())) {
                OSLog.w(LOG_TAG, "registering new PersistenceContext : " + context);
                CoordinationManager manager = new CoordinationManager(context);
                OSLog.w(LOG_TAG, "Adding new RemoteCoordinationConsumer for : " + context);
                SingletonHolder.managers.put(context.getName(), manager);
            }
        }
        return SingletonHolder.managers.get(context.getName());
    }

    public static boolean contains(PersistenceContext context) {
        return SingletonHolder.managers.containsKey(context.getName());
    }

    public void notify(System system, CoordinationEvent event, FileHandle fileHandle) {
        // Iterates over a copy: copying a synchronized list takes its lock, and consumers may then
        // add or remove themselves during onEventNotify without disturbing the loop.
        for (CoordinationConsumer consumer : new ArrayList<>(getConsumersForSystem(system))) {
            consumer.onEventNotify(event, fileHandle);
        }
    }

    /**
     * Any value other than LOCAL, including null, selects the remote list.
     */
    private List<CoordinationConsumer> getConsumersForSystem(System system) {
        return system == System.LOCAL ? this.localSystemConsumers : this.remoteSystemConsumers;
    }

    public boolean addLocalConsumer(CoordinationConsumer consumer) {
        OSLog.d(LOG_TAG, "Registering a new Local Consumer for PersistenceContext: [{0}]", this.persistenceContext);
        return getConsumersForSystem(System.LOCAL).add(consumer);
    }

    public boolean addRemoteConsumer(CoordinationConsumer consumer) {
        OSLog.d(LOG_TAG, "Registering a new Remote Consumer for PersistenceContext: [{0}]", this.persistenceContext);
        return getConsumersForSystem(System.REMOTE).add(consumer);
    }

    public boolean removeLocalConsumer(CoordinationConsumer consumer) {
        return getConsumersForSystem(System.LOCAL).remove(consumer);
    }

    public boolean removeRemoteConsumer(CoordinationConsumer consumer) {
        return getConsumersForSystem(System.REMOTE).remove(consumer);
    }

    public PersistenceContext getPersistenceContext() {
        return persistenceContext;
    }

    @Override
    public String toString() {
        return "CoordinationManager [persistenceContext=" + persistenceContext + "]";
    }

    @Override
    public void logout(Context context) {
        // Both lists are emptied before the map entry is removed, so a caller still holding this
        // instance can call notify, but no consumer receives anything.
        this.localSystemConsumers.clear();
        this.remoteSystemConsumers.clear();
        SingletonHolder.managers.remove(this.persistenceContext.getName());
    }

    private static class SingletonHolder {
        private static Map<String, CoordinationManager> managers = new ConcurrentHashMap<>();
    }

    /**
     * Inside this class the name System means this enum, so java.lang.System would need its full
     * name here.
     */
    public enum System {
        LOCAL, REMOTE
    }
}
