/*
 * Drives the wallet screens end to end under Robolectric. Each test logs a new user in through
 * Server, seeds money, names or payments with direct Server.call requests, and opens the screen
 * under test from WalletMain. It then taps views and checks both the shown texts and the server's
 * own records. The shared code and token fields are set by logIn and must be replaced when the app
 * renews the token, as the top-up test does. Helpers below the tests build the next activity from
 * the last started Intent, lay RecyclerViews out in a tall box so rows bind, and wait with
 * Server.idleUntil, whose false result fails the test.
 */
package fenrivia.shabestansaze.shabestangolden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import fenrivia.shabestansaze.shabestangolden.Activity.Main;
import fenrivia.shabestansaze.shabestangolden.Activity.Transfer.SuccessErrorTransfer;
import fenrivia.shabestansaze.shabestangolden.Activity.Transfer.TransferMain;
import fenrivia.shabestansaze.shabestangolden.Activity.Wallet.AddMoney;
import fenrivia.shabestansaze.shabestangolden.Activity.Wallet.Aghsat;
import fenrivia.shabestansaze.shabestangolden.Activity.Wallet.InstallmentSteps;
import fenrivia.shabestansaze.shabestangolden.Activity.Wallet.InstallmentStepsList;
import fenrivia.shabestansaze.shabestangolden.Activity.Wallet.ListAghsat;
import fenrivia.shabestansaze.shabestangolden.Activity.Wallet.TicketHistory;
import fenrivia.shabestansaze.shabestangolden.Activity.Wallet.TransactionHistory;
import fenrivia.shabestansaze.shabestangolden.Activity.Wallet.WalletMain;

/** The wallet jobs, each started from WalletMain as a logged-in user. */
public class WalletTest extends AppTest {
    /**
     * Application context whose "Account" preferences hold the token, phone number and names that
     * both the app and these tests read.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by logIn: the user key that Server.logIn returns, used in every server path, and the
     * token read from preferences.
     */
    private String code, token;

    @Test
    public void summaryShowsNameScoreGroupedBalanceRefreshesAndOpensTiles() throws Exception {
        logIn();
        named(code, token, "سارا", "احمدی");
        // The names are stored both on the server and in the "Account" preferences, so the
        // full-name check holds whichever source the screen reads.
        app.getSharedPreferences("Account", Context.MODE_PRIVATE).edit().putString("first_name", "سارا").putString("last_name", "احمدی").commit();
        // 1,234,567 makes the shown balance prove digit grouping in threes.
        fund(code, token, 1234567);
        Main main = Robolectric.setupActivity(Main.class);
        Server.idleFor(300);
        main.findViewById(R.id.IMG_home_wallet).performClick();
        // getNextStartedActivity consumes the recorded Intent, and the same Intent then builds
        // WalletMain, so whatever Main put on it reaches the wallet.
        Intent toWallet = shadowOf(main).getNextStartedActivity();
        assertEquals(WalletMain.class.getName(), toWallet.getComponent().getClassName());
        ActivityController<WalletMain> c = Robolectric.buildActivity(WalletMain.class, toWallet).setup();
        WalletMain wallet = c.get();
        assertTrue(Server.idleUntil(() -> text(wallet, R.id.TXT_wallet_money).contains("1,234,567 ")));
        assertEquals("سارا احمدی", text(wallet, R.id.TXT_wallet_full_name));
        assertEquals("امتیاز شما : 0", text(wallet, R.id.TXT_wallet_score));

        // This second 1,000,000 lands after the screen has loaded, so only the refresh can show
        // 1,234,567 + 1,000,000 = 2,234,567.
        fund(code, token, 1000000);
        long threads = volleyThreads();
        // The refresh listener is read by reflection from SwipeRefreshLayout's private field and
        // called directly, in place of a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(wallet.findViewById(R.id.swipe))).onRefresh();
        // Advances the main looper by 1.1 seconds, so anything the refresh schedules on it within
        // that time runs before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(Server.idleUntil(() -> text(c.get(), R.id.TXT_wallet_money).contains("2,234,567 ")));
        // The count from volleyThreads must be the same after the refresh as before it.
        assertEquals(threads, volleyThreads());

        WalletMain again = c.get();
        // tiles and screens are parallel arrays: a click on tile i must start screens[i]. Each
        // click's Intent is consumed before the next click, so no earlier start is read by
        // mistake.
        int[] tiles = {R.id.CON_wallet_add_money, R.id.CON_wallet_transfer, R.id.CON_wallet_aghsat,
                R.id.CON_wallet_aghsat_steps, R.id.CON_wallet_history, R.id.CON_wallet_ticket_history};
        Class<?>[] screens = {AddMoney.class, TransferMain.class, Aghsat.class, InstallmentSteps.class,
                TransactionHistory.class, TicketHistory.class};
        for (int i = 0; i < tiles.length; i++) {
            again.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void topUpChecksTheRangeAndOpensTheUnpaidGateway() throws Exception {
        logIn();
        AddMoney add = open(walletMain(), R.id.CON_wallet_add_money, AddMoney.class);
        assertTrue(Server.idleUntil(() -> text(add, R.id.account_balance_txt).contains(" 0 ")));
        EditText field = add.findViewById(R.id.EDT_add_money);
        int[] presets = {R.id.TXT_add_money_set_min, R.id.TXT_add_money_set_middle, R.id.TXT_add_money_set_max};
        // Each preset fills the field with grouped digits: min 1,000,000, middle 500,000,000 and
        // max 1,000,000,000, the bounds the range check below tests.
        String[] filled = {"1,000,000", "500,000,000", "1,000,000,000"};
        for (int i = 0; i < presets.length; i++) {
            add.findViewById(presets[i]).performClick();
            assertEquals(filled[i], field.getText().toString());
        }
        // 999999 is one below the minimum and 1000000001 one above the maximum. The 20-digit value
        // exceeds Long.MAX_VALUE. Each must give the invalid-amount toast.
        for (String outside : new String[]{"999999", "1000000001", "99999999999999999999"}) {
            field.setText(outside);
            // Cleared so that toast() reads this tap's toast and not one left from the previous
            // loop turn.
            ShadowToast.reset();
            add.findViewById(R.id.BTN_add_money).performClick();
            assertEquals("مبلغ وارد شده نامعتبر است", toast());
        }
        // An expired token fails the tap and is refreshed, so the next tap reaches the gateway.
        Server.expireTokens(code);
        add.findViewById(R.id.TXT_add_money_set_min).performClick();
        add.findViewById(R.id.BTN_add_money).performClick();
        // Waits until the app has stored a token that differs from the old one. The default
        // argument makes a missing key count as unchanged.
        assertTrue(Server.idleUntil(() -> !token.equals(account().getString("token", token))));
        token = account().getString("token", "");
        // The tap that met the expired token created no gateway payment.
        assertEquals(0, gateway().length());

        // With the renewed token, the same tap now produces a browser Intent for the gateway.
        add.findViewById(R.id.BTN_add_money).performClick();
        Intent browser = nextStarted(add);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        JSONArray payments = gateway();
        assertEquals(1, payments.length());
        assertEquals(1000000, payments.getJSONObject(0).getLong("amount"));
        assertFalse(payments.getJSONObject(0).getBoolean("paid"));
        // The browser URL carries the new payment's id, and the unpaid payment leaves the wallet
        // balance at 0.
        assertEquals("https://app.example/gateway/" + payments.getJSONObject(0).getString("id") + "/", browser.getDataString());
        assertEquals(0, balance(code, token));

        // Once the test hook marks the payment paid, a newly built WalletMain shows 1,000,000.
        Server.payGateway(code);
        WalletMain after = walletMain();
        assertTrue(Server.idleUntil(() -> text(after, R.id.TXT_wallet_money).contains("1,000,000 ")));
    }

    @Test
    public void transferMovesMoneyToThePayeeFoundByPhone() throws Exception {
        logIn();
        fund(code, token, 5000000);
        // signUp returns phone number, user key and token in slots 0, 1 and 2, as their uses below
        // show.
        String[] payee = Server.signUp();
        named(payee[1], payee[2], "رضا", "کریمی");
        TransferMain form = open(walletMain(), R.id.CON_wallet_transfer, TransferMain.class);
        // The sender's own phone number, read from preferences, must be refused with the
        // own-number toast.
        form.<EditText>findViewById(R.id.EDT_transfer_geter_number).setText(app.getSharedPreferences("Account", Context.MODE_PRIVATE).getString("phone_number", ""));
        form.findViewById(R.id.TXT_transfer_set_min).performClick();
        form.findViewById(R.id.BTN_transfer_add_money).performClick();
        assertEquals("شماره موبایل خودتان غیر قابل قبول است", toast());

        // An unregistered number with a 20-digit amount fails on the amount, and the toast is
        // checked without waiting on the server.
        form.<EditText>findViewById(R.id.EDT_transfer_geter_number).setText("09110000000");
        form.<EditText>findViewById(R.id.EDT_transfer_add_money).setText("99999999999999999999");
        form.findViewById(R.id.BTN_transfer_add_money).performClick();
        assertEquals("مبلغ وارد شده نامعتبر است", toast());
        // Offline, the lookup is not sent and the button is ready for the next tap.
        form.findViewById(R.id.TXT_transfer_set_min).performClick();
        offline(() -> form.findViewById(R.id.BTN_transfer_add_money).performClick());
        assertEquals("مشکل در ارتباط با سرور. لطفاً اینترنت خود را چک کنید.", toast());
        // Back online, the same button sends the lookup again, and its reply gives the
        // wrong-destination toast. This shows the offline attempt left the button usable.
        form.findViewById(R.id.BTN_transfer_add_money).performClick();
        assertTrue(Server.idleUntil(() -> "شماره موبایل مقصد اشتباه است".equals(toast())));

        form.<EditText>findViewById(R.id.EDT_transfer_geter_number).setText(payee[0]);
        form.<EditText>findViewById(R.id.EDT_transfer_add_money).setText("2000000");
        // The confirmation joins the payee's name from the server with the grouped amount in rials
        // on a second line.
        Dialog confirm = confirmDialog(form);
        assertEquals("رضا کریمی\nمبلغ : 2,000,000 ریال", text(confirm, R.id.TXT_transfer_dialog_user_name));
        confirm.findViewById(R.id.BTN_transfer_dialog_confrim).performClick();
        SuccessErrorTransfer done = result(form);
        assertEquals(View.VISIBLE, done.findViewById(R.id.CON_transfer_success).getVisibility());
        assertEquals("رضا کریمی\nمبلغ : 2,000,000 ریال", text(done, R.id.TXT_transfer_success));
        // 5,000,000 − 2,000,000 leaves 3,000,000 with the sender, and the payee receives exactly
        // 2,000,000, so nothing beyond the amount is taken.
        assertEquals(3000000, balance(code, token));
        assertEquals(2000000, balance(payee[1], payee[2]));
        // The first entry of the sender's pays list must carry state 4 and the moved value.
        JSONObject pay = pays(code, token).getJSONObject(0);
        assertEquals(4, pay.getInt("state"));
        assertEquals(2000000, pay.getLong("value"));

        TransferMain tooMuch = open(walletMain(), R.id.CON_wallet_transfer, TransferMain.class);
        tooMuch.<EditText>findViewById(R.id.EDT_transfer_geter_number).setText(payee[0]);
        // The max preset asks for more than the 3,000,000 left, so the result screen shows the
        // insufficient-balance error and the balance stays unchanged.
        tooMuch.findViewById(R.id.TXT_transfer_set_max).performClick();
        confirmDialog(tooMuch).findViewById(R.id.BTN_transfer_dialog_confrim).performClick();
        SuccessErrorTransfer failed = result(tooMuch);
        assertEquals(View.VISIBLE, failed.findViewById(R.id.CON_transfer_error).getVisibility());
        assertEquals("موجودی شما کافی نیست لطفا کیف پول خودرا شارژ کرده و مجدد تلاش کنید.", text(failed, R.id.TXT_transfer_error));
        assertEquals(3000000, balance(code, token));
    }

    @Test
    public void instalmentPlanListsMonthlyRowsAndPaysOneWithItsFee() throws Exception {
        logIn();
        ListAghsat list = openPlan(walletMain());
        RecyclerView rows = laidOut(list, R.id.RC_list_aghsat);
        // The plan has 12 monthly rows of 50,000,000 each, which matches the 600,000,000 plan
        // price that openPlan checks.
        assertEquals(12, rows.getAdapter().getItemCount());
        assertRow(rows, 0, "قسط1", "1403/02/05", "پرداخت نشده");
        assertRow(rows, 11, "قسط12", "1404/01/05", "پرداخت نشده");

        // Balance 0: the sheet asks the gateway for the whole 50,000,000 + 2%.
        Dialog sheet = invoiceSheet(rows, 0);
        assertEquals("51,000,000 ریال", text(sheet, R.id.total_amount));
        View pay = sheet.findViewById(R.id.BTN_invoice_pay);
        pay.performClick();
        assertEquals(Intent.ACTION_VIEW, nextStarted(list).getAction());
        assertEquals(51000000, gateway().getJSONObject(0).getLong("amount"));
        assertEquals(0, balance(code, token));
        assertTrue(pay.isEnabled()); // back from charging, the same sheet pays

        // After the gateway payment is marked paid, the wallet holds 51,000,000. The same button
        // then pays from the wallet, which leaves 0.
        Server.payGateway(code);
        pay.performClick();
        sheet.findViewById(R.id.BTN_invoice_cancel).performClick(); // closed before the reply arrives
        // Runs any fragment transactions queued by closing the sheet before the started result is
        // read.
        list.getSupportFragmentManager().executePendingTransactions();
        SuccessErrorTransfer done = result(list);
        assertEquals("قسط شماره 1 را با موفقیت پرداخت گردید", text(done, R.id.TXT_transfer_success));
        assertEquals(0, balance(code, token));
        assertEquals(2, pays(code, token).getJSONObject(0).getInt("state"));

        ListAghsat paid = openPlan(walletMain());
        RecyclerView again = laidOut(paid, R.id.RC_list_aghsat);
        assertRow(again, 0, "قسط1", "1403/02/05", "پرداخت شده");
        assertRow(again, 1, "قسط2", "1403/03/05", "پرداخت نشده");
        // TXT_list_aghsat_nex_intel narrows the list to the single next unpaid row, now instalment
        // 2. TXT_list_aghsat_list brings back all 12 rows.
        paid.findViewById(R.id.TXT_list_aghsat_nex_intel).performClick();
        again = laidOut(paid, R.id.RC_list_aghsat);
        assertEquals(1, again.getAdapter().getItemCount());
        assertRow(again, 0, "قسط2", "1403/03/05", "پرداخت نشده");
        paid.findViewById(R.id.TXT_list_aghsat_list).performClick();
        again = laidOut(paid, R.id.RC_list_aghsat);
        assertEquals(12, again.getAdapter().getItemCount());
        assertRow(again, 0, "قسط1", "1403/02/05", "پرداخت شده");
        assertRow(again, 11, "قسط12", "1404/01/05", "پرداخت نشده");
        // A paid row still opens the detail dialog, which shows its number and the paid status.
        again.findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("قسط 1", text(dialog, R.id.TXT_dialog_aghsat_name));
        assertEquals("پرداخت شده", text(dialog, R.id.TXT_dialog_aghsat_status));
    }

    @Test
    public void prePurchaseStagePaymentDebitsMarksPaidAndEarnsScore() throws Exception {
        logIn();
        InstallmentStepsList stages = openStages(walletMain());
        RecyclerView rows = laidOut(stages, R.id.RC_ISL);
        // The first purchase has 3 stages, and the first of them starts unpaid.
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("پرداخت نشده", text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.TXT_ISL_adapter_is_paid));

        Dialog sheet = stageSheet(rows);
        View pay = sheet.findViewById(R.id.BTN_ISinvoice_pay);
        pay.performClick();
        assertFalse(pay.isEnabled()); // no second tap while the payment is out
        assertEquals(Intent.ACTION_VIEW, nextStarted(stages).getAction());
        assertEquals(200000000, gateway().getJSONObject(0).getLong("amount"));
        assertTrue(pay.isEnabled()); // back from charging, the same sheet pays

        // The 200,000,000 from the gateway is then paid in full from the wallet, leaving 0. Unlike
        // an instalment, a stage adds no fee.
        Server.payGateway(code);
        pay.performClick();
        sheet.findViewById(R.id.BTN_ISinvoice_cancel).performClick(); // closed before the reply arrives
        stages.getSupportFragmentManager().executePendingTransactions();
        SuccessErrorTransfer done = result(stages);
        // A stage payment also awards 200 points, reported on a second line of the success text.
        assertEquals("مرحله شماره 1 را با موفقیت پرداخت گردید\n200 امتیاز دریافت کردید", text(done, R.id.TXT_transfer_success));
        assertEquals(0, balance(code, token));
        // A newly opened stage list shows stage 1 paid and stage 2 still unpaid.
        RecyclerView after = laidOut(openStages(walletMain()), R.id.RC_ISL);
        assertEquals("پرداخت شده", text(after.findViewHolderForAdapterPosition(0).itemView, R.id.TXT_ISL_adapter_is_paid));
        assertEquals("پرداخت نشده", text(after.findViewHolderForAdapterPosition(1).itemView, R.id.TXT_ISL_adapter_is_paid));
    }

    @Test
    public void transactionHistoryShowsLabelsPersianDatesAndAmounts() throws Exception {
        logIn();
        TransactionHistory none = open(walletMain(), R.id.CON_wallet_history, TransactionHistory.class);
        // A new user has no transactions, so the empty-list label must become visible.
        assertTrue(Server.idleUntil(() -> none.findViewById(R.id.TXT_trans_noting).getVisibility() == View.VISIBLE));

        fund(code, token, 60000000);
        // The plan's first instalment supplies the unique_code that the pay request needs. Paying
        // 51,000,000 is 50,000,000 plus the 2% fee.
        JSONObject plan = new JSONArray(Server.call("GET", "https://app.example/api/building/instalmentdetail/" + code + "/", null, token)).getJSONObject(0);
        Server.call("POST", "https://app-server.example/api/building/instalment-pay/", new JSONObject().put("amount", 51000000)
                .put("code_melee", code).put("state", 2).put("tracking_code", "T").put("unique_code", plan.getString("unique_code")).toString(), token);
        String[] payee = Server.signUp();
        Server.call("POST", "https://wallet-service.example/api/users/transfer/", new JSONObject().put("sender", code)
                .put("payee", payee[1]).put("amount", "1000000").toString(), token);

        TransactionHistory history = open(walletMain(), R.id.CON_wallet_history, TransactionHistory.class);
        assertTrue(Server.idleUntil(() -> history.<RecyclerView>findViewById(R.id.RC_transaction).getAdapter() != null));
        RecyclerView rows = laidOut(history, R.id.RC_transaction);
        assertEquals(3, rows.getAdapter().getItemCount());
        // Rows are expected newest first: the transfer, then the instalment payment, then the
        // 60,000,000 top-up.
        String[][] expected = {{"بابت انتقال پول", "1,000,000 ریال"}, {"بابت پرداخت قسط", "51,000,000 ریال"}, {"بابت افزایش موجودی", "60,000,000 ریال"}};
        for (int i = 0; i < expected.length; i++) {
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(expected[i][0], text(row, R.id.TXT_trans_adapter_work));
            assertEquals(expected[i][1], text(row, R.id.TXT_trans_adapter_price));
            // The time must be a Persian-calendar date in a 14xx year, followed by the Persian
            // word for "at the hour" and HH:mm. The message argument shows the actual text on
            // failure.
            assertTrue(text(row, R.id.TXT_trans_adapter_time), text(row, R.id.TXT_trans_adapter_time).matches("14\\d\\d/\\d{1,2}/\\d{1,2} در ساعت \\d\\d:\\d\\d"));
        }
        assertTrue(text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.TXT_trans_adapter_desc).contains("انتقال"));
    }

    @Test
    public void ticketHistoryBindsAllItsRows() throws Exception {
        logIn();
        TicketHistory tickets = open(walletMain(), R.id.CON_wallet_ticket_history, TicketHistory.class);
        RecyclerView rows = tickets.findViewById(R.id.RC_ticket_history);
        // A 20000-pixel tall box lets all 7 rows bind. Position 7 lies past the last row and gives
        // null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 20000);
        assertEquals(7, rows.getAdapter().getItemCount());
        assertNotNull(rows.findViewHolderForAdapterPosition(6));
        assertNull(rows.findViewHolderForAdapterPosition(7));
    }

    // ---- steps ----

    private ListAghsat openPlan(WalletMain wallet) {
        // Opens Aghsat, waits for its adapter, checks that the first plan is priced at
        // 600,000,000, and builds ListAghsat from the Intent its click starts.
        Aghsat plans = open(wallet, R.id.CON_wallet_aghsat, Aghsat.class);
        assertTrue(Server.idleUntil(() -> plans.<RecyclerView>findViewById(R.id.RC_aghsat).getAdapter() != null));
        View plan = laidOut(plans, R.id.RC_aghsat).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("600,000,000 ریال", text(plan, R.id.TXT_aghsat_adapter_price));
        plan.performClick();
        return Robolectric.buildActivity(ListAghsat.class, shadowOf(plans).getNextStartedActivity()).setup().get();
    }

    /**
     * Follows the same pattern as openPlan for stages: the first purchase row's title is checked,
     * and its click's Intent builds the stage list.
     */
    private InstallmentStepsList openStages(WalletMain wallet) {
        InstallmentSteps steps = open(wallet, R.id.CON_wallet_aghsat_steps, InstallmentSteps.class);
        assertTrue(Server.idleUntil(() -> steps.<RecyclerView>findViewById(R.id.RC_IS).getAdapter() != null));
        View purchase = laidOut(steps, R.id.RC_IS).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("مجتمع مسکونی یاس", text(purchase, R.id.TXT_IS_adapter_title));
        purchase.performClick();
        InstallmentStepsList list = Robolectric.buildActivity(InstallmentStepsList.class, shadowOf(steps).getNextStartedActivity()).setup().get();
        // Returns only once RC_ISL has an adapter, so callers can lay the list out at once.
        assertTrue(Server.idleUntil(() -> list.<RecyclerView>findViewById(R.id.RC_ISL).getAdapter() != null));
        return list;
    }

    /** Taps an unpaid instalment row and its dialog's button, and returns the invoice sheet. */
    private Dialog invoiceSheet(RecyclerView rows, int position) {
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("پرداخت نشده", text(dialog, R.id.TXT_dialog_aghsat_status));
        dialog.findViewById(R.id.BTN_dialog_aghsat_show_list).performClick();
        // The sheet is taken as the latest dialog after a 100 ms idle, so a dialog that appears
        // later than that would be missed.
        Server.idleFor(100);
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the first stage's dialog and its invoice sheet, which shows 200,000,000 with no fee. */
    private Dialog stageSheet(RecyclerView rows) {
        Dialog sheet = invoiceSheet(rows, 0);
        assertEquals("200,000,000 ریال", text(sheet, R.id.TXT_ISinvoice_total_amount));
        return sheet;
    }

    private Dialog confirmDialog(TransferMain form) {
        // Keeping the earlier latest dialog stops a dialog left from a previous step from
        // satisfying the wait: the dialog must be a new one and showing.
        Dialog before = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.BTN_transfer_add_money).performClick();
        assertTrue(Server.idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog();
    }

    private SuccessErrorTransfer result(Activity from) {
        // nextStarted consumes the Intent, so each result screen can be read only once.
        Intent intent = nextStarted(from);
        assertEquals(SuccessErrorTransfer.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SuccessErrorTransfer.class, intent).setup().get();
    }

    private WalletMain walletMain() {
        // Built without an Intent. The wait for the word for "credit" in the balance text makes
        // sure the screen has finished loading before the caller taps anything.
        WalletMain wallet = Robolectric.buildActivity(WalletMain.class).setup().get();
        assertTrue(Server.idleUntil(() -> text(wallet, R.id.TXT_wallet_money).contains("اعتبار")));
        return wallet;
    }

    private static Intent nextStarted(Activity from) {
        // A one-slot array lets the lambda keep the Intent it takes. getNextStartedActivity
        // removes it from the queue, so calling it again would miss it.
        Intent[] next = new Intent[1];
        assertTrue(Server.idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null));
        return next[0];
    }

    private static RecyclerView laidOut(Activity activity, int id) {
        // The short idle comes before measuring. A 1080×20000 exact box then binds every row,
        // since findViewHolderForAdapterPosition gives null for rows never laid out.
        Server.idleFor(50);
        RecyclerView rv = activity.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv;
    }

    /**
     * Every instalment row must show 50,000,000 rials, whatever its number or status.
     */
    private static void assertRow(RecyclerView rows, int position, String name, String date, String status) {
        View row = rows.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(name, text(row, R.id.TXT_list_aghsat_adapter_numbet));
        assertEquals(date, text(row, R.id.TXT_list_aghsat_adapter_end));
        assertEquals(status, text(row, R.id.TXT_list_aghsat_adapter_status));
        assertEquals("50,000,000 ریال", text(row, R.id.TXT_list_aghsat_amount));
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    // ---- server side, test code only ----

    private void logIn() throws Exception {
        // Server.logIn gives the user key, and the token is read back from the preferences where
        // the login stored it.
        code = Server.logIn(app);
        token = app.getSharedPreferences("Account", Context.MODE_PRIVATE).getString("token", "");
    }

    private static void named(String code, String token, String first, String last) throws Exception {
        // Sets both names with a PUT under the user's own token.
        Server.call("PUT", "https://app-host.example/api/users/user/" + code + "/", new JSONObject().put("first_name", first).put("last_name", last).toString(), token);
    }

    /** Money enters a wallet only as a gateway payment that the test hook marks paid. */
    private static void fund(String code, String token, long amount) throws Exception {
        Server.call("POST", "https://app.example/api/users/gateway/", new JSONObject().put("amount", amount).put("code_melee", code).toString(), token);
        Server.payGateway(code);
    }

    private static long balance(String code, String token) throws Exception {
        return new JSONObject(Server.call("GET", "https://app.example/api/users/wallet/" + code + "/", null, token)).getLong("balance");
    }

    private static JSONArray pays(String code, String token) throws Exception {
        return new JSONArray(Server.call("GET", "https://portal.example/api/users/userpays/" + code + "/", null, token));
    }

    private JSONArray gateway() throws Exception {
        // Lists this user's gateway payments from the test endpoint, sent without a token. A
        // length of 0 means none was created.
        return new JSONArray(Server.call("GET", "https://app.example/test/gateway/?code_melee=" + code, null, null));
    }
}
