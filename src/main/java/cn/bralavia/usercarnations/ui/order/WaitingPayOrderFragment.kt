/*
 * Lists orders requested through OrderPresenter.getOrderList with "4" as the third argument, with
 * pull-to-refresh and paged loading, and opens price or order detail screens from row buttons.
 * initView creates the adapter, configures the list and issues the first request, and setOrderList
 * receives each reply. The counter and the two flags tie the pull listener to setOrderList: a
 * refresh rewinds them, a load-more advances the counter and sets isLoadMore, and the reply then
 * replaces or appends rows.
 */
package cn.bralavia.usercarnations.ui.order

import android.content.Intent

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseFragment
import cn.bralavia.usercarnations.model.OrderListModel
import cn.bralavia.usercarnations.ui.adapter.OrderRecyclerViewAdapter
import cn.bralavia.usercarnations.ui.home.confirmorder.PriceDetailsActivity
import cn.bralavia.usercarnations.ui.order.orderdetails.OrderDetailsActivity

import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView
import kotlinx.android.synthetic.main.waiting_pay_order_fragment_view.*

class WaitingPayOrderFragment: BaseFragment<OrderPresenter>(), OrderContract.View {

    // Counter passed as the first argument of getOrderList; after three load-mores it reaches 4,
    // giving getOrderList(4,10,"4").
    private var mCount = 1
    private var isLoadMore = false
    // Set by a null reply; once true, further load-more gestures send nothing until a refresh
    // clears it.
    private var isLoadEnd = false

    private var adapter:OrderRecyclerViewAdapter? = null

    override fun getFragmentLayoutID(): Int {
        return R.layout.waiting_pay_order_fragment_view
    }

    override fun initPresenter(): OrderPresenter {
        return OrderPresenter()
    }

    override fun initView() {
        // Created first because the listener setup below and setOrderList both use it through !!.
        adapter= OrderRecyclerViewAdapter(context,null)

        orderRecyclerView.setRefreshing(true)
        orderRecyclerView.setFooterViewText("正在加载中")
        orderRecyclerView.setLinearLayout()
        orderRecyclerView.setAdapter(adapter)
        orderRecyclerView.setOnPullLoadMoreListener(object :PullLoadMoreRecyclerView.PullLoadMoreListener{
            override fun onRefresh() {
                // Resetting here makes the next reply take the replace branch in setOrderList.
                isLoadEnd = false
                isLoadMore = false
                mCount = 1
                mPresenter.getOrderList(mCount,10,"4")
            }

            override fun onLoadMore() {
                if (!isLoadEnd){
                    mCount++
                    isLoadMore = true
                    mPresenter.getOrderList(mCount,10,"4")
                }else{
                    // No request is sent once the end is known, so the footer is closed directly.
                    orderRecyclerView.setPullLoadMoreCompleted()
                }
            }
        })
        adapter!!.setOnItemClickListener(object :OrderRecyclerViewAdapter.OnItemClickListener{
            override fun onItemClick(orderId: Int) {
            }

            override fun onPriceDetailClick(orderId: Int) {
                val intent=Intent(context, PriceDetailsActivity::class.java)
                // The order id goes in as a String under "order_id", unlike the Int "id" extra
                // used for OrderDetailsActivity.
                intent.putExtra("order_id",""+orderId)
                startActivity(intent)
            }

            override fun onOrderDetailClick(orderId: Int) {
                val intent=Intent(context, OrderDetailsActivity::class.java)
                intent.putExtra("id",orderId)
                startActivity(intent)
            }
        })

        // Issued after both listeners are set, with 1 matching mCount's starting value.
        mPresenter.getOrderList(1,10,"4")
    }

    override fun setOrderList(data: List<OrderListModel>?) {
        data?.let {
            // isLoadMore false means this reply answers the first load or a refresh, so it
            // replaces the rows and ends the spinner; otherwise the rows are appended and the flag
            // is cleared.
            if (!isLoadMore){
                orderRecyclerView.setRefreshing(false)
                adapter!!.setData(it)
            }else{
                isLoadMore=false
                adapter!!.addMoreItem(it)
            }
        }?:let {
            // Null data means no more pages, and for a first load or refresh the list is shown
            // empty.
            isLoadEnd = true
            if (!isLoadMore){
                adapter!!.setData(arrayListOf())
            }
        }
        // Called after either branch so the refresh or footer indicator never stays visible.
        orderRecyclerView.setPullLoadMoreCompleted()
    }
}
