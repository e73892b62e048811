/*
 * Shows collected drivers and collected logistics companies on two tabs, putting one fragment per
 * tab into the container. The toolbar's right button changes its label and its action to match the
 * selected tab. initView builds the tabs and the listeners. Both onTabSelected and onResume
 * replace the fragment, so coming back to this screen rebuilds the current tab's fragment. A phone
 * number entered in the driver dialog goes to whatever object registered through
 * setICollectActivityListener.
 */
package cn.bralavia.usercarnations.ui.mine.collect

import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentTransaction

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.base.NullPresenter
import cn.bralavia.usercarnations.widget.CollectDriverDialog
import cn.bralavia.usercarnations.widget.IndicatorLineUtil
import kotlinx.android.synthetic.main.activity_my_collect.*

class MyCollectActivity : BaseActivity<NullPresenter>() {

    //收藏类型选项
    private val collectTypes = arrayOf("收藏司机", "收藏公司")

    // Holds only the most recently begun transaction, because each use begins and commits a new
    // one.
    private var ft: FragmentTransaction? = null

    override fun getActivityLayoutID() = R.layout.activity_my_collect

    override fun initPresenter(): NullPresenter = NullPresenter()

    override fun initView() {


        setToolbarLayout(R.mipmap.back, "我的收藏", "添加司机")
        setLeftToolbarOnClickListener {
            finish()
        }
        setRightToolbarOnClickListener {
            // Tab 0 opens the phone-number dialog. If no listener is set, the number is dropped,
            // but the dialog still closes. Any other tab opens EnterpriseCollectActivity.
            if (collectTypesTabLayout.selectedTabPosition == 0) {
                val dialog = CollectDriverDialog(this)
                dialog.setYesOnclickListener(object : CollectDriverDialog.onYesOnclickListener {
                    override fun onYesClick(mobile: String) {
                        listener?.onCollectDriverClick(mobile)
                        dialog.dismiss()
                    }
                })

                dialog.show()
            } else {
                startActivity(Intent(this, EnterpriseCollectActivity::class.java))
            }
        }


        // Adds one empty tab per entry. The labels are set by index below, so tab i shows
        // collectTypes[i].
        for (i in collectTypes) {
            collectTypesTabLayout.addTab(collectTypesTabLayout.newTab())
        }
        // post waits until the TabLayout has been laid out before the indicator is resized.
        collectTypesTabLayout.post {
            IndicatorLineUtil.setIndicator(collectTypesTabLayout, 60, 60)
        }
        for (i in collectTypes.indices) {
            val tab = collectTypesTabLayout.getTabAt(i)
            tab!!.text = collectTypes[i]
        }
        collectTypesTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The right button's label changes here, so it matches what the click handler does
                // for the same position.
                when (tab!!.position) {
                    0 -> {
                        setToolbarLayout(R.mipmap.back, "我的收藏", "添加司机")
                        ft = supportFragmentManager.beginTransaction()
                        ft!!.replace(R.id.container, CollectDriverFragment())
                        ft!!.commit()
                    }
                    1 -> {
                        setToolbarLayout(R.mipmap.back, "我的收藏", "添加公司")
                        ft = supportFragmentManager.beginTransaction()
                        ft!!.replace(R.id.container, CollectLogisticsCompanyFragment())
                        ft!!.commit()
                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Repeats the replace done in onTabSelected, so every resume puts a new fragment instance
        // into the container.
        when (collectTypesTabLayout.selectedTabPosition) {
            0 -> {
                setToolbarLayout(R.mipmap.back, "我的收藏", "添加司机")
                ft = supportFragmentManager.beginTransaction()
                ft!!.replace(R.id.container, CollectDriverFragment())
                ft!!.commit()
            }
            1 -> {
                setToolbarLayout(R.mipmap.back, "我的收藏", "添加公司")
                ft = supportFragmentManager.beginTransaction()
                ft!!.replace(R.id.container, CollectLogisticsCompanyFragment())
                ft!!.commit()
            }
        }
    }

    // Stays null until a caller registers one. The dialog callback calls it with a safe call.
    private var listener: ICollectActivityListener? = null

    fun setICollectActivityListener(listener: ICollectActivityListener) {
        this.listener = listener
    }

    interface ICollectActivityListener {
        fun onCollectDriverClick(mobile: String)
    }
}
