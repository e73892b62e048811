/*
 * Shows a paged, pull-to-refresh list of balance records. The third argument passed to
 * getMoneyDetails is 1 here and 2 in RechargeBillFragment. mCount, the page number sent first to
 * getMoneyDetails, and isLoadMore are shared between the pull listener and setMoneyDetails, which
 * the presenter answers through. Refresh and the first load ask for page 1 and replace the list,
 * while load-more asks for the next page and appends.
 */
package cn.bralavia.usercarnations.ui.mine.balancebill

import android.support.v7.widget.LinearLayoutManager

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseFragment
import cn.bralavia.usercarnations.model.BalanceBillModel
import cn.bralavia.usercarnations.ui.adapter.ExpendBillRecyclerViewAdapter
import cn.bralavia.usercarnations.widget.RecycleViewDivider

import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView

import kotlinx.android.synthetic.main.expend_bill_fragment_view.*

class ExpendBillFragment : BaseFragment<BalanceBillPresenter>(), BalanceBillContract.View {
    override fun getFragmentLayoutID(): Int = R.layout.expend_bill_fragment_view

    private var isLoadMore: Boolean = false
    private var adapter: ExpendBillRecyclerViewAdapter? = null
    private var mCount = 1

    override fun initPresenter() = BalanceBillPresenter()

    override fun initView() {
        // The first page is requested here. The spinner switched on below stays visible until a
        // replacing result turns it off.
        mPresenter.getMoneyDetails(1, 10, 1, 0)

        // The adapter starts with no data, and setMoneyDetails fills it.
        adapter = ExpendBillRecyclerViewAdapter(context, null)
        expendBillRecyclerView.setRefreshing(true)
        expendBillRecyclerView.setFooterViewText("正在加载中")
        expendBillRecyclerView.setLinearLayout()
        expendBillRecyclerView.adapter = adapter
        expendBillRecyclerView.addItemDecoration(RecycleViewDivider(context, LinearLayoutManager.VERTICAL))
        expendBillRecyclerView.setOnPullLoadMoreListener(object: PullLoadMoreRecyclerView.PullLoadMoreListener{
            // For example, with pages 1 and 2 shown, mCount is 2, so this asks for page 3. If that
            // load fails, setMoneyDetails sets mCount back to 2.
            override fun onLoadMore() {
                //加载更多
                mCount++
                isLoadMore = true
                mPresenter.getMoneyDetails(mCount, 10, 1, 0)
            }

            // Refresh restarts paging, so the next load-more asks for page 2.
            override fun onRefresh() {
                //刷新
                isLoadMore = false
                mCount = 1
                mPresenter.getMoneyDetails(mCount, 10, 1, 0)
            }

        })
    }

    // isLoadMore decides between replacing and appending. It is reset after an append or a failed
    // load-more, so the next result replaces the list unless another load-more sets it again.
    override fun setMoneyDetails(data: MutableList<BalanceBillModel>?) {
        // A null result skips drawing. Only the replace branch stops the refresh spinner.
        data?.run {
            if (!isLoadMore) {
                expendBillRecyclerView.setRefreshing(false)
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

        // Runs for every result, null or not, so the pull and footer indicators always stop.
        expendBillRecyclerView.setPullLoadMoreCompleted()
    }


}
