/*
 * Abstract manager for entity images held as bitmaps, reached as one shared instance whose
 * concrete type is LruImageManager. Callers fetch, store, refresh and remove images per
 * BaseEntity, load assets and resources, and start image, thumbnail, preview or card loads that
 * deliver their results through a BitmapCallback. Interested code subscribes through a
 * PropertyChangeSupport, either to every change or to one ChangeEvent. As an application lifecycle
 * listener, it must also implement logout.
 */
package com.solsanor.onesafe.graphics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.persistence.BaseEntity;
import com.solsanor.onesafe.persistence.Item;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class ImageManager implements OneSafe.ApplicationLifecycleListener {

    protected static final String LOG_TAG = ImageManager.class.getSimpleName();

    /**
     * Each constant's name() is the property name under which per-event listeners are registered.
     */
    public enum ChangeEvent {
        REMOVE, REMOVE_THUMBNAIL, LOAD_THUMBNAIL, LOAD_PREVIEW, PUT, PUT_THUMBNAIL, PUT_PREVIEW, REFRESH;
    }

    /**
     * The instance is created when this holder class is first initialized, which happens on the
     * first getInstance call; JVM class initialization runs once, even with concurrent callers.
     */
    private static class SingletonHolder {
        private static final ImageManager INSTANCE = new LruImageManager();
    }

    public static ImageManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Because the source is this manager, getSource() on every event fired through it returns the
     * manager.
     */
    protected PropertyChangeSupport changeSupport = new PropertyChangeSupport( this );

    /**
     * Package-private, so only classes in this package can subclass it.
     */
    ImageManager() {
    }

    public void addEntityImageListener( PropertyChangeListener listener ) {
        changeSupport.addPropertyChangeListener( listener );
    }

    /**
     * This listener receives only events whose property name equals changeEvent.name(), for
     * example "PUT"; listeners added without an event receive all events.
     */
    public void addEntityImageListener( ChangeEvent changeEvent, PropertyChangeListener listener ) {
        changeSupport.addPropertyChangeListener( changeEvent.name(), listener );
    }

    public void removeEntityImageListener( PropertyChangeListener listener ) {
        changeSupport.removePropertyChangeListener( listener );
    }

    /**
     * Removal needs the same event and listener pair; the unnamed overload does not remove a
     * registration made for a specific event.
     */
    public void removeEntityImageListener( ChangeEvent changeEvent, PropertyChangeListener listener ) {
        changeSupport.removePropertyChangeListener( changeEvent.name(), listener );
    }

    public abstract Bitmap getResource( int resourceId );

    public abstract Bitmap getResource( Resources resources, int resourceId );

    public abstract Bitmap getFromAssets( String fileName );

    public abstract int getFromAssetcolor( String fileName );

    public abstract Bitmap get( BaseEntity e ) throws Exception;

    public abstract void refresh( BaseEntity e );

    public abstract Bitmap put( BaseEntity e, Bitmap bitmap );

    public abstract Bitmap putPreview( BaseEntity e, Bitmap bitmap );

    public abstract Bitmap putThumbnail( BaseEntity e, Bitmap bitmap );

    public abstract Bitmap remove( BaseEntity e );

    public abstract Bitmap removeThumbnail( BaseEntity e );

    public abstract void deleteThumbnails();

    public abstract void loadImage( final BaseEntity e,
                                    final String imageId,
                                    final BitmapCallback bitmapCallback );

    public abstract void loadThumbnail( final BaseEntity e,
                                        final String imageId,
                                        final BitmapCallback bitmapCallback );

    public abstract void loadPreview( final BaseEntity e, String imageId, final BitmapCallback bitmapCallback );

    public abstract void loadCard( Item e, String imageId, BitmapCallback currentRequest, Context applicationContext );

    @Override
    public abstract void logout( Context context );

    /**
     * Receives the bitmap together with the imageId and entity it was requested for, so the caller
     * can match each result to its request.
     */
    public interface BitmapCallback {

        void setIconImage( final Bitmap bitmap, final String imageId, final BaseEntity entity );
    }

}
