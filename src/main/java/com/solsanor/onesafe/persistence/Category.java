/*
 * Category is a database entity that groups Items and can be locked with its own password. Its
 * plain columns are copied by the constructors and by merge. The password, its type and two
 * security question/answer pairs are kept only as ciphertext made with getConfigKey(): setPassword
 * writes them, and authenticate, getQuestion2 and recoverPassword read them back. Items load
 * lazily through the session given to __setDaoSession, and saving or deleting goes through the
 * inherited callback, so an instance must be attached before those calls. The rest picks and shows
 * an icon: a custom bitmap through CategoryImage, or else a bundled animated or still asset.
 */
package com.solsanor.onesafe.persistence;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.crypto.CryptoUtils;
import com.solsanor.onesafe.crypto.InvalidPasswordException;
import com.solsanor.onesafe.crypto.LoginAttemptsExceeded;
import com.solsanor.onesafe.crypto.PasswordExpiredException;
import com.solsanor.onesafe.crypto.PasswordManager;
import com.solsanor.onesafe.crypto.PasswordType;
import com.solsanor.onesafe.graphics.ImageManager;
import com.solsanor.onesafe.install.Installation;
import com.solsanor.onesafe.persistence.dao.CategoryDao;
import com.solsanor.onesafe.persistence.dao.DaoSession;
import com.solsanor.onesafe.utils.AppUtils;
import com.solsanor.onesafe.utils.ObjectUtils;
import com.solsanor.onesafe.utils.StringUtils;
import com.solsanor.onesafe.utils.ThemeUtils;

import de.greenrobot.dao.DaoException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Implements PasswordManager on top of the encrypted fields, and MD5StringGenerator so that merge
 * can compare two copies by digest.
 */
public class Category extends BaseEntity implements PasswordManager, CryptoUtils.MD5StringGenerator {

    private static final long serialVersionUID = -8251575384863323968L;
    private Long id;
    private String categoryId;
    private String name;
    private String description;
    private Float order;
    /**
     * Device identifier stored with the entity. The no-argument constructor fills it from
     * Installation, and createInstance overwrites it with
     * ApplicationPreferences.getEntityDeviceId().
     */
    private String encryptDevice;
    /**
     * May be null in storage. getMasterCodeProtected reads null as false, and storing any password
     * sets it to true.
     */
    private Boolean masterCodeProtected;
    private Date passwordLastChangedDate;
    private Date createDate;
    private String helpText;
    private String icon;
    private String iphoneBackground;
    private String background;
    private String customStandard;
    private String defaultCategory;
    /**
     * These six arrays hold ciphertext made with getConfigKey(). The password array holds the
     * encrypted hex MD5 of the password text, the type array holds the encrypted PasswordType
     * name, and the rest hold encrypted strings.
     */
    private byte[] encSecAnswer1;
    private byte[] encSecAnswer2;
    private byte[] encSecQuestion1;
    private byte[] encSecQuestion2;
    private byte[] encPassword;
    private byte[] encPasswordType;

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient CategoryDao myDao;

    /**
     * Cached result of getItems; null means the items are not loaded yet or were reset by
     * resetItems.
     */
    private List<Item> items;

    // KEEP FIELDS - put your custom fields here

    private transient int tentativeRemain = 3;

    /**
     * Set by authenticate on success, and cleared on failure and by resetTentativeRemain. Together
     * with the transient attempt counter tentativeRemain, which starts at 3, it is per-instance
     * login state that neither the constructors nor merge copy.
     */
    private boolean authenticated;

    /**
     * Plain flag that callers read and write through isSaveImage and setSaveImage.
     */
    private boolean saveImage;

    // KEEP FIELDS END

    public Category() {
        // Each new instance is stamped with this installation's device id. Category(Long) gets it
        // too, because it calls this().
        this.encryptDevice = Installation.getInstance().getDeviceId().toString();
    }

    public Category(final Category old) {
        // Copies every persisted column from old, including id and categoryId, and shares the same
        // byte arrays rather than cloning them. It does not call this(), and the session, cached
        // items, login state and saveImage flag start at their defaults.
        super();
        this.id = old.id;
        this.masterCodeProtected = old.masterCodeProtected;
        this.order = old.order;
        this.passwordLastChangedDate = old.passwordLastChangedDate;
        this.createDate = old.createDate;
        this.background = old.background;
        this.customStandard = old.customStandard;
        this.defaultCategory = old.defaultCategory;
        this.description = old.description;
        this.encryptDevice = old.encryptDevice;
        this.helpText = old.helpText;
        this.icon = old.icon;
        this.iphoneBackground = old.iphoneBackground;
        this.name = old.name;
        this.categoryId = old.categoryId;
        this.encPassword = old.encPassword;
        this.encPasswordType = old.encPasswordType;
        this.encSecAnswer1 = old.encSecAnswer1;
        this.encSecAnswer2 = old.encSecAnswer2;
        this.encSecQuestion1 = old.encSecQuestion1;
        this.encSecQuestion2 = old.encSecQuestion2;
    }

    public Category(final Long id, final Boolean masterCodeProtected, final Float order, final Date passwordLastChangedDate, final Date createDate,
             final String background, final String customStandard, final String defaultCategory, final String description,
             final String encryptDevice, final String helpText, final String icon, final String iphoneBackground, final String name,
             final String categoryId, final byte[] encPassword, final byte[] encPasswordType,
             final byte[] encSecAnswer1, final byte[] encSecAnswer2, final byte[] encSecQuestion1,
             final byte[] encSecQuestion2) {
        // Field-by-field constructor covering every persisted column. It does not call this(), so
        // encryptDevice comes only from the argument.
        super();
        this.id = id;
        this.masterCodeProtected = masterCodeProtected;
        this.order = order;
        this.passwordLastChangedDate = passwordLastChangedDate;
        this.createDate = createDate;
        this.background = background;
        this.customStandard = customStandard;
        this.defaultCategory = defaultCategory;
        this.description = description;
        this.encryptDevice = encryptDevice;
        this.helpText = helpText;
        this.icon = icon;
        this.iphoneBackground = iphoneBackground;
        this.name = name;
        this.categoryId = categoryId;
        this.encPassword = encPassword;
        this.encPasswordType = encPasswordType;
        this.encSecAnswer1 = encSecAnswer1;
        this.encSecAnswer2 = encSecAnswer2;
        this.encSecQuestion1 = encSecQuestion1;
        this.encSecQuestion2 = encSecQuestion2;
    }

    public Category(final Long id) {
        // Runs the no-argument constructor first, so encryptDevice is still filled in.
        this();
        this.id = id;
    }

    public static Category createInstance() {
        // Builds a brand-new category with a random upper-case UUID as categoryId and one shared
        // timestamp for the creation, modification and password-change dates. It also sets default
        // background values and takes the entity device id from preferences in place of the one
        // the constructor set.
        final Category category = new Category();
        category.setBackground("Login_BK_Landscape_ItemsBg.png");
        category.setIphoneBackground("iPhone");
        category.setCategoryId(UUID.randomUUID().toString().toUpperCase());
        final Date date = new Date();
        category.setCreateDate(date);
        category.setModifiedDate(date);
        category.setPasswordLastChangedDate(date);
        category.setEncryptDevice(ApplicationPreferences.getEntityDeviceId());
        return category;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(final DaoSession daoSession) {
        // Keeps the session for getItems and derives the DAO used by refresh. Passing null
        // detaches both, after which those calls throw DaoException.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getCategoryDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    // KEEP METHODS - put your custom methods here

    public void setCategoryId(final UUID categoryId) {
        // String.valueOf turns a null UUID into the text "null", not into a null id.
        this.setCategoryId(String.valueOf(categoryId));
    }

    public boolean getMasterCodeProtected() {
        // Unboxes the value with null treated as false, so callers never see null.
        return masterCodeProtected != null ? masterCodeProtected : false;
    }

    public void setMasterCodeProtected(final Boolean masterCodeProtected) {
        this.masterCodeProtected = masterCodeProtected;
    }

    public Float getOrder() {
        return order;
    }

    public void setOrder(final Float order) {
        this.order = order;
    }

    public Date getPasswordLastChangedDate() {
        return passwordLastChangedDate;
    }

    public void setPasswordLastChangedDate(final Date passwordLastChangedDate) {
        this.passwordLastChangedDate = passwordLastChangedDate;
    }

    @Override
    public Date getCreateDate() {
        return createDate;
    }

    @Override
    public void setCreateDate(final Date createDate) {
        this.createDate = createDate;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(final String background) {
        this.background = background;
    }

    public String getCustomStandard() {
        return customStandard;
    }

    public void setCustomStandard(final String customStandard) {
        this.customStandard = customStandard;
    }

    public String getDefaultCategory() {
        return defaultCategory;
    }

    public void setDefaultCategory(final String defaultCategory) {
        this.defaultCategory = defaultCategory;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public String getEncryptDevice() {
        return encryptDevice;
    }

    public void setEncryptDevice(final String encryptDevice) {
        this.encryptDevice = encryptDevice;
    }

    public String getHelpText() {
        return helpText;
    }

    public void setHelpText(final String helpText) {
        this.helpText = helpText;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(final String icon) {
        this.icon = icon;
        // Changing the icon name also removes this category from ImageManager, so an image held
        // there for the previous icon is not reused.
        ImageManager.getInstance().remove(this);
    }

    public String getIphoneBackground() {
        return iphoneBackground;
    }

    public void setIphoneBackground(final String iphoneBackground) {
        this.iphoneBackground = iphoneBackground;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(final String categoryId) {
        this.categoryId = categoryId;
    }

    public byte[] getEncPassword() {
        return encPassword;
    }

    public void setEncPassword(final byte[] encPassword) {
        this.encPassword = encPassword;
    }

    public byte[] getEncPasswordType() {
        return encPasswordType;
    }

    public void setEncPasswordType(final byte[] encPasswordType) {
        this.encPasswordType = encPasswordType;
    }

    public byte[] getEncSecAnswer1() {
        return encSecAnswer1;
    }

    public void setEncSecAnswer1(final byte[] encSecAnswer1) {
        this.encSecAnswer1 = encSecAnswer1;
    }

    public byte[] getEncSecAnswer2() {
        return encSecAnswer2;
    }

    public void setEncSecAnswer2(final byte[] encSecAnswer2) {
        this.encSecAnswer2 = encSecAnswer2;
    }

    public byte[] getEncSecQuestion1() {
        return encSecQuestion1;
    }

    public void setEncSecQuestion1(final byte[] encSecQuestion1) {
        this.encSecQuestion1 = encSecQuestion1;
    }

    public byte[] getEncSecQuestion2() {
        return encSecQuestion2;
    }

    public void setEncSecQuestion2(final byte[] encSecQuestion2) {
        this.encSecQuestion2 = encSecQuestion2;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     */
    public List<Item> getItems() {
        // Double-checked lazy load. The query runs outside the lock, so two threads may both
        // query, but only the first result is stored and both return that stored list.
        if (items == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                // Loading needs the session set by __setDaoSession; a detached entity cannot query
                // its items.
                throw new DaoException("Entity is detached from DAO context");
            }
            // Queries the item DAO with the numeric id, not with categoryId.
            final List<Item> itemsNew = daoSession.getItemDao()._queryCategory_Items(id);
            synchronized (this) {
                if(items == null) {
                    items = itemsNew;
                }
            }
        }
        return items;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetItems() {
        // Only clears the cache; the next getItems call queries again.
        items = null;
    }

    /**
     * Deletes this entity through its callback.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Deleting and saving go through the inherited callback rather than myDao. Without a
        // callback, both throw DaoException.
        if (getCallback() == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        getCallback().delete(this);
    }

    /**
     * Saves this entity through its callback.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (getCallback() == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        getCallback().save(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        // Reloads the columns through myDao. Any exception raised during the reload is printed and
        // not rethrown.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        try {
            myDao.refresh(this);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasCustomIcon() {
        // True only for names of the form that CategoryImage.setBitmap assigns, "IMG_UUID/"
        // followed by a UUID. Bundled asset names and null give false.
        return this.getIcon() != null && this.getIcon().startsWith("IMG_UUID/");
    }

    /**
     * Private accessors for the answers and the second question. Each one decrypts or encrypts
     * with the same config key as the password fields.
     */
    private String getAnswer1() throws CryptoException {
        return CryptoUtils.decryptDataToString(encSecAnswer1, getConfigKey());
    }

    private void setAnswer1(final String answer1) throws CryptoException {
        setEncSecAnswer1(CryptoUtils.encryptStringToData(answer1, getConfigKey()));
    }

    private String getAnswer2() throws CryptoException {
        return CryptoUtils.decryptDataToString(encSecAnswer2, getConfigKey());
    }

    private void setAnswer2(final String answer2) throws CryptoException {
        setEncSecAnswer2(CryptoUtils.encryptStringToData(answer2, getConfigKey()));
    }

    private String getQuestion2() throws CryptoException {
        return CryptoUtils.decryptDataToString(encSecQuestion2, getConfigKey());
    }

    private void setQuestion2(final String question2) throws CryptoException {
        setEncSecQuestion2(CryptoUtils.encryptStringToData(question2, getConfigKey()));
    }

    @Override
    public String toString() {
        // Lists every column, with the byte arrays printed element by element through
        // Arrays.toString.
        return "Category [categoryId=" + categoryId + ", name=" + name + ", description=" + description + ", order=" + order + ", encryptDevice=" + encryptDevice + ", masterCodeProtected=" + masterCodeProtected + ", passwordLastChangedDate=" + passwordLastChangedDate + ", helpText=" + helpText + ", icon=" + icon + ", iphoneBackground=" + iphoneBackground + ", background=" + background + ", customStandard=" + customStandard + ", defaultCategory=" + defaultCategory + ", encSecAnswer1=" + Arrays.toString(encSecAnswer1) + ", encSecAnswer2=" + Arrays.toString(encSecAnswer2) + ", encSecQuestion1=" + Arrays.toString(encSecQuestion1) + ", encSecQuestion2=" + Arrays.toString(encSecQuestion2) + ", encPassword=" + Arrays.toString(encPassword) + ", encPasswordType=" + Arrays.toString(encPasswordType) + "]";
    }

    @Override
    public String getStringForMD5() {
        // Same text as toString but without categoryId, so merge treats two copies as equal when
        // their content matches even if their categoryId differs. Neither id, createDate nor login
        // state is part of this text.
        return "[name=" + name + ", description=" + description + ", order=" + order + ", encryptDevice=" + encryptDevice + ", masterCodeProtected=" +
                masterCodeProtected + ", passwordLastChangedDate=" + passwordLastChangedDate + ", helpText=" + helpText + ", icon=" + icon + ", iphoneBackground=" +
                iphoneBackground + ", background=" + background + ", customStandard=" + customStandard + ", defaultCategory=" + defaultCategory +
                ", encSecAnswer1=" + Arrays.toString(encSecAnswer1) + ", encSecAnswer2=" + Arrays.toString(encSecAnswer2) + ", encSecQuestion1=" +
                Arrays.toString(encSecQuestion1) + ", encSecQuestion2=" + Arrays.toString(encSecQuestion2) + ", encPassword=" + Arrays.toString(encPassword) +
                ", encPasswordType=" + Arrays.toString(encPasswordType) + "]";
    }

    /**
     * Copies other's content into this instance only when the two MD5 digests differ, and reports
     * whether it did. For example, if only name differs, every listed field is copied and true is
     * returned. id, categoryId, createDate and encryptDevice are kept, the arrays are shared with
     * other, and other's EntityImage is taken over.
     */
    public boolean merge(final Category other) {
        // compare md5
        boolean merged = !Arrays.equals(CryptoUtils.getMd5Digest(this), CryptoUtils.getMd5Digest(other));
        if (merged) {
            this.masterCodeProtected = other.masterCodeProtected;
            this.background = other.background;
            this.customStandard = other.customStandard;
            this.defaultCategory = other.defaultCategory;
            this.description = other.description;
            this.helpText = other.helpText;
            this.icon = other.icon;
            this.iphoneBackground = other.iphoneBackground;
            this.name = other.name;
            this.order = other.order;
            this.encSecAnswer1 = other.encSecAnswer1;
            this.encSecAnswer2 = other.encSecAnswer2;
            this.encSecQuestion1 = other.encSecQuestion1;
            this.encSecQuestion2 = other.encSecQuestion2;
            this.encPassword = other.encPassword;
            this.encPasswordType = other.encPasswordType;
            this.passwordLastChangedDate = other.passwordLastChangedDate;
            // set image
            this.setImage(other.getImage());

        }
        return merged;
    }

    @Override
    public boolean isPasswordSet() {
        // A password counts as set whenever any ciphertext is present, without checking that it
        // decrypts.
        return encPassword != null && encPassword.length > 0;
    }

    @Override
    public boolean isPasswordExpired() {
        // Category passwords never expire here, whatever passwordLastChangedDate says.
        return false;
    }

    /**
     * Every category can be deleted and edited: both checks always return true.
     */
    public boolean isDeletable() {
        return true;
    }

    public boolean isEditable() {
        return true;
    }

    /**
     * Stores a password with no recovery data. The type is written first, each of the four
     * security fields is set from a null input, and then the password is hashed, encrypted and
     * saved through the callback if one exists.
     */
    @Override
    public void setPassword(final PasswordType passwordType, final String passwordText) throws CryptoException {
        setPasswordType(passwordType);
        setQuestion1(null);
        setAnswer1(null);
        setQuestion2(null);
        setAnswer2(null);
        setPassword(passwordText, true);
    }

    /**
     * Shared by both public setPassword methods. save is false when the caller still has fields to
     * write and will save once itself.
     */
    private void setPassword(final String passwordText, final boolean save) throws CryptoException {
        // The text is reduced to its MD5 digest and written as hex, and that hex string's bytes
        // are what get encrypted. authenticate rebuilds the same chain in order to compare.
        final String passwordHashString = AppUtils.byte2hex(CryptoUtils.getMd5Digest(passwordText));
        setEncPassword(CryptoUtils.encryptData(StringUtils.getBytes(passwordHashString), getConfigKey()));
        setPasswordLastChangedDate(new Date());
        // Setting any password marks the category as protected and stamps the change date.
        setMasterCodeProtected(true);
        if (save && getCallback() != null) {
            getCallback().save(this);
        }
    }

    @Override
    public void setPassword(final PasswordType passwordType, final String passwordText, final String question1, final String answer1, final String question2,
            final String answer2) throws CryptoException {
        setPasswordType(passwordType);
        // save is false here so the questions and answers below are written before the single save
        // at the end.
        setPassword(passwordText, false);
        setQuestion1(question1);
        setAnswer1(answer1);
        setQuestion2(question2);
        setAnswer2(answer2);
        // Detached instances are updated in memory only.
        if (getCallback() != null) {
            getCallback().save(this);
        }
    }

    @Override
    public PasswordType getPasswordType() {
        String type = null;
        try {
            // If decryption throws InvalidPasswordException, the type is treated as unknown and
            // null is returned.
            type = CryptoUtils.decryptDataToString(encPasswordType, getConfigKey());
        } catch (final InvalidPasswordException e) {
            // the type stays unknown
        }

        // Turns the stored text back into a PasswordType through findByTranslation;
        // setPasswordType stores passwordType.name().
        return type != null ? PasswordType.findByTranslation(type) : null;

    }

    public void setPasswordType(final PasswordType passwordType) {
        // passwordType must not be null, because its name() is taken before it is encrypted with
        // the config key.
        setEncPasswordType(CryptoUtils.encryptStringToData(passwordType.name(), getConfigKey()));
    }

    // PasswordManager
    @Override
    public String getQuestion1() throws CryptoException {
        // A null ciphertext ends in IllegalStateException instead of a decrypt call.
        if (encSecQuestion1 != null) {
            return CryptoUtils.decryptDataToString(encSecQuestion1, getConfigKey());
        }
        throw new IllegalStateException("Question 1 has not been set!");
    }

    private void setQuestion1(final String question1) throws CryptoException {
        setEncSecQuestion1(CryptoUtils.encryptStringToData(question1, getConfigKey()));
    }

    @Override
    public String getQuestion2(final String answer1) throws CryptoException {
        // Reveals the second question only when answer1 equals the stored first answer exactly
        // (String.equals, so case and spaces count). Otherwise it throws CryptoException.
        final String storedAnswer = getAnswer1();
        if (storedAnswer == null || !storedAnswer.equals(answer1)) {
            throw new CryptoException("Inccorrect answwer for security question!");
        }
        return getQuestion2();
    }

    /**
     * reset and unload belong to PasswordManager and do nothing for a category.
     */
    @Override
    public void reset() {
    }

    @Override
    public void unload() {
    }

    @Override
    public String recoverPassword(final String answer2) throws CryptoException {
        final String storedAnswer = getAnswer2();
        String password = null;
        // Returns the decrypted contents of encPassword only when answer2 equals the stored second
        // answer exactly. A mismatch, or no stored answer, yields null instead of an exception.
        if (storedAnswer != null && storedAnswer.equals(answer2)) {
            password = CryptoUtils.decryptDataToString(encPassword, getConfigKey());
        }

        return password;
    }

    @Override
    public boolean isPasswordRetrievable() {
        // Recovery needs a stored password plus both questions; the answers themselves are not
        // checked here.
        return !ObjectUtils.isEmpty(encPassword)
                && !ObjectUtils.isEmpty(encSecQuestion1)
                && !ObjectUtils.isEmpty(encSecQuestion2);
    }

    /**
     * Compare password text to stored password, either as its MD5 hex digest or as raw text.
     * For tri-pin passwords, each comma-separated part is tried.
     * @param passwordText
     * @param compareEncrypted
     * @throws InvalidPasswordException
     */
    @Override
    public void authenticate(final String passwordText, final boolean compareEncrypted) throws InvalidPasswordException {
        // Beyond the matching described above, the per-instance counter limits how many failures
        // in a row are allowed.
        boolean authenticationOK = false;
        // Decrypted once and reused for every comparison below.
        final byte[] storedPassword = CryptoUtils.decryptData(encPassword, getConfigKey());
        if (getPasswordType() == PasswordType.TriPinViewController) {
            // Tri-pin input is comma-separated. For example, "1111,2222,3333" gives three
            // candidates, and the loop stops at the first one whose MD5 hex matches.
            final List<String> passwords = Arrays.asList(passwordText.split(","));
            for (final String password : passwords) {
                authenticationOK = Arrays.equals(StringUtils.getBytes(AppUtils.byte2hex(CryptoUtils.getMd5Digest(password))), storedPassword);
                if (authenticationOK) {
                    break;
                }
            }
        } else {
            authenticationOK = Arrays.equals(StringUtils.getBytes(AppUtils.byte2hex(CryptoUtils.getMd5Digest(passwordText))), storedPassword);
        }

        // When the hash checks fail, the whole input's raw bytes are also compared, so a stored
        // plain-text value is accepted too.
        if (authenticationOK || Arrays.equals(StringUtils.getBytes(passwordText), storedPassword)) {
            // Success restores the full three attempts.
            tentativeRemain = 3;
            authenticated = true;
        }
        else{
            authenticated = false;
            // The counter starts at 3. The first two failures leave 2 and then 1 and throw
            // InvalidPasswordException. The third failure drops it to 0 and throws
            // LoginAttemptsExceeded, as does every later failure until resetTentativeRemain or a
            // success.
            if (--tentativeRemain > 0){
                throw new InvalidPasswordException("Passwords do not match!");
            }
            else throw new LoginAttemptsExceeded();
        }
    }

    @Override
    public void authenticate(final String passwordText) throws InvalidPasswordException, PasswordExpiredException {
        // Delegates with compareEncrypted set to true.
        this.authenticate(passwordText, true);
    }

    /**
     * Restores three attempts and, unlike a successful authenticate, also clears authentication.
     */
    public void resetTentativeRemain(){
        tentativeRemain = 3;
        authenticated = false;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    /**
     * The PasswordManager entity id is the categoryId string, not the numeric id.
     */
    @Override
    public String getEntityId() {
        return getCategoryId();
    }

    @Override
    public int getTentativeRemain() {
        return tentativeRemain;
    }

    @Override
    public EntityImage getImage() {
        // The image wrapper is created lazily, once, with a callback that always resolves to this
        // category, so CategoryImage can update its icon.
        if (super.getImage() == null) {
            super.setImage(new CategoryImage(new EntityImage.Callback() {

                @Override
                public BaseEntity getEntity() {
                    return Category.this;
                }

            }));
        }
        return super.getImage();
    }

    public void setImage(final Bitmap bitmap) throws CryptoException {
        // Goes through CategoryImage.setBitmap, which also assigns a new icon name or clears it.
        getImage().setBitmap(bitmap);
    }

    public boolean isSaveImage() {
        return saveImage;
    }

    public void setSaveImage(final boolean saveImage) {
        this.saveImage = saveImage;
    }

    public float getMaxItemOrder() {
        // Starts from 0, so an empty category yields 0 and negative orders never rise above it. It
        // needs an attached session, because getItems does.
        Float order = 0.0F;
        for (final Item item : getItems()) {
            order = ObjectUtils.max(order, item.getOrder());
        }
        return order;
    }

    /**
     * Shows the appropriate icon for this category.
     * @param context context used to load the icon
     * @param imageView target image view
     * @param animationView optional view for the animated icon
     */
    public void initImageView(Context context, ImageView imageView, LottieAnimationView animationView) {
        // sanity checks
        if (imageView == null) {
            // With no view to draw into, nothing else is touched.
            return;
        }

        // map legacy icon names to bundled icons
        String icon = this.getIcon();
        // A missing or blank icon name falls back to the folder asset, and the four legacy names
        // listed map to bundled icons. Any other name passes through unchanged.
        if (!StringUtils.hasText(icon)) {
            icon = "CategoryIcons/folder.png";
        } else if (StringUtils.equal(icon, "IconCategory_Login.png")) {
            icon = "CategoryIcons/imac.png";
        } else if (StringUtils.equal(icon, "IconCategory_Documents.png")) {
            icon = "CategoryIcons/archive.png";
        } else if (StringUtils.equal(icon, "IconCategory_Wallet.png")) {
            icon = "CategoryIcons/credit-card.png";
        } else if (StringUtils.equal(icon, "IconCategory_Work.png")) {
            icon = "CategoryIcons/blueprints.png";
        }

        // icon for current category
        Bitmap categoryImage = null;
        // Custom bitmap, if there is one. A decryption failure is printed and treated as no
        // bitmap.
        try {
            categoryImage = this.getImage() != null ? this.getImage().getBitmap() : null;
        } catch (CryptoException e) {
            e.printStackTrace();
        }

        // The "AllItemsCategory" id always uses a tinted drawable and ignores any custom image.
        // categoryId must not be null for this check.
        if (this.getCategoryId().equals("AllItemsCategory")) {
            imageView.setImageResource(R.drawable.ic_toolbar_all);
            imageView.setColorFilter(ThemeUtils.getThemeAccentColor(context));
            imageView.setVisibility(View.VISIBLE);
            if (animationView != null) {
                animationView.setVisibility(View.GONE);
            }
        } else {
            // Removes any tint that the all-items branch set on this view.
            imageView.setColorFilter(null);

            // Without a custom bitmap, the animated asset is tried when an animation view exists;
            // otherwise the still image is loaded directly.
            if (categoryImage == null) {
                if (animationView != null) {
                    tryAnimatedIcon(context, icon, imageView, animationView);
                } else {
                    tryStillIcon(context, icon, imageView, null);
                }
            } else {
                // A custom bitmap wins over the bundled assets and hides the animation.
                imageView.setImageBitmap(categoryImage);
                imageView.setVisibility(View.VISIBLE);
                if (animationView != null) {
                    animationView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void tryAnimatedIcon(Context context, String icon, ImageView imageView, LottieAnimationView animationView) {
        InputStream input = null;
        try {
            // Maps the still-icon path to its animation path, e.g. "CategoryIcons/folder.png"
            // becomes "Image/CategoryIconsAnimation/folder.json". Every "png" in the name is
            // replaced, not only the extension.
            String replace = icon.replace("CategoryIcons/", "Image/CategoryIconsAnimation/");
            replace = replace.replace("png", "json");
            AssetManager assets = context.getResources().getAssets();
            // Opening the asset only checks that it exists. The stream is closed in finally, and
            // Lottie then loads the file by name.
            input = assets.open(replace);
            imageView.setVisibility(View.GONE);
            animationView.setVisibility(View.VISIBLE);
            animationView.setAnimation(replace);
            animationView.setProgress(0f);
            animationView.playAnimation();
        } catch (IOException e) {
            // With no animation asset for this icon, it falls back to the still image, which also
            // hides the animation view.
            tryStillIcon(context, icon, imageView, animationView);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {}
            }
        }
    }

    private void tryStillIcon(Context context, String icon, ImageView imageView, LottieAnimationView animationView) {
        // Skips loading entirely when the context is an Activity that is already destroyed, so
        // Glide never starts a load against it; the views are then left as they were.
        if (!(context instanceof Activity && ((Activity) context).isDestroyed())) {
            // For example, "CategoryIcons/folder.png" is loaded from
            // "Image/CategoryIcons/folder.png" in the app's assets.
            String replace = icon.replace("CategoryIcons/", "Image/CategoryIcons/");
            Glide.with(context).load(Uri.parse("file:///android_asset/" + replace)).into(imageView);
            imageView.setVisibility(View.VISIBLE);
            if (animationView != null) {
                animationView.setVisibility(View.GONE);
            }
        }
    }

    // KEEP METHODS END

}
