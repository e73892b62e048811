package cn.bralavia.usercarnations.ui.home.picklocation;

import static cn.bralavia.usercarnations.ui.home.HomeJobTest.SHENZHEN;
import static cn.bralavia.usercarnations.ui.home.HomeJobTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.bralavia.usercarnations.AppDriver;
import cn.bralavia.usercarnations.R;
import cn.bralavia.usercarnations.model.CityEntity;
import cn.bralavia.usercarnations.widget.LetterListView;

/** J14 picking a place on the map (location, reverse geocode, place search) and choosing a city. */
@RunWith(RobolectricTestRunner.class)
public class PickLocationJobTest {
    @After
    public void clearPosition() {
        System.clearProperty("baidu.location");
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps row i of a list (ListView or GridView) of the screen and follows what it does. */
    static Activity tapItem(AppDriver app, AdapterView<?> list, int i) throws Exception {
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        return app.settle();
    }

    /** Answers the dialog the top screen shows with the given button. */
    static Activity answer(AppDriver app, int button) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        return app.settle();
    }

    /** Opens the map picker from a row of the home form. */
    static PickLocationActivity open(AppDriver app, int list) throws Exception {
        ((ViewGroup) app.top().findViewById(list)).getChildAt(0).performClick();
        return (PickLocationActivity) app.settle();
    }

    @Test
    public void pickAPlaceBySearchAndAnotherByChoosingItsCity() throws Exception {
        AppDriver app = new AppDriver();
        Activity home = app.login("13900110001");
        PickLocationActivity picker = open(app, R.id.sendContentView);
        assertEquals("杭州市", text(picker, R.id.tv_search_functionTv));
        String located = text(picker, R.id.tvTitle);
        picker.onEditTextFocusable();
        app.type(R.id.et_search_content, "西湖");
        app.settle();
        AdapterView<?> results = picker.findViewById(R.id.list_result);
        assertEquals(1, results.getAdapter().getCount());
        // a keyword's results do not move the map until one is tapped
        assertEquals(located, text(picker, R.id.tvTitle));
        tapItem(app, results, 0);
        assertEquals("西湖", text(picker, R.id.tvTitle));
        assertTrue(app.click(R.id.btnConfirmELM) == home);
        assertEquals("西湖", row(home, R.id.sendContentView, 0, R.id.tvTitle));
        assertEquals("浙江省杭州市西湖", row(home, R.id.sendContentView, 0, R.id.tvSnippet));
        assertEquals("浙江省,杭州市", row(home, R.id.sendContentView, 0, R.id.tvCity));

        picker = open(app, R.id.receiveContentView);
        Activity cities = app.click(R.id.rl_right_btn);
        assertTrue(cities instanceof PickCityActivity);
        app.type(R.id.searchContentEt, "xyz");
        assertEquals(View.VISIBLE, cities.findViewById(R.id.noSearchDataTv).getVisibility());
        app.type(R.id.searchContentEt, "ShenZ ");
        AdapterView<?> found = cities.findViewById(R.id.searchCityLv);
        assertEquals(View.VISIBLE, found.getVisibility());
        assertEquals(1, found.getAdapter().getCount());
        tapItem(app, found, 0);
        assertTrue(answer(app, DialogInterface.BUTTON_POSITIVE) == picker);
        assertEquals("深圳", text(picker, R.id.tv_search_functionTv));
        assertEquals("市政府", text(picker, R.id.tvTitle));
        app.click(R.id.btnConfirmELM);
        assertEquals("市政府", row(home, R.id.receiveContentView, 0, R.id.tvTitle));
        assertEquals("广东省,深圳市", row(home, R.id.receiveContentView, 0, R.id.tvCity));
        assertEquals(SHENZHEN, row(home, R.id.receiveContentView, 0, R.id.tvLocal));
    }

    /** Touches the letter index at the given letter's place (the index lists 定位, 热门, A to Z). */
    static void touch(LetterListView letters, int index) {
        float y = letters.getHeight() * (index + 0.5f) / 28;
        long now = SystemClock.uptimeMillis();
        letters.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        letters.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
    }

    @Test
    public void theCityListShowsTheLocatedCityJumpsByLetterAndReturnsOnlyAConfirmedCity() throws Exception {
        System.setProperty("baidu.location", SHENZHEN);
        AppDriver app = new AppDriver();
        app.login("13900110002");
        PickLocationActivity picker = open(app, R.id.sendContentView);
        Activity cities = app.click(R.id.rl_right_btn);
        AdapterView<?> all = cities.findViewById(R.id.totalCityLv);
        View location = all.getAdapter().getView(0, null, all);
        assertEquals("深圳市", ((TextView) location.findViewById(R.id.tvLocationCity)).getText().toString());
        // a hot city that the located one begins with is the current city: no dialog, a toast
        AdapterView<?> hot = all.getAdapter().getView(1, null, all).findViewById(R.id.gvHotCity);
        assertTrue(tapItem(app, hot, 3) == cities);
        assertEquals("当前定位城市深圳", AppDriver.toast());

        // letters: S scrolls to the first city under S, a letter without cities leaves the list where it is
        LetterListView letters = cities.findViewById(R.id.lettersLv);
        touch(letters, 20);
        app.settle();
        int s = all.getFirstVisiblePosition();
        assertEquals("S", ((CityEntity) all.getAdapter().getItem(s)).getKey());
        assertTrue(((CityEntity) all.getAdapter().getItem(s - 1)).getKey().compareTo("S") < 0);
        touch(letters, 22); // U
        app.settle();
        assertEquals(s, all.getFirstVisiblePosition());

        // another city asks first; cancelling keeps the list, an emptied search shows the whole list again
        tapItem(app, all, s);
        assertTrue(answer(app, DialogInterface.BUTTON_NEGATIVE) == cities);
        app.type(R.id.searchContentEt, "bj");
        app.type(R.id.searchContentEt, "");
        assertEquals(View.VISIBLE, all.getVisibility());
        assertEquals(View.GONE, cities.findViewById(R.id.searchCityLv).getVisibility());
        // leaving without a choice keeps the picker's city
        assertTrue(app.click(R.id.leftToolbarIcon) == picker);
        assertEquals("深圳市", text(picker, R.id.tv_search_functionTv));
    }
}
