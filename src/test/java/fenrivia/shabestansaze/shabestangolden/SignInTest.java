/*
 * Exercises the sign-in path from onboarding to a stored session. AboutSlider's pages lead to
 * Register, and Register links to the terms screen, requests an SMS code from the test server, and
 * accepts it in four single-digit boxes. The helpers drive Register's two panels in order:
 * CON_get_code takes the phone number and national code, then CON_register takes the code. Tests
 * read the real code with Server.smsCode and check the "Account" preferences written on success.
 * The last test expires a logged-in user's tokens and checks that opening TransactionHistory
 * stores a new token the server accepts.
 */
package fenrivia.shabestansaze.shabestangolden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import fenrivia.shabestansaze.shabestangolden.Activity.Main;
import fenrivia.shabestansaze.shabestangolden.Activity.Register;
import fenrivia.shabestansaze.shabestangolden.Activity.Slider.AboutSlider;
import fenrivia.shabestansaze.shabestangolden.Activity.Wallet.TransactionHistory;
import fenrivia.shabestansaze.shabestangolden.Activity.rules;

/** Onboarding, terms, requesting a code, logging in with it, and refreshing an expired token. */
public class SignInTest extends AppTest {

    /**
     * True only for VISIBLE; both GONE and INVISIBLE count as hidden.
     */
    private static boolean shown(Register r, int id) {
        return r.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Types the number and national code into Register and taps "get code". */
    private static void askCode(Register r, String phone, String code) {
        r.<EditText>findViewById(R.id.EDT_register_get_number).setText(phone);
        r.<EditText>findViewById(R.id.EDT_register_get_code_meli).setText(code);
        r.findViewById(R.id.BTN_register_get_code).performClick();
    }

    /**
     * Puts one character in each box, so "0417" becomes "0", "4", "1", "7", then taps log-in; a
     * code shorter than four characters throws from substring.
     */
    private static void typeCode(Register r, String code) {
        int[] boxes = {R.id.EDT_register_code_1, R.id.EDT_register_code_2, R.id.EDT_register_code_3, R.id.EDT_register_code_4};
        for (int i = 0; i < 4; i++) r.<EditText>findViewById(boxes[i]).setText(code.substring(i, i + 1));
        r.findViewById(R.id.BTN_register).performClick();
    }

    /**
     * person is {phone, national code} as Server.newPerson returns; waits up to 15 s for the code
     * panel before returning Register.
     */
    private static Register codeAsked(String[] person) {
        Register r = Robolectric.buildActivity(Register.class).setup().get();
        askCode(r, person[0], person[1]);
        assertTrue(Server.idleUntil(() -> shown(r, R.id.CON_register)));
        return r;
    }

    @Test
    public void onboardingPagesWithDotsAndThirdCardOpensRegister() {
        AboutSlider slider = Robolectric.buildActivity(AboutSlider.class).setup().get();
        ViewPager2 pager = slider.findViewById(R.id.PAGER_office);
        // ViewPager2 keeps its pages in an inner RecyclerView as its first child, which gives
        // access to each page's view holder.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        ViewGroup dots = (ViewGroup) ((ViewGroup) slider.findViewById(R.id.DOT_office)).getChildAt(0);
        // Idling lets the adapter bind the first page and build the dots before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Four pages in all; only the third, at index 2, shows the card that opens Register.
        assertEquals(4, dots.getChildCount());
        assertEquals(View.GONE, pages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.CRD_slider_goto_shabestan).getVisibility());

        dots.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        dots.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        // Page changes animate, so one second of looper time lets page 2 be bound before its
        // holder is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View third = pages.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("ماموریت", ((TextView) third.findViewById(R.id.TXT_slider_name)).getText().toString());
        View card = third.findViewById(R.id.CRD_slider_goto_shabestan);
        assertEquals(View.VISIBLE, card.getVisibility());
        card.performClick();
        assertEquals(Register.class.getName(), shadowOf(slider).getNextStartedActivity().getComponent().getClassName());
        dots.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View vision = pages.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("چشم انداز", ((TextView) vision.findViewById(R.id.TXT_slider_name)).getText().toString());
        assertEquals(View.GONE, vision.findViewById(R.id.CRD_slider_goto_shabestan).getVisibility());
    }

    @Test
    public void rulesLinkShowsTermsAndBackCloses() {
        Register r = Robolectric.buildActivity(Register.class).setup().get();
        r.findViewById(R.id.TXT_register_rules).performClick();
        Intent intent = shadowOf(r).getNextStartedActivity();
        assertEquals(rules.class.getName(), intent.getComponent().getClassName());
        // The terms activity is built from the intent Register started, so it gets the same
        // extras.
        rules terms = Robolectric.buildActivity(rules.class, intent).setup().get();
        assertTrue(((TextView) terms.findViewById(R.id.txt_rules)).getText().toString().startsWith("ماده 1: تعاریف"));
        terms.findViewById(R.id.btn_back_rule).performClick();
        assertTrue(terms.isFinishing());
    }

    @Test
    public void requestCodeShowsBoxesAndTimer() throws Exception {
        String[] person = Server.newPerson();
        Register r = codeAsked(person);
        assertEquals(View.GONE, r.findViewById(R.id.CON_get_code).getVisibility());
        assertTrue(Server.smsCode(person[0]).matches("\\d{4}"));
        // After 30 s of looper time, the pattern accepts 01:20 through 01:39, leaving room for
        // timing drift.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(((TextView) r.findViewById(R.id.TXT_register_timer)).getText().toString().matches("01:[23]\\d"));
    }

    @Test
    public void requestCodeWarnsOnOtherNationalCodeEmptyFieldAndNoServer() throws Exception {
        String[] person = Server.newPerson();
        // Registers the phone with one national code directly, then asks through Register with a
        // different new code, so the pair does not match.
        Server.call("POST", "https://backend.example/api/users/register/", new JSONObject().put("phone_number", person[0]).put("code_melee", person[1]).toString(), null);
        Register r = Robolectric.buildActivity(Register.class).setup().get();
        askCode(r, person[0], Server.newPerson()[1]);
        assertTrue(Server.idleUntil(() -> ShadowToast.getLatestToast() != null));
        assertEquals("شماره تلفن با کدملی مطابقت ندارد", toast());
        assertTrue(shown(r, R.id.CON_get_code));

        // An empty national code warns at once; after 500 ms the title still shows the get-code
        // panel, so no request moved the screen on.
        Register empty = Robolectric.buildActivity(Register.class).setup().get();
        askCode(empty, person[0], "");
        assertEquals("مقادیر را به درستی پر کنید", toast());
        Server.idleFor(500);
        assertEquals("دریافت کد", ((TextView) empty.findViewById(R.id.TXT_title_register)).getText().toString());

        Register unreachable = Robolectric.buildActivity(Register.class).setup().get();
        // The same request is repeated with the server unreachable, and it must end in the
        // connection-error toast.
        assertTrue(errorToastWhenUnreachable(() -> askCode(unreachable, person[0], person[1])));
        assertEquals("مشکل در ارتباط با سرور لطفا اینترنت خودرا چک کنید", toast());
    }

    @Test
    public void logInWithCodeStoresAccountAndOpensMain() throws Exception {
        String[] person = Server.newPerson();
        Register r = codeAsked(person);
        String code = Server.smsCode(person[0]);
        // A code in only some of the boxes warns; a try while offline can be made again.
        r.<EditText>findViewById(R.id.EDT_register_code_1).setText(code.substring(0, 1));
        r.findViewById(R.id.BTN_register).performClick();
        assertEquals("مقادیر را به درستی پر کنید", toast());
        // A failed offline attempt must leave the code panel in place, with the title still naming
        // the phone number.
        offline(() -> typeCode(r, code));
        assertEquals("کد ارسال شد به شماره " + person[0], text(r, R.id.TXT_title_register));
        typeCode(r, code);
        // Success finishes Register and starts Main.
        assertTrue(Server.idleUntil(r::isFinishing));
        assertEquals(Main.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences account = account();
        assertTrue(account.getBoolean("is_login", false));
        assertEquals(person[1], account.getString("code_meli", null));
        assertEquals(person[0], account.getString("phone_number", null));
        assertTrue(account.getString("refresh_token", "").length() > 0);
        // Proves that the stored access token is one the server accepts.
        assertEquals(person[1], new JSONObject(Server.call("GET", "https://app-backend.example/api/users/user/?code_melee=" + person[1], null,
                account.getString("token", null))).getString("code_melee"));
    }

    @Test
    public void wrongCodeWarnsAndEditNumberGoesBack() throws Exception {
        String[] person = Server.newPerson();
        Register r = codeAsked(person);
        String code = Server.smsCode(person[0]);
        // Adds one and wraps modulo 10000 with zero padding, so the code is always four digits and
        // always wrong: "0417" becomes "0418" and "9999" becomes "0000".
        typeCode(r, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        assertTrue(Server.idleUntil(() -> ShadowToast.getLatestToast() != null));
        assertEquals("کد ورود نا معتبر میباشد", toast());
        assertTrue(shown(r, R.id.CON_register));
        assertFalse(account().getBoolean("is_login", false));

        // The edit-number link must swap back to the first panel and hide the code panel.
        r.findViewById(R.id.TXT_register_edit_number).performClick();
        assertTrue(shown(r, R.id.CON_get_code));
        assertEquals(View.GONE, r.findViewById(R.id.CON_register).getVisibility());
    }

    @Test
    public void expiredTokenIsRefreshed() throws Exception {
        String code = Server.logIn(RuntimeEnvironment.getApplication());
        String old = account().getString("token", null);
        // After this call, any request with the old access token is answered 401.
        Server.expireTokens(code);
        Robolectric.buildActivity(TransactionHistory.class).setup();
        // Polls until the stored token changes; defaulting to old means a missing token is not
        // counted as a change.
        assertTrue(Server.idleUntil(() -> !old.equals(account().getString("token", old))));
        String token = account().getString("token", null);
        assertNotEquals(old, token);
        // The refreshed token must work for an authorized call.
        assertEquals(code, new JSONObject(Server.call("GET", "https://app-backend.example/api/users/user/?code_melee=" + code, null, token)).getString("code_melee"));
    }
}
