/*
 * One titled group of a sectioned list (e.g. the template sets of one type section in the new
 * item screen): its entries, the store they come from and the string id of its title.
 */
package com.solsanor.onesafe.ui;

import com.solsanor.onesafe.persistence.PersistenceContext;

import java.util.List;

public class GroupContainer<T> {

    private final List<T> list;
    private final PersistenceContext persistenceContext;
    private Integer titleId;

    public GroupContainer(List<T> list, PersistenceContext persistenceContext) {
        this.list = list;
        this.persistenceContext = persistenceContext;
    }

    /**
     * @return the entries of the group
     */
    public List<T> getList() {
        return list;
    }

    /**
     * @return the store the entries come from, may be null
     */
    public PersistenceContext getPersistenceContext() {
        return persistenceContext;
    }

    /**
     * @return the string resource id of the group title, may be null
     */
    public Integer getTitleId() {
        return titleId;
    }

    /**
     * @param titleId the string resource id of the group title, may be null
     */
    public void setTitleId(Integer titleId) {
        this.titleId = titleId;
    }
}
