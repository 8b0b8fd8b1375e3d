/*
 * Starts the example activity under Robolectric and runs anything still queued on the main looper.
 * It then draws the window's decor view into a bitmap the size of the laid-out screen and writes
 * it out as a PNG. Last, it walks the same view tree to print each visible text.
 */
package com.renveto.droplet.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the droplet example in Robolectric: `mvn -B -q test -Dtest=DropletExample`. It leaves
 * target/droplet-example.png and prints the texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class DropletExample {

    @Test
    public void show() throws Exception {
        Activity activity = Robolectric.buildActivity(DropletExampleActivity.class).setup().get();
        // Runs work the activity posted during setup, so both the saved picture and the printed
        // texts include it.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // Uses the decor view's size after layout; a width or height of 0 would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/droplet-example.png");
        // FileOutputStream throws if the target folder is absent, and try-with-resources closes
        // the stream even when compress fails.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
        printTexts(screen);
    }

    // Walks the tree depth-first, parent before children. A view that is INVISIBLE or GONE skips
    // its whole subtree, and TextView subclasses such as Button count as texts.
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
