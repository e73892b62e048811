/*
 * Drives the balance history screen end to end: a member logs in, gets a balance and pays orders
 * through the server's API, then the app walks from the mine tab to the wallet and on to the bill
 * screen, where the expense and recharge lists are read off their RecyclerViews. The helpers list,
 * spinning and rows search a view tree or read laid-out rows, and CollectJobTest and CouponJobTest
 * reuse list and spinning. The second test makes one page request fail and checks that a later
 * scroll asks for that page again.
 */
package cn.bralavia.usercarnations.ui.mine.balancebill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.bralavia.usercarnations.AppDriver;
import cn.bralavia.usercarnations.R;
import cn.bralavia.usercarnations.server.Ledger;
import cn.bralavia.usercarnations.server.ServerSetup;
import cn.bralavia.usercarnations.server.Wallets;

/**
 * J39: the balance history's expense and recharge tabs. The order is placed and paid from the
 * balance through the server's Java API (the balance given by test code); the lists are read on
 * the app's screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BalanceBillJobTest {

    /**
     * Depth-first search: returns v itself when it is a RecyclerView, otherwise the first one
     * found among its children in child order, or null when there is none; on a leaf that is not a
     * ViewGroup the loop never runs.
     */
    public static RecyclerView list(View v) {
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView found = list(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether the pull-to-refresh spinner of the list under v still turns. */
    public static boolean spinning(View v) {
        // Follows only the first child at each level, so the SwipeRefreshLayout must sit on that
        // first-child chain; a leaf on the way fails the ViewGroup cast, and an empty group yields
        // null, which fails on the next pass.
        while (!(v instanceof SwipeRefreshLayout)) {
            v = ((ViewGroup) v).getChildAt(0);
        }
        return ((SwipeRefreshLayout) v).isRefreshing();
    }

    /** The rows' name and price, as the list shows them. */
    static String rows(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        // Reads the attached child views, not the adapter's items, so only rows laid out on screen
        // appear, top to bottom, each as "name price;".
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.append(((TextView) row.findViewById(R.id.tvName)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.tvPrice)).getText()).append(';');
        }
        return out.toString();
    }

    /**
     * Places an order paid from the balance (pay_type 1, gateway money) and requires status 1; fee
     * is the decimal amount as text.
     */
    private static void order(String fee) throws Exception {
        assertEquals(1, Wallets.call("/api/order/order", "address", "{\"start\":\"天津\"}", "goods_type", "家具",
                "pay_type", "1", "gateway", "money", "total_fee", fee).get("status").getAsInt());
    }

    @Test
    public void orderPaidFromBalanceIsAnExpenseAndRechargesPage() throws Exception {
        AppDriver app = new AppDriver();
        app.login("13900060011");
        // Balance 100 minus the orders of 30 and 12.5 leaves 57.50, which the wallet must then
        // show.
        Ledger.setBalance("13900060011", 100);
        order("30");
        order("12.5");
        // Twelve recharges of 1 to 12 that nobody pays; the list puts the newest first, so its
        // first row is the pending +12.00.
        for (int i = 1; i <= 12; i++) {
            Wallets.call("/api/recharge/recharge", "total_fee", String.valueOf(i), "gateway", "alipay");
        }
        app.click(R.id.rbMine);
        app.click(R.id.llMyWallet);
        assertEquals("57.50", ((TextView) app.top().findViewById(R.id.tvCurrentMoney)).getText().toString());
        assertTrue(app.click(R.id.rightToolbarContent) instanceof BalanceBillActivity);

        RecyclerView expenses = list(app.top().findViewById(R.id.expendBillRecyclerView));
        // Expenses newest first: the 12.50 order above the 30.00 one.
        assertEquals("订单支付 -12.50;订单支付 -30.00;", rows(expenses));

        TabLayout tabs = app.top().findViewById(R.id.billTypesTabLayout);
        assertEquals("充值明细", tabs.getTabAt(1).getText());
        tabs.getTabAt(1).select();
        app.settle();
        RecyclerView recharges = list(app.top().findViewById(R.id.recyclerView));
        // The first page holds 10 of the 12 recharges; scrolling to the end loads the other 2.
        assertEquals(10, recharges.getAdapter().getItemCount());
        assertTrue(rows(recharges).startsWith("充值（待支付） +12.00;"));
        recharges.scrollBy(0, 100000);
        app.settle();
        assertEquals(12, recharges.getAdapter().getItemCount());
        // A further scroll past the end adds no duplicate or empty page: the count stays 12.
        recharges.scrollBy(0, 100000);
        app.settle();
        assertEquals(12, recharges.getAdapter().getItemCount());
    }

    @Test
    public void aPageThatFailedToLoadIsAskedForAgain() throws Exception {
        AppDriver app = new AppDriver();
        app.login("13900060012");
        Ledger.setBalance("13900060012", 100);
        // Twelve orders of 1 make twelve expenses, of which again only 10 come with the first
        // page.
        for (int i = 0; i < 12; i++) {
            order("1");
        }
        app.click(R.id.rbMine);
        app.click(R.id.llMyWallet);
        app.click(R.id.rightToolbarContent);
        RecyclerView expenses = list(app.top().findViewById(R.id.expendBillRecyclerView));
        assertEquals(10, expenses.getAdapter().getItemCount());
        // While the money-detail endpoint fails, the next page's request fails; restore runs in
        // finally so the failure cannot reach later steps.
        Runnable restore = ServerSetup.fail(AppDriver.server().backend, "/api/member/getmoneydetail");
        try {
            expenses.scrollBy(0, 100000);
            app.settle();
        } finally {
            restore.run();
        }
        // Scrolling up and back down must ask for the failed page once more, which now brings the
        // count to 12.
        expenses.scrollBy(0, -300);
        expenses.scrollBy(0, 100000);
        app.settle();
        assertEquals(12, expenses.getAdapter().getItemCount());
    }
}
