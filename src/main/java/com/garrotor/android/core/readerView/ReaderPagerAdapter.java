/*
 * Supplies one fragment per StoryDataDisplay to the pager, choosing the fragment class from the
 * page type and, for story pages, from the issue's primary design id. Story fragments are
 * registered by story id as they are created and removed again in destroyItem, so the registry
 * follows the fragments the base adapter currently holds. refreshPage calls notifyDataSetChanged
 * and then reloads the registered fragments, starting with the one for the given position.
 */
package com.garrotor.android.core.readerView;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.garrotor.android.core.model.Issue;
import com.garrotor.android.core.model.StoryDataDisplay;
import com.garrotor.android.core.readerView.listeners.ContentListener;
import com.garrotor.android.core.readerView.listeners.ReaderViewListener;
import com.garrotor.android.core.readerView.itemView.ContactUsFragment;
import com.garrotor.android.core.readerView.itemView.CoverPageFragment;
import com.garrotor.android.core.readerView.itemView.ImageAdFragment;
import com.garrotor.android.core.readerView.itemView.StoryFragment;
import com.garrotor.android.core.readerView.itemView.StoryTextFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class ReaderPagerAdapter extends FragmentStatePagerAdapter {
	private String tag = ReaderPagerAdapter.class.getSimpleName();

	private Issue issue;

	private ContentListener currentPageFragment;
	/**
	 * Maps story id to its live fragment. storyIds keeps the ids in creation order and sets the
	 * order in which the other fragments are reloaded.
	 */
	private HashMap<String, ContentListener> fragmentsByStoryId = new HashMap<String, ContentListener>();
	private ArrayList<StoryDataDisplay> displays = new ArrayList<StoryDataDisplay>();
	private ReaderViewListener readerViewListener;

	private ArrayList<String> storyIds = new ArrayList<String>();
	Fragment currentFragment = null;

	public ReaderPagerAdapter(FragmentManager fm,
			ReaderViewListener readerViewListener, Context context,
			ArrayList<StoryDataDisplay> displayList, Issue issue) {
		super(fm);

		this.displays = displayList;
		this.issue = issue;
		this.readerViewListener = readerViewListener;

	}

	@Override
	public Fragment getItem(int position) {

		StoryDataDisplay storyDataDisplay = displays.get(position);
		StoryDataDisplay.PageType pageType = storyDataDisplay.getPageType();
		switch (pageType) {
		case COVER:
			currentFragment = CoverPageFragment.newInstance(storyDataDisplay);
			break;
		case ADS:
			currentFragment = ImageAdFragment.newInstance(storyDataDisplay);
			((ImageAdFragment) currentFragment).setListener(readerViewListener);
			break;
		case STORY_VIEW:
			// Design id "1" selects StoryFragment, and any other value, including null, selects
			// StoryTextFragment, because "1".equals(null) is false.
			if ("1".equals(issue.getPrimaryDesignId())) {
				currentFragment = StoryFragment
						.newInstance(storyDataDisplay, issue);
				((StoryFragment) currentFragment)
						.setListener(readerViewListener);
			} else {
				currentFragment = StoryTextFragment.newInstance(position,
						storyDataDisplay, issue);
				((StoryTextFragment) currentFragment)
						.setListener(readerViewListener);
			}
			// Only story pages are registered, so cover, ad and thanks pages never receive
			// reload.
			registerFragment(currentFragment, storyDataDisplay);
			break;
		case THANKS_PAGE:
			currentFragment = new ContactUsFragment();
			((ContactUsFragment) currentFragment)
					.setListener(readerViewListener);
			break;

		default:
			break;
		}

		return currentFragment;
	}

	private void registerFragment(Fragment fragment,
			StoryDataDisplay storyDataDisplay) {
		currentPageFragment = (ContentListener) fragment;
		fragmentsByStoryId.put(storyDataDisplay.getStoryId(),
				currentPageFragment);
		storyIds.add(storyDataDisplay.getStoryId());

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	@Override
	public boolean isViewFromObject(View v, Object o) {
		// A page is matched to a view by comparing the fragment's root view with the view the
		// pager holds.
		return o != null && ((Fragment) o).getView() == v;

	}

	@Override
	public int getCount() {

		return displays.size();

	}

	/**
	 * Unregisters the story before the fragment is removed, so refreshFragments never calls a
	 * fragment that has been destroyed. The removal, and with it the fragment's own lifecycle, is
	 * left to the base adapter's transaction.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		unregisterFragment(position);
		super.destroyItem(container, position, object);
	}

	/**
	 * The story id is looked up by position in displays. Non-story pages may have no entry, and
	 * removing an absent key changes nothing. remove(String) uses the Object overload, so the
	 * first matching id is dropped, not an index.
	 */
	private void unregisterFragment(int position) {
		StoryDataDisplay storyToKill = displays.get(position);
		String storyId = storyToKill.getStoryId();
		if (fragmentsByStoryId.size() > 0) {
			fragmentsByStoryId.remove(storyId);

		}
		storyIds.remove(storyId);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Refreshes through the base adapter first and then reloads fragments, but only when the page
	 * at the position has a story id.
	 */
	public void refreshPage(int position) {
		notifyDataSetChanged();

		String storyId = getStoryId(position);
		if (storyId != null) {
			refreshFragments(storyId);
		}

	}

	private String getStoryId(int position) {
		StoryDataDisplay current = displays.get(position);
		return current.getStoryId();
	}

	public void refreshFragments(String storyId) {
		if (fragmentsByStoryId.size() > 0) {
			ArrayList<ContentListener> fragments = fragmentsInRefreshOrder(storyId);
			for (ContentListener fragment : fragments) {

				fragment.reload();

			}

		}
	}

	// The given story's fragment comes first, followed by all other registered fragments
	private ArrayList<ContentListener> fragmentsInRefreshOrder(String storyId) {
		ArrayList<ContentListener> fragments = new ArrayList<ContentListener>();
		ContentListener current = fragmentsByStoryId.get(storyId);

		if (current != null) fragments.add(current);
		// For example, with storyIds [a, b, c] and storyId b, the order is b, a, c. If b is not
		// registered, only a and c are reloaded.
		for (String other : storyIds) {
			if (other.equals(storyId) == false) {
				ContentListener fragment = fragmentsByStoryId.get(other);
				fragments.add(fragment);
			}
		}
		return fragments;
	}

	public ArrayList<StoryDataDisplay> getDisplays() {
		return displays;
	}

}
