/*
 * Tests the wallet's balance and the recharge screen: a member's wallet is opened from the mine
 * tab, the balance is changed on the server with Ledger, and recharges go through pay, which types
 * an amount, opens the pay sheet, picks a gateway and pays. The tests expect every payment to
 * fail, so the balance never changes and the server keeps only unpaid recharge records.
 */
package cn.bralavia.usercarnations.ui.mine.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.bralavia.usercarnations.AppDriver;
import cn.bralavia.usercarnations.R;
import cn.bralavia.usercarnations.server.Ledger;
import cn.bralavia.usercarnations.server.Wallets;

/** J38: the wallet's balance, and a recharge paid through WeChat or Alipay (neither pays here). */
@RunWith(RobolectricTestRunner.class)
public class WalletJobTest {

    private static AppDriver wallet(String mobile) throws Exception {
        AppDriver app = new AppDriver();
        app.login(mobile);
        app.click(R.id.rbMine);
        assertTrue(app.click(R.id.llMyWallet) instanceof MyWalletActivity);
        return app;
    }

    private static String shown(AppDriver app, int id) {
        return ((TextView) app.top().findViewById(id)).getText().toString();
    }

    /** Types an amount, taps recharge and pays it with the chosen gateway in the pay sheet. */
    private static PopupWindow pay(AppDriver app, String amount, int gateway) throws Exception {
        // The sheet is fetched from RechargeActivity, so that screen must be on top; it is
        // returned so the caller can check that it stays open.
        app.type(R.id.etMoney, amount);
        app.click(R.id.btnRecharge);
        PopupWindow sheet = ((RechargeActivity) app.top()).getPayPopupWindow();
        sheet.getContentView().findViewById(gateway).performClick();
        sheet.getContentView().findViewById(R.id.btnPay).performClick();
        app.settle();
        return sheet;
    }

    @Test
    public void balanceShownOnEveryResumeAndRechargeLeavesItUnpaid() throws Exception {
        AppDriver app = wallet("13900060001");
        assertEquals("0.00", shown(app, R.id.tvCurrentMoney));
        // The balance changes after the wallet has shown 0.00; the recharge screen shows 88.50,
        // and the wallet shows it again after back, so the balance is read anew on resume.
        Ledger.setBalance("13900060001", 88.5);

        assertTrue(app.click(R.id.btnRecharge) instanceof RechargeActivity);
        assertEquals("钱包余额：88.50 元", shown(app, R.id.tvCurrentMoney));
        // An empty amount only shows a toast.
        app.click(R.id.btnRecharge);
        assertEquals("请输入充值金额", AppDriver.toast());

        PopupWindow sheet = pay(app, "50.5", R.id.rbPayAlipay);
        assertTrue(sheet.isShowing());
        // The balance option is hidden in the recharge pay sheet.
        assertEquals(android.view.View.GONE, sheet.getContentView().findViewById(R.id.rbPayBalance).getVisibility());
        assertEquals("支付失败，请重新支付", AppDriver.toast());
        pay(app, "20", R.id.rbPayWeChat);

        assertTrue(app.back() instanceof MyWalletActivity);
        assertEquals("88.50", shown(app, R.id.tvCurrentMoney));
        // Type "2" lists the recharges, newest first: the WeChat 20 ahead of the Alipay 50.5, both
        // recorded although unpaid.
        JsonArray bills = Wallets.call("/api/member/getmoneydetail", "type", "2").getAsJsonArray("data");
        assertEquals(2, bills.size());
        assertEquals("+20.00", bills.get(0).getAsJsonObject().get("price").getAsString());
        assertEquals("alipay", bills.get(1).getAsJsonObject().get("gateway").getAsString());
    }

    @Test
    public void amountKeepsTwoDecimalsAndTheServerRefusesZero() throws Exception {
        AppDriver app = wallet("13900060002");
        app.click(R.id.btnRecharge);
        EditText money = app.top().findViewById(R.id.etMoney);
        // Each pair is what is typed and what the field keeps: decimals beyond two are cut, not
        // rounded (12.345 gives 12.34), a leading dot gains a zero, and a leading zero is dropped.
        String[][] typed = {{"12.345", "12.34"}, {".5", "0.5"}, {"05", "5"}};
        for (String[] t : typed) {
            money.setText(t[0]);
            assertEquals(t[1], money.getText().toString());
        }
        // Zero passes the field, but the server refuses it and writes no record.
        pay(app, "0", R.id.rbPayAlipay);
        assertEquals("充值金额必须大于0", AppDriver.toast());
        assertEquals(0, Wallets.call("/api/member/getmoneydetail", "type", "2").getAsJsonArray("data").size());
    }
}
