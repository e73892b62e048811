/*
 * Checks the goods-type chooser opened from the home form. A typed type and a type from the
 * server's grid each come back to the home button through a confirm dialog. Only the typed one is
 * kept in the goodsType preference set, and the chosen types appear as home shortcut tags.
 */
package cn.bralavia.usercarnations.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.bralavia.usercarnations.AppDriver;
import cn.bralavia.usercarnations.R;

/** J13 choose a goods type: server types, typed types kept in history, click counts as home shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class ChooseGoodsTypeJobTest {
    /**
     * Presses the positive button of the newest dialog, which must be a support AlertDialog, and
     * returns the top screen once the app has settled.
     */
    static Activity confirm(AppDriver app) throws Exception {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return app.settle();
    }

    static void tapGrid(Activity screen, int grid, int i) {
        GridView view = screen.findViewById(grid);
        // Asks the adapter for a fresh item view instead of a laid-out child, so the click reaches
        // whatever listener getView sets on tvGoodsType.
        view.getAdapter().getView(i, null, view).findViewById(R.id.tvGoodsType).performClick();
    }

    @Test
    public void typedAndListedTypesFillTheFormAndMakeTheShortcuts() throws Exception {
        AppDriver app = new AppDriver();
        Activity home = app.login("13900020002");
        assertEquals(View.GONE, home.findViewById(R.id.tvFirstTag).getVisibility());

        Activity choose = app.click(R.id.btnChooseType);
        assertTrue(choose instanceof ChooseGoodsTypeActivity);
        app.click(R.id.btnSubmit);
        assertEquals("请填写货物类别", AppDriver.toast());
        app.type(R.id.searchContentEt, "钢琴");
        app.click(R.id.btnSubmit);
        assertTrue(confirm(app) == home);
        assertEquals("钢琴", ((TextView) home.findViewById(R.id.btnChooseType)).getText().toString());
        assertTrue(SPUtils.getInstance().getStringSet("goodsType").contains("钢琴"));

        for (int round = 0; round < 2; round++) {
            choose = app.click(R.id.btnChooseType);
            // The server list holds eight types; its second one is chosen in both rounds, and
            // afterwards the history set still holds only the typed type.
            assertEquals(8, ((GridView) choose.findViewById(R.id.commonGoodsTypeGridView)).getAdapter().getCount());
            tapGrid(choose, R.id.commonGoodsTypeGridView, 1);
            confirm(app);
        }
        assertEquals("家具家电", ((TextView) home.findViewById(R.id.btnChooseType)).getText().toString());
        assertEquals(1, SPUtils.getInstance().getStringSet("goodsType").size());

        choose = app.click(R.id.btnChooseType);
        tapGrid(choose, R.id.historyGoodsTypeGridView, 0);
        ShadowDialog.getLatestDialog().dismiss();
        app.back();
        // After the history tap is dismissed and the chooser closed, the home tags show the
        // twice-chosen listed type first and the typed one second.
        TextView first = home.findViewById(R.id.tvFirstTag), second = home.findViewById(R.id.tvSecondTag);
        assertEquals("家具家电", first.getText().toString());
        assertEquals("钢琴", second.getText().toString());
        second.performClick();
        assertEquals("钢琴", ((TextView) home.findViewById(R.id.btnChooseType)).getText().toString());
    }
}
