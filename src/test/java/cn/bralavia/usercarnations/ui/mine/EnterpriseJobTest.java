/*
 * Robolectric tests for binding a member to an enterprise, entering and editing an enterprise, and
 * managing its departments and members. The helpers entry then enter make the logged-in member the
 * manager of a new enterprise; saved and staff then read what the server stored through the app's
 * own Retrofit client and login token. The key=value lines passed to Screens.photo come back from
 * the OCR service as recognised fields, as the assertions show. A test that breaks an endpoint
 * with ServerSetup.fail restores it in finally. The last test drives
 * DepartmentManagerRecyclerViewAdapter directly, with no activity.
 */
package cn.bralavia.usercarnations.ui.mine;

import static cn.bralavia.usercarnations.AppDriver.toast;
import static cn.bralavia.usercarnations.ui.mine.Screens.dialog;
import static cn.bralavia.usercarnations.ui.mine.Screens.find;
import static cn.bralavia.usercarnations.ui.mine.Screens.member;
import static cn.bralavia.usercarnations.ui.mine.Screens.photo;
import static cn.bralavia.usercarnations.ui.mine.Screens.row;
import static cn.bralavia.usercarnations.ui.mine.Screens.rows;
import static cn.bralavia.usercarnations.ui.mine.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.bralavia.usercarnations.AppDriver;
import cn.bralavia.usercarnations.R;
import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.model.DepartmentMemberModel;
import cn.bralavia.usercarnations.model.EnterpriseModel;
import cn.bralavia.usercarnations.model.IdNameModel;
import cn.bralavia.usercarnations.server.ServerSetup;
import cn.bralavia.usercarnations.server.Wallets;
import cn.bralavia.usercarnations.ui.adapter.DepartmentManagerRecyclerViewAdapter;
import cn.bralavia.usercarnations.ui.home.picklocation.PickCityActivity;
import cn.bralavia.usercarnations.ui.main.MainActivity;

/** J35 enterprise binding, J36 entering an enterprise, J37 departments and members. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseJobTest {
    /** Enters a new enterprise on the open 企业入驻 screen: the licence photographed, read by the OCR service and uploaded, then saved. */
    private static void enter(AppDriver app, String name) throws Exception {
        // ivThumb opens the licence picker; the photo's company line is read back into
        // etEnterpriseName, which the next assertion checks.
        app.click(R.id.ivThumb);
        app.pick(photo("licence", Color.YELLOW, "单位名称=" + name, "证件编号=91330100MA27X1234Q", "地址=文三路90号", "成立日期=2015年03月12日"));
        assertEquals(name, text(app, R.id.etEnterpriseName));
        app.type(R.id.etBank, "工商银行");
        app.type(R.id.etBankAccount, "6222020200001234");
        app.type(R.id.etTitle, name);
        app.type(R.id.etTax, "91330100MA27X1234Q");
        // A successful save returns to MainActivity, and the callers rely on that as their sign
        // that the enterprise exists.
        assertTrue(app.click(R.id.btnSubmit) instanceof MainActivity);
    }

    /** A new member logs in and opens the enterprise entry from the mine tab. */
    private static Activity entry(AppDriver app, String mobile) throws Exception {
        app.login(mobile);
        app.click(R.id.rbMine);
        app.click(R.id.llEnterpriseBinding);
        // The binding screen's right toolbar action opens the entry screen for a member who has no
        // enterprise yet.
        return app.click(R.id.rightToolbarContent);
    }

    private static EnterpriseModel saved() {
        // blockingFirst waits for the request to answer, so the data is the server's state after
        // the UI's save.
        return RetrofitHelper.getInstance().getServer().getEnterprise().blockingFirst().getData();
    }

    private static List<DepartmentMemberModel> staff() {
        // Reads the first page of up to 10 members through the app's client.
        return RetrofitHelper.getInstance().getServer().getMemberList(1, 10, "0").blockingFirst().getData();
    }

    @Test
    public void memberBindsToAnEnterpriseAndUnbinds() throws Exception {
        AppDriver app = new AppDriver();
        app.login("13900050010");
        app.click(R.id.rbMine);
        app.click(R.id.llEnterpriseBinding);
        View list = app.top().findViewById(R.id.recyclerView);
        // The binding list starts with at least three enterprises before any search.
        assertTrue(rows(list) >= 3);
        app.click(R.id.btnBind);
        // Binding with no row selected only warns.
        assertEquals("请选择需要绑定的企业", toast());
        app.type(R.id.searchContentEt, "海河");
        app.click(R.id.btnSearch);
        // The search narrows the list to the one matching enterprise.
        assertEquals(1, rows(list));
        assertEquals("海河快运", ((TextView) row(list, 0)).getText().toString());
        row(list, 0).performClick();
        assertTrue(app.click(R.id.btnBind) instanceof MainActivity);
        assertEquals("绑定成功", toast());
        // After binding, the server's member record carries enterprise id 2.
        assertEquals(2, member().getCompany_id());

        // an employee's entry opens the enterprise to look at, with unbinding as its one action
        assertTrue(app.click(R.id.llEnterpriseBinding) instanceof EnterpriseEnterActivity);
        assertEquals("查看企业", text(app, R.id.toolbarTitle));
        assertEquals("海河快运", text(app, R.id.etEnterpriseName));
        assertEquals("解绑企业", text(app, R.id.btnSubmit));
        assertTrue(app.click(R.id.btnSubmit) instanceof MainActivity);
        assertEquals("解绑成功", toast());
        assertEquals(0, member().getCompany_id());
    }

    @Test
    public void managerEditsTheEnterpriseWithPhotosAndAPickedAddress() throws Exception {
        AppDriver app = new AppDriver();
        entry(app, "13900050020");
        enter(app, "杭州云帆商贸有限公司");
        assertTrue(app.click(R.id.llEnterpriseBinding) instanceof EnterpriseEnterActivity);
        assertEquals("杭州云帆商贸有限公司", text(app, R.id.etEnterpriseName));
        // A newly entered enterprise is waiting for review.
        assertEquals("审核状态：待审核", text(app, R.id.tvFirstStatus));
        app.click(R.id.btnLoadMore);
        app.click(R.id.ivAvatar);
        // The avatar and the photo grid are used only after btnLoadMore is clicked.
        app.pick(photo("logo", Color.CYAN));
        View grid = app.top().findViewById(R.id.goodsGridView);
        row(grid, 0).findViewById(R.id.ivImage).performClick();
        app.settle();
        app.pick(photo("shop1", Color.MAGENTA), photo("shop2", Color.DKGRAY));
        // The grid then holds 3 cells while the save below stores only 2 photo ids, so one cell is
        // not a photo.
        assertEquals(3, rows(grid));

        // the map opens at the device's position in Hangzhou; Shanghai is chosen as the city
        app.click(R.id.btnChoose);
        // The wait gives the map time to report the device's position before the city picker
        // opens.
        Screens.wait(app, 1000);
        assertTrue(app.click(R.id.rl_right_btn) instanceof PickCityActivity);
        app.type(R.id.searchContentEt, "上海");
        ListView cities = app.top().findViewById(R.id.searchCityLv);
        cities.performItemClick(cities, 0, 0);
        // -1 is the value of DialogInterface.BUTTON_POSITIVE, so this confirms the city dialog.
        dialog(app, -1);
        Screens.wait(app, 1000);
        assertTrue(app.click(R.id.btnConfirmELM) instanceof EnterpriseEnterActivity);
        // Confirming the map writes the picked place's text into etAddress.
        assertEquals("上海市上海市市政府", text(app, R.id.etAddress));

        // An empty invoice title is refused before any request is sent.
        app.type(R.id.etTitle, "");
        app.click(R.id.btnSubmit);
        assertEquals("请输入发票抬头", toast());
        app.type(R.id.etTitle, "杭州云帆商贸有限公司");
        // a save that fails takes its loading down; the next submit sends each photo once
        Runnable restore = ServerSetup.fail(AppDriver.server().backend, "/api/company/save");
        try {
            // The failed save keeps the entry screen open and must take down its loading dialog.
            assertTrue(app.click(R.id.btnSubmit) instanceof EnterpriseEnterActivity);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            restore.run();
        }
        assertTrue(app.click(R.id.btnSubmit) instanceof MainActivity);
        assertEquals("保存成功", toast());
        EnterpriseModel saved = saved();
        // Only two photo ids are stored, so the failed attempt added no second copies.
        assertEquals(2, saved.getPhoto_ids().size());
        assertNotEquals(0, saved.getAvatar());
        assertEquals("上海市上海市市政府", saved.getAddress());
        String[] local = saved.getLocal().split(",");
        // local holds latitude then longitude, split on a comma, and must match the picked city
        // within 1e-4.
        assertEquals(31.2304, Double.parseDouble(local[0]), 1e-4);
        assertEquals(121.4737, Double.parseDouble(local[1]), 1e-4);
        assertEquals("杭州云帆商贸有限公司", saved.getTitle());
    }

    @Test
    public void newEnterpriseIsSavedWithARecognisedLicence() throws Exception {
        AppDriver app = new AppDriver();
        assertTrue(entry(app, "13900050021") instanceof EnterpriseEnterActivity);
        assertEquals("企业入驻", text(app, R.id.toolbarTitle));
        app.click(R.id.btnSubmit);
        // The checks run in order: the name first, then the licence photo.
        assertEquals("请输入企业全称", toast());
        app.type(R.id.etEnterpriseName, "温州明远鞋业有限公司");
        app.click(R.id.btnSubmit);
        assertEquals("请上传营业执照", toast());
        // a licence photo carrying no words is not recognised, nor uploaded
        app.click(R.id.ivThumb);
        // A photo with no text lines gives the OCR service nothing to recognise, so no licence is
        // uploaded.
        app.pick(photo("licence", Color.YELLOW));
        assertEquals("照片识别有误，请重新上传", toast());
        app.click(R.id.btnSubmit);
        assertEquals("请上传营业执照", toast());
        // Nothing was saved yet, so the member's company id is still 0.
        assertEquals(0, member().getCompany_id());

        enter(app, "温州明远鞋业有限公司");
        assertEquals("提交成功，等待审核", toast());
        EnterpriseModel saved = saved();
        assertEquals("温州明远鞋业有限公司 91330100MA27X1234Q", saved.getName() + " " + saved.getTax());
        assertNotEquals(0, saved.getThumb());
        // Entering the enterprise also binds the member to its new id.
        assertEquals(saved.getId(), member().getCompany_id());
    }

    @Test
    public void managerKeepsDepartmentsAndTheirMembers() throws Exception {
        AppDriver app = new AppDriver();
        entry(app, "13900050030");
        enter(app, "宁波远航设备有限公司");
        app.click(R.id.llEnterpriseBinding);
        assertTrue(app.click(R.id.rightToolbarContent) instanceof EnterpriseManagerActivity);
        ListView departs = app.top().findViewById(R.id.departListView);
        // A new enterprise starts with one department.
        assertEquals(1, departs.getCount());
        app.click(R.id.rightToolbarContent);
        // Menu items 0 and 5 each lead to one new department: afterwards the count is 3, and
        // position 1 is 行政部.
        dialog(app, 0);
        app.click(R.id.rightToolbarContent);
        dialog(app, 5);
        // Confirming the item-5 dialog with an empty name is refused and adds nothing.
        dialog(app, -1);
        assertEquals("请输入部门名称", toast());
        app.click(R.id.rightToolbarContent);
        dialog(app, 5);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("运输部");
        dialog(app, -1);
        assertEquals(3, departs.getCount());
        assertEquals("行政部", departs.getItemAtPosition(1));
        // A department's options dialog offers rename at index 1 and delete at index 2.
        departs.performItemClick(departs, 2, 2);
        dialog(app, 1);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("运输二部");
        dialog(app, -1);
        assertEquals("运输二部", departs.getItemAtPosition(2));
        departs.performItemClick(departs, 2, 2);
        dialog(app, 2);
        assertEquals(2, departs.getCount());

        // Option 0 of the department at position 1 opens its member screen, which starts empty.
        departs.performItemClick(departs, 1, 1);
        dialog(app, 0);
        assertTrue(app.top() instanceof DepartmentManagerActivity);
        assertEquals(0, rows(app.top().findViewById(R.id.recyclerView)));
        app.click(R.id.rightToolbarContent);
        app.type(R.id.etName, "王五");
        app.type(R.id.etMobile, "13900050031");
        app.click(R.id.btnSendCode);
        app.click(R.id.btnSave);
        // A member is refused without a verification code.
        assertEquals("请输入验证码", toast());
        // codeFor reads the code the backend issued for that mobile when btnSendCode was clicked.
        app.type(R.id.etCode, AppDriver.server().backend.codeFor("13900050031"));
        app.type(R.id.etIdNumber, "330106199001011234");
        app.click(R.id.ivCardFront);
        app.pick(photo("card", Color.LTGRAY));
        assertTrue(app.click(R.id.btnSave) instanceof DepartmentManagerActivity);
        assertEquals("保存成功", toast());
        app.click(R.id.rightToolbarContent);
        app.type(R.id.etName, "赵六");
        app.type(R.id.etMobile, "13900050032");
        app.click(R.id.btnSendCode);
        app.type(R.id.etCode, AppDriver.server().backend.codeFor("13900050032"));
        app.type(R.id.etIdNumber, "330106199202021234");
        // This second member is saved with no card photo, and it still counts among the 2 rows
        // below.
        app.click(R.id.btnSave);

        // the list is read when the department is opened again
        app.back();
        departs.performItemClick(departs, 1, 1);
        dialog(app, 0);
        View members = app.top().findViewById(R.id.recyclerView);
        assertEquals(2, rows(members));
        assertEquals("王五", ((TextView) row(members, 0).findViewById(R.id.tvName)).getText().toString());
        // Turning the first member's switch off sets is_allow to 0 on the server; the second
        // member keeps 1.
        row(members, 0).findViewById(R.id.switchState).performClick();
        app.settle();
        assertEquals("设置成功", toast());
        assertEquals(0, staff().get(0).getIs_allow());
        assertEquals(1, staff().get(1).getIs_allow());

        // 赵六 moves to the head office and leaves this department's list; 王五 is removed
        row(members, 1).findViewById(R.id.departSpinner).performClick();
        // The spinner's choices come up in a ListPopupWindow, and choice 0 is the head office.
        ListView choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        choices.performItemClick(choices, 0, 0);
        app.settle();
        // A member moved out of this department leaves its list at once.
        assertEquals(1, rows(members));
        row(members, 0).findViewById(R.id.ivDelete).performClick();
        app.settle();
        assertEquals("删除成功", toast());
        assertEquals(0, rows(members));
        // The server keeps only the moved member.
        assertEquals(1, staff().size());
        assertEquals("赵六", staff().get(0).getName());
    }

    @Test
    public void afterADeleteTheMembersPageFromTheFirstPage() throws Exception {
        AppDriver app = new AppDriver();
        entry(app, "13900050040");
        enter(app, "绍兴恒达纺织有限公司");
        // i runs from 10 to 31, so 22 members are created through the API, not the UI, all in the
        // default department.
        for (int i = 10; i < 32; i++) {
            String mobile = "139000501" + i;
            Wallets.call("/api/login/getcode", "mobile", mobile);
            Wallets.call("/api/company/savemember", "name", "员工" + i, "mobile", mobile, "code", AppDriver.server().backend.codeFor(mobile));
        }
        app.click(R.id.llEnterpriseBinding);
        app.click(R.id.rightToolbarContent);
        ListView departs = app.top().findViewById(R.id.departListView);
        departs.performItemClick(departs, 0, 0);
        // The member list is the RecyclerView nested inside the view with id recyclerView.
        RecyclerView members = find(app.settle().findViewById(R.id.recyclerView), RecyclerView.class);
        Screens.wait(app, 1000);
        members.scrollBy(0, 100000);
        app.settle();
        // One pull loads a second page of 10, giving 20 rows.
        assertEquals(20, members.getAdapter().getItemCount());
        Screens.wait(app, 1000);
        members.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        Screens.wait(app, 1000);
        // A delete reloads from page one, so the list drops back to 10 rows.
        assertEquals(10, members.getAdapter().getItemCount());
        members.scrollBy(0, -300);
        members.scrollBy(0, 100000);
        app.settle();
        // Scrolling up and then to the bottom is a new pull, which loads page two again.
        assertEquals(20, members.getAdapter().getItemCount());
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void aReusedMemberRowLeavesThePreviousMembersAuthorityAlone() {
        // Two members: id 7 allowed, id 8 not.
        List<DepartmentMemberModel> data = new Gson().fromJson("[{\"id\":7,\"is_allow\":1},{\"id\":8,\"is_allow\":0}]",
                new TypeToken<List<DepartmentMemberModel>>() { }.getType());
        IdNameModel head = new IdNameModel();
        head.setName("总公司");
        List<IdNameModel> departs = new ArrayList<>();
        departs.add(head);
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        DepartmentManagerRecyclerViewAdapter adapter = new DepartmentManagerRecyclerViewAdapter(context, data, departs, 0);
        List<String> calls = new ArrayList<>();
        adapter.setOnItemClickListener(new DepartmentManagerRecyclerViewAdapter.OnItemClickListener() {
            public void onDeleteClick(int memberId) { }

            public void onCheckedChanged(int memberId, boolean isAllow) {
                calls.add(memberId + " " + isAllow);
            }

            public void onSpinnerClick(int memberId, int departmentId) { }

            public void onItemClick(int id) { }
        });
        RecyclerView.Adapter raw = adapter;
        // One holder is bound to both positions in turn, as a RecyclerView does when it reuses a
        // row.
        RecyclerView.ViewHolder holder = raw.onCreateViewHolder(new FrameLayout(context), 0);
        raw.onBindViewHolder(holder, 0);
        raw.onBindViewHolder(holder, 1);
        // Binding, including the rebind that changes the switch's state, must not fire
        // onCheckedChanged.
        assertEquals(new ArrayList<String>(), calls);
        holder.itemView.findViewById(R.id.switchState).performClick();
        // The click after the rebind reports member 8 turning from 0 to allowed, not member 7.
        assertEquals("[8 true]", calls.toString());
    }
}
