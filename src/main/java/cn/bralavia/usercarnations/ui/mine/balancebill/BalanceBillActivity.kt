/*
 * Shows the balance history as two swipeable tabs, pairing a TabLayout with a ViewPager. The
 * ViewPager holds one fragment for each entry of billTypes. Tab titles come from billTypes by
 * index, so the names and the fragments must stay in the same order.
 */
package cn.bralavia.usercarnations.ui.mine.balancebill

import android.support.design.widget.TabLayout

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.base.NullPresenter
import cn.bralavia.usercarnations.ui.adapter.MyFragmentPagerAdapter
import cn.bralavia.usercarnations.widget.IndicatorLineUtil

import com.trello.rxlifecycle2.components.support.RxFragment

import kotlinx.android.synthetic.main.activity_balance_bill.*

import java.util.ArrayList

/**
 * 余额明细 activity 类
 */
class BalanceBillActivity : BaseActivity<NullPresenter>() {
    /**
     * Index i labels page i of viewList, so this array and viewList need the same length and
     * order.
     */
    private val billTypes = arrayOf("流水明细", "充值明细")
    private val viewList = ArrayList<RxFragment>()
    override fun getActivityLayoutID(): Int = R.layout.activity_balance_bill

    override fun initPresenter(): NullPresenter = NullPresenter()

    override fun initView() {
        //头部
        setToolbarLayout(R.mipmap.back, "余额明细")
        setLeftToolbarOnClickListener {
            finish()
        }
        for (i in 0 until billTypes.size) {
            billTypesTabLayout.addTab(billTypesTabLayout.newTab())
        }
        // Posted so the indicator is adjusted after the TabLayout has been laid out and its tab
        // widths are known.
        billTypesTabLayout.post {
            IndicatorLineUtil.setIndicator(billTypesTabLayout, 60, 60)
        }
        viewList.add(ExpendBillFragment())
        viewList.add(RechargeBillFragment())
        // Once linked, the TabLayout fills its tabs from the pager's adapter, replacing the empty
        // tabs added above.
        billTypesTabLayout.setupWithViewPager(balanceBillViewPager)
        balanceBillViewPager.adapter = (MyFragmentPagerAdapter(supportFragmentManager, viewList))
        // Titles are set last, after the tabs have been rebuilt from the adapter. getTabAt is
        // non-null here because the adapter holds as many pages as billTypes has entries.
        for (i in 0 until billTypes.size) {
            val tab: TabLayout.Tab? = billTypesTabLayout.getTabAt(i)
            tab!!.text = billTypes[i]
        }
    }
}
