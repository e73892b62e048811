/*
 * Drives the logged-in app with hand-built push broadcasts and checks which screen each one leads
 * to. A received notification in the foreground goes through the tip screen, whose confirm opens
 * the target and whose cancel leaves the screen below; after home() it opens the target straight
 * over the main screen. An opened notification picks the target or a tab of the main screen, and
 * empty payloads, types with no screen and custom messages change nothing. Each test logs in with
 * its own mobile so the server's state for one test does not reach another.
 */
package cn.bralavia.usercarnations.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.bralavia.usercarnations.AppDriver;
import cn.bralavia.usercarnations.R;
import cn.bralavia.usercarnations.base.ShowTipActivity;
import cn.bralavia.usercarnations.ui.main.MainActivity;
import cn.bralavia.usercarnations.ui.main.MainJobTest;
import cn.bralavia.usercarnations.ui.mine.coupon.MyCouponActivity;
import cn.bralavia.usercarnations.ui.order.DriverTakeOrderActivity;
import cn.bralavia.usercarnations.ui.order.OrderCompleteActivity;
import cn.bralavia.usercarnations.ui.order.cancel.DriverCancelOrderActivity;
import cn.bralavia.usercarnations.ui.order.error.OrderErrorActivity;
import cn.jpush.android.api.JPushInterface;

/** J10 push: the JPush broadcasts reach PushReceiver, which opens the screen for each push type. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    /** The broadcast the push service sends for a notification; the driver then follows what it opened. */
    private static Activity push(AppDriver app, String action, String extra) throws Exception {
        // The action plus the app's package name as category make up the broadcast; the payload
        // rides under JPush's extra key, and settle then opens whatever screen the receiver
        // started.
        Intent intent = new Intent(action).addCategory(RuntimeEnvironment.getApplication().getPackageName());
        RuntimeEnvironment.getApplication().sendBroadcast(intent.putExtra(JPushInterface.EXTRA_EXTRA, extra));
        return app.settle();
    }

    private static Activity received(AppDriver app, int type, int id) throws Exception {
        // Type 2 and id 77 give the payload {"info_type":2,"id":77}.
        return push(app, JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"info_type\":" + type + ",\"id\":" + id + "}");
    }

    @Test
    public void inTheForegroundAPushShowsATipThatLeadsToItsScreen() throws Exception {
        AppDriver app = new AppDriver();
        Activity main = app.login("13900010301");
        Activity tip = received(app, 2, 77);
        assertTrue(tip instanceof ShowTipActivity);
        assertEquals("司机已接单，请查看订单", MainJobTest.text(tip, R.id.tvTip));
        Activity order = app.click(R.id.btnConfirm);
        assertTrue(order instanceof DriverTakeOrderActivity);
        assertEquals(77, order.getIntent().getIntExtra("id", 0));
        // The default true in the lookup makes this fail if the tip's target sets isVerify to true
        // or leaves it out.
        assertEquals(false, order.getIntent().getBooleanExtra("isVerify", true));
        // the order screen's own message icon opens the message centre
        assertEquals("MessageActivity", app.click(R.id.rightToolbarIcon).getClass().getSimpleName());

        // Paired by index with types: 5 leads to the completed-order screen, 8 and 9 both to the
        // error screen, 10 to the driver-cancel screen, with ids 80 to 83.
        Class<?>[] targets = {OrderCompleteActivity.class, OrderErrorActivity.class, OrderErrorActivity.class, DriverCancelOrderActivity.class};
        int[] types = {5, 8, 9, 10};
        for (int i = 0; i < types.length; i++) {
            tip = received(app, types[i], 80 + i);
            assertTrue(tip instanceof ShowTipActivity);
            assertSame(targets[i], app.click(R.id.btnConfirm).getClass());
            assertEquals(80 + i, app.top().getIntent().getIntExtra("id", 0));
        }
        // a tip can be dismissed: the screen below stays
        Activity below = app.top();
        received(app, 1, 90);
        // Cancel on the tip for type 1 returns to the very same activity instance that was on top.
        assertSame(below, app.click(R.id.btnCancel));
    }

    @Test
    public void inTheBackgroundAPushOpensItsScreenOverMain() throws Exception {
        AppDriver app = new AppDriver();
        app.login("13900010302");
        // Unlike the foreground case, type 1 here opens the taken-order screen directly, and only
        // type 1 carries isVerify true.
        int[] types = {1, 2, 5, 8, 9, 10};
        Class<?>[] targets = {DriverTakeOrderActivity.class, DriverTakeOrderActivity.class, OrderCompleteActivity.class,
                OrderErrorActivity.class, OrderErrorActivity.class, DriverCancelOrderActivity.class};
        for (int i = 0; i < types.length; i++) {
            app.home();
            Activity opened = received(app, types[i], 60 + i);
            assertSame(targets[i], opened.getClass());
            assertEquals(60 + i, opened.getIntent().getIntExtra("id", 0));
            assertEquals(types[i] == 1, opened.getIntent().getBooleanExtra("isVerify", false));
            // Main plus the target: the pushed screen is not stacked on top of anything else.
            assertEquals(2, app.stackSize());
            // Going back to main before the next round makes every round start from the same
            // one-screen stack.
            assertTrue(app.back() instanceof MainActivity);
        }
    }

    @Test
    public void aTappedNotificationOpensItsTarget() throws Exception {
        AppDriver app = new AppDriver();
        Activity main = app.login("13900010303");
        String opened = JPushInterface.ACTION_NOTIFICATION_OPENED;
        // Type 3 keeps the main screen on top and moves its pager to the page at index 2.
        assertSame(main, push(app, opened, "{\"info_type\":3,\"id\":0}"));
        assertEquals(2, ((ViewPager) main.findViewById(R.id.tabViewPager)).getCurrentItem());
        assertTrue(push(app, opened, "{\"info_type\":4,\"id\":0}") instanceof MyCouponActivity);
        app.back();
        Activity error = push(app, opened, "{\"info_type\":8,\"id\":51}");
        assertTrue(error instanceof OrderErrorActivity);
        assertEquals(51, error.getIntent().getIntExtra("id", 0));
        app.back();
        // a type without its own screen, e.g. 1 once it was handled on arrival, opens the main screen
        assertSame(main, push(app, opened, "{\"info_type\":1,\"id\":52}"));
        assertEquals(1, app.stackSize());
    }

    @Test
    public void emptyPayloadsAndTypesWithoutAScreenDoNothing() throws Exception {
        AppDriver app = new AppDriver();
        Activity main = app.login("13900010304");
        // An empty string, the text "null" and a missing extra are each tried with both the
        // received and the opened action.
        for (String extra : new String[]{"", "null", null}) {
            assertSame(main, push(app, JPushInterface.ACTION_NOTIFICATION_RECEIVED, extra));
            assertSame(main, push(app, JPushInterface.ACTION_NOTIFICATION_OPENED, extra));
        }
        // Type 6 has no screen, so a received notification of that type leaves main on top.
        assertSame(main, received(app, 6, 1));
        // A custom message with a payload that would open a tip as a notification is ignored.
        assertSame(main, push(app, JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"info_type\":2,\"id\":1}"));
        assertEquals(1, app.stackSize());
    }
}
