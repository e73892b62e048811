/*
 * Shows the signed-in user's profile header and links to the account screens. initView first fills
 * the header from the locally stored member record, whose id is read from SPUtils. It then asks
 * the presenter for the user and for the "phone" app config, and the results arrive through
 * setUser and setAppConfig. setUser redraws the header, and setAppConfig wires the call button.
 * updateDate lets the host ask for a new user fetch, but only after initView has run.
 */
package cn.bralavia.usercarnations.ui.mine

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.View

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseFragment
import cn.bralavia.usercarnations.base.MyApplication
import cn.bralavia.usercarnations.model.AppConfigModel
import cn.bralavia.usercarnations.model.DaoSession
import cn.bralavia.usercarnations.model.UserInfoBean
import cn.bralavia.usercarnations.ui.home.picklocation.CommonPathActivity
import cn.bralavia.usercarnations.ui.mine.collect.MyCollectActivity
import cn.bralavia.usercarnations.ui.mine.wallet.MyWalletActivity

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.mine_fragment_view.*

class MineFragment : BaseFragment<MinePresenter>(), MineContract.View {

    // Set in initView. Until then daoSession is still null, so updateDate does nothing rather than
    // pass a null session to the presenter.
    private var isInit = false
    private var daoSession: DaoSession? = null
    override fun getFragmentLayoutID(): Int = R.layout.mine_fragment_view

    override fun initPresenter(): MinePresenter = MinePresenter()

    fun updateDate() {
        if (isInit) {
            mPresenter.getUser(daoSession)
        }
    }

    override fun initView() {
        isInit = true
        // The member record is looked up by the id saved in SPUtils under the key "id".
        val id = SPUtils.getInstance().getLong("id")
        daoSession = (activity!!.application as MyApplication).daoSession
        // The local record fills the header before the presenter answers. The nickname is shown,
        // and the mobile number is used when the nickname is null or empty, since
        // StringUtils.isEmpty treats both as empty.
        val user = daoSession!!.memberInfoBeanDao.load(id)
        if (StringUtils.isEmpty(user.nickname)) {
            tvNickName.text = user.mobile
        } else {
            tvNickName.text = user.nickname
        }
        tvIntro.visibility = View.GONE
        // The avatar is loaded only when non-empty. Otherwise ivAvatar keeps whatever image the
        // layout gives it.
        if (!StringUtils.isEmpty(user.avatar)) {
            Glide.with(context!!).load(user.avatar).into(ivAvatar)
        }
        // The same session is reused for the refresh, and setUser below later overwrites the
        // header drawn from the local record.
        mPresenter.getAppConfig("phone")
        mPresenter.getUser(daoSession)

        // Each row opens its screen with a bare Intent and passes no extras.
        llPersonalDetails.setOnClickListener {
            startActivity(Intent(context, EditPersonalDetailsActivity::class.java))
        }

        llEnterpriseBinding.setOnClickListener {
            startActivity(Intent(context, EnterpriseBindingActivity::class.java))
        }

        llMyAddress.setOnClickListener {
            startActivity(Intent(context, CommonPathActivity::class.java))
        }

        llMyWallet.setOnClickListener {
            startActivity(Intent(context, MyWalletActivity::class.java))
        }

        llMyCollect.setOnClickListener {
            startActivity(Intent(context, MyCollectActivity::class.java))
        }
    }


    // Uses the same nickname-or-mobile rule as initView, but reads the avatar from avatar_url. An
    // empty URL leaves the image already shown.
    override fun setUser(bean: UserInfoBean) {
        if (StringUtils.isEmpty(bean.nickname)) {
            tvNickName.text = bean.mobile
        } else {
            tvNickName.text = bean.nickname
        }
        if (!StringUtils.isEmpty(bean.avatar_url)) {
            Glide.with(context!!).load(bean.avatar_url).into(ivAvatar)
        }
    }

    // btnCall gets its listener only once the config arrives. Each later config replaces it, and
    // the click uses the phone number from that model.
    override fun setAppConfig(model: AppConfigModel) {
        btnCall.setOnClickListener {
            //用intent启动拨打电话
            val intent = Intent()
            // ACTION_CALL dials at once without a dialer screen, so the app needs the CALL_PHONE
            // permission: it is asked for first, and the call is placed only once granted.
            intent.action = Intent.ACTION_CALL
            intent.data = Uri.parse("tel:" + model.phone)
            RxPermissions(activity!!).requestEach(Manifest.permission.CALL_PHONE).subscribe { permission ->
                if (permission.granted) {
                    startActivity(intent)
                } else {
                    // On denial the call is dropped and only a toast is shown; the request runs
                    // again on the next click.
                    ToastUtils.showShort("拒绝权限，等待下次询问哦")
                }
            }
        }
    }
}
