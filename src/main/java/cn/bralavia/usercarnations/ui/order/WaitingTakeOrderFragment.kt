/*
 * Displays orders requested through OrderPresenter.getOrderList with "0" as the third argument,
 * supporting pull-to-refresh and loading further pages, and opens price or order details from row
 * buttons. initView sets up the adapter and list, registers listeners and sends the first request,
 * and replies come back through setOrderList. mCount, isLoadMore and isLoadEnd are shared by the
 * pull listener and setOrderList: refresh resets them, load-more increments the counter and sets
 * isLoadMore, and setOrderList replaces or appends rows accordingly.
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
import kotlinx.android.synthetic.main.waiting_take_order_fragment_view.*

class WaitingTakeOrderFragment: BaseFragment<OrderPresenter>(), OrderContract.View {

    // First argument of each getOrderList call; it starts at 1 and grows by one per load-more, so
    // the second load-more sends 3.
    private var mCount = 1
    private var isLoadMore = false
    // Becomes true on a null reply and stops onLoadMore from requesting until onRefresh resets it.
    private var isLoadEnd = false

    private var adapter:OrderRecyclerViewAdapter? = null

    override fun getFragmentLayoutID(): Int {
        return R.layout.waiting_take_order_fragment_view
    }

    override fun initPresenter(): OrderPresenter {
        return OrderPresenter()
    }

    override fun initView() {
        // Must be assigned before the setup below and before setOrderList runs, as both use it
        // through !!.
        adapter= OrderRecyclerViewAdapter(context,null)

        orderRecyclerView.setRefreshing(true)
        orderRecyclerView.setFooterViewText("正在加载中")
        orderRecyclerView.setLinearLayout()
        orderRecyclerView.setAdapter(adapter)
        orderRecyclerView.setOnPullLoadMoreListener(object :PullLoadMoreRecyclerView.PullLoadMoreListener{
            override fun onRefresh() {
                // Rewinding state here sends the next reply down the replace path instead of
                // appending to stale rows.
                isLoadEnd = false
                isLoadMore = false
                mCount = 1
                mPresenter.getOrderList(mCount,10,"0")
            }

            override fun onLoadMore() {
                if (!isLoadEnd){
                    mCount++
                    isLoadMore = true
                    mPresenter.getOrderList(mCount,10,"0")
                }else{
                    // With the end reached, only the load-more footer is closed and no request is
                    // sent.
                    orderRecyclerView.setPullLoadMoreCompleted()
                }
            }
        })
        adapter!!.setOnItemClickListener(object :OrderRecyclerViewAdapter.OnItemClickListener{
            override fun onItemClick(orderId: Int) {
            }

            override fun onPriceDetailClick(orderId: Int) {
                val intent=Intent(context, PriceDetailsActivity::class.java)
                // PriceDetailsActivity reads the id as a String under "order_id", while
                // OrderDetailsActivity gets an Int under "id".
                intent.putExtra("order_id",""+orderId)
                startActivity(intent)
            }

            override fun onOrderDetailClick(orderId: Int) {
                val intent=Intent(context, OrderDetailsActivity::class.java)
                intent.putExtra("id",orderId)
                startActivity(intent)
            }
        })

        // Sent last so the listeners are ready, with 1 matching mCount's initial value.
        mPresenter.getOrderList(1,10,"0")
    }

    override fun setOrderList(data: List<OrderListModel>?) {
        data?.let {
            // Without a pending load-more, the reply replaces all rows and stops the refresh
            // spinner; a load-more reply is appended and clears isLoadMore.
            if (!isLoadMore){
                orderRecyclerView.setRefreshing(false)
                adapter!!.setData(it)
            }else{
                isLoadMore=false
                adapter!!.addMoreItem(it)
            }
        }?:let {
            // A null reply ends paging, and on a first load or refresh it also clears the rows.
            isLoadEnd = true
            if (!isLoadMore){
                adapter!!.setData(arrayListOf())
            }
        }
        // Runs after both branches so the refresh or load-more indicator is closed in every case.
        orderRecyclerView.setPullLoadMoreCompleted()
    }
}
