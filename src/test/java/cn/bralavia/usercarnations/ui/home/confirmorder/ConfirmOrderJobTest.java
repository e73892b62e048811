package cn.bralavia.usercarnations.ui.home.confirmorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cn.bralavia.usercarnations.AppDriver;
import cn.bralavia.usercarnations.R;
import cn.bralavia.usercarnations.server.Ledger;
import cn.bralavia.usercarnations.ui.main.MainActivity;

/**
 * J18 confirm and place an order, J19 pay it. ConfirmOrderActivity is started after the real login
 * with the extras that the home form and FindCarActivity (grab order, format 1) hand on.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfirmOrderJobTest {
    private final AppDriver app = new AppDriver();

    private static final String ADDRESS = "{\"pick_province\":\"广东省\",\"pick_city\":\"深圳市\","
            + "\"pick_local\":\"22.5400,114.0500\",\"pick_address\":[\"福田站\",\"深南大道\"],\"send\":["
            + "{\"send_province\":\"广东省\",\"send_city\":\"深圳市\",\"send_local\":\"22.5400,114.1000\",\"send_address\":[\"罗湖站\",\"人民南路\"]},"
            + "{\"send_province\":\"广东省\",\"send_city\":\"深圳市\",\"send_local\":\"22.6000,114.1000\",\"send_address\":[\"布吉站\",\"龙岗大道\"]}]}";

    private Activity confirm(int payType, ArrayList<LocalMedia> photos) throws Exception {
        Intent intent = new Intent(app.top(), ConfirmOrderActivity.class)
                .putExtra("order_type", 2).putExtra("pay_type", payType).putExtra("address", ADDRESS)
                .putExtra("goodsType", "家具").putExtra("weight", "120").putExtra("bulk", "[\"1 * 1 * 1\"]")
                .putExtra("size", "1.0").putExtra("btw", "轻放").putExtra("paths", photos)
                .putExtra("city_type", 1).putExtra("formatId", 1).putExtra("order_car", 0).putExtra("order_driver", 0);
        app.top().startActivity(intent);
        Activity a = app.settle();
        app.type(R.id.etPickName, "张三");
        app.type(R.id.etPickPhone, "13900030099");
        receiver(0, "李四", "13900030098");
        receiver(1, "王五", "13900030097");
        return a;
    }

    private void receiver(int row, String name, String phone) {
        View v = ((LinearLayout) app.top().findViewById(R.id.addReceiverPersonContentView)).getChildAt(row);
        ((TextView) v.findViewById(R.id.etSendName)).setText(name);
        ((TextView) v.findViewById(R.id.etSendPhone)).setText(phone);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static LocalMedia photo(String name) throws Exception {
        File f = File.createTempFile("goods" + name, ".jpg");
        Files.write(f.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        return new LocalMedia(f.getPath(), "image/jpeg");
    }

    @Test
    public void confirmWithExtrasRemarkAndPhotosPlacesTheOrderAndGoingHomeResetsTheForm() throws Exception {
        String mobile = "13900030001";
        app.login(mobile);
        app.type(R.id.tvWeight, "99");
        ArrayList<LocalMedia> photos = new ArrayList<>();
        photos.add(photo("a"));
        photos.add(photo("b"));
        Activity a = confirm(2, photos);
        assertTrue(a instanceof ConfirmOrderActivity);
        String price = text(a, R.id.tvPrice);
        assertTrue(price, Double.parseDouble(price) > 0);
        assertEquals(2, ((LinearLayout) a.findViewById(R.id.addReceiverPersonContentView)).getChildCount());
        assertEquals("布吉站", ((TextView) ((LinearLayout) a.findViewById(R.id.addReceiverPersonContentView))
                .getChildAt(1).findViewById(R.id.etSendAddress)).getText().toString());

        assertTrue(app.click(R.id.btnExtra) instanceof ExtraDemandActivity);
        ((CheckBox) app.top().findViewById(R.id.cbCharge)).setChecked(true);
        ((CheckBox) app.top().findViewById(R.id.cbReturn)).setChecked(true);
        ((CheckBox) app.top().findViewById(R.id.cbTrans)).setChecked(true);
        app.click(R.id.btnSubmit);
        assertTrue(app.click(R.id.btnRemark) instanceof OrderRemarkActivity);
        assertEquals("轻放", text(app.top(), R.id.etRemark));
        app.type(R.id.etRemark, "轻放，勿压");
        app.type(R.id.etPeople, "2");
        app.click(R.id.btnSubmit);
        assertTrue(app.click(R.id.btnGoodsPhoto) instanceof GoodsPhotoActivity);
        assertTrue(app.click(R.id.btnSubmit) instanceof ConfirmOrderActivity);

        receiver(1, "王五", "1390003");
        app.click(R.id.btnSubmit);
        assertEquals("收货人手机号格式有误", AppDriver.toast());
        assertEquals(0, Ledger.orders(mobile).size());
        receiver(1, "王五", "13900030097");

        assertTrue(app.click(R.id.btnSubmit) instanceof CommitSuccessActivity);
        List<JsonObject> orders = Ledger.orders(mobile);
        assertEquals(1, orders.size());
        JsonObject o = orders.get(0);
        assertEquals("李四", o.getAsJsonObject("address").getAsJsonArray("send").get(0).getAsJsonObject().get("send_name").getAsString());
        assertEquals("张三", o.getAsJsonObject("address").get("pick_name").getAsString());
        assertEquals("家具|2|0|120|[\"1 * 1 * 1\"]|1|1|1|1|1|1|2|1.0|" + price + "|轻放，勿压|2|1|0|1|0|0",
                String.join("|", s(o, "goods_type"), s(o, "order_type"), s(o, "order_car"), s(o, "weight"), s(o, "bulk"),
                        s(o, "charge"), s(o, "need_return"), s(o, "need_trans"), s(o, "city_type"), s(o, "format_id"),
                        s(o, "num"), s(o, "pay_type"), s(o, "size"), s(o, "total_fee"), s(o, "btw"), s(o, "people"),
                        s(o, "take_type"), s(o, "discharge"), s(o, "need_return"), s(o, "need_photo"), s(o, "pay_status")));
        assertEquals(2, o.get("thumbs").getAsString().split(",").length);
        assertEquals(text(a, R.id.tvPrice), price);

        Activity main = app.click(R.id.btnGoHome);
        assertTrue(main instanceof MainActivity);
        assertEquals(1, app.stackSize());
        assertEquals("", text(main, R.id.tvWeight));
    }

    @Test
    public void priceDetailsOfNewAndPlacedOrderLeadToFeeAndHandlingStandards() throws Exception {
        String mobile = "13900030003";
        app.login(mobile);
        Activity a = confirm(2, new ArrayList<>());
        String price = text(a, R.id.tvPrice);
        Activity details = app.click(R.id.tvPriceDetails);
        assertTrue(details instanceof PriceDetailsActivity);
        assertEquals(price, text(details, R.id.tvTotalFee));
        assertEquals("(小面包车)", text(details, R.id.tvName));
        assertEquals("30.00", text(details, R.id.tvStartPrice));
        Activity fee = app.click(R.id.rightToolbarContent);
        assertTrue(fee instanceof FeeStandardActivity);
        assertEquals("超出部分 2.5 元/公里", text(fee, R.id.tvKmPrice));
        app.back();
        app.back();

        app.click(R.id.btnExtra);
        Activity take = app.click(R.id.tvTakeStandard);
        assertTrue(take instanceof TakeStandardActivity);
        assertEquals("(小面包车 - 1.8米)|40|90", text(take, R.id.tvName) + "|" + text(take, R.id.tvHalfPrice)
                + "|" + text(take, R.id.tvWholeTransPrice));
        app.back();
        app.click(R.id.btnSubmit);

        app.click(R.id.btnSubmit);
        app.click(R.id.btnSeeOrder);
        details = app.click(R.id.btnPriceDetail);
        assertTrue(details instanceof PriceDetailsActivity);
        assertEquals(price, text(details, R.id.tvTotalFee));
        assertEquals("1", text(details, R.id.tvNum));
    }

    /** Chooses a way in the pay popup of the top screen and pays. */
    private Activity pay(int way) throws Exception {
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((RadioButton) pop.findViewById(way)).setChecked(true);
        pop.findViewById(R.id.btnPay).performClick();
        return app.settle();
    }

    @Test
    public void balanceIsDeductedByTheServerWhileWeChatAndAlipayLeaveTheOrderUnpaid() throws Exception {
        String mobile = "13900030002";
        app.login(mobile);
        Ledger.setBalance(mobile, 1);
        Activity a = confirm(1, new ArrayList<>());
        double price = Double.parseDouble(text(a, R.id.tvPrice));
        app.click(R.id.btnSubmit);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        assertEquals("余额支付（可用余额：1.00元）", text(pop.getContentView(), R.id.rbPayBalance));
        assertTrue(pay(R.id.rbPayBalance) instanceof ConfirmOrderActivity);
        assertEquals("余额不足，请先充值", AppDriver.toast());
        assertEquals(0, Ledger.orders(mobile).size());

        Ledger.setBalance(mobile, 500);
        assertTrue(pay(R.id.rbPayBalance) instanceof CommitSuccessActivity);
        assertEquals(500 - price, Ledger.balance(mobile), 1e-6);
        assertEquals("money|1", s(Ledger.orders(mobile).get(0), "gateway") + "|" + s(Ledger.orders(mobile).get(0), "pay_status"));
        app.click(R.id.btnGoHome);

        confirm(1, new ArrayList<>());
        app.click(R.id.btnSubmit);
        assertTrue(pay(R.id.rbPayWeChat) instanceof ConfirmOrderActivity);
        assertTrue(pay(R.id.rbPayAlipay) instanceof ConfirmOrderActivity);
        Thread.sleep(800);
        assertTrue(app.settle() instanceof MainActivity);
        assertEquals("支付失败，请取消订单后重新下单", AppDriver.toast());
        List<JsonObject> orders = Ledger.orders(mobile);
        assertEquals("wxpay|0 alipay|0", s(orders.get(1), "gateway") + "|" + s(orders.get(1), "pay_status")
                + " " + s(orders.get(2), "gateway") + "|" + s(orders.get(2), "pay_status"));
        assertEquals(500 - price, Ledger.balance(mobile), 1e-6);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String s(JsonObject o, String key) {
        return o.get(key).isJsonNull() ? "null" : o.get(key).getAsString();
    }
}
