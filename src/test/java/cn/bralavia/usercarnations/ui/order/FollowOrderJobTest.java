/*
 * Tests following an order a driver has taken: orders are placed with OrderJobTest.placeOrder,
 * then taken, loaded, moved and cancelled through the server's /driver endpoints, and the app
 * reaches the order from its order list or from a broadcast that carries the member's latest
 * server message. take picks the first driver who accepts, pushLatest reads the newest message and
 * push delivers it after sending the app home, car polls for the map's car marker, and callAsked
 * walks the phone permission request. Several tests end by cancelling or finishing their order
 * through the driver endpoints.
 */
package cn.bralavia.usercarnations.ui.order;

import static cn.bralavia.usercarnations.ui.order.OrderJobTest.list;
import static cn.bralavia.usercarnations.ui.order.OrderJobTest.placeOrder;
import static cn.bralavia.usercarnations.ui.order.OrderJobTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.blankj.utilcode.util.SPUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.bralavia.usercarnations.AppDriver;
import cn.bralavia.usercarnations.R;
import cn.bralavia.usercarnations.base.ShowTipActivity;
import cn.bralavia.usercarnations.server.ServerSetup;
import cn.bralavia.usercarnations.ui.home.confirmgoods.ConfirmGoodsActivity;
import cn.bralavia.usercarnations.ui.main.MainActivity;
import cn.bralavia.usercarnations.ui.order.cancel.DriverCancelOrderActivity;
import cn.bralavia.usercarnations.ui.order.cancel.UserCancelOrderActivity;
import cn.bralavia.usercarnations.widget.SendDialog;
import cn.jpush.android.api.JPushInterface;

/**
 * J23 following a taken order, J21 the goods check, J25 the driver's cancel notice. The driver's app
 * is played through the server's /driver endpoints; the push service (a stand-in) by a broadcast of
 * the member's latest message, as the server recorded it.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowOrderJobTest {

    /** The first free driver takes the order; returns the order as the driver's app sees it. */
    static JSONObject take(int order) throws Exception {
        // Drivers 101 to 106 are tried in order; the first answer with status 1 wins and its
        // order_info is returned, and if none accepts the test fails.
        for (int driver = 101; driver <= 106; driver++) {
            JSONObject r = post("/driver/take", null, "order_id", "" + order, "driver_id", "" + driver);
            if (r.getInt("status") == 1) {
                return r.getJSONObject("data").getJSONObject("order_info");
            }
        }
        throw new AssertionError("no free driver");
    }

    /** Delivers the member's latest message as the push service would, the app being in the background. */
    static Activity pushLatest(AppDriver app) throws Exception {
        // Asks for page 1 with one entry, the newest message, using the member's stored token; its
        // type and target_id become the push.
        JSONObject msg = post("/api/message/getmessage", SPUtils.getInstance().getString("token"), "p", "1", "num", "1")
                .getJSONArray("data").getJSONObject(0);
        return push(app, msg.getInt("type"), msg.getInt("target_id"));
    }

    static Activity push(AppDriver app, int type, int id) throws Exception {
        // Going home first means the broadcast reaches the app in the background; in the
        // foreground it shows a tip screen instead.
        app.home();
        // Unlike the coupon push, this uses the received action with the package as a category;
        // the extra carries info_type and id as JSON, and settle returns the screen then on top.
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).addCategory(RuntimeEnvironment.getApplication().getPackageName());
        RuntimeEnvironment.getApplication().sendBroadcast(push.putExtra(JPushInterface.EXTRA_EXTRA,
                "{\"info_type\":" + type + ",\"id\":" + id + "}"));
        return app.settle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until the car marker stands at this latitude (frames come over the location socket). */
    private static Marker car(AppDriver app, DriverTakeOrderActivity a, double latitude) throws Exception {
        // Up to 100 settle rounds; NaN accepts any marker, otherwise the latitude must equal
        // exactly the value parsed from the text that was sent.
        for (int i = 0; i < 100; i++) {
            app.settle();
            Marker m = a.getMMarker();
            if (m != null && (Double.isNaN(latitude) || m.getPosition().latitude == latitude)) {
                return m;
            }
        }
        throw new AssertionError("the car marker did not reach " + latitude);
    }

    private static void move(JSONObject order, String lat, String lng) throws Exception {
        // Reports the order's driver at these coordinates, given as text, and requires status 1.
        assertEquals(1, post("/driver/location", null, "driver_id", order.getString("driver_id"), "latitude", lat, "longitude", lng).getInt("status"));
    }

    private static Intent call(AppDriver app, int id) {
        app.top().findViewById(id).performClick();
        // The intent of the next activity started after the tap, as Robolectric recorded it.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A call tapped without CALL_PHONE places none and asks for it; granted, the call is placed. */
    public static Intent callAsked(AppDriver app, int id) {
        Application a = RuntimeEnvironment.getApplication();
        // With CALL_PHONE denied the tap must still start an activity, but not ACTION_CALL.
        shadowOf(a).denyPermissions(Manifest.permission.CALL_PHONE);
        assertNotEquals(Intent.ACTION_CALL, call(app, id).getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(app.top()).getLastRequestedPermission();
        // The screen must then request CALL_PHONE; granting it and feeding the result back with
        // the same requestCode must start the call, which is returned.
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        shadowOf(a).grantPermissions(Manifest.permission.CALL_PHONE);
        app.top().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void aTakenOrderShowsItsDriverAndMovingCarAndIsCalledOrCancelled() throws Exception {
        AppDriver app = new AppDriver();
        Activity main = app.login("13900140001");
        // An untaken order comes first, so the second tab must show the taken one as its first
        // row.
        placeOrder("66");
        JSONObject order = take(placeOrder("140"));
        app.click(R.id.rbOrder);
        ((TabLayout) main.findViewById(R.id.orderTabLayout)).getTabAt(1).select();
        app.settle();
        list(main).getChildAt(0).performClick();
        DriverTakeOrderActivity follow = (DriverTakeOrderActivity) app.settle();
        assertEquals(order.getString("truename"), text(follow, R.id.tvTrueName));
        assertEquals(order.getString("number"), text(follow, R.id.tvNumber));
        assertEquals(View.VISIBLE, follow.findViewById(R.id.btnCancelOrder).getVisibility());
        // Any marker first; each reported position then brings a new Marker object at the new
        // point, with the longitude matching to 1e-9.
        Marker first = car(app, follow, Double.NaN);
        move(order, "39.2001", "117.3001");
        Marker moved = car(app, follow, 39.2001);
        assertEquals(117.3001, moved.getPosition().longitude, 1e-9);
        move(order, "39.2102", "117.3102");
        assertNotSame(moved, car(app, follow, 39.2102));
        assertNotSame(first, moved);

        Intent call = callAsked(app, R.id.btnCallDriver);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + order.getString("mobile"), call.getDataString());

        // The cancel screen shows a countdown; submitting returns to MainActivity as the only
        // screen, and the server holds the order at status 4.
        Activity cancel = app.click(R.id.btnCancelOrder);
        assertTrue(cancel instanceof UserCancelOrderActivity);
        assertTrue(text(cancel, R.id.tvEndTime).startsWith("倒计时"));
        assertTrue(app.click(R.id.btnSubmit) instanceof MainActivity);
        assertEquals(1, app.stackSize());
        JSONObject detail = post("/api/order/orderdetail", SPUtils.getInstance().getString("token"), "order_id", order.getString("id"));
        assertEquals(4, detail.getJSONObject("data").getJSONObject("order_info").getInt("order_status"));
    }

    /** A push about another taken order reuses the screen, which then follows that order's driver. */
    @Test
    public void aReusedScreenFollowsTheNewOrdersDriver() throws Exception {
        AppDriver app = new AppDriver();
        app.login("13900140007");
        JSONObject first = take(placeOrder("60"));
        // A type 2 push opens the follow screen for the first order, which waits for its car.
        DriverTakeOrderActivity follow = (DriverTakeOrderActivity) push(app, 2, first.getInt("id"));
        car(app, follow, Double.NaN);
        JSONObject second = take(placeOrder("70"));
        try {
            // the app is in the foreground: the push's tip leads to the order
            assertTrue(push(app, 2, second.getInt("id")) instanceof ShowTipActivity);
            // Confirming the tip brings back the same screen instance, now showing the second
            // order's number and following that driver's moves.
            assertSame(follow, app.click(R.id.btnConfirm));
            assertEquals(second.getString("number"), text(follow, R.id.tvNumber));
            move(second, "39.3003", "117.4003");
            car(app, follow, 39.3003);
        } finally {
            // Both orders are cancelled whatever the outcome of the assertions above.
            post("/driver/cancel", null, "order_id", first.getString("id"), "reason_id", "1");
            post("/driver/cancel", null, "order_id", second.getString("id"), "reason_id", "1");
        }
    }

    /** J23 push type 1 -> the prompt -> J21 the goods check; confirming starts the delivery. */
    @Test
    public void loadedGoodsPromptTheCheckAndAMatchStartsTheDelivery() throws Exception {
        AppDriver app = new AppDriver();
        app.login("13900140002");
        JSONObject order = take(placeOrder("150"));
        // The driver loads 1.5 with a note and two sizes as a JSON array; the check screen shows
        // the sizes joined by newlines.
        post("/driver/load", null, "order_id", order.getString("id"), "weight", "1.5", "btw", "两件柜子",
                "bulk", "[\"1.2*0.6*0.8\",\"0.9*0.5*0.5\"]");
        Activity follow = pushLatest(app);
        assertTrue(follow instanceof DriverTakeOrderActivity);
        // The confirmation prompt shows over the follow screen.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // the check's details or confirmation failing in transit is told; back to the prompt
        Runnable restore = ServerSetup.fail(AppDriver.server().backend, "/api/order/orderdetailwithcar");
        try {
            prompt.findViewById(R.id.btnDialogYes).performClick();
            assertTrue(app.settle() instanceof ConfirmGoodsActivity);
            assertTrue(AppDriver.toast().contains("500"));
        } finally {
            restore.run();
        }
        // After the failure, back returns to the same follow screen, and the still-held prompt is
        // tapped again.
        assertSame(follow, app.back());
        prompt.findViewById(R.id.btnDialogYes).performClick();
        Activity check = app.settle();
        assertTrue(check instanceof ConfirmGoodsActivity);
        assertEquals("1.5", text(check, R.id.tvVerifyWeight));
        assertEquals("1", text(check, R.id.tvWeight));
        assertEquals("1.2*0.6*0.8\n0.9*0.5*0.5", text(check, R.id.tvVerifyBulk));
        assertEquals("两件柜子", text(check, R.id.tvVerifyBtw));
        assertEquals(order.getString("truename"), text(check, R.id.tvTrueName));
        assertEquals("tel:" + order.getString("mobile"), callAsked(app, R.id.btnCall).getDataString());

        restore = ServerSetup.fail(AppDriver.server().backend, "/api/order/memberconfirm");
        try {
            // A failing confirmation keeps the check screen open with an error toast; the retry
            // returns to the follow screen with the prompt gone, two screens on the stack, the
            // delivery title and no cancel button.
            assertSame(check, app.click(R.id.btnOk));
            assertTrue(AppDriver.toast().contains("500"));
        } finally {
            restore.run();
        }
        Activity back = app.click(R.id.btnOk);
        assertSame(follow, back);
        assertFalse(prompt.isShowing());
        assertEquals(2, app.stackSize());
        assertEquals("正在送货", text(back, R.id.toolbarTitle));
        assertEquals(View.GONE, back.findViewById(R.id.btnCancelOrder).getVisibility());
        app.back();
        app.click(R.id.rbOrder);
        // The member's confirmation moved the order to status 2; the driver then finishes it.
        assertEquals(2, post("/api/order/orderdetail", SPUtils.getInstance().getString("token"), "order_id",
                order.getString("id")).getJSONObject("data").getJSONObject("order_info").getInt("order_status"));
        post("/driver/finish", null, "order_id", order.getString("id"));
    }

    /** J25: the driver cancels; the push opens the notice with that driver, who can be called. */
    @Test
    public void aDriverCancelShowsTheDriverWhoCanBeCalled() throws Exception {
        AppDriver app = new AppDriver();
        app.login("13900140003");
        JSONObject order = take(placeOrder("90"));
        // The driver's cancel must succeed; the member's newest message then opens the cancel
        // notice, with the product name in brackets.
        assertEquals(1, post("/driver/cancel", null, "order_id", order.getString("id"), "reason_id", "1").getInt("status"));
        Activity notice = pushLatest(app);
        assertTrue(notice instanceof DriverCancelOrderActivity);
        assertEquals(order.getString("truename"), text(notice, R.id.tvTrueName));
        assertEquals("[" + order.getString("name") + "]", text(notice, R.id.tvName));
        assertEquals(order.getString("mobile"), text(notice, R.id.tvMobile));
        assertEquals("tel:" + order.getString("mobile"), callAsked(app, R.id.btnCall).getDataString());
        // Submitting leaves MainActivity as the only screen.
        assertTrue(app.click(R.id.btnSubmit) instanceof MainActivity);
        assertEquals(1, app.stackSize());
    }

    /** J21's other answer: a declined prompt comes back on the next resume; differing goods keep the order at pickup. */
    @Test
    public void aDeclinedPromptComesBackAndDifferingGoodsKeepTheOrderAtPickup() throws Exception {
        AppDriver app = new AppDriver();
        app.login("13900140004");
        JSONObject order = take(placeOrder("75"));
        // A load of 3 with a note that the goods differ; declining hides the prompt, and opening
        // another screen and coming back shows it again.
        post("/driver/load", null, "order_id", order.getString("id"), "weight", "3", "btw", "多了一箱");
        Activity follow = pushLatest(app);
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.btnDialogNo).performClick();
        assertFalse(prompt.isShowing());
        app.click(R.id.rightToolbarIcon);
        assertSame(follow, app.back());
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.btnDialogYes).performClick();
        Activity check = app.settle();
        assertEquals("3", text(check, R.id.tvVerifyWeight));
        // Cancelling the check returns to the follow screen with the taken-order title and cancel
        // button; the server records is_confirm 2 and keeps status 1.
        assertSame(follow, app.click(R.id.btnCancel));
        assertFalse(prompt.isShowing());
        assertEquals("司机接单", text(follow, R.id.toolbarTitle));
        assertEquals(View.VISIBLE, follow.findViewById(R.id.btnCancelOrder).getVisibility());
        JSONObject detail = post("/api/order/orderdetailwithcar", SPUtils.getInstance().getString("token"), "order_id",
                order.getString("id")).getJSONObject("data");
        assertEquals(2, detail.getJSONObject("recovery_info").getInt("is_confirm"));
        assertEquals(1, detail.getJSONObject("order_info").getInt("order_status"));
        post("/driver/cancel", null, "order_id", order.getString("id"), "reason_id", "2");
    }

    /** Pushes about an order the server doesn't show this member: its message, no driver, no prompt, no socket. */
    @Test
    public void pushesAboutAnUnknownOrderShowOnlyTheServersMessage() throws Exception {
        AppDriver app = new AppDriver();
        app.login("13900140005");
        // A type 1 push for an unknown id opens the follow screen showing only the server's toast:
        // no driver name, no SendDialog prompt, and getManager stays null.
        DriverTakeOrderActivity follow = (DriverTakeOrderActivity) push(app, 1, 999999);
        assertEquals("订单不存在", AppDriver.toast());
        assertEquals("", text(follow, R.id.tvTrueName));
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof SendDialog);
        }
        assertNull(follow.getManager());
        app.back();
        // A type 10 push for an unknown id opens the cancel notice with an empty mobile.
        Activity notice = push(app, 10, 999998);
        assertTrue(notice instanceof DriverCancelOrderActivity);
        assertEquals("订单不存在", AppDriver.toast());
        assertEquals("", text(notice, R.id.tvMobile));
    }

    /** A logistics order (push type 2, the driver took it): the company is shown and called, with no prompt. */
    @Test
    public void aLogisticsOrderShowsTheCompanyToCall() throws Exception {
        AppDriver app = new AppDriver();
        app.login("13900140006");
        String token = SPUtils.getInstance().getString("token");
        // order_type 1 with order_company 2 makes a logistics order; its id comes from the newest
        // entry of the member's order list of type 0.
        post("/api/order/order", token, "address", OrderJobTest.ADDRESS, "goods_type", "建材", "pay_type", "2",
                "total_fee", "300", "distance", "20", "weight", "2", "order_type", "1", "order_company", "2");
        JSONObject order = take(post("/api/order/memberorderlist", token, "p", "1", "num", "1", "type", "0")
                .getJSONArray("data").getJSONObject(0).getInt("id"));
        Activity follow = pushLatest(app);
        assertTrue(follow instanceof DriverTakeOrderActivity);
        // The call button is retitled, the driver's name hidden and the mobile shown; tapping
        // calls it through call, with no permission step, and no SendDialog prompt appears.
        assertEquals("联系物流公司", text(follow, R.id.btnCallDriver));
        assertEquals(View.GONE, follow.findViewById(R.id.tvTrueName).getVisibility());
        assertEquals(order.getString("mobile"), text(follow, R.id.tvMobile));
        assertEquals("tel:" + order.getString("mobile"), call(app, R.id.btnCallDriver).getDataString());
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof SendDialog);
        }
        post("/driver/cancel", null, "order_id", order.getString("id"), "reason_id", "4");
    }
}
