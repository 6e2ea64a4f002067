/*
 * Builds the security settings screen as a grouped list of Setting rows in three sections: lock,
 * policies and encryption. The base expandable list activity asks this class for groups, titles,
 * icons, row layouts and click listeners. Groups come from the fixed section array, and the same
 * array is indexed again to find the Setting behind a tapped row, so both lookups rely on one
 * order. Choice settings open a dialog that writes to ApplicationPreferences and then calls
 * notifyDataSetChanged on listAdapter so the row redraws with the new value, while on/off settings
 * bind a Switch when their row is filled in. Every dialog is stored in currentAlertDialog before
 * it is shown, replacing the one stored before.
 */
package com.solsanor.onesafe.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.core.settings.AutoLockTimeout;
import com.solsanor.onesafe.core.settings.BackgroundLockTimeout;
import com.solsanor.onesafe.core.settings.ClipboardClearTimeout;
import com.solsanor.onesafe.core.settings.PasswordReminderInterval;
import com.solsanor.onesafe.core.settings.Setting;
import com.solsanor.onesafe.core.settings.SettingsSection;
import com.solsanor.onesafe.core.settings.ShareLockTimeout;
import com.solsanor.onesafe.graphics.ImageManager;
import com.solsanor.onesafe.ui.CheckedArrayAdapter;
import com.solsanor.onesafe.ui.CheckedArrayAdapter.Callback;
import com.solsanor.onesafe.ui.ExpandableListItemView;
import com.solsanor.onesafe.ui.GroupContainer;
import com.solsanor.onesafe.ui.StyledDialogBuilder;
import com.solsanor.onesafe.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Supplies the data and behaviour for each Setting row to the generic expandable list screen; the
 * rows themselves are enum constants, grouped by SettingsSection.
 */
public class SecurityOptionsActivity extends ExpandableListActivity<Setting> {

    /**
     * Adds nothing to the base onCreate, which builds the list from getContentViewId and
     * getGroupContainers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action bar home button does anything, and it closes the screen like back does.
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        default:
            break;
        }
        // Returns true for every item, including ids it ignores, so the menu event stops here.
        return true;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.security_options_layout;
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly instead of going through the default back handling.
        finish();
    }

    @Override
    public String getItemTitle(Setting type) {
        // Setting holds a string resource id, resolved here to the visible text.
        return AppUtils.getString(type.getTitle());
    }

    @Override
    public Long getItemId(Setting type) {
        // The id comes from the Setting constant itself, so each row keeps a stable id across
        // rebuilds of the list.
        return type.getId();
    }

    @Override
    public Bitmap getItemImage(Setting type) {
        Bitmap bitmap = null;
        // An icon id of 0 means the setting has no icon, and the method returns null instead of
        // asking ImageManager to load resource 0.
        if (type.getIconResId() != 0) {
            bitmap = ImageManager.getInstance().getResource(getResources(), type.getIconResId());
        }
        return bitmap;
    }

    /**
     * Order of the groups on screen; getGroupContainers and getItemClickListener both index this
     * array, so group position n always means the section at index n here.
     */
    private static final SettingsSection[] settingsSectionArray = new SettingsSection[]{SettingsSection.Lock, SettingsSection.Policies,
            SettingsSection.Encryption};

    @Override
    protected List<GroupContainer<Setting>> getGroupContainers() {
        // Sorts the shared static array in place by enum ordinal, so the groups follow
        // SettingsSection declaration order rather than the order written above, and the click
        // lookup reads the sorted order too.
        Arrays.sort(settingsSectionArray, new Comparator<SettingsSection>() {
            @Override
            public int compare(SettingsSection lhs, SettingsSection rhs) {
                return Integer.valueOf(lhs.ordinal()).compareTo(rhs.ordinal());
            }
        });
        List<GroupContainer<Setting>> containers = new ArrayList<GroupContainer<Setting>>();
        for (SettingsSection section : settingsSectionArray) {
            // Each group gets a new list copied from the section's preferences, in the same order,
            // so a child position in a group matches the index into getPreferences used by
            // getItemClickListener; the null second argument is passed as given.
            GroupContainer<Setting> container = new GroupContainer<Setting>(new ArrayList<Setting>(section.getPreferences()), null);
            // The section's title resource becomes the group header text.
            container.setTitleId(section.getTitleId());
            containers.add(container);
        }
        return containers;
    }

    @Override
    public android.view.View.OnClickListener getItemClickListener(int groupPosition, int childPosition) {
        // Maps the tapped row back to its Setting through the sorted section array; for example
        // group 0, child 1 is the second entry of the first section after sorting.
        Setting pref = settingsSectionArray[groupPosition].getPreferences().get(childPosition);
        // May return null for switch rows and Finger, which have no row click listener.
        return (getOnClickListener(pref));
    }

    @Override
    protected Class<? extends AppCompatActivity> getNextActivity(int groupPosition, int childPosition) {
        // No row names a following activity; every row acts through the listener from
        // getOnClickListener or its Switch.
        return null;
    }

    @Override
    public int getItemLayout(int groupPosition, int childPosition) {
        // Each Setting names its own row layout, so switch rows and value rows can differ within
        // one group.
        Setting setting = getGroup(groupPosition).get(childPosition);
        int layoutId = setting.getLayoutId();
        return layoutId;
    }

    public View.OnClickListener getOnClickListener(Setting pref) {
        // Starts as null, so a case that sets nothing, such as Finger, returns null.
        View.OnClickListener l = null;
        switch (pref) {
        // Screenshots is toggled by its Switch, bound in setupScreenshots, so the row itself gets
        // no click listener.
        case Screenshots: // Switch
            l = null;
            break;
        case AutoLock:
            l = creeateAutoLockListener();
            break;
        case ShareLock:
            l = createShareLockListener();
            break;
        case ClearClipboard:
            l = creeateClearClipboardListener();
            break;
        case PasswordReminder:
            l = creeatePasswordReminderListener();
            break;
        case BackgroundLock:
            l = creeateBackgroundAutoLockListener();
            break;
        case MaxEncryptionSize:
            l = createMaxEncryptionSizeListener();
            break;
        // Encryption is toggled by its Switch, bound in setupEncryption.
        case AES256Encryption: // Switch
            l = null;
            break;
        case IterationCount:
            l = createIterationCountListener();
            break;

        // Finger keeps the null listener; its Switch is bound in setupFinger.
        case Finger:
            break;
        default:
            // Any Setting without a case gets a listener that only shows a toast naming it.
            l = createNotImplementedListener(pref);
            break;
        }
        return l;
    }

    /**
     * The listener opens a number picker for the maximum size in MB, saves the chosen number on
     * OK, refreshes the list and then shows a notice that the change only affects new items.
     */
    private View.OnClickListener createMaxEncryptionSizeListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The layout is inflated with no parent because it becomes the dialog's content
                // view.
                final View npView = inflater.inflate(R.layout.number_picker_dialog_layout, null);
                final NumberPicker numberPicker = (NumberPicker) npView.findViewById(R.id.numberPicker);
                // The picker setup is skipped if the layout has no picker; the OK handler still
                // reads numberPicker, so the layout is expected to contain it.
                if (numberPicker != null) {
                    numberPicker.setMinValue(0);
                    // Allowed range is 0 to 100, taken as whole MB; the stored size is shown as
                    // the starting value.
                    numberPicker.setMaxValue(100);
                    numberPicker.setValue(ApplicationPreferences.getMaxFileSize());
                    numberPicker.setWrapSelectorWheel(true);
                    // Blocking descendant focus stops the picker's inner text field from taking
                    // focus, so the value can only be changed by scrolling and the keyboard does
                    // not open.
                    numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                }
                AlertDialog.Builder builder = new StyledDialogBuilder(v.getContext()).setTitle(R.string.maximum_size_mb).setView(npView)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                                int value = numberPicker.getValue();
                                // The picker value is saved as is, with no conversion, since it is
                                // already in the unit the preference uses.
                                ApplicationPreferences.setMaxFileSize(value);
                                dialog.dismiss();
                                // Refreshing the adapter makes afterPropertiesSet run again, which
                                // writes the new size into the row's text.
                                listAdapter.notifyDataSetChanged();
                                // The notice opens after the picker is dismissed and replaces it
                                // in currentAlertDialog.
                                showOptionsApplyToNewItemsDialog(v, R.string.encryption_options_will_apply_to_new_item);
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                                dialog.dismiss();
                            }
                        });
                // Keeping the dialog in the shared field lets the base activity reach whichever
                // dialog is open.
                currentAlertDialog = builder.create();
                currentAlertDialog.show();
            }
        };
    }

    /**
     * Iteration counts offered in the picker; the picker works on indexes 0 to 18, and this table
     * turns an index back into a count. Every value is at least 100, larger than any index, which
     * the lookup loop below relies on.
     */
    private static final int[] ITERATION_COUNT_VALUES = {

            100, 200, 300, 400, 500, 600, 700, 800, 900, 1000, 2000, 3000, 4000, 5000, 6000, 7000, 8000, 9000, 10000 };

    /**
     * Opens a picker over ITERATION_COUNT_VALUES, starting at the pending count if one exists,
     * else the active count, and on OK stores the chosen count as pending, with a notice that it
     * takes effect after the next login.
     */
    private View.OnClickListener createIterationCountListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View npView = inflater.inflate(R.layout.number_picker_dialog_layout, null);
                // The shared picker layout hides its message by default; this dialog shows it with
                // the iteration count explanation.
                TextView txtView = (TextView) npView.findViewById(R.id.message);
                if (txtView != null) {
                    txtView.setText(R.string.iteration_count_message);
                    txtView.setVisibility(View.VISIBLE);
                }

                final NumberPicker numberPicker = (NumberPicker) npView.findViewById(R.id.numberPicker);
                if (numberPicker != null) {
                    // A negative pending count means no change is waiting, so the active count is
                    // shown instead.
                    int currentValue = ApplicationPreferences.getPendingIterationCount();
                    if (currentValue < 0) {
                        currentValue = ApplicationPreferences.getIterationCount();
                    }
                    // Turn the stored count into its index in the picker
                    String[] displayedValues = new String[ITERATION_COUNT_VALUES.length];
                    // One pass both fills the labels and finds the index; for example a stored
                    // 2000 matches at i = 10 and currentValue becomes 10. Later entries cannot
                    // match 10 again, because the smallest value is 100 and the largest index is
                    // 18.
                    for (int i = 0; i < ITERATION_COUNT_VALUES.length; i++) {
                        displayedValues[i] = String.valueOf(ITERATION_COUNT_VALUES[i]);
                        if (currentValue == ITERATION_COUNT_VALUES[i]) {
                            currentValue = i;
                        }
                    }

                    // Max is set before min and the displayed labels; the labels array has exactly
                    // max - min + 1 = 19 entries, as NumberPicker requires.
                    numberPicker.setMaxValue(ITERATION_COUNT_VALUES.length - 1);
                    numberPicker.setMinValue(0);
                    numberPicker.setDisplayedValues(displayedValues);
                    // Selects the index found above, so the wheel opens on the current count.
                    numberPicker.setValue(currentValue);
                    numberPicker.setWrapSelectorWheel(true);
                    numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                }
                AlertDialog.Builder builder = new StyledDialogBuilder(v.getContext()).setTitle(R.string.key_gen_iterations).setView(npView)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                npView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                                int value = numberPicker.getValue();
                                // The picker returns an index, so it is turned back into a count;
                                // picking index 0 stores 100. Only the pending value changes here,
                                // and the row shows it at once because afterPropertiesSet prefers
                                // it.
                                ApplicationPreferences.setPendingIterationCount(ITERATION_COUNT_VALUES[value]);
                                dialog.dismiss();
                                listAdapter.notifyDataSetChanged();
                                // The notice text for this setting says the change applies after
                                // the next login, unlike the size setting.
                                showOptionsApplyToNewItemsDialog(v, R.string.encryption_options_will_apply_after_next_login);
                            }

                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                npView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                                dialog.dismiss();
                            }
                        });
                currentAlertDialog = builder.create();
                currentAlertDialog.show();
            }
        };
    }

    /**
     * Shows a notice with a single OK button and the given message; it is used after encryption
     * changes and stored in currentAlertDialog like the other dialogs.
     */
    private void showOptionsApplyToNewItemsDialog(final View v, int messageId) {
        AlertDialog.Builder builder = new StyledDialogBuilder(v.getContext()).setTitle(R.string.notice).setMessage(messageId)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        dialog.dismiss();
                    }
                });
        currentAlertDialog = builder.create();
        currentAlertDialog.show();
    }

    /**
     * Opens a single-choice list of all ClipboardClearTimeout values with the current one checked,
     * and saves a tapped entry at once.
     */
    private View.OnClickListener creeateClearClipboardListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                // The adapter asks this callback which entries to mark; it reads the preference
                // each time and returns a one-element list, so exactly one row is checked.
                Callback<ClipboardClearTimeout> callback = new Callback<ClipboardClearTimeout>() {
                    @Override
                    public List<ClipboardClearTimeout> getSelectedItem() {
                        ArrayList<ClipboardClearTimeout> l = new ArrayList<ClipboardClearTimeout>();
                        l.add(ApplicationPreferences.getClipboardClearTimeout());
                        return l;
                    }
                };
                CheckedArrayAdapter<ClipboardClearTimeout> adapter = new CheckedArrayAdapter<ClipboardClearTimeout>(
                        SecurityOptionsActivity.this, callback, ClipboardClearTimeout.values()) {
                    @Override
                    public String getDisplayResourceName(ClipboardClearTimeout item, int position) {
                        return SecurityOptionsActivity.this.getString(item.getTitleId());
                    }

                    @Override
                    public int getDisplayResourceIcon(int position) {
                        // Returning 0 means no icon is drawn next to each choice.
                        return 0;
                    }
                };

                AlertDialog.Builder builder = new StyledDialogBuilder(v.getContext());
                // With setAdapter a tap picks and saves the value directly, with no OK button.
                builder.setTitle(R.string.clear_clipboard).setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        // The position of the tap is turned back into the constant; for example
                        // the third row gives ordinal 2.
                        ClipboardClearTimeout interval = ClipboardClearTimeout.getByOrdinal(which);
                        ApplicationPreferences.setClipboardClearTimeout(interval);
                        listAdapter.notifyDataSetChanged();
                    }
                });
                // Cancel only gives haptic feedback; nothing is saved.
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    }
                });
                currentAlertDialog = builder.create();
                currentAlertDialog.show();
            }
        };
    }

    @Override
    public void afterPropertiesSet(ExpandableListItemView view, Setting item) {
        super.afterPropertiesSet(view, item);
        final TextView textView = (TextView) view.findViewById(R.id.text_input);
        if (textView != null) {
            // Only the two numeric settings show a value in text_input.
            if (item == Setting.MaxEncryptionSize) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(String.valueOf(ApplicationPreferences.getMaxFileSize()));
            } else if (item == Setting.IterationCount) {
                textView.setVisibility(View.VISIBLE);
                // Same fallback as the picker: a negative pending count means none is waiting, so
                // the active count is shown.
                int currentValue = ApplicationPreferences.getPendingIterationCount();
                if (currentValue < 0) {
                    currentValue = ApplicationPreferences.getIterationCount();
                }
                textView.setText(String.valueOf(currentValue));
            } else {
                // Clearing the text and hiding the view leaves no value from an earlier binding of
                // this view on a row without one.
                textView.setVisibility(View.GONE);
                textView.setText("");
            }
        }
        if (item == Setting.Screenshots) {
            setupScreenshots(view);
        } else if (item == Setting.AES256Encryption) {
            setupEncryption(view);
        } else if (item == Setting.Finger) {
            setupFinger(view);
        } else {
            // Rows without an on/off setting hide any toggle in their layout.
            Switch toggle = (Switch) view.findViewById(R.id.toggle);
            if (toggle != null) {
                toggle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds the AES256 encryption switch to the stored flag; a change saves it, calls
     * setWindowFlags, refreshes the list and shows the notice that it only affects new items.
     */
    private void setupEncryption(final ExpandableListItemView view) {

        Switch toggle = (Switch) view.findViewById(R.id.toggle);
        if (toggle != null) {
            // The checked state is set before the listener is attached, so loading the stored
            // value does not trigger a save.
            toggle.setChecked(ApplicationPreferences.isEncryptionEnabled());
            toggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ApplicationPreferences.setEnableEncryption(isChecked);
                    setWindowFlags();
                    listAdapter.notifyDataSetChanged();
                    // The notice uses the switch as its anchor view for context and haptic
                    // feedback.
                    showOptionsApplyToNewItemsDialog(buttonView, R.string.encryption_options_will_apply_to_new_item);
                }
            });
        }
    }

    /**
     * Binds the fingerprint switch to the "finger" key in the default shared preferences, whose
     * value is true when absent.
     */
    private void setupFinger(final ExpandableListItemView view) {

        final Switch toggle = (Switch) view.findViewById(R.id.toggle);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());

        // Read once when the row is bound; the refresh after a change binds the row again and
        // reads the new value.
        final Boolean optFinger = preferences.getBoolean("finger", true);
        if (toggle != null) {
            toggle.setChecked(optFinger);
            toggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Fingerprint can only be turned on from API 23
                    if (optFinger || Build.VERSION.SDK_INT >= 23) {
                        // Writes the opposite of the value read at bind time rather than
                        // isChecked, then refreshes the list so the switch is bound again from the
                        // stored value.
                        preferences.edit().putBoolean("finger", !optFinger).apply();
                        listAdapter.notifyDataSetChanged();
                    } else {
                        // On devices below API 23 with the option off, turning it on is refused: a
                        // toast explains and the switch is set back to off.
                        Toast.makeText(getApplication().getBaseContext(), R.string.fingerprint_version, Toast.LENGTH_SHORT).show();
                        toggle.setChecked(false);
                    }
                }
            });
        }
    }

    /**
     * Binds the screenshots switch to its preference and calls setWindowFlags after every change.
     */
    private void setupScreenshots(View view) {
        Switch toggle = (Switch) view.findViewById(R.id.toggle);
        if (toggle != null) {
            toggle.setChecked(ApplicationPreferences.isScreenshotsAllowed());
            toggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The preference is saved before setWindowFlags is called, so the call sees
                    // the new value.
                    ApplicationPreferences.setScreenshotsAllowed(isChecked);
                    setWindowFlags();
                    listAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Same single-choice flow as the clipboard list, over PasswordReminderInterval, saving how
     * often the password reminder should come.
     */
    private View.OnClickListener creeatePasswordReminderListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                Callback<PasswordReminderInterval> callback = new Callback<PasswordReminderInterval>() {
                    @Override
                    public List<PasswordReminderInterval> getSelectedItem() {
                        ArrayList<PasswordReminderInterval> l = new ArrayList<PasswordReminderInterval>();
                        // The current interval is the one entry the adapter marks as checked.
                        l.add(ApplicationPreferences.getPasswordReminderInterval());
                        return l;
                    }
                };
                CheckedArrayAdapter<PasswordReminderInterval> adapter = new CheckedArrayAdapter<PasswordReminderInterval>(
                        SecurityOptionsActivity.this, callback, PasswordReminderInterval.values()) {
                    @Override
                    public String getDisplayResourceName(PasswordReminderInterval item, int position) {
                        return SecurityOptionsActivity.this.getString(item.getTitleId());
                    }

                    @Override
                    public int getDisplayResourceIcon(int position) {
                        return 0;
                    }
                };

                AlertDialog.Builder builder = new StyledDialogBuilder(v.getContext());
                builder.setTitle(R.string.password_change_frequency).setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        // Relies on the list showing values() in declaration order, so the tapped
                        // position is the ordinal.
                        PasswordReminderInterval interval = PasswordReminderInterval.getByOrdinal(which);
                        ApplicationPreferences.setPasswordReminderInterval(interval);
                        listAdapter.notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    }
                });
                currentAlertDialog = builder.create();
                currentAlertDialog.show();
            }
        };
    }

    /**
     * Same single-choice flow over AutoLockTimeout, choosing the inactivity delay before locking.
     */
    private View.OnClickListener creeateAutoLockListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                Callback<AutoLockTimeout> callback = new Callback<AutoLockTimeout>() {
                    @Override
                    public List<AutoLockTimeout> getSelectedItem() {
                        ArrayList<AutoLockTimeout> l = new ArrayList<AutoLockTimeout>();
                        l.add(ApplicationPreferences.getAutoLockTimeout());
                        return l;
                    }
                };
                CheckedArrayAdapter<AutoLockTimeout> adapter = new CheckedArrayAdapter<AutoLockTimeout>(SecurityOptionsActivity.this,
                        callback, AutoLockTimeout.values()) {
                    @Override
                    public String getDisplayResourceName(AutoLockTimeout item, int position) {
                        return SecurityOptionsActivity.this.getString(item.getTitleId());
                    }

                    @Override
                    public int getDisplayResourceIcon(int position) {
                        return 0;
                    }
                };

                AlertDialog.Builder builder = new StyledDialogBuilder(v.getContext());
                builder.setTitle(R.string.when_inactive).setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        // The tapped position is the enum ordinal because the adapter lists
                        // values() in order.
                        AutoLockTimeout autoLock = AutoLockTimeout.getByOrdinal(which);
                        ApplicationPreferences.setAutoLockTimeout(autoLock);
                        listAdapter.notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    }
                });
                currentAlertDialog = builder.create();
                currentAlertDialog.show();
            }
        };
    }

    /**
     * Same single-choice flow over BackgroundLockTimeout, choosing the lock delay used while in
     * the background; it reads and writes the background timeout preference.
     */
    private View.OnClickListener creeateBackgroundAutoLockListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                Callback<BackgroundLockTimeout> callback = new Callback<BackgroundLockTimeout>() {
                    @Override
                    public List<BackgroundLockTimeout> getSelectedItem() {
                        ArrayList<BackgroundLockTimeout> l = new ArrayList<BackgroundLockTimeout>();
                        l.add(ApplicationPreferences.getBackgroundTimeout());
                        return l;
                    }
                };
                CheckedArrayAdapter<BackgroundLockTimeout> adapter = new CheckedArrayAdapter<BackgroundLockTimeout>(
                        SecurityOptionsActivity.this, callback, BackgroundLockTimeout.values()) {
                    @Override
                    public String getDisplayResourceName(BackgroundLockTimeout item, int position) {
                        return SecurityOptionsActivity.this.getString(item.getTitleId());
                    }

                    @Override
                    public int getDisplayResourceIcon(int position) {
                        return 0;
                    }
                };

                AlertDialog.Builder builder = new StyledDialogBuilder(v.getContext());
                builder.setTitle(R.string.auto_lock_when_in_background).setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        // The tapped position maps to the constant by ordinal, matching the order
                        // of values() in the adapter.
                        BackgroundLockTimeout backgroundLock = BackgroundLockTimeout.getByOrdinal(which);
                        ApplicationPreferences.setBackgroundTimeout(backgroundLock);
                        listAdapter.notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    }
                });
                currentAlertDialog = builder.create();
                currentAlertDialog.show();
            }
        };

    }

    /**
     * Same single-choice flow over ShareLockTimeout, reading and writing the share lock
     * preference.
     */
    private View.OnClickListener createShareLockListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                Callback<ShareLockTimeout> callback = new Callback<ShareLockTimeout>() {
                    @Override
                    public List<ShareLockTimeout> getSelectedItem() {
                        ArrayList<ShareLockTimeout> l = new ArrayList<ShareLockTimeout>();
                        l.add(ApplicationPreferences.getShareLockTimeout());
                        return l;
                    }
                };
                CheckedArrayAdapter<ShareLockTimeout> adapter = new CheckedArrayAdapter<ShareLockTimeout>(SecurityOptionsActivity.this,
                        callback, ShareLockTimeout.values()) {
                    @Override
                    public String getDisplayResourceName(ShareLockTimeout item, int position) {
                        return SecurityOptionsActivity.this.getString(item.getTitleId());
                    }

                    @Override
                    public int getDisplayResourceIcon(int position) {
                        return 0;
                    }
                };
                AlertDialog.Builder builder = new StyledDialogBuilder(v.getContext());
                builder.setTitle(R.string.share_lock).setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        // Position equals ordinal since the list is built from values() in
                        // declaration order.
                        ShareLockTimeout shareLock = ShareLockTimeout.getByOrdinal(which);
                        ApplicationPreferences.setShareLockTimeout(shareLock);
                        listAdapter.notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    }
                });
                currentAlertDialog = builder.create();
                currentAlertDialog.show();
            }
        };

    }

    /**
     * Fallback for Setting values without a case in getOnClickListener; the toast shows the enum
     * constant's string form.
     */
    private View.OnClickListener createNotImplementedListener(final Setting pref) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                Toast.makeText(getApplicationContext(), "This listener for " + pref + " is not implemented yet..", Toast.LENGTH_LONG).show();
            }
        };
    }

    @Override
    public String getItemDescription(Setting type) {
        // The description text comes straight from the Setting, with no resource lookup here.
        return type.getDescription();
    }

    @Override
    public int getGroupHeaderLayoutId() {
        return R.layout.expandable_list_group_header;
    }

    @Override
    public int getImageVisibility(Setting type) {
        // Icons are always visible; a row whose image is null still gets this value.
        return View.VISIBLE;
    }

    @Override
    protected Drawable getActionBarIcon() {
        // Icon and title for the action bar of this screen.
        return getDrawableForResource(R.drawable.ic_build_black_24dp);
    }

    @Override
    protected String getActionBarText() {
        return getString(R.string.security_options);
    }

}
