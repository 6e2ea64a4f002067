/*
 * Groups Setting entries into titled sections for the settings screen. Each section holds a title
 * string resource and a list of settings in the order given to its constructor.
 */
package com.solsanor.onesafe.core.settings;

import com.solsanor.onesafe.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The SettingsSection.
 */
public enum SettingsSection implements Comparable<SettingsSection> {

    Documentation(R.string.empty, Setting.AboutOneSafe, Setting.Documentation),
    LockPhone(R.string.lock, Setting.LockPhone),
    Support(R.string.support, Setting.SupportCenter),
    Social(R.string.social, Setting.RateOnAppStore, Setting.BragOnFacebook),
    /**
     * The explicit array is passed the same way as the varargs used by the other constants.
     */
    Security(R.string.security, new Setting[]{Setting.ChangeUnlockCode, Setting.AdvancedSecurity}),
    Backup(R.string.backup, Setting.Export, Setting.Import),
    Synchronization(R.string.synchronization, Setting.Dropbox),
    Web(R.string.about_onesafe, Setting.Newsletter, Setting.WebOnsafe),
    Lock(R.string.lock_onesafe, Setting.AutoLock, Setting.ShareLock, Setting.BackgroundLock, Setting.Finger),
    Policies(R.string.security_policy, Setting.PasswordReminder, Setting.Screenshots),
    Encryption(R.string.encryption, Setting.AES256Encryption, Setting.IterationCount, Setting.MaxEncryptionSize),
    BrowserAllowCookies(R.string.cookies, Setting.BrowserAllowCookies),
    BrowserAutoSubmit(R.string.web_form_submit, Setting.BrowserAutoSubmit),
    Customizations(R.string.customizations, Setting.UIOptions),
    UILookAndFeel(R.string.look_and_feel, Setting.Search, Setting.Thumbnails),
    UILocalization(R.string.localization, Setting.ListTemplateCountry),
    UISyncImageLoading(R.string.async_image_loading, Setting.AsyncImageLoading),
    WrongLoginAttampts(R.string.wrong_login_attempts,Setting.AskForSecurityQuestions,Setting.AfterHowManyTentatives),
    TemporaryLock(R.string.temporary_lock,Setting.LockOneSafeFor,Setting.AfterHowManyAttempts),
    SelfDestruct(R.string.self_destruction,Setting.ActivateSelfDestruction,Setting.SelfDestructAfterAttempts),
    /**
     * SupportCenter is listed here and in Support, so one Setting can belong to several sections.
     */
    DebugSection(R.string.debug, Setting.SupportCenter);

    /** The title. */
    private int title;

    /** The preferences. */
    private List<Setting> preferences;

    /**
     * Instantiates a new settings section.
     *
     * @param title the title
     * @param settings the settings
     */
    SettingsSection(int title, Setting... settings) {
        this.title = title;
        // The preferences field is still null at this point, so the lazy getter creates the list
        // before addAll. Copying from Arrays.asList leaves a growable ArrayList.
        this.getPreferences().addAll(Arrays.asList(settings));
    }

    /**
     * Gets the title id.
     *
     * @return the title id
     */
    public int getTitleId() {
        return title;
    }

    /**
     * Gets the preferences.
     *
     * @return the preferences
     */
    public List<Setting> getPreferences() {
        // The list is created on first use and then returned live. Anything a caller adds or
        // removes changes the shared enum constant for the rest of the process.
        if (preferences == null) {
            preferences = new ArrayList<Setting>();
        }
        return preferences;
    }

}
