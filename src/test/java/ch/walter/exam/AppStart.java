/*
 * Starts the app's launcher activity under Robolectric with native graphics, so that its window
 * can really be drawn. start() finds the launcher through the package manager, runs the work
 * queued on the main looper, and then reads the decor view tree twice: once through printTexts and
 * once by drawing it into a bitmap. Reading the tree before the looper has run would show the
 * screen without the effects of work posted during start.
 */
package ch.walter.exam;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import static org.robolectric.RuntimeEnvironment.getApplication;

/**
 * The start (not a test): resolves the launcher activity from the manifest, starts it under
 * Robolectric, prints the texts its screen shows and writes a PNG of its window to
 * target/app-start.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The intent is limited to this app's package, so only its own activities match. The same
        // intent is then handed to the activity, as a launcher would hand it.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(getApplication().getPackageName());
        // get(0) takes the first match. It throws IndexOutOfBoundsException when no activity in
        // the manifest answers a launcher intent.
        ResolveInfo info = getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // asSubclass throws ClassCastException if the resolved class is not an Activity, before
        // anything is built.
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() runs create, start, post-create, resume and visible, so the window has a
        // laid-out view tree to read.
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        ShadowLooper.idleMainLooper();

        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + type.getName() + ", screen texts:");
        printTexts(root);

        // The bitmap takes the decor view's laid-out size. A zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and the target folder must
        // already exist.
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window written to target/app-start.png");
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels are printed. Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
