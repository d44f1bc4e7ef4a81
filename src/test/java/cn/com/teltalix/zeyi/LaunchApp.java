/*
 * Runs the app once, outside the suite. It builds the launcher activity, takes the first activity
 * it started, if any, and builds that from its intent. It draws that screen's decor view into an
 * ARGB_8888 bitmap saved as a PNG. Then it prints every visible, non-empty text in the view tree,
 * depth first. NATIVE graphics mode is what makes the drawing produce real pixels.
 */
package cn.com.teltalix.zeyi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

import java.io.FileOutputStream;

import cn.com.teltalix.zeyi.main.ui.SplashActivity;

/**
 * The app's host here: launches the manifest's launcher against the running backend replacement
 * (-Dhyr.mop.url), follows it to the screen it opens, writes target/screen.png and prints the texts shown.
 * Run it with the README's start command; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppTestSupport.idle();
        // Robolectric does not run started activities itself, so the intent is read from the
        // shadow.
        Intent next = shadowOf(splash).getNextStartedActivity();
        // With no started activity the launcher itself is the screen shown. Otherwise the class is
        // loaded by the name in the intent's component, so whatever screen the launcher picks can
        // be built.
        Activity shown = next == null ? splash
                : Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        AppTestSupport.idle();
        View root = shown.getWindow().getDecorView();
        // The decor view's laid-out size sets the bitmap's size; a zero width or height would make
        // createBitmap throw.
        Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bm));
        try (FileOutputStream o = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            bm.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("Screen: " + shown.getClass().getSimpleName() + " (target/screen.png)");
        printTexts(root);
    }

    private static void printTexts(View v) {
        // A view that is not visible hides its whole subtree, so the walk stops there.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) System.out.println("  " + t);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
