/*
 * Follows the app's screens from the splash. After each round of idling it checks for a newly
 * started activity, describes the current one and builds the next from the started intent. It
 * stops once two rounds in a row start nothing. The last activity's window is then drawn into a
 * bitmap and saved as a PNG.
 */
package com.calsabex.dbustracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsabex.dbustracker.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test run): launches SplashActivity with the API
 * replacement running, follows the app's flow until the screen settles, prints the activity shown
 * and its visible texts, and writes target/screenshot.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int quiet = 0; quiet < 100; quiet++) {
            idleUntil(() -> false);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                describe(activity);
                // The started intent is passed on, so the next activity sees its extras; the class
                // comes from the intent's component name.
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                quiet = 0;
            } else if (quiet > 0) {
                break;
            }
        }
        describe(activity);
        View root = activity.getWindow().getDecorView();
        // The decor view already has its laid-out size from setup; a zero width or height would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    private static void describe(Activity activity) {
        System.out.println("Showing " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth-first and skips a hidden view together with its children. A text
     * view prints its hint when its text is empty. An image view prints only when it has both a
     * drawable and an id, since an entry name needs an id.
     */
    private static void printTexts(View view) {
        if (!view.isShown())
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0)
                System.out.println("  text: " + shown);
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null && view.getId() != View.NO_ID)
            System.out.println("  image: " + view.getResources().getResourceEntryName(view.getId()));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
