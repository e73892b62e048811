/*
 * A search screen for logistics companies with three tabs: all, favourites, and companies served
 * before. Each tab holds a SearchLogisticsFragment built with type 1, 2 or 3 and the keywords from
 * the intent. Fragments report a selection through selectChanged, which stores company_id and
 * switches btnNext between "下一步" and "采用抢单模式". Switching tabs resets the selection, and submitting
 * re-runs the current tab's search with the edited text. btnNext returns company_id as
 * "order_company" with RESULT_OK.
 */
package cn.bralavia.usercarnations.ui.home.findcar

import android.app.Activity
import android.content.Intent
import android.support.design.widget.TabLayout
import android.view.View
import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.base.NullPresenter
import cn.bralavia.usercarnations.ui.adapter.MyFragmentPagerAdapter
import cn.bralavia.usercarnations.widget.IndicatorLineUtil
import com.trello.rxlifecycle2.components.support.RxFragment
import kotlinx.android.synthetic.main.activity_search_logistics.*

class SearchLogisticsActivity : BaseActivity<NullPresenter>(), SearchLogisticsFragment.ISearchLogisticsListener {

    // Index i is tab i and page i in viewList; the type sent to each fragment is i + 1.
    private val searchTypes = arrayOf("全部公司", "收藏公司", "服务过的公司")
    private val viewList: ArrayList<RxFragment> = ArrayList()
    // Starts at 0 and is set back to 0 whenever a tab is selected, together with the "采用抢单模式"
    // label.
    private var company_id: Int = 0

    override fun getActivityLayoutID(): Int {
        return R.layout.activity_search_logistics
    }

    override fun initPresenter(): NullPresenter {
        return NullPresenter()
    }

    override fun initView() {
        setToolbarLayout(R.mipmap.back, "搜索物流公司")
        setLeftToolbarOnClickListener(View.OnClickListener {
            finish()
        })
        // Passed on unchanged to the search field and to all three fragments.
        val keywords = intent.getStringExtra("keywords")
        searchContentEt.setText(keywords)
        for (i in searchTypes.indices) {
            searchTypesTabLayout.addTab(searchTypesTabLayout.newTab())
        }
        // post defers the indicator setup until the tab layout has been laid out.
        searchTypesTabLayout.post {
            IndicatorLineUtil.setIndicator(searchTypesTabLayout, 20, 20)
        }
        //对应的fragment
        val allCompaniesFragment = SearchLogisticsFragment().newInstance(1, keywords)
        val favoriteCompaniesFragment = SearchLogisticsFragment().newInstance(2, keywords)
        val servedCompaniesFragment = SearchLogisticsFragment().newInstance(3, keywords)
        allCompaniesFragment.setISearchLogisticsListener(this)
        favoriteCompaniesFragment.setISearchLogisticsListener(this)
        servedCompaniesFragment.setISearchLogisticsListener(this)

        viewList.add(allCompaniesFragment)
        viewList.add(favoriteCompaniesFragment)
        viewList.add(servedCompaniesFragment)

        searchTypesTabLayout.setupWithViewPager(searchViewPager)
        searchViewPager.adapter = MyFragmentPagerAdapter(supportFragmentManager, viewList)
        // With only three pages, a limit of 3 keeps every fragment alive, so each keeps its
        // results and selection across tab switches.
        searchViewPager.offscreenPageLimit = 3

        // Titles are set after setupWithViewPager because that call rebuilds the tabs from the
        // pager adapter, which would drop titles set earlier.
        for (i in searchTypes.indices) {
            val tab = searchTypesTabLayout.getTabAt(i)
            tab!!.text = searchTypes[i]
        }

        searchTypesTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            // selectedTabPosition already points at the new tab here, so only the newly shown
            // fragment has its selection cleared.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    company_id = 0
                    btnNext.text = "采用抢单模式"
                    (viewList[searchTypesTabLayout.selectedTabPosition] as SearchLogisticsFragment).clearSelectDate()
                }
            }
        })
        // Uses the same position-plus-one type mapping. For example, the second tab, at position
        // 1, searches with type 2.
        btnSubmit.setOnClickListener {
            (viewList[searchTypesTabLayout.selectedTabPosition] as SearchLogisticsFragment).updateDate(searchTypesTabLayout.selectedTabPosition + 1, searchContentEt.text.toString())
        }

        // Returns whatever company_id holds; after a tab switch with no new pick this is 0.
        btnNext.setOnClickListener {
            val intent = Intent()
            intent.putExtra("order_company", company_id)
            setResult(Activity.RESULT_OK, intent)
            finish()

        }
    }

    /**
     * 根据选中状态记录公司ID并更新按钮文字
     */
    override fun selectChanged(isSelect: Boolean, company_id: Int) {
        // The id is stored even when isSelect is false. The label changes only on a state change,
        // so picking another company while it already reads "下一步" leaves it alone.
        this.company_id = company_id
        if (isSelect && btnNext.text.toString() != "下一步") {
            btnNext.text = "下一步"
        } else if (!isSelect) {
            btnNext.text = "采用抢单模式"
        }
    }

}
