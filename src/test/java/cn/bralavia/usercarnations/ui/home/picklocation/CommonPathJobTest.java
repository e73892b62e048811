/*
 * Robolectric tests of saved routes, driven through AppDriver. One test adds, edits, deletes and
 * finally chooses a route that fills the home form. Another loads pages of the route list after
 * failed requests. A third binds the route adapter by hand. The tapRow helper binds each row in
 * turn until it finds the name, then clicks the whole row or one button in it. The addRoute helper
 * opens the add screen, picks both ends through HomeJobTest.pick, names the route and submits. It
 * expects to land back on the route list.
 */
package cn.bralavia.usercarnations.ui.home.picklocation;

import static cn.bralavia.usercarnations.ui.home.HomeJobTest.GUANGZHOU;
import static cn.bralavia.usercarnations.ui.home.HomeJobTest.SHENZHEN;
import static cn.bralavia.usercarnations.ui.home.HomeJobTest.pick;
import static cn.bralavia.usercarnations.ui.home.HomeJobTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.bralavia.usercarnations.AppDriver;
import cn.bralavia.usercarnations.R;
import cn.bralavia.usercarnations.model.AddressModel;
import cn.bralavia.usercarnations.server.ServerSetup;
import cn.bralavia.usercarnations.ui.adapter.AddressRecyclerViewAdapter;
import cn.bralavia.usercarnations.ui.main.MainJobTest;

/** J15 saved routes: add, edit (keeps the start point), delete, and choose one from the map picker. */
@RunWith(RobolectricTestRunner.class)
public class CommonPathJobTest {
    /**
     * Clears the location that a test may set, before the next test in the JVM runs.
     */
    @After
    public void clearPosition() {
        System.clearProperty("baidu.location");
    }

    /**
     * The route list is a PullLoadMoreRecyclerView, and its adapter holds the rows.
     */
    static RecyclerView.Adapter<RecyclerView.ViewHolder> list(Activity screen) {
        return ((PullLoadMoreRecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter();
    }

    /** Binds the route row with the given name and taps the view with the given id in it (0: the row). */
    static Activity tapRow(AppDriver app, String name, int id) throws Exception {
        // Reads the adapter of whatever screen is on top when called.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list(app.top());
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Every row is built with view type 0.
            RecyclerView.ViewHolder holder = adapter.createViewHolder((ViewGroup) app.top().findViewById(R.id.recyclerView), 0);
            adapter.bindViewHolder(holder, i);
            // The first row whose name matches wins, so duplicate names resolve to the earlier
            // row.
            if (((TextView) holder.itemView.findViewById(R.id.tvName)).getText().toString().equals(name)) {
                (id == 0 ? holder.itemView : holder.itemView.findViewById(id)).performClick();
                return app.settle();
            }
        }
        // Reached only when no bound row carries the name.
        throw new AssertionError("no route " + name);
    }

    static void addRoute(AppDriver app, String name, String from, String to) throws Exception {
        assertTrue(app.click(R.id.btnAddPath) instanceof AddCommonPathActivity);
        pick(app, R.id.sendContentView, 0, from);
        pick(app, R.id.receiveContentView, 0, to);
        app.type(R.id.etName, name);
        // Submitting a complete route returns to the route list.
        assertTrue(app.click(R.id.btnSubmit) instanceof CommonPathActivity);
    }

    @Test
    public void addEditDeleteAndChooseARouteForTheHomeForm() throws Exception {
        AppDriver app = new AppDriver();
        Activity home = app.login("13900020003");
        ((ViewGroup) home.findViewById(R.id.sendContentView)).getChildAt(0).performClick();
        PickLocationActivity picker = (PickLocationActivity) app.settle();
        picker.onEditTextFocusable();
        picker.findViewById(R.id.commonroute_layout).performClick();
        Activity paths = app.settle();
        // This user starts with no saved routes.
        assertEquals(0, list(paths).getItemCount());

        app.click(R.id.btnAddPath);
        app.click(R.id.btnSubmit);
        // Submitting with no start chosen only toasts, and going back drops the unfinished add
        // screen.
        assertEquals("请选择发货地址", AppDriver.toast());
        app.back();
        // A route added with no start given still gets one: the edit screen below finds a start
        // filled, and the home form later shows 浙江省,杭州市.
        addRoute(app, "杭深", null, SHENZHEN);
        addRoute(app, "广深", GUANGZHOU, SHENZHEN);
        // Both routes are saved and listed.
        assertEquals(2, list(paths).getItemCount());

        // The toolbar action is clicked before the edit and delete buttons in the rows are used,
        // and again before a row is tapped to choose it.
        app.click(R.id.rightToolbarContent);
        Activity edit = tapRow(app, "杭深", R.id.btnEdit);
        assertTrue(edit instanceof AddCommonPathActivity);
        // Editing opens with the saved start point already filled in.
        assertFalse(row(edit, R.id.sendContentView, 0, R.id.tvLocal).isEmpty());
        app.type(R.id.etName, "杭州到深圳");
        app.click(R.id.btnSubmit);
        tapRow(app, "广深", R.id.btnDelete);
        // Deleting 广深 leaves only the renamed route.
        assertEquals(1, list(paths).getItemCount());
        app.click(R.id.rightToolbarContent);

        // Choosing a route returns to the same home screen instance and fills both its ends.
        assertTrue(tapRow(app, "杭州到深圳", 0) == home);
        assertEquals("浙江省,杭州市", row(home, R.id.sendContentView, 0, R.id.tvCity));
        assertEquals("广东省,深圳市", row(home, R.id.receiveContentView, 0, R.id.tvCity));

    }

    /** A failed first page stops the spinner; a page that fails to load is asked for again by the next load more. */
    @Test
    public void aFailedPageIsLoadedAgain() throws Exception {
        AppDriver app = new AppDriver();
        app.login("13900020004");
        app.click(R.id.rbMine);
        Runnable restore = ServerSetup.fail(AppDriver.server().backend, "/api/address/getaddresslist");
        Activity paths = app.click(R.id.llMyAddress);
        RecyclerView rows = MainJobTest.rows(paths);
        try {
            // With the first page failed, the refresh spinner must not be left turning.
            assertFalse(((SwipeRefreshLayout) rows.getParent()).isRefreshing());
        } finally {
            restore.run();
        }
        // Adds 11 routes, one more than the first page holds.
        for (int i = 0; i < 11; i++) {
            addRoute(app, "路线" + i, null, SHENZHEN);
        }
        // The first page shows 10 rows. The 11th can only come through a second page.
        assertEquals(10, MainJobTest.rows(paths).getAdapter().getItemCount());
        restore = ServerSetup.fail(AppDriver.server().backend, "/api/address/getaddresslist");
        try {
            // Scrolling to the end asks for the next page while the endpoint is failing.
            rows.scrollBy(0, 10000);
            app.settle();
        } finally {
            restore.run();
        }
        // Scrolls up and back down, so the list asks for more once again.
        rows.scrollBy(0, -10000);
        rows.scrollBy(0, 10000);
        app.settle();
        // The second request now brings the 11th route, so the page that failed is not skipped.
        assertEquals(11, rows.getAdapter().getItemCount());
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void aRowBoundAgainAfterANextPageShowsEachFurtherStopOnce() {
        // One route with a single pick address and two send entries.
        String route = "[{\"address\":{\"pick_address\":[\"a\",\"b\"],\"send\":[{\"send_address\":[\"c\",\"d\"]},{\"send_address\":[\"e\",\"f\"]}]}}]";
        java.lang.reflect.Type type = new TypeToken<java.util.List<AddressModel>>() { }.getType();
        // The adapter inflates its rows from the application context, wrapped in the app theme.
        AddressRecyclerViewAdapter adapter = new AddressRecyclerViewAdapter(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme), null);
        adapter.setData(new Gson().fromJson(route, type));
        // setData followed by addMoreItem gives two identical items, the second arriving as a next
        // page.
        adapter.addMoreItem(new Gson().fromJson(route, type));
        // The raw type lets the test call onCreateViewHolder and onBindViewHolder with a plain
        // ViewHolder.
        RecyclerView.Adapter raw = adapter;
        RecyclerView.ViewHolder holder = raw.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        raw.onBindViewHolder(holder, 0);
        // The same holder is bound for item 0 and then for item 1, as a recycled row would be.
        raw.onBindViewHolder(holder, 1);
        // After both binds the receive container holds one child. The second bind does not add
        // views on top of the first.
        assertEquals(1, ((ViewGroup) holder.itemView.findViewById(R.id.receiveContentView)).getChildCount());
    }
}
