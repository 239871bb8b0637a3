/*
 * Robolectric checks that MainActivity opens on the browser with its toolbar and address field
 * showing, and that the menu swaps the fragment in the container. A detached fragment loses its
 * view, so each switch is proven by finding the new screen's view, by the old screen's view being
 * gone, and by the title each screen sets.
 */
package downloader.paige.com.idownloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import downloader.paige.com.idownloader.fragment.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Also the README's start command: it saves a picture of the window to target/screen.png. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startsOnTheBrowser() throws Exception {
        MainActivity activity = AppDriver.start();
        // The browser loads its home address on start, without any typing.
        assertEquals("http://m.9gag.com/gif?ref=topMenu", shadowOf(AppDriver.webView(activity)).getLastLoadedUrl());
        assertTrue(activity.getSupportActionBar().isShowing());
        assertTrue(activity.findViewById(R.id.address_bar).isShown());
        // The download icon starts in the state that means no link has been caught.
        assertEquals(R.mipmap.cannotdl, AppDriver.iconResource(activity));
        View window = activity.getWindow().getDecorView();
        // The window has been laid out by now, so its width and height are nonzero; NATIVE
        // graphics mode is what makes draw produce real pixels.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // The target folder must already exist, or FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void menuSwitchesScreens() {
        MainActivity activity = AppDriver.start();
        AppDriver.menu(activity, R.id.action_tasks);
        assertEquals("Download Task", activity.getSupportActionBar().getTitle());
        assertNotNull(activity.findViewById(R.id.dl_task_list));
        assertNull(activity.findViewById(R.id.frag_webView));

        AppDriver.menu(activity, R.id.action_videos);
        assertEquals("My Videos", activity.getSupportActionBar().getTitle());
        assertNotNull(activity.findViewById(R.id.local_videos));
        assertNull(activity.findViewById(R.id.dl_task_list));

        AppDriver.menu(activity, R.id.action_browser);
        // The browser clears the title that the other screens set, which leaves an empty string.
        assertEquals("", activity.getSupportActionBar().getTitle());
        assertNotNull(activity.findViewById(R.id.frag_webView));
        assertNull(activity.findViewById(R.id.local_videos));
    }
}
