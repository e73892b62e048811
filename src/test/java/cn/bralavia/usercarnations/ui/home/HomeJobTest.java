/*
 * Tests the home shipping form and holds the helpers other tests use to fill it. pick opens the
 * map picker from a row of a send or receive list and confirms it, with the position taken from
 * the baidu.location system property. fill and fillForm build the one-stop order used elsewhere.
 * The property is cleared after each test so a position can't carry into the next one.
 */
package cn.bralavia.usercarnations.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.bralavia.usercarnations.AppDriver;
import cn.bralavia.usercarnations.R;
import cn.bralavia.usercarnations.ui.home.findcar.FindCarActivity;
import cn.bralavia.usercarnations.ui.home.picklocation.PickLocationActivity;

/** J12 the home shipping form, with J14's map picker returning each address. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {
    /**
     * Latitude,longitude strings for baidu.location; the picker then reports the cities the tests
     * expect for them.
     */
    public static final String SHENZHEN = "22.5431,114.0579", GUANGZHOU = "23.1291,113.2644";

    @After
    public void clearPosition() {
        System.clearProperty("baidu.location");
    }

    /** Taps row i of a send/receive list and confirms the map picker at the given position. */
    public static Activity pick(AppDriver app, int list, int i, String position) throws Exception {
        // A null position keeps whatever the property holds; with nothing set, the pick lands in
        // Hangzhou, as the send row shows.
        if (position != null) {
            System.setProperty("baidu.location", position);
        }
        ((ViewGroup) app.top().findViewById(list)).getChildAt(i).performClick();
        assertTrue(app.settle() instanceof PickLocationActivity);
        return app.click(R.id.btnConfirmELM);
    }

    public static String row(Activity home, int list, int i, int field) {
        return ((TextView) ((ViewGroup) home.findViewById(list)).getChildAt(i).findViewById(field)).getText().toString();
    }

    /** Logs in and fills the home form with one stop (Hangzhou to Shenzhen), ready to submit. */
    public static Activity fillForm(AppDriver app, String mobile) throws Exception {
        app.login(mobile);
        return fill(app);
    }

    /** Fills the home form of the logged-in app (on MainActivity) with that stop. */
    public static Activity fill(AppDriver app) throws Exception {
        // Taken before the picks, which open and close the picker screen on top of it.
        Activity home = app.top();
        pick(app, R.id.sendContentView, 0, null);
        pick(app, R.id.receiveContentView, 0, SHENZHEN);
        app.type(R.id.btnChooseType, "家具");
        app.type(R.id.tvWeight, "2");
        app.type(R.id.tvSize, "3");
        // Only the first spec row is filled, by setting its three fields directly rather than
        // through AppDriver.
        android.view.View spec = ((ViewGroup) home.findViewById(R.id.specContentView)).getChildAt(0);
        ((TextView) spec.findViewById(R.id.etLength)).setText("2");
        ((TextView) spec.findViewById(R.id.etWidth)).setText("1");
        ((TextView) spec.findViewById(R.id.etHeight)).setText("1");
        return home;
    }

    @Test
    public void fillTheFormWithTwoStopsAndGoOnToFindACar() throws Exception {
        AppDriver app = new AppDriver();
        Activity home = app.login("13900020001");
        app.click(R.id.btnUseCar);
        // An empty form is stopped at its first check, the send address.
        assertEquals("请选择发货地址", AppDriver.toast());

        pick(app, R.id.sendContentView, 0, null);
        assertEquals("浙江省,杭州市", row(home, R.id.sendContentView, 0, R.id.tvCity));
        pick(app, R.id.receiveContentView, 0, SHENZHEN);
        // three receive rows; the middle one is cleared, then the last one is picked
        app.click(R.id.btnAddReceiveAddress);
        app.click(R.id.btnAddReceiveAddress);
        ViewGroup receive = home.findViewById(R.id.receiveContentView);
        receive.getChildAt(1).findViewById(R.id.btnClear).performClick();
        assertEquals(2, receive.getChildCount());
        pick(app, R.id.receiveContentView, 1, GUANGZHOU);
        assertEquals("广东省,广州市", row(home, R.id.receiveContentView, 1, R.id.tvCity));
        assertEquals("广东省,深圳市", row(home, R.id.receiveContentView, 0, R.id.tvCity));

        app.type(R.id.btnChooseType, "家具");
        app.type(R.id.tvWeight, "2");
        app.type(R.id.tvSize, "3");
        ViewGroup spec = home.findViewById(R.id.specContentView);
        ((TextView) spec.getChildAt(0).findViewById(R.id.etLength)).setText("2");
        // With only the length set the spec is incomplete, and the submit is rejected with a
        // toast.
        app.click(R.id.btnUseCar);
        assertEquals("请填写完整的货物规格", AppDriver.toast());
        ((TextView) spec.getChildAt(0).findViewById(R.id.etWidth)).setText("1");
        ((TextView) spec.getChildAt(0).findViewById(R.id.etHeight)).setText("1.5");

        Activity findCar = app.click(R.id.btnUseCar);
        assertTrue(findCar instanceof FindCarActivity);
        Intent sent = findCar.getIntent();
        assertEquals(2, sent.getIntExtra("order_type", 0));
        assertEquals(1, sent.getIntExtra("pay_type", 0));
        // city_type is 3 while the receive stops lie in cities other than the send city, and 1 in
        // the last step, where the only stop is in Hangzhou too; bulk lists each spec row as
        // length * width * height.
        assertEquals(3, sent.getIntExtra("city_type", 0));
        assertEquals("[\"2 * 1 * 1.5\"]", sent.getStringExtra("bulk"));
        String address = sent.getStringExtra("address");
        // The address JSON names the receive cities send_city and the send city pick_city; passing
        // it as the message prints it when the check fails.
        assertTrue(address, address.contains("\"send_city\":\"深圳市\"") && address.contains("\"send_city\":\"广州市\""));
        assertTrue(address, address.contains("\"pick_city\":\"杭州市\""));

        // the Guangzhou row cleared and the Shenzhen one picked again in Hangzhou: same city
        assertTrue(app.back() == home);
        receive.getChildAt(1).findViewById(R.id.btnClear).performClick();
        // With the property cleared the picker falls back to Hangzhou, the send city.
        System.clearProperty("baidu.location");
        pick(app, R.id.receiveContentView, 0, null);
        assertEquals(1, app.click(R.id.btnUseCar).getIntent().getIntExtra("city_type", 0));
    }
}
