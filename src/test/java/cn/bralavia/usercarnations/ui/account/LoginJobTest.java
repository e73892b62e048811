package cn.bralavia.usercarnations.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import cn.bralavia.usercarnations.AppDriver;
import cn.bralavia.usercarnations.R;
import cn.bralavia.usercarnations.base.MyApplication;
import cn.bralavia.usercarnations.server.ServerSetup;
import cn.bralavia.usercarnations.ui.main.MainActivity;
import cn.jpush.android.api.JPushInterface;

/** J1 start, J2 log in, J3 the service agreement, J4 customer service. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    /**
     * Mobile of the login test; ServerSetup.messages creates its member before the app logs in, so
     * the login meets a member that already has one unread message.
     */
    private static final String MOBILE = "13900010001";

    /** What the JPush stand-in holds: the alias, or whether push is stopped. */
    static Object push(String field) throws Exception {
        // Reads a static field of JPushInterface: get(null) works only for static fields, and a
        // name that isn't declared fails the test with NoSuchFieldException.
        Field f = JPushInterface.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void startWithoutLoginOpensLoginWithPushStopped() throws Exception {
        AppDriver app = new AppDriver();
        assertTrue(app.launch() instanceof AccountActivity);
        assertEquals(1, app.stackSize());
        assertEquals(true, push("stopped"));
        assertNull(push("alias"));
    }

    @Test
    public void refusedPermissionClosesTheLoginScreen() throws Exception {
        // The result is discarded; the call is made for what it sets up, since this test builds
        // the login screen directly with Robolectric rather than through AppDriver.
        AppDriver.server();
        Activity login = Robolectric.setupActivity(AccountActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        assertEquals(6, asked.requestedPermissions.length);
        // A new int array is all zeros, which is PERMISSION_GRANTED, so only the fourth
        // permission, CALL_PHONE, is refused; that single refusal is enough to finish the screen.
        int[] answers = new int[6];
        answers[3] = PackageManager.PERMISSION_DENIED;
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[3]);
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers);
        assertTrue(login.isFinishing());
        assertEquals("拒绝权限，不再弹出询问框，请前往APP应用设置中打开此权限", AppDriver.toast());
    }

    @Test
    public void loginRefusesBadInputAndLogsInWithTheIssuedCode() throws Exception {
        AppDriver app = new AppDriver();
        ServerSetup.messages(AppDriver.server().backend, MOBILE, 1);
        app.launch();
        // The checks run in this order: empty mobile, then a ten-digit number failing the format
        // check, then the unticked agreement box; only after all three pass does the code screen
        // open.
        app.click(R.id.btnGetCode);
        assertEquals("请输入手机号", AppDriver.toast());
        app.type(R.id.etMobile, "1390001000");
        app.click(R.id.btnGetCode);
        assertEquals("手机号格式不正确", AppDriver.toast());
        app.type(R.id.etMobile, MOBILE);
        app.click(R.id.btnGetCode);
        assertEquals("请勾选登录即同意车多邦用户服务协议", AppDriver.toast());
        app.click(R.id.cbRead);
        Activity verify = app.click(R.id.btnGetCode);
        assertTrue(verify instanceof CodeVerifyActivity);
        assertEquals(MOBILE, text(verify, R.id.tvMobile));
        assertEquals("验证码已发送", AppDriver.toast());
        // Kept so the test can show later that a resend replaces it and the old code is refused.
        String first = AppDriver.server().backend.codeFor(MOBILE);

        // resend waits for the 60 s countdown
        TextView resend = verify.findViewById(R.id.btnSendSms);
        // Halfway through the countdown the button still shows seconds and can't be clicked; 31
        // more seconds take the clock past 60 s and bring back the resend label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(resend.getText().toString().endsWith("秒"));
        assertFalse(resend.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("重新获取", resend.getText().toString());
        app.click(R.id.btnSendSms);
        assertTrue(resend.getText().toString().endsWith("秒"));
        assertFalse(first.equals(AppDriver.server().backend.codeFor(MOBILE)));

        app.click(R.id.btnLogin);
        assertEquals("请填写短信验证码", AppDriver.toast());
        app.type(R.id.etCode, first);
        // The first code is refused after the resend, and the click leaves the user on the code
        // screen.
        assertTrue(app.click(R.id.btnLogin) instanceof CodeVerifyActivity);
        assertEquals("验证码错误", AppDriver.toast());
        Runnable restore = ServerSetup.fail(AppDriver.server().backend, "/api/login/login");
        // The finally puts the real login route back even when an assertion fails, so the last
        // login below reaches it.
        try {
            assertTrue(app.click(R.id.btnLogin) instanceof CodeVerifyActivity);
            assertTrue(AppDriver.toast().startsWith("HTTP 500"));
        } finally {
            restore.run();
        }
        app.type(R.id.etCode, AppDriver.server().backend.codeFor(MOBILE));
        Activity main = app.click(R.id.btnLogin);
        assertTrue(main instanceof MainActivity);
        assertEquals(1, app.stackSize());

        SPUtils sp = SPUtils.getInstance();
        assertTrue(sp.getBoolean("isLogin"));
        assertEquals(MOBILE, ((MyApplication) main.getApplication()).getDaoSession()
                .getMemberInfoBeanDao().load(sp.getLong("id")).getMobile());
        // isLogin, the member row stored under the saved id and a 32-character token are what the
        // app keeps after login.
        assertEquals(32, sp.getString("token").length());
        // messagecount answers this member's unread count only to the token it was given
        assertEquals("1", text(main, R.id.badgeView));
        assertEquals(MOBILE, push("alias"));
        assertEquals(false, push("stopped"));
    }

    @Test
    public void agreementShowsTheServersText() throws Exception {
        AppDriver app = new AppDriver();
        app.launch();
        Activity contract = app.click(R.id.btnContent);
        assertTrue(contract instanceof ContractActivity);
        assertEquals("服务协议", text(contract, R.id.toolbarTitle));
        WebView web = contract.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith("<h3>货运服务协议</h3>"));
        assertTrue(app.click(R.id.leftToolbarIcon) instanceof AccountActivity);
    }

    @Test
    public void customerServiceIsCalledFromLoginAndMine() throws Exception {
        AppDriver app = new AppDriver();
        app.launch();
        // Before login the call intent is only checked for its tel: data; on the Mine tab after
        // login its action is also checked to be ACTION_CALL.
        assertEquals("tel:4008001234", call(app).getData().toString());
        app.login("13900010002");
        app.click(R.id.rbMine);
        Intent call = call(app);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4008001234", call.getData().toString());
    }

    private static Intent call(AppDriver app) {
        // Clicks the call button of the top screen and returns the next activity the application
        // started, or null if none was started.
        app.top().findViewById(R.id.btnCall).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
