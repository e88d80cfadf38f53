/*
 * Fetches issue 101 from the content server as IssueDetail JSON, saves it through IssueDatabase
 * and reads it back. It compares the name, the sections, the PDF pages and the stories. It then
 * probes the has-queries with matching and mismatched ids, and checks that an unknown issue reads
 * back as null.
 */
package com.garrotor.android.core.database;

import com.garrotor.android.core.model.Issue;
import com.garrotor.android.core.model.IssueDetail;
import com.garrotor.android.core.model.PDFPage;
import com.garrotor.android.core.model.Story;
import com.garrotor.android.core.serviceAPI.AppConfig;
import com.garrotor.testing.AppTestBase;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The database round trip of an issue with its sections, stories and pages, as the downloads store it. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest extends AppTestBase {

    @Test
    public void issueDetailRoundTrips() throws Exception {
        Gson gson = new Gson();
        // The detail is read straight from the API URL with a plain stream, decoded as UTF-8.
        Issue issue = gson.fromJson(new InputStreamReader(new URL(AppConfig.apiUrl + "/issues/101").openStream(), "UTF-8"),
                IssueDetail.class).getIssue();
        IssueDatabase db = IssueDatabase.getInstance(app);
        db.saveIssue(issue);

        Issue back = db.getIssue("101");
        assertEquals(issue.getIssueName(), back.getIssueName());
        // Sections are compared in their Gson form, so every nested field, stories included, must
        // survive the round trip, not only the count.
        assertEquals(gson.toJson(issue.getSections()), gson.toJson(back.getSections()));
        assertEquals(issue.getPdfPages().size(), back.getPdfPages().size());
        PDFPage page = back.getPdfPages().get(1);
        assertEquals(issue.getPdfPages().get(1).getChecksum(), page.getChecksum());
        // The second page (index 1) reads back with a local destination under Issue/101/pdfs.
        assertTrue(page.getDestinationUrl().endsWith("/Issue/101/pdfs/page2.pdf"));
        assertTrue(back.getAdItems().isEmpty());

        ArrayList<Story> stories = db.getStories("101");
        assertEquals(2, stories.size());
        assertEquals("101", stories.get(1).getIssueId());
        assertEquals(issue.getSections().get(0).getStories().get(1).getBody(), stories.get(1).getBody());
        // Ids only match within their own issue: story 1011 belongs to 101 and not 102, and 1033
        // is not a file of 101.
        assertTrue(db.hasStory("101", "1011") && db.hasPage("101", "101-p2") && db.hasIssueFile("101", "101-p1"));
        assertFalse(db.hasIssueFile("101", "1033") || db.hasStory("102", "1011"));
        assertNull(db.getIssue("999"));
    }
}
