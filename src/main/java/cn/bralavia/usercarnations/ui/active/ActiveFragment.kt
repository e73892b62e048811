package cn.bralavia.usercarnations.ui.active

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseFragment
import cn.bralavia.usercarnations.model.ActiveModel

import com.bumptech.glide.Glide
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView

import kotlinx.android.synthetic.main.fragment_active.*
import kotlinx.android.synthetic.main.item_active_layout.view.*

/**
 * 活动: the promotions, 10 a page. A tap opens the promotion's details.
 */
class ActiveFragment : BaseFragment<ActivePresenter>(), ActiveContract.View {
    private val data = mutableListOf<ActiveModel>()
    private var isLoadMore = false
    private var mCount = 1
    // Lets updateDate ignore calls made before the views exist.
    private var isInit = false

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = data.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_active_layout, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val model = data[position]
            holder.itemView.tvTitle.text = model.title
            Glide.with(holder.itemView).load(model.filepath).into(holder.itemView.ivPhoto)
            holder.itemView.setOnClickListener {
                startActivity(Intent(context, ActiveInfoActivity::class.java).putExtra("id", model.id))
            }
        }
    }

    override fun getFragmentLayoutID(): Int = R.layout.fragment_active

    override fun initPresenter(): ActivePresenter = ActivePresenter()

    override fun initView() {
        isInit = true
        recyclerView.setRefreshing(true)
        recyclerView.setFooterViewText("正在加载中")
        recyclerView.setLinearLayout()
        recyclerView.setAdapter(adapter)
        recyclerView.setOnPullLoadMoreListener(object : PullLoadMoreRecyclerView.PullLoadMoreListener {
            override fun onRefresh() {
                updateDate()
            }

            override fun onLoadMore() {
                mCount++
                isLoadMore = true
                mPresenter.getActiveList(mCount, 10)
            }
        })
        updateDate()
    }

    /**
     * Loads the first page again; MainActivity calls it whenever this tab is shown.
     */
    fun updateDate() {
        if (isInit) {
            isLoadMore = false
            mCount = 1
            mPresenter.getActiveList(mCount, 10)
        }
    }

    /**
     * A first page replaces the rows and a further page is appended. null (a failed request) keeps
     * the rows, and the failed page is asked for again on the next pull.
     */
    override fun setActiveList(list: List<ActiveModel>?) {
        if (list != null) {
            if (!isLoadMore) {
                data.clear()
            }
            data.addAll(list)
            adapter.notifyDataSetChanged()
        } else if (isLoadMore) {
            mCount--
        }
        isLoadMore = false
        recyclerView.setRefreshing(false)
        recyclerView.setPullLoadMoreCompleted()
    }
}
