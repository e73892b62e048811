/*
 * Shared helpers and tests for the member's order lists and order details; the other order test
 * classes import these helpers statically. Server helpers send form POSTs with HttpURLConnection,
 * place orders as the logged-in member, run driver-app steps on /driver/ without a token, and
 * advance an order to loaded or delivered. UI helpers select a main-screen order tab, lay out the
 * visible RecyclerView at a fixed size so view holders exist, and press buttons in the latest pay
 * popup. The tests cover filtering by tab, a failing list request, view-holder reuse, cancelling,
 * paying by balance and the visit fee.
 */
package cn.bralavia.usercarnations.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import cn.bralavia.usercarnations.AppDriver;
import cn.bralavia.usercarnations.R;
import cn.bralavia.usercarnations.server.Ledger;
import cn.bralavia.usercarnations.server.ServerSetup;

/** J22 order lists, J23 following a taken order, J26 order details: cancel, pay, visit fee. Orders are placed by the test through HTTP /api/order/order with the member's token. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobTest {
    /**
     * One pickup and two send entries, each an address with a label. The string is sent as the
     * address field of every order placeOrder creates.
     */
    static final String ADDRESS = "{\"pick_address\":[\"南开区黄河道1号\",\"取货点\"],\"send\":["
            + "{\"send_address\":[\"河西区友谊路2号\",\"收货一\"]},{\"send_address\":[\"和平区南京路3号\",\"收货二\"]}]}";

    /** Posts a form to the stub server; token may be null (driver side). Returns the JSON answer. */
    static JSONObject post(String path, String token, String... kv) throws Exception {
        // kv holds key, value pairs. An odd length throws ArrayIndexOutOfBoundsException at kv[i +
        // 1]. Only values are URL-encoded, so keys must be plain.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(AppDriver.server().baseUrl() + path).openConnection();
        // Enabling output makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Driver calls pass null and send no token header.
        if (token != null) {
            c.setRequestProperty("token", token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // The \A delimiter makes Scanner return the whole body as one token. An HTTP error status
        // makes getInputStream throw IOException, and an empty body makes next() throw.
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next());
        }
    }

    static String token() {
        // Reads the token stored in the app's default preferences, so a login must come first.
        return SPUtils.getInstance().getString("token");
    }

    /** Places a pay-on-delivery order as the logged-in member (a fee, or "" and a format to price it by); returns its id. */
    static int placeOrder(String fee, String... more) throws Exception {
        // Default fields come first and the extra pairs are appended. A key repeated in more is
        // sent twice in the body.
        String[] kv = {"address", ADDRESS, "goods_type", "家具", "pay_type", "2", "total_fee", fee, "distance", "8", "weight", "1"};
        JSONObject r = post("/api/order/order", token(), concat(kv, more));
        // The whole answer is the assertion message, so a refusal shows the server's reason.
        assertEquals(r.toString(), 1, r.getInt("status"));
        JSONObject list = post("/api/order/memberorderlist", token(), "p", "1", "num", "10", "type", "0");
        // The id is taken from the first row of list type 0, on the assumption that the order just
        // placed heads that page.
        return list.getJSONArray("data").getJSONObject(0).getInt("id");
    }

    private static String[] concat(String[] a, String... b) {
        // Copies a, then b after it: 12 defaults plus 4 extras give 16 entries.
        String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    /** One step of the driver app (driver 106) on an order; returns the answer's data. */
    static JSONObject driver(String step, int order, String... kv) throws Exception {
        // order_id and driver_id 106 lead every driver request, and any extra pairs follow them.
        JSONObject r = post("/driver/" + step, null, concat(new String[]{"order_id", "" + order, "driver_id", "106"}, kv));
        assertEquals(r.toString(), 1, r.getInt("status"));
        // optJSONObject yields null when data is absent or not an object, so callers that read
        // fields need a data object.
        return r.optJSONObject("data");
    }

    /** The driver takes and loads the order (with these photo ids), the shipper confirms the goods: it is under way. */
    static void loaded(int order, String photos) throws Exception {
        driver("take", order);
        // The weight 1.2 sent here is what the completed screen later shows. The check id answered
        // by load is needed for the member's confirmation.
        String check = driver("load", order, "thumbs", photos, "weight", "1.2").getString("id");
        assertEquals(1, post("/api/order/memberconfirm", token(), "recovery_id", check, "is_confirm", "1").getInt("status"));
    }

    static void delivered(int order, String photos) throws Exception {
        // Delivery is loading plus the driver's finish step, so the order passes through every
        // state in order.
        loaded(order, photos);
        driver("finish", order);
    }

    /** A small picture uploaded as the driver app does; returns its id. */
    static String photo() throws Exception {
        // A four-byte body is sent as image/png in a file form part, as the driver app uploads.
        okhttp3.RequestBody body = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM).addFormDataPart("file", "p.png",
                okhttp3.RequestBody.create(okhttp3.MediaType.parse("image/png"), new byte[]{(byte) 0x89, 'P', 'N', 'G'})).build();
        okhttp3.Request request = new okhttp3.Request.Builder().url(AppDriver.server().baseUrl() + "/driver/upload").post(body).build();
        // try-with-resources closes the response. The id is read from its data object.
        try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(request).execute()) {
            return new JSONObject(r.body().string()).getJSONObject("data").getString("id");
        }
    }

    /** Selects an order tab of the main screen and opens the details of one of its rows. */
    static Activity open(AppDriver app, Activity main, int tab, int row) throws Exception {
        ((TabLayout) main.findViewById(R.id.orderTabLayout)).getTabAt(tab).select();
        // Settling lets the newly selected tab load its rows before the lookup.
        app.settle();
        // Laying out first is needed because findViewHolderForAdapterPosition finds nothing until
        // the list has laid out children. The row must fit in 2000 pixels.
        laidOut(list(main)).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.btnSeeDetails).performClick();
        return app.settle();
    }

    /** The list laid out as the screen shows it. */
    static RecyclerView laidOut(RecyclerView list) {
        // Exact 1080 by 2000 specs give the list a size so that Robolectric creates and binds its
        // rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return list;
    }

    /** Chooses a way in the pay popup shown last and pays. */
    static PopupWindow pay(AppDriver app, int way) throws Exception {
        // Takes the popup shown last, so the caller must have opened it first. The same popup is
        // returned for isShowing checks after paying.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(way).performClick();
        // The chosen way is clicked before the popup's own pay button, so the payment uses that
        // way.
        pop.getContentView().findViewById(R.id.btnPay).performClick();
        app.settle();
        return pop;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static RecyclerView list(Activity a) {
        // Searches under the container for the list actually shown, so the current tab's page wins
        // over hidden pager pages.
        return find(a.getWindow().getDecorView().findViewById(R.id.container));
    }

    private static RecyclerView find(View v) {
        // isShown also requires visible ancestors. Null is returned when nothing matches, and
        // callers then fail on use.
        if (v instanceof RecyclerView && v.isShown()) {
            return (RecyclerView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = find(((ViewGroup) v).getChildAt(i));
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void tabsListOrdersByStatusAndARowUnderWayOpensTheDriverScreen() throws Exception {
        AppDriver app = new AppDriver();
        Activity main = app.login("13900040001");
        placeOrder("120");
        placeOrder("", "format_id", "1", "num", "1");
        int taken = placeOrder("80");
        // The third order is taken by a driver, leaving the first two waiting.
        FollowOrderJobTest.take(taken);
        app.click(R.id.rbOrder);
        TabLayout tabs = main.findViewById(R.id.orderTabLayout);
        tabs.getTabAt(2).select();
        app.settle();
        // Tab 2 has none of these orders.
        assertEquals(0, list(main).getAdapter().getItemCount());
        // The list endpoint fails with HTTP 500 while tab 3 is selected. The list stays empty and
        // the toast shows the status line.
        Runnable restore = ServerSetup.fail(AppDriver.server().backend, "/api/order/memberorderlist");
        try {
            tabs.getTabAt(3).select();
            app.settle();
            assertEquals("HTTP 500 Internal Server Error", AppDriver.toast());
            assertEquals(0, list(main).getAdapter().getItemCount());
        } finally {
            restore.run();
        }
        tabs.getTabAt(0).select();
        app.settle();
        // a row reused from the order priced by the member (120) for the one priced by the app keeps its price button
        RecyclerView.Adapter waiting = list(main).getAdapter();
        // Both waiting orders are listed newest first: position 0 is the server-priced order and
        // position 1 the order with fee 120.
        assertEquals(2, waiting.getItemCount());
        RecyclerView.ViewHolder reused = waiting.createViewHolder(list(main), 0);
        // Binding position 1 hides the price button, and rebinding the same holder to position 0
        // checks that the adapter shows it again.
        waiting.bindViewHolder(reused, 1);
        assertEquals(View.GONE, reused.itemView.findViewById(R.id.btnPriceDetail).getVisibility());
        waiting.bindViewHolder(reused, 0);
        assertEquals(View.VISIBLE, reused.itemView.findViewById(R.id.btnPriceDetail).getVisibility());
        ((OrderFragment) ((android.support.v4.app.FragmentActivity) main).getSupportFragmentManager().getFragments().get(1)).changeItemPage(1);
        app.settle();
        assertEquals(1, tabs.getSelectedTabPosition());
        RecyclerView rows = list(main);
        assertEquals(1, rows.getAdapter().getItemCount());
        // Clicking the taken order's row opens the driver screen with the driver's name.
        rows.getChildAt(0).performClick();
        Activity follow = app.settle();
        assertTrue(follow instanceof DriverTakeOrderActivity);
        assertEquals("王建国", ((android.widget.TextView) follow.findViewById(R.id.tvTrueName)).getText().toString());
    }

    /** J26 order details with its cancel button, then J24 cancelling from there back to MainActivity. */
    @Test
    public void detailsOfAWaitingOrderCancelIt() throws Exception {
        AppDriver app = new AppDriver();
        Activity main = app.login("13900040002");
        placeOrder("95");
        app.click(R.id.rbOrder);
        TabLayout tabs = main.findViewById(R.id.orderTabLayout);
        tabs.getTabAt(4).select();
        app.settle();
        tabs.getTabAt(0).select();
        app.settle();
        // Row 0 is the single waiting order, and its details button opens OrderDetailsActivity.
        list(main).getChildAt(0).findViewById(R.id.btnSeeDetails).performClick();
        Activity details = app.settle();
        assertTrue(details instanceof cn.bralavia.usercarnations.ui.order.orderdetails.OrderDetailsActivity);
        assertEquals("取消订单", ((android.widget.TextView) details.findViewById(R.id.btnSubmit)).getText().toString());
        // A waiting order's details offer cancelling. Submitting the reason returns to
        // MainActivity.
        Activity cancel = app.click(R.id.btnSubmit);
        assertTrue(cancel instanceof cn.bralavia.usercarnations.ui.order.cancel.UserCancelOrderActivity);
        app.type(R.id.etAdvice, "换个时间再发");
        Activity back = app.click(R.id.btnSubmit);
        assertTrue(back instanceof cn.bralavia.usercarnations.ui.main.MainActivity);
        // List type 3 from the server then holds exactly this cancelled order.
        JSONObject cancelled = post("/api/order/memberorderlist", SPUtils.getInstance().getString("token"), "p", "1", "num", "10", "type", "3");
        assertEquals(1, cancelled.getJSONArray("data").length());
    }

    /** J26 a delivered order paid from its details: WeChat and Alipay leave it unpaid, a short balance is refused. */
    @Test
    public void deliveredOrdersArePaidFromTheirDetailsWithTheBalance() throws Exception {
        AppDriver app = new AppDriver();
        String mobile = "13900150001";
        Activity main = app.login(mobile);
        // Two delivered, unpaid orders, with fees 60 and 75. The balance of 70 covers only the
        // first.
        delivered(placeOrder("60"), "");
        delivered(placeOrder("75"), "");
        Ledger.setBalance(mobile, 70);
        app.click(R.id.rbOrder);
        // Row 0 is the newer order with fee 75, as the price in the popup confirms.
        Activity details = open(app, main, 4, 0);
        assertEquals("支付费用", text(details.getWindow().getDecorView(), R.id.btnSubmit));
        app.click(R.id.btnSubmit);
        PopupWindow pop = pay(app, R.id.rbPayWeChat);
        assertEquals("¥75.00", text(pop.getContentView(), R.id.tvPayPrice));
        assertEquals("余额支付（可用余额：70.00元）", text(pop.getContentView(), R.id.rbPayBalance));
        // The other two pay ways leave the order unpaid. The balance way is then refused because
        // 70 is less than 75, and the popup stays open.
        pay(app, R.id.rbPayAlipay);
        assertEquals("支付失败，请重新支付", AppDriver.toast());
        pay(app, R.id.rbPayBalance);
        assertEquals("余额不足，请先充值", AppDriver.toast());
        assertTrue(pop.isShowing());
        // The ledger lists oldest first, so index 1 is the order with fee 75, still unpaid.
        assertEquals(0, Ledger.orders(mobile).get(1).get("pay_status").getAsInt());

        app.back();
        // Row 1 is the order with fee 60: 70 − 60 leaves the balance of 10 checked below, and
        // ledger index 0 is marked paid.
        details = open(app, main, 4, 1);
        app.click(R.id.btnSubmit);
        pop = pay(app, R.id.rbPayBalance);
        assertFalse(pop.isShowing());
        assertEquals(View.GONE, details.findViewById(R.id.btnSubmit).getVisibility());
        assertEquals(1, Ledger.orders(mobile).get(0).get("pay_status").getAsInt());
        assertEquals(10.0, Ledger.balance(mobile), 0.001);
    }

    /** J26 visit fee: an order cancelled after the free minutes owes the fee (status 6) until it is paid. */
    @Test
    public void anOrderCancelledLateOwesTheVisitFeeUntilPaid() throws Exception {
        AppDriver app = new AppDriver();
        String mobile = "13900150002";
        Activity main = app.login(mobile);
        int id = placeOrder("50");
        driver("take", id);
        // The take time is moved back by 200 units, past the free time, so the member's cancel
        // below incurs the visit fee.
        Ledger.takenAgo(id, 200);
        assertEquals(1, post("/api/order/ordercancel", token(), "order_id", "" + id, "is_driver", "0", "reason", "无人接单").getInt("status"));
        Ledger.setBalance(mobile, 15);
        app.click(R.id.rbOrder);
        Activity details = open(app, main, 4, 0);
        assertEquals("支付上门费", text(details.getWindow().getDecorView(), R.id.btnSubmit));
        app.click(R.id.btnSubmit);
        // A balance of 15 is below the fee of 20, so the first payment is refused with a toast.
        PopupWindow pop = pay(app, R.id.rbPayBalance);
        assertEquals("¥20.00", text(pop.getContentView(), R.id.tvPayPrice));
        assertEquals("余额支付（可用余额：15.00元）", text(pop.getContentView(), R.id.rbPayBalance));
        assertEquals("余额不足，请先充值", AppDriver.toast());
        Ledger.setBalance(mobile, 30);
        // With a balance of 30, the other pay way still leaves the status owing, at 6.
        pay(app, R.id.rbPayWeChat);
        assertEquals(6, Ledger.orders(mobile).get(0).get("order_status").getAsInt());
        // Paying by balance changes the status from 6 to 4 and leaves 30 − 20 = 10.
        pay(app, R.id.rbPayBalance);
        assertFalse(pop.isShowing());
        assertEquals(View.GONE, details.findViewById(R.id.btnSubmit).getVisibility());
        assertEquals(4, Ledger.orders(mobile).get(0).get("order_status").getAsInt());
        assertEquals(10.0, Ledger.balance(mobile), 0.001);
    }
}
