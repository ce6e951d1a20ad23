package com.dalnetix.drivesmart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dalnetix.drivesmart.cn.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): the stand-in server, then the app as Android starts it (Application.onCreate, then the
 * launcher MainActivity through its lifecycle). Prints the texts of the screen shown and of its side menu, and saves
 * a screenshot to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestSupport {

    @Test
    public void start() throws Exception {
        MainActivity activity = startMain();
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.currentFragment.getClass().getSimpleName());
        for (String text : texts(screen)) {
            System.out.println("  " + text);
        }
        // Opened first so the menu's texts are read while it is showing.
        activity.getSlidingMenu().showMenu();
        System.out.println("Side menu:");
        for (String text : texts(activity.findViewById(R.id.menu_frame))) {
            System.out.println("  " + text);
        }
        // Closed again so the screenshot shows the screen, not the menu.
        activity.getSlidingMenu().showContent();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels are drawn only because the class runs in native graphics mode.
        screen.draw(new Canvas(shot));
        // The path is relative to the working directory, and the target folder must already exist
        // or this throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png (" + screen.getWidth() + "x" + screen.getHeight() + ")");
    }
}
