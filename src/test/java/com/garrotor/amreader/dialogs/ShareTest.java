/*
 * Opens the share dialog for the first story of downloaded issue 101 before each test, with three
 * share apps registered in the package manager, then checks what the dialog lists and which intent
 * each choice starts. choose finds a grid entry by its label, clicks it and returns the next
 * activity start Robolectric recorded, so each test makes one choice. imagePath builds the local
 * path of a story image under the issue's folder for that story, which the tests compare with the
 * URIs the intents carry. The last test checks that the dialog survives a rotation and a
 * recreation of the activity.
 */
package com.garrotor.amreader.dialogs;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrotor.amreader.HomeActivity;
import com.garrotor.android.core.files.ResourceStorage;
import com.garrotor.android.core.model.Story;
import com.garrotor.android.core.serviceAPI.AppConfig;
import com.garrotor.app3063.R;
import com.garrotor.testing.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing a story from the reader: HomeActivity.shareStory opens the share dialog over the
 * downloaded free issue, with a mail app, a messaging app and a file app that takes several files
 * registered on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends AppTestBase {

    /**
     * Both are set anew before every test; story is the one handed to shareStory.
     */
    private ActivityController<HomeActivity> home;
    private Story story;

    @Before
    public void openShareDialog() throws Exception {
        // The issue must be downloaded before its stories can be read and their images found on
        // disk.
        download("101", false);
        story = controller.getStories("101").get(0);
        // the manifest's permission, which Robolectric does not grant by itself
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // a device without Google Play services: the Facebook SDK's ad-id lookup finds no service
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // Mail and Messages take only ACTION_SEND; Files also takes ACTION_SEND_MULTIPLE, which
        // the full-story test needs.
        addApp("com.example.mail", "Mail", Intent.ACTION_SEND);
        addApp("com.example.sms", "Messages", Intent.ACTION_SEND);
        addApp("com.example.files", "Files", Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE);
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Each test begins with the dialog already showing, once the looper has run.
        home.get().shareStory(story);
        ShadowLooper.idleMainLooper();
    }

    private void addApp(String pkg, String label, String... actions) throws Exception {
        ActivityInfo info = new ActivityInfo();
        info.packageName = pkg;
        info.name = pkg + ".Share";
        info.nonLocalizedLabel = label;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addOrUpdateActivity(info);
        for (String action : actions) {
            IntentFilter filter = new IntentFilter(action);
            filter.addDataType("image/*");
            pm.addIntentFilterForActivity(new ComponentName(pkg, info.name), filter);
        }
    }

    private ShareIntentDialog dialog() {
        // Found by the tag share; null before the dialog is shown, and grid would then throw.
        return (ShareIntentDialog) home.get().getSupportFragmentManager().findFragmentByTag("share");
    }

    private GridView grid() {
        return (GridView) dialog().getView().findViewById(R.id.share_intent_gridview);
    }

    /** Clicks the entry of the dialog's grid with the label and returns what was started. */
    private Intent choose(String label) {
        GridView grid = grid();
        // Labels are compared exactly and the first matching entry is clicked.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (label.equals(labelAt(grid, i))) {
                grid.performItemClick(null, i, 0);
                ShadowLooper.idleMainLooper();
                // Each call takes one recorded start off the list, so a later call sees only what
                // it started.
                return shadowOf(home.get()).getNextStartedActivity();
            }
        }
        throw new AssertionError(label + " not listed");
    }

    /** The label the grid shows for the entry. */
    private String labelAt(GridView grid, int i) {
        // Builds a fresh item view from the adapter and fails if it has no icon, so every listed
        // entry must show one.
        View item = grid.getAdapter().getView(i, null, grid);
        assertNotNull(((ImageView) item.findViewById(R.id.item_share_img)).getDrawable());
        return ((TextView) item.findViewById(R.id.item_share_tv)).getText().toString();
    }

    private String imagePath(String url) {
        return ResourceStorage.getIssueSubDir(app, "101", story.getStoryId()) + "/" + ResourceStorage.getFileName(url);
    }

    @Test
    public void listsAppsByNameWithFacebookAndTwitter() {
        ArrayList<String> labels = new ArrayList<>();
        for (int i = 0; i < grid().getAdapter().getCount(); i++) {
            labels.add(labelAt(grid(), i));
        }
        // Alphabetical order with the two built-in services among the three registered apps; Files
        // has two filters yet appears once.
        assertEquals(Arrays.asList("Facebook", "Files", "Mail", "Messages", "Twitter"), labels);
    }

    @Test
    public void mailAppGetsTitleTextAndImage() {
        Intent sent = choose("Mail");
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.mail", sent.getPackage());
        assertEquals(story.getTitle(), sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith(story.getTitle()));
        // The text starts with the title and ends with the store link built from the package name.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(AppConfig.storeUrl + app.getPackageName()));
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must point at the downloaded copy of the image, and that file must exist.
        assertEquals(imagePath(story.getImageUrl()), image.getPath());
        assertTrue("the image was downloaded", new File(image.getPath()).isFile());
    }

    @Test
    public void multiFileAppGetsFullStoryAndImages() throws Exception {
        // The option is a string, set to "true" here.
        AppConfig.shareFullStory = "true";
        // the story's png image placed in the body before its jpg one
        Field body = Story.class.getDeclaredField("body");
        body.setAccessible(true);
        body.set(story, story.getBody().replace("<img", "<img src=\"/files/img/photo-c.png\"/><img"));
        Intent sent = choose("Files");
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals("image/*", sent.getType());
        // The intent must resolve to a registered activity; of the three apps only Files takes
        // ACTION_SEND_MULTIPLE.
        assertFalse("the chosen app takes it", app.getPackageManager().queryIntentActivities(sent, 0).isEmpty());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("A second paragraph of the lead story."));
        ArrayList<Uri> images = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Expected order: the story's main image first, then the body images in body order.
        assertEquals(Arrays.asList(Uri.fromFile(new File(imagePath(story.getImageUrl()))),
                Uri.fromFile(new File(imagePath("photo-c.png"))), Uri.fromFile(new File(imagePath("photo-b.jpg")))), images);
        assertTrue("the body image was downloaded", new File(images.get(1).getPath()).isFile());
    }

    @Test
    public void twitterWithoutItsAppOpensTheWebIntent() {
        Intent sent = choose("Twitter");
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("twitter.com", sent.getData().getHost());
        assertEquals("/intent/tweet", sent.getData().getPath());
        String text = sent.getData().getQueryParameter("text");
        // The title cut to its first 15 characters, followed by "... ".
        assertTrue(text, text.startsWith(story.getTitle().substring(0, 15) + "... "));
        assertTrue(text, text.endsWith(AppConfig.storeUrl + app.getPackageName()));
    }

    @Test
    public void facebookStartsTheShareFlow() {
        Intent sent = choose("Facebook");
        assertEquals("com.facebook.FacebookActivity", sent.getComponent().getClassName());
        // The share arguments sit in a params bundle inside the platform's method arguments.
        Bundle feed = sent.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params");
        assertEquals(story.getTitle(), feed.getString("name"));
        assertEquals(story.getImageUrl(), feed.getString("picture"));
    }

    @Test
    public void rotatingWithTheDialogOpenKeepsIt() {
        // +land adds the landscape qualifier to the current ones.
        RuntimeEnvironment.setQualifiers("+land");
        home.configurationChange();
        // the activity handles the rotation itself; a restore (or a rotation where it did not)
        // recreates the dialog from its saved state
        home.recreate();
        ShadowLooper.idleMainLooper();
        // A view on the dialog found by tag shows it was restored and laid out, not only kept as
        // an object.
        assertNotNull(dialog().getView());
    }
}
