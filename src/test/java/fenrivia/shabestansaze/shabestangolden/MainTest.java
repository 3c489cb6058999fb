/*
 * Drives the Main activity under Robolectric against the test server. The first test checks that
 * Main opens on the Home tab and that tapping Account with no stored log-in shows a dialog instead
 * of switching tabs. It then checks that once Server.logIn has filled the "Account" preferences, a
 * new Main opens AccountFragment for the same tap. The second test writes a newer version record
 * to the server, checks the update dialog's text and download link, and restores Request.VERSION
 * so that later starts see equal versions.
 */
package fenrivia.shabestansaze.shabestangolden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import fenrivia.shabestansaze.shabestangolden.Activity.Main;
import fenrivia.shabestansaze.shabestangolden.Classes.Request;
import fenrivia.shabestansaze.shabestangolden.Fragment.AccountFragment;
import fenrivia.shabestansaze.shabestangolden.Fragment.HomeFragment;

/** Main: the tab it starts on, the Account tab with and without a log-in, and the update check. */
public class MainTest extends AppTest {
    /**
     * POSTing a JSON record here sets the version, description and link that Main's update check
     * reads back.
     */
    private static final String READ_FILE = "https://app-backend.example/test/read-file/";

    /**
     * Main.setMenu is static, so a value left by an earlier test in the same JVM would carry over;
     * setting "Home" gives each test the same starting tab.
     */
    @Before
    public void home() {
        Main.setMenu = "Home";
    }

    /**
     * Returns whatever fragment currently sits in the FrameLayout container, which is how the
     * tests tell which tab is showing.
     */
    private static Fragment shown(Main main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.FrameLayout);
    }

    @Test
    public void startsOnHomeAndAccountTabNeedsLogIn() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Runs the main looper for 300 ms so fragment transactions and any replies started during
        // setup are delivered before the checks.
        Server.idleFor(300);
        assertTrue(shown(main) instanceof HomeFragment);
        assertEquals(R.id.Home_menu, main.<com.google.android.material.bottomnavigation.BottomNavigationView>findViewById(R.id.BNV).getSelectedItemId());

        main.findViewById(R.id.Account_menu).performClick();
        Server.idleFor(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The done card identifies this as the account dialog rather than any other dialog.
        assertNotNull(dialog.findViewById(R.id.CRD_accountD_done));
        assertTrue(shown(main) instanceof HomeFragment);
        // The Home tab stays selected, so a second tap on Account asks again.
        assertEquals(R.id.Home_menu, main.<com.google.android.material.bottomnavigation.BottomNavigationView>findViewById(R.id.BNV).getSelectedItemId());
        // Dismissing first makes the next tap prove that a new dialog object is created and shown,
        // not the old one reused.
        dialog.dismiss();
        main.findViewById(R.id.Account_menu).performClick();
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());

        // A new Main is built after logging in so it starts with the stored account.
        Server.logIn(RuntimeEnvironment.getApplication());
        Main loggedIn = Robolectric.buildActivity(Main.class).setup().get();
        Server.idleFor(300);
        loggedIn.findViewById(R.id.Account_menu).performClick();
        // Polls for up to 15 s instead of waiting a fixed time, since the Account tab may wait on
        // the server.
        assertTrue(Server.idleUntil(() -> shown(loggedIn) instanceof AccountFragment));
    }

    @Test
    public void updateCheckOffersAnotherVersion() throws Exception {
        // Declared outside the try so the check after the finally block can compare against it.
        Dialog second;
        try {
            // "EarlyAccess-9.0.0" differs from the app's own version, so Main should offer an
            // update on start.
            Server.call("POST", READ_FILE, new JSONObject().put("version", "EarlyAccess-9.0.0")
                    .put("desc", "نسخه تازه").put("link", "https://app-backend.example/app-debug.apk?v=9").toString(), null);
            Main main = Robolectric.buildActivity(Main.class).setup().get();
            // The version check goes over the network, so the dialog appears only once the looper
            // delivers the reply.
            assertTrue(Server.idleUntil(() -> ShadowDialog.getLatestDialog() != null));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("نسخه تازه", ((TextView) dialog.findViewById(R.id.TXT_update_desc)).getText().toString());
            dialog.findViewById(R.id.BTN_dialog_update_download).performClick();
            // The download button should hand the link to an ACTION_VIEW intent and close the
            // dialog.
            Intent view = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://app-backend.example/app-debug.apk?v=9", view.getDataString());
            assertFalse(dialog.isShowing());

            // A fresh Main still sees the different version and must show a second dialog, which
            // the dismiss button closes.
            Robolectric.buildActivity(Main.class).setup();
            assertTrue(Server.idleUntil(() -> ShadowDialog.getLatestDialog() != dialog));
            second = ShadowDialog.getLatestDialog();
            assertTrue(second.isShowing());
            second.findViewById(R.id.BTN_dialog_update_dismiss).performClick();
            assertFalse(second.isShowing());
        } finally {
            // Runs even when an assertion fails, so later tests do not start Main against a newer
            // version and get an unexpected dialog.
            Server.call("POST", READ_FILE, new JSONObject().put("version", Request.VERSION).toString(), null);
        }
        // Equal versions: no new dialog.
        Robolectric.buildActivity(Main.class).setup();
        // There is no event to wait for when no dialog should appear, so a fixed 3 s gives the
        // check time to finish; the latest dialog must still be second.
        Server.idleFor(3000);
        assertSame(second, ShadowDialog.getLatestDialog());
    }
}
