package com.solsanor.onesafe.core.settings;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.dropbox.DbxManager;
import com.solsanor.onesafe.ui.UIUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The Setting enum.
 */
public enum Setting implements Serializable {

    /** The Documentation. */
    Documentation(1, R.string.Feedback, R.drawable.file_document_box),
    /** The AboutOneSafe. */
    AboutOneSafe(2, R.string.about_onesafe, R.drawable.settings_icon_about),
    /** The RateOnAppstore. */
    RateOnAppStore(3, R.string.rate_on_app_store, R.drawable.google_play),
    /** The BragOnFacebook. */
    BragOnFacebook(4, R.string.brag_on_facebook, R.drawable.facebook_box),
    /** The ChangeUnlockCode. */
    ChangeUnlockCode(5, R.string.change_unlock_code, R.drawable.key_variant),
    /** The BrowserOptions. */
    BrowserOptions(6, R.string.browser_options, R.drawable.lock),
    /** The Export. */
    Export(7, R.string.export, R.drawable.content_save) {
        @Override
        public String getDescription() {
            return getString(R.string.data_in_a_file_on_your_computer);
        }
    },
    /** The Import. */
    Import(8, R.string.importz, R.drawable.file_import) {
        @Override
        public String getDescription() {
            return getString(R.string.data_from_a_backup_file);
        }
    },
    /** The Dropbox. */
    Dropbox(9, R.string.dropbox_category_title, R.drawable.dropbox2) {
        @Override
        public String getDescription() {
            // Stays null if the account is reported unlinked while reading account info.
            String retval = null;
            // Checks the link first so the unlinked text is shown without asking for account info.
            if (!DbxManager.getInstance().isLinked()) {
                retval = getString(R.string.dropbox_unlinked);
            } else {
                try {
                    DbxManager.AccountInfo acctInfo = DbxManager.getInstance().getAccountInfo();
                    String displayName = acctInfo.getDisplayName();
                    retval = getString(R.string.dropbox_linked, displayName);
                } catch (DbxManager.AccountNotLinkedException e) {
                    e.printStackTrace();
                }
            }
            return retval;
        }
    },

    /** The Screenshots. */
    Screenshots(19, R.string.allow_screenshots, R.drawable.camera_off, R.layout.expandable_list_switch_item),

    /** The AutoLock. */
    AutoLock(21, R.string.when_inactive, R.drawable.clock_alert) {
        @Override
        public String getDescription() {
            // The enum ordinal indexes the string array, so the auto_lock array must list entries
            // in the same order as the timeout enum.
            return UIUtils.getLocalizedStringFromArray(R.array.auto_lock, ApplicationPreferences.getAutoLockTimeout().ordinal());
        }
    },

    /** The ShareLock. */
    ShareLock(23, R.string.share_lock, R.drawable.share_variant) {
        @Override
        public String getDescription() {
            // Same ordinal-to-array rule as AutoLock, for the sharing timeout enum.
            return UIUtils.getLocalizedStringFromArray(R.array.sharing_timeout_lock, ApplicationPreferences.getShareLockTimeout().ordinal());
        }
    },

    /** The BackgroundLock. */
    BackgroundLock(25, R.string.auto_lock_when_in_background, R.drawable.file_lock) {
        @Override
        public String getDescription() {
            // Same ordinal-to-array rule, for the background timeout enum.
            return UIUtils.getLocalizedStringFromArray(R.array.background_timeout_lock, ApplicationPreferences.getBackgroundTimeout().ordinal());
        }
    },
    /** The Finger. */
    Finger(26, R.string.finger, R.drawable.key_variant, R.layout.expandable_list_switch_item),

    /** The UserGuide. */
    UserGuide(29, R.string.online_user_s_guide, R.drawable.help_circle),

    /** The PasswordReminder. */
    PasswordReminder(41, R.string.password_change_frequency, R.drawable.calendar_clock) {
        @Override
        public String getDescription() {
            // Same ordinal-to-array rule, for the password reminder interval enum.
            return UIUtils.getLocalizedStringFromArray(R.array.password_reminder, ApplicationPreferences.getPasswordReminderInterval().ordinal());
        }
    },
    /** The PasswordGenerator. */
    PasswordGenerator(45, R.string.password_generator, R.drawable.settings_icon_debug),

    /** The ClearClipboard. */
    ClearClipboard(47, R.string.clear_clipboard, R.drawable.broom) {
        @Override
        public String getDescription() {
            // Same ordinal-to-array rule, for the clipboard timeout enum.
            return UIUtils.getLocalizedStringFromArray(R.array.clipboard_timeout, ApplicationPreferences.getClipboardClearTimeout().ordinal());
        }
    },
    /** The PictureTakerDebug. */
    PictureTakerDebug(480, R.string.take_picture, R.drawable.settings_icon_debug),

    /** The AdvancedSecurity. */
    AdvancedSecurity(50, R.string.security_options, R.drawable.security),

    /** The LoginConfiguration. */
    LoginConfiguration(52, R.string.wrong_login_attempts, R.drawable.settings_icon_wrong_login_attempts),

    /** The UIOptions. */
    UIOptions(55, R.string.user_interface, R.drawable.cellphone_android),
    /** The Thumbnails. */
    Thumbnails(62, R.string.thumbnail_regen, R.drawable.broom),
    /** The Search. */
    Search(63, R.string.clear_search_title, R.drawable.broom),
    /** The ListTemplateCountry. */
    ListTemplateCountry(65, R.string.list_template_country,R.drawable.web){
        @Override
        public String getDescription() {
            // An empty country list gives an empty string, not null.
            String description = "";
            ArrayList<String> listTemplateCountry = ApplicationPreferences.getListTemplateCountry();

            for(int i = 0; i < listTemplateCountry.size(); i++) {
                String s = listTemplateCountry.get(i);
                description += s;
                // The separator is skipped by comparing positions: for [FR, US, FR]
                // only the final entry has none, giving "FR, US, FR".
                if(i != listTemplateCountry.size() - 1)
                    description += ", ";
            }

            return description;
        }
    },
    /** The AsyncImageLoading. */
    AsyncImageLoading(70, R.string.async_image_loading,0, R.layout.login_config_item_with_switch),
    /** The AskForSecurityQuestions. */
    AskForSecurityQuestions(75, R.string.ask_for_security_questions,0, R.layout.login_config_item_with_switch),
    /** The AfterHowManyTentatives. */
    AfterHowManyTentatives(80, R.string.after_how_many_tentatives,0, R.layout.login_config_item),
    /** The LockOneSafeFor. */
    LockOneSafeFor(90, R.string.lock_onesafe_for_1_min,0, R.layout.login_config_item_with_switch),
    /** The AfterHowManyAttempts. */
    AfterHowManyAttempts(100, R.string.after_how_many_attempts,0, R.layout.login_config_item),
    /** The ActivateSelfDestruction. */
    ActivateSelfDestruction(110, R.string.activate_self_destruction,0, R.layout.login_config_item_with_switch),
    /** The SelfDestructAfterAttempts. */
    SelfDestructAfterAttempts(110, R.string.after_how_many_attempts,0, R.layout.login_config_item),
    /** The AES256Encryption. */
    AES256Encryption(120, R.string.aes_256_encryption,R.drawable.security, R.layout.expandable_list_switch_item),
    /** The MaxEncryptionSize. */
    MaxEncryptionSize(130, R.string.maximum_size_mb,R.drawable.file_lock),
    /** The TraceLogging. */
    TraceLogging(130, R.string.trace_logging,R.drawable.lock, R.layout.expandable_list_switch_item){
        @Override
        public String getDescription() {
            return getString(R.string.trace_logging_description);
        }
    },
    /** The IterationCount. */
    IterationCount(140, R.string.key_gen_iterations,R.drawable.sync_alert),
    /** The SupportCenter. */
    SupportCenter(160, R.string.report_bug,R.drawable.bug),
    /** The LockPhone. */
    LockPhone(160, R.string.lock,R.drawable.lock),
    /** The BrowserAllowCookies. */
    BrowserAllowCookies(190, R.string.allow_cookies,0, R.layout.expandable_list_switch_item),
    /** The Newsletter. */
    Newsletter(230, R.string.register_to_our_newsletter,R.drawable.email),
    /** The website. */
    WebOnsafe(225, R.string.website,R.drawable.web),
    /** The BrowserAutoSubmit. */
    BrowserAutoSubmit(220, R.string.auto_submit,0, R.layout.expandable_list_switch_item) {
        @Override
        public String getDescription() {
            return getString(R.string.auto_submit_desc);
        }
    };


    /** The id. */
    private long id;

    /** The title. */
    private int title;

    /** The icon res id. */
    private int iconResId;

    /** The layout id. */
    private int layoutId;

    /**
     * Instantiates a new setting.
     *
     * @param id the id
     * @param title the title
     * @param iconResId the icon res id
     * @param layout the layout
     */
    Setting(long id, int title, int iconResId, int... layout) {
        // Ids are not unique across constants (110, 130 and 160 each appear twice), so lookups by
        // id can be ambiguous.
        this.id = id;
        this.title = title;
        this.iconResId = iconResId;
        // The layout varargs are optional; with none given, the default settings row layout is
        // used and extra values are ignored.
        if (layout.length == 0) {
            layoutId = R.layout.expandable_list_item_seting;
        } else {
            this.layoutId = layout[0];
        }
    }

    /**
     * Gets the id.
     *
     * @return the id
     */
    public long getId() {
        return id;
    }

    /**
     * Gets the title.
     *
     * @return the title
     */
    public int getTitle() {
        return title;
    }

    /**
     * Gets the description.
     *
     * @return the description
     */
    public String getDescription() {
        // Constants without an override have no description; callers must handle null.
        return null;
    }

    /**
     * Gets the icon res id.
     *
     * @return the icon res id
     */
    public int getIconResId() {
        return iconResId;
    }

    /**
     * Gets the layout id.
     *
     * @return the layout id
     */
    public int getLayoutId() {
        return layoutId;
    }

    /**
     * Gets the string.
     *
     * @param resourceId the resource id
     * @param args the args
     * @return the string
     */
    private static String getString(int resourceId, Object... args) {
        String retval = null;
        // A zero resource id gives null instead of calling the resource lookup.
        if (resourceId != 0) {
            retval = OneSafe.getAppContext().getString(resourceId, args);
        }
        return retval;
    }

}
