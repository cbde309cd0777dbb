/*
 * Builds two screens through their full lifecycle and, for each, idles the main looper, draws the
 * decor view into a bitmap, saves it, and prints the visible toolbar text and the visible text of
 * each chapter row. The launcher screen is found from the manifest at run time rather than named.
 */
package com.tornerel.chemnotes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric as the system would: the launcher activity the manifest names, then
 * Main2Activity by its explicit intent. Writes a PNG of each screen under target/ and prints what it
 * shows. It asserts nothing and is not part of the test run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is loaded by the name in the resolved intent. launch is null, and
        // this line throws, if the manifest declares no launcher activity, and asSubclass throws
        // if the class is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        show(Robolectric.buildActivity(launcher, launch).setup().get(), "target/dashboard.png");
        show(Robolectric.buildActivity(Main2Activity.class, new Intent(app, Main2Activity.class)).setup().get(),
                "target/main2.png");
    }

    private static void show(Activity activity, String png) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality value 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getSimpleName() + " -> " + png);
        System.out.println("toolbar: " + texts(activity.findViewById(R.id.toolbar)));
        // The two screens use different ids for their chapter list, chosen here by activity type.
        // Only rows currently attached as children are printed, so rows not laid out are left out.
        RecyclerView rows = activity.findViewById(activity instanceof Main2Activity ? R.id.recycler : R.id.recyclerview);
        for (int i = 0; i < rows.getChildCount(); i++) {
            System.out.println("  " + texts(rows.getChildAt(i)));
        }
    }

    /**
     * Collects the text of every visible TextView under view, depth first, each followed by a
     * space. A hidden TextView adds nothing, but the children of a hidden ViewGroup are still
     * visited, and a null view gives an empty string.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + " " : "";
        }
        StringBuilder shown = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return shown.toString();
    }
}
