/*
 * Login entry screen: it closes every other activity, stops push, asks for six runtime permissions
 * and checks the mobile number and agreement checkbox before opening CodeVerifyActivity. A
 * permission denial closes the screen. The presenter's getAppConfig("phone") call reports back
 * through setAppConfig, which wires the call button to the configured number. setBrightnessMode
 * and onActivityResult share REQUEST_CODE_WRITE_SETTINGS. One asks for the write-settings grant
 * through the system screen, and the other checks that grant again when the user comes back.
 */
package cn.bralavia.usercarnations.ui.account

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import cn.jpush.android.api.JPushInterface
import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.model.AppConfigModel

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.tbruyelle.rxpermissions2.RxPermissions

class AccountActivity : BaseActivity<AccountPresenter>(), AccountContract.View {

    private val TAG = "AccountActivity"
    /**
     * Links the write-settings screen started from the dialog to the branch in onActivityResult;
     * both sides must use this field.
     */
    private val REQUEST_CODE_WRITE_SETTINGS = 1

    override fun getActivityLayoutID(): Int {
        return R.layout.activity_account
    }

    override fun initPresenter(): AccountPresenter {
        return AccountPresenter()
    }

    override fun initView() {
        setToolbarVisibility(View.GONE)
        // Every activity except this one is finished, so this screen is left alone in the back
        // stack.
        ActivityUtils.finishOtherActivities(javaClass)

        // Push stays stopped while the user is logged out; CodeVerifyActivity.loginSuccess resumes
        // it and sets the alias to the mobile number.
        JPushInterface.setAlias(this, 0, "")
        JPushInterface.stopPush(this)

        // Runs as soon as the screen opens, so a denial can close it before anything is entered.
        initRxPermission()

        findViewById<Button>(R.id.btnGetCode).setOnClickListener {
            val mobile = findViewById<EditText>(R.id.etMobile).text.toString()
            val isRead = findViewById<CheckBox>(R.id.cbRead).isChecked
            // Checks run in order and only the first failure shows a toast: "" fails the empty
            // check, "123" fails the exact-mobile format, and a valid number with the box unticked
            // fails the agreement check.
            if (StringUtils.isEmpty(mobile)) {
                ToastUtils.showShort("请输入手机号")
            } else if (!RegexUtils.isMobileExact(mobile)) {
                ToastUtils.showShort("手机号格式不正确")
            } else if (!isRead) {
                ToastUtils.showShort("请勾选登录即同意车多邦用户服务协议")
            } else {
                val intent = Intent(this@AccountActivity, CodeVerifyActivity::class.java)
                // CodeVerifyActivity reads the number back under this same "mobile" key in its
                // initView.
                intent.putExtra("mobile", mobile)
                startActivity(intent)
            }
        }
        findViewById<ImageView>(R.id.btnClear).setOnClickListener {
            findViewById<EditText>(R.id.etMobile).setText("")
        }
        findViewById<TextView>(R.id.btnContent)
                .setOnClickListener {
                    startActivity(Intent(this@AccountActivity, ContractActivity::class.java))

                }
        // btnCall has no click listener until this request's result reaches setAppConfig.
        mPresenter.getAppConfig("phone")
    }

    @SuppressLint("CheckResult")
    private fun initRxPermission() {
        val rxPermissions = RxPermissions(this)
        rxPermissions.setLogging(true)
        rxPermissions
                .requestEach(
                        Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CONTACTS
                )
                .subscribe { permission ->
                    if (permission.granted) {
                        Log.i(
                                TAG,
                                "RxPermission CallBack onPermissionsGranted() : " + permission.name + " request granted , to do something..."
                        )
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        Log.e(
                                TAG,
                                "RxPermission CallBack onPermissionsDenied() : " + permission.name + "request denied"
                        )
                        ToastUtils.showShort("拒绝权限，等待下次询问哦")
                        finish()
                    } else {
                        Log.e(
                                TAG,
                                "RxPermission CallBack onPermissionsDenied() : this " + permission.name + " is denied and never ask again"
                        )
                        ToastUtils.showShort("拒绝权限，不再弹出询问框，请前往APP应用设置中打开此权限")
                        finish()
                    }
                }
    }


    /**
     * Writes SCREEN_BRIGHTNESS_MODE directly below API 23; from API 23 on it first needs the
     * write-settings grant that canWrite reports.
     */
    private fun setBrightnessMode(mode: Int) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(this)) {
                    Settings.System.putInt(
                            contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                            mode
                    )
                } else {
                    // Without the grant, the dialog either finishes the activity or opens the
                    // system page for this package; the outcome is handled in onActivityResult.
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle("提示")
                    builder.setMessage("我们的应用需要您授权\"修改系统设置\"的权限,请点击\"设置\"确认开启")
                    builder.setNegativeButton(
                            "取消"
                    ) { dialog, which -> finish() }
                    builder.setPositiveButton("设置") { dialog, which ->
                        val intent =
                                Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:$packageName"))
                        startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS)
                    }
                    // Not cancelable, so the user has to pick one of the two buttons.
                    builder.setCancelable(false)
                    builder.show()
                }
            } else {
                Settings.System.putInt(
                        contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                        mode
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not used; the grant is read again through canWrite, and the activity
        // finishes if it is still missing.
        when (requestCode) {
            REQUEST_CODE_WRITE_SETTINGS -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(this)) {
                        LogUtils.e("onActivityResult write settings granted")
                    } else {
                        finish()
                    }
                }
            }
        }
    }

    /**
     * ACTION_CALL dials at once and depends on CALL_PHONE from initRxPermission; model.phone is
     * appended after "tel:" as it is.
     */
    override fun setAppConfig(model: AppConfigModel) {
        findViewById<TextView>(R.id.btnCall)
                .setOnClickListener {
                    val intent = Intent()
                    intent.action = Intent.ACTION_CALL
                    intent.data = Uri.parse("tel:" + model.phone)
                    startActivity(intent)
                }
    }

}
