/*
 * Edits and views an item whose content is one attached document. In state 1, while nothing is
 * attached yet, onResume asks for permission with request code 4 and then opens a system file
 * picker; onActivityResult checks the chosen file's extension, copies its stream into the item as
 * an attachment and fills the title from the file name. In state 4 a tap on the backdrop image
 * writes the stored attachment to a plain file and opens it in an external viewer through a
 * FileProvider with request code 5095. The plain file is deleted when that viewer returns, on
 * logout, or when an error dialog is dismissed. The sharing-data preference is set to true around
 * each external launch and cleared afterwards.
 */
package com.solsanor.onesafe.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.core.ExternalStorage;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.persistence.Attachment;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.ui.ClearableEditText;
import com.solsanor.onesafe.utils.AppUtils;
import com.solsanor.onesafe.utils.Callback;
import com.solsanor.onesafe.utils.Constants;
import com.solsanor.onesafe.utils.ImageFilePathUtils;
import com.solsanor.onesafe.utils.LBPermissionManager;
import com.solsanor.onesafe.utils.OSLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fragment handling document item edit/view.
 */
public class DocumentItemFragment extends ItemFragment implements OneSafe.ApplicationLifecycleListener {
    /**
     * Request code for the file picker; onActivityResult handles it in its first case.
     */
    public static final int FILE_REQUEST_CODE = 20;
    /**
     * Never read or written in this class.
     */
    private Bitmap iconTempBitmap = null;
    private ImageView imageView;
    private View.OnClickListener imageOnClickListener;
    /**
     * An attachment waiting to be saved; save() writes it out and clears it if it is still set.
     */
    private Attachment attachment;
    /**
     * Set to true once a picked file has been stored, so a later onResume does not open the picker
     * again.
     */
    private boolean attached = false;
    /**
     * Cached by getFileForDecrypedAttachment so the write, the viewer URI, the mime lookup and the
     * delete all use the same path.
     */
    private File fileForDecryptedAttachment;
    private String[] inclusionFilter;
    /**
     * True between animatePreOpening and animatePostOpening; while it is set,
     * configureForCurrentState leaves the click listener and the overlay alone so the opening
     * animation controls them.
     */
    private boolean mAnimationInProgress = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageOnClickListener = createImageViewOnClickListener();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The picker opens only in state 1, with no file attached yet, and while the activity is
        // not finishing; this condition is what stops the picker from reopening after a file has
        // been picked or after the picker was cancelled.
        if (callback.getCurrentState() == 1 && !attached &&
            !getActivity().isFinishing()) {

            ApplicationPreferences.setSharingData(true);

            // When permission is already held, pickFile is posted to run after the current
            // message. Otherwise a request is made with code 4, and onRequestPermissionsResult
            // continues the flow.
            if (LBPermissionManager.hasPermissionRequestThemIfNot(getActivity(), rootView, 4, getString(R.string.document_permission))) {
                rootView.findViewById(R.id.main_content)
                    .post(this::pickFile);
            }

        } else {
            ApplicationPreferences.setSharingData(false);
            AppUtils.showInputMethod(getView());
        }
    }

    @Override
    protected void setFavoriteInEditMode(boolean favorite) {
    }

    /**
     * Built on first use from the six extension lists in Constants, in order, then cached in
     * inclusionFilter for every later call.
     */
    private String[] getInclusionFilterForFileBrowser() {
        if (inclusionFilter == null) {
            List<String> list = new ArrayList<>();
            Collections.addAll(list, Constants.FILE_EXTENSIONS_IMAGE);
            Collections.addAll(list, Constants.FILE_EXTENSIONS_VIDEO);
            Collections.addAll(list, Constants.FILE_EXTENSIONS_OFFICE);
            Collections.addAll(list, Constants.FILE_EXTENSIONS_IWORK);
            Collections.addAll(list, Constants.FILE_EXTENSIONS_TXT);
            Collections.addAll(list, Constants.FILE_EXTENSIONS_OTHER);
            inclusionFilter = list.toArray(new String[0]);
        }
        return inclusionFilter;
    }

    /**
     * State 4 hides the title editor; every other state shows it and moves focus to it.
     */
    private void setTitleVisibility() {
        if (callback.getCurrentState() == 4) {
            rootView.findViewById(R.id.titleContainer).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.titleContainer).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.titleedit).requestFocus();
        }
    }

    @Override
    protected int getItemHeaderLayout() {
        return R.layout.item_header_document_layout;
    }

    @Override
    protected void beforeUIInit() {
        super.beforeUIInit();
        imageView = (ImageView) rootView.findViewById(R.id.backdrop);
    }

    @Override
    protected void uiInit() throws CryptoException {
        super.uiInit();
        setTitleVisibility();
    }

    @Override
    public void save() throws CryptoException {

        // The waiting panel is shown here and hidden in onPostExecute, which runs even when the
        // background work logged a CryptoException.
        View vPanel = rootView.findViewById(R.id.waiting_panel);

        if (vPanel != null) {
            vPanel.setVisibility(View.VISIBLE);
        }

        // The title is read here on the UI thread, because views are not to be touched from
        // doInBackground.
        final String itemName = ((ClearableEditText) rootView.findViewById(R.id.editTextTitle))
            .getEditText().getText().toString();

        new AsyncTask<Void, Void, Void>() {

            private boolean failed = false;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Stores any attachment still pending. After a successful pick,
                    // onActivityResult has already stored the attachment and set the field to
                    // null, so this step is skipped.
                    if (attachment != null) {
                        attachment.saveAsAttachment1(item, (byte) 4);
                        attachment = null;
                    }
                    item.setItemName(itemName);
                    item.setStatus(1);
                    // Calls ItemFragment.save from the anonymous task; a plain super call here
                    // would refer to AsyncTask.
                    DocumentItemFragment.super.save();
                    if (item.getDocumentType() == Item.DocumentType.Image) {

                        // An image document saved in state 1 sets the inherited invalid flag.
                        if (callback.getCurrentState() == 1) {
                            invalid = true;
                        }
                    }

                } catch (CryptoException e) {
                    OSLog.e("ItemFragment", "CryptException orrurred during save operation", e);
                    failed = true;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void it) {

                View vPanel = rootView.findViewById(R.id.waiting_panel);

                if (vPanel != null) {
                    vPanel.setVisibility(View.GONE);
                }
                if (failed) {
                    Toast.makeText(context, R.string.unexpected_error, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }


    @Override
    public void configureForCurrentState(boolean animated) throws CryptoException {

        // During the opening animation this step is skipped; animatePostOpening later shows the
        // overlay for state 4 itself.
        if (!mAnimationInProgress) {
            if (callback.getCurrentState() == 4) {
                // Only state 4 makes the backdrop clickable to open the document, with the overlay
                // visible; every other state removes the listener and hides the overlay.
                imageView.setOnClickListener(imageOnClickListener);
                rootView.findViewById(R.id.item_icon_overlay).setVisibility(View.VISIBLE);
            } else {
                imageView.setOnClickListener(null);
                rootView.findViewById(R.id.item_icon_overlay).setVisibility(View.GONE);
            }
        }
        super.configureForCurrentState(animated);

        setTitleVisibility();
    }


    @Override
    protected void animatePreOpening(final boolean animated, final Callback finalCallback) {
        rootView.findViewById(R.id.item_icon_overlay).setVisibility(View.GONE);
        // Hides the overlay and sets the flag before the parent animation starts, so a
        // configureForCurrentState call made during the animation cannot show the overlay again.
        mAnimationInProgress = true;
        super.animatePreOpening(animated, finalCallback);
    }

    @Override
    protected void animatePostOpening(final boolean animated, final Callback finalCallback) {
        mAnimationInProgress = false;

        if (callback.getCurrentState() == 4) {
            if (animated) {
                // Alpha is set to 0 before the view is made visible, so the overlay fades in from
                // nothing over 100 ms and does not appear at full strength first.
                rootView.findViewById(R.id.item_icon_overlay).setAlpha(0);
                rootView.findViewById(R.id.item_icon_overlay).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.item_icon_overlay).animate().alpha(1).setDuration(100L).setInterpolator(new AccelerateDecelerateInterpolator()).start();
            } else {
                rootView.findViewById(R.id.item_icon_overlay).setVisibility(View.VISIBLE);
            }
        }
        super.animatePostOpening(animated, finalCallback);
    }

    @Override
    protected void animatePreClosing(final boolean animated, final Callback finalCallback) {
        if (animated) {
            // In the animated case the overlay only fades to alpha 0 and stays VISIBLE, which is
            // why animatePostOpening resets alpha before fading it in.
            rootView.findViewById(R.id.item_icon_overlay).animate().alpha(0).setDuration(100L).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        } else {
            rootView.findViewById(R.id.item_icon_overlay).setVisibility(View.GONE);
        }
        super.animatePreClosing(animated, finalCallback);
    }

    @Override
    public void onDestroy() {
        // Removes the click listener and the bitmap so the view no longer holds them once the
        // fragment is gone.
        if (imageView != null) {
            imageView.setOnClickListener(null);
            imageView.setImageBitmap(null);
        }
        OneSafe.INSTANCE.removeApplicationLifecycleListener(this);
        super.onDestroy();
    }

    /**
     * Does nothing if there is no item, since the file path comes from the item's file name. The
     * result of delete is ignored.
     */
    private void deleteDecryptedFile() {
        if (item != null) {
            try {
                File fileToDecrypt = getFileForDecrypedAttachment();
                if (fileToDecrypt.exists())
                    //noinspection ResultOfMethodCallIgnored
                    fileToDecrypt.delete();
            } catch (CryptoException e) {
                OSLog.e("ItemFragment", "Error retrieving File for decryption", e);
            }
        }
    }

    /**
     * Called as an application lifecycle listener, which launchDocumentViewer registers, so
     * logging out removes the plain copy of the document.
     */
    @Override
    public void logout(Context context) {
        deleteDecryptedFile();
    }

    private View.OnClickListener createImageViewOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View it) {
                // The listener removes itself so repeated taps cannot start overlapping writes to
                // the same file; onPostExecute puts it back.
                imageView.setOnClickListener(null);

                final View waitingView = rootView.findViewById(R.id.waiting_panel);

                if (waitingView != null) {
                    waitingView.setVisibility(View.VISIBLE);
                }

                new AsyncTask<Void, Void, Uri>() {

                    @Override
                    protected Uri doInBackground(Void... params) {
                        Uri uri = null;
                        try {
                            // Opens the target file, sets the loaded attachment to mode 8 with
                            // that stream, and marshals it into the file. The URI is set only if
                            // every step succeeds, so any exception returns null and leads to the
                            // error dialog.
                            File fileForDecrypedAttachment = getFileForDecrypedAttachment();
                            try (FileOutputStream fos = new FileOutputStream(fileForDecrypedAttachment)) {

                                Attachment attachment = item.loadAttachment1();
                                attachment.setMode((byte) 8);
                                attachment.setOutputStream(fos);
                                attachment.marshal();
                            }
                            uri = Uri.fromFile(fileForDecrypedAttachment);

                        } catch (Exception e) {
                            OSLog.e("ItemFragment", "Exception occurred while trying to decrypt the attachment", e);
                        }
                        return uri;
                    }

                    @Override
                    protected void onPostExecute(final Uri uri) {
                        if (waitingView != null) {
                            waitingView.setVisibility(View.INVISIBLE);
                        }

                        imageView.setOnClickListener(imageOnClickListener);

                        // On success the viewer is opened. On failure the user sees an error
                        // dialog, and pressing OK deletes whatever partial file was written.
                        if (uri != null) {
                            launchDocumentViewer();
                        } else {
                            // WARNING: The image format is most likely not supported
                            FragmentActivity activity = getActivity();
                            MaterialDialog.Builder dialog = new MaterialDialog.Builder(activity);
                            dialog.title(R.string.unexpected_error);
                            dialog.content(R.string.file_format_not_supported);
                            dialog.positiveText(R.string.ok).onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    deleteDecryptedFile();
                                }
                            });

                            dialog.build().show();

                        }

                    }
                }.execute();
            }
        };
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Answers the code 4 request made in onResume. If permission is granted the picker
            // opens; if it is denied or the result is empty, the sharing flag is cleared and the
            // activity finishes, because this flow cannot go on without a file.
            case 4:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickFile();
                } else {
                    ApplicationPreferences.setSharingData(false);
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                    getActivity().finish();
                }
                break;
            default:
                break;
        }
    }

    private void launchDocumentViewer() {

        Intent viewAttachment = new Intent();
        viewAttachment.setAction(Intent.ACTION_VIEW);

        String mimeType = getMimeTypeForItem();
        Uri uri = null;
        try {
            // The authority is the package name plus a fixed suffix. If the path lookup throws,
            // uri stays null and the intent is still built with a null data URI.
            uri = FileProvider.getUriForFile(getActivity(), OneSafe.getAppContext().getPackageName() + ".activities.ShareItems.fileprovider", getFileForDecrypedAttachment());

        } catch (CryptoException e) {
            e.printStackTrace();
        }

        viewAttachment.setDataAndType(uri, mimeType);
        viewAttachment.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Registers for lifecycle events before launching, so logout() can delete the plain file
        // while the viewer is open.
        OneSafe.INSTANCE.addApplicationLifecycleListener(this);
        if (getActivity() != null) {
            // Checks that at least one activity can handle the intent before starting it; with
            // none, a dialog is shown and the file is deleted when the user presses OK.
            int listSize = getActivity().getPackageManager().queryIntentActivities(viewAttachment, 0).size();
            if (listSize > 0) {
                ApplicationPreferences.setSharingData(true);
                // Started through the activity with code 5095; the 5095 case in onActivityResult
                // clears the sharing flag and deletes the file.
                getActivity().startActivityForResult(viewAttachment, 5095);

            } else {

                MaterialDialog.Builder dialog = new MaterialDialog.Builder(getActivity());
                dialog.title(R.string.error);
                dialog.content(R.string.file_format_not_supported);
                dialog.positiveText(R.string.ok).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        deleteDecryptedFile();
                    }
                });

                dialog.build().show();
            }
        }
    }

    /**
     * Looks up the type from the plain file's extension through MimeTypeMap and lowercases it.
     * Returns null if the extension is unknown or the path lookup fails.
     */
    private String getMimeTypeForItem() {
        String mimeType = null;
        try {

            File file = getFileForDecrypedAttachment();
            Uri uri = Uri.fromFile(file);

            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));

            if (mimeType != null) {
                mimeType = mimeType.toLowerCase();
            }
        } catch (CryptoException e) {
            OSLog.e("ItemFragment", "Error occurred while retrieving mimetype for item", e);
        }

        return mimeType;
    }

    /**
     * The path is fixed on the first call from the item's current file name in the
     * decrypted-documents directory; later calls return the same File even if the item's file name
     * changes.
     */
    private File getFileForDecrypedAttachment() throws CryptoException {
        if (fileForDecryptedAttachment == null) {
            String fileName = item.getFileName();
            fileForDecryptedAttachment = new File(ExternalStorage.getDecryptedDocsDir(getActivity()), fileName);
        }
        return fileForDecryptedAttachment;
    }

    private void pickFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        getActivity().startActivityForResult(intent, FILE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent resultData) {

        super.onActivityResult(requestCode, resultCode, resultData);
        switch (requestCode) {
            case FILE_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    final Uri uri = resultData.getData();
                    // The path is used only to read the file name, check its extension and check
                    // that it exists; the content itself is read through the content resolver from
                    // the URI.
                    String fileNameFromPath = ImageFilePathUtils.getPath(getActivity(), uri);
                    if (fileNameFromPath == null) {
                        Toast.makeText(context, R.string.file_not_supported, Toast.LENGTH_SHORT).show();
                        return;
                    } else if (!isAValidFile(fileNameFromPath)) {
                        Toast.makeText(context, R.string.file_format_not_supported, Toast.LENGTH_SHORT).show();
                        return;
                    } else {

                        File file = new File(fileNameFromPath);
                        if (file.exists()) {
                            if (file.length() > ApplicationPreferences.getMaxFileSizeInBytes()) {
                                item.setEncryptDevice(null);
                            }
                            // The file name fills the title field and both item names. The stream
                            // is stored at once with saveAsAttachment1, and the field is cleared
                            // so save() does not store it a second time. If storing throws, the
                            // error is logged and attached stays false.
                            attachment = new Attachment();
                            try {
                                ((ClearableEditText) rootView.findViewById(R.id.editTextTitle)).getEditText().setText(file.getName());

                                rootView.findViewById(R.id.editTextTitle).requestFocus();
                                item.setFileName(file.getName());
                                item.setItemName(file.getName());

                                attachment.setInputStream(getActivity().getContentResolver().openInputStream(uri));
                                attachment.setMode((byte) 4);

                                // an item without its category yet has no folder: save() stores it
                                if (item.getCategory() != null) {
                                    attachment.saveAsAttachment1(item, (byte) 4);
                                    attachment = null;
                                }

                                attached = true;
                            } catch (Exception e) {
                                OSLog.e("ItemFragment", "Error occurred while loading attachment!", e);
                            }
                        }
                    }
                } else {
                    // If the picker is cancelled, the activity is closed, since no document was
                    // chosen.
                    getActivity().finish();
                }


                break;
            case 5095:
                ApplicationPreferences.setSharingData(false);
                deleteDecryptedFile();
                break;
            default:
                break;
        }
        // After any OK result the soft keyboard is shown 200 ms later; the early returns in the
        // picker branch skip this step.
        if (resultCode == Activity.RESULT_OK) {
            new Handler().postDelayed(new Runnable() {
                public void run() {

                    AppUtils.showSoftKeyboard(getContext());
                }
            }, 200L);

        }
    }

    /**
     * Compares the text after the last dot with each filter, ignoring case. For example,
     * "/docs/Report.PDF" gives "pdf". A name with no dot gives lastIndexOf -1, so the substring
     * starts at 0 and the whole string becomes the extension.
     */
    private boolean isAValidFile(String s) {
        String extensionOfInputFile = s.substring(s.lastIndexOf(".") + 1).toLowerCase();
        String[] inputFilters = getInclusionFilterForFileBrowser();
        for (String filter : inputFilters) {
            if (extensionOfInputFile.equals(filter.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
