/*
 * Robolectric tests drive the app through AppDriver against a test backend. One test walks the
 * find-car screen: the car type tabs, the length chips and typed lengths, the free drivers, a
 * type's details, and the hand-off to the confirm order screen. The other walks the logistics
 * company list, a company's details and reviews, favouriting, and the three-tab search. The row
 * and tap helpers, shared with other tests, build and bind a RecyclerView row straight from its
 * adapter, so any row can be read or clicked. ServerSetup.fail breaks one backend path and returns
 * a Runnable that undoes it, and every use runs that Runnable in a finally block.
 */
package cn.bralavia.usercarnations.ui.home.findcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.bralavia.usercarnations.AppDriver;
import cn.bralavia.usercarnations.R;
import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.model.FindCarDriverModel;
import cn.bralavia.usercarnations.server.ServerSetup;
import cn.bralavia.usercarnations.ui.adapter.MyFragmentPagerAdapter;
import cn.bralavia.usercarnations.ui.home.HomeJobTest;
import cn.bralavia.usercarnations.ui.home.confirmorder.ConfirmOrderActivity;
import cn.bralavia.usercarnations.ui.order.FollowOrderJobTest;

import java.lang.reflect.Field;

/** J16 choose a car type, a length and a driver (or a grab order); the type's details. J17 a logistics company. */
@RunWith(RobolectricTestRunner.class)
public class FindCarJobTest {
    /**
     * Runs after each test so a location that one test sets in this system property does not reach
     * the next test in the same JVM.
     */
    @After
    public void clearPosition() {
        System.clearProperty("baidu.location");
    }

    /** Binds row i of a recycler view and taps it. */
    public static Activity tap(AppDriver app, RecyclerView list, int i) throws Exception {
        // The click goes to a freshly bound view. A row that is off screen or not laid out can
        // still be tapped.
        row(list, i).performClick();
        // Returns whatever activity settle leaves, which is the newly started screen when the row
        // opens one.
        return app.settle();
    }

    /** Row i of a recycler view, bound as the screen shows it. */
    public static View row(RecyclerView list, int i) {
        // Creating a new holder, rather than taking one of the list's children, works for any
        // index below getItemCount.
        RecyclerView.Adapter adapter = list.getAdapter();
        // Asking for the item view type at i gives the right holder for adapters with several row
        // layouts.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    /**
     * The id must name a TextView inside v. A missing id ends in a NullPointerException, so the
     * test fails.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void chooseTypeLengthAndDriverThenGrabOrder() throws Exception {
        AppDriver app = new AppDriver();
        HomeJobTest.fillForm(app, "13900020004");
        // a failed type list or length list: the loading dialog goes, and a length can still be searched
        Runnable restore = ServerSetup.fail(AppDriver.server().backend, "/api/info/getcartypelist");
        // The finally block restores the type list path even when the click throws. Later tests
        // would otherwise meet a broken endpoint.
        try {
            app.click(R.id.btnUseCar);
        } finally {
            restore.run();
        }
        // The latest dialog is the loading dialog, and it must be closed after the failed request.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Goes back to the home form so the next click opens a new find screen, this time with
        // only the length list failing.
        app.back();
        restore = ServerSetup.fail(AppDriver.server().backend, "/api/info/getcarformats");
        Activity find;
        try {
            find = app.click(R.id.btnUseCar);
        } finally {
            restore.run();
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Page 0 of the type pager is the first car type. Its typed-length search must still work
        // without a length list.
        View first = ((ViewPager) find.findViewById(R.id.carTypeViewpager)).getChildAt(0);
        ((TextView) first.findViewById(R.id.etLength)).setText("2");
        first.findViewById(R.id.btnSearch).performClick();
        app.settle();
        // A typed length of 2 still comes back with a bulk, although the length list request
        // failed.
        assertEquals("2.2*1.2*1.1米", text(first, R.id.tvBulk));
        assertTrue(find instanceof FindCarActivity);
        // The car type list gives four tabs.
        assertEquals(4, ((TabLayout) find.findViewById(R.id.carTabLayout)).getTabCount());
        ViewPager pages = find.findViewById(R.id.carTypeViewpager);
        RecyclerView drivers = find.findViewById(R.id.driverRecyclerView);
        // other tests in this JVM may have given a driver an order: only free drivers are listed
        assertTrue(drivers.getAdapter().getItemCount() > 0);

        // each length chip of a type stands for its own format: the second one of 小货车 is 小货车(高栏)
        // (swiped on before 中面包车's lengths came: they still go to its own page)
        pages.setCurrentItem(1);
        pages.setCurrentItem(2);
        app.settle();
        // Page 1 was swiped past before its lengths arrived, yet it ends up with its own single
        // length chip.
        assertEquals(1, ((RecyclerView) pages.getChildAt(1).findViewById(R.id.lengthRecyclerView)).getAdapter().getItemCount());
        tap(app, (RecyclerView) pages.getChildAt(2).findViewById(R.id.lengthRecyclerView), 1);
        // The bulk shown belongs to the second format of page 2, not to its first format.
        assertEquals("5.2*2*2米", ((TextView) pages.getChildAt(2).findViewById(R.id.tvBulk)).getText().toString());
        StringBuilder shown = new StringBuilder(), free = new StringBuilder();
        // Binds every driver row and joins their numbers, so the comparison below checks both
        // which drivers are listed and their order.
        for (int i = 0; i < drivers.getAdapter().getItemCount(); i++) shown.append(text(row(drivers, i), R.id.tvNumber));
        // Asks the backend directly for the free drivers of format 5, the format of the chip just
        // tapped.
        for (FindCarDriverModel d : RetrofitHelper.getInstance().getServer().getCarList(null, "5").blockingFirst().getData()) free.append(d.getNumber());
        assertEquals(free.toString(), shown.toString());
        // Without choosing a driver, Next carries the format of the chosen chip, 5, to the next
        // screen.
        assertEquals(5, app.click(R.id.btnNext).getIntent().getIntExtra("formatId", 0));
        app.back();

        pages.setCurrentItem(3);
        app.settle();
        View page = pages.getChildAt(3);
        // The last car type has two length chips.
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.lengthRecyclerView)).getAdapter().getItemCount());
        page.findViewById(R.id.btnSearch).performClick();
        // Searching with an empty length field only shows this toast.
        assertEquals("请输入车辆长度", AppDriver.toast());
        ((TextView) page.findViewById(R.id.etLength)).setText("7.6");
        page.findViewById(R.id.btnSearch).performClick();
        app.settle();
        assertEquals("7.6*2.4*2.6米", ((TextView) page.findViewById(R.id.tvBulk)).getText().toString());
        // A typed length of 7.6 matches no free driver, so the driver list empties.
        assertEquals(0, drivers.getAdapter().getItemCount());
        tap(app, (RecyclerView) page.findViewById(R.id.lengthRecyclerView), 0);
        // Tapping chip 0 reloads the drivers for that chip's format, and one is free.
        assertEquals(1, drivers.getAdapter().getItemCount());

        // Tapping the page itself opens the type's details screen. Its banner pager holds two
        // images.
        page.performClick();
        Activity details = app.settle();
        assertTrue(details instanceof CarDetailsActivity);
        ViewGroup banner = details.findViewById(R.id.banner);
        assertEquals(2, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        app.back();

        Activity confirm = tap(app, drivers, 0);
        assertTrue(confirm instanceof ConfirmOrderActivity);
        Intent sent = confirm.getIntent();
        // A tapped driver row hands on the format of the last chip, 6, with that driver's car 205
        // and driver 105.
        assertEquals(6, sent.getIntExtra("formatId", 0));
        assertEquals(205, sent.getIntExtra("order_car", 0));
        assertEquals(105, sent.getIntExtra("order_driver", 0));
        assertEquals("家具", sent.getStringExtra("goodsType"));
        app.back();
        confirm = app.click(R.id.btnNext);
        // The default of -1 shows that the extra is present. Going on with no driver chosen sends
        // driver 0.
        assertEquals(0, confirm.getIntent().getIntExtra("order_driver", -1));
    }

    @Test
    public void findSearchAndInspectLogisticsCompaniesThenChooseOne() throws Exception {
        AppDriver app = new AppDriver();
        HomeJobTest.fillForm(app, "13900130001");
        // Switching the home form to logistics makes the same use-car button open the company list
        // instead of the car finder.
        app.click(R.id.radioFindLogistics);
        Activity find = app.click(R.id.btnUseCar);
        assertTrue(find instanceof FindLogisticsActivity);
        RecyclerView companies = find.findViewById(R.id.logisticsRecyclerView);
        // The first three rows are bound one by one, and their names are checked in list order.
        assertEquals("津顺物流|海河快运|北辰冷链", text(row(companies, 0), R.id.tvName) + "|"
                + text(row(companies, 1), R.id.tvName) + "|" + text(row(companies, 2), R.id.tvName));
        app.click(R.id.btnSubmit);
        // Submitting an empty search box only toasts.
        assertEquals("请输入物流公司名称", AppDriver.toast());

        // details: info, two of three reviews, favourite, call, all reviews
        Activity details = tap(app, companies, 0);
        assertTrue(details instanceof LogisticsDetailsActivity);
        // The root view holds the whole details layout, so the name, contact and review count are
        // all read from one view.
        View d = details.findViewById(R.id.tvName).getRootView();
        assertEquals("津顺物流|孙经理|评价数：3", text(d, R.id.tvName) + "|"
                + text(d, R.id.tvNickName) + "|" + text(d, R.id.tvAssess));
        // The company has three reviews, but the details screen shows two of them.
        assertEquals(2, ((ViewGroup) details.findViewById(R.id.llAssessContainer)).getChildCount());
        CheckBox collect = details.findViewById(R.id.cbCollect);
        // The checkbox is put in the pressed state, as a finger would leave it, before the click.
        collect.setPressed(true);
        collect.performClick();
        app.settle();
        // After favouriting, the toast confirms it and the checkbox text changes to the
        // unfavourite label.
        assertEquals("收藏成功|取消收藏", AppDriver.toast() + "|" + collect.getText());
        Intent call = FollowOrderJobTest.callAsked(app, R.id.btnCallMobile);
        // The call button asks for a direct call to the company's number.
        assertEquals(Intent.ACTION_CALL + " tel:13900001001", call.getAction() + " " + call.getData());
        Runnable restore = ServerSetup.fail(AppDriver.server().backend, "/api/company/companyassess");
        Activity assess;
        try {
            assess = app.click(R.id.tvMore);
        } finally {
            restore.run();
        }
        // a failed page stops the spinner
        assertFalse(((SwipeRefreshLayout) find(assess.findViewById(R.id.commentRecyclerView)).getParent()).isRefreshing());
        app.back();
        // Opens the reviews screen again after the failure, now against a working path.
        assess = app.click(R.id.tvMore);
        assertTrue(assess instanceof LogisticsAssessActivity);
        RecyclerView reviews = find(assess.findViewById(R.id.commentRecyclerView));
        assertEquals(3, reviews.getAdapter().getItemCount());
        // Row 2 is the third review, which the details screen did not show.
        assertEquals("比约定时间晚了半小时。", text(row(reviews, 2), R.id.tvContent));
        app.back();
        Activity confirm = app.click(R.id.btnOk);
        assertTrue(confirm instanceof ConfirmOrderActivity);
        // Choosing the company from its details sends company 1 and order type 1 to the confirm
        // screen.
        assertEquals(1, confirm.getIntent().getIntExtra("order_company", 0));
        assertEquals(1, confirm.getIntent().getIntExtra("order_type", 0));
        app.back();

        // search in three tabs: all, favourites, served; the chosen one is handed back
        app.type(R.id.searchContentEt, "天津");
        Activity search = app.click(R.id.btnSubmit);
        assertTrue(search instanceof SearchLogisticsActivity);
        ViewPager tabs = search.findViewById(R.id.searchViewPager);
        // For 天津 the tabs give all companies 3, favourites 1 (the company just favourited) and
        // served 0.
        assertEquals(3, count(tabs, 0));
        assertEquals(1, count(tabs, 1));
        assertEquals(0, count(tabs, 2));
        // a search runs in the tab shown
        TabLayout strip = search.findViewById(R.id.searchTypesTabLayout);
        strip.getTabAt(1).select();
        app.type(R.id.searchContentEt, "冷链");
        app.click(R.id.btnSubmit);
        // The new keyword ran only in the favourites tab, giving 0 there. The all tab still holds
        // its three results from 天津.
        assertEquals("0|3", count(tabs, 1) + "|" + count(tabs, 0));
        strip.getTabAt(0).select();
        app.click(R.id.btnSubmit);
        // Resubmitting in the all tab applies 冷链 there too and leaves one company.
        assertEquals(1, count(tabs, 0));
        // pulled to refresh: the same search again
        Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // Reads SwipeRefreshLayout's private listener, so the test can call it as a pull-down
        // gesture would.
        pulled.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(list(tabs, 0).getParent())).onRefresh();
        app.settle();
        assertEquals(1, count(tabs, 0));
        // Selecting the only result through its row checkbox is what Next then sends: company 3.
        row(list(tabs, 0), 0).findViewById(R.id.cbSelect).performClick();
        assertEquals("下一步", text(search.findViewById(R.id.btnNext).getRootView(), R.id.btnNext));
        confirm = app.click(R.id.btnNext);
        assertTrue(confirm instanceof ConfirmOrderActivity);
        assertEquals(3, confirm.getIntent().getIntExtra("order_company", 0));

        // unfavourite: the favourites tab no longer finds it
        app.back();
        details = tap(app, companies, 0);
        collect = details.findViewById(R.id.cbCollect);
        // The favourite made earlier in this test is still set when the details screen opens
        // again.
        assertTrue(collect.isChecked());
        collect.setPressed(true);
        collect.performClick();
        app.settle();
        // Unfavouriting toasts and puts back the favourite label.
        assertEquals("已取消收藏|收藏公司", AppDriver.toast() + "|" + collect.getText());
        app.back();
        app.type(R.id.searchContentEt, "天津");
        // A new search for 天津 now finds nothing in the favourites tab, index 1.
        assertEquals(0, count(app.click(R.id.btnSubmit).findViewById(R.id.searchViewPager), 1));
    }

    /**
     * Depth-first search in child order. It returns v itself when v is a RecyclerView, otherwise
     * the first one found below it, or null. A null or non-group view never enters the loop.
     */
    private static RecyclerView find(View v) {
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView found = find(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static RecyclerView list(ViewPager tabs, int tab) {
        MyFragmentPagerAdapter pages = (MyFragmentPagerAdapter) tabs.getAdapter();
        // Reads the view of the fragment that the pager adapter gives for the tab. That fragment
        // must already have a view, or find gets null and count fails.
        return find(pages.getItem(tab).getView());
    }

    private static int count(ViewPager tabs, int tab) {
        // The row count of the list in the given search tab.
        return list(tabs, tab).getAdapter().getItemCount();
    }
}
