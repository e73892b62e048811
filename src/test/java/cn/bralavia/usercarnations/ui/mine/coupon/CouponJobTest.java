/*
 * Tests the coupons screen: opening it from the wallet while its list fails to load, redeeming
 * codes typed into its search field, reaching it from an opened-notification broadcast, and
 * binding its adapter directly to check a recycled row. redeem types a code, submits it and
 * returns the toast; names reads the tvName of each attached row through BalanceBillJobTest.list.
 */
package cn.bralavia.usercarnations.ui.mine.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.bralavia.usercarnations.AppDriver;
import cn.bralavia.usercarnations.R;
import cn.bralavia.usercarnations.model.CouponModel;
import cn.bralavia.usercarnations.server.ServerSetup;
import cn.bralavia.usercarnations.server.Wallets;
import cn.bralavia.usercarnations.ui.adapter.CouponRecyclerViewAdapter;
import cn.bralavia.usercarnations.ui.mine.balancebill.BalanceBillJobTest;
import cn.jpush.android.api.JPushInterface;

/** J40: my coupons, from the wallet and from a coupon push; codes redeemed once. */
@RunWith(RobolectricTestRunner.class)
public class CouponJobTest {

    /**
     * Returns the toast shown after submitting, so each code's outcome can be compared in turn.
     */
    private static String redeem(AppDriver app, String code) throws Exception {
        app.type(R.id.searchContentEt, code);
        app.click(R.id.btnSubmit);
        return AppDriver.toast();
    }

    private static String names(AppDriver app) {
        RecyclerView list = BalanceBillJobTest.list(app.top().findViewById(R.id.recyclerView));
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append(((TextView) list.getChildAt(i).findViewById(R.id.tvName)).getText()).append(';');
        }
        return out.toString();
    }

    @Test
    public void codesRedeemedOnceAndListed() throws Exception {
        AppDriver app = new AppDriver();
        app.login("13900060021");
        app.click(R.id.rbMine);
        app.click(R.id.llMyWallet);
        // a list that fails to load stops its spinner
        Runnable restore = ServerSetup.fail(AppDriver.server().backend, "/api/coupon/getlist");
        try {
            assertTrue(app.click(R.id.llBtnCoupon) instanceof MyCouponActivity);
            assertFalse(BalanceBillJobTest.spinning(app.top().findViewById(R.id.recyclerView)));
        } finally {
            restore.run();
        }
        // After the failed load the list stays empty.
        assertEquals("", names(app));

        // Spaces alone count as no code, while a code padded with spaces still redeems.
        assertEquals("请输入兑换码", redeem(app, "  "));
        assertEquals("兑换成功", redeem(app, "NEW10"));
        assertEquals("兑换成功", redeem(app, " truck20 "));
        // Two redemptions give two rows; the used, unknown and expired codes that follow leave the
        // list unchanged.
        assertEquals("货车专享券;新用户立减券;", names(app));
        assertEquals("该兑换码已使用", redeem(app, "NEW10"));
        assertEquals("兑换码无效", redeem(app, "NOPE99"));
        assertEquals("兑换码已过期", redeem(app, "OLD5"));
        assertEquals("货车专享券;新用户立减券;", names(app));
    }

    @Test
    public void openedCouponPushShowsMyCoupons() throws Exception {
        AppDriver app = new AppDriver();
        app.login("13900060022");
        // The coupon is received through the API beforehand, so the screen the push opens has one
        // row.
        Wallets.call("/api/coupon/receive", "code", "NEW10");
        // An opened-notification broadcast addressed to the app's package, with info_type 4 in its
        // extra, must bring up the coupons screen.
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"info_type\":4,\"id\":0}");
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        assertTrue(app.settle() instanceof MyCouponActivity);
        assertEquals("新用户立减券;", names(app));
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void aReusedRowOfAnOverdueCouponShowsAValidOneAsAFreshRowDoes() {
        // The adapter gets two coupons parsed from JSON, the first overdue and the second valid;
        // the themed context lets the row layout inflate.
        RecyclerView.Adapter raw = new CouponRecyclerViewAdapter(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme),
                new Gson().fromJson("[{\"is_overdue\":1},{\"is_overdue\":0}]", new TypeToken<java.util.List<CouponModel>>() { }.getType()));
        RecyclerView.ViewHolder fresh = raw.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        RecyclerView.ViewHolder reused = raw.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        // fresh is bound only to the valid coupon, while reused is bound to the overdue one and
        // then to the valid one, as a recycled row would be; every checked text colour and the
        // background colour must then match.
        raw.onBindViewHolder(fresh, 1);
        raw.onBindViewHolder(reused, 0);
        raw.onBindViewHolder(reused, 1);
        for (int id : new int[]{R.id.tvName, R.id.tvSalePrice, R.id.tvTag, R.id.tvDeadline, R.id.tvTagText}) {
            assertEquals(((TextView) fresh.itemView.findViewById(id)).getCurrentTextColor(),
                    ((TextView) reused.itemView.findViewById(id)).getCurrentTextColor());
        }
        // Both row backgrounds must be ColorDrawables, or the casts throw ClassCastException.
        assertEquals(((ColorDrawable) fresh.itemView.getBackground()).getColor(), ((ColorDrawable) reused.itemView.getBackground()).getColor());
    }
}
