/*
 * Sends entity persistence operations to a PListAdapter chosen from the adapter's
 * PersistenceContext and the entity's runtime class. getInstance caches one adapter per context
 * name, so contexts that share a name share the first adapter created. Every operation looks up
 * the PListAdapter again and forwards to it. The attachment methods, loadImage and getFileSize
 * allow a null PListAdapter, while persist, remove and load call it without a check.
 */
package com.solsanor.onesafe.persistence;

import android.graphics.Bitmap;

import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.io.OsFileInfo;
import com.solsanor.onesafe.persistence.file.PListAdapter;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class PersistenceAdapter {

    private static final String LOG_TAG = PersistenceAdapter.class.getSimpleName();

    /**
     * Keyed by context name, not by context object, so a later context with a name already present
     * gets the adapter bound to the earlier context.
     */
    private static final Map<String, PersistenceAdapter> INSTANCES = new HashMap<String, PersistenceAdapter>();
    
    protected PersistenceContext persistenceContext;

    protected PersistenceAdapter(PersistenceContext persistenceContext) {
        this.persistenceContext = persistenceContext;
    }

    /**
     * Creates the adapter on the first request for a name and returns the cached one afterwards; a
     * null context throws NullPointerException.
     */
    public final static PersistenceAdapter getInstance(PersistenceContext persistenceContext) {
        if (!PersistenceAdapter.INSTANCES.containsKey(persistenceContext.getName())) {
            PersistenceAdapter.INSTANCES.put(persistenceContext.getName(), new PersistenceAdapter(persistenceContext));
        }
        return PersistenceAdapter.INSTANCES.get(persistenceContext.getName());
    }

    public void persist(BaseEntity entity, boolean isLastEvent) throws CryptoException {
        PListAdapter adapter = getAdapter(entity);
        adapter.persist(entity, isLastEvent);
    }

    public void remove(BaseEntity entity, boolean isLastEvent) {
        PListAdapter adapter = getAdapter(entity);
        adapter.remove(entity, isLastEvent);
    }

    /**
     * The entity is a plain Object here, since getAdapter only needs its class; the boolean result
     * comes straight from the PListAdapter.
     */
    public boolean load(InputStream source, Object entity) throws Exception {
        PListAdapter adapter = getAdapter(entity);
        return adapter.load(source, entity);
    }

    public Bitmap loadImage(BaseEntity entity) throws CryptoException {
        PListAdapter adapter = getAdapter(entity);
        // If createInstance returns null, the result is null rather than an exception; the two
        // attachment loaders below follow the same rule.
        return adapter != null ? adapter.loadImage(entity) : null;
    }

    public Attachment loadAttachment1(BaseEntity entity) throws CryptoException {
        PListAdapter adapter = getAdapter(entity);
        return adapter != null ? adapter.loadAttachment1(entity) : null;
    }

    public Attachment loadAttachment2(BaseEntity entity) throws CryptoException {
        PListAdapter adapter = getAdapter(entity);
        return adapter != null ? adapter.loadAttachment2(entity) : null;
    }

    public void saveAttachment1(BaseEntity entity, Attachment attachment, boolean isLastEvent) throws CryptoException {
        PListAdapter adapter = getAdapter(entity);
        if (adapter != null) {
            adapter.saveAttachment1(entity, attachment, isLastEvent);
        }
    }

    /**
     * Same as the overload above, but also passes encryptedImage on to the PListAdapter.
     */
    public void saveAttachment1(BaseEntity entity, Attachment attachment, boolean isLastEvent, byte[]  encryptedImage) throws CryptoException {
        PListAdapter adapter = getAdapter(entity);
        if (adapter != null) {
            adapter.saveAttachment1(entity, attachment, isLastEvent, encryptedImage);
        }
    }

    public void saveAttachment2(BaseEntity entity, Attachment attachment, boolean isLastEvent) throws CryptoException {
        PListAdapter adapter = getAdapter(entity);
        if (adapter != null) {
            adapter.saveAttachment2(entity, attachment, isLastEvent);
        }
    }

    /**
     * Returns 0 when there is no PListAdapter or no file info; otherwise it returns the size
     * reported by OsFileInfo.
     */
    public long getFileSize(BaseEntity entity) {
        long size = 0;

        PListAdapter adapter = getAdapter(entity);
        if (adapter != null) {
            OsFileInfo fileInfo = adapter.getFileInfo(entity);
            if (fileInfo != null) {
                size = fileInfo.getSize();
            }
        }

        return size;
    }

    /**
     * Resolved on every call from the context and the entity's runtime class; nothing is cached at
     * this level.
     */
    protected PListAdapter getAdapter(Object entity) {
        return PListAdapter.createInstance(persistenceContext, entity.getClass());
    }
}
