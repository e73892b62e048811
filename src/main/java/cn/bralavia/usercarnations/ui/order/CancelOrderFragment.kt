/*
 * Shows a paged list of orders fetched with status argument "3", ten per page, in a
 * pull-to-refresh list. initView sets up the list and its refresh and load-more callbacks, then
 * requests page 1. Every presenter reply lands in setOrderList, which replaces or appends rows.
 * The callbacks and setOrderList share isLoadMore, isLoadEnd and mCount, so each request sets them
 * before its reply arrives.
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

class CancelOrderFragment : BaseFragment<OrderPresenter>(), OrderContract.View {

    /**
     * True only while a load-more request is pending; setOrderList reads it to append rather than
     * replace, then clears it.
     */
    private var isLoadMore = false
    /**
     * Set when the presenter returns null; later load-more gestures then only stop the footer
     * until a refresh clears it.
     */
    private var isLoadEnd = false
    /**
     * Page of the last request: refresh sets 1 and each load-more adds one, so two load-mores
     * after a refresh ask for page 3.
     */
    private var mCount = 1
    private var adapter: OrderRecyclerViewAdapter? = null

    override fun getFragmentLayoutID(): Int {
        return R.layout.cancel_order_fragment_view
    }

    override fun initPresenter(): OrderPresenter {
        return OrderPresenter()
    }

    override fun initView() {
        adapter = OrderRecyclerViewAdapter(context, null)
        view!!.findViewById<PullLoadMoreRecyclerView>(R.id.orderRecyclerView).setRefreshing(true)
        view!!.findViewById<PullLoadMoreRecyclerView>(R.id.orderRecyclerView).setFooterViewText("正在加载中")
        view!!.findViewById<PullLoadMoreRecyclerView>(R.id.orderRecyclerView).setLinearLayout()
        view!!.findViewById<PullLoadMoreRecyclerView>(R.id.orderRecyclerView).setAdapter(adapter)
        view!!.findViewById<PullLoadMoreRecyclerView>(R.id.orderRecyclerView)
                .setOnPullLoadMoreListener(object : PullLoadMoreRecyclerView.PullLoadMoreListener {
                    override fun onRefresh() {
                        isLoadMore = false
                        isLoadEnd = false
                        mCount = 1
                        // Resetting the flags first makes this reply replace the list instead of
                        // appending.
                        mPresenter.getOrderList(mCount, 10, "3")
                    }

                    override fun onLoadMore() {
                        if (!isLoadEnd) {
                            mCount++
                            isLoadMore = true
                            mPresenter.getOrderList(mCount, 10, "3")
                        } else {
                            // No more pages, so the footer is stopped without sending a request.
                            view!!.findViewById<PullLoadMoreRecyclerView>(R.id.orderRecyclerView).setPullLoadMoreCompleted()
                        }
                    }
                })
        adapter!!.setOnItemClickListener(object : OrderRecyclerViewAdapter.OnItemClickListener {
            override fun onItemClick(orderId: Int) {

            }

            override fun onOrderDetailClick(orderId: Int) {
                val intent = Intent(context, OrderDetailsActivity::class.java)
                intent.putExtra("id", orderId)
                startActivity(intent)
            }

            override fun onPriceDetailClick(orderId: Int) {
                val intent = Intent(context, PriceDetailsActivity::class.java)
                // The price screen receives the id as a string, while the details screen gets an
                // int.
                intent.putExtra("order_id", "" + orderId)
                startActivity(intent)
            }
        })
        mPresenter.getOrderList(1, 10, "3")

    }

    override fun setOrderList(data: List<OrderListModel>?) {
        if (data != null) {
            if (!isLoadMore) {
                view!!.findViewById<PullLoadMoreRecyclerView>(R.id.orderRecyclerView).setRefreshing(false)
                adapter!!.setData(data)
            } else {
                isLoadMore = false
                adapter!!.addMoreItem(data)
            }
        } else {
            // A null reply counts as the end of data; after a refresh the list is emptied, after a
            // load-more the shown rows stay and isLoadMore stays true.
            isLoadEnd = true
            if (!isLoadMore) {
                adapter!!.setData(ArrayList())
            }
        }
        // Runs for every reply so that both the refresh and footer indicators finish.
        view!!.findViewById<PullLoadMoreRecyclerView>(R.id.orderRecyclerView).setPullLoadMoreCompleted()
    }


}
