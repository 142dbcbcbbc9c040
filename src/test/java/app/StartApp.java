/*
 * Starts the app as the launcher would and walks its chain of screens. The loop begins with the
 * package's launch intent. Each pass builds that activity, lets pending main-thread work run,
 * prints the visible view tree, and then takes the intent of whatever activity the screen started.
 * The loop ends when a screen starts nothing or after ten screens. The last activity built is then
 * drawn into a bitmap and saved as a PNG. The print method recurses depth-first and adds two
 * spaces of indent per level.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: does the host's part. It launches the manifest's MAIN/LAUNCHER activity as Android
 * would, follows the activities each one starts, prints every screen it reaches and writes a PNG
 * of the last one to target/last-screen.png. Run with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The package manager returns the intent for the manifest's launcher activity. If there is
        // no such activity it returns null, and the loop body never runs.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = null;
        // The cap of ten stops the walk when screens keep starting each other, such as a splash
        // that opens a hub which opens the splash again.
        for (int screens = 0; intent != null && screens < 10; screens++) {
            // The class is found by the component's class name, and asSubclass throws
            // ClassCastException if that class is not an Activity.
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start and resume, and makes its window
            // visible so the decor view is laid out.
            activity = Robolectric.buildActivity(type, intent).setup().get();
            // This runs main-looper tasks that are already due without moving the clock, so an
            // activity started after a posted delay is not followed.
            ShadowLooper.idleMainLooper();
            System.out.println("== Screen: " + type.getName());
            print(activity.getWindow().getDecorView(), "  ");
            // This pops the most recent start, or returns null when the screen started nothing,
            // which ends the loop. Only one start per screen is followed.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        View root = activity.getWindow().getDecorView();
        // With the config qualifiers, 360×640 dp at xhdpi's factor of 2 gives a 720×1280 px
        // screen, which bounds the decor view's size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Native graphics mode makes draw() produce real pixels rather than an empty bitmap.
        root.draw(new Canvas(bitmap));
        // The relative path is resolved against the working directory, and FileOutputStream fails
        // if the target directory does not exist.
        File png = new File("target/last-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Picture of the last screen: " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        try {
            if (view.getId() != View.NO_ID) {
                // The entry name is the bare id without package or type, for example
                // "fragment_container".
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            }
        } catch (Resources.NotFoundException madeInCode) {
            // An id that no resource names.
        }
        // Buttons and edit fields are TextView subclasses, so their text is printed in quotes as
        // well.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
