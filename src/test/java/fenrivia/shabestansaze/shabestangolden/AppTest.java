package fenrivia.shabestansaze.shabestangolden;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the app's tests. Robolectric does not create the content providers that the merged
 * manifest declares, so this creates Picasso's, as Android does when the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void startProviders() {
        Robolectric.setupContentProvider(PicassoProvider.class, "fenrivia.shabestansaze.shabestangolden.com.squareup.picasso");
    }
}
