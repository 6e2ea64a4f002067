/*
 * Builds the four-tab bottom navigation (favorites, search, items, settings) and turns tab taps
 * into category selections sent to the hosting activity. On the first view creation it loads two
 * category groups: all categories across contexts at index 0 and smart-view categories at index 1.
 * The favorites and search tabs select the first and second smart-view category. The floating
 * action button asks the callback to create an item. In settings mode, tapping any tab other than
 * settings stores the tab index on the application object and finishes the activity instead of
 * switching.
 */
package com.solsanor.onesafe.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.persistence.PersistenceManager;
import com.solsanor.onesafe.ui.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class BottomMenuFragment extends Fragment {

	private AHBottomNavigation bottomNavigation;

	/**
	 * Index 0 holds all categories and index 1 the smart-view categories. The field is built once
	 * in onCreateView and is null before that, so getGroup and getChild must not be called
	 * earlier.
	 */
	private ArrayList<CategoryGroupContainer> categoryGroupArray;
	/**
	 * Kept across view recreation; each onCreateView reloads it from storage and replaces it with
	 * the default category if it no longer loads.
	 */
	private Category selectedCategory;
	private CategoryFragmentCallback callback;

	private ArrayList<AHBottomNavigationItem> bottomNavigationItems = new ArrayList<>();

	/**
	 * Set through setselectedCategory; if it is the very same object as the first smart-view
	 * category, the favorites tab is shown as current.
	 */
	private Category lastselectedCategory;

	/**
	 * True when the fragment is shown in settings mode; it selects tab 3 at start and changes what
	 * taps on other tabs do.
	 */
	private boolean modeSeting = false;

	private FloatingActionButton floatingActionButton;

	public BottomMenuFragment() {
	}

	/**
	 * The lint suppression is needed because the system recreates fragments only through the
	 * no-argument constructor, which leaves modeSeting false.
	 */
	@SuppressLint("ValidFragment") public BottomMenuFragment(boolean modseting) {
		this.modeSeting = modseting;
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bottommenu, container, false);
		bottomNavigation = (AHBottomNavigation) view.findViewById(R.id.bottom_navigationbot);
		// The button is looked up in the activity's layout, not in this fragment's, so it may be
		// absent and is checked for null.
		floatingActionButton = (FloatingActionButton) getActivity().findViewById(R.id.floating_action_button);

		if (floatingActionButton != null) {
			floatingActionButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					if (callback != null) {
						callback.creatItem();
					}
				}
			});
		}

		AHBottomNavigationItem item1 = new AHBottomNavigationItem(R.string.favorites, R.drawable.heart, R.color.muted_text_color);
		AHBottomNavigationItem item2 = new AHBottomNavigationItem(R.string.search, R.drawable.magnify, R.color.muted_text_color);
		AHBottomNavigationItem item3 = new AHBottomNavigationItem(R.string.items, R.drawable.folder, R.color.muted_text_color);
		AHBottomNavigationItem item4 = new AHBottomNavigationItem(R.string.setting, R.drawable.dots_horizontal, R.color.muted_text_color);

		// The list is a field that outlives the view, so it is cleared first; otherwise recreating
		// the view would add the four items again.
		bottomNavigationItems.clear();
		bottomNavigationItems.add(item1);
		bottomNavigationItems.add(item2);
		bottomNavigationItems.add(item3);
		bottomNavigationItems.add(item4);

		bottomNavigation.setAccentColor(getResources().getColor(R.color.colorAccent));
		bottomNavigation.setInactiveColor(getResources().getColor(R.color.muted_text_color));
		bottomNavigation.setForceTitlesDisplay(true);

		bottomNavigation.addItems(bottomNavigationItems);

		// Tab indices follow the order the items were added: 0 favorites, 1 search, 2 items, 3
		// settings.
		if (modeSeting) {
			bottomNavigation.setCurrentItem(3);
		} else {
			bottomNavigation.setCurrentItem(2);
		}

		CategoryGroupContainer cgcTemp;
		// Groups are loaded only on the first view creation; later recreations reuse the lists
		// already loaded.
		if (this.categoryGroupArray == null) {
			this.categoryGroupArray = new ArrayList<CategoryGroupContainer>();

			List<Category> list = PersistenceManager.loadAllCategoriesInEveryContext();

			cgcTemp = new CategoryGroupContainer(list, false);
			categoryGroupArray.add(cgcTemp);

			list = PersistenceManager.getDefaultInstance().loadSmartViewCategories();

			cgcTemp = new CategoryGroupContainer(list, true);
			categoryGroupArray.add(cgcTemp);

		}

		if (lastselectedCategory != null) {

			// This is a reference comparison, not equals, so only the exact object from the
			// smart-view group matches.
			if (lastselectedCategory == getChild(1, 0)) {
				bottomNavigation.setCurrentItem(0);
			}
		}

		bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
			@Override public void onTabSelected(int position, boolean wasSelected) {

				((OneSafe) getActivity().getApplication()).setScroolState(null);
				// Scroll state is cleared on any tap. In settings mode, a tap on any tab but 3
				// hands its index to the application and closes the activity; tab 3, and every tab
				// outside settings mode, goes to fragSelected.
				if ((modeSeting) && (position != 3)) {
					((OneSafe) getActivity().getApplication()).setOptionnb(position);
					getActivity().finish();
				} else {
					fragSelected(position, wasSelected);
				}
			}
		});

		if (this.selectedCategory == null) {
			this.selectedCategory = PersistenceManager.getDefaultCategory();
		}

		// The stored category is reloaded through the persistence manager of its own context. A
		// null result means it no longer loads, so the default category is used and, when a
		// callback exists, announced with SELECT.
		final PersistenceManager pm = PersistenceManager
				.getInstance(this.selectedCategory.getCallback().getPersistenceContext());
		final Category c = pm.loadCategory(selectedCategory.getId());
		if (c == null) {
			this.selectedCategory = PersistenceManager.getDefaultCategory();
			if (callback != null) {
				callback.onCategorySelected(CategoryFragmentCallback.Action.SELECT, this.selectedCategory, true);
			}
		} else {
			this.selectedCategory = c;
		}
		Boolean feedback = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext()).getBoolean("feedback", false);
		if (!feedback) {
			bottomNavigation.setNotification(1, 3);
		}
		return view;

	}

	public void setselectedCategory(Category createdCategory) {
		lastselectedCategory = createdCategory;

	}

	public void fragSelected(int position, boolean wasSelected) {

		// Taps on the tab that is already selected do nothing.
		if (!wasSelected) {
			DrawerLayout drawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
			ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

			// Favorites and search lock the drawer closed and select the first and second
			// smart-view category; of the two, only favorites passes true as the last argument.
			switch (position) {
			case 0: //Favorites

				drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

				if (callback != null) {
					callback.onCategorySelected(CategoryFragmentCallback.Action.SELECT, getChild(1, 0), true);
				}
				if (actionBar != null) {
					actionBar.setDisplayHomeAsUpEnabled(false);
				}

				break;
			case 1: //search

				drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				if (callback != null) {
					callback.onCategorySelected(CategoryFragmentCallback.Action.SELECT, getChild(1, 1), false);
				}
				if (actionBar != null) {
					actionBar.setDisplayHomeAsUpEnabled(false);
				}

				break;
			case 2: // Items
				drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				drawer.setVisibility(View.VISIBLE);
				// The items tab unlocks the drawer and remembers the second smart-view category
				// locally, but sends a null category to the callback.
				selectedCategory = getChild(1, 1);
				if (callback != null) {
					callback.onCategorySelected(CategoryFragmentCallback.Action.SELECT, null, true);
				}
				break;
			case 3: //Setting

				if (callback != null) {
					callback.onSettingClicked();
				}

				break;
			default:
				break;
			}
		}

	}

	public void forceSelect(int position) {
		bottomNavigation.setCurrentItem(position);

	}

	@Override public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {

			// An activity that does not implement the callback is accepted; callback stays null,
			// and each use checks for it.
			this.callback = (CategoryFragmentCallback) activity;
		} catch (ClassCastException e) {
			this.callback = null;
		}
	}

	public Category getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).get(childPosition);
	}

	/**
	 * Throws if the index is outside 0..1 or if the groups have not yet been built in
	 * onCreateView.
	 */
	public List<Category> getGroup(int groupPosition) {
		return categoryGroupArray.get(groupPosition).categories;
	}

	/**
	 * Holds a group of categories together with its UI group data.
	 */
	public class CategoryGroupContainer {
		public List<Category> categories;
		private UIUtils.UIGroupData uiGroupData;

		public CategoryGroupContainer(List<Category> list, boolean isSmartView) {
			// A null list becomes an empty one, so getGroup never returns null; getChild still
			// throws when a group holds fewer entries than the index asked for.
			this.categories = list == null ? new ArrayList<Category>() : list;
			this.uiGroupData = isSmartView ? UIUtils.UIGroupData.SMARTVIEW : UIUtils.UIGroupData.DEFAULT;
		}

		public UIUtils.UIGroupData getUIGroupData() {
			return uiGroupData;
		}
	}
}
