/*
 * Shows every preview type as an expanded group of preview sets and opens the matching screen when
 * one is tapped. On each resume it reloads the groups from the config persistence manager into
 * groupArray. The ExpandableListAdapter reads that list back through the Callback overrides for
 * group count, group lists, titles, images and descriptions. Preview sets tagged TAKE_A_PICTURE or
 * FILES show the Camera or AddFile section's title, subtitle and bitmap, and they open the item
 * screen instead of the preview list. The hosting activity must implement FragmentCallback, which
 * supplies the category and persistence context put into each launch intent.
 */
package com.solsanor.onesafe.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.activities.FragmentCallback;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.persistence.PersistenceContext;
import com.solsanor.onesafe.persistence.PersistenceManager;
import com.solsanor.onesafe.persistence.PreviewSet;
import com.solsanor.onesafe.persistence.TypeSection;
import com.solsanor.onesafe.ui.ActivityManager;
import com.solsanor.onesafe.ui.ExpandableListAdapter;
import com.solsanor.onesafe.ui.ExpandableListItemView;
import com.solsanor.onesafe.ui.GroupContainer;
import com.solsanor.onesafe.ui.PinnedHeaderExpListView;
import com.solsanor.onesafe.ui.UIUtils;
import com.solsanor.onesafe.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class AllTemplatesListFragment extends Fragment implements ExpandableListAdapter.Callback<PreviewSet> {
	protected final String LOG_TAG = getClass().getSimpleName();
	protected PinnedHeaderExpListView expandableListView;
	protected ExpandableListAdapter<PreviewSet> listAdapter;
	private FragmentCallback callback;
	private ArrayList<GroupContainer<PreviewSet>> groupArray = new ArrayList<GroupContainer<PreviewSet>>();
	/**
	 * Row view that the last tap put into waiting mode; onResume turns waiting mode off on it and
	 * resets this to null when the user comes back.
	 */
	protected View chosenItemLayout = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A failed cast is rethrown with a clearer message, so attaching to an activity without
		// FragmentCallback fails at once instead of at first use.
		try {
			this.callback = (FragmentCallback) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement FragmentCallback");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (chosenItemLayout != null) {
			UIUtils.setWaitingMode(chosenItemLayout, false);
			chosenItemLayout = null;
		}

		// Groups are rebuilt on every resume, so preview sets changed in the opened screen show
		// up; every group is then expanded before the adapter is told to redraw.
		fillGroups();
		for (int i = 0; i < groupArray.size(); i++) {
			expandableListView.expandGroup(i);
		}
		listAdapter.notifyDataSetChanged();
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final View previewListView = inflater.inflate(R.layout.expandable_list_layout, container, false);
		expandableListView = (PinnedHeaderExpListView) previewListView.findViewById(R.id.expandable_list_view);

		// The fragment itself is the adapter's callback, so the adapter gets all its data from
		// groupArray through the overrides below.
		listAdapter = new ExpandableListAdapter<PreviewSet>(getActivity(), this);
		expandableListView.setAdapter(listAdapter);
		expandableListView.setOnGroupClickListener(null);
		expandableListView.setGroupIndicator(null);
		LayoutInflater.from(getActivity()).inflate(R.layout.expandable_list_group_header,
				(ViewGroup) previewListView.findViewById(R.id.root), false);
		expandableListView.setDividerHeight(0);
		return previewListView;
	}

	protected void fillGroups() {
		// The list is cleared and refilled in place, so the adapter keeps reading the same list
		// object.
		if (groupArray == null) {
			groupArray = new ArrayList<GroupContainer<PreviewSet>>();
		} else {
			groupArray.clear();
		}
		groupArray.addAll(getGroupContainers());
	}

	protected List<GroupContainer<PreviewSet>> getGroupContainers() {
		final List<GroupContainer<PreviewSet>> groupContainers = new ArrayList<GroupContainer<PreviewSet>>();
		// Builds one GroupContainer per preview type, in the order loadAllPreviewTypes returns
		// them; each holds that type's preview sets and the callback's persistence context, and
		// the type's title string name is turned into a resource id for the header.
		for (final TypeSection ts : PersistenceManager.getConfigInstance().loadAllPreviewTypes()) {
			final List<PreviewSet> previewSets = PersistenceManager.getConfigInstance()
					.loadPreviewSetsForTypeSection(ts);
			final GroupContainer<PreviewSet> gc = new GroupContainer<PreviewSet>(previewSets,
					callback.getPersistenceContext());
			gc.setTitleId(AppUtils.getStringIdentifier(ts.getTitle()));
			groupContainers.add(gc);
		}
		return groupContainers;
	}

	@Override
	public View.OnClickListener getItemClickListener(final int groupPosition, final int childPosition) {

		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Waiting mode is set and the view is remembered before startActivity, so onResume
				// can undo it on return.
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				final Intent intent = createIntentForItemClick(groupPosition, childPosition);
				UIUtils.setWaitingMode(v, true);
				chosenItemLayout = v;
				startActivity(intent);
			}
		};
	}

	@Override
	public Integer getGroupTitleId(int groupPosition) {
		return groupArray.get(groupPosition).getTitleId();
	}

	@Override
	public int getGroupCount() {
		return groupArray.size();
	}

	@Override
	public PersistenceContext getPersistenceContext(int groupPosition) {
		return groupArray.get(groupPosition).getPersistenceContext();
	}

	@Override
	public List<PreviewSet> getGroup(int groupPosition) {
		return groupArray.get(groupPosition).getList();
	}

	@Override
	public int getGroupHeaderLayoutId() {
		return R.layout.expandable_list_group_header;
	}

	@Override
	public boolean isItemSelected(PreviewSet item) {
		// No preview set is ever shown as selected.
		return false;
	}

	@Override
	public void afterPropertiesSet(ExpandableListItemView view, PreviewSet item) {
	}

	@Override
	public Long getItemId(PreviewSet item) {
		return item.getId();
	}

	@Override
	public String getItemTitle(PreviewSet item) {
		String result;
		// The special action tags take the translated Camera or AddFile section title, and every
		// other set uses its own name translated; for example, a set tagged FILES shows the
		// AddFile title whatever its name.
		if (PreviewSet.ActionTag.TAKE_A_PICTURE.toString().equals(item.getActionTag())) {
			result = AppUtils.getTranslatedString(TypeSection.Camera.getTitle());
		} else if (PreviewSet.ActionTag.FILES.toString().equals(item.getActionTag())) {
			result = AppUtils.getTranslatedString(TypeSection.AddFile.getTitle());
		} else {
			result = AppUtils.getTranslatedString(item.getName());
		}
		return result;
	}

	@Override
	public int getItemLayout(int groupPosition, int childPosition) {
		return R.layout.expandable_list_item;
	}

	@Override
	public Bitmap getItemImage(PreviewSet item) {
		Bitmap img;
		if (PreviewSet.ActionTag.TAKE_A_PICTURE.toString().equals(item.getActionTag())) {
			img = TypeSection.Camera.getBitmap();
		} else if (PreviewSet.ActionTag.FILES.toString().equals(item.getActionTag())) {
			img = TypeSection.AddFile.getBitmap();
		} else {
			img = item.getBitmap();
		}
		return img;
	}

	@Override
	public int getImageVisibility(PreviewSet item) {
		return View.VISIBLE;
	}

	protected Class<? extends AppCompatActivity> getNextActivity(int groupPosition, int childPosition) {
		Class<? extends AppCompatActivity> result;
		PreviewSet item = (PreviewSet) getGroup(groupPosition).get(childPosition);

		// Camera and file entries go straight to the item screen; every other preview set opens
		// the preview list.
		if (PreviewSet.ActionTag.TAKE_A_PICTURE.toString().equals(item.getActionTag())
				|| PreviewSet.ActionTag.FILES.toString().equals(item.getActionTag())) {
			result = ActivityManager.ActivityKey.Item.getActivityClass();
		} else {
			result = ActivityManager.ActivityKey.PreviewList.getActivityClass();
		}
		return result;
	}

	@Override
	public String getItemDescription(PreviewSet item) {
		String desc = null;
		if (PreviewSet.ActionTag.TAKE_A_PICTURE.toString().equals(item.getActionTag())) {
			desc = AppUtils.getTranslatedString(TypeSection.Camera.getSubTitle());
		} else if (PreviewSet.ActionTag.FILES.toString().equals(item.getActionTag())) {
			desc = AppUtils.getTranslatedString(TypeSection.AddFile.getSubTitle());
		}
		return desc;
	}

	protected Intent createIntentForItemClick(int groupPosition, int childPosition) {
		PreviewSet item = (PreviewSet) getGroup(groupPosition).get(childPosition);

		final Intent intent = new Intent();
		// The callback values are optional; without a callback, only the entity id, the
		// persistence context and the target class are set.
		if (callback != null) {
			intent.putExtra("com.solsanor.onesafe.persistence.category.id", callback.getCategory().getId());
			intent.putExtra("com.solsanor.onesafe.persistence.persistenceContext", callback.getPersistenceContext());
		}
		intent.putExtra("com.solsanor.onesafe.entity.id", getItemId((PreviewSet) getGroup(groupPosition).get(childPosition)));
		// An Intent keeps one value per key, so this put replaces the persistence context added
		// from the callback above with the group's own context.
		intent.putExtra("com.solsanor.onesafe.persistence.persistenceContext", getPersistenceContext(groupPosition));
		intent.setClass(getActivity(), getNextActivity(groupPosition, childPosition));

		if (PreviewSet.ActionTag.TAKE_A_PICTURE.toString().equals(item.getActionTag())
				|| PreviewSet.ActionTag.FILES.toString().equals(item.getActionTag())) {
			// For camera and file entries, the set's first item for the list-template country is
			// passed on, together with the mode flag and a document type hint: ScanImage for
			// TAKE_A_PICTURE, Other for FILES. If no item is found, these three extras are left
			// out.
			List<Item> childItems = PersistenceManager.getConfigInstance().findItemsForPreviewSet(item.getId(),
					ApplicationPreferences.getListTemplateCountry());

			if (childItems.size() > 0) {
				intent.putExtra("com.solsanor.onesafe.preview.id", childItems.get(0).getId());
				intent.putExtra("com.solsanor.onesafe.persistence.item.activity.mode", (byte) 1);

				Item.DocumentType type = PreviewSet.ActionTag.TAKE_A_PICTURE.toString().equals(item.getActionTag()) ? Item.DocumentType.ScanImage
						: Item.DocumentType.Other;
				intent.putExtra("com.solsanor.onesafe.persistence.item.document.type.hint", type);
			}
		}
		return intent;
	}
}
