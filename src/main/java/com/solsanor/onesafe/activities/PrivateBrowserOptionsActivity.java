/*
 * Settings screen for the private browser, listing the allow-cookies and auto-submit sections as
 * groups of an expandable list. getGroupContainers builds one group per section. As each row is
 * filled, afterPropertiesSet hides its text input and binds the row's Switch to the matching
 * ApplicationPreferences value, so toggling writes the preference and refreshes the list adapter.
 * Rows for any other setting lose their switch, and their click listener shows a not-implemented
 * toast. Row images are reported as hidden.
 */
package com.solsanor.onesafe.activities;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.HapticFeedbackConstants;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.core.settings.Setting;
import com.solsanor.onesafe.core.settings.SettingsSection;
import com.solsanor.onesafe.graphics.ImageManager;
import com.solsanor.onesafe.ui.ExpandableListItemView;
import com.solsanor.onesafe.ui.GroupContainer;
import com.solsanor.onesafe.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class PrivateBrowserOptionsActivity extends ExpandableListActivity<Setting> {

    /**
     * Sorted in place by enum ordinal in getGroupContainers; getItemClickListener later indexes it
     * by group position, which lines up because the groups are built from this same sorted array.
     */
    private static final SettingsSection[] settingsSectionArray =
        {SettingsSection.BrowserAllowCookies, SettingsSection.BrowserAutoSubmit};

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.security_options_layout;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public String getItemTitle(final Setting type) {
        return AppUtils.getString(type.getTitle());
    }

    @Override
    public Long getItemId(final Setting type) {
        return type.getId();
    }

    @Override
    public Bitmap getItemImage(final Setting type) {
        Bitmap bitmap = null;
        // An icon id of 0 means no icon and yields null; getImageVisibility reports GONE for every
        // row regardless.
        if (type.getIconResId() != 0) {
            bitmap = ImageManager.getInstance().getResource(getResources(), type.getIconResId());
        }
        return bitmap;
    }

    @Override
    protected List<GroupContainer<Setting>> getGroupContainers() {

        // Sorting rewrites the shared static array, so afterwards group index i always corresponds
        // to settingsSectionArray[i].
        Arrays.sort(settingsSectionArray, new Comparator<SettingsSection>() {
            @Override
            public int compare(final SettingsSection lhs, final SettingsSection rhs) {
                return Integer.valueOf(lhs.ordinal()).compareTo(rhs.ordinal());
            }
        });

        final List<GroupContainer<Setting>> containers = new ArrayList<GroupContainer<Setting>>();

        for (final SettingsSection section : settingsSectionArray) {
            final GroupContainer<Setting> container =
                new GroupContainer<Setting>(new ArrayList<Setting>(section.getPreferences()), null);
            container.setTitleId(section.getTitleId());
            containers.add(container);
        }

        return containers;
    }

    @Override
    public View.OnClickListener getItemClickListener(final int groupPosition, final int childPosition) {
        // Resolves the row's Setting directly from the section's preference list instead of the
        // built groups; the results agree because each group is a copy of that list in the same
        // order.
        final Setting pref = (Setting) settingsSectionArray[groupPosition].getPreferences().get(childPosition);
        return getOnClickListener(pref);

    }

    @Override
    protected Class<? extends AppCompatActivity> getNextActivity(final int groupPosition, final int childPosition) {
        return null;
    }

    @Override
    public int getItemLayout(final int groupPosition, final int childPosition) {
        final List<Setting> prefs = getGroup(groupPosition);
        final Setting setting = prefs.get(childPosition);
        return setting.getLayoutId();
    }

    public View.OnClickListener getOnClickListener(final Setting pref) {
        final View.OnClickListener l;
        // Both browser settings get a null listener because their Switch handles input. Any other
        // Setting gets a listener that gives haptic feedback and shows a long toast naming the
        // setting.
        switch (pref) {
            case BrowserAllowCookies :
                l = null;
                break;
            case BrowserAutoSubmit :
                l = null;
                break;
            default :
                l = createNotImplementedListener(pref);
                break;
        }
        return l;
    }

    @Override
    public void afterPropertiesSet(final ExpandableListItemView view, final Setting item) {
        super.afterPropertiesSet(view, item);

        // Every row's text input is emptied and hidden, since none of these settings takes typed
        // input.
        final TextView textView = (TextView) view.findViewById(R.id.text_input);
        if (textView != null) {
            textView.setVisibility(View.GONE);
            textView.setText("");
        }

        if (item == Setting.BrowserAllowCookies) {
            setupAllowCookies(view);
        } else if (item == Setting.BrowserAutoSubmit) {
            setAutoSubmit(view);
        } else {
            // Rows for other settings hide the switch, so they show no toggle bound to a
            // preference.
            final Switch toggle = (Switch) view.findViewById(R.id.toggle);
            if (toggle != null) {
                toggle.setVisibility(View.GONE);
            }
        }

    }

    private void setAutoSubmit(final ExpandableListItemView view) {
        final Switch toggle = (Switch) view.findViewById(R.id.toggle);
        if (toggle != null) {
            // The stored value is applied before the listener is attached, so this initial
            // setChecked does not fire the new listener and write the preference back.
            toggle.setChecked(ApplicationPreferences.isPrivateBrowsercAutoSubmit());
            toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    // Each toggle is persisted at once, and the adapter is notified so the list
                    // redraws with the new value.
                    ApplicationPreferences.setPrivateBrowserAutoSubmit(isChecked);
                    listAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void setupAllowCookies(final View view) {
        final Switch toggle = (Switch) view.findViewById(R.id.toggle);
        if (toggle != null) {
            // Same pattern as auto-submit, backed by the allow-cookies preference.
            toggle.setChecked(ApplicationPreferences.isPrivateBrowserAllowCookies());
            toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    ApplicationPreferences.setPrivateBrowserAllowCookies(isChecked);
                    listAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private View.OnClickListener createNotImplementedListener(final Setting pref) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Haptic feedback confirms the tap before the toast explains that this setting has
                // no action yet.
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                Toast.makeText(getApplicationContext(), "This listener for " + String.valueOf(pref) + " is not implemented yet..",
                    Toast.LENGTH_LONG).show();
            }
        };
    }

    @Override
    public String getItemDescription(final Setting type) {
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
        return getString(R.string.browser_options);
    }

    @Override
    public int getImageVisibility(final Setting item) {
        // Every row reports its image as GONE, whatever getItemImage returns for it.
        return View.GONE;
    }
}
