/*
 * Shows the user's messages in a pull-to-refresh, load-more list. mCount is the page number shared
 * by the first load and both pull listeners. isLoadMore tells setMessageList whether an answer
 * replaces or extends data. Every request asks for 10 rows with the same final argument. Each
 * answer, whether rows or failure, stops both the refresh and load-more indicators.
 */
package cn.bralavia.usercarnations.ui.main

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.model.MessageModel

import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView

import kotlinx.android.synthetic.main.activity_message.*
import kotlinx.android.synthetic.main.item_message_layout.view.*

/**
 * 消息中心: the user's messages (item 1, as the unread count asks), 10 a page, pulled down to
 * refresh and up for the next page.
 */
class MessageActivity : BaseActivity<MessagePresenter>(), MessageContract.View {
    // The adapter's rows; only setMessageList changes them.
    private val data = mutableListOf<MessageModel>()
    private var isLoadMore = false
    // The page of the latest request, starting at 1. Load-more raises it before asking, so the
    // second page is requested as 2.
    private var mCount = 1

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = data.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_message_layout, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder.itemView.tvTitle.text = data[position].title
            holder.itemView.tvContent.text = data[position].content
            holder.itemView.tvTime.text = data[position].create_time
        }
    }

    override fun getActivityLayoutID(): Int = R.layout.activity_message

    override fun initPresenter(): MessagePresenter = MessagePresenter()

    override fun initView() {
        setToolbarLayout(R.mipmap.back, "消息中心")
        setLeftToolbarOnClickListener(View.OnClickListener { finish() })
        // Shows the refresh indicator for the first load started at the end of initView.
        recyclerView.setRefreshing(true)
        recyclerView.setFooterViewText("正在加载中")
        recyclerView.setLinearLayout()
        recyclerView.setAdapter(adapter)
        recyclerView.setOnPullLoadMoreListener(object : PullLoadMoreRecyclerView.PullLoadMoreListener {
            override fun onRefresh() {
                isLoadMore = false
                mCount = 1
                mPresenter.getMessageList(mCount, 10, 1)
            }

            override fun onLoadMore() {
                // Raised before the request; setMessageList lowers it again if that page fails.
                mCount++
                isLoadMore = true
                mPresenter.getMessageList(mCount, 10, 1)
            }
        })
        mPresenter.getMessageList(mCount, 10, 1)
    }

    /**
     * A refresh replaces the rows and a further page is appended. null (a failed request) keeps
     * the rows, and the failed page is asked for again on the next pull.
     */
    override fun setMessageList(list: List<MessageModel>?) {
        if (list != null) {
            if (!isLoadMore) {
                data.clear()
            }
            data.addAll(list)
            adapter.notifyDataSetChanged()
        } else if (isLoadMore) {
            mCount--
        }
        // Cleared after every answer, so the next answer replaces the rows unless another
        // load-more sets it again.
        isLoadMore = false
        recyclerView.setRefreshing(false)
        recyclerView.setPullLoadMoreCompleted()
    }
}
