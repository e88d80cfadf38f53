/*
 * Keeps the offline issue data in one SQLite file through one shared helper: issue rows with two
 * JSON columns and download flags, plus tables for ads, purchases, stories and bookmarks. Writes
 * to issue columns go through set, which makes the row on first use, so a catalogue entry, a
 * detail or a flag can be saved in any order. Reads turn stored JSON back into model objects with
 * one Gson instance. Story lookups, search and bookmark listings find an issue's stories only
 * after saveIssue has filled the stories table for it.
 */
package com.garrotor.android.core.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garrotor.android.core.files.ResourceStorage;
import com.garrotor.android.core.model.AdItem;
import com.garrotor.android.core.model.Issue;
import com.garrotor.android.core.model.PDFPage;
import com.garrotor.android.core.model.Section;
import com.garrotor.android.core.model.Story;
import com.garrotor.android.core.search.SearchResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Issues are kept as their Gson JSON: "json" holds the catalogue entry, "detail" the full issue
 * from the detail request. Stories of a saved detail get their own rows for lookups and search.
 */
public class IssueDatabase extends SQLiteOpenHelper {
    private static IssueDatabase instance;
    private final Gson gson = new Gson();
    private final Context context;

    /**
     * Database version 1 with an onUpgrade that does nothing, so the tables are exactly the ones
     * onCreate makes.
     */
    private IssueDatabase(Context context) {
        super(context, "issues.db", null, 1);
        this.context = context;
    }

    /**
     * Synchronized so two threads cannot create two helpers; holding the application context keeps
     * the shared helper from holding on to an activity.
     */
    public static synchronized IssueDatabase getInstance(Context context) {
        if (instance == null)
            instance = new IssueDatabase(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Rows made by set start with both flags at 0; downloaded and preview hold only 0 or 1.
        db.execSQL("CREATE TABLE issues (id TEXT PRIMARY KEY, json TEXT, detail TEXT,"
                + " downloaded INTEGER DEFAULT 0, preview INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE ads (issue_id TEXT PRIMARY KEY, json TEXT)");
        db.execSQL("CREATE TABLE purchased (id TEXT PRIMARY KEY)");
        // The two-column key lets one story id appear in several issues; title and body are copied
        // out of the JSON so LIKE search can read them.
        db.execSQL("CREATE TABLE stories (issue_id TEXT, story_id TEXT, title TEXT, body TEXT, json TEXT,"
                + " PRIMARY KEY (issue_id, story_id))");
        db.execSQL("CREATE TABLE bookmarks (issue_id TEXT, story_id TEXT, PRIMARY KEY (issue_id, story_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the first column of every row as a string and closes the cursor even when reading
     * throws; every read in the class builds on it.
     */
    private ArrayList<String> strings(String sql, String... args) {
        ArrayList<String> list = new ArrayList<>();
        Cursor c = getWritableDatabase().rawQuery(sql, args);
        try {
            while (c.moveToNext())
                list.add(c.getString(0));
        } finally {
            c.close();
        }
        return list;
    }

    private ArrayList<Story> stories(String sql, String... args) {
        ArrayList<Story> list = new ArrayList<>();
        for (String json : strings(sql, args))
            list.add(gson.fromJson(json, Story.class));
        return list;
    }

    /**
     * The INSERT OR IGNORE makes a bare row only when the id is new, then the UPDATE writes the
     * one column and leaves the others as they were. The column name is joined into the SQL text,
     * and the callers here pass only json, detail, downloaded or preview.
     */
    private void set(String issueId, String column, Object value) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("INSERT OR IGNORE INTO issues (id) VALUES (?)", new Object[]{issueId});
        db.execSQL("UPDATE issues SET " + column + " = ? WHERE id = ?", new Object[]{value, issueId});
    }

    public ArrayList<Issue> getIssues() {
        ArrayList<Issue> issues = new ArrayList<>();
        // COALESCE prefers the catalogue entry and falls back to the detail for an issue saved
        // only by saveIssue; a row holding neither, made by a flag setter alone, parses to a null
        // element.
        for (String json : strings("SELECT COALESCE(json, detail) FROM issues ORDER BY rowid"))
            issues.add(gson.fromJson(json, Issue.class));
        return issues;
    }

    public ArrayList<String> getIssueIds() {
        return strings("SELECT id FROM issues ORDER BY rowid");
    }

    public void saveIssues(ArrayList<Issue> issues) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction for the whole list: either every entry is written or, when one fails,
        // none is.
        db.beginTransaction();
        try {
            for (Issue issue : issues)
                set(issue.getIdentifier(), "json", gson.toJson(issue));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Stores the full issue and replaces the story rows with the stories of its sections. */
    public void saveIssue(Issue issue) {
        String id = issue.getIdentifier();
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            set(id, "detail", gson.toJson(issue));
            // Old story rows go first so stories missing from the new detail do not linger; each
            // story gets the issue id before its JSON is written.
            db.execSQL("DELETE FROM stories WHERE issue_id = ?", new Object[]{id});
            if (issue.getSections() != null) {
                for (Section section : issue.getSections()) {
                    if (section.getStories() == null)
                        continue;
                    for (Story story : section.getStories()) {
                        story.setIssueId(id);
                        db.execSQL("INSERT OR REPLACE INTO stories VALUES (?, ?, ?, ?, ?)", new Object[]{
                                id, story.getStoryId(), story.getTitle(), story.getBody(), gson.toJson(story)});
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The stored issue, with the ads saved for it and its PDF pages' local paths; null when the id is unknown. */
    public Issue getIssue(String issueId) {
        // Here the detail wins over the catalogue entry, the reverse of getIssues; null when there
        // is no row or the row holds no JSON.
        ArrayList<String> json = strings("SELECT COALESCE(detail, json) FROM issues WHERE id = ?", issueId);
        if (json.isEmpty() || json.get(0) == null)
            return null;
        Issue issue = gson.fromJson(json.get(0), Issue.class);
        issue.setAdItems(getAds(issueId));
        // Local paths are worked out on each read, not stored: the issue's PDF folder plus the
        // file name taken from the page URL.
        if (issue.getPdfPages() != null)
            for (PDFPage page : issue.getPdfPages())
                page.setLocalPath(ResourceStorage.getPdfsDir(context, issueId) + "/" + ResourceStorage.getFileName(page.getPdfUrl()));
        return issue;
    }

    /**
     * One JSON array per issue; saving again replaces the earlier list.
     */
    public void saveAds(List<AdItem> ads, String issueId) {
        getWritableDatabase().execSQL("INSERT OR REPLACE INTO ads VALUES (?, ?)",
                new Object[]{issueId, gson.toJson(ads)});
    }

    /** Never null: an issue without saved ads gives an empty list. */
    public ArrayList<AdItem> getAds(String issueId) {
        ArrayList<String> json = strings("SELECT json FROM ads WHERE issue_id = ?", issueId);
        // A stored JSON null also parses to null, and the return below turns that into an empty
        // list.
        ArrayList<AdItem> ads = json.isEmpty() ? null
                : gson.<ArrayList<AdItem>>fromJson(json.get(0), new TypeToken<ArrayList<AdItem>>() {}.getType());
        return ads != null ? ads : new ArrayList<AdItem>();
    }

    /** Replaces the stored purchases with the given ids. */
    public void savePurchasedIssueIds(ArrayList<String> ids) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Clearing first makes the table match the given list exactly; duplicate ids are
            // dropped by INSERT OR IGNORE, and an empty list leaves no purchases.
            db.execSQL("DELETE FROM purchased");
            for (String id : ids)
                db.execSQL("INSERT OR IGNORE INTO purchased VALUES (?)", new Object[]{id});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public ArrayList<String> getPurchasedIssueIds() {
        return strings("SELECT id FROM purchased");
    }

    /**
     * Goes through set, so a flag can be stored before any JSON for the issue exists.
     */
    public void setIssueDownloaded(String issueId, boolean downloaded) {
        set(issueId, "downloaded", downloaded ? 1 : 0);
    }

    public void setPreviewDownloaded(String issueId, boolean downloaded) {
        set(issueId, "preview", downloaded ? 1 : 0);
    }

    public ArrayList<String> getDownloadedIssueIds() {
        return strings("SELECT id FROM issues WHERE downloaded = 1");
    }

    public ArrayList<String> getDownloadedPreviewIds() {
        return strings("SELECT id FROM issues WHERE preview = 1");
    }

    public ArrayList<Story> getStories(String issueId) {
        return stories("SELECT json FROM stories WHERE issue_id = ? ORDER BY rowid", issueId);
    }

    public boolean hasStory(String issueId, String storyId) {
        return !strings("SELECT story_id FROM stories WHERE issue_id = ? AND story_id = ?", issueId, storyId).isEmpty();
    }

    /**
     * Parses the whole stored issue to scan its PDF pages; false when the issue is unknown or has
     * no pages.
     */
    public boolean hasPage(String issueId, String pageId) {
        Issue issue = getIssue(issueId);
        if (issue != null && issue.getPdfPages() != null) {
            for (PDFPage page : issue.getPdfPages()) {
                if (pageId.equals(page.getPageId()))
                    return true;
            }
        }
        return false;
    }

    /** A file of an issue is one of its stories or PDF pages. */
    public boolean hasIssueFile(String issueId, String fileId) {
        return hasStory(issueId, fileId) || hasPage(issueId, fileId);
    }

    /** Stories whose title or body contains the query; a non-empty filter is an issue id. */
    public SearchResult search(String query, String filter) {
        // The query goes into the LIKE pattern as given, so % and _ in it act as wildcards, and
        // SQLite LIKE ignores case for ASCII letters: the query "war" matches the title "Award".
        String like = "%" + query + "%";
        if (filter == null || filter.isEmpty())
            return new SearchResult(stories("SELECT json FROM stories WHERE title LIKE ? OR body LIKE ?", like, like));
        return new SearchResult(stories("SELECT json FROM stories WHERE (title LIKE ? OR body LIKE ?) AND issue_id = ?",
                like, like, filter));
    }

    public void addBookmark(String issueId, String storyId) {
        getWritableDatabase().execSQL("INSERT OR IGNORE INTO bookmarks VALUES (?, ?)", new Object[]{issueId, storyId});
    }

    public void removeBookmark(String issueId, String storyId) {
        getWritableDatabase().execSQL("DELETE FROM bookmarks WHERE issue_id = ? AND story_id = ?",
                new Object[]{issueId, storyId});
    }

    public boolean isBookmarked(String issueId, String storyId) {
        return !strings("SELECT story_id FROM bookmarks WHERE issue_id = ? AND story_id = ?", issueId, storyId).isEmpty();
    }

    /** The bookmarked stories of an issue that is still stored. */
    public ArrayList<Story> getBookmarks(String issueId) {
        // The join leaves out bookmarks whose story row is gone and orders results as the stories
        // were saved.
        return stories("SELECT s.json FROM bookmarks b JOIN stories s ON s.issue_id = b.issue_id"
                + " AND s.story_id = b.story_id WHERE b.issue_id = ? ORDER BY s.rowid", issueId);
    }

    /** Drops the issue's detail, stories, ads, bookmarks and flags; its catalogue entry stays. */
    public void deleteIssue(String issueId) {
        SQLiteDatabase db = getWritableDatabase();
        Object[] id = new Object[]{issueId};
        // When there is no catalogue entry the detail is moved into json, so the issue still shows
        // in getIssues afterwards; the row and its purchase stay.
        db.execSQL("UPDATE issues SET json = COALESCE(json, detail), detail = NULL, downloaded = 0, preview = 0"
                + " WHERE id = ?", id);
        db.execSQL("DELETE FROM stories WHERE issue_id = ?", id);
        db.execSQL("DELETE FROM ads WHERE issue_id = ?", id);
        db.execSQL("DELETE FROM bookmarks WHERE issue_id = ?", id);
    }

    /**
     * Empties every table but keeps the schema and the shared helper.
     */
    public void clearAll() {
        SQLiteDatabase db = getWritableDatabase();
        for (String table : new String[]{"issues", "ads", "purchased", "stories", "bookmarks"})
            db.execSQL("DELETE FROM " + table);
    }
}
