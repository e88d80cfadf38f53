/*
 * The launcher activity is looked up from the manifest's launcher intent rather than named in the
 * test, so the test follows whichever activity the manifest marks. After five seconds of running,
 * the view tree is printed one line per view, indented by depth, and the decor view is drawn into
 * a bitmap. The content server is stopped in finally, whether the launch succeeds or throws.
 */
package com.garrotor.amreader;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrotor.server.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The app's start, as its host does it: `mvn -B test -Dtest=AppLauncher`. Starts the content server
 * on its default port, launches the LAUNCHER activity, waits for the catalogue, prints the view tree
 * and writes target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // The server is started before the activity so that the app's first catalogue request can
        // reach it.
        ContentServer server = ContentServer.start(8089);
        try {
            // setPackage limits the query to this app's own activities.
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // get(0) throws when the manifest declares no launcher activity.
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
            // asSubclass throws ClassCastException if the declared class is not an Activity.
            Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            // visible() attaches the window, so the decor view is laid out and has a size to draw.
            Activity activity = Robolectric.buildActivity(cls, main).setup().visible().get();
            // 50 rounds of 100 ms give about five seconds: the sleeps let background work finish,
            // and each idle runs the results it has posted to the main looper.
            for (int i = 0; i < 50; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            View root = activity.getWindow().getDecorView();
            print(root, "");
            // createBitmap throws when the width or height is 0, so this needs the layout done by
            // visible().
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The relative path is resolved against the working directory.
            try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            server.stop();
        }
    }

    private static void print(View view, String indent) {
        String id = "";
        try {
            // getResourceEntryName throws for ids that have no resource entry, such as generated
            // ids; the catch then prints the number instead.
            id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (android.content.res.Resources.NotFoundException e) {
            id = " #" + view.getId();
        }
        // Buttons and edit fields are TextViews too, so their text is printed as well.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of depth adds two spaces of indent.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
