/*
 * Checks that CategoryNames.buildItems marks each story item as bookmarked from the bookmarks
 * stored in IssueDatabase. It also checks that collectChecked and collectUnchecked split a dialog
 * choice into bookmarks to add and bookmarks to drop. Four stories of issue 9 are seeded with 2
 * and 3 bookmarked, and a choice of 1 and 2 is compared against that starting state.
 */
package com.garrotor.amreader.util;

import com.garrotor.amreader.model.StoryItem;
import com.garrotor.android.core.database.IssueDatabase;
import com.garrotor.android.core.model.Story;
import com.garrotor.testing.AppTestBase;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The story items of the selection dialog and the bookmark changes a choice among them makes. */
@RunWith(RobolectricTestRunner.class)
public class CategoryNamesTest extends AppTestBase {

    /**
     * Maps items to their story ids in list order, so the assertions compare ordered id lists.
     */
    private static List<String> ids(List<StoryItem> items) {
        List<String> ids = new ArrayList<>();
        for (StoryItem item : items) {
            ids.add(item.getStoryId());
        }
        return ids;
    }

    @Test
    public void choiceBookmarksNewlyCheckedAndDropsUnchecked() {
        ArrayList<Story> stories = new ArrayList<>(Arrays.asList(new Gson().fromJson(
                "[{id:'1',issueId:'9'},{id:'2',issueId:'9'},{id:'3',issueId:'9'},{id:'4',issueId:'9'}]", Story[].class)));
        // Stories 2 and 3 start bookmarked, which gives the expected pattern false, true, true,
        // false below.
        IssueDatabase.getInstance(app).addBookmark("9", "2");
        IssueDatabase.getInstance(app).addBookmark("9", "3");
        ArrayList<StoryItem> items = CategoryNames.buildItems(stories, app);
        assertEquals(Arrays.asList(false, true, true, false), Arrays.asList(items.get(0).isBookmarked(),
                items.get(1).isBookmarked(), items.get(2).isBookmarked(), items.get(3).isBookmarked()));
        // Built with a null context, the same stories give items with no bookmark, even story 2.
        assertFalse(CategoryNames.buildItems(stories, null).get(1).isBookmarked());

        // 1 and 2 checked: 1 gains its bookmark, 3 loses its; 2 keeps it and 4 stays without.
        List<StoryItem> checked = Arrays.asList(items.get(0), items.get(1));
        // Only items checked now and not bookmarked before come back, so story 2, already
        // bookmarked, is left out.
        assertEquals(Arrays.asList("1"), ids(CategoryNames.collectChecked(items, checked)));
        assertEquals(Arrays.asList("3"), ids(CategoryNames.collectUnchecked(items, checked)));
        // An empty choice adds nothing and drops every bookmarked item, 2 then 3, in list order.
        assertTrue(CategoryNames.collectChecked(items, new ArrayList<StoryItem>()).isEmpty());
        assertEquals(Arrays.asList("2", "3"), ids(CategoryNames.collectUnchecked(items, new ArrayList<StoryItem>())));
    }
}
