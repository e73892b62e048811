/*
 * Places orders end to end and checks what the backend stored through Ledger. Each order starts
 * from the home form filled with HomeJobTest's helpers and goes through a car from FindCarActivity
 * or a company from FindLogisticsActivity to ConfirmOrderActivity and its sub-screens. JUnit
 * builds a new instance for each test, so each test gets its own AppDriver. Contact import reads
 * the AddressBook provider registered under the contacts authority, and goods photos are small
 * JPEGs written to the cache dir. A WeChat payment answer reaches WXPayEntryActivity through the
 * WeChat SDK's message channel.
 */
package cn.bralavia.usercarnations.ui.home.confirmorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import cn.bralavia.usercarnations.AppDriver;
import cn.bralavia.usercarnations.R;
import cn.bralavia.usercarnations.common.Contacts;
import cn.bralavia.usercarnations.server.Ledger;
import cn.bralavia.usercarnations.ui.home.HomeJobTest;
import cn.bralavia.usercarnations.ui.home.findcar.FindCarActivity;
import cn.bralavia.usercarnations.ui.home.findcar.FindCarJobTest;
import cn.bralavia.usercarnations.ui.home.findcar.FindLogisticsActivity;
import cn.bralavia.usercarnations.ui.main.MainActivity;
import cn.bralavia.usercarnations.wxapi.WXPayEntryActivity;

/**
 * J18 confirm and place an order, J19 pay it, J20 its price: each from the home form, through
 * FindCarActivity or FindLogisticsActivity to ConfirmOrderActivity, as the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfirmOrderJobTest {
    private final AppDriver app = new AppDriver();

    @After
    public void clearPosition() {
        System.clearProperty("baidu.location");
    }

    /** Fills the home form with the pay type given, takes a grab order and fills in the contacts. */
    private Activity confirm(int payType) throws Exception {
        HomeJobTest.fill(app);
        app.click(payType);
        assertTrue(app.click(R.id.btnUseCar) instanceof FindCarActivity);
        Activity a = app.click(R.id.btnNext);
        contacts();
        return a;
    }

    private void contacts() {
        // One receiver row per receive stop; row i gets a name and a phone both ending in i, the
        // phone being 11 digits only while i stays below 10.
        app.type(R.id.etPickName, "张三");
        app.type(R.id.etPickPhone, "13900130099");
        LinearLayout rows = app.top().findViewById(R.id.addReceiverPersonContentView);
        for (int i = 0; i < rows.getChildCount(); i++) {
            receiver(i, "收货" + i, "1390013008" + i);
        }
    }

    private void receiver(int row, String name, String phone) {
        // The row must exist: getChildAt returns null past the end and the lookup then throws.
        View v = ((LinearLayout) app.top().findViewById(R.id.addReceiverPersonContentView)).getChildAt(row);
        ((TextView) v.findViewById(R.id.etSendName)).setText(name);
        ((TextView) v.findViewById(R.id.etSendPhone)).setText(phone);
    }

    /** The device's address book: contact 7 and contact 8, each with its numbers as a phone shows them. */
    public static class AddressBook extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.getPathSegments().get(0).equals("contacts")) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
                c.addRow(new Object[]{uri.getLastPathSegment(), uri.getLastPathSegment().equals("7") ? "赵六" : "钱七"});
                return c;
            }
            // Each contact has a landline first and a mobile written with a space and a dash; the
            // selection is expected to end with the contact id. The stored order later holds the
            // mobile in digits only, so the import skips the landline and the formatting.
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            c.addRow(new Object[]{"010-1234567"});
            c.addRow(new Object[]{selection.endsWith("7") ? "139 0013-0077" : "139 0013-0088"});
            return c;
        }

        @Override
        public boolean onCreate() {
            // true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Taps a contact import button and picks a contact of the address book in the device's picker. */
    private void contact(View button, int id) throws Exception {
        // The import opens the system picker for a result; the test checks it asked with
        // ACTION_PICK and answers with the chosen contact's URI, which AddressBook then serves.
        button.performClick();
        app.settle();
        ShadowActivity top = shadowOf(app.top());
        Intent asked = top.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, asked.getAction());
        top.receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "" + id)));
        // Settling lets the screen read the contact and fill its fields.
        app.settle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static File photo(String name) throws Exception {
        // A 16 x 12 JPEG at quality 90 under the cache dir, replacing any file of that name.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** The stored fields of an order, joined by "|". */
    private static String fields(JsonObject o, String... keys) {
        // A key the object lacks is written as null, so fields({"a":1}, "a", "b") gives "1|null";
        // the separator is added once the builder already holds text.
        StringBuilder out = new StringBuilder();
        for (String key : keys) {
            out.append(out.length() == 0 ? "" : "|").append(o.has(key) ? o.get(key).getAsString() : "null");
        }
        return out.toString();
    }

    @Test
    public void carOrderFromTheHomeFormStoresEachValueAndGoingHomeResetsTheForm() throws Exception {
        String mobile = "13900130011";
        Activity home = HomeJobTest.fillForm(app, mobile);
        // A second receive stop in Guangzhou, after fill's Shenzhen one.
        app.click(R.id.btnAddReceiveAddress);
        HomeJobTest.pick(app, R.id.receiveContentView, 1, HomeJobTest.GUANGZHOU);
        // rbType_2 is stored as pay_type 2 below, and the remark typed next comes back prefilled
        // on the remark screen.
        app.click(R.id.rbType_2);
        app.type(R.id.tvBtw, "轻放");
        // Taps the first cell of the home goods grid and picks two photos; the order's thumbs
        // later hold two entries.
        FindCarJobTest.row((RecyclerView) home.findViewById(R.id.goodsGridView), 0).findViewById(R.id.ivImage).performClick();
        app.settle();
        app.pick(photo("goods1"), photo("goods2"));
        app.click(R.id.btnUseCar);
        // Taking the first driver opens ConfirmOrderActivity; its intent supplies the order_car,
        // order_driver and formatId the stored order must match.
        Activity a = FindCarJobTest.tap(app, (RecyclerView) app.top().findViewById(R.id.driverRecyclerView), 0);
        assertTrue(a instanceof ConfirmOrderActivity);
        Intent sent = a.getIntent();
        contacts();
        // Registered before the imports, which query the contacts authority.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        // Contact 7 fills the pick contact; contact 8 fills the second receiver row, whose phone
        // is overwritten further down.
        contact(a.findViewById(R.id.llImportPickFriend), 7);
        ViewGroup rows = a.findViewById(R.id.addReceiverPersonContentView);
        contact(rows.getChildAt(1).findViewById(R.id.llImportSendFriend), 8);
        String price = text(a, R.id.tvPrice);
        assertTrue(price, Double.parseDouble(price) > 0);

        // extra demands, ticked once and kept when opened again
        assertTrue(app.click(R.id.btnExtra) instanceof ExtraDemandActivity);
        // After cbCharge, cbReceipt and cbTrans are ticked, the stored order has charge, receipt
        // and need_trans at 1 and discharge, need_return and need_photo at 0.
        for (int box : new int[]{R.id.cbCharge, R.id.cbReceipt, R.id.cbTrans}) {
            ((CheckBox) app.top().findViewById(box)).setChecked(true);
        }
        app.click(R.id.btnSubmit);
        app.click(R.id.btnExtra);
        assertTrue(((CheckBox) app.top().findViewById(R.id.cbTrans)).isChecked());
        app.click(R.id.btnSubmit);
        assertTrue(app.click(R.id.btnRemark) instanceof OrderRemarkActivity);
        assertEquals("轻放", text(app.top(), R.id.etRemark));
        app.type(R.id.etRemark, "轻放，勿压");
        app.type(R.id.etPeople, "4");
        app.click(R.id.btnSubmit);
        assertTrue(app.click(R.id.btnGoodsPhoto) instanceof GoodsPhotoActivity);
        // The photo screen's grid holds three items after two photos were picked.
        assertEquals(3, ((RecyclerView) app.top().findViewById(R.id.goodsGridView)).getAdapter().getItemCount());
        app.click(R.id.btnSubmit);
        // The details screen's distance extra is the value the stored order must carry.
        Intent details = app.click(R.id.tvPriceDetails).getIntent();
        app.back();

        // A seven-digit receiver phone makes the submit fail with a toast and store no order.
        receiver(1, "钱七", "1390013");
        app.click(R.id.btnSubmit);
        assertEquals("收货人手机号格式有误", AppDriver.toast());
        assertEquals(0, Ledger.orders(mobile).size());
        receiver(1, "钱七", "13900130088");

        assertTrue(app.click(R.id.btnSubmit) instanceof CommitSuccessActivity);
        JsonObject o = Ledger.orders(mobile).get(0);
        JsonObject address = o.getAsJsonObject("address");
        // The pick fields come from contact 7, with the phone in digits, and from the send city
        // Hangzhou. The first receiver keeps its typed name; the second has the corrected name and
        // phone and the Guangzhou city.
        assertEquals("赵六|13900130077|杭州市|收货0|钱七|13900130088|广州市", fields(address, "pick_name", "pick_phone", "pick_city")
                + "|" + fields(address.getAsJsonArray("send").get(0).getAsJsonObject(), "send_name")
                + "|" + fields(address.getAsJsonArray("send").get(1).getAsJsonObject(), "send_name", "send_phone", "send_city"));
        // gateway and start_time are absent here, and order_company is 0 for a car order.
        // city_type 3 follows from receive cities other than Hangzhou, num is 1, size is the typed
        // 3 and total_fee equals the shown price.
        assertEquals("2|家具|2|null|2|[\"2 * 1 * 1\"]|1|" + details.getStringExtra("distance") + "|4|null|"
                        + sent.getIntExtra("order_car", 0) + "|0|轻放，勿压|1|1|0|1|0|0|3|" + sent.getIntExtra("order_driver", 0)
                        + "|" + sent.getIntExtra("formatId", 0) + "|1|3|" + price,
                fields(o, "order_type", "goods_type", "pay_type", "gateway", "weight", "bulk", "take_type", "distance",
                        "people", "start_time", "order_car", "order_company", "btw", "need_trans", "charge", "discharge",
                        "receipt", "need_return", "need_photo", "city_type", "order_driver", "format_id", "num", "size", "total_fee"));
        assertTrue(sent.getIntExtra("order_driver", 0) != 0 && sent.getIntExtra("order_car", 0) != 0);
        assertEquals(2, o.get("thumbs").getAsString().split(",").length);

        // Going home clears the stack down to MainActivity and resets the form: weight and remark
        // empty, goods grid back to one item.
        Activity main = app.click(R.id.btnGoHome);
        assertTrue(main instanceof MainActivity);
        assertEquals(1, app.stackSize());
        assertEquals("||1", text(main, R.id.tvWeight) + "|" + text(main, R.id.tvBtw) + "|"
                + ((RecyclerView) main.findViewById(R.id.goodsGridView)).getAdapter().getItemCount());
    }

    @Test
    public void logisticsOrderTakesTheRecommendedPriceAsAHintAndTheCustomPrice() throws Exception {
        String mobile = "13900130012";
        HomeJobTest.fillForm(app, mobile);
        // Chooses logistics and pay type rbType_3, stored as pay_type 3, then opens the
        // appointment time popup.
        app.click(R.id.radioFindLogistics);
        app.click(R.id.rbType_3);
        app.click(R.id.btnAppointmentCar);
        // With day 1, hour 9 and minute 3 picked, the stored start_time is the next day's date at
        // 09:30.
        View time = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((NumberPicker) time.findViewById(R.id.npDay)).setValue(1);
        ((NumberPicker) time.findViewById(R.id.npHour)).setValue(9);
        ((NumberPicker) time.findViewById(R.id.npMinute)).setValue(3);
        time.findViewById(R.id.tvTimeConfirm).performClick();
        Activity find = app.settle();
        assertTrue(find instanceof FindLogisticsActivity);
        RecyclerView companies = find.findViewById(R.id.logisticsRecyclerView);
        // Ticks the second company; the order stores order_company 2.
        FindCarJobTest.row(companies, 1).findViewById(R.id.cbSelect).performClick();
        Activity a = app.click(R.id.btnNext);
        assertTrue(a instanceof ConfirmOrderActivity);
        contacts();
        // A logistics order has no price details link; its price is set by hand against a
        // recommended tip.
        assertEquals(View.GONE, a.findViewById(R.id.tvPriceDetails).getVisibility());
        String tip = text(a, R.id.tvTipPrice);
        app.click(R.id.rbType_1);

        app.click(R.id.btnSubmit);
        assertEquals("金额必须大于0", AppDriver.toast());
        // Two rounds of the custom price dialog: an empty input gives the invalid-amount toast,
        // which is the toast still read after the loop, and 350.5 sets the shown price.
        for (String money : new String[]{"", "350.5"}) {
            app.click(R.id.ivCustomPrice);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((TextView) dialog.findViewById(R.id.etDialogInput)).setText(money);
            dialog.findViewById(R.id.btnDialogYes).performClick();
        }
        assertEquals("请输入有效的金额|350.5", AppDriver.toast() + "|" + text(a, R.id.tvPrice));
        assertTrue(app.click(R.id.btnSubmit) instanceof CommitSuccessActivity);

        JsonObject o = Ledger.orders(mobile).get(0);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 1);
        // The logistics order stores order_type 1, no car, driver or format, num 0, and total_fee
        // with two decimals, 350.50.
        assertEquals("1|3|2|2|" + new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(day.getTime()) + " 09:30|0|0|0|0|3|350.50|1",
                fields(o, "order_type", "pay_type", "order_company", "take_type", "start_time", "order_car",
                        "order_driver", "format_id", "num", "city_type", "total_fee", "is_member"));
        double km = Double.parseDouble(o.get("distance").getAsString());
        // The recommended price is 80 plus 3.5 per km over 10, never below 80: for 25 km, 80 + 15
        // × 3.5 = 132.50. Locale.US keeps the dot as the decimal mark.
        assertEquals(String.format(Locale.US, "[推荐价格：%.2f]", 80 + Math.max(0, km - 10) * 3.5), tip);
    }

    @Test
    public void priceDetailsOfNewAndPlacedOrderLeadToFeeAndHandlingStandards() throws Exception {
        app.login("13900130013");
        // A car order paid by rbType_2; its shown price is compared with both details screens.
        Activity a = confirm(R.id.rbType_2);
        String price = text(a, R.id.tvPrice);
        Activity details = app.click(R.id.tvPriceDetails);
        assertTrue(details instanceof PriceDetailsActivity);
        assertEquals(price, text(details, R.id.tvTotalFee));
        assertEquals("(小面包车)", text(details, R.id.tvName));
        // The details of this car type: start price 30.00 and, on the fee standard screen, 2.5 per
        // extra km.
        assertEquals("30.00", text(details, R.id.tvStartPrice));
        Activity fee = app.click(R.id.rightToolbarContent);
        assertTrue(fee instanceof FeeStandardActivity);
        assertEquals("超出部分 2.5 元/公里", text(fee, R.id.tvKmPrice));
        app.back();
        // Two backs return from the fee standard and details screens to the order.
        app.back();

        app.click(R.id.btnExtra);
        // The handling standards link sits on the extra demand screen; its submit returns to the
        // order.
        Activity take = app.click(R.id.tvTakeStandard);
        assertTrue(take instanceof TakeStandardActivity);
        assertEquals("(小面包车 - 1.8米)|40|90", text(take, R.id.tvName) + "|" + text(take, R.id.tvHalfPrice)
                + "|" + text(take, R.id.tvWholeTransPrice));
        app.back();
        app.click(R.id.btnSubmit);

        // Placing the order, then opening it from the success screen, gives the same total with
        // tvNum reading 0.
        app.click(R.id.btnSubmit);
        app.click(R.id.btnSeeOrder);
        details = app.click(R.id.btnPriceDetail);
        assertTrue(details instanceof PriceDetailsActivity);
        assertEquals(price, text(details, R.id.tvTotalFee));
        assertEquals("0", text(details, R.id.tvNum));
    }

    /** Chooses a way in the pay popup of the top screen and pays. */
    private Activity pay(int way) throws Exception {
        // The latest popup of the application must be the pay popup; checking a way, pressing pay
        // and settling returns the screen the app lands on.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((RadioButton) pop.findViewById(way)).setChecked(true);
        pop.findViewById(R.id.btnPay).performClick();
        return app.settle();
    }

    /** WeChat's answer to a payment, sent to the app's result screen as the WeChat app sends it. */
    private void wxResult(int errCode) throws Exception {
        // Fills a PayResp's bundle as the WeChat app would and addresses it to WXPayEntryActivity
        // in this package, with the app id in the content URI. It is sent through MMessageActV2,
        // which starts that activity, and settling runs it.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=" + Contacts.WX_APPID;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        app.settle();
    }

    @Test
    public void balanceIsDeductedByTheServerWhileWeChatAndAlipayLeaveTheOrderUnpaid() throws Exception {
        String mobile = "13900130014";
        app.login(mobile);
        // A balance of 1.00 is below the order's price, so the first balance payment is refused.
        Ledger.setBalance(mobile, 1);
        Activity a = confirm(R.id.rbType_1);
        double price = Double.parseDouble(text(a, R.id.tvPrice));
        app.click(R.id.btnSubmit);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        assertEquals("余额支付（可用余额：1.00元）", ((TextView) pop.getContentView().findViewById(R.id.rbPayBalance)).getText().toString());
        assertTrue(pay(R.id.rbPayBalance) instanceof ConfirmOrderActivity);
        assertEquals("余额不足，请先充值", AppDriver.toast());
        // A refused payment stores no order.
        assertEquals(0, Ledger.orders(mobile).size());

        Ledger.setBalance(mobile, 5000);
        assertTrue(pay(R.id.rbPayBalance) instanceof CommitSuccessActivity);
        // The server takes exactly the price from the balance and stores the order as paid from
        // money.
        assertEquals(5000 - price, Ledger.balance(mobile), 1e-6);
        assertEquals("money|1", fields(Ledger.orders(mobile).get(0), "gateway", "pay_status"));
        app.click(R.id.btnGoHome);

        confirm(R.id.rbType_1);
        app.click(R.id.btnSubmit);
        // Paying by WeChat keeps the confirm screen open until WeChat answers.
        assertTrue(pay(R.id.rbPayWeChat) instanceof ConfirmOrderActivity);
        // WeChat's answer (cancelled) reaches the app's result screen, which hands its code on
        wxResult(-2);
        // The cancel code -2 ends up in Contacts.WX_PAYCODE, and the confirm screen stays on top.
        assertEquals(-2, Contacts.WX_PAYCODE);
        assertTrue(app.top() instanceof ConfirmOrderActivity);
        assertTrue(pay(R.id.rbPayAlipay) instanceof ConfirmOrderActivity);
        // Waits 800 ms of real time; only after it does settling bring the app back to
        // MainActivity with the payment failure toast.
        Thread.sleep(800);
        assertTrue(app.settle() instanceof MainActivity);
        assertEquals("支付失败，请取消订单后重新下单", AppDriver.toast());
        List<JsonObject> orders = Ledger.orders(mobile);
        // Each pay attempt stored its own order: index 0 is the balance order, 1 the WeChat one
        // and 2 the Alipay one, both unpaid, and the balance is left untouched.
        assertEquals("wxpay|0 alipay|0", fields(orders.get(1), "gateway", "pay_status") + " " + fields(orders.get(2), "gateway", "pay_status"));
        assertEquals(5000 - price, Ledger.balance(mobile), 1e-6);
    }
}
