/*
 * Tests the favourites screen's two tabs: drivers added by mobile number through an input dialog,
 * and logistics companies chosen on a search screen. Each test logs in a fresh member and opens
 * the screen from the mine tab through collect. Rows are read from the list's attached children
 * after the main looper's clock is advanced, deletion is a hand-built press and release on a row's
 * delete button, and the server's favourite list is queried afterwards to check that the deletions
 * reached it.
 */
package cn.bralavia.usercarnations.ui.mine.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.bralavia.usercarnations.AppDriver;
import cn.bralavia.usercarnations.R;
import cn.bralavia.usercarnations.server.ServerSetup;
import cn.bralavia.usercarnations.server.Wallets;
import cn.bralavia.usercarnations.ui.mine.balancebill.BalanceBillJobTest;

/** J41 favourite drivers and J42 favourite logistics companies, on MyCollectActivity's two tabs. */
@RunWith(RobolectricTestRunner.class)
public class CollectJobTest {

    /**
     * Every test starts here: log in, open the mine tab, tap the favourites entry, and require the
     * favourites screen on top.
     */
    private static AppDriver collect(String mobile) throws Exception {
        AppDriver app = new AppDriver();
        app.login(mobile);
        app.click(R.id.rbMine);
        assertTrue(app.click(R.id.llMyCollect) instanceof MyCollectActivity);
        return app;
    }

    /** The text of one view of each row, top to bottom. */
    private static String rows(AppDriver app, int listId, int textId) {
        // Advancing the main looper by one second lets pending layout and item animations end, so
        // a removed row is no longer among the children.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list's layout and animations
        RecyclerView list = app.top().findViewById(listId);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append(((TextView) list.getChildAt(i).findViewById(textId)).getText()).append(';');
        }
        return out.toString();
    }

    /** A finger's press and release on the delete button of a row. */
    private static void delete(AppDriver app, int listId, int row) throws Exception {
        // row indexes the attached children, so it is the on-screen position, not the adapter
        // position.
        View button = ((RecyclerView) app.top().findViewById(listId)).getChildAt(row).findViewById(R.id.btnDelete);
        long t = SystemClock.uptimeMillis();
        // Both events share downTime t; the release comes 80 ms later and 2 px away, a short tap
        // that goes through the button's own touch handling.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 7, 6, 0));
        app.settle();
    }

    private static String addDriver(AppDriver app, String mobile) throws Exception {
        // The toolbar's right-hand text opens the input dialog, which is then taken as the latest
        // shown dialog.
        app.click(R.id.rightToolbarContent);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etDialogInput)).setText(mobile);
        dialog.findViewById(R.id.btnDialogYes).performClick();
        app.settle();
        // The dialog must close on every answer, found or not, and the toast is returned for the
        // caller to compare.
        assertTrue(!dialog.isShowing());
        return AppDriver.toast();
    }

    private static int favourites(String type) throws Exception {
        // Counts the server's favourites of one type; the tests use "1" for drivers and "2" for
        // companies.
        return Wallets.call("/api/favorite/getlist", "type", type).getAsJsonArray("data").size();
    }

    @Test
    public void driversAddedByMobileListedAndDeleted() throws Exception {
        AppDriver app = collect("13900060031");
        assertEquals("添加司机", ((TextView) app.top().findViewById(R.id.rightToolbarContent)).getText());
        // Adds a driver, tries an unknown number, adds a number padded with spaces, which still
        // matches, and repeats the first; exactly two rows result.
        assertEquals("收藏成功", addDriver(app, "13800000101"));
        assertEquals("没有找到该手机号的司机", addDriver(app, "13800009999"));
        assertEquals("收藏成功", addDriver(app, " 13800000103 "));
        assertEquals("已经收藏过了", addDriver(app, "13800000101"));
        assertEquals("张海涛;王建国;", rows(app, R.id.collectDriverRecyclerView, R.id.tvTrueName));

        // Deleting row 0 twice empties both the list and the server's driver favourites.
        delete(app, R.id.collectDriverRecyclerView, 0);
        assertEquals("已取消收藏", AppDriver.toast());
        assertEquals("王建国;", rows(app, R.id.collectDriverRecyclerView, R.id.tvTrueName));
        delete(app, R.id.collectDriverRecyclerView, 0);
        assertEquals("", rows(app, R.id.collectDriverRecyclerView, R.id.tvTrueName));
        assertEquals(0, favourites("1"));
    }

    @Test
    public void companiesSearchedAddedListedAndDeleted() throws Exception {
        AppDriver app = collect("13900060032");
        ((TabLayout) app.top().findViewById(R.id.collectTypesTabLayout)).getTabAt(1).select();
        app.settle();
        assertEquals("添加公司", ((TextView) app.top().findViewById(R.id.rightToolbarContent)).getText());
        // With the company list endpoint failing, the search screen still opens and its refresh
        // spinner must have stopped.
        Runnable restore = ServerSetup.fail(AppDriver.server().backend, "/api/company/getlist");
        try {
            assertTrue(app.click(R.id.rightToolbarContent) instanceof EnterpriseCollectActivity);
            assertFalse(BalanceBillJobTest.spinning(app.top().findViewById(R.id.recyclerView)));
        } finally {
            restore.run();
        }
        app.back();
        // The third search repeats the first, so that pass takes the duplicate branch; each
        // search, padded with spaces, must find exactly one company, whose checkbox is then
        // ticked.
        String[] searches = {"冷链", "海河", "冷链"};
        for (int i = 0; i < searches.length; i++) {
            assertTrue(app.click(R.id.rightToolbarContent) instanceof EnterpriseCollectActivity);
            app.click(R.id.btnCollect);
            // Tapping collect with nothing chosen only shows a toast.
            assertEquals("请选择需要收藏的企业", AppDriver.toast());
            app.type(R.id.searchContentEt, " " + searches[i] + " ");
            app.click(R.id.btnSearch);
            RecyclerView found = BalanceBillJobTest.list(app.top().findViewById(R.id.recyclerView));
            assertEquals(1, found.getChildCount());
            found.getChildAt(0).findViewById(R.id.cbName).performClick();
            // The first two passes add a company and return to the favourites screen; the third
            // meets the duplicate.
            if (i < 2) {
                assertTrue(app.click(R.id.btnCollect) instanceof MyCollectActivity);
                assertEquals("收藏成功", AppDriver.toast());
            } else {
                // a company already in the favourites: the server's answer, and the screen stays
                assertTrue(app.click(R.id.btnCollect) instanceof EnterpriseCollectActivity);
                assertEquals("已经收藏过了", AppDriver.toast());
                // a new search drops the choice made in the old list
                app.type(R.id.searchContentEt, "海河");
                app.click(R.id.btnSearch);
                app.click(R.id.btnCollect);
                assertEquals("请选择需要收藏的企业", AppDriver.toast());
                app.back();
            }
        }
        // Both companies are listed; deleting row 1 leaves one, and the server's count agrees.
        assertEquals("海河快运;北辰冷链;", rows(app, R.id.collectLogisticsRecyclerView, R.id.tvLogisticsName));

        delete(app, R.id.collectLogisticsRecyclerView, 1);
        assertEquals("海河快运;", rows(app, R.id.collectLogisticsRecyclerView, R.id.tvLogisticsName));
        assertEquals(1, favourites("2"));
    }
}
