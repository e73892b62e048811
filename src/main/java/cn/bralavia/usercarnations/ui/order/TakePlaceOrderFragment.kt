/*
 * Shows a pull-to-refresh, load-more list of orders requested through OrderPresenter.getOrderList
 * with "1" as the third argument, and opens other screens from row clicks. initView builds the
 * adapter, wires the list and sends the first request, and the presenter answers through
 * setOrderList. The fields mCount, isLoadMore and isLoadEnd are shared between the pull listener
 * and setOrderList: a refresh resets them, a load-more raises the counter and sets isLoadMore, and
 * setOrderList uses isLoadMore to choose between replacing and appending rows.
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
import kotlinx.android.synthetic.main.take_place_order_fragment_view.*

class TakePlaceOrderFragment: BaseFragment<OrderPresenter>(), OrderContract.View {

    // Counter sent as the first argument of getOrderList; it starts at 1, so after two load-mores
    // the request is getOrderList(3,10,"1").
    private var mCount = 1
    private var isLoadMore = false
    // Set when a reply carries null data; while it is true, onLoadMore sends no request.
    private var isLoadEnd = false

    private var adapter:OrderRecyclerViewAdapter? = null

    override fun getFragmentLayoutID(): Int {
        return R.layout.take_place_order_fragment_view
    }

    override fun initPresenter(): OrderPresenter {
        return OrderPresenter()
    }

    override fun initView() {
        // The adapter must exist before setAdapter and setOnItemClickListener below and before any
        // setOrderList call, since they dereference it with !!.
        adapter= OrderRecyclerViewAdapter(context,null)

        orderRecyclerView.setRefreshing(true)
        orderRecyclerView.setFooterViewText("正在加载中")
        orderRecyclerView.setLinearLayout()
        orderRecyclerView.setAdapter(adapter)
        orderRecyclerView.setOnPullLoadMoreListener(object :PullLoadMoreRecyclerView.PullLoadMoreListener{
            override fun onRefresh() {
                // Clears both flags and rewinds the counter so the reply replaces the list instead
                // of being appended.
                isLoadEnd = false
                isLoadMore = false
                mCount = 1
                mPresenter.getOrderList(mCount,10,"1")
            }

            override fun onLoadMore() {
                if (!isLoadEnd){
                    mCount++
                    isLoadMore = true
                    mPresenter.getOrderList(mCount,10,"1")
                }else{
                    // The end was already reached, so only the load-more footer is dismissed.
                    orderRecyclerView.setPullLoadMoreCompleted()
                }
            }
        })
        adapter!!.setOnItemClickListener(object :OrderRecyclerViewAdapter.OnItemClickListener{
            override fun onItemClick(orderId: Int) {
                val intent = Intent(context, DriverTakeOrderActivity::class.java)
                intent.putExtra("id",orderId)
                intent.putExtra("isVerify",false)
                startActivity(intent)
            }

            override fun onPriceDetailClick(orderId: Int) {
                val intent=Intent(context, PriceDetailsActivity::class.java)
                // This screen gets the id as a String under "order_id", while the other two
                // screens get an Int under "id".
                intent.putExtra("order_id",""+orderId)
                startActivity(intent)
            }

            override fun onOrderDetailClick(orderId: Int) {
                val intent=Intent(context, OrderDetailsActivity::class.java)
                intent.putExtra("id",orderId)
                startActivity(intent)
            }
        })

        // The first request is sent only after the listeners are registered, and uses 1 to match
        // the initial mCount.
        mPresenter.getOrderList(1,10,"1")
    }

    override fun setOrderList(data: List<OrderListModel>?) {
        // With data, a first load or refresh replaces the rows and stops the refresh spinner,
        // while a load-more appends them and clears isLoadMore.
        data?.let {
            if (!isLoadMore){
                orderRecyclerView.setRefreshing(false)
                adapter!!.setData(it)
            }else{
                isLoadMore=false
                adapter!!.addMoreItem(it)
            }
        }?:let {
            // A null reply marks the end of the list, and if it answered a refresh or the first
            // load, the rows are emptied.
            isLoadEnd = true
            if (!isLoadMore){
                adapter!!.setData(arrayListOf())
            }
        }
        // Reached on both paths, so the refresh or load-more indicator is dismissed whatever the
        // reply held.
        orderRecyclerView.setPullLoadMoreCompleted()
    }
}
