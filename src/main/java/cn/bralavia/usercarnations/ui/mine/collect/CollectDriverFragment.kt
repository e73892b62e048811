/*
 * Shows a paged list of collected drivers and keeps it in step with the presenter. initView builds
 * the adapter, wires delete clicks, pull-to-refresh and load-more to CollectPresenter, registers
 * with the host activity and asks for page 1. The presenter answers through setCollectList, which
 * replaces or appends rows depending on isLoadMore, and through collectSuccess, which drops a
 * deleted row or reloads from page 1. mCount, isLoadMore and isLoadEnd are shared by these
 * callbacks and are reset together wherever paging restarts.
 */
package cn.bralavia.usercarnations.ui.mine.collect

import android.support.v7.widget.LinearLayoutManager

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseFragment
import cn.bralavia.usercarnations.model.CollectModel
import cn.bralavia.usercarnations.ui.adapter.CollectDriverRecyclerViewAdapter

import kotlinx.android.synthetic.main.collect_driver_fragment_view.*

class CollectDriverFragment : BaseFragment<CollectPresenter>(), CollectContract.View, MyCollectActivity.ICollectActivityListener {

    // Created in initView with no rows; the later !! uses rely on initView having run first.
    private var adapter: CollectDriverRecyclerViewAdapter? = null

    // Set when a page comes back null; while it is true, load-more only closes its spinner and
    // sends no request.
    private var isLoadEnd = false
    // True while a load-more request waits for its answer, so setCollectList appends instead of
    // replacing.
    private var isLoadMore = false
    // Page last asked for, with 10 items per page; after two load-mores from a fresh start it is
    // 3.
    private var mCount = 1

    override fun getFragmentLayoutID(): Int {
        return R.layout.collect_driver_fragment_view
    }

    override fun initPresenter(): CollectPresenter {
        return CollectPresenter()
    }

    override fun initView() {

        adapter = CollectDriverRecyclerViewAdapter(context, null)

        collectDriverRecyclerView.layoutManager = LinearLayoutManager(context)
        collectDriverRecyclerView.adapter = adapter
        adapter!!.setOnItemClickListener(object : CollectDriverRecyclerViewAdapter.OnItemClickListener {
            override fun onDelClick(position: Int, driver_id: Int) {
                // The driver id goes in the second argument and 0 in the third, the slot the
                // logistics list fills with a company id.
                mPresenter.delCollect(position, driver_id, 0)
            }
        })
        (activity as MyCollectActivity).setICollectActivityListener(this)

        refreshLayout.setOnRefreshListener {
            isLoadMore = false
            isLoadEnd = false
            mCount = 1
            // The last argument 1 selects the driver list; the logistics fragment passes 2.
            mPresenter.getCollectList(mCount, 10, 1)
        }

        refreshLayout.setOnLoadMoreListener { refreshlayout ->
            if (!isLoadEnd) { // 没有加载完
                mCount++
                isLoadMore = true
                mPresenter.getCollectList(mCount, 10, 1)
            } else {
                refreshlayout.finishLoadMore()
            }
        }

        mPresenter.getCollectList(1, 10, 1)
    }

    override fun onCollectDriverClick(mobile: String) {
        // The reply arrives through collectSuccess with isCollect true, which reloads the list.
        mPresenter.collectFavorite(0, mobile, 0)
    }

    // False means a delete finished, so only the row at position is removed without a refetch;
    // true means a new collect, so paging restarts at page 1.
    override fun collectSuccess(position: Int, isCollect: Boolean) {
        if (!isCollect) {
            adapter!!.deleteItem(position)
        } else {
            mCount = 1
            isLoadEnd = false
            isLoadMore = false
            mPresenter.getCollectList(mCount, 10, 1)
        }
    }

    override fun setCollectList(data: List<CollectModel>?) {

        if (data != null) {
            if (!isLoadMore) {
                refreshLayout.finishRefresh()
                adapter!!.setData(data)
            } else {
                isLoadMore = false
                adapter!!.addMoreItem(data)
                refreshLayout.finishLoadMore()
            }
        } else {
            // A refresh that returns null also sets this, so load-more stays off until the next
            // refresh.
            isLoadEnd = true
            if (!isLoadMore) {
                refreshLayout.finishRefresh()
            } else {
                isLoadMore = false
                refreshLayout.finishLoadMore()
            }
        }
    }

}
