/*
 * Lets the user search a paged list of enterprises, pick one and add it to their collection.
 * initView requests the first page, sets up the pull-to-refresh list and wires refresh, load-more,
 * search and the collect button to EnterpriseCollectPresenter. The presenter answers through
 * setEnterpriseList, which fills the list, and collectSuccess, which closes the screen on success.
 * Every request passes the current keywords, so refresh and load-more after a search stay within
 * that search's results.
 */
package cn.bralavia.usercarnations.ui.mine.collect

import android.support.v7.widget.LinearLayoutManager
import android.view.View

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.model.IdNameModel
import cn.bralavia.usercarnations.ui.adapter.EnterpriseRecyclerViewAdapter
import cn.bralavia.usercarnations.widget.RecycleViewDivider

import com.blankj.utilcode.util.ToastUtils
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView

import kotlinx.android.synthetic.main.activity_enterprise_collect.*

class EnterpriseCollectActivity : BaseActivity<EnterpriseCollectPresenter>(), EnterpriseCollectContract.View {

    private var adapter: EnterpriseRecyclerViewAdapter? = null

    // True from a load-more request until its answer reaches setEnterpriseList.
    private var isLoadMore = false

    // Page last requested, 10 items each; refresh and search set it back to 1.
    private var mCount = 1

    // Null until the first search; after that every request reuses the saved text.
    private var keywords: String? = null

    override fun collectSuccess(isSuccess: Boolean) {
        // On failure the screen stays open so the user can pick again.
        if (isSuccess) {
            finish()
        }
    }

    override fun getActivityLayoutID(): Int {
        return R.layout.activity_enterprise_collect
    }

    override fun initPresenter(): EnterpriseCollectPresenter {
        return EnterpriseCollectPresenter()
    }

    override fun initView() {
        setToolbarLayout(R.mipmap.back, "添加收藏")
        setLeftToolbarOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        // The first page is asked for with no keywords, before any search.
        mPresenter.getEnterpriseList(1, 10, keywords)

        adapter = EnterpriseRecyclerViewAdapter(this, null)

        // The spinner for the initial load is turned off in setEnterpriseList when a replacing
        // result arrives.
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
                // From page 1, load-more asks for page 2; if that answer is null,
                // setEnterpriseList drops mCount back to 1.
                mCount++
                isLoadMore = true
                mPresenter.getEnterpriseList(mCount, 10, keywords)
            }
        })

        btnSearch.setOnClickListener {
            keywords = searchContentEt.text.toString().trim()
            // a new search starts again from the first page
            mCount = 1
            mPresenter.getEnterpriseList(1, 10, keywords)
        }

        btnCollect.setOnClickListener {
            // A checked position of -1 means no row is selected.
            if (adapter!!.getCheckedPosition() == -1) {
                ToastUtils.showShort("请选择需要收藏的企业")
            } else {
                // The enterprise id goes in the third argument with 0 and null before it; the
                // reply comes through collectSuccess.
                mPresenter.collectFavorite(0, null, adapter!!.getCheckedId())
            }
        }

    }

    override fun setEnterpriseList(data: List<IdNameModel>?) {
        // A non-load-more result replaces all rows. A load-more result is appended; a failed one
        // takes its page back, so the next one asks for the same page.
        if (data == null && isLoadMore) {
            isLoadMore = false
            mCount--
        } else if (!isLoadMore) {
            // A null answer to a refresh or search also lands here, so setData receives null.
            recyclerView.setRefreshing(false)
            adapter!!.setData(data)
        } else {
            isLoadMore = false
            adapter!!.addMoreItem(data)
        }
        // Runs on every branch so the pull or load-more indicator ends whether rows were replaced,
        // appended or lost.
        recyclerView.setPullLoadMoreCompleted()
    }

}
