/*
 * Shows a paged, pull-to-refresh list of logistics companies that the presenter fetches for a
 * search type and keywords, and reports checkbox selection to a registered listener. initView
 * reads the arguments, wires the list, its refresh and load-more callbacks and item listener, then
 * requests page 1. updateDate later restarts the search from page 1. Every request asks for 10
 * items and sends empty keywords as null. setCompanyList replaces or appends rows depending on
 * isLoadMore, and a null result ends paging.
 */
package cn.bralavia.usercarnations.ui.home.findcar

import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseFragment
import cn.bralavia.usercarnations.model.FindLogisticsModel
import cn.bralavia.usercarnations.ui.adapter.LogisticsRecyclerViewAdapter
import cn.bralavia.usercarnations.widget.RecycleViewDivider
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView
import kotlinx.android.synthetic.main.search_logistics_fragment_view.*

class SearchLogisticsFragment : BaseFragment<FindLogisticsPresenter>(), FindLogisticsContract.LogisticsView {

    // Set when a null page arrives; load-more then just closes the footer instead of requesting
    // another page.
    private var isLoadEnd = false
    // Tells setCompanyList whether the pending result is appended (true) or replaces the list.
    private var isLoadMore = false
    // Set in initView; updateDate and clearSelectDate do nothing before it, because the adapter
    // does not exist yet.
    private var isInit = false
    // Page number to request, starting at 1; after two load-mores it is 3.
    private var mCount = 1
    // The type and keywords of the search shown, which refresh and load-more repeat.
    private var type = 0
    private var keywords = ""
    private var adapter: LogisticsRecyclerViewAdapter? = null

    private var listener: ISearchLogisticsListener? = null

    interface ISearchLogisticsListener {
        fun selectChanged(isSelect: Boolean, company_id: Int)
    }

    fun setISearchLogisticsListener(listener: ISearchLogisticsListener) {
        this.listener = listener
    }

    // Called on an existing instance but returns a new fragment; initView reads these "type" and
    // "keywords" arguments.
    fun newInstance(type: Int, keywords: String): SearchLogisticsFragment {
        val fragment = SearchLogisticsFragment()
        val args = Bundle()
        args.putInt("type", type)
        args.putString("keywords", keywords)
        fragment.arguments = args
        return fragment
    }

    override fun getFragmentLayoutID(): Int {
        return R.layout.search_logistics_fragment_view
    }

    override fun initPresenter(): FindLogisticsPresenter {
        return FindLogisticsPresenter()
    }

    // Ignored until initView has run. Refresh and load-more then use these type and keywords.
    fun updateDate(type: Int, keywords: String) {
        if (isInit) {
            this.type = type
            this.keywords = keywords
            mCount = 1
            isLoadEnd = false
            isLoadMore = false
            mPresenter.getCompanyList(type, if (keywords.isEmpty()) null else keywords, mCount, 10)
        }
    }

    fun clearSelectDate() {
        if (isInit) {
            // Drops the adapter's checked company without reloading the list.
            adapter!!.clearCheckedId()
        }
    }

    override fun initView() {
        isInit = true
        type = arguments!!.getInt("type")
        keywords = arguments!!.getString("keywords")
        adapter = LogisticsRecyclerViewAdapter(context, null)
        searchRecyclerView.setRefreshing(true)
        searchRecyclerView.footerViewText = "正在加载中"
        searchRecyclerView.setLinearLayout()
        searchRecyclerView.adapter = adapter
        searchRecyclerView.addItemDecoration(RecycleViewDivider(context, DividerItemDecoration.VERTICAL))
        searchRecyclerView.setOnPullLoadMoreListener(object : PullLoadMoreRecyclerView.PullLoadMoreListener {
            override fun onRefresh() {
                isLoadMore = false
                isLoadEnd = false
                mCount = 1
                mPresenter.getCompanyList(type, if (keywords.isEmpty()) null else keywords, mCount, 10)
            }

            override fun onLoadMore() {
                if (!isLoadEnd) {
                    // The page is advanced before the request, so a null result leaves mCount one
                    // past the last page until the next refresh resets it to 1.
                    mCount++
                    isLoadMore = true
                    mPresenter.getCompanyList(type, if (keywords.isEmpty()) null else keywords, mCount, 10)
                } else {
                    searchRecyclerView.setPullLoadMoreCompleted()
                }
            }
        })
        adapter!!.setOnItemClickListener(object : LogisticsRecyclerViewAdapter.OnItemClickListener {
            override fun onItemClick(id: Int) {
            }

            override fun onSelectChange(isSelected: Boolean) {
                if (listener != null) {
                    // Reports the adapter's current checkedId along with the new selection state.
                    listener?.selectChanged(isSelected, adapter!!.checkedId)
                }
            }

        })
        mPresenter.getCompanyList(type, if (keywords.isEmpty()) null else keywords, mCount, 10)

    }

    override fun setCompanyList(datas: List<FindLogisticsModel>?) {
        if (datas != null) {
            if (!isLoadMore) {
                searchRecyclerView.setRefreshing(false)
                adapter!!.setData(datas)
            } else {
                // Cleared here so the next refresh result replaces rows again.
                isLoadMore = false
                adapter!!.addMoreItem(datas)
            }
        } else {
            isLoadEnd = true
            // A null first page empties the list, while a null extra page keeps the rows already
            // shown.
            if (!isLoadMore) adapter!!.setData(null)
        }
        // Stops the refresh or footer indicator in every case, including the null result.
        searchRecyclerView.setPullLoadMoreCompleted()
    }
}
