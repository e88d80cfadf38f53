/*
 * Turns an issue into the ordered list of pages the reader shows: a cover, the story pages sorted
 * by order, image ads placed before or after their stories, and a thanks page when the config
 * enables it. buildDisplays runs these steps in a fixed order. The cover has order 0 and each
 * story has its page order times ten, so sorting keeps the cover first. Ads are then inserted by
 * list position, not by order value, so they must come after the sort.
 */
package com.garrotor.android.core.readerView;

import android.content.Context;
import android.util.Log;

import com.garrotor.android.core.model.AdItem;
import com.garrotor.android.core.model.Issue;
import com.garrotor.android.core.model.Section;
import com.garrotor.android.core.model.Story;
import com.garrotor.android.core.model.StoryDataDisplay;
import com.garrotor.android.core.serviceAPI.AppConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class StoryDisplayBuilder {
	private String tag = getClass().getSimpleName();

	public ArrayList<StoryDataDisplay> buildDisplays(Issue issue,
			boolean isOnTablet, int fontSize, int lightDarkMode,
			Context context, boolean isPreview) {
		ArrayList<StoryDataDisplay> displayList = new ArrayList<StoryDataDisplay>();

		addCoverPage(displayList, isOnTablet, issue, fontSize);
		addStoryPages(displayList, issue, isOnTablet, fontSize, lightDarkMode,
				isPreview);
		// Sorting must come before insertAds, because insertAds places ads by index in the already
		// sorted list.
		sortByOrder(displayList);
		insertAds(displayList, issue, context);
		addThanksPage(displayList, issue);
		return displayList;
	}

	private void addThanksPage(ArrayList<StoryDataDisplay> displayList,
			Issue issue) {
		StoryDataDisplay dummy = new StoryDataDisplay();
		dummy.setPageType(StoryDataDisplay.PageType.THANKS_PAGE);
		// Copies the page index and the story index from the last display, so the list must be
		// non-empty; the cover added first ensures this. The page is added only when
		// AppConfig.thanksPageEnabled, trimmed, equals "true".
		dummy.setPageIndex(displayList.get(displayList.size() - 1)
				.getPageIndex());
		dummy.setOrder(displayList.size());
		dummy.setStoryIndex(displayList.get(displayList.size() - 1)
				.getStoryIndex());
		dummy.setIssueId(issue.getIdentifier());
		dummy.setTitle(issue.getIssueName());
		if (AppConfig.thanksPageEnabled.trim().equals("true")) {
			displayList.add(dummy);
		}
	}

	private void addCoverPage(ArrayList<StoryDataDisplay> displayList,
			boolean isOnTablet, Issue issue, int fontSize) {
		displayList.add(createCoverDisplay(isOnTablet, issue, fontSize));
	}

	public void insertAds(ArrayList<StoryDataDisplay> displayList, Issue issue,
			Context context) {
		// The keys take the form storyId + "_" + placement, so only the placements "before" and
		// "after" are looked up below.
		HashMap<Object, ArrayList<AdItem>> ads = groupAdsByKey(context, issue);

		// The loop walks a copy because adding to an ArrayList while a for-each loop iterates over
		// it throws ConcurrentModificationException.
		ArrayList<StoryDataDisplay> clonedDisplayList = new ArrayList<StoryDataDisplay>(
				displayList);

		// index is the insertion point in displayList. Example: [cover, s1, s2] where s1 has one
		// before ad. The cover moves index to 1, the ad goes in at 1 giving [cover, ad, s1, s2],
		// index becomes 2 and then 3, so an after ad on s2 would go in at 4.
		int index = 0;
		for (StoryDataDisplay display : clonedDisplayList) {

			if (ads.get(display.getStoryId() + "_before") != null) {
				ArrayList<AdItem> tmpAds = ads.get(display.getStoryId()
						+ "_before");
				for (AdItem adItem : sortAds(tmpAds)) {
					StoryDataDisplay adDisplay = createAdDisplay(issue, index,
							adItem, display.getStoryIndex());
					// Ads without an image, or whose image URL does not contain ".jpg", are
					// skipped and do not advance the index.
					if (adDisplay.getAdItem().getImage() != null
							&& adDisplay.getAdItem().getImage().getUrl()
									.contains(".jpg")) {
						displayList.add(index, adDisplay);
						index++;
					}
				}
			}

			index++;

			if (ads.get(display.getStoryId() + "_after") != null) {
				ArrayList<AdItem> tmpAds = ads.get(display.getStoryId()
						+ "_after");
				for (AdItem adItem : sortAds(tmpAds)) {
					StoryDataDisplay adDisplay = createAdDisplay(issue, index,
							adItem, display.getStoryIndex());
					if (adDisplay.getAdItem().getImage() != null
							&& adDisplay.getAdItem().getImage().getUrl()
									.contains(".jpg")) {
						displayList.add(index, adDisplay);
						index++;
					}
				}
			}

		}
	}

	/**
	 * Sorts in place and returns the same list. Positions ascend, except that any comparison
	 * involving 0 is reversed so 0 goes last. For example, [0, 2, 1] becomes [1, 2, 0]. Null items
	 * and exceptions compare as equal.
	 */
	public static ArrayList<AdItem> sortAds(ArrayList<AdItem> list) {
		Collections.sort(list, new Comparator<Object>() {
			@Override
			public int compare(Object o1, Object o2) {
				return compareItems((AdItem) o1, (AdItem) o2);
			}

			public int compareItems(AdItem ad1, AdItem ad2) {
				int result = 0;
				try {
					if (ad1 == null || ad2 == null) {
					} else {
						int pos1 = ad1.getPosition();
						int pos2 = ad2.getPosition();

						if (pos1 == 0 || pos2 == 0) {

							result = ((Integer) pos2).compareTo(pos1);
						} else {
							result = ((Integer) pos1).compareTo(pos2);
						}
					}
				} catch (Exception ignored) {
				}

				return result;
			}
		});
		return list;
	}

	private HashMap<Object, ArrayList<AdItem>> groupAdsByKey(Context context,
			Issue issue) {
		HashMap<Object, ArrayList<AdItem>> adsByKey = new HashMap<Object, ArrayList<AdItem>>();
		ArrayList<AdItem> adItems = issue.getAdItems();

		for (AdItem ad : adItems) {
			ArrayList<AdItem> adsForKey = adsByKey.get(ad.getStoryId() + "_"
					+ ad.getPlacement());
			if (adsForKey == null) {
				adsForKey = new ArrayList<AdItem>();
				adsByKey.put(ad.getStoryId() + "_" + ad.getPlacement(),
						adsForKey);
			}

			adsForKey.add(ad);
		}
		return adsByKey;
	}

	private void sortByOrder(ArrayList<StoryDataDisplay> displayList) {
		Collections.sort(displayList, new Comparator<Object>() {
			@Override
			public int compare(Object o1, Object o2) {
				return compareDisplays((StoryDataDisplay) o1,
						(StoryDataDisplay) o2);
			}

			public int compareDisplays(StoryDataDisplay page1,
					StoryDataDisplay page2) {
				return page1.getOrder() - page2.getOrder();
			}
		});
	}

	private StoryDataDisplay createAdDisplay(Issue issue, int order,
			AdItem adItem, String storyIndex) {

		StoryDataDisplay adDisplay = new StoryDataDisplay();
		adDisplay.setPageType(StoryDataDisplay.PageType.ADS);
		adDisplay.setTablet(false);
		adDisplay.setIssueId(issue.getIdentifier());
		adDisplay.setTitle(issue.getIssueName());
		adDisplay.setAdItem(adItem);
		adDisplay.setOrder(order);
		// The ad's story id field holds the owning story's index string, not its unique id.
		adDisplay.setStoryId(storyIndex);
		return adDisplay;
	}

	private void addStoryPages(ArrayList<StoryDataDisplay> displayList,
			Issue issue, boolean isOnTablet, int fontSize, int lightDarkMode,
			boolean isPreview) {
		StoryDataDisplay storyDisplay;
		for (Section section : issue.getSections()) {
			Log.d("Section to load", "is " + section.getSectionId());
			ArrayList<Story> stories = section.getStories();
			// In preview mode only stories with preview mode 0 become pages.
			if (!isPreview) {
				for (Story story : stories) {
					storyDisplay = createStoryDisplay(isOnTablet, section,
							issue, story, fontSize, lightDarkMode, stories);
					displayList.add(storyDisplay);
				}
			} else {

				for (Story story : stories) {
					Log.i("TAG", "isPreview");
					if (story.getPreviewMode() == 0) {
						Log.i("TAG", "story preview :" + story.getTitle());
						storyDisplay = createStoryDisplay(isOnTablet, section,
								issue, story, fontSize, lightDarkMode, stories);
						displayList.add(storyDisplay);

					}
				}
			}
		}
	}

	private StoryDataDisplay createStoryDisplay(boolean isOnTablet,
			Section section, Issue issue, Story story, int fontSize,
			int lightDarkMode, ArrayList<Story> stories) {
		StoryDataDisplay storyDisplay;
		storyDisplay = new StoryDataDisplay();
		storyDisplay.setPageType(StoryDataDisplay.PageType.STORY_VIEW);
		storyDisplay.setTablet(isOnTablet);
		storyDisplay.setTocId(section.getSectionId());
		storyDisplay.setIssueId(issue.getIdentifier());
		storyDisplay.setStoryId(story.getUniqueId());
		storyDisplay.setStoryKey(story.getId());
		storyDisplay.setLightDarkMode(lightDarkMode);
		storyDisplay.setPageIndex(0);
		storyDisplay.setPageCount(1);

		storyDisplay.setFontSize(fontSize);
		storyDisplay.setLightDarkMode(lightDarkMode);
		// storyIndex is the story's position within its section's list, as a string.
		storyDisplay.setStoryIndex(stories.indexOf(story) + "");
		// pageOrder must be a decimal integer string, otherwise parseInt throws; for example, "3"
		// gives order 30, which sorts after the cover's 0.
		storyDisplay.setOrder(Integer.parseInt(story.getPageOrder()) * 10);
		storyDisplay.setCoverImage(story.getImage());
		storyDisplay.setTitle(story.getTitle());
		return storyDisplay;
	}

	private StoryDataDisplay createCoverDisplay(boolean isOnTablet, Issue issue,
			int fontSize) {
		StoryDataDisplay storyDisplay = new StoryDataDisplay();
		storyDisplay.setPageType(StoryDataDisplay.PageType.COVER);

		// Tablets prefer the alternate cover and phones the thumbnail, and both fall back to the
		// cover image URL. If none is set, no cover image is assigned.
		if (isOnTablet) {
			if (issue.getCoverAlt() != null) {
				storyDisplay.setCoverImage(issue.getCoverAlt());
			} else if (issue.getCoverImageUrl() != null) {
				storyDisplay.setCoverImage(issue.getCoverImageUrl());
			}
		} else {
			if (issue.getCoverThumb() != null) {
				storyDisplay.setCoverImage(issue.getCoverThumb());
			} else if (issue.getCoverImageUrl() != null) {
				storyDisplay.setCoverImage(issue.getCoverImageUrl());
			}
		}
		storyDisplay.setTablet(isOnTablet);
		storyDisplay.setOrder(0);
		storyDisplay.setFontSize(fontSize);
		storyDisplay.setIssueId(issue.getIdentifier());
		storyDisplay.setTitle(issue.getIssueName());
		return storyDisplay;
	}

}
