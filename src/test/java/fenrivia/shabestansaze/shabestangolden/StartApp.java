/*
 * Starts Main under Robolectric, gives Server.idleFor 3000 of idle time, then prints each
 * non-empty text in the window's visible view tree and saves the drawn decor view as
 * target/screen.png.
 */
package fenrivia.shabestansaze.shabestangolden;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import fenrivia.shabestansaze.shabestangolden.Activity.Main;

/**
 * The start command (./app.sh start): launches Main as a phone would, against the server
 * stand-in, prints the texts on its screen and writes target/screen.png. Not part of the tests.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        Main main = Robolectric.setupActivity(Main.class);
        Server.idleFor(3000);
        View screen = main.getWindow().getDecorView();
        print(screen);
        // The bitmap takes the decor view's laid-out size. The class-level NATIVE graphics mode is
        // what makes draw produce real pixels here.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }

    private static void print(View view) {
        // A hidden view ends the walk for its whole subtree, so texts inside an INVISIBLE or GONE
        // container are never printed, even when the children are visible themselves.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
