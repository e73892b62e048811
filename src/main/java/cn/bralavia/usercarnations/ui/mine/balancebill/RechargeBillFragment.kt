/*
 * Shows a paged, pull-to-refresh list of recharge records and works the same way as
 * ExpendBillFragment, with 2 as the third argument to getMoneyDetails. mCount holds the page
 * number last requested, and isLoadMore tells setMoneyDetails whether to append or replace. The
 * initial load and refresh use page 1. Load-more raises the page first and lowers it again if the
 * result comes back null.
 */
package cn.bralavia.usercarnations.ui.mine.balancebill

import android.support.v7.widget.LinearLayoutManager

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseFragment
import cn.bralavia.usercarnations.model.BalanceBillModel
import cn.bralavia.usercarnations.ui.adapter.RechargeBillRecyclerViewAdapter
import cn.bralavia.usercarnations.widget.RecycleViewDivider

import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView

import kotlinx.android.synthetic.main.recharge_bill_fragment_view.*

class RechargeBillFragment : BaseFragment<BalanceBillPresenter>(), BalanceBillContract.View {
    override fun getFragmentLayoutID(): Int = R.layout.recharge_bill_fragment_view

    private var isLoadMore: Boolean = false
    private var adapter: RechargeBillRecyclerViewAdapter? = null
    private var mCount = 1

    override fun initPresenter() = BalanceBillPresenter()

    override fun initView() {
        // The initial page is requested before the list is configured. The spinner set below stays
        // on until a replacing result arrives.
        mPresenter.getMoneyDetails(1, 10, 2, 0)

        // Built with no data, the adapter is filled only through setData and addMoreItem in
        // setMoneyDetails.
        adapter = RechargeBillRecyclerViewAdapter(context, null)
        recyclerView.setRefreshing(true)
        recyclerView.setFooterViewText("正在加载中")
        recyclerView.setLinearLayout()
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(RecycleViewDivider(context, LinearLayoutManager.VERTICAL))
        recyclerView.setOnPullLoadMoreListener(object : PullLoadMoreRecyclerView.PullLoadMoreListener {
            // With page 3 last loaded, this asks for page 4. A null reply makes setMoneyDetails
            // restore mCount to 3.
            override fun onLoadMore() {
                //加载更多
                mCount++
                isLoadMore = true
                mPresenter.getMoneyDetails(mCount, 10, 2, 0)
            }

            // Clearing the flag makes the reply replace the list, and paging starts over from page
            // 1.
            override fun onRefresh() {
                //刷新
                isLoadMore = false
                mCount = 1
                mPresenter.getMoneyDetails(mCount, 10, 2, 0)
            }

        })
    }

    // A normal result replaces the list, and a load-more result is appended. isLoadMore is then
    // reset, as after a failed load-more, so the next result replaces.
    override fun setMoneyDetails(data: MutableList<BalanceBillModel>?) {
        // Null data draws nothing. A null reply to a refresh leaves the spinner state to
        // setPullLoadMoreCompleted below.
        data?.run {
            if (!isLoadMore) {
                recyclerView.setRefreshing(false)
                adapter!!.setData(this)
            } else {
                isLoadMore = false
                adapter!!.addMoreItem(this)
            }
        }
        if (data == null && isLoadMore) {
            // A failed load-more takes its page back, so the next one asks for the same page.
            isLoadMore = false
            mCount--
        }
        // Called for every result so that the pull-to-refresh and footer indicators stop.
        recyclerView.setPullLoadMoreCompleted()
    }


}
