/*
 * Shows three settings sections (wrong login attempts, temporary lock and self-destruct) as the
 * groups of an expandable list driven by ExpandableListActivity. getGroupContainers builds one
 * group per section from that section's preferences. The per-item callbacks map each Setting to
 * its row's title, id, icon, description and layout. Both the click listener and the next activity
 * come back as null for every row, and home and back simply finish the activity.
 */
package com.solsanor.onesafe.activities;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.core.settings.Setting;
import com.solsanor.onesafe.core.settings.SettingsSection;
import com.solsanor.onesafe.graphics.ImageManager;
import com.solsanor.onesafe.ui.GroupContainer;
import com.solsanor.onesafe.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class LoginConfigurationActivity extends ExpandableListActivity<Setting> {

    /**
     * Fixed set of sections listed on this screen; getGroupContainers sorts it in place by enum
     * ordinal, so group order follows the SettingsSection declaration order rather than the order
     * written here.
     */
    private static final SettingsSection[] settingsSectionArray =
        {SettingsSection.WrongLoginAttampts, SettingsSection.TemporaryLock, SettingsSection.SelfDestruct};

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
        // Returns true for every item, unknown ids included, so each menu selection is reported as
        // handled here.
        return true;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.expandable_list_layout;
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
        // An icon id of 0 means the setting has no icon; the row then gets a null bitmap instead
        // of a resource lookup.
        if (type.getIconResId() != 0) {
            bitmap = ImageManager.getInstance().getResource(getResources(), type.getIconResId());
        }
        return bitmap;
    }

    @Override
    public int getImageVisibility(final Setting type) {
        return View.VISIBLE;
    }

    @Override
    protected List<GroupContainer<Setting>> getGroupContainers() {

        // The sort rewrites the shared static array itself, ordering sections by their position in
        // the SettingsSection enum, so the groups come out in declaration order on every call.
        Arrays.sort(settingsSectionArray, new Comparator<SettingsSection>() {
            @Override
            public int compare(final SettingsSection lhs, final SettingsSection rhs) {
                return Integer.valueOf(lhs.ordinal()).compareTo(rhs.ordinal());
            }
        });

        final List<GroupContainer<Setting>> containers = new ArrayList<GroupContainer<Setting>>();

        for (final SettingsSection section : settingsSectionArray) {
            // Each group gets its own ArrayList copy of the section's preferences and takes its
            // header text from the section's title resource; the second constructor argument is
            // left null.
            final GroupContainer<Setting> container =
                new GroupContainer<Setting>(new ArrayList<Setting>(section.getPreferences()), null);
            container.setTitleId(section.getTitleId());
            containers.add(container);
        }

        return containers;
    }

    @Override
    public View.OnClickListener getItemClickListener(final int groupPosition, final int childPosition) {
        return null;
    }

    @Override
    protected Class<? extends AppCompatActivity> getNextActivity(final int groupPosition, final int childPosition) {
        return null;
    }

    @Override
    public int getItemLayout(final int groupPosition, final int childPosition) {
        // Reads the Setting at this position from the groups built by getGroupContainers, so each
        // row can inflate the layout its own setting declares.
        final List<Setting> prefs = getGroup(groupPosition);
        final Setting setting = prefs.get(childPosition);
        return setting.getLayoutId();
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
        return getString(R.string.wrong_login_attempts);
    }
}
