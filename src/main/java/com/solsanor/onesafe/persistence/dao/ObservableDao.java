/*
 * Wraps greenDAO's write operations so that each one fires a PropertyChangeSupport event named
 * after the operation once the superclass call returns. Listeners register for all events or for
 * one name. The event's new value is the entity, the key, a list of the batch's entities, or null
 * for deleteAll. The old value is always null. A write that throws fires no event.
 */
package com.solsanor.onesafe.persistence.dao;

import com.solsanor.onesafe.persistence.PersistenceListener;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A greenDAO DAO that tells {@link PropertyChangeListener}s about its writes, so that screens can
 * refresh when an entity changes. Each write fires an event named after it (the names of
 * {@link PersistenceListener}) once it succeeded, with the entity (or the list of entities, or the
 * key) as new value.
 */
public abstract class ObservableDao<T, K> extends AbstractDao<T, K> {

    /**
     * The event source is this DAO. Events reach listeners synchronously, on the thread that
     * performed the write.
     */
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    public ObservableDao(DaoConfig config) {
        super(config);
    }

    public ObservableDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(propertyName, listener);
    }

    private void fire(String event, Object value) {
        // The old value is null, so PropertyChangeSupport never drops an event as unchanged. This
        // holds even when the new value is null, as with deleteAll.
        changeSupport.firePropertyChange(event, null, value);
    }

    private static <E> List<E> toList(Iterable<E> entities) {
        // Copies the iterable once, so the same elements go to the write and to the event even if
        // the iterable can be walked only once.
        List<E> list = new ArrayList<E>();
        for (E entity : entities) {
            list.add(entity);
        }
        return list;
    }

    @Override
    public long insert(T entity) {
        long rowId = super.insert(entity);
        // Fired only after the insert returned, so listeners see the entity after the DAO has
        // written its key back.
        fire(PersistenceListener.INSERT, entity);
        return rowId;
    }

    @Override
    public long insertOrReplace(T entity) {
        long rowId = super.insertOrReplace(entity);
        fire(PersistenceListener.INSERT_OR_REPLACE, entity);
        return rowId;
    }

    @Override
    public void update(T entity) {
        super.update(entity);
        fire(PersistenceListener.UPDATE, entity);
    }

    @Override
    public void delete(T entity) {
        super.delete(entity);
        fire(PersistenceListener.DELETE, entity);
    }

    @Override
    public void deleteByKey(K key) {
        super.deleteByKey(key);
        // Only the key is sent, not an entity.
        fire(PersistenceListener.DELETE_BY_KEY, key);
    }

    @Override
    public void deleteAll() {
        super.deleteAll();
        // deleteAll has no entity to send, so the new value is null.
        fire(PersistenceListener.DELETE_ALL, null);
    }

    @Override
    public void insertInTx(Iterable<T> entities, boolean setPrimaryKey) {
        List<T> list = toList(entities);
        super.insertInTx(list, setPrimaryKey);
        fire(PersistenceListener.INSERT_IN_TX, list);
    }

    @Override
    public void insertOrReplaceInTx(Iterable<T> entities, boolean setPrimaryKey) {
        List<T> list = toList(entities);
        super.insertOrReplaceInTx(list, setPrimaryKey);
        fire(PersistenceListener.INSERT_OR_REPLACE_IN_TX, list);
    }

    @Override
    public void updateInTx(Iterable<T> entities) {
        List<T> list = toList(entities);
        super.updateInTx(list);
        fire(PersistenceListener.UPDATE_IN_TX, list);
    }

    @Override
    public void deleteInTx(Iterable<T> entities) {
        List<T> list = toList(entities);
        super.deleteInTx(list);
        fire(PersistenceListener.DELETE_IN_TX, list);
    }

    @Override
    public void deleteInTx(T... entities) {
        // The varargs form goes through the Iterable overload, so it fires one DELETE_IN_TX event
        // rather than one per entity.
        deleteInTx(Arrays.asList(entities));
    }
}
