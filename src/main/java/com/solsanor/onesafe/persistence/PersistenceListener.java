/*
 * Names the property-change events a PersistenceListener receives for database writes and loads.
 * Because the interface extends PropertyChangeListener, events arrive through propertyChange, and
 * a listener can compare the event's property name with these constants to tell which operation
 * fired.
 */
package com.solsanor.onesafe.persistence;

import java.beans.PropertyChangeListener;

/**
 * Common interface that describes the property change events that should be tracked when making dbwrites.
 *
 */
public interface PersistenceListener extends PropertyChangeListener {

    public static final String INSERT = "insert";
    public static final String UPDATE = "update";
    public static final String DELETE = "delete_variant";
    public static final String DELETE_BY_KEY = "deleteByKey";
    public static final String REFRESH = "refresh";
    public static final String DETACH = "detach";
    public static final String DELETE_ALL = "deleteAll";
    public static final String LOAD_ALL = "loadAll";
    public static final String LOAD_BY_ROW_ID = "loadByRowId";
    public static final String INSERT_OR_REPLACE = "insertOrReplace";
    public static final String INSERT_WITHOUT_SETTING_PK = "insertWithoutSettingPk";
    /**
     * The InTx names stand for batch forms of update, insert, insert-or-replace and delete, so a
     * listener that handles the single-entity forms must match these names as well.
     */
    public static final String UPDATE_IN_TX = "updateInTx";
    public static final String INSERT_IN_TX = "insertInTx";
    public static final String INSERT_OR_REPLACE_IN_TX = "insertOrReplaceInTx";
    public static final String DELETE_IN_TX = "deleteInTx";
    
}
