package com.selnolix.safe.kangjia.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.selnolix.safe.AppTestBase;
import com.selnolix.safe.R;
import com.selnolix.safe.standin.PayingWallet;
import com.selnolix.safe.standin.StandInServer;
import com.selnolix.safe.standin.State;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class FlowCardTest extends AppTestBase {
    /**
     * Gets every controller built by open(), so close() can destroy all of them whatever the test
     * opened.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Set by openCards(); renewFirst() asks its shadow for the intent that the renew tap started.
     */
    private FlowCardActivity cards;

    /** Starts the screen as the caller's intent does. */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the screen through its start-up lifecycle, so views and loads begun in
        // onCreate are in place when the test reads them.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Destroys the screens, which drops their event subscriptions, and takes the paying wallet away. */
    @After
    public void close() {
        opened.forEach(ActivityController::destroy);
        // Runs even in tests that never installed the wallet, so the next test starts with the
        // plain Billing.
        PayingWallet.uninstall();
    }

    /** Signs in and opens the data cards from the user tab, one per gateway of the demo account. */
    private ListView openCards() throws Exception {
        cards = open(FlowCardActivity.class, fromUserTab(R.id.re_flow_card, FlowCardActivity.class));
        ListView list = cards.findViewById(R.id.flow_card_list);
        // The adapter may still be null while the list loads, hence the null check before the
        // count of two.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return list;
    }

    private static List<String> row(ListView list, int position) {
        // Passing a null convertView makes the adapter build a new row view from its current data,
        // so the row can be read even if it is not laid out on screen.
        return texts(list.getAdapter().getView(position, null, list));
    }

    /** Renews the first card: the recharge screen with its packages loaded. */
    private FlowCardRechargeActivity renewFirst(ListView list) throws Exception {
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_renew).performClick();
        // Robolectric only records the started intent and does not launch it, so the test opens
        // the next screen itself.
        Intent intent = shadowOf(cards).getNextStartedActivity();
        FlowCardRechargeActivity recharge = open(FlowCardRechargeActivity.class, intent);
        GridView grid = recharge.findViewById(R.id.m_flow_card_package);
        // The recharge screen is ready only once all three packages are in the grid.
        waitFor(() -> grid.getAdapter().getCount() == 3);
        return recharge;
    }

    /** Taps the package at pos and lets the grid lay out again. */
    private static void choose(FlowCardRechargeActivity recharge, int pos) {
        GridView grid = recharge.findViewById(R.id.m_flow_card_package);
        // The item's position is also passed as its id.
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
        later(16);
    }

    private static String expiry(String gatewayId) {
        synchronized (StandInServer.class) {
            return State.s(StandInServer.state().find("gateways", gatewayId), "expire_at");
        }
    }

    @Test
    public void cardsShowTheirExpiryAndTheRechargeHistory() throws Exception {
        synchronized (StandInServer.class) {
            // Gateway 2 is given a past expiry before the list loads, so its row should show the
            // expired prompt instead of the plain renew label.
            StandInServer.state().find("gateways", "2").addProperty("expire_at", "2020-01-01");
        }
        ListView list = openCards();
        assertTrue(row(list, 0).containsAll(List.of("流量卡号：GW4000000001", "2027-12-31", "续费")));
        assertTrue(row(list, 1).containsAll(List.of("流量卡号：GW2000000002", "2020-01-01", "已过期，立即续费")));

        // The title bar's right-hand action opens the recharge history.
        click(cards, R.id.tv_right);
        Intent intent = shadowOf(cards).getNextStartedActivity();
        FlowCardRecordActivity record = open(FlowCardRecordActivity.class, intent);
        ListView records = record.findViewById(R.id.list_record);
        waitFor(() -> records.getAdapter().getCount() == 1);
        assertTrue(row(records, 0).containsAll(List.of("流量卡号：GW4000000001", "充值24个月 2027-12-31到期", "90元", "支付宝支付")));
    }

    @Test
    public void anUnpaidRechargeSaysSoAndLeavesTheCardAsItWas() throws Exception {
        FlowCardRechargeActivity recharge = renewFirst(openCards());
        choose(recharge, 0);
        // Package 0 is priced at 30, and the button text shows the chosen price.
        assertEquals("确认支付30元", ((Button) recharge.findViewById(R.id.confirm_pay)).getText().toString());

        // With no paying wallet installed, the payment is expected to be cancelled.
        click(recharge, R.id.confirm_pay);
        waitForToast("已取消支付");
        assertFalse(recharge.isFinishing());
        synchronized (StandInServer.class) {
            List<JsonObject> orders = StandInServer.state().list("pay_orders");
            // The recharge still made an order: the list holds two, and the second one, at index
            // 1, stays at status 0.
            assertEquals(2, orders.size());
            assertEquals("0", State.s(orders.get(1), "status"));
        }
        assertEquals("2027-12-31", expiry("1"));
        // An unpaid order must not be checked with the server.
        assertFalse(StandInServer.log().contains("POST mobile_data/pay_check"));
    }

    @Test
    public void aPaidWeChatRechargeShowsItsResultAndTheCardsNewExpiry() throws Exception {
        // PayingWallet marks the order as paid (status 1) on the server before it reports PAID.
        PayingWallet.install();
        ListView list = openCards();
        FlowCardRechargeActivity recharge = renewFirst(list);
        GridView grid = recharge.findViewById(R.id.m_flow_card_package);
        later(16);
        assertFalse("nothing is chosen before a tap", grid.getChildAt(0).isActivated());
        choose(recharge, 1);
        assertTrue(grid.getChildAt(1).isActivated());
        assertEquals("确认支付50元", ((Button) recharge.findViewById(R.id.confirm_pay)).getText().toString());
        // Picks WeChat as the channel; without this tap the payment goes through the default
        // channel, as in the Alipay test.
        click(recharge, R.id.re_wxpay);
        click(recharge, R.id.confirm_pay);

        Intent result = waitForStarted(recharge);
        PayResultActivity shown = open(PayResultActivity.class, result);
        assertTrue(texts(shown.getWindow().getDecorView()).contains("支付成功"));
        // The recharge screen closes itself after a successful payment.
        waitFor(recharge::isFinishing);
        // Package 1, priced at 50, moves the expiry on by one year.
        assertEquals("2028-12-31", expiry("1"));
        // The card list refreshes without being reopened.
        waitFor(() -> row(list, 0).contains("2028-12-31"));
    }

    @Test
    public void aPaidAlipayRechargeIsCheckedWithTheServer() throws Exception {
        PayingWallet.install();
        FlowCardRechargeActivity recharge = renewFirst(openCards());
        choose(recharge, 0);
        // No channel tap, so the default Alipay channel is used.
        click(recharge, R.id.confirm_pay);
        waitFor(recharge::isFinishing);
        // Package 0 moves the expiry on by six months.
        assertEquals("2028-06-30", expiry("1"));
    }
}
