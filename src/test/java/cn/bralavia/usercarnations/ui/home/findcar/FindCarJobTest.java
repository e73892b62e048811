package cn.bralavia.usercarnations.ui.home.findcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.bralavia.usercarnations.AppDriver;
import cn.bralavia.usercarnations.R;
import cn.bralavia.usercarnations.ui.home.HomeJobTest;
import cn.bralavia.usercarnations.ui.home.confirmorder.ConfirmOrderActivity;

/** J16 choose a car type, a length and a driver (or a grab order); the type's details. */
@RunWith(RobolectricTestRunner.class)
public class FindCarJobTest {
    @After
    public void clearPosition() {
        System.clearProperty("baidu.location");
    }

    /** Binds row i of a recycler view and taps it. */
    static Activity tap(AppDriver app, RecyclerView list, int i) throws Exception {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        holder.itemView.performClick();
        return app.settle();
    }

    @Test
    public void chooseTypeLengthAndDriverThenGrabOrder() throws Exception {
        AppDriver app = new AppDriver();
        HomeJobTest.fillForm(app, "13900020004");
        Activity find = app.click(R.id.btnUseCar);
        assertTrue(find instanceof FindCarActivity);
        assertEquals(4, ((TabLayout) find.findViewById(R.id.carTabLayout)).getTabCount());
        ViewPager pages = find.findViewById(R.id.carTypeViewpager);
        RecyclerView drivers = find.findViewById(R.id.driverRecyclerView);
        // other tests in this JVM may have given a driver an order: only free drivers are listed
        assertTrue(drivers.getAdapter().getItemCount() > 0);

        pages.setCurrentItem(3);
        app.settle();
        View page = pages.getChildAt(3);
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.lengthRecyclerView)).getAdapter().getItemCount());
        page.findViewById(R.id.btnSearch).performClick();
        assertEquals("请输入车辆长度", AppDriver.toast());
        ((TextView) page.findViewById(R.id.etLength)).setText("7.6");
        page.findViewById(R.id.btnSearch).performClick();
        app.settle();
        assertEquals("7.6*2.4*2.6米", ((TextView) page.findViewById(R.id.tvBulk)).getText().toString());
        assertEquals(0, drivers.getAdapter().getItemCount());
        tap(app, (RecyclerView) page.findViewById(R.id.lengthRecyclerView), 0);
        assertEquals(1, drivers.getAdapter().getItemCount());

        page.performClick();
        Activity details = app.settle();
        assertTrue(details instanceof CarDetailsActivity);
        ViewGroup banner = details.findViewById(R.id.banner);
        assertEquals(2, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        app.back();

        Activity confirm = tap(app, drivers, 0);
        assertTrue(confirm instanceof ConfirmOrderActivity);
        Intent sent = confirm.getIntent();
        assertEquals(6, sent.getIntExtra("formatId", 0));
        assertEquals(205, sent.getIntExtra("order_car", 0));
        assertEquals(105, sent.getIntExtra("order_driver", 0));
        assertEquals("家具", sent.getStringExtra("goodsType"));
        app.back();
        confirm = app.click(R.id.btnNext);
        assertEquals(0, confirm.getIntent().getIntExtra("order_driver", -1));
    }
}
