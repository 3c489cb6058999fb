package fenrivia.shabestansaze.shabestangolden;

import com.squareup.picasso.PicassoProvider;

import fenrivia.shabestansaze.shabestangolden.Activity.Main;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the app's tests. Each test starts as a new process of the app would: Main's static tab
 * choice back at Home, and Picasso's content provider created (Robolectric does not create the
 * providers that the merged manifest declares).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void startApp() {
        Main.setMenu = "Home";
        Robolectric.setupContentProvider(PicassoProvider.class, "fenrivia.shabestansaze.shabestangolden.com.squareup.picasso");
    }
}
