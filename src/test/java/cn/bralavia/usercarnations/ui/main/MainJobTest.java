/*
 * Robolectric tests that drive the main screen through AppDriver against a backend seeded with
 * ServerSetup; each test logs a fresh member in and then checks visible text, popups, dialogs,
 * toasts and started intents. Where a test breaks the server with ServerSetup.fail or changes its
 * version, it undoes the change in a finally block, so later steps and tests talk to a working
 * server again. The public helpers text, idle and rows are static, so any test can call them with
 * just a screen.
 */
package cn.bralavia.usercarnations.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.bralavia.usercarnations.AppDriver;
import cn.bralavia.usercarnations.R;
import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.server.ServerSetup;

/** J5 main shell, J6 identity switch, J7 update check, J8 message centre, J11 exit by double back. */
@RunWith(RobolectricTestRunner.class)
public class MainJobTest {

    /**
     * Returns "(hidden)" for a view that is INVISIBLE or GONE, so one assertEquals checks both
     * whether a view is shown and what it says.
     */
    public static String text(Activity screen, int id) {
        TextView view = screen.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "(hidden)";
    }

    public static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every task that falls due, so
        // delayed posts such as popup fades and the exit window fire in a fixed order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void shellShowsFourTabsWithTheirToolbarsBadgeAndIdentity() throws Exception {
        // The 3 messages are seeded before login, so the badge already reads "3" on the first tab.
        ServerSetup.messages(AppDriver.server().backend, "13900010101", 3);
        AppDriver app = new AppDriver();
        Activity main = app.login("13900010101");
        ViewPager pager = main.findViewById(R.id.tabViewPager);
        assertEquals(4, pager.getAdapter().getCount());
        String[] pages = {"HomeFragment", "OrderFragment", "ActiveFragment", "MineFragment"};
        int[] tabs = {R.id.rbHome, R.id.rbOrder, R.id.rbActive, R.id.rbMine};
        // These arrays are indexed by tab position: the title is shown only on the order and
        // active tabs, and the identity label and badge only on home and mine.
        String[] titles = {"(hidden)", "订单", "活动", "(hidden)"};
        String[] labels = {"个人货主", "(hidden)", "(hidden)", "个人货主"};
        String[] badges = {"3", "(hidden)", "(hidden)", "3"};
        // The visit ends back on tab 0, so leaving mine must restore the home toolbar, not just
        // set it the first time.
        for (int i : new int[]{0, 1, 2, 3, 0}) {
            app.click(tabs[i]);
            assertEquals(i, pager.getCurrentItem());
            // getItem may build a fresh fragment, so only its class name is compared, never the
            // instance.
            assertEquals(pages[i], ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getClass().getSimpleName());
            assertEquals(titles[i], text(main, R.id.toolbarTitle));
            assertEquals(labels[i], text(main, R.id.leftToolbarContent));
            assertEquals(badges[i], text(main, R.id.badgeView));
        }
        app.click(R.id.rbMine);
        // The default nickname ends in the mobile's last four digits, here "0101".
        assertEquals("用户0101", text(main, R.id.tvNickName));
        // the server's version is the app's: no update prompt
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void identitySwitchesThroughThePopupWhileTheScreenIsDimmed() throws Exception {
        AppDriver app = new AppDriver();
        Activity main = app.login("13900010102");
        View shade = main.findViewById(R.id.shade);
        // a new shipper belongs to no enterprise yet: the server refuses, the label stays
        assertEquals("您还没有加入企业", pick(app, R.id.tvCompany, shade));
        assertEquals("个人货主", text(main, R.id.leftToolbarContent));
        // joins enterprise 1 with the app's own call (the enterprise binding screen's), token and all
        assertEquals(1, RetrofitHelper.getInstance().getServer().bindEnterprise(1, 1).blockingFirst().getStatus());
        assertEquals("已切换为企业货主", pick(app, R.id.tvCompany, shade));
        assertEquals("企业货主", text(main, R.id.leftToolbarContent));
        // A switch to enterprise also writes the enterprise id into SPUtils under "company_id".
        assertEquals(1, SPUtils.getInstance().getInt("company_id"));
        // the label survives a tab change
        app.click(R.id.rbOrder);
        app.click(R.id.rbHome);
        assertEquals("企业货主", text(main, R.id.leftToolbarContent));
        // a failed request says so and leaves the identity as it was
        Runnable restore = ServerSetup.fail(AppDriver.server().backend, "/api/member/setcompany");
        try {
            assertTrue(pick(app, R.id.tvMine, shade).startsWith("HTTP 500"));
        } finally {
            restore.run();
        }
        // After the HTTP 500 the label must still show the enterprise identity, because a failed
        // request changes nothing.
        assertEquals("企业货主", text(main, R.id.leftToolbarContent));
        assertEquals("已切换为个人货主", pick(app, R.id.tvMine, shade));
        assertEquals("个人货主", text(main, R.id.leftToolbarContent));
        // picking the identity already held asks nothing
        int toasts = ShadowToast.shownToastCount();
        pick(app, R.id.tvMine, shade);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    /** Opens the identity popup (the screen dims), picks an item (it brightens); the toast shown. */
    private static String pick(AppDriver app, int item, View shade) throws Exception {
        app.click(R.id.leftToolbarContent);
        // The 300 ms idle lets the dimming finish before the shade is checked for alpha 0.7 within
        // 0.01.
        idle(300);
        assertEquals(View.VISIBLE, shade.getVisibility());
        assertEquals(0.7f, shade.getAlpha(), 0.01f);
        // The popup is taken as the latest one the application shadow recorded, which is the one
        // just opened by the label click.
        PopupWindow popup = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(item).performClick();
        // settle lets the identity request finish; the next 300 ms idle lets the popup close and
        // the shade go GONE.
        app.settle();
        idle(300);
        assertFalse(popup.isShowing());
        assertEquals(View.GONE, shade.getVisibility());
        return AppDriver.toast();
    }

    @Test
    public void anotherVersionOnTheServerOpensTheUpdatePrompt() throws Exception {
        AppDriver app = new AppDriver();
        // version returns the value it replaces; that value is put back in finally once login,
        // where the check runs, is over.
        String old = ServerSetup.version(AppDriver.server().backend, "1.1");
        try {
            app.login("13900010103");
        } finally {
            ServerSetup.version(AppDriver.server().backend, old);
        }
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof AlertDialog && prompt.isShowing());
        // The prompt's message is the change log the server sends, with its lines joined by
        // newline.
        assertEquals("1. 修复已知问题\n2. 优化下单流程", ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle(0) runs the tasks already posted by the button without moving the clock.
        idle(0);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The positive button opens the download by ACTION_VIEW at the server's base URL plus
        // "/files/app.apk".
        assertEquals(AppDriver.server().baseUrl() + "/files/app.apk", open.getDataString());
    }

    @Test
    public void messageCentreListsPagesAndReadingClearsTheBadge() throws Exception {
        // 12 messages give a first page of 10 and a second page of 2.
        ServerSetup.messages(AppDriver.server().backend, "13900010104", 12);
        AppDriver app = new AppDriver();
        Activity main = app.login("13900010104");
        assertEquals("12", text(main, R.id.badgeView));
        Activity messages = app.click(R.id.rightToolbarIcon);
        assertTrue(messages instanceof MessageActivity);
        assertEquals("消息中心", text(messages, R.id.toolbarTitle));
        RecyclerView list = rows(messages);
        assertEquals(10, list.getAdapter().getItemCount());
        // tvTitle is found on the first row, so the newest message, number 12, comes first.
        assertEquals("消息12", text(messages, R.id.tvTitle));
        // a page that fails is said so, and asked for again on the next pull
        Runnable restore = ServerSetup.fail(AppDriver.server().backend, "/api/message/getmessage");
        try {
            // The large scroll reaches the end of the list and asks for the next page, which fails
            // while restore has not run.
            list.scrollBy(0, 10000);
            app.settle();
            assertTrue(AppDriver.toast().startsWith("HTTP 500"));
        } finally {
            restore.run();
        }
        // The failed page adds no rows.
        assertEquals(10, list.getAdapter().getItemCount());
        // Scrolling back up first lets the next scroll to the bottom count as a new pull; without
        // it, no request would follow.
        list.scrollBy(0, -100); // the finger pulls up again
        list.scrollBy(0, 10000);
        app.settle();
        assertEquals(12, list.getAdapter().getItemCount());
        // the last page was empty: the list stays as it was
        list.scrollBy(0, 10000);
        app.settle();
        assertEquals(12, list.getAdapter().getItemCount());
        assertTrue(app.click(R.id.leftToolbarIcon) instanceof MainActivity);
        // Opening the message centre marks the messages read, so the badge on main is hidden on
        // return.
        assertEquals("(hidden)", text(main, R.id.badgeView));
    }

    /** The RecyclerView inside a screen's PullLoadMoreRecyclerView, laid out. */
    public static RecyclerView rows(Activity screen) {
        // The 100 ms idle lets the list lay out before its children are read.
        idle(100);
        android.view.ViewGroup pull = screen.findViewById(R.id.recyclerView);
        // The RecyclerView is the first child of the first child of the pull view; a change in
        // that nesting breaks this cast.
        return (RecyclerView) ((android.view.ViewGroup) pull.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        AppDriver app = new AppDriver();
        Activity main = app.login("13900010105");
        // Only ACTION_DOWN is sent, and that alone triggers the back handling in both presses.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        int toasts = ShadowToast.shownToastCount();
        main.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", AppDriver.toast());
        // the second chance ends after 2 s: the next press only warns again
        idle(2000);
        main.dispatchKeyEvent(back);
        // Both presses showed the warning, so the count rose by 2 and the activity kept running.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        // a second press within 2 s goes to the home screen, then System.exit. No home screen
        // resolves here and starts are checked, so that start throws before System.exit is reached.
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        assertNull(main.getPackageManager().resolveActivity(home, 0));
        // With checkActivities on, startActivity throws ActivityNotFoundException for an intent
        // that resolves to nothing.
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
        try {
            main.dispatchKeyEvent(back);
            fail("the second press must leave");
        } catch (ActivityNotFoundException e) {
            // The exception message is the intent's action, which shows it came from the home
            // intent built above.
            assertEquals(Intent.ACTION_MAIN, e.getMessage());
        }
    }
}
