/*
 * Holds one stored entry mapped by greenDAO: plain columns, encrypted name, file name and icon URL
 * bytes with decrypted copies cached in transient fields, and relations that load lazily through
 * an attached DaoSession. The plaintext setters encrypt through CryptoUtils, and the byte setters
 * clear the matching cache, so the next read decrypts the new ciphertext. The decrypted file name
 * decides the DocumentType and whether attachments apply. Field values are found by matching the
 * template's ItemFields to this item's FieldValue list by field name. Saving, deleting and web
 * form creation go through a PersistenceCallback, which is taken from the category when none is
 * set.
 */
package com.solsanor.onesafe.persistence;

import android.graphics.Bitmap;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.crypto.CryptoUtils;
import com.solsanor.onesafe.crypto.InvalidPasswordException;
import com.solsanor.onesafe.crypto.PassphraseStrength;
import com.solsanor.onesafe.crypto.UnknownDeviceIdException;
import com.solsanor.onesafe.install.Installation;
import com.solsanor.onesafe.persistence.dao.DaoSession;
import com.solsanor.onesafe.persistence.dao.FieldValueDao;
import com.solsanor.onesafe.persistence.dao.ItemDao;
import com.solsanor.onesafe.utils.AppUtils;
import com.solsanor.onesafe.utils.Constants;
import com.solsanor.onesafe.utils.OSLog;
import com.solsanor.onesafe.utils.ObjectUtils;
import com.solsanor.onesafe.utils.StringUtils;

import de.greenrobot.dao.DaoException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The item is its own PropertyChangeListener so that edits to a password FieldValue can drop the
 * cached strength score. As an MD5StringGenerator it supplies the text that merge digests to
 * decide whether two items differ.
 */
public class Item extends BaseEntity implements PropertyChangeListener, CryptoUtils.MD5StringGenerator {

	private static final long serialVersionUID = -1237489232264968299L;

	/**
	 * merge forces status to STATUS_EXISTING after copying, whatever status the source had.
	 */
	public static final int STATUS_CREATE = 0;
	public static final int STATUS_EXISTING = 1;
	public static final int STATUS_DUPLICATE = 3;

	/**
	 * Only Image, PDF and Video override supports; every other constant returns false from it.
	 * getDocumentType picks StandardCard, NotSupported, the scan variants and Other from the file
	 * name itself, not through supports.
	 */
	public enum DocumentType {
		StandardCard,
		NotSupported,
		Backup,
		Image {
			@Override
			public boolean supports(String extension) {
				return "JPG".equalsIgnoreCase(extension) || "PNG".equalsIgnoreCase(extension);
			}
		},
		ScanImage,
		ScanDoubleImage,
		PDF {
			@Override
			public boolean supports(String extension) {
				return "PDF".equalsIgnoreCase(extension);
			}
		},
		Video {
			// The instance initializer fills this list once per enum load from
			// Constants.FILE_EXTENSIONS_VIDEO.
			private final List<String> videoExtensions = new ArrayList<>();

			{
				Collections.addAll(videoExtensions, Constants.FILE_EXTENSIONS_VIDEO);
			}

			@Override
			public boolean supports(String extension) {
				// The extension is upper-cased before lookup, so only entries stored in upper case
				// in the constants can match; a null extension returns false.
				return extension != null && videoExtensions.contains(extension.toUpperCase());
			}
		},
		Other;

		public boolean supports(final String extension) {
			return false;
		}
	}

	private String tmpId;
	private boolean selected = false;

	/**
	 * Becomes true the first time setBitmap is called, and nothing shown here sets it back to
	 * false.
	 */
	private boolean Dbitmap = false;

	public String getTmpId() {
		return tmpId;
	}

	public void setTmpId(String tmpId) {
		this.tmpId = tmpId;
	}

	public boolean isDbitmap() {
		return Dbitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap imageBitmap) {
		Dbitmap = true;
		bitmap = imageBitmap;
	}

	/**
	 * Database primary key; it stays null until the row is stored or loaded, and merge never
	 * copies it.
	 */
	private Long id;
	private Boolean customBackground;
	private Integer status;
	private Integer deviceAvailability;
	private Float allOrder;
	private Date createDate;
	private Float favOrder;
	private Float order;
	private Double count;
	private String backgroundImage;
	private String categoryName;
	private String configTypeGroup;
	private String configTypeName;
	private String currentOpenedTab;
	private String customBackgroundUrl;
	private String description;
	private String encryptDevice;
	private String isDefault;
	private Boolean favorite;
	private String itemId;
	private String previewSection;
	private String searchCriteria;
	private String templateItemName;
	private String xibName;
	private String defaultIcon;
	private String itemIdAtCreation;
	private byte[] encFileName;
	private byte[] encItemName;
	private byte[] encIconUrl;
	private Boolean isPackageFile;
	private Long typeId;
	private Long previewSetId;
	private Integer openingCount;
	private Date lastOpeningDate;

	private long categoryId;

	private String searchName;

	/**
	 * Transient, so it is lost on serialization and is not part of the stored row.
	 */
	private transient boolean isProtected;

	/**
	 * Starts at 0 for items built with the no-argument or id constructors and at 1 for rows loaded
	 * through the full constructor; incVersion moves it in steps of 10.
	 */
	private int version;

	/**
	 * Cached ItemDao taken from the session; refresh throws when it is null.
	 */
	private transient ItemDao myDao;

	/**
	 * Each to-one relation keeps the key it was loaded for, so a getter reloads only when the id
	 * column has changed since the last load or set.
	 */
	private Type type;
	private Long type__resolvedKey;

	private PreviewSet previewSet;
	private Long previewSet__resolvedKey;

	private Category category;
	private Long category__resolvedKey;

	/**
	 * A CopyOnWriteArrayList lets callers iterate while another thread appends, such as
	 * getWebFormFieldValues adding new web form values, without a ConcurrentModificationException.
	 */
	private CopyOnWriteArrayList<FieldValue> fieldValues;
	private List<ItemField> itemFields;
	private List<FieldSection> sections;
	private transient DaoSession daoSession;

	/**
	 * Plaintext caches for the three encrypted columns; the matching setEnc* setter nulls each one
	 * so the next getter decrypts again.
	 */
	private transient String itemName;
	private transient String iconUrl;
	private transient String fileName;

	// cached computed score for password strength
	private transient Integer passwordStrength;

	/**
	 * Set through setBitmap, which also raises Dbitmap.
	 */
	private Bitmap bitmap;
	/**
	 * merge and copy carry this flag over from the source item.
	 */
	private boolean saveImage;

	/**
	 * create item instance with random uuid
	 */
	public static Item createInstance() {
		Item result = new Item();
		// One UUID feeds both ids: itemId gets the upper-case form and itemIdAtCreation the
		// lower-case form that UUID.toString returns, so for example "ab12-..." becomes "AB12-..."
		// in itemId.
		UUID dUuid = UUID.randomUUID();
		result.setItemId(dUuid.toString().toUpperCase());
		result.setItemIdAtCreation(dUuid.toString());
		Date now = new Date();
		result.setCreateDate(now);
		result.setModifiedDate(now);
		result.setLastOpeningDate(now);
		// Replaces the device id that the no-argument constructor just read from Installation with
		// the one from ApplicationPreferences.
		result.setEncryptDevice(ApplicationPreferences.getEntityDeviceId());
		return result;
	}

	/**
	 * Stamps the current installation's device id so that new items record which device encrypted
	 * them.
	 */
	public Item() {
		this.encryptDevice = Installation.getInstance().getDeviceId().toString();
	}

	/**
	 * Leaves encryptDevice null and version at 0, unlike the other constructors.
	 */
	public Item(Long id) {
		this.id = id;
	}

	/**
	 * Used when loading a row; every column is copied in and version is set to 1.
	 */
	public Item(Long id, Boolean customBackground, Integer status, Integer deviceAvailability, Float allOrder, Date createDate,
			Float favOrder, Date modifiedDate, Float order, Double count, String backgroundImage, String categoryName,
			String configTypeGroup, String configTypeName, String currentOpenedTab, String customBackgroundUrl, String description,
			String encryptDevice, String isDefault, Boolean favorite, String itemId, String previewSection, String searchCriteria,
			String templateItemName, String xibName, String defaultIcon, String itemIdAtCreation, byte[] encFileName, byte[] encItemName,
			byte[] encIconUrl, Boolean isPackageFile, Long typeId, Long previewSetId, long categoryId, Integer openingCount,
			Date lastOpeningDate) {
		this.id = id;
		this.customBackground = customBackground;
		this.status = status;
		this.deviceAvailability = deviceAvailability;
		this.allOrder = allOrder;
		this.createDate = createDate;
		this.favOrder = favOrder;
		this.modifiedDate = modifiedDate;
		this.order = order;
		this.count = count;
		this.backgroundImage = backgroundImage;
		this.categoryName = categoryName;
		this.configTypeGroup = configTypeGroup;
		this.configTypeName = configTypeName;
		this.currentOpenedTab = currentOpenedTab;
		this.customBackgroundUrl = customBackgroundUrl;
		this.description = description;
		this.encryptDevice = encryptDevice;
		this.isDefault = isDefault;
		this.favorite = favorite;
		this.itemId = itemId;
		this.previewSection = previewSection;
		this.searchCriteria = searchCriteria;
		this.templateItemName = templateItemName;
		this.xibName = xibName;
		this.defaultIcon = defaultIcon;
		this.itemIdAtCreation = itemIdAtCreation;
		this.encFileName = encFileName;
		this.encItemName = encItemName;
		this.encIconUrl = encIconUrl;
		this.isPackageFile = isPackageFile;
		this.typeId = typeId;
		this.previewSetId = previewSetId;
		this.openingCount = openingCount;
		this.lastOpeningDate = lastOpeningDate;
		this.categoryId = categoryId;
		this.version = 1;
	}

	/**
	 * Builds an item carrying only a search name, with no ids or device set.
	 */
	public Item(String localSearchName) {
		this.searchName = localSearchName;
	}

	/**
	 * Must be called before any lazy relation getter or refresh, or those throw DaoException;
	 * passing null detaches the item again.
	 */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
		myDao = daoSession != null ? daoSession.getItemDao() : null;
	}

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Boolean getCustomBackground() {
		return customBackground;
	}

	/**
	 * Turning the custom background off also drops the encrypted icon URL and its cached plaintext
	 * through setEncIconUrl; null or true leaves the icon untouched.
	 */
	public void setCustomBackground(Boolean customBackground) {
		this.customBackground = customBackground;
		if (customBackground != null && !customBackground) {
			setEncIconUrl(null);
		}
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getDeviceAvailability() {
		return deviceAvailability;
	}

	public void setDeviceAvailability(Integer deviceAvailability) {
		this.deviceAvailability = deviceAvailability;
	}

	public Float getAllOrder() {
		return allOrder;
	}

	public void setAllOrder(Float allOrder) {
		this.allOrder = allOrder;
	}

	@Override
	public Date getCreateDate() {
		return createDate;
	}

	@Override
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Float getFavOrder() {
		return favOrder;
	}

	public void setFavOrder(Float favOrder) {
		this.favOrder = favOrder;
	}

	public Float getOrder() {
		return order;
	}

	public void setOrder(Float order) {
		this.order = order;
	}

	public Double getCount() {
		return count;
	}

	public void setCount(Double count) {
		this.count = count;
	}

	public String getBackgroundImage() {
		return backgroundImage;
	}

	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getConfigTypeGroup() {
		return configTypeGroup;
	}

	public void setConfigTypeGroup(String configTypeGroup) {
		this.configTypeGroup = configTypeGroup;
	}

	public String getConfigTypeName() {
		return configTypeName;
	}

	public void setConfigTypeName(String configTypeName) {
		this.configTypeName = configTypeName;
	}

	public String getCurrentOpenedTab() {
		return currentOpenedTab;
	}

	public void setCurrentOpenedTab(String currentOpenedTab) {
		this.currentOpenedTab = currentOpenedTab;
	}

	public String getCustomBackgroundUrl() {
		return customBackgroundUrl;
	}

	public void setCustomBackgroundUrl(String customBackgroundUrl) {
		this.customBackgroundUrl = customBackgroundUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String getEncryptDevice() {
		return encryptDevice;
	}

	public void setEncryptDevice(String encryptDevice) {
		this.encryptDevice = encryptDevice;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

	public Boolean getFavorite() {
		return favorite;
	}

	public void setFavorite(Boolean favorite) {
		this.favorite = favorite;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getPreviewSection() {
		return previewSection;
	}

	public void setPreviewSection(String previewSection) {
		this.previewSection = previewSection;
	}

	public String getSearchCriteria() {
		return searchCriteria;
	}

	public void setSearchCriteria(String searchCriteria) {
		this.searchCriteria = searchCriteria;
	}

	public String getTemplateItemName() {
		return templateItemName;
	}

	public void setTemplateItemName(String templateItemName) {
		this.templateItemName = templateItemName;
	}

	public String getXibName() {
		return xibName;
	}

	public void setXibName(String xibName) {
		this.xibName = xibName;
	}

	public String getDefaultIcon() {
		return defaultIcon;
	}

	public void setDefaultIcon(String defaultIcon) {
		this.defaultIcon = defaultIcon;
	}

	public String getItemIdAtCreation() {
		return itemIdAtCreation;
	}

	public void setItemIdAtCreation(String itemIdAtCreation) {
		this.itemIdAtCreation = itemIdAtCreation;
	}

	public byte[] getEncFileName() {
		return encFileName;
	}

	/**
	 * Clearing fileName forces getFileName to decrypt the new bytes instead of returning a stale
	 * name.
	 */
	public void setEncFileName(byte[] encFileName) {
		this.encFileName = encFileName;
		this.fileName = null;
	}

	public byte[] getEncItemName() {
		return encItemName;
	}

	public void setEncItemName(byte[] encItemName) {
		this.encItemName = encItemName;
		this.itemName = null;
	}

	public byte[] getEncIconUrl() {
		return encIconUrl;
	}

	public void setEncIconUrl(byte[] encIconUrl) {
		this.encIconUrl = encIconUrl;
		this.iconUrl = null;
	}

	public Boolean getIsPackageFile() {
		return isPackageFile;
	}

	public void setIsPackageFile(Boolean isPackageFile) {
		this.isPackageFile = isPackageFile;
	}

	public Long getTypeId() {
		return typeId;
	}

	public void setTypeId(Long typeId) {
		this.typeId = typeId;
	}

	public Long getPreviewSetId() {
		return previewSetId;
	}

	public void setPreviewSetId(Long previewSetId) {
		this.previewSetId = previewSetId;
	}

	/**
	 * A null count is replaced by 0 and stored, so the field is no longer null after the first
	 * read.
	 */
	public Integer getOpeningCount() {
		if (openingCount == null) {
			openingCount = 0;
		}
		return openingCount;
	}

	public void setOpeningCount(Integer openingCount) {
		this.openingCount = openingCount;
	}

	public Date getLastOpeningDate() {
		return lastOpeningDate;
	}

	public void setLastOpeningDate(Date lastOpeningDate) {
		this.lastOpeningDate = lastOpeningDate;
	}

	public long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

	/** To-one relationship, resolved on first access. */
	public Type getType() {
		// When typeId is null, the resolved key is also left null, so the load runs again on every
		// call.
		Long __key = this.typeId;
		if (type__resolvedKey == null || !type__resolvedKey.equals(__key)) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			Type typeNew = daoSession.getTypeDao().load(__key);
			// Only the assignment is synchronized; the load runs outside the lock, so two threads
			// may both load and the later one's result stays.
			synchronized (this) {
				type = typeNew;
				type__resolvedKey = __key;
			}
		}
		return type;
	}

	public void setType(Type type) {
		synchronized (this) {
			this.type = type;
			typeId = type == null ? null : type.getId();
			type__resolvedKey = typeId;
		}
	}

	/** To-one relationship, resolved on first access. */
	public PreviewSet getPreviewSet() {
		Long __key = this.previewSetId;
		if (previewSet__resolvedKey == null || !previewSet__resolvedKey.equals(__key)) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			PreviewSet previewSetNew = daoSession.getPreviewSetDao().load(__key);
			synchronized (this) {
				previewSet = previewSetNew;
				previewSet__resolvedKey = __key;
			}
		}
		return previewSet;
	}

	public void setPreviewSet(PreviewSet previewSet) {
		synchronized (this) {
			this.previewSet = previewSet;
			previewSetId = previewSet == null ? null : previewSet.getId();
			previewSet__resolvedKey = previewSetId;
		}
	}

	/** To-one relationship, resolved on first access. */
	public Category getCategory() {
		// The primitive key is boxed to a Long so that equals can compare it with the stored
		// resolved key.
		long __key = this.categoryId;
		if (category__resolvedKey == null || !category__resolvedKey.equals(__key)) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			Category categoryNew = daoSession.getCategoryDao().load(__key);
			synchronized (this) {
				category = categoryNew;
				category__resolvedKey = __key;
			}
		}
		return category;
	}

	/**
	 * categoryId is a primitive long with a not-null constraint, so a null category is rejected
	 * before any state changes.
	 */
	public void setCategory(Category category) {
		if (category == null) {
			throw new DaoException("To-one property 'categoryId' has not-null constraint; cannot set to-one to null");
		}
		synchronized (this) {
			this.category = category;
			categoryId = category.getId();
			category__resolvedKey = categoryId;
		}
	}

	/** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
	public List<FieldValue> getFieldValues() {
		// The query runs outside the lock and the inner null check keeps the first list stored, so
		// concurrent first calls may query twice but all return the same list.
		if (fieldValues == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			FieldValueDao targetDao = daoSession.getFieldValueDao();
			// The DAO result is copied into a CopyOnWriteArrayList, so later adds go to this
			// cached list only and do not write to the database.
			CopyOnWriteArrayList<FieldValue> fieldValuesNew = new CopyOnWriteArrayList<>(targetDao._queryItem_FieldValues(id));
			synchronized (this) {
				if (fieldValues == null) {
					fieldValues = fieldValuesNew;
				}
			}
		}
		return fieldValues;
	}

	/** Resets a to-many relationship, making the next get call to query for a fresh result. */
	public synchronized void resetFieldValues() {
		fieldValues = null;
	}

	/** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
	public List<ItemField> getItemFields() {
		if (itemFields == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			List<ItemField> itemFieldsNew = daoSession.getItemFieldDao()._queryItem_ItemFields(id);
			synchronized (this) {
				if (itemFields == null) {
					itemFields = itemFieldsNew;
				}
			}
		}
		return itemFields;
	}

	/** Resets a to-many relationship, making the next get call to query for a fresh result. */
	public synchronized void resetItemFields() {
		itemFields = null;
	}

	/** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
	public List<FieldSection> getSections() {
		if (sections == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			List<FieldSection> sectionsNew = daoSession.getFieldSectionDao()._queryItem_Sections(id);
			synchronized (this) {
				if (sections == null) {
					sections = sectionsNew;
				}
			}
		}
		return sections;
	}

	/** Resets a to-many relationship, making the next get call to query for a fresh result. */
	public synchronized void resetSections() {
		sections = null;
	}

	/**
	 * Convenient call for {@link AbstractDao#refresh(Object)}.
	 * Data changes made to the entity outside of greenDAO won't be reflected in the entity as long as it is being attached to a session.
	 * But by calling refresh, these changes become visible and aspects of the entity stored in the session (e.g. relations) are removed; they
	 * will be re-read/queried from the database on demand.
	 * If the entity was already removed from the database, a DaoException is thrown.
	 */
	public void refresh() {
		// Requires a DaoSession set through __setDaoSession; items built by hand and never
		// attached throw here.
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.refresh(this);
	}

	/**
	 * Decrypts with getKey only while the cache is null; later calls reuse the cached plaintext
	 * until setEncFileName clears it.
	 */
	public String getFileName() throws CryptoException {
		if (fileName == null) {
			fileName = CryptoUtils.decryptDataToString(encFileName, getKey());
		}
		return fileName;
	}

	/**
	 * Encrypts with this item's getKey and stores the bytes through setEncFileName, which also
	 * clears the cached plaintext.
	 */
	public void setFileName(String fileName) throws UnknownDeviceIdException, InvalidPasswordException {
		setEncFileName(CryptoUtils.encryptStringToData(fileName, getKey()));
	}

	public String getIconUrl() throws CryptoException {
		if (iconUrl == null) {
			iconUrl = CryptoUtils.decryptDataToString(encIconUrl, getKey());
		}
		return iconUrl;
	}

	/**
	 * A null or empty URL clears the icon and sets customBackground to false; a non-empty URL sets
	 * it to true. An image URL and the custom background flag therefore change together.
	 */
	public void setIconUrl(String iconUrl) throws UnknownDeviceIdException, InvalidPasswordException {
		if (StringUtils.hasLength(iconUrl)) {
			setEncIconUrl(CryptoUtils.encryptStringToData(iconUrl, getKey()));
			setCustomBackground(true);
		} else {
			setEncIconUrl(null);
			setCustomBackground(false);
		}
	}

	/**
	 * Same caching rule as getFileName, keyed on encItemName.
	 */
	public String getItemName() throws CryptoException {
		if (itemName == null) {
			itemName = CryptoUtils.decryptDataToString(encItemName, getKey());
		}
		return itemName;
	}

	public void setItemName(String itemName) throws UnknownDeviceIdException, InvalidPasswordException {
		setEncItemName(CryptoUtils.encryptStringToData(itemName, getKey()));
	}

	/**
	 * Examples traced through the branches: an empty name gives StandardCard; ".pdf" has its dot
	 * at index 0, so there is no extension and it gives NotSupported; "report." has an empty
	 * extension and gives NotSupported; "scan_1.jpg" gives ScanImage; "notes.txt" gives Other.
	 */
	public DocumentType getDocumentType() throws CryptoException {
		String filename = getFileName();
		DocumentType result = DocumentType.NotSupported;

		if (!StringUtils.hasText(filename)) {
			result = DocumentType.StandardCard;
		} else {
			int i = filename.lastIndexOf(".");

			String extension = null;

			// Requiring i > 0 means a name whose only dot is the first character has no extension.
			if (i > 0) {
				extension = filename.substring(i + 1);
			}

			if (!StringUtils.hasText(extension)) {
				result = DocumentType.NotSupported;
			} else {
				if (DocumentType.Image.supports(extension)) {
					// "scanDoubleFace" is tested first because it also contains "scan"; in the
					// other order every double scan would be classified as ScanImage.
					if (filename.contains("scanDoubleFace")) {
						result = DocumentType.ScanDoubleImage;
					} else if (filename.contains("scan")) {
						result = DocumentType.ScanImage;
					} else {
						result = DocumentType.Image;
					}
				} else if (DocumentType.PDF.supports(extension)) {
					result = DocumentType.PDF;
				} else if (DocumentType.Video.supports(extension)) {
					result = DocumentType.Video;
				} else if (isDocumentTypeOther(extension)) {
					result = DocumentType.Other;
				}
			}

		}
		return result;
	}

	private boolean isDocumentTypeOther(String extension) {
		// every remaining extension is treated as other
		return true;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getSearchName() {
		return searchName;
	}

	public void setSearchName(String searchName) {
		this.searchName = searchName;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(final int version) {
		this.version = version;
	}

	/**
	 * Each call adds 10, so an item loaded at version 1 reads 11 after one call and 21 after two.
	 */
	public void incVersion() {
		this.version += 10;
	}

	public boolean isProtected() {
		return isProtected;
	}

	public void setProtected(boolean isProtected) {
		this.isProtected = isProtected;
	}

	/**
	 * Check to see if the item supports attachments.
	 * 
	 * @return <code>True</code> if the item supports attachments <code>False</code> otherwise.
	 */
	public boolean supportsAttachments() {
		// A decryption failure leaves type null, so the item is reported as not supporting
		// attachments instead of throwing.
		DocumentType type = null;
		try {
			type = getDocumentType();
		} catch (CryptoException ex) {
			// Do nothing
		}
		return (type != null && type != DocumentType.StandardCard && type != DocumentType.NotSupported);
	}

	/**
	 * Retrieve the value of a field associated to an item, given it's type.
	 *
	 * @param type
	 *            The field type you're interested into
	 * @return Its value or null if not found, or not set
	 */
	public FieldValue getFieldValueByType(final FieldType type) {

		// Field definitions come from the config store by templateItemName; the first one whose
		// FieldType matches is then looked up among this item's values by field name.
		final List<ItemField> itemFields = PersistenceManager.getConfigInstance().loadItemFieldsForTemplateItemName(getTemplateItemName());
		for (final ItemField itemField : itemFields) {
			if (type == FieldType.valueOf(itemField)) {
				return getFieldValueFor(itemField);
			}
		}
		return null;
	}

	/**
	 * Retrieve the value of a field associated to an item, regarding to its field name. This method is trivial in some cases but if the same value can
	 * be associated with 2 types of field, it can be useful.
	 *
	 * @param localFieldName
	 *            The field name you're interested into
	 * @return Its value or null if not found, or not set
	 */
	public FieldValue getFieldValueByFieldName(final String localFieldName) {

		// localFieldName must be non-null because equals is called on it; matching is exact and
		// case-sensitive.
		final List<ItemField> itemFields = PersistenceManager.getConfigInstance().loadItemFieldsForTemplateItemName(getTemplateItemName());
		for (final ItemField itemField : itemFields) {
			if (localFieldName.equals(itemField.getFieldName())) {
				return getFieldValueFor(itemField);
			}
		}
		return null;
	}

	/**
	 * Retrieve the value of a field associated to an item, regarding to its field value name. This method is trivial in some cases but if the same
	 * value can be associated with 2 types of field, it can be useful.
	 *
	 * @param fieldName
	 *            The field name you're interested into
	 * @return Its value or null if not found
	 */
	public FieldValue getFieldValueByFieldValueName(final String fieldName) {
		// Searches this item's own values directly without consulting the template; fieldName must
		// be non-null.
		for (final FieldValue value : getFieldValues()) {
			if (fieldName.equals(value.getFieldName())) {
				return value;
			}
		}
		return null;
	}

	/**
	 * Retrieve the FieldValue for the specified ItemField.
	 */
	private FieldValue getFieldValueFor(final ItemField itemField) {
		// Returns the first value whose field name equals the definition's name; a value with a
		// null field name would fail on equals here.
		for (final FieldValue value : getFieldValues()) {
			if (value.getFieldName().equals(itemField.getFieldName())) {
				return value;
			}
		}

		return null;
	}

	/**
	 * Calculate the passphrase strength of an item.
	 * @return the passphrase strength, 0 if the password field is not found, or null if it cannot be computed.
	 */
	public Integer getPasswordStrength() {
		// null means not yet computed, so a CryptoException result is stored as null and the
		// computation is tried again on the next call. A missing password field caches 0.
		if (passwordStrength == null) {
			passwordStrength = 0;
			FieldValue fv = getFieldValueByType(FieldType.Password);
			if (fv != null) {
				try {
					passwordStrength = PassphraseStrength.scorePassphrase(fv.getStringContent());
				}
				catch (CryptoException e) {
					passwordStrength = null;
				}
			}
		}
		return passwordStrength;
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Expects the event's new value to be a FieldValue; the cached score is cleared only when
		// the template defines that field as a Password type, so the next getPasswordStrength
		// rescores it.
		FieldValue fieldValue = ((FieldValue) event.getNewValue());
		final ItemField itemField = PersistenceManager.getConfigInstance().loadItemField(templateItemName, fieldValue.getFieldName());
		if (itemField != null) {
			if (FieldType.valueOf(itemField) == FieldType.Password) {
				// password fieldValue has changed so reset of strength
				passwordStrength = null;
			}
		}
	}

	/** (non-Javadoc)
	 * @see com.solsanor.onesafe.crypto.CryptoUtils.MD5StringGenerator#getStringForMD5() */
	@Override
	public String getStringForMD5() {
		// merge passes both items to CryptoUtils.getMd5Digest, which takes this
		// MD5StringGenerator. Fields left out of this string, such as itemId, id, categoryId,
		// currentOpenedTab, deviceAvailability, openingCount and createDate, can differ without
		// merge treating the items as different.
		return "[" + "description=" + description + ", " + "order=" + order + ", " + "encryptDevice=" + encryptDevice + ", "
				+ "itemIdAtCreation=" + itemIdAtCreation + ", " + "status=" + status + ", " + "searchCriteria=" + searchCriteria + ", "
				+ "backgroundImage=" + backgroundImage + ", " + "customBackground=" + customBackground + ", " + "favOrder=" + favOrder + ", "
				+ "favorite=" + favorite + ", " + "templateItemName=" + templateItemName + ", " + "configTypeName=" + configTypeName + ", "
				+ "isDefault=" + isDefault + ", " + "allOrder=" + allOrder + ", " + "xibName=" + xibName + ", "
				+ "encFileName=" + ", " + "previewSection=" + previewSection + ", " + "typeId =" + typeId + ", " + "previewSetId =" + previewSetId
				+ ", " + "encFileName =" + Arrays.toString(encFileName) + ", " + "encItemName=" + Arrays.toString(encItemName) + ", "
				+ "encIconUrl=" + Arrays.toString(encIconUrl) + ", " + "categoryName=" + categoryName + ", " + "modifiedDate=" + modifiedDate
				+ ", " + "lastOpeningDate=" + lastOpeningDate + "]";
	}

	/** (non-Javadoc)
	 * @see java.lang.Object#toString() */
	@Override
	public String toString() {
		return "FaItem [itemId=" + itemId + ", description=" + description + ", order=" + order + ", encryptDevice=" + encryptDevice
				+ ", itemIdAtCreation=" + itemIdAtCreation + ", status=" + status + ", searchCriteria=" + searchCriteria + ", backgroundImage="
				+ backgroundImage + ", customBackground=" + customBackground + ", favOrder=" + favOrder + ", favorite=" + favorite
				+ ", templateItemName=" + templateItemName + ", configTypeName=" + configTypeName + ", isDefault=" + isDefault + ", allOrder="
				+ allOrder + ", xibName=" + xibName + ", currentOpenedTab=" + currentOpenedTab + ", encFileName=" + ", previewSection="
				+ previewSection + ", typeId =" + typeId + ", previewSetId =" + previewSetId + ", encFileName =" + Arrays.toString(encFileName)
				+ ", encItemName=" + Arrays.toString(encItemName) + ", encIconUrl=" + Arrays.toString(encIconUrl) + ", categoryName="
				+ categoryName + ", categoryId=" + categoryId + ", modifiedDate=" + modifiedDate + ", lastOpeningDate=" + lastOpeningDate + "]";
	}

	/**
	 * Includes the raw encrypted bytes of every field value, so a change to any field content
	 * changes the result. The list is copied into a queue first and then iterated as a snapshot.
	 */
	public String getStringForThumb() {
		StringBuilder returnString = new StringBuilder();
		returnString.append("[" + "description=" + description + ", " + "backgroundImage=" + backgroundImage + ", " + "customBackground="
				+ customBackground + ", " + "templateItemName=" + templateItemName + ", " + "xibName=" + xibName + ", "
				+ "previewSection=" + previewSection + ", "
				+ "typeId =" + typeId + ", " + "previewSetId =" + previewSetId + ", " + "encFileName =" + Arrays.toString(encFileName) + ", "
				+ "encItemName=" + Arrays.toString(encItemName) + ", " + "encIconUrl=" + Arrays.toString(encIconUrl) + ", " + "categoryName="
				+ categoryName);
		Iterable<FieldValue> fieldValues = new ConcurrentLinkedQueue<FieldValue>(getFieldValues());
		for (FieldValue value : fieldValues) {
			returnString.append(", ").append(Arrays.toString(value.getEncStringContent()));
		}
		returnString.append("]");
		return returnString.toString();
	}

	/**
	 * Merge this object with another one (See getStringForMD5 for list of fields to be merged).
	 * <ul>
	 * <li>The source item id is not copied from the srcAppItem to the destination, on merge, the id must remain the same</li>
	 * <li>Update itemIdAtCreation from ItemId</li>
	 * <li>Update status to 1</li>
	 * <li><b>WARNING</b> Could not set key or id attribute</li>
	 * </ul>
	 * 
	 * @param source
	 *            the source to merge into the current object.
	 * @param force
	 *            do update value event if MD5 does not differ.
	 * @return false if items are identical, otherwise true
	 */
	private boolean merge(Item source, boolean force) {
		// The digest comparison happens before anything is copied. The return value reports that
		// difference even when force copies identical items, so copy returns false for matching
		// sources.
		boolean different = !Arrays.equals(CryptoUtils.getMd5Digest(this), CryptoUtils.getMd5Digest(source));
		// Optimization : only if item are different
		if (force || different) {
			OSLog.v(LOG_TAG, "Performing merge - source id: [" + source.getItemId() + "]  destination id: [" + this.getItemId() + "]");

			// Merging the attributes
			this.setImage(source.getImage());
			this.description = source.description;
			this.order = source.order;
			this.status = source.status;
			this.deviceAvailability = source.deviceAvailability;
			this.searchCriteria = source.searchCriteria;
			this.backgroundImage = source.backgroundImage;
			this.customBackground = source.customBackground;
			this.favOrder = source.favOrder;
			this.favorite = source.favorite;
			this.templateItemName = source.templateItemName;
			this.configTypeName = source.configTypeName;
			this.isDefault = source.isDefault;
			this.allOrder = source.allOrder;
			this.xibName = source.xibName;
			this.defaultIcon = source.defaultIcon;
			this.currentOpenedTab = source.currentOpenedTab;
			this.categoryName = source.categoryName;
			this.previewSection = source.previewSection;
			this.typeId = source.typeId;
			this.previewSetId = source.previewSetId;
			this.categoryId = source.categoryId;
			// The destination keeps its own itemId and records the source's itemId as its creation
			// id.
			this.itemIdAtCreation = source.itemId;
			this.saveImage = source.saveImage;
			this.modifiedDate = source.modifiedDate;
			this.lastOpeningDate = source.lastOpeningDate;
			this.openingCount = source.openingCount;

			// A source without an encrypt device clears ours, so when both are null the
			// encryptDevice check below treats them as equal and the ciphertext is copied
			// unchanged.
			if (!StringUtils.hasText(source.getEncryptDevice())) {
				this.encryptDevice = null;
			}

			// Runs after status was copied from the source, so the copied status is always
			// replaced by STATUS_EXISTING.
			setStatus(STATUS_EXISTING);

			// Merging the encrypted attributes
			if (ObjectUtils.equal(this.encryptDevice, source.encryptDevice)) {
				this.encItemName = source.encItemName;
				this.encIconUrl = source.encIconUrl;
				this.encFileName = source.encFileName;
				this.itemName = null;
				this.iconUrl = null;
				this.fileName = null;
			} else {
				// Rencrypt using this key
				try {
					this.setFileName(source.getFileName());
					this.setItemName(source.getItemName());
					this.setIconUrl(source.getIconUrl());
				} catch (Exception ex) {
					OSLog.e(LOG_TAG, "Exception during duplicate operation", ex);
					// The plain columns above are already overwritten when this is thrown, so the
					// destination is left partly merged.
					throw new IllegalStateException("Unable to re-encrypt item attributes", ex);
				}
			}
		}
		return different;
	}

	/**
	 * Copies only when the MD5 digests differ; returns true when they differed.
	 */
	public boolean merge(Item source) {
		return merge(source, false);
	}

	/**
	 * Always copies; the result still says whether the digests differed.
	 */
	public boolean copy(Item source) {
		return merge(source, true);

	}

	/**
	 * Always copies and encrypts the three protected values with the given key instead of this
	 * item's key.
	 */
	public boolean copy(Item source, byte[] key) {
		return merge(source, true, key);

	}

	/**
	 * Unlike the two-argument merge, this form does not copy modifiedDate, lastOpeningDate or
	 * openingCount, and it always decrypts and re-encrypts, even when the encrypt devices match.
	 */
	private boolean merge(Item source, boolean force, byte[] key) {
		boolean different = !Arrays.equals(CryptoUtils.getMd5Digest(this), CryptoUtils.getMd5Digest(source));
		// Optimization : only if item are different
		if (force || different) {
			OSLog.v(LOG_TAG, "Performing merge - source id: [" + source.getItemId() + "]  destination id: [" + this.getItemId() + "]");

			// Merging the attributes
			this.setImage(source.getImage());
			this.description = source.description;
			this.order = source.order;
			this.status = source.status;
			this.deviceAvailability = source.deviceAvailability;
			this.searchCriteria = source.searchCriteria;
			this.backgroundImage = source.backgroundImage;
			this.customBackground = source.customBackground;
			this.favOrder = source.favOrder;
			this.favorite = source.favorite;
			this.templateItemName = source.templateItemName;
			this.configTypeName = source.configTypeName;
			this.isDefault = source.isDefault;
			this.allOrder = source.allOrder;
			this.xibName = source.xibName;
			this.defaultIcon = source.defaultIcon;
			this.currentOpenedTab = source.currentOpenedTab;
			this.categoryName = source.categoryName;
			this.previewSection = source.previewSection;
			this.typeId = source.typeId;
			this.previewSetId = source.previewSetId;
			this.categoryId = source.categoryId;
			this.itemIdAtCreation = source.itemId;
			this.saveImage = source.saveImage;

			if (!StringUtils.hasText(source.getEncryptDevice())) {
				this.encryptDevice = null;
			}

			setStatus(STATUS_EXISTING);

			// Merging the encrypted attributes

			// Rencrypt using this key
			try {
				// The source values are decrypted with the source's own key; only the
				// re-encryption uses the supplied key.
				this.setFileName(source.getFileName(), key);
				this.setItemName(source.getItemName(), key);
				this.setIconUrl(source.getIconUrl(), key);
			} catch (Exception ex) {
				OSLog.e(LOG_TAG, "Exception during duplicate operation", ex);
				throw new IllegalStateException("Unable to re-encrypt item attributes", ex);
			}
		}
		return different;
	}

	@Override
	public PersistenceCallback getCallback() {
		// When no callback is set, the category's callback is adopted and stored. A detached
		// item's DaoException is swallowed, so this can still return null.
		if (super.getCallback() == null) {
			Category category = null;
			try {
				category = this.getCategory();
			} catch (DaoException e) {
				/* do nothing */}
			if (category != null) {
				this.setCallback(category.getCallback());
			}
		}
		return super.getCallback();
	}

	/**
	 * Same as setItemName(String), but with a caller-supplied key instead of getKey.
	 */
	public void setItemName(String itemName, byte[] key) throws UnknownDeviceIdException, InvalidPasswordException {
		setEncItemName(CryptoUtils.encryptStringToData(itemName, key));
	}

	public void setFileName(String fileName, byte[] key) throws UnknownDeviceIdException, InvalidPasswordException {
		setEncFileName(CryptoUtils.encryptStringToData(fileName, key));
	}

	/**
	 * Follows the same customBackground rule as setIconUrl(String), encrypting with the supplied
	 * key.
	 */
	public void setIconUrl(String iconUrl, byte[] key) throws UnknownDeviceIdException, InvalidPasswordException {
		if (StringUtils.hasLength(iconUrl)) {
			setEncIconUrl(CryptoUtils.encryptStringToData(iconUrl, key));
			setCustomBackground(true);
		} else {
			setEncIconUrl(null);
			setCustomBackground(false);
		}
	}

	/**
	 * Gives the ItemImage a way back to its owning item through getEntity.
	 */
	private static class ItemEntityImageCallback implements EntityImage.Callback {
		private Item item;

		ItemEntityImageCallback(Item item) {
			this.item = item;
		}

		@Override
		public BaseEntity getEntity() {
			return item;
		}
	}

	@Override
	public String getEntityId() {
		// Entity identity is the UUID-based itemId, not the database id.
		return this.getItemId();
	}

	/**
	 * Produces a "title : name" line followed by one "translated field name : value" line per
	 * field; fields whose decrypted content has no text are skipped. Decryption errors propagate.
	 */
	public String toFormattedString() throws Exception {

		final StringBuilder builder = new StringBuilder();
		builder.append(AppUtils.getString(R.string.title));
		builder.append(" : ");
		builder.append(this.getItemName());
		builder.append(Constants.NEW_LINE);
		for (final FieldValue tmp : this.getFieldValues()) {
			if (StringUtils.hasText(tmp.getStringContent())) {
				builder.append(AppUtils.getTranslatedString(tmp.getFieldName()));
				builder.append(" : ");
				builder.append(tmp.getStringContent());
				builder.append(Constants.NEW_LINE);
			}
		}
		return builder.toString();
	}

	public String tourldString() throws CryptoException {
		// Returns null both when the template has no URL field and when the value is blank.
		final FieldValue fieldUrl = this.getFieldValueByType(FieldType.URL);
		if (fieldUrl != null && StringUtils.hasText(fieldUrl.getStringContent())) {
			return fieldUrl.getStringContent();
		}
		return null;
	}

	/**
	 * @see com.solsanor.onesafe.persistence.BaseEntity#getImage()
	 */
	@Override
	public EntityImage getImage() {
		// The image wrapper is created on first access and then reused, with a callback pointing
		// back to this item.
		if (super.getImage() == null) {
			super.setImage(new ItemImage(new ItemEntityImageCallback(this)));
		}
		return super.getImage();
	}

	/**
	 * @see com.solsanor.onesafe.persistence.BaseEntity#setImage(android.graphics.Bitmap)
	 */
	@Override
	public void setImage(Bitmap image) throws CryptoException {
		// Goes through getImage, so the wrapper is created first when needed.
		getImage().setBitmap(image);
	}

	/**
	 * Facility method which can be called only if the current object has already persisted. PersistenceCallback set and object id present.
	 */
	public void delete() {
		// getCallback may borrow the category's callback, so an item with no callback of its own
		// can still be deleted while it is attached to a session.
		if (getCallback() == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		getCallback().delete(this);
	}

	/**
	 * Facility method which can be called only if the current object has already persisted (update on the back) and setCallback has been called.
	 */
	public void update() {
		// Saves through the callback, not through myDao, so it works only after a callback was set
		// or found through the category.
		if (getCallback() == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		getCallback().save(this);
	}

	public boolean isSaveImage() {
		return saveImage;
	}

	public void setSaveImage(boolean saveImage) {
		this.saveImage = saveImage;
	}

	/**
	 * Load the first attachment linked to this item if exists.
	 */
	public Attachment loadAttachment1() throws CryptoException {
		// Uses the callback's persistence context, so a callback must be reachable.
		return PersistenceAdapter.getInstance(getCallback().getPersistenceContext()).loadAttachment1(this);
	}

	/**
	 * Load the second attachment linked to this item if exists.
	 */
	public Attachment loadAttachment2() throws CryptoException {
		return PersistenceAdapter.getInstance(getCallback().getPersistenceContext()).loadAttachment2(this);
	}

	/**
	 * Check if the specified string is present (case independent) in the item.
	 * 
	 * @param filter
	 * @return true if the item is confirmed to contain the filter, otherwise false.
	 */
	public boolean containString(String filter) {
		// Example: filter "Bank" matches an item named "my bank"; if the name does not match,
		// decrypted field contents are searched, skipping the Logo, Password and ImageButton
		// fields. A name decryption failure returns false, and any exception while reading a field
		// stops the scan and returns false.
		if (filter == null) {
			return false;
		} else {
			String filterLowercase = filter.toLowerCase();
			String itemNameLowercase = null;
			try {
				itemNameLowercase = this.getItemName();
				if (itemNameLowercase != null) {
					itemNameLowercase = itemNameLowercase.toLowerCase();
				}
			} catch (CryptoException e1) {
				OSLog.w(LOG_TAG, "some items may still be encrypted by an import");
				return false;
			}
			if (itemNameLowercase != null && itemNameLowercase.contains(filterLowercase)) {
				// contains the string in the item name -> quit the test
				return true;
			} else {
				// Look through item fields values
				if (this.getFieldValues() == null) {
					return false;
				} else {
					for (FieldValue fieldValue : this.getFieldValues()) {
						try {
							if (!fieldValue.getFieldName().equals("Logo")
									&& !fieldValue.getFieldName().equals("Password")
									&& !fieldValue.getFieldName().equals("ImageButton")
									&& fieldValue.getStringContent() != null
									&& fieldValue.getStringContent().toLowerCase().contains(filterLowercase)) {
								return true;
							}
						} catch (Exception e) {
							OSLog.w(LOG_TAG, "some items may still be encrypted by an import");
							break;
						}
					}
					return false;
				}
			}
		}
	}

	/**
	 * Looks up existing values and may build new ones, but never persists them.
	 */
	public List<FieldValue> getWebFormFieldValues(boolean shouldCreate) {
		return getWebFormFieldValues(shouldCreate, false);
	}

	/**
	 * Returns the web form field values, creating them from the template fields when none exist and shouldCreate is set.
	 */
	public List<FieldValue> getWebFormFieldValues(boolean shouldCreate, boolean async) {
		// Existing web form values are recognised by the "webform_" name prefix. New ones are
		// built only when none exist, the template is a web account template and shouldCreate is
		// true. With async false the built values are returned but neither saved nor added to the
		// item; with async true they are inserted, added to the cached list and the item is saved.
		List<FieldValue> fieldValues = new ArrayList<>();

		for (FieldValue fieldValue : getFieldValues()) {
			if (fieldValue.getFieldName() != null
					&& fieldValue.getFieldName().startsWith("webform_")) {
				fieldValues.add(fieldValue);
			}
		}
		if (fieldValues.size() == 0 && isBasedUponAWebTemplate() && shouldCreate) {
			fieldValues = createWebFormFieldValues();
			if (async) {
				PersistenceManager.getInstance(getCallback().getPersistenceContext()).insertOrReplaceFieldValuesInTx(fieldValues);
				getFieldValues().addAll(fieldValues);
				getCallback().save(this);
			}
		}

		return fieldValues;
	}

	/**
	 * Builds web form field values from the item's password and username fields.
	 */
	private List<FieldValue> createWebFormFieldValues() {
		// Needs both a "Url" and a "Password" field; without either the list comes back empty, and
		// "Username" is optional. For a URL with no stored mapping, the password copy is named
		// "webform_password" with form field name "password" and type "password". Decryption
		// failures end the build and return what was collected so far.
		OSLog.e(LOG_TAG, "Creating WebForm FieldValues....");
		List<FieldValue> fieldValues = new ArrayList<>();
		FieldMappingManager fieldMappingManager = DefaultFieldMappingManager.getInstance();
		try {
			FieldValue fieldValueUrl = this.getFieldValueByFieldName("Url");
			if (fieldValueUrl != null) {
				FieldValue fieldValuePassword = this.getFieldValueByFieldName("Password");
				if (fieldValuePassword != null) {
					// The parsed URL is preferred, and the raw content is used when it is null;
					// the result keys the field mapping lookups.
					String url = fieldValueUrl.getUrl();
					if (url == null) {
						url = fieldValueUrl.getStringContent();
					}
					String mappingForPassword = "password";
					if (fieldMappingManager.contains(url, "Password")) {
						mappingForPassword = fieldMappingManager.getMapping(url, "Password");
					}
					String fieldNamePassword = "webform_" + mappingForPassword;

					FieldValue fieldValuePasswordNew = PersistenceManager
							.getInstance(getCallback().getPersistenceContext()).createFieldValueInstance(this);
					fieldValuePasswordNew.setFormFieldName(mappingForPassword);
					fieldValuePasswordNew.setFieldName(fieldNamePassword);
					fieldValuePasswordNew.setStringContent(fieldValuePassword.getStringContent());
					fieldValuePasswordNew.setType("password");

					// The source password field is linked to the new web form name and saved
					// immediately, even though the new value itself is only persisted by the
					// caller.
					fieldValuePassword.setFormFieldMapping(fieldNamePassword);
					getCallback().save(fieldValuePassword);

					fieldValues.add(fieldValuePasswordNew);

					FieldValue fieldValueUserName = this.getFieldValueByFieldName("Username");
					if (fieldValueUserName != null) {
						String mappingForUsername = "username";
						if (fieldMappingManager.contains(url, "Username")) {
							mappingForUsername = fieldMappingManager.getMapping(url, "Username");
						}
						String fieldNameUsername = "webform_" + mappingForUsername;

						FieldValue fieldValueUserNameNew = PersistenceManager
								.getInstance(getCallback().getPersistenceContext()).createFieldValueInstance(this);
						fieldValueUserNameNew.setFormFieldName(mappingForUsername);
						fieldValueUserNameNew.setFieldName(fieldNameUsername);
						fieldValueUserNameNew.setStringContent(fieldValueUserName.getStringContent());
						fieldValueUserNameNew.setType("text");

						// The username field is linked and saved the same way as the password
						// field.
						fieldValueUserName.setFormFieldMapping(fieldNameUsername);
						getCallback().save(fieldValueUserName);

						fieldValues.add(fieldValueUserNameNew);
					}
				}
			}
		} catch (CryptoException e) {
			OSLog.e(LOG_TAG, "Exception occurred while creating WebFormFieldValues!", e);
		}

		return fieldValues;
	}

	public boolean isBasedUponAWebTemplate() {
		// Matches when some item in the web account preview set has an itemId equal to this item's
		// templateItemName; with no such preview set the answer is false.
		PreviewSet previewSet = PersistenceManager.getConfigInstance().getWebAccountPreviewSet();
		if (previewSet != null) {
			for (Item templateItem : previewSet.getItems()) {
				if (templateItem.getItemId().equals(this.getTemplateItemName())) {
					return true;
				}
			}
		}
		return false;
	}

}
