/*
 * Keeps decoded bitmaps in memory-bounded LRU caches and fills them in two ways. The synchronous
 * path runs an ImageLoader on a thread pool and blocks on the result. The asynchronous path runs
 * AsyncTasks that hand the bitmap to a BitmapCallback when they finish. ImageLoaderFactory builds
 * a loader for an entity, asset path or resource and an image type, and the loader's key indexes
 * the cache. In-flight async tasks are tracked by request id, so a new request for an id cancels
 * the earlier one. Cache puts and removals are announced as changeSupport property events, and
 * logout clears caches, listeners and pending tasks.
 */
package com.solsanor.onesafe.graphics;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.persistence.BaseEntity;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.utils.FileUtils;
import com.solsanor.onesafe.utils.OSLog;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class LruImageManager extends ImageManager {

    private static String LOG_TAG = LruImageManager.class.getSimpleName();


    /**
     * The limit is in kilobytes, one sixteenth of the maximum heap; for example, a 256 MB heap
     * gives 262144 KB / 16 = 16384 KB.
     */
    private LruCache<String, Bitmap> imageCache = new LruCache<String, Bitmap>(getCacheSize(16)) {

        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // The cache size will be measured in kilobytes rather than number of items.
            return bitmap.getByteCount() / 1024;
        }
    };

    /**
     * Thumbnails get one eighth of the heap, twice the share of the other caches; a 256 MB heap
     * gives 32768 KB.
     */
    private LruCache<String, Bitmap> thumbnailCache = new LruCache<String, Bitmap>(getCacheSize(8)) {

        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // The cache size will be measured in kilobytes rather than number of items.
            return bitmap.getByteCount() / 1024;
        }
    };
    private LruCache<String, Bitmap> cardCache = new LruCache<String, Bitmap>(getCacheSize(16)) {

        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // The cache size will be measured in kilobytes rather than number of items.
            return bitmap.getByteCount() / 1024;
        }
    };
    private LruCache<String, Bitmap> previewCache = new LruCache<String, Bitmap>(getCacheSize(16)) {

        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // The cache size will be measured in kilobytes rather than number of items.
            return bitmap.getByteCount() / 1024;
        }
    };
    /**
     * The value returned by getFromAssetcolor; loadImage writes back whatever colour it is passed,
     * and the public load methods pass this same field.
     */
    private int imageColor = 0;

    /**
     * Used only by asyncPut, whose callers block on the future, so at most 20 synchronous loads
     * run at once and further ones queue.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(20);

    /**
     * Keyed by request id, so each id has at most one tracked task; a second request with the same
     * id replaces and cancels the first.
     */
    private Map<String, BitmapAsyncTask> tasks = Collections.synchronizedMap(new HashMap<String, BitmapAsyncTask>());
    private Map<String, BitmapAsyncTaskCard> tasksCard = Collections.synchronizedMap(new HashMap<String, BitmapAsyncTaskCard>());

    /**
     * Decoded once when the manager is built, so the application context must already be available
     * at construction.
     */
    private Bitmap imagePlaceholder = BitmapFactory.decodeResource(OneSafe.getAppContext().getResources(), R.drawable.loading2);

    LruImageManager() {
    }

    /**
     * Returns the maximum heap in kilobytes divided by reducePercent and logs it; a larger
     * argument gives a smaller cache.
     */
    private static int getCacheSize(int reducePercent) {
        // Dividing the long by 1024 before the int cast keeps heaps beyond 2 GB within int range.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / reducePercent;
        OSLog.d(LOG_TAG, "LruCache size: [" + cacheSize + "]");
        return cacheSize;
    }

    /**
     * Only a lookup: it never starts a load and returns null when the key is absent.
     */
    public Bitmap getCachedImage(Item item) {
        Bitmap returnBitmap = null;
        ImageLoader loader;
        loader = ImageLoaderFactory.createInstance(item, ImageLoader.Type.THUMBNAIL);
        String mKey = loader.getKey();
        returnBitmap = imageCache.get(mKey);
        return (returnBitmap);
    }

    /**
     * Retrieve image associated to entity.
     *
     * @param entity
     * @return
     */
    public Bitmap get(BaseEntity entity) throws Exception {
        // The factory may return a null loader or one with a null key; either case yields null
        // without touching the cache.
        ImageLoader loader = ImageLoaderFactory.createInstance(entity, ImageLoader.Type.FULL);
        Bitmap bitmap = null;
        if (loader != null && loader.getKey() != null) {
            bitmap = imageCache.get(loader.getKey());

            // If there is no entry in the cache, create a new one.
            if (bitmap == null || bitmap.isRecycled()) {
                // The calling thread waits here until the pool has finished the load.
                bitmap = asyncPut(loader, imageCache);
            }
        }

        return bitmap;
    }

    /**
     * Place a bitmap into the cache and associate it with the supplied entity.
     *
     * @param entity
     * @param bitmap
     * @return
     */
    public Bitmap put(BaseEntity entity, Bitmap bitmap) {
        Bitmap previousBitmap = null;
        ImageLoader loader = ImageLoaderFactory.createInstance(entity, ImageLoader.Type.FULL);

        if (loader != null) {
            // A null or recycled bitmap is not stored; instead any existing entry for the key is
            // evicted, so later lookups miss and reload.
            if (bitmap != null && !bitmap.isRecycled()) {
                previousBitmap = imageCache.put(loader.getKey(), bitmap);
                // Fired on every successful put, including replacements, with a null old value and
                // the entity as the new value.
                changeSupport.firePropertyChange(ChangeEvent.PUT.name(), null, entity);
                if (previousBitmap != null) {
                    OSLog.v(LOG_TAG, "Replaced old reference with new one.");
                }
            } else {
                OSLog.w(LOG_TAG, "Supplied bitmap is null or recycled for key [" + loader + "]");
                imageCache.remove(loader.getKey());
            }
        }

        // Returns the supplied bitmap, not the one it replaced, unlike putThumbnail and
        // putPreview.
        return bitmap;
    }

    /**
     * Synchronous despite its name: it submits the load and then get() blocks. Loader exceptions
     * are caught inside the callable and become null, so a failed load caches nothing.
     * Interruption or execution errors from get() still propagate to the caller.
     */
    private Bitmap asyncPut(final ImageLoader loader, LruCache<String, Bitmap> targetCache) throws Exception {
        BitmapFutureTask bitmapFuture = new BitmapFutureTask(loader);
        executor.execute(bitmapFuture);
        Bitmap bitmap = bitmapFuture.get();

        if (bitmap != null) {
            targetCache.put(loader.getKey(), bitmap);
            // Only loaders tied to an entity produce an event, because the event carries that
            // entity.
            if (loader instanceof EntityImageLoader) {
                changeSupport.firePropertyChange(ChangeEvent.PUT.name(), null, ((EntityImageLoader) loader).getEntity());
            }
        }

        return bitmap;
    }

    public void loadThumbnail(BaseEntity entity, String requestId, BitmapCallback callback) {
        loadImage(entity, requestId, callback, ImageLoader.Type.THUMBNAIL, this.thumbnailCache, this.imageColor, true);
    }

    public void loadPreview(BaseEntity entity, String requestId, BitmapCallback callback) {
        loadImage(entity, requestId, callback, ImageLoader.Type.PREVIEW, this.previewCache, this.imageColor, false);
    }

    @Override
    public void loadImage(BaseEntity entity, String requestId, BitmapCallback callback) {

        loadImage(entity, requestId, callback, ImageLoader.Type.FULL, this.imageCache, this.imageColor, false);
    }

    /**
     * On a cache hit the callback runs at once on the calling thread. On a miss, any earlier task
     * for requestId is cancelled and a new task loads into localImageCache and reports back later.
     * For example, two quick calls with id "row3" leave only the second task delivering.
     */
    private void loadImage(BaseEntity entity, String requestId, BitmapCallback callback, ImageLoader.Type type, LruCache<String, Bitmap> localImageCache, int iconColor, boolean isThumbnail) {
        BitmapAsyncTask task = null;
        ImageLoader loader = ImageLoaderFactory.createInstance(entity, type);
        // Unlike get(), this assumes the factory returns a loader.
        String key = loader.getKey();
        Bitmap bitmap = localImageCache.get(key);

        this.imageColor = iconColor;
        // A cached bitmap with a null callback still falls through to the else branch, which
        // starts a load.
        if (bitmap != null && callback != null) {
            OSLog.d(LOG_TAG, "Image Type: [{0}] found in cache [{1}]", type, key);
            callback.setIconImage(bitmap, requestId, entity);
        } else {
            task = tasks.get(requestId);
            // With AsyncTask, a cancelled task does not get onPostExecute, so the superseded
            // request never reaches its callback.
            if (task != null) task.cancel(true);
            OSLog.d(LOG_TAG, "Image Type:   [{0}] NOT found in cache [{1}]", type, key);
            task = new BitmapAsyncTask(requestId, callback, localImageCache, entity);
            tasks.put(requestId, task);
            // AsyncTask.execute must be called from the main thread, so loadImage and its public
            // wrappers inherit that requirement.
            task.execute(loader);
        }
    }

    /**
     * Cancels any earlier card task for requestId even when the result is already cached. Lookups
     * and stores in imageCache use the item's background image name as the key. On a hit the
     * callback is invoked directly, so it must not be null then.
     */
    public void loadCard(Item entity, String requestId, BitmapCallback callback, Context context) {
        BitmapAsyncTaskCard task = null;
        task = tasksCard.get(requestId);
        if (task != null) task.cancel(true);
        String key = entity.getBackgroundImage();
        // The thumbnail loader becomes the task parameter and loads the card's icon, not its
        // background.
        ImageLoader loader = ImageLoaderFactory.createInstance(entity, ImageLoader.Type.THUMBNAIL);
        Bitmap bitmap = imageCache.get(entity.getBackgroundImage());

        if (bitmap == null) {
            task = new BitmapAsyncTaskCard(requestId, callback, entity, imageCache, context);
            tasksCard.put(requestId, task);
            task.execute(loader);
        } else {
            callback.setIconImage(bitmap, requestId, entity);
        }
    }

    public Bitmap getFromAssets(String path) {
        return getFromImageCache(ImageLoaderFactory.createInstance(path, ImageLoader.Type.FULL));
    }

    /**
     * Loads the asset into imageCache if it is missing, blocking until done, then returns
     * imageColor, which is not taken from the loaded image.
     */
    public int getFromAssetcolor(String path) {
        return getFromImageCacheColor(ImageLoaderFactory.createInstance(path, ImageLoader.Type.FULL));
    }

    /**
     * Decodes afresh on each call without caching, unlike the getResource overload that takes
     * Resources.
     */
    public Bitmap getResource(int resourceId) {
        return BitmapFactory.decodeResource(OneSafe.getAppContext().getResources(), resourceId);
    }

    /**
     * Like get(), but any load exception is logged and the method returns null instead of
     * throwing.
     */
    private Bitmap getFromImageCache(ImageLoader loader) {
        Bitmap bitmap = null;

        if (loader != null) {
            bitmap = imageCache.get(loader.getKey());

            // If there is no entry in the cache, create a new one.
            if (bitmap == null || bitmap.isRecycled()) {
                try {
                    bitmap = asyncPut(loader, imageCache);
                } catch (Exception e) {
                    OSLog.e(LOG_TAG, "Unexpected exception loading image.", e);
                }
            }
        }

        return bitmap;
    }

    private int getFromImageCacheColor(ImageLoader loader) {
        if (loader != null) {
            Bitmap bitmap = imageCache.get(loader.getKey());

            // If there is no entry in the cache, create a new one.
            if (bitmap == null || bitmap.isRecycled()) {
                try {
                    asyncPut(loader, imageCache);
                } catch (Exception e) {
                    OSLog.e(LOG_TAG, "Unexpected exception loading image.", e);
                }
            }
        }
        return this.imageColor;
    }


    public Bitmap getResource(Resources resources, int resourceId) {
        return getFromImageCache(ImageLoaderFactory.createInstance(resources, resourceId, ImageLoader.Type.FULL));
    }

    /**
     * Keys the thumbnail by entity id rather than by a loader key. Returns the replaced bitmap, or
     * null when there was none or the input was rejected.
     */
    public Bitmap putThumbnail(BaseEntity entity, Bitmap bitmap) {
        Bitmap previousBitmap = null;

        if (bitmap != null && !bitmap.isRecycled()) {
            previousBitmap = thumbnailCache.put(entity.getEntityId(), bitmap);
            changeSupport.firePropertyChange(ChangeEvent.PUT_THUMBNAIL.name(), null, entity);
        }

        return previousBitmap;
    }

    public Bitmap putPreview(BaseEntity entity, Bitmap bitmap) {
        Bitmap previousBitmap = null;

        if (bitmap != null && !bitmap.isRecycled()) {
            previousBitmap = previewCache.put(entity.getEntityId(), bitmap);
            changeSupport.firePropertyChange(ChangeEvent.PUT_PREVIEW.name(), null, entity);
        }

        return previousBitmap;
    }

    /**
     * Clears memory first, then detaches listeners, then cancels tasks, so no further cache events
     * reach the old listeners.
     */
    public void logout(Context context) {
        OSLog.i(LOG_TAG, "logout(): clearing data");
        imageCache.evictAll();
        thumbnailCache.evictAll();
        cardCache.evictAll();
        previewCache.evictAll();

        //Remove listeners
        for (PropertyChangeListener listener : changeSupport.getPropertyChangeListeners()) {
            changeSupport.removePropertyChangeListener(listener);
        }

        //kill all pending tasks
        for (BitmapAsyncTask task : tasks.values()) {
            task.cancel(true);
        }
        for (BitmapAsyncTaskCard task : tasksCard.values()) {
            task.cancel(true);
        }
    }

    /**
     * Clears thumbnails and previews both in memory and on disk, but full images only in memory.
     * An IllegalStateException from any step skips the steps after it.
     */
    public void deleteThumbnails() {
        try {
            thumbnailCache.evictAll();
            FileUtils.delete(FileUtils.getThumbnailsDirectory());
            previewCache.evictAll();
            FileUtils.delete(FileUtils.getPreviewsDirectory());
            imageCache.evictAll();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the last four characters when the string is longer than four, which assumes a
     * three-letter extension. "bg.png" becomes "bg" and "photo.jpeg" becomes "photo."; "abcd" and
     * null are returned unchanged.
     */
    public String stripExtension(String str) {
        if (str != null && str.length() > 4)
            str = str.substring(0, str.length() - 4);
        return str;
    }

    /**
     * Invalidate an image stored in the cache.
     *
     * @param entity
     */
    public Bitmap remove(BaseEntity entity) {
        Bitmap bitmap = null;
        ImageLoader loader = ImageLoaderFactory.createInstance(entity, ImageLoader.Type.FULL);
        if (loader != null && loader.getKey() != null) {
            bitmap = imageCache.remove(loader.getKey());
            removeThumbnail(entity);
            changeSupport.firePropertyChange(ChangeEvent.REMOVE.name(), null, entity);
        }

        return bitmap;
    }

    public Bitmap removeThumbnail(BaseEntity entity) {
        Bitmap bitmap = null;
        ImageLoader loader = ImageLoaderFactory.createInstance(entity, ImageLoader.Type.THUMBNAIL);
        if (loader != null && loader.getKey() != null) {
            // The on-disk thumbnail is named by entity id inside the thumbnails directory and is
            // deleted before the memory entry.
            File file = new File(FileUtils.getThumbnailsDirectory(), entity.getEntityId());
            if (file.exists()) {
                file.delete();
            }
            bitmap = thumbnailCache.remove(loader.getKey());
            changeSupport.firePropertyChange(ChangeEvent.REMOVE_THUMBNAIL.name(), null, entity);
        }

        return bitmap;
    }

    /**
     * remove already calls removeThumbnail. When both loader keys are present, listeners see
     * REMOVE_THUMBNAIL, REMOVE, REMOVE_THUMBNAIL, then REFRESH.
     */
    public void refresh(BaseEntity entity) {
        remove(entity);
        removeThumbnail(entity);
        changeSupport.firePropertyChange(ChangeEvent.REFRESH.name(), null, entity);
    }

    /**
     * Wraps a loader in a FutureTask for the executor; exceptions are logged and turned into a
     * null result rather than failing the future.
     */
    class BitmapFutureTask extends FutureTask<Bitmap> {
        public BitmapFutureTask(final ImageLoader loader) {
            super(new Callable<Bitmap>() {
                private final String LOG_TAG = BitmapFutureTask.class.getSimpleName();

                @Override
                public Bitmap call() {
                    Bitmap bitmap = null;
                    try {
                        bitmap = loader.loadImage();
                        if (bitmap == null) {
                            OSLog.v(LOG_TAG, "Bitmap was null for: [" + loader + "]");
                        }
                    } catch (Exception e) {
                        OSLog.e(LOG_TAG, "doInBackground", e);
                    }
                    return bitmap;
                }
            });
        }
    }

    /**
     * Holds the task only weakly, so the drawable does not keep a task alive; getBitmapAsyncTask
     * returns null once the task is collected.
     */
    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapAsyncTask> bitmapAsyncTaskReference;

        public AsyncDrawable(Bitmap bitmap, BitmapAsyncTask bitmapAsyncTask) {
            super(OneSafe.getAppContext().getResources(), bitmap);
            bitmapAsyncTaskReference = new WeakReference<BitmapAsyncTask>(bitmapAsyncTask);
        }

        public BitmapAsyncTask getBitmapAsyncTask() {
            return bitmapAsyncTaskReference.get();
        }
    }

    /**
     * Loads a card's icon and its background asset in the background. Only the background is
     * returned, delivered and cached.
     */
    class BitmapAsyncTaskCard extends AsyncTask<ImageLoader, Void, Bitmap> {
        private ImageLoader loader;
        private String requestId;
        private BitmapCallback callback;
        private LruCache<String, Bitmap> cache;
        private Item item;
        private Bitmap bitmapIcon;
        private Bitmap bitmapBackground;
        private Context context;
        private ImageLoader loaderIcon;

        public BitmapAsyncTaskCard(String request, BitmapCallback bitmapCallback, Item item, LruCache<String, Bitmap> cache,
                                   Context context) {
            callback = bitmapCallback;
            requestId = request;
            this.context = context;
            this.cache = cache;
            this.item = item;
            loaderIcon = null;
        }

        @Override
        protected Bitmap doInBackground(final ImageLoader... params) {
            // A null loader ends the task with null, so onPostExecute delivers nothing but still
            // drops the tracking entry.
            if ((loaderIcon = params[0]) == null)
                return null;

            // The icon comes from the thumbnail cache when present, otherwise from the loader, and
            // is kept only in this task's field.
            bitmapIcon = thumbnailCache.get(loaderIcon.getKey());
            if (bitmapIcon == null) {
                bitmapIcon = loaderIcon.loadImage();
            }
            String key = item.getBackgroundImage();

            AssetManager assets = context.getAssets();
            InputStream is = null;
            // The asset path is built from the background name minus its last four characters plus
            // ".jpg", so "card1.png" opens "XIBImages/card1.jpg".
            System.out.println("id: " + item.getEntityId() + " try load background XIBImages/" + stripExtension(key) + ".jpg");
            try {
                is = assets.open("XIBImages/" + stripExtension(key) + ".jpg");
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // The stream is closed after decoding, and close errors are ignored.
                bitmapBackground = BitmapFactory.decodeStream(is);
                if (is != null)
                    is.close();
            } catch (IOException e) {
            }
            if (bitmapBackground == null) {
                System.out.println("id: " + item.getEntityId() + " fail load " + item.getBackgroundImage());
            } else
                System.out.println("id: " + item.getEntityId() + "succes load " + item.getBackgroundImage());

            return bitmapBackground;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            OSLog.d("BitmapAsyncTask", "=====================> onPostExecute <====================");
            // A null background skips both the callback and the cache, leaving the next loadCard
            // for this item to try again.
            if (bitmap != null) {
                if (!isCancelled()) {
                    if (callback != null) {
                        callback.setIconImage(bitmap, requestId, item);
                    } else {
                        OSLog.e("BitmapAsyncTask", "=====================> Callback is null <====================");
                    }
                } else {
                    OSLog.w("BitmapAsyncTask", "=====================> Task has been canceled! <====================");
                }
                OSLog.v(LOG_TAG, "Placing image into cache [" + loaderIcon.getKey() + "]");
                String key = item.getBackgroundImage();
                // Stored under the background name, the same key loadCard checks, so the next
                // request for this background is a cache hit.
                cache.put(key, bitmap);
                if (loaderIcon instanceof EntityImageLoader) {
                    changeSupport.firePropertyChange(ChangeEvent.PUT.name(), null, ((EntityImageLoader) loaderIcon).getEntity());
                }
            }
            // Runs whether or not a bitmap was produced, so a finished request no longer counts as
            // pending.
            tasksCard.remove(requestId);
        }
    }

    /**
     * Loads one image of a given type and delivers it to the callback for requestId. The result
     * goes into whichever cache the caller chose.
     */
    class BitmapAsyncTask extends AsyncTask<ImageLoader, Void, Bitmap> {

        private ImageLoader loader;
        private String requestId;
        private BitmapCallback callback;
        private LruCache<String, Bitmap> cache;
        private BaseEntity entity;

        public BitmapAsyncTask(String request, BitmapCallback BitmapCallback, LruCache<String, Bitmap> cache,
                               BaseEntity entity) {
            callback = BitmapCallback;
            requestId = request;
            this.cache = cache;
            this.entity = entity;
        }

        @Override
        protected Bitmap doInBackground(final ImageLoader... params) {
            // The loader is kept so onPostExecute can read its key and entity; a null parameter
            // would throw here.
            loader = params[0];
            return loader.loadImage();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            OSLog.d("BitmapAsyncTask", "=====================> onPostExecute <====================");
            // A null result skips delivery and caching, so a later request for the same key tries
            // to load again.
            if (bitmap != null && loader != null) {
                if (!isCancelled()) {
                    if (callback != null) {
                        callback.setIconImage(bitmap, requestId, entity);
                    } else {
                        OSLog.e("BitmapAsyncTask", "=====================> Callback is null <====================");
                    }
                } else {
                    OSLog.w("BitmapAsyncTask", "=====================> Task has been canceled! <====================");
                }
                OSLog.v(LOG_TAG, "Placing image into cache [" + loader.getKey() + "]");
                // Stored in the cache passed in (full, thumbnail or preview) under the loader key,
                // which is the key loadImage looks up for the same entity and type.
                cache.put(loader.getKey(), bitmap);
                if (loader instanceof EntityImageLoader) {
                    changeSupport.firePropertyChange(ChangeEvent.PUT.name(), null, ((EntityImageLoader) loader).getEntity());
                }
            }
            // Clears the tracking entry so logout no longer cancels this finished request.
            tasks.remove(requestId);
        }
    }
}
