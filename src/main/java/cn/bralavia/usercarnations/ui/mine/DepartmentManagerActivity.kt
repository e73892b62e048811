/*
 * Shows one department's members in a paged pull-to-refresh list and passes row actions to the
 * presenter. initView reads the department id from the intent, builds the adapter with one id-0
 * entry, then asks the presenter for the department list and the first member page. The
 * presenter's callbacks fill the adapter: setDepartList supplies spinner choices, setMemberList
 * replaces or appends rows, and deleteSuccess reloads from the first page. mCount and isLoadMore
 * are set before each member request so that setMemberList knows whether to replace or append.
 */
package cn.bralavia.usercarnations.ui.mine

import android.content.Intent
import android.view.View

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.model.DepartmentMemberModel
import cn.bralavia.usercarnations.model.IdNameModel
import cn.bralavia.usercarnations.ui.adapter.DepartmentManagerRecyclerViewAdapter

import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView

class DepartmentManagerActivity : BaseActivity<DepartmentManagerPresenter>(), EnterpriseContract.DepartmentManagerView {

    private var spinnerList: MutableList<String>? = null
    private var adapter: DepartmentManagerRecyclerViewAdapter? = null
    /**
     * True only while a load-more request is pending; setMemberList clears it once it has appended
     * the rows or given up on the page.
     */
    private var isLoadMore = false
    private var departId = 0
    /**
     * Page number of the latest member request, starting at 1, with 10 members asked for per page.
     */
    private var mCount = 1

    override fun getActivityLayoutID(): Int = R.layout.activity_department_manager

    override fun initPresenter(): DepartmentManagerPresenter = DepartmentManagerPresenter()

    override fun initView() {
        setToolbarLayout(R.mipmap.back, "部门管理", "增加成员")
        setLeftToolbarOnClickListener(View.OnClickListener { finish() })
        // The listener reads departId when tapped, so it sends the value set on the next line.
        setRightToolbarOnClickListener(View.OnClickListener { startActivity(Intent(this@DepartmentManagerActivity, AddEnterprisePersonalActivity::class.java).apply { putExtra("id", departId) }) })
        // Falls back to 0 when the extra is absent, the same id given to the entry added in front
        // of the department lists.
        departId = intent.getIntExtra("id", 0)
        spinnerList = arrayListOf()
        mPresenter.getDepartList()
        var data = arrayListOf<IdNameModel>()
        // The adapter starts with only this id-0 entry, so it has one choice before setDepartList
        // arrives.
        var bean = IdNameModel()
        bean.id=0
        bean.name="总公司"
        data.add(0,bean)
        adapter = DepartmentManagerRecyclerViewAdapter(this@DepartmentManagerActivity, null,data,departId)
        findViewById<PullLoadMoreRecyclerView>(R.id.recyclerView).setRefreshing(true)
        findViewById<PullLoadMoreRecyclerView>(R.id.recyclerView).setFooterViewText("正在加载中")
        findViewById<PullLoadMoreRecyclerView>(R.id.recyclerView).setLinearLayout()
        findViewById<PullLoadMoreRecyclerView>(R.id.recyclerView).setAdapter(adapter)
        findViewById<PullLoadMoreRecyclerView>(R.id.recyclerView).setOnPullLoadMoreListener(object : PullLoadMoreRecyclerView.PullLoadMoreListener {
            override fun onLoadMore() {

                // Raised before the call, so after the first page the request carries 2 and 10.
                mCount++
                isLoadMore = true
                mPresenter.getMemberList(mCount, 10, "$departId")
            }

            override fun onRefresh() {

                // Clearing the flag makes setMemberList replace the rows instead of appending to
                // them.
                isLoadMore = false
                mCount = 1
                mPresenter.getMemberList(mCount, 10, "$departId")
            }
        })

        adapter!!.setOnItemClickListener(object : DepartmentManagerRecyclerViewAdapter.OnItemClickListener {
            override fun onItemClick(id: Int) {
            }

            override fun onDeleteClick(id: Int) {
                mPresenter.deleteMember(id)
            }

            override fun onCheckedChanged(id: Int, isChecked: Boolean) {
                // The switch state goes to the presenter as 1 when checked and 0 when unchecked.
                mPresenter.setSendAuthority(id, if (isChecked) 1 else 0)
            }

            override fun onSpinnerClick(id: Int, departmentId: Int) {
                mPresenter.setMemberDepart(id, departmentId)
            }

        })
        // isLoadMore is still false here, so this first result replaces the adapter's rows.
        mPresenter.getMemberList(1, 10, "${departId}")
    }

    /**
     * Adds to the list it is given, putting the id-0 entry at index 0 so it comes first.
     */
    override fun setDepartList(data: MutableList<IdNameModel>) {
        var bean = IdNameModel()
        bean.id=0
        bean.name="总公司"
        data.add(0,bean)
        adapter!!.setIdNameModelData(data)

    }

    /**
     * When data is null on a refresh, the rows already shown stay as they are.
     */
    override fun setMemberList(data: MutableList<DepartmentMemberModel>?) {
        if (data != null) {
            if (!isLoadMore) {
                findViewById<PullLoadMoreRecyclerView>(R.id.recyclerView).setRefreshing(false)
                adapter!!.setData(data)


            } else {
                isLoadMore = false
                adapter!!.addMoreItem(data)

            }
        } else if (isLoadMore) {
            // A failed load-more takes its page back, so the next one asks for the same page.
            isLoadMore = false
            mCount--
        }
        // Runs on every path, so the footer or pull indicator stops whether the load worked or
        // not.
        findViewById<PullLoadMoreRecyclerView>(R.id.recyclerView).setPullLoadMoreCompleted()

    }

    override fun deleteSuccess() {
        isLoadMore = false
        // isLoadMore is false, so page 1 replaces the list, and the next load-more asks for page 2.
        mCount = 1
        mPresenter.getMemberList(1, 10, "$departId")

    }
}
