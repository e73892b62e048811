/*
 * Shows the saved paths ten per page, with pull to refresh and load more, an edit mode toggled
 * from the toolbar, and, when started with the "choose" extra, returns a tapped path as JSON. The
 * listeners and the presenter's callbacks share mCount, isLoadMore and isEdit. Each request sets
 * isLoadMore first, and setCommonPathList then reads it to choose between replacing and appending.
 * Resuming the screen and finishing a delete both reload from the first page.
 */
package cn.bralavia.usercarnations.ui.home.picklocation

import android.app.Activity
import android.content.Intent
import android.view.View

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.model.AddressModel
import cn.bralavia.usercarnations.ui.adapter.AddressRecyclerViewAdapter

import com.google.gson.Gson
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView

import kotlinx.android.synthetic.main.activity_common_path.*

/**
 * 常用路线
 */
class CommonPathActivity : BaseActivity<CommonPathPresenter>(), PathManagerContract.View {

    // Created in initView and used with !! in every callback, so initView must run before any list
    // request answers.
    private var adapter: AddressRecyclerViewAdapter? = null

    // The one-based page last requested; load more raises it before asking, and a failed load more
    // lowers it again.
    private var mCount = 1
    // Tells setCommonPathList whether the next answer is appended or replaces the list; the append
    // and failure paths clear it.
    private var isLoadMore = false
    private var isEdit = false

    override fun getActivityLayoutID(): Int = R.layout.activity_common_path

    override fun initPresenter(): CommonPathPresenter = CommonPathPresenter()

    override fun initView() {

        setToolbarLayout(R.mipmap.back, "常用路线", "管理")
        setLeftToolbarOnClickListener { finish() }
        // The same button switches between managing and done; in edit mode the add button is
        // hidden.
        setRightToolbarOnClickListener {
            if (!isEdit) {
                isEdit = true
                setToolbarLayout(R.mipmap.back, "常用路线", "完成")
                btnAddPath.visibility = View.GONE
                adapter!!.setEnableEdit(true)
            } else {
                isEdit = false
                setToolbarLayout(R.mipmap.back, "常用路线", "管理")
                btnAddPath.visibility = View.VISIBLE
                adapter!!.setEnableEdit(false)
            }
        }

        // Only when this is true, and edit mode is off, does tapping a row return it to the
        // caller.
        val isChoose = intent.getBooleanExtra("choose", false)

        adapter = AddressRecyclerViewAdapter(this, null)
        recyclerView.setRefreshing(true)
        recyclerView.setFooterViewText("正在加载中")
        recyclerView.setLinearLayout()
        recyclerView.setAdapter(adapter)
        recyclerView.setOnPullLoadMoreListener(object : PullLoadMoreRecyclerView.PullLoadMoreListener {
            override fun onLoadMore() {
                // After page 1 is shown, this asks for page 2 and so on.
                mCount += 1
                isLoadMore = true
                mPresenter!!.getCommonPathList(mCount, 10)
            }

            override fun onRefresh() {
                isLoadMore = false
                mCount = 1
                mPresenter!!.getCommonPathList(mCount, 10)
            }
        })
        adapter!!.setOnItemClickListener(object :AddressRecyclerViewAdapter.OnItemClickListener{
            override fun onEditClick(model: AddressModel) {
                val intent = Intent(this@CommonPathActivity, AddCommonPathActivity::class.java)
                intent.putExtra("model", Gson().toJson(model))
                startActivity(intent)
            }

            override fun onItemClick(model: AddressModel) {
                if(isChoose&&!isEdit) {
                    val intent = Intent()
                    intent.putExtra("model", Gson().toJson(model))
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }

            override fun onDeleteClick(id: Int) {
                mPresenter!!.deleteAddress(id)
            }

        })
        btnAddPath.setOnClickListener {
            startActivity(Intent(this,AddCommonPathActivity::class.java))
        }

    }

    // Reloading on every resume shows paths added or edited in AddCommonPathActivity once it
    // closes.
    override fun onResume() {
        super.onResume()
        isLoadMore = false
        mCount = 1
        mPresenter!!.getCommonPathList(1, 10)
    }

    override fun setCommonPathList(data: List<AddressModel>?) {
        if (data != null) {
            // A refresh or first-page answer replaces the whole list and stops the refresh
            // indicator.
            if (!isLoadMore) {
                recyclerView!!.setRefreshing(false)
                adapter!!.setData(data)
                // Re-applies edit mode to the new rows so a reload while managing keeps delete and
                // edit controls shown.
                if (isEdit) {
                    adapter!!.setEnableEdit(true)
                }
            } else {
                isLoadMore = false
                adapter!!.addMoreItem(data)
            }
        } else {
            // A failed first page clears the list; a failed load more keeps what is shown and
            // gives its page back, so the next load more asks for it again.
            if (!isLoadMore) {
                adapter!!.setData(null)
            } else {
                isLoadMore = false
                mCount -= 1
            }
        }
        // Ends the pull or load-more indicator whatever the answer was.
        recyclerView!!.setPullLoadMoreCompleted()
    }

    // Called after a delete request, so the list restarts from page 1.
    override fun deleteSuccess() {
        isLoadMore = false
        mCount = 1
        mPresenter!!.getCommonPathList(1, 10)
    }

}
