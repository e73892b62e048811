/*
 * Robolectric tests that drive the app through AppDriver against the stub server, covering the
 * completed-order screen, rating, goods photos, difference reports and invoice applications. Each
 * test logs in with its own mobile number and places an order through the HTTP helpers of
 * OrderJobTest. It then moves the order on with driver steps and reaches a screen either through a
 * simulated push broadcast (pushed) or by opening a row of the main screen's order tabs (open).
 * Assertions read both the views and the server's Ledger, so each screen action is checked for
 * reaching the backend. The helpers share only the AppDriver's activity stack and the token kept
 * in preferences.
 */
package cn.bralavia.usercarnations.ui.order;

import static cn.bralavia.usercarnations.ui.order.OrderJobTest.delivered;
import static cn.bralavia.usercarnations.ui.order.OrderJobTest.driver;
import static cn.bralavia.usercarnations.ui.order.OrderJobTest.loaded;
import static cn.bralavia.usercarnations.ui.order.OrderJobTest.open;
import static cn.bralavia.usercarnations.ui.order.OrderJobTest.pay;
import static cn.bralavia.usercarnations.ui.order.OrderJobTest.photo;
import static cn.bralavia.usercarnations.ui.order.OrderJobTest.placeOrder;
import static cn.bralavia.usercarnations.ui.order.OrderJobTest.post;
import static cn.bralavia.usercarnations.ui.order.OrderJobTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import cn.bralavia.usercarnations.AppDriver;
import cn.bralavia.usercarnations.R;
import cn.bralavia.usercarnations.base.ShowTipActivity;
import cn.bralavia.usercarnations.server.Ledger;
import cn.bralavia.usercarnations.server.ServerSetup;
import cn.bralavia.usercarnations.ui.home.confirmorder.PriceDetailsActivity;
import cn.bralavia.usercarnations.ui.main.MainActivity;
import cn.bralavia.usercarnations.ui.order.applyinvoice.ApplyInvoiceActivity;
import cn.bralavia.usercarnations.ui.order.error.OrderErrorActivity;
import cn.bralavia.usercarnations.ui.order.evaluate.OrderEvaluateActivity;
import cn.bralavia.usercarnations.ui.order.orderdetails.GoodsPhotoActivity;
import cn.bralavia.usercarnations.ui.order.orderdetails.ShowImageActivity;
import cn.jpush.android.api.JPushInterface;

/**
 * J27 completed order, J28 rating, J29 goods photos, J30 difference report, J31 invoice. The driver's
 * side goes through the server's /driver/ endpoints (driver 106, 赵明); pushes carry the member's
 * latest message, as the push service would.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderCompleteJobTest {

    /** The push service delivers the member's latest message while the app is open; the tip leads to its screen. */
    private static Activity pushed(AppDriver app) throws Exception {
        // Page 1 with num 1 returns a single message. Its type and target_id are copied into the
        // push extra, so the app routes exactly as the server's record says.
        JSONObject m = post("/api/message/getmessage", token(), "p", "1", "num", "1").getJSONArray("data").getJSONObject(0);
        // The category is set to the application's package name, which scopes the broadcast to
        // this app.
        Intent intent = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).addCategory(RuntimeEnvironment.getApplication().getPackageName());
        RuntimeEnvironment.getApplication().sendBroadcast(intent.putExtra(JPushInterface.EXTRA_EXTRA,
                "{\"info_type\":" + m.getInt("type") + ",\"id\":" + m.getInt("target_id") + "}"));
        // The receiver first shows a ShowTipActivity. Confirming it with btnConfirm opens the
        // target screen, which is returned for the caller's checks.
        assertTrue(app.settle() instanceof ShowTipActivity);
        return app.click(R.id.btnConfirm);
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
     * activity has no such view.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A tap by the user (the screens act on a checkbox change only while it is pressed). */
    private static void tap(AppDriver app, int id) throws Exception {
        View v = app.top().findViewById(id);
        // The pressed flag must be set before the click, or the listener treats the change as
        // programmatic and ignores it.
        v.setPressed(true);
        v.performClick();
        // Pressed is cleared again so that later state changes made by code are not taken for user
        // taps.
        v.setPressed(false);
        // Settling lets the request fired by the tap and the resulting label change complete
        // before the caller asserts.
        app.settle();
    }

    private static JsonObject order(String mobile, int i) throws Exception {
        // The ledger lists orders oldest first, so index 0 is the first order the member placed.
        // With a single order it is that order.
        return Ledger.orders(mobile).get(i);
    }

    private static int favorite(int order) throws Exception {
        // Reads is_favorite from the server rather than the screen, so the check proves the tap
        // reached the backend: 1 after favouring, 0 after undoing.
        return post("/api/order/orderdetail", token(), "order_id", "" + order).getJSONObject("data")
                .getJSONObject("order_info").getInt("is_favorite");
    }

    private static RecyclerView laidOut(Activity a, int id) {
        // Lays the list out at the fixed size so its view holders exist for position lookups.
        return OrderJobTest.laidOut(a.findViewById(id));
    }

    /**
     * Depth-first, with the given view first and then each child in order. Result order therefore
     * follows layout order, which pickContent relies on when it takes index 1 as the second
     * NumberPicker.
     */
    private static <T extends View> List<T> all(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all(((ViewGroup) v).getChildAt(i), type, out);
        }
        return out;
    }

    /** Picks the given entry of the second list in the content picker, as a swipe of its wheel would, and confirms. */
    private static void pickContent(AppDriver app, int second) throws Exception {
        app.click(R.id.btnChooseContent);
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // setValueInternal is reached through reflection because it is not public API. Its true
        // argument notifies the value listener, as a user swipe would.
        Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        set.setAccessible(true);
        // Index 1 is the second wheel in layout order. The value passed is its new position.
        set.invoke(all(picker, NumberPicker.class, new ArrayList<>()).get(1), second, true);
        // Every TextView labelled as the confirm button is clicked. The dialog shows only one, so
        // this amounts to pressing confirm.
        for (TextView t : all(picker, TextView.class, new ArrayList<>())) {
            if (t.getText().toString().equals("确定")) {
                t.performClick();
            }
        }
        app.settle();
    }

    @Test
    public void aDeliveredOrderIsPaidOnItsCompleteScreenAndItsDriverFavoured() throws Exception {
        AppDriver app = new AppDriver();
        String mobile = "13900150011";
        app.login(mobile);
        // An empty fee with format_id and num makes the server price the order itself.
        int id = placeOrder("", "format_id", "1", "num", "1");
        // The one photo passed here becomes the order's end photo, and loaded() records the weight
        // 1.2 checked below.
        delivered(id, photo());
        Activity done = pushed(app);
        assertTrue(done instanceof OrderCompleteActivity);
        assertEquals("赵明", text(done, R.id.tvTrueName));
        assertEquals(order(mobile, 0).get("out_trade_no").getAsString(), text(done, R.id.orderId));
        assertEquals("1.2", text(done, R.id.tvReceiveWeight));
        ViewGroup stops = done.findViewById(R.id.receiveContentView);
        // ADDRESS carries two send entries, yet one receiver row is expected here.
        assertEquals(1, stops.getChildCount());
        // Favouring the driver is hidden until the order is paid.
        assertEquals(View.GONE, done.findViewById(R.id.cbCollect).getVisibility());
        // The dial URI is built from the number shown on screen, so a mismatch between label and
        // intent fails here.
        assertEquals("tel:" + text(done, R.id.tvMobile), FollowOrderJobTest.callAsked(app, R.id.btnCall).getDataString());

        // A balance of 500 covers the server-priced total, so only the pay way decides success
        // below.
        Ledger.setBalance(mobile, 500);
        app.click(R.id.btnPay);
        // Alipay is tried first. The popup shows the ledger's total_fee with a ¥ prefix, and the
        // failure toast leaves the popup open.
        PopupWindow pop = pay(app, R.id.rbPayAlipay);
        assertEquals("¥" + order(mobile, 0).get("total_fee").getAsString(), OrderJobTest.text(pop.getContentView(), R.id.tvPayPrice));
        assertEquals("支付失败，请重新支付", AppDriver.toast());
        // Paying by balance closes the popup and turns the pay button into the rating entry.
        pay(app, R.id.rbPayBalance);
        assertFalse(pop.isShowing());
        assertEquals("评价", text(done, R.id.btnPay));
        assertEquals(1, order(mobile, 0).get("pay_status").getAsInt());

        // The round trip returns to the same instance, so the row count below checks that coming
        // back does not add the receiver row again.
        assertTrue(app.click(R.id.btnPriceDetail) instanceof PriceDetailsActivity);
        assertSame(done, app.back());
        // back on the paid order: the second receiver is listed once, and the driver can be favoured
        assertEquals(1, stops.getChildCount());
        assertEquals("收藏司机", text(done, R.id.cbCollect));
        // Each tap flips both the label and the server's is_favorite. Two taps bring both back to
        // their start.
        tap(app, R.id.cbCollect);
        assertEquals("取消收藏", text(done, R.id.cbCollect));
        assertEquals(1, favorite(id));
        tap(app, R.id.cbCollect);
        assertEquals("收藏司机", text(done, R.id.cbCollect));
        assertEquals(0, favorite(id));
    }

    @Test
    public void ratingNeedsStarsThenLeadsToTheCompletedOrders() throws Exception {
        AppDriver app = new AppDriver();
        String mobile = "13900150012";
        Activity main = app.login(mobile);
        // Fee 66 with a balance of exactly 66 lets the API payment succeed and leave nothing over.
        int id = placeOrder("66");
        delivered(id, "");
        Ledger.setBalance(mobile, 66);
        // Payment is done straight through the API, so the screen under test opens an already paid
        // order.
        assertEquals(1, post("/api/order/pay", token(), "order_id", "" + id, "gateway", "money").getInt("status"));
        app.click(R.id.rbOrder);
        // Tab 2 of the order list holds this paid, completed order at row 0.
        assertTrue(open(app, main, 2, 0) instanceof OrderCompleteActivity);
        Activity rate = app.click(R.id.btnPay);
        assertTrue(rate instanceof OrderEvaluateActivity);
        assertEquals("赵明", text(rate, R.id.tvTrueName));
        // Favouring from the rating screen reaches the same server flag as on the completed
        // screen.
        tap(app, R.id.cbCollect);
        assertEquals("取消收藏", text(rate, R.id.cbCollect));
        assertEquals(1, favorite(id));

        app.type(R.id.etContent, "准时送达，司机很专业");
        // Submitting with text but no stars keeps the rating screen on top and shows a toast.
        assertSame(rate, app.click(R.id.btnSubmit));
        assertEquals("请选择评分", AppDriver.toast());
        ((RatingBar) rate.findViewById(R.id.rbBigStar)).setRating(4);
        assertEquals("4分", text(rate, R.id.tvScore));
        // A successful submit returns to the main screen with its pager on page 1 and order tab 2
        // selected.
        assertSame(main, app.click(R.id.btnSubmit));
        assertEquals(1, ((ViewPager) main.findViewById(R.id.tabViewPager)).getCurrentItem());
        assertEquals(2, ((TabLayout) main.findViewById(R.id.orderTabLayout)).getSelectedTabPosition());
        // The server stores both the star count and the text as sent.
        assertEquals(4, order(mobile, 0).get("star").getAsInt());
        assertEquals("准时送达，司机很专业", order(mobile, 0).get("assess").getAsString());
        // the completed order shows its rating and no longer offers to rate it
        Activity done = open(app, main, 2, 0);
        // Once rated, the completed screen shows the assessment block and hides the rate button.
        assertEquals(View.VISIBLE, done.findViewById(R.id.llAssessLayout).getVisibility());
        assertEquals("准时送达，司机很专业", text(done, R.id.tvContent));
        assertEquals(View.GONE, done.findViewById(R.id.btnPay).getVisibility());
    }

    @Test
    public void goodsPhotosOfTheOrderAndOfTheDriversCheck() throws Exception {
        AppDriver app = new AppDriver();
        Activity main = app.login("13900150013");
        // Two photos are attached when placing the order (start photos) and one when loading (end
        // photo).
        delivered(placeOrder("40", "thumbs", "[" + photo() + "," + photo() + "]"), photo());
        app.click(R.id.rbOrder);
        // Tab 4 row 0 opens the details of this single delivered order.
        open(app, main, 4, 0);
        Activity photos = app.click(R.id.btnSeeStartPhoto);
        assertTrue(photos instanceof GoodsPhotoActivity);
        // The start-photo screen lists both photos given at placement.
        assertEquals(2, laidOut(photos, R.id.recyclerView).getAdapter().getItemCount());
        app.back();
        photos = app.click(R.id.btnSeeEndPhoto);
        assertTrue(photos instanceof GoodsPhotoActivity);
        // The end-photo screen lists the single photo given at load.
        assertEquals(1, laidOut(photos, R.id.recyclerView).getAdapter().getItemCount());
    }

    @Test
    public void differencesReportedAtPickupAndOnDeliveryOpenTheErrorScreen() throws Exception {
        AppDriver app = new AppDriver();
        app.login("13900150014");
        int id = placeOrder("55");
        // The driver has taken the order but not loaded it, so this first report is made at
        // pickup.
        driver("take", id);
        // The difference report carries a type, a note and two photos, which the error screen
        // shows field by field.
        driver("difference", id, "abnormal_type", "货物少一件", "btw", "少了一个纸箱", "thumbs", "[" + photo() + "," + photo() + "]");
        Activity error = pushed(app);
        assertTrue(error instanceof OrderErrorActivity);
        assertEquals("赵明", text(error, R.id.tvTrueName));
        assertEquals("货物少一件", text(error, R.id.tvErrorType));
        assertEquals("少了一个纸箱", text(error, R.id.tvContent));
        assertEquals("tel:" + text(error, R.id.tvMobile), FollowOrderJobTest.callAsked(app, R.id.btnCall).getDataString());
        RecyclerView grid = laidOut(error, R.id.recyclerView);
        assertEquals(2, grid.getAdapter().getItemCount());
        // Clicking the second photo opens the image viewer. Its url must start with the stub
        // server's base URL.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity image = app.settle();
        assertTrue(image instanceof ShowImageActivity);
        assertTrue(image.getIntent().getStringExtra("url").startsWith(AppDriver.server().baseUrl()));
        // Tapping the full image closes the viewer and returns to the same error screen.
        assertSame(error, app.click(R.id.image));
        // Submitting on the error screen leads back to MainActivity.
        assertTrue(app.click(R.id.btnSubmit) instanceof MainActivity);

        // load answers with the check record's id, which the member confirms so the order is under
        // way before the second report.
        String check = driver("load", id).getString("id");
        post("/api/order/memberconfirm", token(), "recovery_id", check, "is_confirm", "1");
        // The second report, made on delivery, has no photos, so the grid below is empty.
        driver("difference", id, "abnormal_type", "外包装破损");
        error = pushed(app);
        assertEquals("外包装破损", text(error, R.id.tvErrorType));
        assertEquals(0, laidOut(error, R.id.recyclerView).getAdapter().getItemCount());
        // The driver still finishes the order after the report; driver() asserts that the server
        // accepted it.
        driver("finish", id);
    }

    @Test
    public void anInvoiceIsAppliedWithTheMembersTitleAndAPickedContent() throws Exception {
        AppDriver app = new AppDriver();
        String mobile = "13900150015";
        Activity main = app.login(mobile);
        // The member's tax number and title are saved on the profile first, so the invoice screen
        // can prefill them.
        post("/api/member/edit", token(), "tax", "91120104MA05K", "title", "天津远航商贸有限公司");
        int id = placeOrder("88");
        delivered(id, "");
        // Balance equal to the fee of 88 lets the API payment go through, making the order
        // eligible for an invoice.
        Ledger.setBalance(mobile, 88);
        post("/api/order/pay", token(), "order_id", "" + id, "gateway", "money");
        app.click(R.id.rbOrder);
        open(app, main, 2, 0);
        Activity apply = app.click(R.id.btnInvoice);
        assertTrue(apply instanceof ApplyInvoiceActivity);
        // The price is the order's fee of 88 shown with two decimals.
        assertEquals("88.00", text(apply, R.id.tvPrice));
        ((CompoundButton) apply.findViewById(R.id.switchType)).setChecked(true);
        assertEquals("91120104MA05K", text(apply, R.id.etTax));
        assertEquals("天津远航商贸有限公司", text(apply, R.id.etTitle));
        // Picking index 1 of the second wheel sets the content button's label to the two joined
        // entries checked next.
        pickContent(app, 1);
        assertEquals("运输服务,同城配送服务", text(apply, R.id.btnChooseContent));
        // An address without a dot after the at sign is rejected with a format toast, and the
        // screen stays.
        app.type(R.id.etEmail, "piao@example");
        assertSame(apply, app.click(R.id.btnSubmit));
        assertEquals("电子邮箱格式有误", AppDriver.toast());
        app.type(R.id.etEmail, "piao@example.com");
        assertSame(main, app.click(R.id.btnSubmit));
        JsonObject invoice = order(mobile, 0).getAsJsonObject("invoice");
        // The ledger's invoice holds the type, the profile title, the picked content and the
        // email, joined here with spaces for one comparison.
        assertEquals("1 天津远航商贸有限公司 运输服务,同城配送服务 piao@example.com", invoice.get("type").getAsString() + " "
                + invoice.get("title").getAsString() + " " + invoice.get("content").getAsString() + " " + invoice.get("email").getAsString());
        Activity done = open(app, main, 2, 0);
        assertEquals("电子发票", text(done, R.id.tvInvoiceType));
        // After applying, the completed screen shows the invoice type and no longer offers the
        // invoice button.
        assertEquals(View.GONE, done.findViewById(R.id.btnInvoice).getVisibility());
    }

    /** J31 rules: a paper invoice needs a receiver, a phone of a right form and an address; the server wants the order paid. */
    @Test
    public void aPaperInvoiceNeedsItsAddressAndAPaidOrder() throws Exception {
        AppDriver app = new AppDriver();
        String mobile = "13900150016";
        app.login(mobile);
        // The order is delivered but never paid, which the server checks at submit.
        delivered(placeOrder("45"), "");
        // The push leads to the completed screen, where the invoice button is offered.
        pushed(app);
        Activity apply = app.click(R.id.btnInvoice);
        app.type(R.id.etTax, "91120104MA06X");
        app.type(R.id.etTitle, "个人");
        // Choosing a paper invoice reveals the receiver block that the next checks validate.
        app.click(R.id.radioPaperInvoice);
        assertEquals(View.VISIBLE, apply.findViewById(R.id.paperTypeLl).getVisibility());
        // Each row holds the name, the phone and the toast expected on submit. The fields are
        // checked in order name, phone, address, so each row fixes one earlier field.
        String[][] steps = {{"", "", "请输入收件人姓名"}, {"张三", "12345", "联系电话格式有误"}, {"张三", "022-23456789", "请输入收件地址"}};
        for (String[] s : steps) {
            app.type(R.id.etName, s[0]);
            app.type(R.id.etMobile, s[1]);
            app.click(R.id.btnSubmit);
            assertEquals(s[2], AppDriver.toast());
        }
        // With a valid address the next missing item is the invoice content.
        app.type(R.id.etAddress, "河西区友谊路2号");
        app.click(R.id.btnSubmit);
        assertEquals("请选择发票内容", AppDriver.toast());
        pickContent(app, 0);
        // The client-side checks pass, but the server refuses an unpaid order, and no invoice is
        // stored.
        assertSame(apply, app.click(R.id.btnSubmit));
        assertEquals("订单支付后才能申请发票", AppDriver.toast());
        assertFalse(order(mobile, 0).has("invoice"));
        // The invoice endpoint is made to fail with HTTP 500. The toast then shows the status
        // line, and restore runs in finally so the endpoint is reset even if an assertion fails.
        Runnable restore = ServerSetup.fail(AppDriver.server().backend, "/api/order/orderinvoice");
        try {
            assertSame(apply, app.click(R.id.btnSubmit));
            assertEquals("HTTP 500 Internal Server Error", AppDriver.toast());
        } finally {
            restore.run();
        }
    }
}
