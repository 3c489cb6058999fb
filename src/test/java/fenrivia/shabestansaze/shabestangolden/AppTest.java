package fenrivia.shabestansaze.shabestangolden;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.squareup.picasso.PicassoProvider;

import fenrivia.shabestansaze.shabestangolden.Activity.Main;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests. Each test starts as a new process of the app would: Main's static tab
 * choice back at Home, and Picasso's content provider created (Robolectric does not create the
 * providers that the merged manifest declares). It also holds what the tests read screens with.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void startApp() {
        Main.setMenu = "Home";
        Robolectric.setupContentProvider(PicassoProvider.class, "fenrivia.shabestansaze.shabestangolden.com.squareup.picasso");
    }

    /** The app's "Account" preferences. */
    static SharedPreferences account() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Account", Context.MODE_PRIVATE);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the latest CMToast (a toast with the custom_toast view), or null when none. */
    static String toast() {
        Toast latest = ShadowToast.getLatestToast();
        return latest == null ? null : text(latest.getView(), R.id.TXT_toast_text);
    }

    /**
     * Runs the step with the server out of reach (every TLS handshake is refused, so Volley's error
     * has no reply), waits for a CMToast and tells whether it has the error icon.
     */
    static boolean errorToastWhenUnreachable(Runnable step) throws Exception {
        SSLSocketFactory reachable = HttpsURLConnection.getDefaultSSLSocketFactory();
        SSLContext trustsNone = SSLContext.getInstance("TLS");
        trustsNone.init(null, new TrustManager[0], null);
        HttpsURLConnection.setDefaultSSLSocketFactory(trustsNone.getSocketFactory());
        ShadowToast.reset();
        try {
            step.run();
            assertTrue(Server.idleUntil(() -> ShadowToast.getLatestToast() != null));
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(reachable);
        }
        ImageView icon = ShadowToast.getLatestToast().getView().findViewById(R.id.IMG_toast);
        return shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_error;
    }

    /** Runs the step with the device offline (no active network). */
    static void offline(Runnable step) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            step.run();
        } finally {
            shadowOf(cm).setActiveNetworkInfo(online);
        }
    }

    /** The live Volley network threads: each request queue starts its own. */
    static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** Clicks a view of the screen and returns the screen it starts, created from that intent. */
    static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Lays the view out on a 1080 x 1920 screen. */
    static void layOut(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /** The row at that position, scrolled to and laid out. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        layOut(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder.itemView;
    }
}
