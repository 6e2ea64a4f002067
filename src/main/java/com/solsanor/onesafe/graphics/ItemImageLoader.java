/*
 * Chooses the bitmap shown for an Item. If the item is marked as having a custom background, the
 * superclass's image is tried first. Otherwise the bitmap is built from the item's attachment
 * according to its document type: a rotated photo, a processed scan, or a video frame. If all of
 * these give nothing, a default icon is loaded from the assets. The default icon is picked by PDF
 * type, then by file extension, then by the icon set in the item's configuration.
 */
package com.solsanor.onesafe.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.persistence.Attachment;
import com.solsanor.onesafe.persistence.BaseEntity;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.persistence.PersistenceManager;
import com.solsanor.onesafe.ui.Exif;
import com.solsanor.onesafe.utils.OSLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ItemImageLoader extends EntityImageLoader {

    /**
     * Maps a lowercase file extension to an icon path relative to "Image/DefaultIcons/". It is
     * consulted only for items of document type Other.
     */
    private static final Map<String, String> iconsMap;

    static {
        iconsMap = new HashMap<String, String>();

        //MS Office
        iconsMap.put("ppt", "document/doctype_icon_mspowerpoint.png");
        iconsMap.put("pptx", "document/doctype_icon_mspowerpoint.png");
        iconsMap.put("doc", "document/doctype_icon_msword.png");
        iconsMap.put("docx", "document/doctype_icon_msword.png");
        iconsMap.put("xls", "document/doctype_icon_msexcel.png");
        iconsMap.put("xlsx", "document/doctype_icon_msexcel.png");

        //iWork
        iconsMap.put("pages", "document/doctype_icon_pages.png");
        iconsMap.put("numbers", "document/doctype_icon_numbers.png");
        iconsMap.put("keynote", "document/doctype_icon_keynote.png");
        iconsMap.put("key", "document/doctype_icon_keynote.png");

        iconsMap.put("txt", "document/doctype_icon_txt.png");
    }

    public ItemImageLoader(BaseEntity entity, Type loadingType) {
        super(entity, loadingType);
    }

    /**
     * Retrieves the bitmap of the attachment, rotated according to its EXIF orientation.
     *
     * @param entity
     * @return
     * @throws CryptoException
     */
    public static Bitmap getBitmapFromImageAttachment(Item entity) throws CryptoException {
        Bitmap bitmap = null;
        // An orientation of 0 means the bitmap is returned without rotation.
        int orientation = 0;
        Attachment attachment = entity.loadAttachment1();

        if (attachment != null) {
            // The same mode value is set before every attachment read in this class.
            attachment.setMode((byte) 8);
            // The attachment is read twice, once here for the EXIF orientation and once more below
            // for the pixels. A failure while loading the pixels is logged and leaves bitmap null.
            orientation = Exif.getOrientation(attachment.getInputStream());

            try {
                bitmap = ImageUtils.loadAndResizeImageFormDevice(attachment);
            } catch (Exception e) {
                OSLog.e("ItemImageLoader", "Exception occurred while retrieving the bitmap from the attachment.", e);
            }
        }

        if (bitmap != null && orientation != 0) {
            Matrix matrix = new Matrix();
            int bWidth = bitmap.getWidth();
            int bHeight = bitmap.getHeight();

            // Rotates about the centre using integer halves. For a 400x300 bitmap with orientation
            // 90, the pivot is (200,150). The createBitmap call with this matrix then yields a
            // 300x400 result.
            matrix.postRotate(orientation, bWidth / 2, bHeight / 2);

            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        return bitmap;
    }

    @Override
    public Bitmap loadEntityImage() {
        Item entity = (Item) getEntity();

        Bitmap ret = null;

        if (entity != null) {
            try {
                // A null flag counts as no custom background.
                if (entity.getCustomBackground() == Boolean.TRUE) {
                    ret = super.loadEntityImage();
                }

                // Also reached when the superclass found no custom image.
                if (ret == null) {
                    if (entity.getDocumentType() == Item.DocumentType.Image) {
                        ret = getBitmapFromImageAttachment(entity);
                    } else if (entity.getDocumentType() == Item.DocumentType.ScanImage
                            || entity.getDocumentType() == Item.DocumentType.ScanDoubleImage) {
                        ret = getBitmapFromImageAttachment(entity);
                        if (ret != null) {
                            // Scanned images get the extra card processing, using the decoded
                            // bitmap's own width.
                            ret = ImageUtils.bitmapWithCardCache(ret, 0, 0, ret.getWidth());
                        }
                    } else if (entity.getDocumentType() == Item.DocumentType.Video) {
                        ret = getBitmapForVideoDocType(entity);
                    }
                }
            } catch (CryptoException e) {
                OSLog.e(LOG_TAG, "Error occurred while loading image", e);
            } finally {
                // Runs after a CryptoException too. It also covers PDF, Other and any unhandled
                // document type, which leave ret null above.
                if (ret == null) {
                    ret = getDefaultImage(entity);
                }
            }

        }

        return ret;
    }

    private Bitmap getBitmapForVideoDocType(Item faItem) throws CryptoException {
        Bitmap ret = null;
        Attachment attachment = faItem.loadAttachment1();
        if (attachment != null) {
            try {
                // A null or empty key takes the unencrypted path: the thumbnail is built directly
                // from the source file descriptor.
                if (faItem.getKey() == null || faItem.getKey().length == 0) {
                    if (attachment.getSourceFileDescriptor() != null) {
                        ret = ImageUtils.createVideoImage(attachment.getSourceFileDescriptor());
                    }
                } else {
                    // Encrypted content: decrypt into a temporary file to build the thumbnail
                    File file = null;
                    try {
                        // The temporary file is named after the item and placed in the app cache
                        // directory. File.createTempFile throws IllegalArgumentException for a
                        // prefix shorter than three characters. That exception is caught below,
                        // and ret stays null.
                        file = File.createTempFile(faItem.getItemName(), "", OneSafe.getAppContext().getCacheDir());
                        attachment.setOutputStream(new FileOutputStream(file));
                        attachment.setMode((byte) 8);
                        // Writes the attachment content into the temp file through the stream set
                        // above. The thumbnail is then read back from that file's path.
                        attachment.marshal();
                        ret = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                    } catch (Exception e) {
                        OSLog.e(LOG_TAG, "Exception occurred while creating thumbnail from video.", e);
                    } finally {
                        if (file != null) {
                            FileWriter out = null;
                            try {
                                // Opening a FileWriter truncates the file to zero length, so its
                                // content is emptied before deletion. The delete is still
                                // attempted if truncation fails.
                                out = new FileWriter(file);
                                out.close();
                            } catch (IOException e) {
                                OSLog.e(LOG_TAG, "Exception occurred while clearing the temporary video file.", e);
                            }

                            file.delete();
                        }
                    }
                }

            } finally {
                // Releases the attachment on both branches, including after an exception.
                attachment.release();
            }
        }
        return ret;
    }

    /**
     * Retrieves the bitmap of the second attachment (thumbnail).
     *
     * @param entity
     * @return
     * @throws CryptoException
     */
    public static Bitmap getBitmapFromImageAttachment2(Item entity) throws CryptoException {
        // Unlike the first attachment, this one gets no EXIF rotation. If decoding fails, the
        // method returns null. An IOException on close is only printed.
        Bitmap bitmap = null;
        Attachment attachment = entity.loadAttachment2();

        if (attachment != null) {
            InputStream in = null;

            attachment.setMode((byte) 8);

            try {
                in = attachment.getInputStream();

                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bitmap;
    }

    private Bitmap getDefaultImage(Item entity) {
        Item.DocumentType documentType = null;
        StringBuilder imagePathBuilder = new StringBuilder("Image/DefaultIcons/");
        String defaultIconPath = null;

        try {
            // If reading the type fails, documentType stays null, and the icon comes from the
            // item's configuration.
            documentType = entity.getDocumentType();
        } catch (Exception e) {
            OSLog.e(LOG_TAG, "Error occurred while retrieving the FaItem's DocumentType.", e);
        }

        if (documentType != null && documentType == Item.DocumentType.PDF) {
            // PDF gets a complete path at once, bypassing the builder.
            defaultIconPath = "Image/DefaultIcons/" + "document/doctype_icon_pdf.png";
        } else {
            if (documentType != null && documentType == Item.DocumentType.Other) {
                try {
                    String fileName = entity.getFileName();
                    // Takes the text after the last dot. For example, "report.DOCX" gives "DOCX",
                    // which maps to the Word icon. A name with no dot gives lastIndexOf -1, plus 1
                    // equals 0, so the whole name is used.
                    String extension = fileName.substring(fileName.lastIndexOf(".") + 1);

                    defaultIconPath = getIconForFileExtension(extension);
                } catch (CryptoException e) {
                    e.printStackTrace();
                }
            }

            if (defaultIconPath == null) {
                // The template item name is preferred, and the temporary id is the fallback lookup
                // key.
                String id = entity.getTemplateItemName() != null ? entity.getTemplateItemName() : entity.getTmpId();

                imagePathBuilder.append(PersistenceManager.getConfigInstance().findByItemId(id).getDefaultIcon());

                // An icon name without a .jpg or .png suffix gets ".png". For example, "wallet"
                // becomes "Image/DefaultIcons/wallet.png".
                if (!imagePathBuilder.toString().endsWith(".jpg") && !imagePathBuilder.toString().endsWith(".png")) {
                    imagePathBuilder.append(".png");
                }
            } else {
                imagePathBuilder.append(defaultIconPath);
            }

            // Both branches end with the full path held in the builder.
            defaultIconPath = imagePathBuilder.toString();
        }

        return ImageManager.getInstance().getFromAssets(defaultIconPath);
    }

    private String getIconForFileExtension(String extension) {
        // Lowercasing makes the lookup case-insensitive. An unknown extension returns null, which
        // sends the caller to the configured icon.
        return iconsMap.get(extension.toLowerCase());
    }


}
