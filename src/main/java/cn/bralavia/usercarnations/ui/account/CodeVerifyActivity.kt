/*
 * Second login step: takes the mobile number from the intent, asks for an SMS code at once and
 * starts a 60-second countdown that locks the resend button. Login passes the app's daoSession,
 * the number and the entered code to the presenter. The presenter answers through sendSmsSuccess,
 * which restarts the countdown, and through loginSuccess or loginError.
 */
package cn.bralavia.usercarnations.ui.account

import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.TextView

import cn.jpush.android.api.JPushInterface
import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.base.MyApplication
import cn.bralavia.usercarnations.ui.main.MainActivity
import cn.bralavia.usercarnations.widget.VerificationCodeEditText

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils

class CodeVerifyActivity : BaseActivity<AccountLoginPresenter>(), AccountContract.LoginView {

    /**
     * Created in initView; cancelled and cleared in loginSuccess.
     */
    private var timeCount: TimeCount? = null

    /**
     * Filled from the intent in initView, then used for SMS requests, login and the push alias.
     */
    private var mobile = ""

    override fun getActivityLayoutID(): Int {
        return R.layout.activity_code_verify
    }

    override fun initPresenter(): AccountLoginPresenter {
        return AccountLoginPresenter()
    }

    override fun initView() {
        setToolbarVisibility(View.GONE)
        mobile = intent.getStringExtra("mobile")
        findViewById<TextView>(R.id.tvMobile).text = mobile

        // The code is requested and the countdown started without waiting for the reply; 60000 ms
        // with 1000 ms ticks means about sixty label updates.
        mPresenter.getMobileCode(mobile)
        timeCount = TimeCount(60000, 1000)
        timeCount!!.start()
        // The countdown keeps resend unclickable; onFinish turns it back on.
        findViewById<TextView>(R.id.btnSendSms).isClickable = false
        findViewById<TextView>(R.id.btnSendSms)
                .setOnClickListener {
                    mPresenter.getMobileCode(mobile)
                }
        findViewById<Button>(R.id.btnLogin).setOnClickListener {
            val code = findViewById<VerificationCodeEditText>(R.id.etCode).text.toString()
            // Only emptiness is checked here; the code itself is checked by the presenter's login.
            if (StringUtils.isEmpty(code)) {
                ToastUtils.showShort("请填写短信验证码")
            } else {
                val myApplication = application as MyApplication
                mPresenter.login(myApplication.daoSession, mobile, code)
            }
        }
    }

    /**
     * Calling start again begins a fresh 60-second count.
     */
    override fun sendSmsSuccess() {
        timeCount!!.start()
    }

    override fun loginSuccess(msg: String?) {
        // Push is resumed and the alias set to the mobile number only when the "running"
        // preference is false.
        if (!SPUtils.getInstance().getBoolean("running")) {
            //恢复推送状态
            JPushInterface.resumePush(this)
            //设置别名
            JPushInterface.setAlias(this, 0, mobile)
        }

        // Login is disabled and the timer cancelled before finish, so no second login starts and
        // no tick updates this finished screen.
        findViewById<Button>(R.id.btnLogin).isEnabled = false
        startActivity(Intent(this, MainActivity::class.java))
        timeCount?.cancel()
        timeCount = null
        finish()
    }

    override fun loginError(msg: String?) {
        ToastUtils.showShort(msg)
    }

    /**
     * Declared inner so its callbacks can call the activity's findViewById.
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            findViewById<TextView>(R.id.btnSendSms).isClickable = false
            // Integer division drops the remainder: 42,900 ms left shows 42 followed by the
            // seconds unit.
            findViewById<TextView>(R.id.btnSendSms).text = (millisUntilFinished / 1000).toString() + "秒"
        }

        override fun onFinish() {
            findViewById<TextView>(R.id.btnSendSms).text = "重新获取"
            findViewById<TextView>(R.id.btnSendSms).isClickable = true
        }
    }
}
