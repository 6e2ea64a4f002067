/*
 * Builds and saves an editable copy of a stored item. A new item starts with a random upper-case
 * UUID, id -1 and status 0. The copy constructor instead loads everything from the given item
 * through merge(). Type, preview set, item fields and template defaults are looked up by id in the
 * config store. Edits stay on this object until save(). On first save, save() creates a backing
 * item and places it after the last item of its category. persist() then writes this copy into the
 * backing item in one transaction and reloads this copy from it.
 */
package com.solsanor.onesafe.ui;

import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.persistence.AllItemsCategory;
import com.solsanor.onesafe.persistence.BaseEntity;
import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.persistence.EntityImage;
import com.solsanor.onesafe.persistence.FieldValue;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.persistence.ItemField;
import com.solsanor.onesafe.persistence.PersistenceContext;
import com.solsanor.onesafe.persistence.PersistenceManager;
import com.solsanor.onesafe.persistence.PreviewSet;
import com.solsanor.onesafe.persistence.Type;
import com.solsanor.onesafe.utils.OSLog;
import com.solsanor.onesafe.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Editable copy of an item. Changes are kept on this instance and written to the
 * underlying item when {@link #save()} is called.
 */
public class ICItem extends Item {
    private static final String LOG_TAG = "ICITEM";

    private static final long serialVersionUID = 6969187555511593463L;

    private static final String GENERIC_TEMPLATE = "0-GENERIC";

    /**
     * Stored item that this copy reads from and writes to; set by the copy constructor, or created
     * on the first save() of a new item.
     */
    private Item existingItem;

    /**
     * False for a new item until its first save(); true for copies of existing items, which makes
     * save() update existingItem instead of creating one.
     */
    private boolean edit;

    /**
     * Created lazily by getFieldValues(); merge() refills it from existingItem and persist()
     * writes every entry.
     */
    private List<FieldValue> fieldValues;

    /**
     * Held as an object rather than only an id, because persist() hands it to the backing item and
     * resets its item list.
     */
    private Category category;


    /**
     * New unsaved item: gets a fresh upper-case UUID, the current date as creation date and this
     * device's encryption id, and registers itself with the context's PersistenceManager.
     */
    public ICItem(PersistenceContext persistenceContext) {
        super();
        setItemId(UUID.randomUUID().toString().toUpperCase());
        setCreateDate(new Date());

        PersistenceManager persistenceManager = PersistenceManager.getInstance(persistenceContext);

        persistenceManager.addCallback(this);
        setEncryptDevice(ApplicationPreferences.getEntityDeviceId());
        // Id -1 and status 0 hold until save(); the Long constructor replaces the id right after
        // this.
        setId(-1l);
        setStatus(0);
    }

    public ICItem(Long id, PersistenceContext persistenceContext) {
        this(persistenceContext);
        setId(id);
    }

    /**
     * Creates an editable copy of an existing item.
     *
     * @param item edited item
     */
    public ICItem(Item item) {
        // A copy needs a source item; all later steps read from existingItem.
        if (item == null) {
            throw new IllegalArgumentException("Item cannot be null!");
        }
        this.existingItem = item;
        this.edit = true;
        setCategory(item.getCategory());

        merge();
    }

    /**
     * Reloads this item's properties and field values from the existing item.
     */
    private void merge() {
        if (existingItem != null) {
            setCallback(existingItem.getCallback());
        }
        setId(existingItem.getId());
        setItemId(existingItem.getItemId());
        setEncryptDevice(existingItem.getEncryptDevice());
        setCreateDate(existingItem.getCreateDate());
        setModifiedDate(existingItem.getModifiedDate());
        setLastOpeningDate(existingItem.getLastOpeningDate());
        setOpeningCount(existingItem.getOpeningCount());
        // Remaining item properties come from Item's own merge, after the dates and counters
        // copied above.
        super.merge(existingItem);

        // Points the image back at this copy, so image work resolves to the edited object rather
        // than to the stored item.
        getImage().setCallback(new EntityImage.Callback() {
            @Override
            public BaseEntity getEntity() {
                return ICItem.this;
            }
        });

        // ensure that field values are properly reloaded
        existingItem.resetFieldValues();
        getFieldValues().clear();
        getFieldValues().addAll(existingItem.getFieldValues());
    }

    @Override
    public Type getType() {
        return PersistenceManager.getConfigInstance().loadType(getTypeId());
    }

    @Override
    public void setType(Type type) {
        // A null type is ignored and the current type id is kept; the same holds for
        // setPreviewSet.
        if (type != null) {
            setTypeId(type.getId());
        }
    }

    @Override
    public PreviewSet getPreviewSet() {
        return PersistenceManager.getConfigInstance().loadPreviewSet(getPreviewSetId());
    }

    @Override
    public void setPreviewSet(PreviewSet previewSet) {
        if (previewSet != null) {
            setPreviewSetId(previewSet.getId());
        }
    }

    @Override
    public Category getCategory() {
        return category;
    }

    @Override
    public void setCategory(Category category) {
        // A null category clears the object but leaves the previous category id in place.
        if (category != null) {
            setCategoryId(category.getId());
        }
        this.category = category;
    }

    @Override
    public List<FieldValue> getFieldValues() {
        if (fieldValues == null) {
            fieldValues = new ArrayList<>();
        }
        return fieldValues;
    }

    @Override
    public void delete() {
        if (existingItem != null) {
            // Deletes the stored item, not this copy; an unsaved new item has nothing to delete
            // and is only logged.
            PersistenceManager.getInstance(getCallback().getPersistenceContext()).delete(existingItem);
        } else {
            OSLog.e(LOG_TAG, "delete_variant called when reference was null!");
        }
    }

    @Override
    public void save() {
        // First save of a new item: requires a category, since its max order sets the position.
        // Example: if the category's highest item order is 4.0, the item gets order 5.0, and
        // likewise one past the maximum across all items.
        if (!edit) {
            existingItem = PersistenceManager
                    .getInstance(getCallback().getPersistenceContext())
                    .createItemInstance();
            existingItem.setItemId(getItemId());
            setOrder(getCategory().getMaxItemOrder() + 1f);
            setAllOrder(AllItemsCategory.getInstance().getMaxItemOrder() + 1f);
            edit = true; // saved once: later saves update the same item
        }
        persist();
    }

    private void persist() {
        final PersistenceManager persistenceManager = PersistenceManager.getInstance(getCallback()
                .getPersistenceContext());
        persistenceManager.runInTx(new Runnable() {
            @Override
            public void run() {
                // Copies this object's state onto the stored item, then sets category, type and
                // preview set ids explicitly and stamps the modification time.
                existingItem.merge(ICItem.this);
                existingItem.setCategory(category);
                existingItem.setTypeId(getTypeId());
                existingItem.setPreviewSetId(getPreviewSetId());
                Date modificationDate = new Date();
                existingItem.setModifiedDate(modificationDate);

                // The item row is written before its field values, which are then re-pointed at
                // the stored item, because createFieldValue attaches new values to this copy.
                persistenceManager.insertOrReplace(existingItem, false);

                for (FieldValue fv : getFieldValues()) {
                    fv.setItem(existingItem);
                }
                persistenceManager.insertOrReplaceFieldValuesInTx(getFieldValues());

                // The category's cached item list is reset so it picks up the new or changed item.
                category.resetItems();
                if (isSaveImage()) {
                    getImage().setCallback(existingItem.getImage().getCallback());
                    existingItem.setSaveImage(isSaveImage());
                }

                // Reloads this copy from the just-written item so ids, dates and field values
                // match storage before the final write.
                ICItem.this.merge();

                persistenceManager.insertOrReplace(existingItem, true);
            }
        });
    }

    /**
     * update opening count and last opening date
     */
    public void updateOpeningDate() {
        // Needs a stored item: works only on a copy or after save(). Example: an opening count of
        // 3 becomes 4 with the current date as last opening.
        existingItem.setLastOpeningDate(new Date());
        existingItem.setOpeningCount(existingItem.getOpeningCount() + 1);
        final PersistenceManager persistenceManager = PersistenceManager.getInstance(getCallback()
                .getPersistenceContext());
        persistenceManager.runInTx(new Runnable() {
            @Override
            public void run() {
                persistenceManager.insertOrReplace(existingItem, true);
            }
        });
    }

    /**
     * get preview linked to item
     *
     * @return preview linked to item (identified by type id)
     */
    public Item getPreview() {
        return PersistenceManager.getConfigInstance().loadPreviewForTypeId(getTypeId());
    }

    /**
     * set item properties from template/preview
     *
     * @param id preview id
     */
    public void setPreview(Long id) {
        Item item = PersistenceManager.getConfigInstance().loadItem(id);
        setPreview(item);
    }

    /**
     * set item properties from template/preview
     *
     * @param preview preview
     */
    public void setPreview(Item preview) {
        try {
            // The name is taken from the preview only when its section is not "0-GENERIC" and its
            // name is not "GENERIC_PICTURE". Any exception in this check keeps the current name;
            // the other properties below are always copied.
            if (!isPreviewGeneric(preview) && !preview.getItemName().equals("GENERIC_PICTURE")) {
                // only non-generic previews give their name to the item
                setItemName(preview.getItemName());
            }
        } catch (Exception ex) {
            // nothing to do
        }

        setTypeId(preview.getTypeId());

        setPreviewSetId(preview.getPreviewSetId());
        // The preview's item id becomes the template name, which getItemFields and
        // createFieldValue use for their config lookups.
        setTemplateItemName(preview.getItemId());
        setBackgroundImage(preview.getBackgroundImage());
        setDefaultIcon(preview.getDefaultIcon());
        setXibName(preview.getXibName());
        setConfigTypeName(preview.getConfigTypeName());
    }

    private boolean isPreviewGeneric(Item preview) {
        return preview.getPreviewSection().equals(GENERIC_TEMPLATE);
    }

    @Override
    public List<ItemField> getItemFields() {
        List<ItemField> itemFields = PersistenceManager
                .getConfigInstance()
                .loadItemFieldsForTemplateItemName(getTemplateItemName());
        return itemFields;
    }

    /**
     * create a field value with specified field name and add it to current fieldValues
     *
     * @param fieldName field name
     * @param persist   whether to persist new FieldValue, or not.
     * @return created field value
     */
    public FieldValue createFieldValue(String fieldName, boolean persist) {
        FieldValue fv = new FieldValue();
        Date now = new Date();
        // The value is attached to this copy; persist() later moves it to the stored item.
        fv.setItem(this);

        fv.setCallback(this.getCallback());
        fv.setFieldName(fieldName);
        fv.setCreateDate(now);
        fv.setModifiedDate(now);

        // When persisting, the value is saved before the template defaults below are applied.
        if (persist) {
            PersistenceManager.getInstance(getCallback().getPersistenceContext()).save(fv);
        }
        getFieldValues().add(fv);

        // copy default values from the template's field value
        String templateItemName = getTemplateItemName();
        FieldValue fvConfig = PersistenceManager.getConfigInstance().findByItemIdAndFieldName(templateItemName,
                fieldName);
        // Only non-empty content, java path and url are copied from the template's value for the
        // same field name; a failure while copying leaves the remaining defaults unset.
        if (fvConfig != null) {
            try {
                String content = fvConfig.getStringContent();
                if (StringUtils.hasText(content)) {
                    fv.setStringContent(content);
                }
                String javaPath = fvConfig.getJavaPath();
                if (StringUtils.hasText(javaPath)) {
                    fv.setJavaPath(javaPath);
                }
                String url = fvConfig.getUrl();
                if (StringUtils.hasText(url)) {
                    fv.setUrl(url);
                }
            } catch (Exception e) {
            }
        }

        return fv;
    }

    @Override
    public void refresh() {
        if (existingItem != null) {
            // The stored item is reloaded from storage only for edited items; merge then refreshes
            // this copy either way.
            if (edit) {
                existingItem.refresh();
            }
            merge();
        }
    }
}
