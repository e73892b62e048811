/*
 * Logs in, opens the promotions tab and checks that each of its two rows opens ActiveInfoActivity
 * with that row's title, start time and WebView body, returning to MainActivity by the toolbar's
 * back icon.
 */
package cn.bralavia.usercarnations.ui.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.bralavia.usercarnations.AppDriver;
import cn.bralavia.usercarnations.R;
import cn.bralavia.usercarnations.ui.main.MainActivity;
import cn.bralavia.usercarnations.ui.main.MainJobTest;

/** J9 promotions: the third tab lists them, a tap opens the details. */
@RunWith(RobolectricTestRunner.class)
public class ActiveJobTest {

    @Test
    public void promotionsTabListsThemAndATapOpensTheDetails() throws Exception {
        AppDriver app = new AppDriver();
        app.login("13900010201");
        Activity main = app.click(R.id.rbActive);
        RecyclerView list = MainJobTest.rows(main);
        assertEquals(2, list.getChildCount());
        String[] titles = {"新用户首单立减", "货车专享优惠"};
        String[] codes = {"NEW10", "TRUCK20"};
        // Row 1 is visited before row 0; titles, codes and the expected day are all indexed by
        // row, day 01 for row 0 and day 10 for row 1.
        for (int i : new int[]{1, 0}) {
            assertEquals(titles[i], ((TextView) list.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
            list.getChildAt(i).performClick();
            Activity info = app.settle();
            assertTrue(info instanceof ActiveInfoActivity);
            assertEquals(titles[i], MainJobTest.text(info, R.id.tvTitle));
            assertEquals("2024-05-" + (i == 0 ? "01" : "10") + " 09:00:00", MainJobTest.text(info, R.id.tvTime));
            assertTrue(shadowOf((WebView) info.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains(codes[i]));
            // Going back to MainActivity keeps the same list in place for the next round's tap.
            assertTrue(app.click(R.id.leftToolbarIcon) instanceof MainActivity);
        }
    }
}
