/*
 * Shows every review of one logistics company in a list that loads ten per page, with
 * pull-to-refresh and load-more. initView reads the company id from the intent, asks for page 1
 * and sets up the list and its listener. Replies arrive through setCompanyAssess. The fields
 * mCount, isLoadMore and isLoadEnd are shared by the listener and that callback. They decide
 * whether a page goes to setData or addMoreItem, and whether further load-more gestures send any
 * request.
 */
package cn.bralavia.usercarnations.ui.home.findcar

import android.support.v7.widget.LinearLayoutManager
import android.view.View
import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.model.CompanyAssessModel
import cn.bralavia.usercarnations.ui.adapter.LogisticsCommentRecyclerViewAdapter
import cn.bralavia.usercarnations.widget.RecycleViewDivider
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView
import kotlinx.android.synthetic.main.activity_logistics_assess.*

/**
 *全部评价列表
 */
class LogisticsAssessActivity : BaseActivity<LogisticsAssessPresenter>(), LogisticsAssessContract.View {
    override fun getActivityLayoutID(): Int {
        return R.layout.activity_logistics_assess
    }

    override fun initPresenter(): LogisticsAssessPresenter {
        return LogisticsAssessPresenter()
    }

    private lateinit var adapter: LogisticsCommentRecyclerViewAdapter
    // Current page number. It starts at 1 to match the first request in initView.
    private var mCount = 1
    // Set just before a load-more request so the reply is appended. setCompanyAssess clears it
    // once that page arrives.
    private var isLoadMore = false
    // Set when a reply carries null; after that, load-more only stops the spinner until a refresh
    // clears it.
    private var isLoadEnd = false

    override fun initView() {
        setToolbarLayout(R.mipmap.back, "全部评价")
        setLeftToolbarOnClickListener(View.OnClickListener {
            finish()
        })

        // Falls back to 0 if the caller passed no id.
        val id = intent.getIntExtra("id", 0)

        mPresenter.getCompanyAssess(id, 1, 10)
        adapter = LogisticsCommentRecyclerViewAdapter(this, null)
        commentRecyclerView.setLinearLayout()
        //添加分割线
        commentRecyclerView.addItemDecoration(RecycleViewDivider(
                this, LinearLayoutManager.VERTICAL))
        //显示小圆圈
        commentRecyclerView.setRefreshing(true)
        commentRecyclerView.footerViewText = "正在加载中"
        //获取数据后设置到adapter中
        commentRecyclerView.setAdapter(adapter)
        //设置监听
        commentRecyclerView.setOnPullLoadMoreListener(object : PullLoadMoreRecyclerView.PullLoadMoreListener {
            override fun onLoadMore() {
                if (isLoadEnd) {
                    commentRecyclerView.setPullLoadMoreCompleted()
                } else {
                    // For example, after the first page mCount is 1, so the first load-more asks
                    // for page 2 of size 10.
                    mCount++
                    isLoadMore = true
                    mPresenter.getCompanyAssess(id, mCount, 10)
                }
            }

            override fun onRefresh() {
                // Refresh restarts from page 1 and clears the end flag, so load-more works again
                // afterwards.
                isLoadMore = false
                isLoadEnd = false
                mCount = 1
                mPresenter.getCompanyAssess(id, mCount, 10)
            }

        })
    }

    override fun setCompanyAssess(data: MutableList<CompanyAssessModel>?) {
        if (data != null) {
            // Replies to the first load or a refresh hide the refresh circle and go to setData;
            // load-more replies go to addMoreItem.
            if (!isLoadMore) {
                commentRecyclerView.setRefreshing(false)
                adapter.setData(data)
            } else {
                isLoadMore = false
                adapter.addMoreItem(data)
            }
        } else {
            // Only null ends paging, and an empty non-null list does not. mCount keeps its
            // incremented value.
            isLoadEnd = true
        }
        // Runs for every reply, including null, so the loading state always ends.
        commentRecyclerView.setPullLoadMoreCompleted()

    }
}
