/*
 * Covers the Home and Chat tab flows, each started from Main after setting Main.setMenu, which
 * picks the tab it opens on. The flows are news leading to DetialNews, the notification badge and
 * list, the reservation screens, the sales-expert chat and the general AI chat. Where a user is
 * needed, Server.logIn stores a session first. The tests then read the token from account() and
 * call the API directly with Server.call, both to prepare data such as a seen notification or a
 * posted message and to check what the app sent. The send, assertSendable, history and unseen
 * helpers wrap those repeated steps.
 */
package fenrivia.shabestansaze.shabestangolden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import fenrivia.shabestansaze.shabestangolden.Activity.AiChat.AIChatGPT;
import fenrivia.shabestansaze.shabestangolden.Activity.AiChat.SalesExpertActivity;
import fenrivia.shabestansaze.shabestangolden.Activity.DetialNews;
import fenrivia.shabestansaze.shabestangolden.Activity.Main;
import fenrivia.shabestansaze.shabestangolden.Activity.Notifications;
import fenrivia.shabestansaze.shabestangolden.Activity.Reserve.ListReserve;
import fenrivia.shabestansaze.shabestangolden.Activity.Reserve.MainReserve;
import fenrivia.shabestansaze.shabestangolden.Adapters.BuildingAdapter;
import fenrivia.shabestansaze.shabestangolden.Adapters.ChatAdapter;
import fenrivia.shabestansaze.shabestangolden.Adapters.ListReseveAdapter;
import fenrivia.shabestansaze.shabestangolden.Models.ChatModel;
import fenrivia.shabestansaze.shabestangolden.Models.ReserveListModel;

/** The Home and Chat tabs: news, notifications, reservations and the two AI chats. */
public class HomeChatTest extends AppTest {
    /**
     * Base of the user API paths that the tests call directly. The sales-expert history is read
     * from a different base URL.
     */
    private static final String APP = "https://app.example/api/users/";

    @Test
    public void newsOpenTheirDetail() {
        Main.setMenu = "Home";
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        RecyclerView news = main.findViewById(R.id.RC_news);
        assertTrue(Server.idleUntil(() -> news.getAdapter() != null));
        // The shimmer placeholder is hidden once the news arrive.
        assertEquals(View.GONE, main.findViewById(R.id.SHIM_home_news).getVisibility());
        assertEquals(2, news.getAdapter().getItemCount());
        View row = row(news, 0);
        assertEquals("آغاز پیش‌فروش مجتمع یاس", text(row, R.id.TXT_news_name));
        // Dates are shown as the stored date, the separating words and then the time.
        assertEquals("1403/2/10 در ساعت 09:00", text(row, R.id.TXT_news_date));

        row.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DetialNews.class.getName(), intent.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(DetialNews.class, intent).setup().get();
        assertEquals("آغاز پیش‌فروش مجتمع یاس", text(detail.getWindow().getDecorView(), R.id.TXT_DN_title));
        assertEquals("پیش‌فروش واحدهای مجتمع مسکونی یاس با پرداخت مرحله‌ای آغاز شد.", text(detail.getWindow().getDecorView(), R.id.TXT_DN_desc));
        // The image URL travels to DetialNews as the "image" extra.
        assertEquals("https://app-host.example/media/news.png", intent.getStringExtra("image"));
        ImageView image = detail.findViewById(R.id.IMG_DN_image);
        assertTrue(Server.idleUntil(() -> image.getDrawable() != null));
    }

    @Test
    public void notificationsAreListedAndMarkedSeen() throws Exception {
        // Logged out, the bell asks to create an account instead.
        Main out = Robolectric.buildActivity(Main.class).setup().get();
        out.findViewById(R.id.IMG_home_notif).performClick();
        assertNull(shadowOf(out).getNextStartedActivity());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.CRD_accountD_done));

        Context app = RuntimeEnvironment.getApplication();
        String code = Server.logIn(app);
        String token = account().getString("token", "");
        // One of the two private notifications is already seen: the badge counts the other.
        JSONArray before = new JSONArray(Server.call("GET", APP + "privatenotification/user/" + code + "/", null, token));
        // Marks the first of the two private notifications seen through a PUT with seen true,
        // leaving one unseen for the badge.
        Server.call("PUT", APP + "privatenotification/item/" + before.getJSONObject(0).getString("id") + "/", "{\"seen\":true}", token);

        Main.setMenu = "Home";
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        TextView badge = main.findViewById(R.id.TXT_home_notifnumber);
        assertTrue(Server.idleUntil(() -> badge.getVisibility() == View.VISIBLE));
        assertEquals("1", badge.getText().toString());

        main.findViewById(R.id.IMG_home_notif).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Notifications.class.getName(), intent.getComponent().getClassName());
        Notifications notifications = Robolectric.buildActivity(Notifications.class, intent).setup().get();
        RecyclerView list = notifications.findViewById(R.id.RC_notif);
        assertTrue(Server.idleUntil(() -> list.getAdapter() != null));
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("خوش آمدید", text(row(list, 0), R.id.TXT_notif_title));
        assertEquals("1403/2/12 در ساعت 10:00", text(row(list, 0), R.id.TXT_notif_date));
        assertEquals("ثبت نام", text(row(list, 2), R.id.TXT_notif_title));
        // Only the shape of this date is checked: a year starting with 14, a month, a day and a
        // two-digit time.
        assertTrue(text(row(list, 2), R.id.TXT_notif_date).matches("14\\d\\d/\\d+/\\d+ در ساعت \\d\\d:\\d\\d"));
        // Opening the list marks the notifications seen on the server. unseen polls the API until
        // no entry has seen false.
        assertTrue(Server.idleUntil(() -> unseen(code, token) == 0));
        long threads = volleyThreads();
        // A second list built from the same intent sends its seen updates again. The thread count
        // before and after must match.
        RecyclerView again = Robolectric.buildActivity(Notifications.class, intent).setup().get().findViewById(R.id.RC_notif);
        assertTrue(Server.idleUntil(() -> again.getAdapter() != null));
        assertEquals(threads, volleyThreads()); // the seen updates start no request queue of their own

        // Pause and resume on the original Main make it recount. With every notification seen, the
        // badge must hide.
        controller.pause().resume();
        assertTrue(Server.idleUntil(() -> badge.getVisibility() == View.GONE));
    }

    @Test
    public void reservationsOpenTheList() {
        Main.setMenu = "Home";
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.CRD_service_hoteling).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MainReserve.class.getName(), intent.getComponent().getClassName());
        MainReserve reserve = Robolectric.buildActivity(MainReserve.class, intent).setup().get();
        RecyclerView suggestions = reserve.findViewById(R.id.main_reserve_rc);
        assertEquals(7, suggestions.getAdapter().getItemCount());
        assertEquals("استخر vip", text(row(suggestions, 0), R.id.TXT_suggestion_name));

        reserve.findViewById(R.id.CRD_reserve_mahd_koodak).performClick();
        intent = shadowOf(reserve).getNextStartedActivity();
        assertEquals(ListReserve.class.getName(), intent.getComponent().getClassName());
        ListReserve list = Robolectric.buildActivity(ListReserve.class, intent).setup().get();
        RecyclerView reservations = list.findViewById(R.id.rc_list_res);
        assertEquals(6, reservations.getAdapter().getItemCount());
        // Replaces the list with a single reservation to check that rows are bound only for items
        // that exist.
        reservations.setAdapter(new ListReseveAdapter(list, List.of(new ReserveListModel("", "19:00", "20:00", "0"))));
        layOut(reservations); // a shorter list binds only its own rows
        assertEquals(1, reservations.getChildCount());
        // Back closes only the list screen; the reservation screen under it stays.
        list.findViewById(R.id.btn_back_list_reserve).performClick();
        assertTrue(list.isFinishing());
        assertFalse(reserve.isFinishing());
    }

    @Test
    public void salesExpertFromTheChatTab() throws Exception {
        String code = Server.logIn(RuntimeEnvironment.getApplication());
        Main.setMenu = "Chat";
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // After a building's own expert, the chooser's button opens the all-buildings one, which sends no greeting.
        BuildingAdapter.buildingAiDesc = "name: یاس";
        SalesExpertActivity all = open(main, R.id.BTN_SAI_sales, SalesExpertActivity.class);
        // The empty-history text becomes visible, meaning no greeting was sent.
        assertTrue(Server.idleUntil(() -> all.findViewById(R.id.TXT_TEL_noting2).getVisibility() == View.VISIBLE));
        RecyclerView chats = main.findViewById(R.id.RC_chat_list);
        assertEquals(1, chats.getAdapter().getItemCount());
        View aiRow = row(chats, 0);
        aiRow.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SalesExpertActivity.class.getName(), intent.getComponent().getClassName());
        // The AI row's holder reused for an ordinary chat keeps neither the AI icon nor its action.
        new ChatAdapter(main, List.of(new ChatModel("پشتیبانی", "2", "12"))).onBindViewHolder((ChatAdapter.holder) chats.getChildViewHolder(aiRow), 0);
        aiRow.performClick();
        // After the rebind the row neither starts an activity nor shows an icon.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(((ImageView) aiRow.findViewById(R.id.IMG_profile_doctor_chatlsit)).getDrawable());

        SalesExpertActivity chat = Robolectric.buildActivity(SalesExpertActivity.class, intent).setup().get();
        View empty = chat.findViewById(R.id.TXT_TEL_noting2);
        assertTrue(Server.idleUntil(() -> empty.getVisibility() == View.VISIBLE));
        RecyclerView messages = chat.findViewById(R.id.RC_chat_messages_TEL2);
        long threads = volleyThreads();
        send(chat, R.id.EDT_inputMS_TEL2, R.id.IMG_send_message_TEL2, "قیمت واحدها؟");
        // One send gives two items: the user's message and the reply quoting it.
        assertTrue(Server.idleUntil(() -> messages.getAdapter().getItemCount() == 2));
        assertEquals(threads, volleyThreads()); // the send and the reload start no request queue of their own
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals("قیمت واحدها؟", text(row(messages, 0), R.id.TXT_chat_me));
        assertTrue(text(row(messages, 1), R.id.TXT_chat_it).contains("«قیمت واحدها؟»"));
        // The server's history for this code also holds exactly that pair.
        assertEquals(2, history("https://app-backend.example/api/users/aiSalesExpert/" + code + "/"));
        // A send that fails can be sent again.
        assertTrue(errorToastWhenUnreachable(() -> send(chat, R.id.EDT_inputMS_TEL2, R.id.IMG_send_message_TEL2, "قیمت واحدها؟")));
        assertSendable(chat, R.id.IMG_send_message_TEL2, R.id.TXT_TEL_on_message2);
    }

    @Test
    public void generalAssistant() throws Exception {
        String code = Server.logIn(RuntimeEnvironment.getApplication());
        String token = account().getString("token", "");
        Main.setMenu = "Chat";
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.BTN_SAI_goldina).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AIChatGPT.class.getName(), intent.getComponent().getClassName());

        // First run: the start screen plays its intro, then loads the (empty) history.
        AIChatGPT first = Robolectric.buildActivity(AIChatGPT.class, intent).setup().get();
        assertEquals(View.VISIBLE, first.findViewById(R.id.CON_TEL_start).getVisibility());
        first.findViewById(R.id.BTN_TEL_start).performClick();
        // The intro is time-based, so the main looper is advanced by 7 seconds before the start
        // panel is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(View.GONE, first.findViewById(R.id.CON_TEL_start).getVisibility());
        View empty = first.findViewById(R.id.TXT_TEL_noting23);
        assertTrue(Server.idleUntil(() -> empty.getVisibility() == View.VISIBLE));

        // Later runs skip the start screen and load aichat/<code>/.
        Server.call("POST", APP + "aichat/", new JSONObject().put("code_melee", code).put("message", "سلام").toString(), token);
        AIChatGPT chat = Robolectric.buildActivity(AIChatGPT.class, intent).setup().get();
        assertEquals(View.GONE, chat.findViewById(R.id.CON_TEL_start).getVisibility());
        RecyclerView messages = chat.findViewById(R.id.RC_chat_messages_TEL);
        assertTrue(Server.idleUntil(() -> messages.getAdapter() != null && messages.getAdapter().getItemCount() == 2));
        assertEquals("سلام", text(row(messages, 0), R.id.TXT_chat_me));

        // A send that fails, with the server out of reach or the device offline, can be sent again.
        assertTrue(errorToastWhenUnreachable(() -> send(chat, R.id.EDT_inputMS_TEL, R.id.IMG_send_message_TEL, "وام دارید؟")));
        assertSendable(chat, R.id.IMG_send_message_TEL, R.id.TXT_TEL_on_message);
        offline(() -> send(chat, R.id.EDT_inputMS_TEL, R.id.IMG_send_message_TEL, "وام دارید؟"));
        assertSendable(chat, R.id.IMG_send_message_TEL, R.id.TXT_TEL_on_message);
        send(chat, R.id.EDT_inputMS_TEL, R.id.IMG_send_message_TEL, "وام دارید؟");
        // The earlier pair plus the new pair makes 4. The two failed sends added nothing.
        assertTrue(Server.idleUntil(() -> messages.getAdapter().getItemCount() == 4));
        assertEquals("وام دارید؟", text(row(messages, 2), R.id.TXT_chat_me));
        assertTrue(text(row(messages, 3), R.id.TXT_chat_it).contains("«وام دارید؟»"));

        // An empty message and a whitespace-only message are both sent. Neither adds an item
        // locally or on the server, and the input ends up empty.
        send(chat, R.id.EDT_inputMS_TEL, R.id.IMG_send_message_TEL, "");
        send(chat, R.id.EDT_inputMS_TEL, R.id.IMG_send_message_TEL, "  \n ");
        Server.idleFor(500);
        assertEquals("", ((EditText) chat.findViewById(R.id.EDT_inputMS_TEL)).getText().toString());
        assertEquals(4, messages.getAdapter().getItemCount());
        assertEquals(4, history(APP + "aichat/" + code + "/"));
    }

    /**
     * Waits until the send button is enabled, since a send in flight disables it, then types and
     * clicks. It does not wait for the reply.
     */
    private static void send(Activity chat, int input, int button, String message) {
        View send = chat.findViewById(button);
        assertTrue(Server.idleUntil(send::isEnabled));
        ((EditText) chat.findViewById(input)).setText(message);
        send.performClick();
    }

    /**
     * After a failed send the button must be enabled again and the status line must be back to its
     * online text.
     */
    private static void assertSendable(Activity chat, int button, int status) {
        assertTrue(chat.findViewById(button).isEnabled());
        assertEquals("آنلاین", text(chat, status));
    }

    /**
     * Counts the entries in the JSON array returned for that URL, using the stored token.
     */
    private static int history(String url) throws Exception {
        return new JSONArray(Server.call("GET", url, null, account().getString("token", ""))).length();
    }

    /**
     * Counts the entries whose seen flag is false. Checked exceptions are wrapped so the method
     * can be called from the idleUntil condition lambda.
     */
    private static int unseen(String code, String token) {
        try {
            JSONArray all = new JSONArray(Server.call("GET", APP + "privatenotification/user/" + code + "/", null, token));
            int n = 0;
            for (int i = 0; i < all.length(); i++) if (!all.getJSONObject(i).getBoolean("seen")) n++;
            return n;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
