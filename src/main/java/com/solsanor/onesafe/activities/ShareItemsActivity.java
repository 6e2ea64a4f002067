/*
 * Shares content through an encrypted archive. The content can be text, one file, several files
 * from an incoming share intent, or vault items held by the application object. onCreate picks a
 * typeSend mode, derives a key from a random six-digit PIN and prefills the options view. The OK
 * action runs onSend, which validates the form through initParam, fills a temporary category and
 * starts creatzip's background task. That task builds the archive, uploads it with Parse, saves a
 * SenderRequest object and calls a cloud function to mail the recipients. Fields such as key,
 * pass, listItem, category and the sender settings are set before the upload and read later by the
 * Parse callbacks.
 */
package com.solsanor.onesafe.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.OneSafeException;
import com.solsanor.onesafe.PreviewSet.GenerateParams;
import com.solsanor.onesafe.PreviewSet.Generators;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.backup.BackupManager;
import com.solsanor.onesafe.backup.OsArchive;
import com.solsanor.onesafe.core.ActivityMonitor;
import com.solsanor.onesafe.core.ExternalStorage;
import com.solsanor.onesafe.core.LBActivity;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.crypto.BaseKeyManager;
import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.crypto.CryptoUtils;
import com.solsanor.onesafe.crypto.InvalidPasswordException;
import com.solsanor.onesafe.crypto.UnknownDeviceIdException;
import com.solsanor.onesafe.persistence.Attachment;
import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.persistence.FieldValue;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.persistence.ItemField;
import com.solsanor.onesafe.persistence.PersistenceContext;
import com.solsanor.onesafe.persistence.PersistenceManager;
import com.solsanor.onesafe.persistence.PreviewSet;
import com.solsanor.onesafe.ui.ICItem;
import com.solsanor.onesafe.utils.AppUtils;
import com.solsanor.onesafe.utils.FileUtils;
import com.solsanor.onesafe.utils.LBPermissionManager;
import com.solsanor.onesafe.utils.OSLog;
import com.solsanor.onesafe.utils.StringUtils;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Screen that collects recipient and sender details and drives one share from item creation to
 * upload. Sender name, sender mail and the security choice are kept in the "share_pref"
 * preferences across launches.
 */
public class ShareItemsActivity extends LBActivity {

    /**
     * Built from the runtime class, so a subclass logs under its own simple name.
     */
    protected final String LOG_TAG = getClass().getSimpleName();
    private Intent shareIntent;
    private Category category;
    private List<Item> listItem;
    private ICItem item;
    /**
     * Mode read by onSend: 1 is text, 2 is several files, 3 is one file, 4 is vault items, and -1
     * means nothing can be shared, which leads to the error dialog.
     */
    private int typeSend = -1;
    /**
     * 256-bit key derived from pass in onCreate. It is passed both to attachment saving and to
     * archive creation, so every part of one share uses the same PIN.
     */
    private byte[] key;
    /**
     * Six decimal digits kept as a string, so leading zeros survive. The sender sees it after a
     * successful send, and it is embedded in the mail only when security is 0.
     */
    private String pass;
    private TypeShare typeShare;
    /**
     * Starts as the default card drawable and may be replaced by a generated preview of the first
     * item. It is sent PNG/Base64-encoded as "listOfItems".
     */
    private Bitmap bm;
    /**
     * Options layout inflated once and reused by every drawOption call and by initParam. Text
     * typed into it stays there even when the options dialog is cancelled.
     */
    private View dialogView;

    /**
     * Filled by initParam from the single recipient field, so it holds at most one address. Its
     * first entry is passed to the cloud function.
     */
    private List<String> receiversMails;
    private List<String> alreadySent;
    private String senderName;
    private String senderMail;
    private String stimeToLive;
    /**
     * Lifetime in minutes sent as "timeToLive". stimeToLive holds the label shown to people and
     * sent as "displayLifetime".
     */
    private int timeToLive;
    private String message;
    private int security;//0 mail key , 1 no mail key
    /**
     * Private preferences file that persists the sender name, sender mail and security choice
     * between shares.
     */
    private SharedPreferences sharedpreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedpreferences = getSharedPreferences("share_pref", Context.MODE_PRIVATE);

        // Created before any handler runs, because the text and file builders later append the
        // items they create to this list.
        listItem = new ArrayList<Item>();

        // Six random digits used as the access key for the recipients
        Random number_generator = new SecureRandom();
        // Each digit comes uniformly from 0-9 through SecureRandom, giving 10^6 possible PINs. A
        // draw such as 0,4,2,9,1,7 yields "042917".
        pass = "";
        for (int j = 0; j < 6; ++j) {
            int i = number_generator.nextInt(10);
            pass += String.valueOf(i);
        }
        // The same salt constant is also sent as the "salt" field of the SenderRequest. Both the
        // key size (256) and the iteration count are fixed here.
        key = CryptoUtils.generateKey(BaseKeyManager.SALT_FOR_EXPORT_KEY_GEN, StringUtils.getBytes(pass), 256, CryptoUtils.EXPORT_ITERATION_COUNT);
        bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.default_card);

        setContentView(R.layout.share_items);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.recipients));
        }


        // The share intent is handed over through the application object and cleared right away,
        // so a later launch without a share does not pick up a stale intent.
        shareIntent = ((OneSafe) getApplication()).getIntentShare();
        ((OneSafe) getApplication()).setIntentShare(null);
        if (shareIntent != null) {
            String action = shareIntent.getAction();
            String type = shareIntent.getType();
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if (type.contains("text/")) {
                    handleSendText(shareIntent); // Handle text being sent
                } else {
                    handleSendFile(shareIntent); // Handle file being sent
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
                handleSendMultiple(shareIntent); // Handle multiple files being sent
            }
        } else {
            // Without a share intent, the application object fills listItem with the selected
            // vault items. An empty list leaves typeSend at -1.
            listItem = new ArrayList<Item>();
            ((OneSafe) getApplication()).getListItem(listItem);
            if (listItem.size() != 0) {
                handleSendItem();
            } else {
                typeSend = -1;
            }
        }

        dialogView = null;
        // Inflated before initDialogView, which reads the stored preferences into these views.
        dialogView = LayoutInflater.from(this).inflate(R.layout.share_items_option, null, false);
        initDialogView();


        // Opens the options dialog (sender, security, lifetime) over the same reused view.
        Button moreOptions = findViewById(R.id.moreOption);
        if (moreOptions != null) {
            moreOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawOption();
                }
            });
        }
        AppUtils.showSoftKeyboard(this);

    }

    /**
     * Dispatches on typeSend. Every valid branch calls initParam first. If initParam returns false
     * because a send is already running, input is invalid or permission is missing, nothing else
     * happens. The error dialog is shown only for mode -1 or when a file cannot be turned into an
     * item.
     */
    private void onSend() {
        Intent intent = shareIntent;
        String errorMessage = null;
        switch (typeSend) {
            case 1:
                // initParam runs before the text check because of left-to-right evaluation. The
                // text becomes a note, and EXTRA_SUBJECT becomes the note's name.
                if (initParam() && (intent.getStringExtra(Intent.EXTRA_TEXT) != null)) {
                    creatCategoryShare();
                    creatNoteFile(intent.getStringExtra(Intent.EXTRA_TEXT), intent.getStringExtra(Intent.EXTRA_SUBJECT));
                    creatzip(pass, category);
                }
                break;
            case 2:
                ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                boolean ok = true;
                // TYPE_FILE makes creatzip skip card-preview generation, which only happens for
                // TYPE_ITEM.
                typeShare = TypeShare.TYPE_FILE;
                if (initParam()) {
                    creatCategoryShare();
                    for (Uri value : imageUris) {
                        // The && short-circuits. After the first Uri that fails, creatItemFile is
                        // not called for the remaining ones. For example, with three Uris and the
                        // second failing, the third is never processed.
                        ok = ok && creatItemFile(value, intent.getStringExtra(Intent.EXTRA_TEXT));
                    }
                    // The archive is built only if every file became an item. On failure,
                    // creatItemFile has already deleted the temporary category.
                    if (ok) {
                        creatzip(pass, category);
                    } else {
                        errorMessage = "sorry Impossible to share this element";
                    }
                }

                break;
            case 3:
                Uri fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                typeShare = TypeShare.TYPE_FILE;
                if (initParam()) {
                    creatCategoryShare();
                    if (creatItemFile(fileUri, intent.getStringExtra(Intent.EXTRA_TEXT))) {
                        creatzip(pass, category);
                    } else {
                        errorMessage = "sorry Impossible to share this element";
                    }
                }

                break;
            case 4:
                if (initParam()) {
                    // TYPE_ITEM lets creatzip render a card preview when the first selected item
                    // is a StandardCard.
                    typeShare = TypeShare.TYPE_ITEM;
                    creatCategoryShare();
                    for (Item _item : listItem) {
                        // Each selected item is copied into the temporary category, which is saved
                        // and refreshed after every copy. listItem keeps the originals, and they
                        // are what the archive call and the subject count receive.
                        PersistenceManager.getInstance(getPersistenceContext()).copy(_item, category);
                        category.save();
                        category.refresh();
                    }
                    creatzip(pass, category);
                }
                break;
            default:
                errorMessage = "sorry Impossible to share this element";
                break;
        }
        // The OK button hides the progress bar that initParam made visible.
        if (errorMessage != null) {
            new MaterialDialog.Builder(this)
                    .title(R.string.error_while_sharing_your_items)
                    .content(errorMessage)
                    .positiveText(R.string.ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            ProgressBar progressBar = findViewById(R.id.ProgressBar);
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Any non-null intent selects text mode. onCreate only calls this with a non-null intent.
     */
    private void handleSendText(Intent intent) {
        if (intent != null) {
            typeSend = 1;
        } else {
            typeSend = -1;
        }
    }

    void handleSendMultiple(Intent intent) {
        if (intent != null) {
            typeSend = 2;
        } else {
            typeSend = -1;
        }
    }

    /**
     * A single-file share needs an EXTRA_STREAM Uri. Otherwise the mode stays unusable (-1).
     */
    void handleSendFile(Intent intent) {
        if (intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
            typeSend = 3;
        } else {
            typeSend = -1;
        }
    }

    /**
     * Mode 4 needs at least one item placed in listItem by the application object.
     */
    private void handleSendItem() {
        if (listItem != null && listItem.size() != 0) {
            typeSend = 4;
        } else {
            typeSend = -1;
        }
    }

    /**
     * Runs the space check, archive creation and the start of the upload off the UI thread. The
     * archive is encrypted with the key field, and it is filled from the category and listItem
     * fields as they stand when the task runs.
     */
    public void creatzip(String pass, Category category) {
        final ShareItemsActivity context = this;
        new AsyncTask<String,Integer,File>(){
            // Counts items written: each item-info.plist seen marks one processed item. Each time,
            // the activity monitor is reset and a progress count is published.
            private OsArchive.ProcessFileCallback callback = new OsArchive.ProcessFileCallback() {
                int processCount = 0;
                @Override
                public void fileProcessed(File file) {
                    if ("item-info.plist" .equals(file.getName())) {
                        ActivityMonitor.getInstance().reset();
                        publishProgress(++processCount);
                    }
                }
            };
            // Starts as true (failure). It is replaced by sendMail's result, and only a true value
            // makes onPostExecute report an error.
            private Boolean errorzip = true;
            @Override
            protected File doInBackground(String... params) {
                File archive = null;
                // Preview rendering at 340x540 matches the height and width of the image tag in
                // senderMessage. A CryptoException leaves the default card image in bm.
                if (!listItem.isEmpty()) {
                    try {
                        if (listItem.get(0).getDocumentType() == Item.DocumentType.StandardCard && typeShare == TypeShare.TYPE_ITEM) {
                            GenerateParams generateParams = new GenerateParams(listItem.get(0), context, 340, 540);
                            generateParams.setPreview(true);
                            bm = Generators.buildImage(context, bm, generateParams);
                        }
                    } catch (CryptoException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // If the space check or archive creation throws, archive stays null. sendMail
                    // then cannot open it and returns true, so the error is reported after the
                    // task finishes.
                    testSizeAvailable();
                    archive =  BackupManager.createInstance().createShareArchive(key, callback, category, listItem);
                } catch(Exception e) {
                    OSLog.e("BackupAsyncTask", "doInBackground " + e);
                }
                // sendMail runs on this background thread. It only reads the file and starts the
                // Parse upload, so failures after that point come from the Parse callbacks, not
                // from errorzip.
                errorzip = sendMail(archive);
                return archive;
            }

            // Compares the size of the whole data directory against free space on the external
            // storage path. A tie also fails. For example, 120 MB of data with 100 MB free throws,
            // and 100 with 100 throws too.
            private void testSizeAvailable() throws Exception {
                long folderSize = FileUtils.folderSize(PersistenceContext.getDefaultContext().getDataDirectory());
                File sdPath = ExternalStorage.getSdCardPath();
                long availableSpace = sdPath.getFreeSpace();
                if (folderSize >= availableSpace) {
                    throw new OneSafeException("Not enought space expected : " + folderSize + ", free : " + availableSpace);
                }
            }

            @Override
            protected void onPostExecute(File file) {
                // The temporary category is deleted whatever the outcome. If the upload started,
                // it works from bytes already read into memory by sendMail.
                deletCategoryShare();
                //send error
                if (errorzip) {
                    sendError("item share");
                    ProgressBar progressBar = findViewById(R.id.ProgressBar);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        }.execute(pass);
    }

    /**
     * Creates a fresh category in the default persistence instance and replaces the category
     * field. It is saved immediately so items and copies can be attached to it.
     */
    private void creatCategoryShare() {
        category = PersistenceManager.getDefaultInstance().createCategoryInstance();
        category.setName("category for share");
        category.setDescription(AppUtils.getTranslatedString(category.getDescription()));
        category.setHelpText(AppUtils.getTranslatedString(category.getHelpText()));
        category.save();
    }

    /**
     * Removes the temporary category created by creatCategoryShare. This is called after archiving
     * and when a file item cannot be built.
     */
    private void deletCategoryShare() {
        category.delete();
    }

    /**
     * Builds one item from a shared file. It picks a preview set tagged "FILES", creates an item
     * from that set's first template, attaches the file with the share key, optionally stores the
     * message, then saves the item and appends it to listItem. It returns false only when both
     * ways of reading the file fail, and then the category is already deleted.
     */
    private boolean creatItemFile(Uri fileUri, String message) {
        int i, j;
        PreviewSet previewSet = null;
        PreviewSet previewSet2 = null;
        Item initItem;
        File file;
        // Scans every preview set of every preview type and reloads the lists on each pass. When
        // several sets carry the "FILES" tag, the last one scanned wins.
        for (i = 0; i < PersistenceManager.getConfigInstance().loadAllPreviewTypes().size(); i++) {
            for (j = 0; j < PersistenceManager.getConfigInstance().loadPreviewSetsForTypeSection(PersistenceManager.getConfigInstance().loadAllPreviewTypes().get(i)).size(); j++) {
                previewSet = PersistenceManager.getConfigInstance().loadPreviewSetsForTypeSection(PersistenceManager.getConfigInstance().loadAllPreviewTypes().get(i)).get(j);
                if (previewSet.getActionTag() != null && previewSet.getActionTag().equals("FILES")) {
                    previewSet2 = previewSet;
                }

            }
        }
        // With no tagged set, the last set scanned is used, so the action-tag check further down
        // decides whether a file item is built at all.
        if (previewSet2 == null) {
            previewSet2 = previewSet;
        }

        // The first template item for the chosen set, filtered by the template country from the
        // application preferences.
        initItem = PersistenceManager.getConfigInstance().findItemsForPreviewSet(previewSet2.getId(), ApplicationPreferences.getListTemplateCountry()).get(0);
        // A stored template (id > 0) yields a new item in this screen's persistence context.
        // Otherwise an existing item is loaded using the id extra of the launching intent, which
        // defaults to 0.
        if (initItem.getId() > 0) {
            item = new ICItem(getPersistenceContext());
            item.setPreview(initItem);

            List<Category> categories = PersistenceManager.loadAllCategoriesInEveryContext();
            new CategoryGroupContainer(categories, false);

            List<Category> smartViewCategories = PersistenceManager.getDefaultInstance().loadSmartViewCategories();
            new CategoryGroupContainer(smartViewCategories, true);

            item.setCategory(category);

        } else {
            PersistenceManager pm = PersistenceManager.getInstance(getPersistenceContext());
            Long itemId = getIntent().getLongExtra("com.solsanor.onesafe.preview.id", 0);
            item = new ICItem(pm.loadItem(itemId));
        }

        // Only a "FILES" set builds and saves an item. For any other set, nothing is added, yet
        // the method still returns true.
        if (previewSet2.getActionTag().equals("FILES")) {
            file = new File(fileUri.getPath());

            try {
                item.setFileName(file.getName());
                item.setItemName(file.getName());
                item.setEncryptDevice(null);

                Attachment attachment = new Attachment();
                attachment.setInputStream(new FileInputStream(file));

                // Stores the file content as the item's attachment using the share key derived
                // from pass.
                attachment.saveAsAttachment1(item, (byte) 4, true, key);

            } catch (Exception e) {
                // Fallback for Uris whose path is not a readable file. It asks the content
                // resolver for the MediaStore DATA column to obtain a real path, then repeats the
                // same attachment steps.
                OSLog.e(LOG_TAG, "Error occurred while loading attachment!", e);
                try {
                    Cursor returnCursor = getContentResolver().query(fileUri, null, null, null, null);
                    try {
                        returnCursor.moveToFirst();
                        int nameIndex = returnCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        file = new File(returnCursor.getString(nameIndex));
                    } finally {
                        returnCursor.close();
                    }

                    item.setFileName(file.getName());
                    item.setItemName(file.getName());
                    item.setEncryptDevice(null);
                    Attachment attachment = new Attachment();
                    attachment.setInputStream(new FileInputStream(file));
                    attachment.saveAsAttachment1(item, (byte) 4, true, key);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    // Deleting the category here makes the caller skip archiving and show its
                    // error dialog.
                    deletCategoryShare();
                    return false;
                }
            }

            // The shared EXTRA_TEXT goes into the field named "addNote". A field value is created
            // for every template field while searching for it.
            if (message != null) {
                for (ItemField itemField : item.getItemFields()) {
                    FieldValue fieldValue = item.createFieldValue(itemField.getFieldName(), true);
                    if (fieldValue.getFieldName().equals("addNote")) {
                        try {
                            fieldValue.setStringContent(message);
                        } catch (UnknownDeviceIdException e) {
                            e.printStackTrace();
                        } catch (InvalidPasswordException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Once saved, the item is counted in the subject line and passed to the archive
            // through listItem.
            item.save();
            listItem.add(item);
        }
        return true;
    }

    /**
     * Builds a note item from shared text. It uses the same lookup as creatItemFile but matches
     * the preview set named "Note", uses the subject as the item name and writes the text into the
     * "Note2" field. Unlike the file builder, it always saves and appends the item.
     */
    private void creatNoteFile(String message, String subject) {
        int i, j;
        PreviewSet previewSet = null;
        PreviewSet previewSet2 = null;
        Item initItem;
        for (i = 0; i < PersistenceManager.getConfigInstance().loadAllPreviewTypes().size(); i++) {
            for (j = 0; j < PersistenceManager.getConfigInstance().loadPreviewSetsForTypeSection(PersistenceManager.getConfigInstance().loadAllPreviewTypes().get(i)).size(); j++) {
                previewSet = PersistenceManager.getConfigInstance().loadPreviewSetsForTypeSection(PersistenceManager.getConfigInstance().loadAllPreviewTypes().get(i)).get(j);
                if (previewSet.getName().equals("Note")) {
                    previewSet2 = previewSet;
                }
            }
        }

        if (previewSet2 == null) {
            previewSet2 = previewSet;
        }

        // First template of the chosen set. When no set is named "Note", the last set scanned is
        // used and its template stays empty of the text.
        initItem = PersistenceManager.getConfigInstance().findItemsForPreviewSet(previewSet2.getId(), ApplicationPreferences.getListTemplateCountry()).get(0);
        if (initItem.getId() > 0) {
            item = new ICItem(getPersistenceContext());
            item.setPreview(initItem);
            try {
                item.setItemName(subject);
            } catch (UnknownDeviceIdException e) {
                e.printStackTrace();
            } catch (InvalidPasswordException e) {
                e.printStackTrace();
            }

            List<Category> categories = PersistenceManager.loadAllCategoriesInEveryContext();
            new CategoryGroupContainer(categories, false);

            List<Category> smartViewCategories = PersistenceManager.getDefaultInstance().loadSmartViewCategories();
            new CategoryGroupContainer(smartViewCategories, true);

            item.setCategory(category);

        } else {
            PersistenceManager pm = PersistenceManager.getInstance(getPersistenceContext());
            Long itemId = getIntent().getLongExtra("com.solsanor.onesafe.preview.id", 0);
            item = new ICItem(pm.loadItem(itemId));
        }

        // The text is written only when the chosen set really is the "Note" set. The item is saved
        // and appended either way.
        if (previewSet2.getName().equals("Note")) {
            for (ItemField itemField : item.getItemFields()) {
                FieldValue fieldValue = item.createFieldValue(itemField.getFieldName(), true);
                if (fieldValue.getFieldName().equals("Note2")) {
                    try {
                        fieldValue.setStringContent(message);
                    } catch (UnknownDeviceIdException e) {
                        e.printStackTrace();
                    } catch (InvalidPasswordException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        item.save();
        listItem.add(item);
    }

    /**
     * Reads the whole archive into memory and starts the Parse upload. It returns true only when
     * reading fails, including when file is null, and false once the upload has been started. A
     * successful upload continues in sendSenderRequest. A failed upload is reported and the local
     * archive is deleted.
     */
    private boolean sendMail(final File file) {
        byte[] data;
        try (FileInputStream fis = new FileInputStream(file)) {
            data = new byte[(int) file.length()];
            fis.read(data);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }

        // Uploaded under the fixed name "items.osis", whatever the local archive file is called.
        final ParseFile parseFile = new ParseFile("items.osis", data);
        parseFile.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    sendSenderRequest(parseFile, file);
                } else {
                    sendError("User update error: " + "items.osis " + e);
                    FileUtils.delete(file);
                }
            }
        });
        return false;
    }

    /**
     * Encodes the preview card as PNG then Base64. PNG is lossless, so the quality argument has no
     * effect, and Base64.DEFAULT inserts line breaks into the output.
     */
    public String BitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG,100, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Records the share in a "SenderRequest" Parse object that holds the uploaded file, the
     * recipients, the salt, the HTML message, the subject, the security mode and the lifetime.
     * After it saves, the cloud function "sendMailsToReceivers" is called with the first recipient
     * and the new object id. On success the PIN is shown to the sender. The local archive is
     * deleted on every path.
     */
    private void sendSenderRequest(ParseFile parseFile, final File file) {
        ParseObject senderRequest = new ParseObject("SenderRequest");

        senderRequest.put("alreadySent", alreadySent);
        senderRequest.put("receiversMails", receiversMails);
        // The salt bytes are turned into a string with the platform default charset.
        senderRequest.put("salt", new String(BaseKeyManager.SALT_FOR_EXPORT_KEY_GEN));
        senderRequest.put("autoDestruct", true);
        senderRequest.put("osis", parseFile);
        senderRequest.put("listOfItems", BitMapToString(bm));
        senderRequest.put("senderMail", senderMail);
        senderRequest.put("senderName", senderName);
        senderRequest.put("senderMessage", senderMessage(message));
        senderRequest.put("notifySender", true);
        senderRequest.put("subject", senderSubject());
        // 0 means the PIN is inside the mail, and 1 means the sender passes it on separately. The
        // same value decides which body senderMessage builds.
        senderRequest.put("security", security);
        // Minutes, as set by the lifetime spinner, for example 4320 for three days.
        // displayLifetime carries the matching human-readable label.
        senderRequest.put("timeToLive", timeToLive);
        senderRequest.put("displayLifetime", stimeToLive);
        //retreive language user is currently using
        String lang = getResources().getConfiguration().locale.getLanguage();
        System.out.println("lang " + lang);
        String langid = "";
        switch (lang) {
            case "en":
                langid = "WBMpFG2j5D";
                break;
            case "de":
                langid = "LGMjYj8RE1";
                break;
            case "es":
                langid= "j3GiBtBAIA";
                break;
            case "fr":
                langid= "8RN6y8CGzo";
                break;
            case "it":
                langid= "j0zNXTOCMt";
                break;
            case "ja":
                langid= "MqePTPqVJY";
                break;
            case "ko":
                langid= "izDmHnxoZo";
                break;
            case "pt":
                langid= "R5mIfSgKto";
                break;
            case "ru":
                langid= "McBisQVGSo";
                break;
            case "zh":
                langid= "WrDz0ncL05";
                break;
            default:
                langid= "WBMpFG2j5D";
        }
        senderRequest.put("language", langid);
        senderRequest.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    // The progress bar is hidden as soon as the request object is saved, before
                    // the mail function answers.
                    ProgressBar progressBar = findViewById(R.id.ProgressBar);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    HashMap<String, String> params = new HashMap<>();
                    // initParam only lets a send through with at least one address, so index 0
                    // exists here.
                    params.put("mail", receiversMails.get(0));
                    params.put("objectID", senderRequest.getObjectId());
                    ParseCloud.callFunctionInBackground("sendMailsToReceivers", params, new FunctionCallback<String>() {
                        @Override
                        public void done(String ob, ParseException e) {
                            if (e == null) {
                                MaterialDialog.Builder builder = new MaterialDialog.Builder(ShareItemsActivity.this);
                                builder.title(getString(R.string.items_successfully_shared));
                                // The PIN is shown to the sender in both security modes. When
                                // security is 1, this is the only place it appears.
                                builder.content(getString(R.string.your_encrypted_data_has_been_sent_please_provide_the_recipients_with_this_pin) + " " + pass);
                                builder.positiveText(getBaseContext().getString(R.string.ok)).onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        finish();
                                    }
                                });
                                try {
                                    // show can fail once the window is gone. The Toast then still
                                    // delivers the PIN.
                                    builder.show();
                                } catch (Exception ignore) {
                                    Toast.makeText(getApplicationContext(), getString(R.string.your_encrypted_data_has_been_sent_please_provide_the_recipients_with_this_pin) + " " + pass, Toast.LENGTH_LONG).show();
                                }
                                FileUtils.delete(file);
                            } else {
                                sendError("Failed to Save sendMailsToReceivers " + e);
                                FileUtils.delete(file);
                            }
                        }
                    });
                } else {
                    sendError("User update error: " + "SenderRequest " + e);
                    FileUtils.delete(file);
                }
            }
        });

    }

    /**
     * Builds the HTML mail body. The sender's text is HTML-escaped, followed by a 340x540 inline
     * image. With security 0 the PIN appears in a badge and as the accessKey parameter of both the
     * app link and the browser link. With security 1 the links carry no key, and the text says the
     * sender will pass it on verbally or by SMS. The <objectId> and <mail> tokens are written
     * literally.
     */
    private String senderMessage(String m) {
        StringBuilder s = new StringBuilder();
        String b = "<body style='font-size: 14px/20px;" +
                " font-family: \"Helvetica Neue\",Helvetica,Arial,sans-serif;" +
                " color: #333333; margin: 0; padding:0px; background-color:#ffffff;'>" +
                "<div style='max-width:640px;margin:auto;padding:10px;text-align:center;'>";
        // The message is never null here, because initParam sets it to "" when the field is empty.
        b += TextUtils.htmlEncode(m) + "<br><br>";
        b += "<br/><img src=\"cid:image.jpg\"" + " height=\"340\" width=\"540\" >" + "<br/><br/>";

        if (security == 0) {
            b +=
                    "<span style='background-color:#eeeeee;border-radius:10px;font-weight:800;font-size:20px;padding:5px 10px;width:100%%;height:50px;line-height:100px;'>"
                            + pass +
                            "</span> <br/>" +
                            "<a href='onesafe://sharing/import?objectId=<objectId>&mail=<mail>&accessKey=" + pass + "' style='background-color:#0067dd;border-radius:10px;font-weight:400;font-size:1.2em;line-height:44px;height:44px;padding:10px 15px;text-align:center;text-decoration:none;color:#ffffff;'>" +
                            getString(R.string.open_in_onesafe) +
                            " &#11015;&#65038;</a><br/><br/><br/>";

            s = new StringBuilder();
            // The localized lifetime sentence is formatted with stimeToLive as its argument.
            // Concatenating the Formatter calls its toString, which returns the text written into
            // s. For example, a pattern ending in %s with "30 minutes" yields that sentence with
            // "30 minutes" filled in.
            Formatter formatter = new Formatter(s, Locale.US);
            b += formatter.format(getString(R.string.the_data_will_be_automatically_erased_within) + " ", stimeToLive) +
                    ".<br>";
            b += "<p style='color:#666666;font-size:0.8em;margin-top:2em;'>" +
                    "<a href='https://browser.sharing.example/open.html?objectId=<objectId>&mail=<mail>&accessKey=" + pass + "'>" + getString(R.string.link_doesnt_work) +
                    " </a>" +
                    getString(R.string.don_t_have_onesafe_d6e64b817528f32a456ffb4e6afe33e4) +
                    "</p>" +
                    "</div></body>";

            return b;
        } else
        {
            b +=
                    "<a href='onesafe://sharing/import?objectId=<objectId>&mail=<mail>" + "' style='background-color:#0067dd;border-radius:10px;font-weight:400;font-size:1.2em;line-height:44px;height:44px;padding:10px 15px;text-align:center;text-decoration:none;color:#ffffff;'>" +
                            getString(R.string.open_in_onesafe) + "&#11015;&#65038;</a><br/><br/><br/>";
            s = new StringBuilder();
            Formatter formatter = new Formatter(s, Locale.US);
            // A new StringBuilder and Formatter are used, so nothing left over from earlier
            // formatting reaches this branch.
            b += formatter.format(getString(R.string.the_data_will_be_automatically_erased_within) + " ", stimeToLive) +
                    ".<br>" +
                    TextUtils.htmlEncode(senderName) + " " + getString(R.string.will_communicate_the_access_key_verbally_or_via_sms) +
                    "<p style='color:#666666;font-size:0.8em;margin-top:2em;'><a href='http://browser.sharing.example/open.html?objectId=<objectId>&mail=<mail>'>" +
                    getString(R.string.link_doesnt_work) + "</a> " +
                    getString(R.string.don_t_have_onesafe_d6e64b817528f32a456ffb4e6afe33e4) +
                    "</p>" +
                    "</div></body>";
            return b;
        }
    }

    /**
     * Fills the localized template with the sender name and a count phrase built from listItem,
     * for example "3 " followed by the localized word for items.
     */
    private String senderSubject() {
        return getString(R.string.wants_to_securely_share_with_you, senderName, listItem.size() + " " + getString(R.string.items));
    }

    /**
     * Validates and collects the send parameters. A visible progress bar means a send is running,
     * so the method returns false at once to block a double send. Otherwise it shows the bar,
     * reads the recipient, message and options, persists the options, validates the sender mail
     * and checks permission with request code 6. Any error hides the bar again and returns false.
     * Several error dialogs can appear in one call.
     */
    private boolean initParam() {
        ProgressBar progress = findViewById(R.id.ProgressBar);
        if (progress != null && progress.getVisibility() == View.VISIBLE) {
            return false;
        }
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
        boolean error = false;
        alreadySent = new ArrayList<>();
        receiversMails = new ArrayList<>();
        EditText mailTO = findViewById(R.id.editTextMailTo);
        // There is a single recipient field. An empty or invalid address leaves the list empty,
        // which triggers the error below.
        if (mailTO != null && !mailTO.getText().toString().equals("") && validMail(mailTO.getText().toString())) {
            receiversMails.add(mailTO.getText().toString());
        }
        if (receiversMails.size() == 0) {
            new MaterialDialog.Builder(this)
                    .title(R.string.error_while_sharing_your_items)
                    .content(R.string.email_is_incorrect_or_missing)
                    .positiveText(R.string.ok)
                    .show();
            error = true;
        }
        EditText editTextText = findViewById(R.id.editTextText);
        message = "";
        if (editTextText != null && !editTextText.getText().toString().equals("")) {
            message = editTextText.getText().toString();
        }

        // The options are read from the reused dialog view, not from the visible screen. Stored
        // preferences fill in for empty fields.
        SharedPreferences.Editor editor = sharedpreferences.edit();

        security = sharedpreferences.getInt("security", 0);
        RadioGroup mailkeyRB = dialogView.findViewById(R.id.mailkey);
        if (mailkeyRB != null) {
            RadioButton mailkeyyes = dialogView.findViewById(R.id.mailkeyyes);
            if (mailkeyRB.getCheckedRadioButtonId() == mailkeyyes.getId()) {
                security = 0;
            } else {
                security = 1;
            }
            editor.putInt("security", security);
        }
        senderName = sharedpreferences.getString("senderName", "unknown");
        EditText face = dialogView.findViewById(R.id.editTextMailFromName);
        if (face != null && !face.getText().toString().equals("")) {
            senderName = face.getText().toString();
            editor.putString("senderName", senderName);
        }

        EditText editTextMailFrom = dialogView.findViewById(R.id.editTextMailFrom);
        senderMail = sharedpreferences.getString("senderMail", "");
        if (editTextMailFrom != null && !editTextMailFrom.getText().toString().equals("")) {
            senderMail = editTextMailFrom.getText().toString();
            editor.putString("senderMail", senderMail);
        }
        // An empty stored address fails the pattern too, so a first-time sender is always sent to
        // the options dialog.
        if (!validMail(senderMail)) {
            drawOption();
            new MaterialDialog.Builder(this)
                    .title(R.string.error_while_sharing_your_items)
                    .content(getString(R.string.from) + " : " + getString(R.string.email_is_incorrect_or_missing))
                    .positiveText(R.string.ok)
                    .show();
            error = true;
        }
        // Applied even when validation failed, so the entered name, mail and security choice are
        // kept for the next attempt.
        editor.apply();
        // When permission is missing, a request goes out and false is returned. The result arrives
        // in onRequestPermissionsResult, which calls onSend again. By then the progress bar is
        // hidden, so the guard above lets the retry through.
        if (!LBPermissionManager.hasPermissionRequestThemIfNot(this, findViewById(R.id.root_view), 6, getString(R.string.share_permission))) {
            error = true;
        }
        if (error) {
            ProgressBar progressBar = findViewById(R.id.ProgressBar);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
        return !error;
    }


    private boolean validMail(String mail) {
        Pattern pattern = Pattern.compile(".+@.+\\.[a-z]+");
        Matcher matcher = pattern.matcher(mail);
        return matcher.matches();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.share_menu, menu);
        // The window title and the action bar title differ: the action bar shows the recipients
        // label.
        setTitle(getString(R.string.secured_sharing));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.recipients));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // app icon, back -> the app icon in the action bar  clicked, move one level up in the activity stack.
            AppUtils.hideSoftKeyboard(this);
            finish();
            return true;
        } else if (id == R.id.menu_ok) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            if (LBPermissionManager.hasPermissionRequestThemIfNot(this, findViewById(R.id.root_view), 6, getString(R.string.share_permission))) {
                onSend();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Prefills the reused options view from preferences and sets up the lifetime spinner. The six
     * entries map to 10, 30, 60, 1440, 4320 and 10080 minutes.
     */
    private void initDialogView() {
        security = sharedpreferences.getInt("security", 0);
        RadioGroup mailkeyRB = dialogView.findViewById(R.id.mailkey);

        if (mailkeyRB != null) {
            RadioButton mailkeyyes = dialogView.findViewById(R.id.mailkeyyes);
            RadioButton mailkeyno = dialogView.findViewById(R.id.mailkeyno);

            if (security == 0) {
                mailkeyyes.setChecked(true);
            } else {
                mailkeyno.setChecked(true);
            }
        }
        senderName = sharedpreferences.getString("senderName", "unknown");
        EditText face = dialogView.findViewById(R.id.editTextMailFromName);
        // The "unknown" fallback is never written into the field, so the field stays empty until a
        // real name has been saved.
        if (face != null && !senderName.equals("unknown")) {
            face.setText(senderName);
        }

        EditText editTextMailFrom = dialogView.findViewById(R.id.editTextMailFrom);
        senderMail = sharedpreferences.getString("senderMail", "");
        if (editTextMailFrom != null && !senderMail.equals("")) {
            editTextMailFrom.setText(senderMail);
        }
        // Defaults match spinner position 0 until the spinner reports a selection. Until then the
        // label is the literal "10 minutes" rather than the localized entry.
        timeToLive = 10;
        stimeToLive = "10 minutes";
        Spinner spinerTime = dialogView.findViewById(R.id.spinerTime);
        final List<CharSequence> entries = new ArrayList<>();
        entries.add(getString(R.string._10_minutes));
        entries.add(getString(R.string.x_minutes, 30));
        entries.add(getString(R.string.x_hours, 1));
        entries.add(getString(R.string.x_hours, 24));
        entries.add(getString(R.string.x_days, 3));
        entries.add(getString(R.string.x_days, 7));

        ArrayAdapter<CharSequence> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, entries);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        if (spinerTime != null) {
            spinerTime.setAdapter(dataAdapter);
            spinerTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                    // The bounds check guards entries.get. The switch below sets the same label
                    // again together with the minutes.
                    if (position >= 0 && position < entries.size()) {
                        stimeToLive = entries.get(position).toString();
                    } else {
                        stimeToLive = entries.get(0).toString();
                    }
                    // timeToLive is expressed in minutes
                    switch (position) {
                        case 0:
                            timeToLive = 10;
                            stimeToLive = entries.get(position).toString();
                            break;
                        case 1:
                            timeToLive = 30;
                            stimeToLive = entries.get(position).toString();
                            break;

                        case 2:
                            timeToLive = 60;
                            stimeToLive = entries.get(position).toString();
                            break;
                        case 3:
                            timeToLive = 24 * 60;
                            stimeToLive = entries.get(position).toString();
                            break;
                        case 4:
                            // Three days in minutes: 3 * 24 * 60 = 4320. Seven days gives 10080.
                            timeToLive = 3 * 24 * 60;
                            stimeToLive = entries.get(position).toString();
                            break;
                        case 5:
                            timeToLive = 7 * 24 * 60;
                            stimeToLive = entries.get(position).toString();
                            break;
                        default:
                            timeToLive = 10;
                            stimeToLive = entries.get(0).toString();
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

        }
    }

    /**
     * Shows a generic failure dialog. The detailed string is only logged. When the activity is
     * finishing or destroyed, only the log is written, because a dialog cannot be shown then.
     */
    private void sendError(String str) {
        if (isFinishing() || isDestroyed()) {
            OSLog.e(LOG_TAG, str);
            return;
        }
        new MaterialDialog.Builder(this)
                .title(R.string.error_while_sharing_your_items)
                .content(R.string.failed_to_send_email)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        ProgressBar progressBar = findViewById(R.id.ProgressBar);
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                })
                .show();
        OSLog.e(LOG_TAG, str);
    }

    /**
     * Shows the shared options view in a dialog. Confirm persists the security choice, name and
     * mail to preferences, falling back to stored values for empty fields. Cancel saves nothing,
     * but the edited views keep their text, and initParam reads them on the next send.
     */
    private void drawOption() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.sharing_options);
        builder.customView(dialogView, false);
        builder.positiveText(R.string.confirm).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                SharedPreferences.Editor editor = sharedpreferences.edit();

                security = sharedpreferences.getInt("security", 0);
                RadioGroup mailkeyRB = dialogView.findViewById(R.id.mailkey);

                if (mailkeyRB != null) {

                    RadioButton mailkeyyes = dialogView.findViewById(R.id.mailkeyyes);
                    if (mailkeyRB.getCheckedRadioButtonId() == mailkeyyes.getId()) {
                        security = 0;
                    } else {
                        security = 1;
                    }
                    editor.putInt("security", security);
                }
                senderName = sharedpreferences.getString("senderName", "unknown");
                EditText face = dialogView.findViewById(R.id.editTextMailFromName);
                if (face != null && !face.getText().toString().equals("")) {
                    senderName = face.getText().toString();
                    editor.putString("senderName", senderName);
                }

                EditText editTextMailFrom = dialogView.findViewById(R.id.editTextMailFrom);
                senderMail = sharedpreferences.getString("senderMail", "");
                if (editTextMailFrom != null && !editTextMailFrom.getText().toString().equals("")) {
                    senderMail = editTextMailFrom.getText().toString();
                    editor.putString("senderMail", senderMail);
                }
                editor.apply();

            }
        });
        builder.negativeText(R.string.cancel);
        MaterialDialog dialog = builder.build();
        dialog.show();
        AppUtils.showSoftKeyboard(this);
    }

    /**
     * creatzip compares against TYPE_ITEM to decide whether to render a card preview for the first
     * item.
     */
    enum TypeShare {
        TYPE_TEXT,
        TYPE_FILE,
        TYPE_FILES,
        TYPE_ITEM,
    }

    /**
     * Request code 6 matches the permission checks in initParam and the menu handler. A grant
     * retries onSend. A denial only shows a toast, leaving the user on the form.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 6:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can use local drive .");
                    onSend();
                } else {
                    Toast.makeText(this,
                            "Write External Storage permission allows us to share your selected files. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
        }
    }

    /**
     * Wraps a category list, replacing null with an empty list. Only the list is kept; the
     * smartCategories flag is not stored.
     */
    public class CategoryGroupContainer {

        public List<Category> categories;
        public CategoryGroupContainer(List<Category> categories, boolean smartCategories) {
            this.categories = (categories == null) ? new ArrayList<Category>() : categories;
        }
    }

}
