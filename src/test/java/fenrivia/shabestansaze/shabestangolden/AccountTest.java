/*
 * Robolectric tests that drive Main's Account tab for a freshly logged-in user and check both the
 * screens and what the server holds afterwards. Each test first calls openAccountTab, which logs
 * in through Server.logIn, writes any extra "Account" strings, sets Main.setMenu and then builds
 * Main. Most network results are awaited with Server.idleUntil, and stored server data is read
 * back with Server.call. Picture checks go through picture(), which keeps the main looper moving
 * while Picasso loads. Helpers such as text, open, toast and account come from AppTest.
 */
package fenrivia.shabestansaze.shabestangolden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import fenrivia.shabestansaze.shabestangolden.Activity.About_Activity;
import fenrivia.shabestansaze.shabestangolden.Activity.Contract_Writing_Activity;
import fenrivia.shabestansaze.shabestangolden.Activity.DetailContarct;
import fenrivia.shabestansaze.shabestangolden.Activity.EditAccount;
import fenrivia.shabestansaze.shabestangolden.Activity.Main;
import fenrivia.shabestansaze.shabestangolden.Activity.Slider.AboutSlider;

/** The Account tab of Main, as a logged-in user against the server stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends AppTest {
    /**
     * Building-line text expected while the account has no user_building set.
     */
    private static final String NOT_MEMBER = "عضو هیچ مجموعه ای نیستید";

    /**
     * Kept so tests can pause and resume Main, which reruns the tab's on-resume loading.
     */
    private ActivityController<Main> main;
    /**
     * Code returned by Server.logIn; used as code_melee in server queries and expected in
     * EditAccount's code field.
     */
    private String code;

    /** Logs a fresh user in (plus extra "Account" strings) and opens Main on the Account tab. */
    private Main openAccountTab(String... prefs) throws Exception {
        code = Server.logIn(app());
        SharedPreferences.Editor e = account().edit();
        // Arguments are key/value pairs: ("first_name", "سارا", "last_name", "رحیمی") makes two
        // putString calls, at i = 0 and i = 2; an odd count throws ArrayIndexOutOfBoundsException
        // at prefs[i + 1].
        for (int i = 0; i < prefs.length; i += 2) e.putString(prefs[i], prefs[i + 1]);
        // commit writes at once, so Main sees the values when it is created on the next lines.
        e.commit();
        // Must be set before buildActivity, since Main is created with whatever tab this static
        // field names.
        Main.setMenu = "Account";
        // setup() takes Main through create, start and resume, so the Account tab has already
        // started loading on return.
        main = Robolectric.buildActivity(Main.class).setup();
        return main.get();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static int slides(View slider) {
        // Assumes the slider's first child is a ViewPager; the result is its adapter's page count.
        return ((ViewPager) ((ViewGroup) slider).getChildAt(0)).getAdapter().getCount();
    }

    private static void pickers(View v, List<NumberPicker> out) {
        // Depth-first in child order, so the date picker's wheels come back as year, month, day at
        // indexes 0, 1 and 2.
        if (v instanceof NumberPicker) out.add((NumberPicker) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) pickers(((ViewGroup) v).getChildAt(i), out);
    }

    private static int pictureWidth(ImageView img) {
        // Returns -1 for a placeholder or an empty view, so picture() keeps waiting until a real
        // bitmap arrives.
        return img.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() : -1;
    }

    /**
     * Waits until Picasso has put a picture of that width into the view. Picasso's threads post
     * with delays, so the looper clock is moved on while waiting.
     */
    private static boolean picture(ImageView img, int width) {
        return Server.idleUntil(() -> {
            // Moves the looper clock 50 ms per poll, so Picasso's delayed posts run before the
            // width is checked again.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return pictureWidth(img) == width;
        });
    }

    @Test
    public void summaryShowsNamePictureAndBuilding() throws Exception {
        Main m = openAccountTab("first_name", "سارا", "last_name", "رحیمی");
        assertEquals("سارا رحیمی", text(m, R.id.TXT_account_full_name));
        assertEquals(NOT_MEMBER, text(m, R.id.TXT_account_apartmne));
        // The stored profile picture (/media/profile.png, 96 x 64) arrives from the server.
        assertTrue(picture(m.findViewById(R.id.IMG_account_profile), 96));

        // Setting the building needs a resume, because the tab reads user_building when it loads.
        account().edit().putString("user_building", "2").commit();
        main.pause().resume();
        // Building 2 of /api/building/ is "مجتمع مسکونی یاس".
        assertTrue(Server.idleUntil(() -> text(m, R.id.TXT_account_apartmne).equals("عضو مجتمع مسکونی یاس")));
        // Each return to the tab looks the building up again, without a request queue of its own.
        long threads = volleyThreads();
        main.pause().resume();
        Server.idleFor(300);
        assertEquals(threads, volleyThreads());
    }

    @Test
    public void editProfileSavesOnServerAndShowsIt() throws Exception {
        Main m = openAccountTab("first_name", "سارا", "address", "تهران");
        EditAccount edit = open(m, R.id.IMG_edit_account, EditAccount.class);
        assertEquals("سارا", text(edit, R.id.EDT_DA_firstname));
        assertEquals("تهران", text(edit, R.id.EDT_DA_address));
        assertEquals(code, text(edit, R.id.EDT_DA_code_meli));
        assertEquals(account().getString("phone_number", ""), text(edit, R.id.EDT_DA_phone_number));

        // Birth date from the Persian date picker.
        edit.findViewById(R.id.EDT_DA_birthday).performClick();
        androidx.appcompat.app.AlertDialog picker = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        pickers(picker.getWindow().getDecorView(), wheels);
        // Year 1365, month 4, day 9 come out as "1365/4/9": joined with "/" and not zero-padded.
        wheels.get(0).setValue(1365);
        wheels.get(1).setValue(4);
        wheels.get(2).setValue(9);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1365/4/9", text(edit, R.id.EDT_DA_birthday));

        // A picture picked from the gallery (Robolectric's MediaStore gives a 100 x 100 bitmap).
        edit.findViewById(R.id.IMG_DA_profile).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        // Returns a content URI as the chooser's result, as the gallery would, and EditAccount
        // loads it into the avatar.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals(100, pictureWidth(edit.findViewById(R.id.IMG_DA_profile)));

        ((EditText) edit.findViewById(R.id.EDT_DA_lastname)).setText("رحیمی");
        // The first save is made while the server cannot be reached and must end in the
        // connection-error toast checked next; the second click then succeeds.
        assertTrue(errorToastWhenUnreachable(() -> edit.findViewById(R.id.IMG_DA_done).performClick()));
        assertEquals("مشکل در ارتباط با سرور لطفا اینترنت خودرا چک کنید", toast());
        edit.findViewById(R.id.IMG_DA_done).performClick();
        // The new last name reaches preferences only after the server accepts the save, so the
        // test waits on it.
        assertTrue(Server.idleUntil(() -> account().getString("last_name", "").equals("رحیمی")));
        assertEquals("اطلاعات با موفقیت بروز شد", toast());

        JSONObject user = new JSONObject(Server.call("GET", "https://app-backend.example/api/users/user/?code_melee=" + code, null, account().getString("token", "")));
        // The server joins first and last name with one space into full_name.
        assertEquals("سارا رحیمی", user.getString("full_name"));
        assertEquals("1365/4/9", user.getString("birthdate"));
        assertEquals("تهران", user.getString("address"));
        // The uploaded picture is stored under a new path, so only its prefix is checked.
        assertTrue(user.getString("profile").startsWith("/media/profiles/"));

        // Back on the Account tab: the saved name and the uploaded picture.
        main.pause().resume();
        assertEquals("سارا رحیمی", text(m, R.id.TXT_account_full_name));
        assertTrue(picture(m.findViewById(R.id.IMG_account_profile), 100));
    }

    @Test
    public void editProfileNeedsBothNames() throws Exception {
        Main m = openAccountTab("first_name", "سارا");
        EditAccount edit = open(m, R.id.IMG_edit_account, EditAccount.class);
        ((EditText) edit.findViewById(R.id.EDT_DA_lastname)).setText("  ");
        edit.findViewById(R.id.IMG_DA_done).performClick();
        assertEquals("لطفا نام و نام خانوادگی را کامل کنید", toast());
        // The spinner never shows, which means no request was started.
        assertEquals(View.GONE, edit.findViewById(R.id.PR_DA_loading).getVisibility());
        Server.idleFor(300);
        JSONObject user = new JSONObject(Server.call("GET", "https://app-backend.example/api/users/user/?code_melee=" + code, null, account().getString("token", "")));
        // After 300 ms of idling, first_name is still null on the server, so not even the valid
        // first name was sent.
        assertTrue(user.isNull("first_name"));
    }

    @Test
    public void aboutOpensAndBackCloses() throws Exception {
        About_Activity about = open(openAccountTab(), R.id.CON_account_about, About_Activity.class);
        about.findViewById(R.id.btn_back_view_detail).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void supportOpensContactPage() throws Exception {
        Main m = openAccountTab();
        m.findViewById(R.id.CON_account_support).performClick();
        Intent browser = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://app.company.example/contact-us/", browser.getDataString());
    }

    @Test
    public void signOutClearsAccountAndAsksToCreateOne() throws Exception {
        Main m = openAccountTab();
        // Sign-out empties the whole "Account" store, starts AboutSlider and finishes Main.
        m.findViewById(R.id.CON_account_exit).performClick();
        assertTrue(account().getAll().isEmpty());
        assertEquals(AboutSlider.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        assertTrue(m.isFinishing());

        // A new Main with no stored account: opening the Account tab must show the create-account
        // dialog instead of the tab.
        Main again = Robolectric.buildActivity(Main.class).setup().get();
        again.findViewById(R.id.Home_menu).performClick();
        again.findViewById(R.id.Account_menu).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertNotNull(ask.findViewById(R.id.CRD_accountD_done));
    }

    @Test
    public void contractsListOpenDetailAndZoom() throws Exception {
        // With an expired token the screen refreshes it and loads again as a new instance.
        Main m = openAccountTab();
        // Tokens expire before the screen opens, so its first request fails and the refresh path
        // has to run.
        Server.expireTokens(code);
        m.findViewById(R.id.CON_account_contract).performClick();
        // Builds the screen from the intent Main started, the same intent a device would deliver.
        ActivityController<Contract_Writing_Activity> screen = Robolectric.buildActivity(Contract_Writing_Activity.class, shadowOf(m).getNextStartedActivity()).setup();
        // Waits for the adapter, which is set only after contracts load on the refreshed token.
        assertTrue(Server.idleUntil(() -> ((RecyclerView) screen.get().findViewById(R.id.RC_contract_detail)).getAdapter() != null));
        Contract_Writing_Activity list = screen.get();
        // Top slider has 5 pages; the single contract row's own slider has 2, one per page image.
        assertEquals(5, slides(list.findViewById(R.id.contract_slider)));
        RecyclerView rc = list.findViewById(R.id.RC_contract_detail);
        assertEquals(1, rc.getAdapter().getItemCount());
        // Lays the list out so that findViewHolderForAdapterPosition can return the bound row.
        layOut(rc);
        View row = rc.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("قرارداد پیش‌خرید مجتمع یاس", ((TextView) row.findViewById(R.id.contract_name)).getText().toString());
        assertEquals(2, slides(row.findViewById(R.id.contract_slider)));

        row.performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        // The row passes full image URLs, host included, in the "Images" extra in page order.
        assertEquals(Arrays.asList("https://api-host.example/media/plan.png", "https://api-host.example/media/exterior.png"),
                next.getStringArrayListExtra("Images"));
        DetailContarct detail = Robolectric.buildActivity(DetailContarct.class, next).setup().get();
        assertEquals("قرارداد پیش‌خرید مجتمع یاس", text(detail, R.id.TXT_detail_unit_name));
        RecyclerView images = detail.findViewById(R.id.RC_contract_detail);
        assertEquals(2, images.getAdapter().getItemCount());
        layOut(images);
        View image = images.findViewHolderForAdapterPosition(0).itemView;
        // The first page (96 px wide) must load before its progress bar is expected to be hidden.
        assertTrue(picture(image.findViewById(R.id.IMG_detail_contarct), 96));
        assertEquals(View.GONE, image.findViewById(R.id.PR_DC).getVisibility());
        image.findViewById(R.id.IMG_detail_contarct).performClick();
        // Tapping a page opens a dialog holding a WebView for zooming.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.WB_show_image));
    }

    @Test
    public void contractsEmptyShowsNoContract() throws Exception {
        Main m = openAccountTab();
        // Gives this user an empty file list before the screen opens, so the empty-state text is
        // what is tested.
        Server.call("POST", "https://api-host.example/test/files/", new JSONObject().put("code_melee", code).put("files", new org.json.JSONArray()).toString(), null);
        Contract_Writing_Activity list = open(m, R.id.CON_account_contract, Contract_Writing_Activity.class);
        assertTrue(Server.idleUntil(() -> list.findViewById(R.id.TXT_contract_not).getVisibility() == View.VISIBLE));
        // With no contracts the adapter is still set, but with 0 items.
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.RC_contract_detail)).getAdapter().getItemCount());
    }
}
