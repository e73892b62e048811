/*
 * Hosts the four main tabs in a ViewPager kept in step with a RadioGroup, and sends users without
 * a stored login flag to AccountActivity instead. Navigation requests arrive through onNewIntent
 * as extras, are kept in fields and are applied once in onResume, which also refreshes whichever
 * tab is showing. The presenter replies through setUserBaseMessage, setCompanyStatus and
 * setAppVersion. The stored company_id preference (0 or 1) is shared by those callbacks, the
 * identity popup and the toolbar titles. A shade is animated while the identity popup is open, and
 * the back key needs two presses within two seconds to leave.
 */
package cn.bralavia.usercarnations.ui.main

import android.animation.Animator
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Message
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.keeplive.foreground.DaemonService
import cn.bralavia.usercarnations.model.AppVersionModel
import cn.bralavia.usercarnations.ui.account.AccountActivity
import cn.bralavia.usercarnations.ui.active.ActiveFragment
import cn.bralavia.usercarnations.ui.adapter.MyFragmentPagerAdapter
import cn.bralavia.usercarnations.ui.home.HomeFragment
import cn.bralavia.usercarnations.ui.mine.MineFragment
import cn.bralavia.usercarnations.ui.order.OrderFragment
import cn.bralavia.usercarnations.utils.AnimUtil

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.trello.rxlifecycle2.components.support.RxFragment

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity<MainPresenter>(), MainContract.View {

    // Last count received in setUserBaseMessage, kept so that onPageSelected can restore the badge
    // when the user returns to tab 0 or 3 without a new request.
    private var msgCount = 0//消息数量


    override fun initPresenter(): MainPresenter {
        return MainPresenter()
    }

    override fun getActivityLayoutID(): Int {
        return R.layout.activity_main
    }

    // Only records the requested tab, child page and home refresh flag; nothing moves here,
    // because onResume runs next and applies them. The child extra is read only when the tab is 1,
    // the order tab.
    override fun onNewIntent(i: Intent?) {
        super.onNewIntent(i)
        i?.run {
            jumpItem = i.getIntExtra("item", 0)
            needFlushHomePage = i.getBooleanExtra("needFlushHomePage", false)
            if (jumpItem == 1) {
                jumpItemChild = i.getIntExtra("child", 0)
            }
        }
    }

    private var mFragments: ArrayList<RxFragment>? = null
    private var mAdapter: FragmentPagerAdapter? = null
    // Tab index to jump to on the next onResume; 0 also means no jump, so a request for tab 0
    // leaves the current page unchanged.
    private var jumpItem: Int = 0

    private var jumpItemChild: Int = 0

    // Set from the intent extra and cleared in onResume once the home fragment has refreshed, so
    // each request refreshes it only once.
    private var needFlushHomePage: Boolean = false
    private var mPopupWindow: PopupWindow? = null
    private var animUtil: AnimUtil? = null//创建对象
    private var bright: Boolean = false//是否变亮
    private var bgAlpha = 1f//背景不透明度
    private val DURATION: Long = 200//动画执行时间
    private val START_ALPHA = 0.7f//动画起始不透明度
    private val END_ALPHA = 1f//动画结束不透明度

    override fun initView() {
        var isLogin = SPUtils.getInstance().getBoolean("isLogin")
        Log.e("test","是否登录："+isLogin)
        // Without a true isLogin flag the screen is finished right after it opens the account
        // screen, so none of the tabs, the popup or the service below are set up.
        if (!isLogin) {
            startActivity(Intent(this, AccountActivity::class.java))
            finish()
        } else {
            setToolbarLayout("个人货主", R.mipmap.title, R.mipmap.msg)
            setRightToolbarOnClickListener(View.OnClickListener {
                startActivity(Intent(this, MessageActivity::class.java))
            })
            startService(Intent(applicationContext, DaemonService::class.java))

            ActivityUtils.finishOtherActivities(MainActivity::class.java)

            initPopupWindow()

            // Showing the popup and starting the shade animation happen together, and the popup's
            // dismiss listener runs toggleBright again, so each open and close pair returns the
            // shade to its previous state.
            leftToolbarContent.setOnClickListener {
                showPop()
                toggleBright()
            }

            // The order of adds fixes each fragment's page index. onResume casts index 0 to
            // HomeFragment, 1 to OrderFragment, 2 to ActiveFragment and 3 to MineFragment, and the
            // radio buttons must follow the same order.
            mFragments = ArrayList()
            mFragments!!.add(HomeFragment())
            mFragments!!.add(OrderFragment())
            mFragments!!.add(ActiveFragment())

            mFragments!!.add(MineFragment())
            mAdapter = MyFragmentPagerAdapter(supportFragmentManager, mFragments)
            tabViewPager.adapter = mAdapter
            // A limit of 4 with four pages keeps every fragment's page retained, so onResume can
            // call updateDate on any of them.
            tabViewPager.offscreenPageLimit = 4
            tabViewPager.addOnPageChangeListener(mPageChangeListener)
            mTabRadioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener)

            mPresenter.getAppVersion(1)
        }
    }


    override fun onResume() {
        super.onResume()

        var isFlush = false
        // The tab changes first so that the when below refreshes the tab just selected. For the
        // order tab, changeItemPage already handles the child page, so isFlush skips a second
        // updateDate. Both jump fields are then reset to make the request one-shot.
        if (jumpItem != 0) {
            tabViewPager.setCurrentItem(jumpItem, false)
            if (jumpItem == 1) {
                isFlush = true
                (mFragments!![1] as OrderFragment).changeItemPage(jumpItemChild)
            }
            jumpItem = 0
            jumpItemChild = 0
        }
        // Only the visible tab is refreshed; tabs 0 and 3 also ask the presenter for the message
        // count, whose reply comes back through setUserBaseMessage.
        when (tabViewPager.currentItem) {
            0//刷新首页状态
            -> {
                mPresenter.getMessageCount(1)
                if (needFlushHomePage) {
                    needFlushHomePage = false
                    (mFragments!![0] as HomeFragment).updateDate()
                }
            }
            1//刷新订单状态
            -> {
                if (!isFlush) {
                    (mFragments!![1] as OrderFragment).updateDate()
                }
            }
            2//刷新活动状态
            -> {
                (mFragments!![2] as ActiveFragment).updateDate()
            }
            3//刷新个人信息状态
            -> {
                mPresenter.getMessageCount(1)
                (mFragments!![3] as MineFragment).updateDate()
            }
        }

    }


    // On success this flips the stored company_id rather than reading the requested value. The
    // popup calls setCompany only when the choice differs from the stored value, so the flip lands
    // on it. Example: stored 0, tap company, setCompany(1) succeeds, stored becomes 1 and the
    // label changes.
    override fun setCompanyStatus(isSuccess: Boolean) {
        val status = SPUtils.getInstance().getInt("company_id")
        if (isSuccess) {
            if (status == 0) {
                SPUtils.getInstance().put("company_id", 1)//更新状态为企业货主
                leftToolbarContent.text = "企业货主"
            } else {
                SPUtils.getInstance().put("company_id", 0)//更新状态为个人货主
                leftToolbarContent.text = "个人货主"
            }
        }
    }

    /**
     * 初始化身份转换弹窗
     */
    private fun initPopupWindow() {
        // Built once in initView; showPop and both click handlers use the field with !!, so none
        // of them may run before this.
        mPopupWindow = PopupWindow(this)
        animUtil = AnimUtil()
        val view = LayoutInflater.from(this).inflate(R.layout.popupwindow_change_identity, null)
        mPopupWindow!!.contentView = view
        mPopupWindow!!.width = WindowManager.LayoutParams.WRAP_CONTENT//设置宽度
        mPopupWindow!!.height = WindowManager.LayoutParams.WRAP_CONTENT//设置高度
        mPopupWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))//透明背景
        mPopupWindow!!.animationStyle = R.style.pop_add
        // Focusable plus outside-touchable lets a tap outside or the back key close the popup,
        // which fires the dismiss listener and so the second toggleBright.
        mPopupWindow!!.isFocusable = true//点击popupWindow外，popupWindow消失
        mPopupWindow!!.isTouchable = true
        mPopupWindow!!.isOutsideTouchable = true
        mPopupWindow!!.setOnDismissListener(PopupWindow.OnDismissListener {
            toggleBright()
        })
        val tvMine = mPopupWindow!!.contentView.findViewById<TextView>(R.id.tvMine)
        val tvCompany = mPopupWindow!!.contentView.findViewById<TextView>(R.id.tvCompany)
        // Each choice calls the presenter only when it differs from the stored company_id, and the
        // popup is dismissed either way, which also restores the shade.
        tvMine.setOnClickListener {
            val status = SPUtils.getInstance().getInt("company_id")
            if (status != 0) {
                mPresenter.setCompany(0)
            }
            mPopupWindow!!.dismiss()
        }
        tvCompany.setOnClickListener {
            val status = SPUtils.getInstance().getInt("company_id")
            if (status != 1) {
                mPresenter.setCompany(1)
            }
            mPopupWindow!!.dismiss()
        }
    }

    /**
     * 显示身份转换的弹窗
     */
    private fun showPop() {
        // Drops the popup below the toolbar title, shifted down by 35 pixels.
        mPopupWindow!!.showAsDropDown(leftToolbarContent, 0, 35)
    }


    /**
     * 屏幕变亮，变暗
     */
    private fun toggleBright() {
        //三个参数，分别为：起始值 结束值 时长，那么整个动画回调过来的值就是从0.7f--1f的
        animUtil!!.setValueAnimator(START_ALPHA, END_ALPHA, DURATION)
        // Progress runs from 0.7 to 1 over 200 ms. When bright is false the value is mirrored as
        // 1.7 - progress, so alpha moves from 1 to 0.7; when it is true alpha moves from 0.7 to 1.
        // Example: progress 0.8 with bright false gives 0.9.
        animUtil!!.addUpdateListener(object : AnimUtil.UpdateListener {
            override fun progress(progress: Float) {
                //此处系统会根据上述三个值，计算每次回调的值是多少，我们根据这个值来改变透明度
                bgAlpha = if (!bright) START_ALPHA + END_ALPHA - progress else progress
                backgroundAlpha(bgAlpha)
            }
        })
        // bright flips only when the animation ends, so the next call runs in the opposite
        // direction.
        animUtil!!.addEndListner(object : AnimUtil.EndListener {
            override fun endUpdate(animator: Animator) {
                bright = !bright
            }
        })
        animUtil!!.startAnimator()
    }


    //backgroundAlpha设置变暗的动画
    private fun backgroundAlpha(bgAlpha: Float) {
        LogUtils.e(bgAlpha)
        // At exactly 1.0 the shade is hidden; any other value shows it with that alpha.
        if (bgAlpha == 1.0f)
            shade.visibility = View.GONE
        else
            shade.visibility = View.VISIBLE
        shade.alpha = bgAlpha
    }


    // Only tab 0 saves status to company_id, while tab 3 updates the label alone. Tabs 1 and 2
    // hide the badge, but msgCount is still kept for later page switches.
    override fun setUserBaseMessage(count: Int, status: Int) {
        msgCount = count
        when (tabViewPager.currentItem) {
            0//刷新个人基本信息状态
            -> {
                setBadgeViewCount(count)
                leftToolbarContent.text = if (status == 0) "个人货主" else "企业货主"
                SPUtils.getInstance().put("company_id", status)
            }
            1//刷新订单状态
            -> {
                hideBadgeView()//隐藏我的消息小红点
            }
            2//刷新活动状态
            -> {
                hideBadgeView()//隐藏我的消息小红点
            }
            3//刷新个人信息状态
            -> {
                setBadgeViewCount(count)//显示我的消息小红点
                leftToolbarContent.text = if (status == 0) "个人货主" else "企业货主"
            }
        }
    }


    override fun setAppVersion(model: AppVersionModel) {
        // Any difference in the version string, whether older or newer, triggers updateVersion;
        // is_force equal to 1 is passed as true, any other value as false.
        if (model.version != AppUtils.getAppVersionName()) {
            updateVersion(this, model.android_url, model.content, if (model.is_force == 1) true else false)
        }
    }

    // Maps the checked button to its child index and moves the pager there without animation, so
    // the child order must match the page order.
    private val mOnCheckedChangeListener = RadioGroup.OnCheckedChangeListener { group, checkedId ->
        for (i in 0 until group.childCount) {
            if (group.getChildAt(i).id == checkedId) {
                tabViewPager!!.setCurrentItem(i, false)
                break
            }
        }
    }
    private val mPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageSelected(position: Int) {
            ((mTabRadioGroup).getChildAt(position) as RadioButton).isChecked = true
            when (position) {
                0//刷新首页状态
                -> {
                    // Tabs 0 and 3 rebuild the full toolbar from the stored company_id and show
                    // the cached msgCount, while tabs 1 and 2 get a plain title and no badge.
                    setToolbarLayout(if (SPUtils.getInstance().getInt("company_id") == 1) "企业货主" else "个人货主", R.mipmap.title, R.mipmap.msg)
                    setBadgeViewCount(msgCount)
                }
                1//刷新订单状态

                -> {
                    setToolbarLayout("订单")
                    hideBadgeView()
                }
                2//刷新活动状态

                -> {
                    setToolbarLayout("活动")
                    hideBadgeView()
                }
                3//刷新个人信息状态

                -> {
                    setToolbarLayout(if (SPUtils.getInstance().getInt("company_id") == 1) "企业货主" else "个人货主", R.mipmap.title, R.mipmap.msg)
                    setBadgeViewCount(msgCount)
                }
            }
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun onPageScrollStateChanged(state: Int) {}
    }


    // Back is always consumed and handed to appExit; other keys keep their default handling.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                appExit()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private var isExit: Boolean = false
    // Its only message, posted by appExit, clears isExit two seconds after the first back press,
    // which closes the window for a second press.
    private val exitHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            isExit = false
        }

    }

    // The first press arms isExit and shows a toast. A second press within 2000 ms sends the user
    // to the home screen and ends the process with System.exit(0).
    private fun appExit() {
        if (!isExit) {
            isExit = true
            ToastUtils.showShort("再按一次退出程序")
            exitHandler.sendEmptyMessageDelayed(0, 2000)
        } else {
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_HOME)
            startActivity(intent)
            System.exit(0)
        }
    }
}
