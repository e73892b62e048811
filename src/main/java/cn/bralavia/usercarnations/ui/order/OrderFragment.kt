/*
 * Hosts the order list as five status tabs; selecting a tab replaces the container with a new
 * fragment for that status. initView adds the tabs and sets their titles, adjusts the indicator
 * once layout is done, and commits the first page. Only then does it attach the selection
 * listener. changeItemPage and updateDate let the host switch pages or reload them from outside.
 * Because every change builds a fresh fragment, the page loads its data again each time.
 */
package cn.bralavia.usercarnations.ui.order

import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentTransaction

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseFragment
import cn.bralavia.usercarnations.base.NullPresenter
import cn.bralavia.usercarnations.widget.IndicatorLineUtil

import kotlinx.android.synthetic.main.order_fragment_view.*

class OrderFragment : BaseFragment<NullPresenter>() {
    // The index of each title is the position that changePage maps to a fragment. The titles are:
    // awaiting acceptance, in progress, completed, cancelled, and awaiting payment.
    private val orderTabTitles = arrayOf("待接单", "进行中", "已完成", "已取消", "待支付")
    private var ft: FragmentTransaction? = null
    // Set by initView, so updateDate does nothing before the tabs exist.
    private var isInit = false

    override fun getFragmentLayoutID(): Int {
        return R.layout.order_fragment_view
    }

    override fun initPresenter(): NullPresenter {
        return NullPresenter()
    }

    // Selecting an already selected tab fires only onTabReselected, which is empty. For example,
    // with tab 2 selected, changeItemPage(2) reloads page 2 directly, while changeItemPage(4)
    // selects tab 4 and its listener loads page 4.
    fun changeItemPage(position: Int){
        // Selecting the tab loads its page through onTabSelected; an already selected one is reloaded.
        if (orderTabLayout.selectedTabPosition == position) changePage(position)
        else orderTabLayout.getTabAt(position)?.select()
    }

    fun updateDate(){
        if (isInit)
            changePage(orderTabLayout.selectedTabPosition)
    }

    override fun initView() {
        isInit = true
        for (i in orderTabTitles.indices) {
            orderTabLayout.addTab(orderTabLayout.newTab())
        }

        for (i in orderTabTitles.indices) {
            orderTabLayout.getTabAt(i)!!.text = orderTabTitles[i]
        }

        orderTabLayout.post(Runnable {
            IndicatorLineUtil.setIndicator(orderTabLayout, 10, 10)
        })

        // The first tab added becomes selected before the listener exists, so page 0 is committed
        // here by hand.
        ft = activity!!.supportFragmentManager.beginTransaction()
        ft!!.replace(R.id.container, WaitingTakeOrderFragment())
        ft!!.commit()

        orderTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabSelected(tab: TabLayout.Tab) {
                changePage(tab.position)
            }
        })
    }

    private fun changePage(position: Int) {
        // Each case uses replace, so the container holds one page at a time. A position outside 0
        // to 4 changes nothing.
        when (position) {
            0 -> { //待接单
                ft = activity!!.supportFragmentManager.beginTransaction()
                ft!!.replace(R.id.container, WaitingTakeOrderFragment())
                ft!!.commit()
            }
            1 -> { //进行中
                ft = activity!!.supportFragmentManager.beginTransaction()
                ft!!.replace(R.id.container, TakePlaceOrderFragment())
                ft!!.commit()
            }
            2 -> { //已完成
                ft = activity!!.supportFragmentManager.beginTransaction()
                ft!!.replace(R.id.container, CompleteOrderFragment())
                ft!!.commit()
            }
            3 -> { //已取消
                ft = activity!!.supportFragmentManager.beginTransaction()
                ft!!.replace(R.id.container, CancelOrderFragment())
                ft!!.commit()
            }
            4 -> { //待支付
                ft = activity!!.supportFragmentManager.beginTransaction()
                ft!!.replace(R.id.container, WaitingPayOrderFragment())
                ft!!.commit()
            }
        }

    }

}
