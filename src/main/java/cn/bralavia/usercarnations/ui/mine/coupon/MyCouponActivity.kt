package cn.bralavia.usercarnations.ui.mine.coupon

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.model.CouponModel
import cn.bralavia.usercarnations.ui.adapter.CouponRecyclerViewAdapter

import com.blankj.utilcode.util.ToastUtils
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView
import kotlinx.android.synthetic.main.activity_my_coupon.*

class MyCouponActivity:BaseActivity<CouponPresenter>(),CouponContract.View {

    private var adapter: CouponRecyclerViewAdapter? = null

    // Decides whether setCouponList replaces the list or appends to it.
    private var isLoadMore = false

    //第一页为1 加载更多从2开始
    private var mCount = 1

    override fun getActivityLayoutID(): Int {
       return R.layout.activity_my_coupon
    }

    override fun initPresenter(): CouponPresenter = CouponPresenter()


    override fun initView() {
        setToolbarLayout(R.mipmap.back, "我的优惠券")
        setLeftToolbarOnClickListener {
            finish()
        }
        mPresenter.getCouponList(1, 10)
        adapter = CouponRecyclerViewAdapter(this, null)
        recyclerView.setRefreshing(true)
        recyclerView.setFooterViewText("正在加载中")
        recyclerView.setLinearLayout()
        recyclerView.setAdapter(adapter)

        recyclerView.setOnPullLoadMoreListener(object : PullLoadMoreRecyclerView.PullLoadMoreListener {
            override fun onRefresh() {
                isLoadMore = false
                mCount = 1
                mPresenter.getCouponList(mCount, 10)
            }

            override fun onLoadMore() {
                // The page number increases before the request. A refresh resets it to 1, so the
                // pages go 1, 2, 3 with 10 items each.
                mCount++
                isLoadMore = true
                mPresenter.getCouponList(mCount, 10)

            }
        })
        btnSubmit.setOnClickListener {
            val code = searchContentEt.text.toString().trim()
            // A code that is empty after trim sends no request.
            if (code.isEmpty()){
                ToastUtils.showShort("请输入兑换码")
            }else{
                // 领取优惠券
                mPresenter.receiveCoupon(code)
            }
        }
    }

    // Null data leaves the list as it is and takes a load-more's page back. The pull or load
    // indicator is still stopped below.
    override fun setCouponList(data: List<CouponModel>?) {
        if (data != null) {
            if (!isLoadMore) {
                recyclerView.setRefreshing(false)
                adapter!!.setData(data)
            } else {
                isLoadMore = false
                adapter!!.addMoreItem(data)
            }
        } else if (isLoadMore) {
            // A failed load-more takes its page back, so the next one asks for the same page.
            isLoadMore = false
            mCount--
        }

        recyclerView.setPullLoadMoreCompleted()
    }

    override fun receiveSuccess() {
        // 领取成功刷新数据
        mCount = 1
        isLoadMore = false
        // Reloads from the first page, replacing the list, so the received coupon appears.
        mPresenter.getCouponList(1, 10)
    }

}
