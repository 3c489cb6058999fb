/*
 * Drives the Building tab end to end under Robolectric. Each test opens Main on that tab through
 * openTab, which waits on Server.idleUntil until the building list has its adapter. From there the
 * test walks into DetailBuilding and the progress, buy and sales-expert screens, and checks what
 * they show and which intents they start. Before each test a replacement Picasso singleton records
 * every requested image URI into pictures, and the app's own singleton is put back after the test.
 * started drains the shadow activity's queue of started intents, so each call sees only starts
 * made since the previous one. rebind replays adapter binding on an existing holder to check that
 * reused rows reset.
 */
package fenrivia.shabestansaze.shabestangolden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import fenrivia.shabestansaze.shabestangolden.Activity.AiChat.SalesExpertActivity;
import fenrivia.shabestansaze.shabestangolden.Activity.Building.BuyBuilding;
import fenrivia.shabestansaze.shabestangolden.Activity.Building.DetailUnit;
import fenrivia.shabestansaze.shabestangolden.Activity.Building.ProjectPhysicalProgressActivity;
import fenrivia.shabestansaze.shabestangolden.Activity.DetailBuilding;
import fenrivia.shabestansaze.shabestangolden.Activity.Main;
import fenrivia.shabestansaze.shabestangolden.Adapters.ProccessMediaAdapter;
import fenrivia.shabestansaze.shabestangolden.Models.ProccessMediaModel;

/** The Building tab's jobs, each run from Main against the server stand-in (stubs/server/data.json). */
public class BuildingTest extends AppTest {
    /**
     * Prefix of every expected image, video and tour URL. Assertions compare whole strings built
     * from it, such as MEDIA + "plan.png".
     */
    private static final String MEDIA = "https://app-backend.example/media/";
    /**
     * Name of the building at list position 0. It is checked as the detail title, as the progress
     * title and inside the sales-expert reply.
     */
    private static final String TOWER = "برج طلایی شبستان";
    /** Every image URL that the app hands to Picasso, in order. */
    private static final List<String> pictures = new ArrayList<>();
    /**
     * Whatever Picasso's static singleton field held before this test. It is kept as Object only
     * so that restorePicasso can write it back through reflection.
     */
    private Object appPicasso;

    /**
     * Reads Picasso's private static singleton field and keeps its value. It then installs a fresh
     * instance whose request transformer appends each request's URI to pictures. Any code that
     * takes the singleton afterwards goes through this recording instance.
     */
    @Before
    public void watchPicasso() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        appPicasso = singleton.get(null);
        // pictures is static, so without this clear it would still hold URLs requested by earlier
        // tests.
        pictures.clear();
        singleton.set(null, new Picasso.Builder(RuntimeEnvironment.getApplication())
                .requestTransformer(request -> {
                    pictures.add(request.uri.toString());
                    // The request is returned unchanged, so images still load. Checks such as a
                    // non-null drawable on the card image depend on this.
                    return request;
                }).build());
    }

    /**
     * Writes the saved value back so that the recording instance does not outlive this test.
     */
    @After
    public void restorePicasso() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, appPicasso);
    }

    @Test
    public void buildingList() {
        // The tab's list is built and waited for before the thread count is taken. Any Volley
        // queue it started is therefore already part of the baseline.
        RecyclerView list = list(openTab());
        assertEquals(3, list.getAdapter().getItemCount()); // buildings 1, 2 and 4; state "3" left out
        long threads = volleyThreads();
        openTab(); // a second Building tab starts no request queue of its own
        assertEquals(threads, volleyThreads());
        View tower = row(list, 0);
        assertEquals(TOWER, text(tower, R.id.TXT_building_rc_name));
        assertEquals("تعداد واحد 12", text(tower, R.id.TXT_building_rc_units));
        assertEquals("متراژ ۹۰ تا ۱۸۰", text(tower, R.id.TXT_building_rc_metraj));
        assertEquals("قابل فروش", text(tower, R.id.TXT_Building_rc_buy));
        // The building at position 0 lights all five stars.
        assertTrue(isStar(tower, R.id.img_star_5, R.drawable.ic_building_rc_yellow_star));
        assertTrue(pictures.contains(MEDIA + "building.png"));
        ImageView first = tower.findViewById(R.id.IMG_building_rc);
        // pictures only shows that the URL was requested. This waits until Picasso has actually
        // set a drawable on the card image.
        assertTrue(Server.idleUntil(() -> first.getDrawable() != null));
        assertEquals("مجتمع مسکونی یاس", text(row(list, 1), R.id.TXT_building_rc_name));
        View sold = row(list, 2);
        assertEquals("برج آفتاب", text(sold, R.id.TXT_building_rc_name));
        assertEquals("غیر قابل فروش", text(sold, R.id.TXT_Building_rc_buy));
        assertTrue(isStar(sold, R.id.img_star_2, R.drawable.ic_building_rc_yellow_star));
        assertTrue(!isStar(sold, R.id.img_star_3, R.drawable.ic_building_rc_yellow_star));
        rebind(list, tower, 2); // the five-star card's holder reused for the two-star building
        // Star 3 must revert from yellow after the rebind. A bind that only lit stars up to the
        // rating, without clearing the rest, would leave all five of the earlier card lit.
        assertTrue(!isStar(tower, R.id.img_star_3, R.drawable.ic_building_rc_yellow_star));

        // Offline: the retry panel instead of the list.
        offline(() -> {
            // The tab is picked here because Main reads setMenu when it is created, and this Main
            // is created inside the offline block.
            Main.setMenu = "Building";
            Main offline = Robolectric.buildActivity(Main.class).setup().get();
            // Waits a fixed 300 ms instead of polling a condition, giving the failed connectivity
            // path time to switch the panels.
            Server.idleFor(300);
            assertEquals(View.VISIBLE, offline.findViewById(R.id.CON_building_connect).getVisibility());
            assertEquals(View.GONE, list(offline).getVisibility());
        });
    }

    @Test
    public void buildingDetail() {
        pictures.clear();
        // Position 0 is the five-star building checked in buildingList.
        DetailBuilding detail = openDetail(openTab(), 0);
        assertEquals(TOWER, text(detail, R.id.TXT_detail_news_name));
        assertEquals("برجی دوازده واحدی با لابی، پارکینگ و انباری برای هر واحد.\n\nآدرس\nتهران، سعادت آباد، خیابان سرو",
                text(detail, R.id.TXT_detail_building_description));
        // The WebView receives the address line from the description, wrapped in a minimal HTML
        // page.
        assertEquals("<html><body><p>تهران، سعادت آباد، خیابان سرو</p></body></html>",
                shadowOf((WebView) detail.findViewById(R.id.WB_detail_building_location)).getLastLoadData().data);
        assertTrue(pictures.contains(MEDIA + "building.png"));
        click(detail, R.id.CRD_detail_building_into);
        // Each card click requests its own picture, so the newest entry in pictures identifies
        // which card was handled.
        assertEquals(MEDIA + "interior.png", last(pictures));
        click(detail, R.id.CRD_detail_building_out);
        assertEquals(MEDIA + "exterior.png", last(pictures));
        click(detail, R.id.CRD_detail_building_izometric);
        assertEquals(MEDIA + "plan.png", last(pictures));

        click(detail, R.id.CRD_detail_building_toor);
        // started drains the queue, so the dial intent below cannot be mistaken for the tour
        // intent.
        Intent tour = started(detail);
        assertEquals(Intent.ACTION_VIEW, tour.getAction());
        assertEquals(MEDIA + "exterior.png", tour.getDataString());
        click(detail, R.id.BTN_detail_building_call);
        Intent dial = started(detail);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02122334455", dial.getDataString());

        click(detail, R.id.BTN_detail_building_videos);
        // The videos button starts no activity; it shows a dialog whose VideoView is given the
        // video URL.
        assertNull(started(detail));
        VideoView video = ShadowDialog.getLatestDialog().findViewById(R.id.VDV_building);
        assertEquals(MEDIA + "video.mp4", shadowOf(video).getVideoURIString());
        click(detail, R.id.BTN_detail_building_buy);
        assertEquals(BuyBuilding.class.getName(), started(detail).getComponent().getClassName());
    }

    @Test
    public void physicalProgress() {
        Main main = openTab();
        DetailBuilding detail = openDetail(main, 0);
        click(detail, R.id.BTN_proccess);
        // The detail screen starts the progress screen with an intent, and follow builds that
        // screen from it.
        ProjectPhysicalProgressActivity progress = follow(detail, ProjectPhysicalProgressActivity.class);
        assertEquals(TOWER, text(progress, R.id.TXT_P_name));
        assertEquals("100 درصد", text(progress, R.id.TXT_P_precent));
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.PR_P)).getProgress());
        RecyclerView stages = progress.findViewById(R.id.RC_proccess22);
        RecyclerView media = progress.findViewById(R.id.RC_media);
        RecyclerView all = progress.findViewById(R.id.RC_PP_media);
        // The stage list and the combined media list fill asynchronously, so both adapters are
        // awaited before their counts are read.
        assertTrue(Server.idleUntil(() -> stages.getAdapter() != null && all.getAdapter() != null));
        assertEquals(4, stages.getAdapter().getItemCount());
        assertEquals("گودبرداری", text(row(stages, 0), R.id.PROCCESS_title));
        assertEquals("گودبرداری", text(progress, R.id.TXT_proccess_name)); // the first stage is shown at once
        row(stages, 1).performClick();
        assertEquals("اسکلت", text(progress, R.id.TXT_proccess_name));
        assertEquals(2, media.getAdapter().getItemCount()); // one image, one video
        row(stages, 3).performClick();
        // Stage 3 has no media, so the media list's adapter is cleared and a plain toast is shown.
        assertNull(media.getAdapter());
        assertEquals("هیچ عکس یا ویدیویی وجود ندارد", ShadowToast.getTextOfLatestToast());
        // Each stage's title, then its images and videos: 2 + 3 + 3 + 1.
        assertEquals(9, all.getAdapter().getItemCount());
        assertEquals("گودبرداری", text(row(all, 0), R.id.txt_PMA));
        // Holders reused for another row: a video's for a stage title, and a media-less row's for an image.
        View video = row(all, 4);
        rebind(all, video, 5);
        assertEquals(View.VISIBLE, video.findViewById(R.id.txt_PMA).getVisibility());
        assertEquals("نازک کاری", text(video, R.id.txt_PMA));
        assertEquals(View.GONE, video.findViewById(R.id.crd_PMA_video).getVisibility());
        // A row bound with empty image and video URLs is laid out first.
        media.setAdapter(new ProccessMediaAdapter(progress, List.of(new ProccessMediaModel("", ""))));
        View blank = row(media, 0);
        // swapAdapter with false keeps the existing views. The same holder is then rebound to an
        // image item, which the equality check below confirms.
        media.swapAdapter(new ProccessMediaAdapter(progress, List.of(new ProccessMediaModel(MEDIA + "plan.png", ""))), false);
        assertEquals(blank, row(media, 0));
        // A positive height shows that the image row is not left collapsed from its blank binding.
        assertTrue(blank.getHeight() > 0);
        assertEquals(View.VISIBLE, progress.findViewById(R.id.SCR_PP).getVisibility());

        // Position 2 is the not-for-sale building, which has no progress record.
        DetailBuilding noProgress = openDetail(main, 2);
        click(noProgress, R.id.BTN_proccess);
        assertNull(started(noProgress));
        // This message is a custom toast, so it is read through toast() rather than the shadow's
        // plain toast text.
        assertEquals("برای این پروژه هیچ پیشرفتی ثبت نشده است", toast());
    }

    @Test
    public void buy() {
        Main main = openTab();
        DetailBuilding detail = openDetail(main, 0);
        click(detail, R.id.BTN_detail_building_buy);
        // Buying is a three-level expanding list: phase rows hold floor lists, floor rows hold
        // unit lists, and a unit row reveals an image that opens DetailUnit.
        BuyBuilding buy = follow(detail, BuyBuilding.class);
        RecyclerView phases = buy.findViewById(R.id.RC_Bbuilding_buildings);
        assertTrue(Server.idleUntil(() -> phases.getAdapter() != null));
        assertEquals(2, phases.getAdapter().getItemCount());
        View phase = row(phases, 0);
        assertEquals("فاز یک", text(phase, R.id.TXT_BL_title));
        phase.performClick();
        RecyclerView floors = phase.findViewById(R.id.RC_BL_title);
        assertEquals(3, floors.getAdapter().getItemCount());
        View floor = row(floors, 0);
        assertEquals("طبقه 1", text(floor, R.id.TXT_BL_title));
        floor.performClick();
        RecyclerView units = floor.findViewById(R.id.RC_BL_title);
        // Unlike the floors, the units load from the server after the floor is tapped, so their
        // adapter is awaited.
        assertTrue(Server.idleUntil(() -> units.getAdapter() != null));
        assertEquals(2, units.getAdapter().getItemCount());
        View unit = row(units, 0);
        assertEquals("واحد ۱", text(unit, R.id.TXT_BL_title));
        unit.performClick();
        View unitImage = unit.findViewById(R.id.IMG_BL_title_unit);
        assertEquals(View.VISIBLE, unitImage.getVisibility());
        unitImage.performClick();
        DetailUnit detailUnit = follow(buy, DetailUnit.class);
        assertEquals("فاز یک", text(detailUnit, R.id.TXT_detail_unit_name));
        // The size line joins the unit name and the floor name with "|".
        assertEquals("واحد ۱|طبقه 1", text(detailUnit, R.id.TXT_detail_unit_size_unit));
        assertEquals("دو خوابه، رو به جنوب", text(detailUnit, R.id.TXT_detail_unit_description));
        // Each row opens on its own first tap, and a row reused for another item starts closed.
        View unit2 = row(units, 1), floor2 = row(floors, 1), phase2 = row(phases, 1);
        unit2.performClick();
        floor2.performClick();
        phase2.performClick();
        assertEquals(View.VISIBLE, unit2.findViewById(R.id.IMG_BL_title_unit).getVisibility());
        assertEquals(View.VISIBLE, floor2.findViewById(R.id.RC_BL_title).getVisibility());
        assertEquals(View.VISIBLE, phase2.findViewById(R.id.RC_BL_title).getVisibility());
        // Every open row is rebound to position 1, as scrolling would reuse it. Each must come
        // back closed.
        rebind(units, unit, 1);
        rebind(floors, floor, 1);
        rebind(phases, phase, 1);
        assertEquals(View.GONE, unitImage.getVisibility());
        assertEquals(View.GONE, units.getVisibility());
        assertEquals(View.GONE, floors.getVisibility());

        // Under construction: the phase lists its types, and a type sends the user to support.
        DetailBuilding yas = openDetail(main, 1);
        click(yas, R.id.BTN_detail_building_buy);
        // The baseline is taken before this second BuyBuilding is built, so any queue it started
        // would raise the count.
        long threads = volleyThreads();
        BuyBuilding buyYas = follow(yas, BuyBuilding.class);
        RecyclerView yasPhases = buyYas.findViewById(R.id.RC_Bbuilding_buildings);
        assertTrue(Server.idleUntil(() -> yasPhases.getAdapter() != null));
        assertEquals(threads, volleyThreads()); // a second BuyBuilding starts no request queue of its own
        assertEquals(1, yasPhases.getAdapter().getItemCount());
        View yasPhase = row(yasPhases, 0);
        yasPhase.performClick();
        RecyclerView types = yasPhase.findViewById(R.id.RC_BL_title);
        assertEquals(3, types.getAdapter().getItemCount());
        View type = row(types, 0);
        assertEquals("تیپ 1", text(type, R.id.TXT_BL_title));
        type.performClick();
        assertEquals("روی این بخش که زده شد نسبت به تیپ انتخاب شده به بخش پشتیبانی وصل خواهد شد", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void salesExpert() throws Exception {
        DetailBuilding detail = openDetail(openTab(), 0);
        // With no login, the button opens the account dialog instead of the chat.
        click(detail, R.id.BTN_detail_unit_sales); // logged out
        assertNull(started(detail));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.CRD_accountD_done));

        Server.logIn(RuntimeEnvironment.getApplication());
        click(detail, R.id.BTN_detail_unit_sales);
        SalesExpertActivity sales = follow(detail, SalesExpertActivity.class);
        RecyclerView chat = sales.findViewById(R.id.RC_chat_messages_TEL2);
        // Waits for both the greeting and its reply and for the status line, since they arrive at
        // different times.
        assertTrue(Server.idleUntil(() -> chat.getAdapter() != null && chat.getAdapter().getItemCount() == 2
                && text(sales, R.id.TXT_TEL_on_message2).equals("آنلاین")));
        assertEquals("سلام", text(row(chat, 0), R.id.TXT_chat_me));
        String reply = text(row(chat, 1), R.id.TXT_chat_it);
        // The stand-in's reply repeats the system text that it was sent.
        assertTrue(reply, reply.contains("سلام"));
        assertTrue(reply, reply.contains("name: " + TOWER));
        assertTrue(reply, reply.contains("description: برجی دوازده واحدی"));
        assertTrue(reply, reply.contains("call: 02122334455"));
    }

    /**
     * setMenu must be set before the activity is built, because Main reads it on creation. The
     * method returns only once the list has an adapter, so row() can bind rows from it.
     */
    private static Main openTab() {
        Main.setMenu = "Building";
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        assertTrue(Server.idleUntil(() -> list(main).getAdapter() != null));
        return main;
    }

    private static RecyclerView list(Activity main) {
        return main.findViewById(R.id.RC_show_building);
    }

    /**
     * Taps the row, builds DetailBuilding from the resulting intent and then drains that screen's
     * own starts.
     */
    private static DetailBuilding openDetail(Main main, int position) {
        row(list(main), position).performClick();
        DetailBuilding detail = follow(main, DetailBuilding.class);
        started(detail); // drop the location permission request
        return detail;
    }

    /** Builds the activity that the last start from this one asked for. */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = started(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The last intent this activity started since the previous call, or null. */
    private static Intent started(Activity activity) {
        Intent last = null;
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) last = next;
        return last;
    }

    /** Binds another item of the list into the holder of that row, as scrolling reuses it. */
    @SuppressWarnings("unchecked")
    private static void rebind(RecyclerView list, View row, int position) {
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter()).onBindViewHolder(list.getChildViewHolder(row), position);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Each getDrawable returns its own instance, so drawables are matched by their shared
     * ConstantState. A view with no drawable counts as not showing the star.
     */
    private static boolean isStar(View row, int id, int drawable) {
        Drawable shown = ((ImageView) row.findViewById(id)).getDrawable();
        return shown != null && shown.getConstantState().equals(ContextCompat.getDrawable(row.getContext(), drawable).getConstantState());
    }

    /**
     * Throws on an empty list; callers use it only after a click has requested a picture.
     */
    private static String last(List<String> list) {
        return list.get(list.size() - 1);
    }
}
