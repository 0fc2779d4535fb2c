/*
 * Launches the app under Robolectric the way a device would, then chains through each activity it
 * starts. It waits, via TestSupport.runUntil, until the current screen has been quiet for more
 * than 3 s. It then prints the visible texts of the screen and of any dialog showing, and draws
 * the decor view into a PNG. The fields screen and quietSince are shared between the wait loop and
 * the reporting that follows. The optional seed step runs last, so the store it copies is the one
 * the settled app left behind.
 */
package com.dorrito.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrito.main.activities.SplashActivity;
import com.dorrito.main.helper.CRGPreferences;
import com.dorrito.main.helper.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README), not a test: starts the launcher as the device would, follows the
 * activities it starts until one stays for 3 s with nothing in progress, prints that screen's
 * visible texts and saves it as a PNG (-Dcrg.screen, default target/screen.png). With
 * -Dcrg.seed=FILE it also writes the local store to FILE and prints the seed dates.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    /**
     * The activity being followed. It is replaced each time the current one starts another
     * activity by explicit component.
     */
    private Activity screen;
    /**
     * Wall-clock time of the last change; the wait ends once more than 3000 ms have passed since
     * it.
     */
    private long quietSince;

    @Test
    public void start() throws Exception {
        screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        quietSince = System.currentTimeMillis();
        // Allows up to 300000 ms (5 minutes) for the app to settle before failing.
        TestSupport.runUntil("the app to settle", 300000, () -> {
            Intent next = shadowOf(screen).getNextStartedActivity();
            Dialog dialog = ShadowDialog.getLatestDialog();
            boolean dialogShown = dialog != null && dialog.isShowing();
            // Builds the started activity with the intent it was started with, so its extras reach
            // it, and restarts the quiet clock.
            if (next != null && next.getComponent() != null) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                quietSince = System.currentTimeMillis();
            } else if (next != null) {
                System.out.println("Leaves the app: " + next);
            } else if (dialog instanceof ProgressDialog && dialogShown
                    || screen instanceof SplashActivity && !dialogShown) {
                quietSince = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - quietSince > 3000;
        });
        System.out.println("Screen: " + screen.getClass().getName());
        View window = screen.getWindow().getDecorView();
        printTexts(window);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        File png = new File(System.getProperty("crg.screen", "target/screen.png"));
        // The bitmap takes the decor view's laid-out size, and drawing the view paints that whole
        // screen into it.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());

        String seed = System.getProperty("crg.seed");
        if (seed != null) {
            // VACUUM INTO writes the whole store as one file, with nothing left in a journal.
            File target = new File(seed).getAbsoluteFile();
            // The old file is removed first because VACUUM INTO refuses a target that already
            // exists with content.
            target.delete();
            target.getParentFile().mkdirs();
            // Opens the app's database file by path, next to the app's own helper, to copy it.
            SQLiteDatabase db = SQLiteDatabase.openDatabase(screen.getDatabasePath(DBHelper.DB_NAME).getPath(),
                    null, SQLiteDatabase.OPEN_READWRITE);
            db.execSQL("VACUUM INTO ?", new Object[] {target.getPath()});
            db.close();
            // These values come from the app's preferences as the settled app left them.
            CRGPreferences prefs = CRGApplication.getInstance().getPrefs();
            System.out.println("Seed " + target + "; seed dates (Constants): product " + prefs.getProductUpdatedDate()
                    + ", reaction " + prefs.getReactiobUpdatedDate() + ", dashboard " + prefs.getDashBoardUpdatedDate()
                    + ", contactInfo " + prefs.getContactUpdatedDate() + ", productType "
                    + prefs.getProductTypeUpdatedDate());
        }
    }

    /**
     * Walks the tree depth-first, so texts print in layout order. A text prints only if it is
     * shown, has a non-empty on-screen rectangle, and is not empty.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && view.getGlobalVisibleRect(new Rect())
                && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
