package cn.bralavia.usercarnations.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.bralavia.usercarnations.AppDriver;
import cn.bralavia.usercarnations.ui.main.MainActivity;

/** J1 start and J2 log in, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    @Test
    public void startWithoutLoginOpensLoginAndLoginOpensMain() throws Exception {
        AppDriver app = new AppDriver();
        assertTrue(app.launch() instanceof AccountActivity);
        app.click(cn.bralavia.usercarnations.R.id.btnGetCode);
        assertEquals("请输入手机号", AppDriver.toast());
        assertTrue(app.login("13800000001") instanceof MainActivity);
        assertTrue(SPUtils.getInstance().getBoolean("isLogin"));
        assertEquals(1, app.stackSize());
    }
}
