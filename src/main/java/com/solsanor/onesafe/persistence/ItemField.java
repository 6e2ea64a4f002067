/*
 * Maps one row that describes a field of an item within a field section, with display and
 * main-info settings held as nullable strings and Float values. Its two to-one links, to the item
 * and to the field section, are loaded lazily from the DAO session and cached against the foreign
 * key they were loaded for. delete, update and refresh act directly through the entity's own DAO,
 * so __setDaoSession must have been called first; otherwise each throws DaoException.
 */
package com.solsanor.onesafe.persistence;

import com.solsanor.onesafe.persistence.dao.DaoSession;
import com.solsanor.onesafe.persistence.dao.FieldSectionDao;
import com.solsanor.onesafe.persistence.dao.ItemDao;
import com.solsanor.onesafe.persistence.dao.ItemFieldDao;

import de.greenrobot.dao.DaoException;

public class ItemField {

	private Long id;
	private Float order;
	private String fieldName;
	private String fieldType;
	private String keyboardType;
	private String masking;
	private String possibleValues;
	private Float mainInfoActionCopy;
	private Float mainInfoActionOpenUrl;
	private Float mainInfoActionShow;
	private Float mainInfoIsAvailable;
	private Float mainInfoLabelType;
	private Float mainInfoOrder;
	/**
	 * Foreign keys are primitive longs, so they hold 0 until set.
	 */
	private long itemId;
	private long fieldSectionId;

	/** Used to resolve relations */
	private transient DaoSession daoSession;

	/** Used for active entity operations. */
	private transient ItemFieldDao myDao;

	private Item item;
	/**
	 * Key the cached item was resolved for; getItem compares it with itemId on every call.
	 */
	private Long item__resolvedKey;

	private FieldSection fieldSection;
	/**
	 * Key the cached field section was resolved for; getFieldSection compares it with
	 * fieldSectionId on every call.
	 */
	private Long fieldSection__resolvedKey;

	public ItemField() {
	}

	public ItemField(Long id) {
		this.id = id;
	}

	/**
	 * Fills every column with the values given; both relations stay unresolved until first
	 * accessed.
	 */
	public ItemField(Long id, Float order, String fieldName, String fieldType,
			String keyboardType, String masking, String possibleValues,
			Float mainInfoActionCopy, Float mainInfoActionOpenUrl,
			Float mainInfoActionShow, Float mainInfoIsAvailable,
			Float mainInfoLabelType, Float mainInfoOrder, long itemId,
			long fieldSectionId) {
		this.id = id;
		this.order = order;
		this.fieldName = fieldName;
		this.fieldType = fieldType;
		this.keyboardType = keyboardType;
		this.masking = masking;
		this.possibleValues = possibleValues;
		this.mainInfoActionCopy = mainInfoActionCopy;
		this.mainInfoActionOpenUrl = mainInfoActionOpenUrl;
		this.mainInfoActionShow = mainInfoActionShow;
		this.mainInfoIsAvailable = mainInfoIsAvailable;
		this.mainInfoLabelType = mainInfoLabelType;
		this.mainInfoOrder = mainInfoOrder;
		this.itemId = itemId;
		this.fieldSectionId = fieldSectionId;
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
		// Without a session myDao is null, which makes delete, update and refresh throw.
		myDao = daoSession != null ? daoSession.getItemFieldDao() : null;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Float getOrder() {
		return order;
	}

	public void setOrder(Float order) {
		this.order = order;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public String getKeyboardType() {
		return keyboardType;
	}

	public void setKeyboardType(String keyboardType) {
		this.keyboardType = keyboardType;
	}

	public String getMasking() {
		return masking;
	}

	public void setMasking(String masking) {
		this.masking = masking;
	}

	public String getPossibleValues() {
		return possibleValues;
	}

	public void setPossibleValues(String possibleValues) {
		this.possibleValues = possibleValues;
	}

	public Float getMainInfoActionCopy() {
		return mainInfoActionCopy;
	}

	public void setMainInfoActionCopy(Float mainInfoActionCopy) {
		this.mainInfoActionCopy = mainInfoActionCopy;
	}

	public Float getMainInfoActionOpenUrl() {
		return mainInfoActionOpenUrl;
	}

	public void setMainInfoActionOpenUrl(Float mainInfoActionOpenUrl) {
		this.mainInfoActionOpenUrl = mainInfoActionOpenUrl;
	}

	public Float getMainInfoActionShow() {
		return mainInfoActionShow;
	}

	public void setMainInfoActionShow(Float mainInfoActionShow) {
		this.mainInfoActionShow = mainInfoActionShow;
	}

	public Float getMainInfoIsAvailable() {
		return mainInfoIsAvailable;
	}

	public void setMainInfoIsAvailable(Float mainInfoIsAvailable) {
		this.mainInfoIsAvailable = mainInfoIsAvailable;
	}

	public Float getMainInfoLabelType() {
		return mainInfoLabelType;
	}

	public void setMainInfoLabelType(Float mainInfoLabelType) {
		this.mainInfoLabelType = mainInfoLabelType;
	}

	public Float getMainInfoOrder() {
		return mainInfoOrder;
	}

	public void setMainInfoOrder(Float mainInfoOrder) {
		this.mainInfoOrder = mainInfoOrder;
	}

	/** Not-null value. */
	public long getItemId() {
		return itemId;
	}

	/**
	 * Not-null value; ensure this value is available before it is saved to the
	 * database.
	 */
	public void setItemId(long itemId) {
		this.itemId = itemId;
	}

	/** Not-null value. */
	public long getFieldSectionId() {
		return fieldSectionId;
	}

	/**
	 * Not-null value; ensure this value is available before it is saved to the
	 * database.
	 */
	public void setFieldSectionId(long fieldSectionId) {
		this.fieldSectionId = fieldSectionId;
	}

	/** To-one relationship, resolved on first access. */
	public Item getItem() {
		long __key = this.itemId;
		// Loads only when nothing has been resolved or itemId changed since; e.g. resolved for 3,
		// then setItemId(4), so row 4 is loaded. Whatever load returns, null included, is cached
		// under that key.
		if (item__resolvedKey == null || !item__resolvedKey.equals(__key)) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			ItemDao targetDao = daoSession.getItemDao();
			Item itemNew = targetDao.load(__key);
			// The load runs outside the lock; only storing the result together with its key is
			// synchronized, so the two change as a pair.
			synchronized (this) {
				item = itemNew;
				item__resolvedKey = __key;
			}
		}
		return item;
	}

	public void setItem(Item item) {
		if (item == null) {
			throw new DaoException(
					"To-one property 'itemId' has not-null constraint; cannot set to-one to null");
		}
		synchronized (this) {
			this.item = item;
			// Copies the item's id into both itemId and the resolved key, so a later getItem
			// returns this instance without loading; an item without an id fails when its Long is
			// unboxed.
			itemId = item.getId();
			item__resolvedKey = itemId;
		}
	}

	/** To-one relationship, resolved on first access. */
	public FieldSection getFieldSection() {
		long __key = this.fieldSectionId;
		// Same resolution rule as getItem, keyed on fieldSectionId.
		if (fieldSection__resolvedKey == null
				|| !fieldSection__resolvedKey.equals(__key)) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			FieldSectionDao targetDao = daoSession.getFieldSectionDao();
			FieldSection fieldSectionNew = targetDao.load(__key);
			synchronized (this) {
				fieldSection = fieldSectionNew;
				fieldSection__resolvedKey = __key;
			}
		}
		return fieldSection;
	}

	public void setFieldSection(FieldSection fieldSection) {
		if (fieldSection == null) {
			throw new DaoException(
					"To-one property 'fieldSectionId' has not-null constraint; cannot set to-one to null");
		}
		synchronized (this) {
			this.fieldSection = fieldSection;
			// Keeps fieldSectionId and the resolved key equal, so getFieldSection returns this
			// instance without loading.
			fieldSectionId = fieldSection.getId();
			fieldSection__resolvedKey = fieldSectionId;
		}
	}

	/** Convenient call for {@link AbstractDao#delete(Object)}. */
	public void delete() {
		// Unlike FieldValue, deletes through the entity's own DAO rather than through a parent's
		// callback.
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.delete(this);
	}

	/** Convenient call for {@link AbstractDao#update(Object)}. */
	public void update() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		// Writes the current column values through the entity's own DAO.
		myDao.update(this);
	}

	/**
	 * Convenient call for {@link AbstractDao#refresh(Object)}. Entity must
	 * attached to an entity context.
	 */
	public void refresh() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		// Reloads this entity's columns from the database through its own DAO.
		myDao.refresh(this);
	}
}
