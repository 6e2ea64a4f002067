/*
 * Shows user-interface settings as an expandable list, one group per settings section, and
 * attaches behaviour to each setting. The base list activity asks this class for groups, titles,
 * images, layouts and click listeners. getItemClickListener maps a row position back to its
 * Setting through the same sorted section array used to build the groups, then getOnClickListener
 * picks a handler. Handlers open dialogs that clear the search table, clear the image cache or
 * edit the list of template countries. The async-image-loading row uses a switch instead. Choices
 * are saved through ApplicationPreferences, and the inherited list adapter is refreshed.
 */
package com.solsanor.onesafe.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.HapticFeedbackConstants;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.SearchDatabase;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.core.settings.ListIconSize;
import com.solsanor.onesafe.core.settings.Setting;
import com.solsanor.onesafe.core.settings.SettingsSection;
import com.solsanor.onesafe.graphics.ImageManager;
import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.persistence.PersistenceManager;
import com.solsanor.onesafe.ui.CheckedArrayAdapter;
import com.solsanor.onesafe.ui.ExpandableListItemView;
import com.solsanor.onesafe.ui.GroupContainer;
import com.solsanor.onesafe.ui.StyledDialogBuilder;
import com.solsanor.onesafe.utils.AppUtils;
import com.solsanor.onesafe.utils.OSLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

public class UIOptionsActivity extends ExpandableListActivity<Setting> {

    /**
     * Static, so it is shared by all instances; getGroupContainers sorts it in place, and group
     * positions from the list index into it directly.
     */
    private static final SettingsSection[] settingsSectionArray = {SettingsSection.UILookAndFeel, SettingsSection.UILocalization};
    /**
     * Working set of chosen template-country category names. It is loaded from preferences when
     * the ListTemplateCountry listener is created, toggled by the dialog, saved on confirm and
     * reloaded on cancel.
     */
    private ArrayList<String> selectedItems = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
        }
        // Every menu item is reported as handled, including ones that do nothing here.
        return true;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.expandable_list_layout;
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of using the default back handling.
        this.finish();
    }

    @Override
    public String getItemTitle(Setting type) {
        return AppUtils.getString(type.getTitle());
    }

    @Override
    public Long getItemId(Setting type) {
        return type.getId();
    }

    @Override
    public Bitmap getItemImage(Setting type) {
        Bitmap bitmap = null;
        // An icon resource id of 0 means the setting has no icon, so the row gets a null bitmap.
        if (type.getIconResId() != 0) {
            bitmap = ImageManager.getInstance().getResource(this.getResources(), type.getIconResId());
        }
        return bitmap;
    }

    @Override
    protected List<GroupContainer<Setting>> getGroupContainers() {
        // order the sections by their ordinal
        Arrays.sort(settingsSectionArray, new Comparator<SettingsSection>() {
            public int compare(SettingsSection lhs, SettingsSection rhs) {
                // Comparing ordinals puts the groups in enum declaration order, so group 0 is
                // whichever of the two sections SettingsSection declares first.
                return Integer.valueOf(lhs.ordinal()).compareTo(rhs.ordinal());
            }
        });

        List<GroupContainer<Setting>> containers = new ArrayList<>();
        for (SettingsSection section : settingsSectionArray) {
            // Each group gets its own copy of the section's preference list, taken when the groups
            // are built.
            GroupContainer<Setting> container = new GroupContainer<>(new ArrayList<>(section.getPreferences()), null);
            container.setTitleId(section.getTitleId());
            containers.add(container);
        }

        return containers;
    }

    @Override
    public View.OnClickListener getItemClickListener(int groupPosition, int childPosition) {
        // Reads the setting from the section's own list rather than the group copy; the two agree
        // only while the array keeps the order used to build the groups.
        final Setting pref = settingsSectionArray[groupPosition].getPreferences().get(childPosition);
        return getOnClickListener(pref);
    }

    @Override
    protected Class<? extends AppCompatActivity> getNextActivity(int groupPosition, int childPosition) {
        // No row opens another activity; every action comes from a click listener or a switch.
        return null;
    }

    @Override
    public int getItemLayout(int groupPosition, int childPosition) {
        // Reads the row from the built group, so each setting chooses its own row layout.
        final Setting setting = getGroup(groupPosition).get(childPosition);
        return setting.getLayoutId();
    }


    public View.OnClickListener getOnClickListener(final Setting pref) {
        View.OnClickListener l;
        switch (pref) {
            case Search:
                l = createClearSearchListener();
                break;
            case Thumbnails:
                l = createThumbmailRegenListener();
                break;
            case ListTemplateCountry:
                // Reloads the stored selection each time this row's listener is created,
                // discarding any unsaved toggles left in the field.
                selectedItems = ApplicationPreferences.getListTemplateCountry();
                l = createItemListTemplateCountryListener();
                break;
            case AsyncImageLoading:
                // No click action here; this row is driven by the switch wired in
                // afterPropertiesSet.
                l = null;
                break;
            default:
                // Settings without a handler get a listener that only shows a toast naming the
                // setting.
                l = createNotImplementedListener(pref);
                break;
        }
        return l;
    }

    private View.OnClickListener createClearSearchListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                new MaterialDialog.Builder(v.getContext())
                        .title(R.string.clear_search_title)
                        .content(R.string.clear_search_message)
                        .positiveText(R.string.clear)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The delete runs off the main thread; onProgressUpdate and
                                // onPostExecute are empty, so no completion feedback is shown.
                                AsyncTask<Void, Integer, Void> task = new AsyncTask<Void, Integer, Void>() {

                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        SearchDatabase searchDatabase = new SearchDatabase(getApplicationContext());
                                        try {
                                            // Removes every row from the search table in one
                                            // statement; the table itself remains.
                                            searchDatabase.getWritableDatabase().execSQL("DELETE FROM search");
                                        } finally {
                                            searchDatabase.close();
                                        }
                                        return null;
                                    }

                                    @Override
                                    protected void onProgressUpdate(Integer... values) {
                                    }

                                    @Override
                                    protected void onPostExecute(Void result) {
                                    }
                                };
                                // THREAD_POOL_EXECUTOR lets the task run alongside other
                                // AsyncTasks instead of queuing on the serial default executor.
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                            }
                        })
                        .show();
            }
        };
    }

    private View.OnClickListener createThumbmailRegenListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                new MaterialDialog.Builder(v.getContext())
                        .title(R.string.thumbnail_regen)
                        .content(R.string.thumbnail_regen_message)
                        .positiveText(R.string.clear)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                AsyncTask<Void, Integer, Void> task = new AsyncTask<Void, Integer, Void>() {

                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        // Glide requires disk-cache clearing off the main thread,
                                        // so it runs in the background task.
                                        Glide.get(getApplicationContext()).clearDiskCache();
                                        return null;
                                    }

                                    @Override
                                    protected void onProgressUpdate(Integer... values) {
                                    }

                                    @Override
                                    protected void onPostExecute(Void result) {
                                        // onPostExecute runs on the main thread, where Glide
                                        // requires memory clearing, so cached thumbnails in memory
                                        // are dropped after the disk cache is gone.
                                        Glide.get(getApplicationContext()).clearMemory();
                                    }
                                };
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                            }
                        })
                        .show();
            }
        };
    }

    private View.OnClickListener creeateItemListIconSizeListener() {
        return new View.OnClickListener() {
            public void onClick(final View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                CheckedArrayAdapter.Callback<ListIconSize> callback = new CheckedArrayAdapter.Callback<ListIconSize>() {
                    @Override
                    public List<ListIconSize> getSelectedItem() {
                        ArrayList<ListIconSize> l = new ArrayList<>();
                        // The adapter marks the currently stored icon size as the single checked
                        // entry.
                        l.add(ApplicationPreferences.getListIconSize(false));
                        return l;
                    }
                };
                // Offers every ListIconSize value in declaration order, with no icons because
                // getDisplayResourceIcon returns 0.
                CheckedArrayAdapter<ListIconSize> adapter = new CheckedArrayAdapter<ListIconSize>(UIOptionsActivity.this, callback, ListIconSize.values()) {
                    public int getDisplayResourceIcon(int resourceIndex) {
                        return 0;
                    }

                    public String getDisplayResourceName(ListIconSize resource, int resourceIndex) {
                        return UIOptionsActivity.this.getString(resource.getTitleId());
                    }
                };

                AlertDialog.Builder builder = new StyledDialogBuilder(v.getContext());
                builder.setTitle(R.string.list_icon_size).setAdapter(adapter,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                                // The tapped position becomes a value by ordinal, which matches
                                // because the adapter lists values() in that same order.
                                ListIconSize iconSize = ListIconSize.getByOrdinal(which);
                                ApplicationPreferences.setListIconSize(iconSize);
                                // Refreshes the settings list so its rows can reflect the new
                                // size.
                                listAdapter.notifyDataSetChanged();
                            }
                        });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    }
                });

                // Kept in the inherited field so the base activity can reach the dialog being
                // shown.
                currentAlertDialog = builder.create();
                currentAlertDialog.show();
            }
        };
    }


    private View.OnClickListener createItemListTemplateCountryListener() {
        return new View.OnClickListener() {
            public void onClick(final View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                // Category names double as string-resource keys for their localized display names.
                List<Category> allCategories = PersistenceManager.getConfigInstance().loadAllCategories();
                TreeMap<String, String> categoriesNameSorted = new TreeMap<String, String>();
                TreeMap<String, String> categoriesIconSorted = new TreeMap<String, String>();

                // the first category is skipped
                int i = Integer.valueOf(-1);
                // The counter starts at -1 and is incremented after each category, so only the
                // first pass sees -1; with categories A, B and C, only B and C are considered.
                for (final Category c : allCategories) {
                    if (!(i == -1)) {
                        int resourceId = 0;
                        // A category whose lowercased name has no matching string resource gets id
                        // 0, is logged and is left out of the dialog.
                        resourceId = AppUtils.getResourceIdentifier(c.getName().toLowerCase(), "string");
                        if (resourceId > 0) {

                            // A category named "no", in any case, takes its display key from the
                            // "norway" string resource instead of the one found for its own name.
                            if (c.getName().toLowerCase().equals("no")) {
                                String norwayStringKey = getString(AppUtils.getResourceIdentifier("norway", "string"));
                                // Both maps are keyed by the localized display name, so their
                                // values come out in the same alphabetical order and the arrays
                                // below line up by index. Two categories with the same display
                                // name keep only the later one.
                                categoriesNameSorted.put(norwayStringKey, c.getName());
                                categoriesIconSorted.put(norwayStringKey, c.getIcon());
                            } else {
                                String resourceStringKey = getString(resourceId);
                                categoriesNameSorted.put(resourceStringKey, c.getName());
                                categoriesIconSorted.put(resourceStringKey, c.getIcon());
                            }
                        } else {
                            OSLog.e(LOG_TAG, "Resource Key not found for category name {0}", c.getName());
                        }
                    }
                    i++;
                }
                // The arrays are sized to the entries kept in the maps; categoriesDisplayName
                // takes the keys, which both maps share.
                final String[] categoriesName = categoriesNameSorted.values().toArray(new String[categoriesNameSorted.size()]);
                final String[] categoriesIcon = categoriesIconSorted.values().toArray(new String[categoriesIconSorted.size()]);
                final String[] categoriesDisplayName = categoriesIconSorted.keySet().toArray(new String[categoriesIconSorted.size()]);
                CheckedArrayAdapter.Callback<String> callback = new CheckedArrayAdapter.Callback<String>() {
                    @Override
                    public ArrayList<String> getSelectedItem() {
                        // Returns the field as it is at each call, so check marks follow the
                        // toggles below and any reload on cancel.
                        return selectedItems;
                    }
                };
                CheckedArrayAdapter<String> adapter = new CheckedArrayAdapter<String>(UIOptionsActivity.this, callback, categoriesName) {
                    public int getDisplayResourceIcon(int resourceIndex) {
                        // Drops the last four characters of the stored icon name and looks up a
                        // drawable of that name in this package; the name must be at least four
                        // characters long.
                        String iconName = categoriesIcon[resourceIndex].substring(0, categoriesIcon[resourceIndex].length() - 4);
                        return getResources().getIdentifier(iconName, "drawable", getPackageName());
                    }

                    @Override
                    public String getDisplayResourceName(String resource, int resourceIndex) {
                        return categoriesDisplayName[resourceIndex];
                    }
                };


                ListView listView = new ListView(v.getContext());
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> listView, View itemView,
                                            int position, long itemId) {
                        // Toggles by the stored category name, not the display name, so the saved
                        // list holds category names.
                        final String categoryClicked = categoriesName[position];
                        if (selectedItems.contains(categoryClicked)) {
                            selectedItems.remove(categoryClicked);
                        } else {
                            selectedItems.add(categoryClicked);
                        }
                        // Passing the tapped row as the convertView rebinds that row so its check
                        // mark shows the new state.
                        listView.getAdapter().getView(position, itemView, listView);
                    }
                });

                AlertDialog.Builder builder = new StyledDialogBuilder(v.getContext());
                builder.setTitle(R.string.list_template_country);
                builder.setView(listView);

                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        // The toggled list is persisted only here; until confirm, changes live
                        // only in selectedItems.
                        ApplicationPreferences.setListTemplateCountry(selectedItems);
                        listAdapter.notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        // Cancelling discards the toggles by reloading the stored list into the
                        // field.
                        selectedItems = ApplicationPreferences.getListTemplateCountry();
                    }
                });

                currentAlertDialog = builder.create();
                currentAlertDialog.show();
            }
        };
    }

    private View.OnClickListener createNotImplementedListener(final Setting pref) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                // Uses the application context rather than the clicked view's.
                Toast.makeText(getApplicationContext(), "This listener for " + pref + " is not implemented yet..", Toast.LENGTH_LONG).show();
            }
        };
    }

    @Override
    public String getItemDescription(Setting type) {
        return type.getDescription();
    }

    @Override
    public int getGroupHeaderLayoutId() {
        return R.layout.expandable_list_group_header;
    }

    @Override
    protected Drawable getActionBarIcon() {
        return getDrawableForResource(R.drawable.ic_build_black_24dp);
    }

    @Override
    protected String getActionBarText() {
        return this.getString(R.string.user_interface);
    }

    @Override
    public void afterPropertiesSet(ExpandableListItemView view, Setting item) {
        // Base binding runs first; only the async-image-loading row then gets its switch adjusted.
        super.afterPropertiesSet(view, item);
        if (item == Setting.AsyncImageLoading) {
            Switch switchView = (Switch) view.findViewById(R.id.lockSwitch);
            if (switchView != null) {
                // The switch starts from the stored preference, and every change is written
                // straight back with no confirmation.
                switchView.setChecked(ApplicationPreferences.isASyncImageLoadingEnabled());
                switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        ApplicationPreferences.setAsyncImageLoading(isChecked);
                    }
                });

            }
        }
    }

    @Override
    public int getImageVisibility(Setting type) {
        // Every row shows its image slot, including settings whose getItemImage returned null.
        return View.VISIBLE;
    }


}
