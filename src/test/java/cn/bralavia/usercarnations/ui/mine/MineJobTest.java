/*
 * Robolectric tests for the mine tab: the profile header and its entries, the personal details
 * form fed by the camera and the OCR service, and log out. stored reads the app's local
 * MemberInfoBean table through its DaoSession, while Screens.member reads the server's record, so
 * each test can check both sides of a save. pushStopped reads JPushInterface's private static
 * "stopped" field by reflection, to tell whether logout and login stopped and resumed push.
 */
package cn.bralavia.usercarnations.ui.mine;

import static cn.bralavia.usercarnations.ui.mine.Screens.member;
import static cn.bralavia.usercarnations.ui.mine.Screens.photo;
import static cn.bralavia.usercarnations.ui.mine.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;

import com.blankj.utilcode.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import cn.bralavia.usercarnations.AppDriver;
import cn.bralavia.usercarnations.R;
import cn.bralavia.usercarnations.base.MyApplication;
import cn.bralavia.usercarnations.model.MemberInfoBeanDao;
import cn.bralavia.usercarnations.model.MemberInfoBean;
import cn.bralavia.usercarnations.model.UserInfoBean;
import cn.bralavia.usercarnations.ui.account.AccountActivity;
import cn.bralavia.usercarnations.ui.home.picklocation.CommonPathActivity;
import cn.bralavia.usercarnations.ui.main.MainActivity;
import cn.bralavia.usercarnations.ui.mine.collect.MyCollectActivity;
import cn.bralavia.usercarnations.ui.mine.wallet.MyWalletActivity;
import cn.jpush.android.api.JPushInterface;

/** J32 my profile, J33 personal and real-name details, J34 log out. */
@RunWith(RobolectricTestRunner.class)
public class MineJobTest {
    private static MemberInfoBeanDao stored() {
        // The DAO comes from the running application, so it sees the same database the app writes.
        return ((MyApplication) RuntimeEnvironment.getApplication()).getDaoSession().getMemberInfoBeanDao();
    }

    @Test
    public void profileShowsTheMemberAndOpensItsEntries() throws Exception {
        AppDriver app = new AppDriver();
        app.login("13900050001");
        app.click(R.id.rbMine);
        assertEquals("用户0001", text(app, R.id.tvNickName));
        // The "id" kept in SPUtils keys the member's local record.
        long id = SPUtils.getInstance().getLong("id");
        MemberInfoBean record = stored().load(id);
        record.setNickname("旧昵称");
        // A stale nickname is written locally, so the refresh on return to the tab can be seen.
        stored().insertOrReplace(record);

        assertTrue(app.click(R.id.llMyWallet) instanceof MyWalletActivity);
        // back on the mine tab, member/get refreshes the header and the stored record
        assertTrue(app.back() instanceof MainActivity);
        // Returning to the tab overwrites the stale local nickname with the server's.
        assertEquals("用户0001", stored().load(id).getNickname());
        assertTrue(app.click(R.id.llMyCollect) instanceof MyCollectActivity);
        app.back();
        assertTrue(app.click(R.id.llMyAddress) instanceof CommonPathActivity);
        app.back();
        assertTrue(app.click(R.id.llPersonalDetails) instanceof EditPersonalDetailsActivity);
        app.back();
        assertTrue(app.click(R.id.llEnterpriseBinding) instanceof EnterpriseBindingActivity);
        app.back();

        app.top().findViewById(R.id.btnCall).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // With the permission granted, the button starts ACTION_CALL to the service number.
        assertEquals("tel:4008001234", call.getDataString());
        // without the call permission the call is not placed, only asked for
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        app.top().findViewById(R.id.btnCall).performClick();
        // getNextStartedActivity removes what it returns, so the call read above is not seen again
        // here.
        assertNotEquals(Intent.ACTION_CALL, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // Without the permission, the button only asks for CALL_PHONE.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(app.top()).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void personalDetailsAreSavedWithTheCardsPhotographedAndANewAvatar() throws Exception {
        AppDriver app = new AppDriver();
        app.login("13900050002");
        app.click(R.id.rbMine);
        app.click(R.id.llPersonalDetails);
        // The form opens with the member's mobile filled in.
        assertEquals("13900050002", text(app, R.id.etMobile));
        app.click(R.id.btnSave);
        assertEquals("请输入真实姓名", AppDriver.toast());

        // the card's front goes through the camera to the OCR service: what it reads fills the form
        app.click(R.id.ivCardFront);
        assertTrue(app.pick(photo("front", Color.BLUE, "姓名=张三", "公民身份号码=11010519491231002X", "性别=女"))
                instanceof EditPersonalDetailsActivity);
        assertEquals("上传成功", AppDriver.toast());
        // The OCR fields fill the name and the id number.
        assertEquals("张三 11010519491231002X", text(app, R.id.etName) + " " + text(app, R.id.etIdNumber));
        app.click(R.id.ivCardBack);
        app.pick(photo("back", Color.GREEN));
        app.type(R.id.etIdNumber, "1101051949");
        app.click(R.id.btnSave);
        // A 10-character id number is refused on its format.
        assertEquals("身份证号格式不正确", AppDriver.toast());

        app.click(R.id.ivAvatar);
        app.pick(photo("me", Color.RED));
        assertEquals("上传成功", AppDriver.toast());
        app.type(R.id.etIdNumber, "11010519491231002X");
        app.click(R.id.tvDown);
        app.type(R.id.etNickName, "小张");
        app.type(R.id.etTitle, "杭州云帆商贸有限公司");
        app.click(R.id.btnSave);
        assertEquals("保存成功", AppDriver.toast());

        UserInfoBean saved = member();
        assertEquals("张三", saved.getName());
        assertEquals("11010519491231002X", saved.getId_number());
        // The OCR's sex field is saved as "2".
        assertEquals("2", saved.getSex());
        assertEquals("杭州云帆商贸有限公司", saved.getTitle());
        assertNotEquals(0, saved.getAvatar());
        assertNotEquals(0, saved.getId_card_front());
        assertNotEquals(0, saved.getId_card_back());
        app.back();
        // After back, the header and the local record both show the new nickname.
        assertEquals("小张", text(app, R.id.tvNickName));
        assertEquals("小张", stored().load(SPUtils.getInstance().getLong("id")).getNickname());
    }

    @Test
    public void saveIsRefusedUntilEveryRequiredDetailAndCardPhotoIsThere() throws Exception {
        AppDriver app = new AppDriver();
        app.login("13900050003");
        app.click(R.id.rbMine);
        app.click(R.id.llPersonalDetails);
        app.type(R.id.etName, "李四");
        app.type(R.id.etMobile, "");
        app.click(R.id.btnSave);
        // The checks run in order: mobile present, mobile format, id number, then front card
        // photo.
        assertEquals("请输入手机号", AppDriver.toast());
        app.type(R.id.etMobile, "139 0005 0003");
        app.click(R.id.btnSave);
        // A mobile typed with spaces fails the format check.
        assertEquals("手机号格式有误", AppDriver.toast());
        app.type(R.id.etMobile, "13900050003");
        app.click(R.id.btnSave);
        assertEquals("请输入身份证号", AppDriver.toast());
        app.type(R.id.etIdNumber, "11010519491231002X");
        app.click(R.id.btnSave);
        assertEquals("请上传身份证正面照片", AppDriver.toast());

        // the camera's photo goes to the OCR service first; the front, carrying no words, is not recognised nor uploaded
        app.click(R.id.ivCardFront);
        assertTrue(app.pick(photo("card", Color.GRAY)) instanceof EditPersonalDetailsActivity);
        // The front photo carries no text, so it is neither recognised nor uploaded.
        assertEquals("信息识别不完整，请调整后重新上传", AppDriver.toast());
        app.click(R.id.ivCardBack);
        app.pick(photo("back", Color.GRAY));
        // The back photo is uploaded without any recognised fields.
        assertEquals("上传成功", AppDriver.toast());
        app.click(R.id.btnSave);
        assertEquals("请上传身份证正面照片", AppDriver.toast());
        // No save reached the server, so the name is still empty there.
        assertEquals("", member().getName());
    }

    @Test
    public void logoutClearsTheLoginAndTheNextLoginResumesPush() throws Exception {
        AppDriver app = new AppDriver();
        app.login("13900050004");
        String token = SPUtils.getInstance().getString("token");
        app.click(R.id.rbMine);
        app.click(R.id.llPersonalDetails);
        assertTrue(app.click(R.id.rightToolbarContent) instanceof AccountActivity);
        // Logout stops push, clears the login flag and removes the token and running keys.
        assertTrue(pushStopped());
        assertFalse(SPUtils.getInstance().getBoolean("isLogin"));
        assertFalse(SPUtils.getInstance().contains("token"));
        assertFalse(SPUtils.getInstance().contains("running"));

        // With the login cleared, a fresh launch lands on the account screen.
        assertTrue(app.launch() instanceof AccountActivity);
        assertTrue(app.login("13900050004") instanceof MainActivity);
        // Logging in again resumes push.
        assertFalse(pushStopped());
    }

    private static boolean pushStopped() throws Exception {
        Field stopped = JPushInterface.class.getDeclaredField("stopped");
        // setAccessible is needed because the field is private; getBoolean(null) reads it as a
        // static.
        stopped.setAccessible(true);
        return stopped.getBoolean(null);
    }
}
