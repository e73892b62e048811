/*
 * Shows a paged list of collected logistics companies, following the same paging and delete flow
 * as the driver list but asking CollectPresenter for list type 2. initView wires delete clicks,
 * refresh and load-more, then requests page 1; setCollectList and collectSuccess are the
 * presenter's replies. isLoadEnd, isLoadMore and mCount are shared by these callbacks, and all
 * three are reset whenever paging restarts from page 1.
 */
package cn.bralavia.usercarnations.ui.mine.collect

import android.support.v7.widget.LinearLayoutManager

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseFragment
import cn.bralavia.usercarnations.model.CollectModel
import cn.bralavia.usercarnations.ui.adapter.CollectLogisticsRecyclerViewAdapter

import kotlinx.android.synthetic.main.collect_logistics_fragment_view.*

class CollectLogisticsCompanyFragment : BaseFragment<CollectPresenter>(), CollectContract.View {

    private var adapter: CollectLogisticsRecyclerViewAdapter? = null

    // Set by a null page; load-more then closes its spinner without a request until a refresh or
    // collect clears it.
    private var isLoadEnd = false
    // Tells setCollectList whether the pending answer is an appended page or a replacement.
    private var isLoadMore = false
    // Page last requested, 10 items each; it starts at 1 and only load-more raises it.
    private var mCount = 1

    override fun collectSuccess(position: Int, isCollect: Boolean) {
        if (!isCollect) {
            // A finished delete removes just that row locally, with no new request.
            adapter!!.deleteItem(position)
        } else {
            mCount = 1
            isLoadEnd = false
            isLoadMore = false
            // A new collect restarts paging, so the list is reloaded from page 1.
            mPresenter.getCollectList(mCount, 10, 2)
        }
    }

    override fun getFragmentLayoutID(): Int {
        return R.layout.collect_logistics_fragment_view
    }

    override fun initPresenter(): CollectPresenter {
        return CollectPresenter()
    }

    override fun initView() {
        adapter = CollectLogisticsRecyclerViewAdapter(context, null)

        collectLogisticsRecyclerView.layoutManager = LinearLayoutManager(context)
        collectLogisticsRecyclerView.adapter = adapter
        adapter!!.setOnItemClickListener(object : CollectLogisticsRecyclerViewAdapter.OnItemClickListener {
            override fun onDelClick(position: Int, company_id: Int) {
                // The company id goes in the third argument and 0 in the second, the reverse of
                // the driver list.
                mPresenter.delCollect(position, 0, company_id)
            }
        })

        refreshLayout.setOnRefreshListener {
            isLoadMore = false
            isLoadEnd = false
            mCount = 1
            mPresenter.getCollectList(mCount, 10, 2)
        }

        refreshLayout.setOnLoadMoreListener { refreshlayout ->
            if (!isLoadEnd) { // 没有加载完
                // The page number rises before the request and setCollectList never lowers it.
                mCount++
                isLoadMore = true
                mPresenter.getCollectList(mCount, 10, 2)
            } else {
                refreshlayout.finishLoadMore()
            }
        }

        // The initial load runs with isLoadMore false, so its result replaces the rows.
        mPresenter.getCollectList(1, 10, 2)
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
            // A null page ends paging, whether it came from a refresh or a load-more.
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
