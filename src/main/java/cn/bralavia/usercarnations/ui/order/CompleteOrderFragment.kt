/*
 * Lists orders requested with status argument "2" in pages of ten, inside a pull-to-refresh list.
 * initView configures the list, registers the refresh and load-more callbacks and asks for page 1.
 * Each presenter reply comes back through setOrderList, which replaces the rows after a refresh or
 * appends them after a load-more. The page counter and both flags are shared state between the
 * callbacks and setOrderList.
 */
package cn.bralavia.usercarnations.ui.order

import android.content.Intent

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseFragment
import cn.bralavia.usercarnations.model.OrderListModel
import cn.bralavia.usercarnations.ui.adapter.OrderRecyclerViewAdapter
import cn.bralavia.usercarnations.ui.home.confirmorder.PriceDetailsActivity

import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView

class CompleteOrderFragment : BaseFragment<OrderPresenter>(), OrderContract.View {


    /**
     * Marks a pending load-more so the next reply is appended; setOrderList clears it.
     */
    private var isLoadMore = false
    /**
     * Becomes true on a null reply and blocks further page requests until a refresh.
     */
    private var isLoadEnd = false
    /**
     * Current page number: starts at 1, reset on refresh, incremented per load-more, so a third
     * load-more asks for page 4.
     */
    private var mCount = 1
    private var adapter: OrderRecyclerViewAdapter? = null

    override fun getFragmentLayoutID(): Int {
        return R.layout.complete_order_fragment_view
    }

    override fun initPresenter(): OrderPresenter {
        return OrderPresenter()
    }

    override fun initView() {
        adapter = OrderRecyclerViewAdapter(context,null)
        view!!.findViewById<PullLoadMoreRecyclerView>(R.id.orderRecyclerView).setRefreshing(true)
        view!!.findViewById<PullLoadMoreRecyclerView>(R.id.orderRecyclerView).setFooterViewText("正在加载中")
        view!!.findViewById<PullLoadMoreRecyclerView>(R.id.orderRecyclerView).setLinearLayout()
        view!!.findViewById<PullLoadMoreRecyclerView>(R.id.orderRecyclerView).setAdapter(adapter)
        view!!.findViewById<PullLoadMoreRecyclerView>(R.id.orderRecyclerView)
                .setOnPullLoadMoreListener(object : PullLoadMoreRecyclerView.PullLoadMoreListener {
                    override fun onRefresh() {
                        isLoadEnd = false
                        isLoadMore = false
                        mCount = 1
                        // All state is reset before the request so the reply replaces the rows.
                        mPresenter.getOrderList(mCount, 10, "2")

                    }

                    override fun onLoadMore() {
                        if (!isLoadEnd) {
                            mCount++
                            isLoadMore = true
                            mPresenter.getOrderList(mCount,10,"2")
                        } else {
                            // At the end of the data only the footer indicator is stopped.
                            view!!.findViewById<PullLoadMoreRecyclerView>(R.id.orderRecyclerView)
                                    .setPullLoadMoreCompleted()
                        }
                    }
                })
        adapter!!.setOnItemClickListener(object : OrderRecyclerViewAdapter.OnItemClickListener {
            override fun onItemClick(orderId: Int) {

            }

            override fun onOrderDetailClick(orderId: Int) {
                // The detail button here opens OrderCompleteActivity with the id as an int extra.
                val intent = Intent(context, OrderCompleteActivity::class.java)
                intent.putExtra("id", orderId)
                startActivity(intent)
            }

            override fun onPriceDetailClick(orderId: Int) {
                val intent = Intent(context, PriceDetailsActivity::class.java)
                // The id goes to the price screen as a string extra.
                intent.putExtra("order_id", "" + orderId)
                startActivity(intent)
            }
        })
        // Requests the first page at startup, matching mCount's initial 1.
        mPresenter.getOrderList(1,10,"2")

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
            // Null means no further pages; a refresh with no data shows an empty list, while a
            // load-more keeps the current rows and leaves isLoadMore set.
            isLoadEnd = true
            if (!isLoadMore) {
                adapter!!.setData(ArrayList())
            }
        }
        // Called on every reply so the loading indicators always stop.
        view!!.findViewById<PullLoadMoreRecyclerView>(R.id.orderRecyclerView).setPullLoadMoreCompleted()
    }


}
