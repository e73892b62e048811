/*
 * Screen for binding the user to an enterprise. On start it asks for the user, and setUser jumps
 * to EnterpriseEnterActivity when company_id is nonzero. It also loads the first page of
 * enterprises, 10 a page, filtered by keywords. mCount and isLoadMore are shared by the refresh,
 * load-more and search actions, and setEnterpriseList uses isLoadMore to replace or append. Bind
 * sends the checked row's id, and bindSuccess closes the screen. The toolbar's right button opens
 * the entry screen and closes this one.
 */
package cn.bralavia.usercarnations.ui.mine

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.model.IdNameModel
import cn.bralavia.usercarnations.model.UserInfoBean
import cn.bralavia.usercarnations.ui.adapter.EnterpriseRecyclerViewAdapter
import cn.bralavia.usercarnations.widget.RecycleViewDivider

import com.blankj.utilcode.util.ToastUtils
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView

import kotlinx.android.synthetic.main.activity_enterprise_binding.*

/**
 * 企业绑定: a user in no enterprise searches one and binds to it, or enters an enterprise of his
 * own. A user who already belongs to one goes straight on to the enterprise screen.
 */
class EnterpriseBindingActivity : BaseActivity<EnterpriseBindingPresenter>(), EnterpriseContract.View {
    private var adapter: EnterpriseRecyclerViewAdapter? = null
    private var isLoadMore = false
    private var mCount = 1
    // null until the first search, so earlier loads send null. After a search, refresh and paging
    // reuse that search's words. Searching with an empty box stores "" rather than null.
    private var keywords: String? = null

    override fun getActivityLayoutID(): Int = R.layout.activity_enterprise_binding

    override fun initPresenter(): EnterpriseBindingPresenter = EnterpriseBindingPresenter()

    override fun initView() {
        setToolbarLayout(R.mipmap.back, "绑定企业", "企业入驻")
        setLeftToolbarOnClickListener(View.OnClickListener { finish() })
        setRightToolbarOnClickListener(View.OnClickListener { openEnterprise() })
        mPresenter.getUser()

        // Starts with no rows; setEnterpriseList fills it.
        adapter = EnterpriseRecyclerViewAdapter(this, null)
        recyclerView.setRefreshing(true)
        recyclerView.setFooterViewText("正在加载中")
        recyclerView.setLinearLayout()
        recyclerView.setAdapter(adapter)
        recyclerView.addItemDecoration(RecycleViewDivider(this, LinearLayoutManager.VERTICAL))
        recyclerView.setOnPullLoadMoreListener(object : PullLoadMoreRecyclerView.PullLoadMoreListener {
            override fun onRefresh() {
                isLoadMore = false
                mCount = 1
                mPresenter.getEnterpriseList(mCount, 10, keywords)
            }

            override fun onLoadMore() {
                mCount++
                isLoadMore = true
                mPresenter.getEnterpriseList(mCount, 10, keywords)
            }
        })
        mPresenter.getEnterpriseList(mCount, 10, keywords)

        btnSearch.setOnClickListener {
            hideSoftInput(searchContentEt.windowToken)
            keywords = searchContentEt.text.toString().trim()
            // A search resets to page 1 in replace mode, just like a pull-to-refresh.
            isLoadMore = false
            mCount = 1
            mPresenter.getEnterpriseList(mCount, 10, keywords)
        }
        btnBind.setOnClickListener {
            // -1 means no row is checked.
            if (adapter!!.getCheckedPosition() == -1) {
                ToastUtils.showShort("请选择需要绑定的企业")
            } else {
                // operation 1 binds the user to the checked enterprise.
                mPresenter.bindEnterprise(adapter!!.getCheckedId(), 1)
            }
        }
    }

    private fun openEnterprise() {
        startActivity(Intent(this, EnterpriseEnterActivity::class.java))
        // Finishing means back from the entry screen does not return here.
        finish()
    }

    override fun setUser(user: UserInfoBean) {
        // A company_id of 0 means the user has no enterprise, so the screen stays open.
        if (user.company_id != 0) {
            openEnterprise()
        }
    }

    /**
     * A search or refresh replaces the rows, a further page is appended. null (no more, or a
     * failed request) keeps the rows.
     */
    override fun setEnterpriseList(data: List<IdNameModel>?) {
        if (!isLoadMore) {
            // Replace mode passes the answer on even when it is null; what setData shows for that
            // is up to the adapter.
            adapter!!.setData(data)
        } else if (data != null) {
            adapter!!.addMoreItem(data)
        } else {
            // The failed page is undone, so the next pull asks for the same page again.
            mCount--
        }
        isLoadMore = false
        recyclerView.setRefreshing(false)
        recyclerView.setPullLoadMoreCompleted()
    }

    override fun bindSuccess() {
        finish()
    }
}
