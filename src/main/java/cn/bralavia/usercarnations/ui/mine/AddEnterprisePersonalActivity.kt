/*
 * Form that adds a member to a department. The send-code button checks the mobile, disables itself
 * and starts a 60 s countdown before the presenter asks for the code. Each ID-card image opens a
 * single-image picker whose request code is the card type. The picked file is uploaded at once,
 * and setUploadId stores the returned id and shows the file in the matching image. Save checks the
 * name, mobile, code and ID number, then sends everything with the card ids, which are still null
 * if no upload succeeded. A successful save closes the screen.
 */
package cn.bralavia.usercarnations.ui.mine

import android.content.Intent
import android.os.CountDownTimer
import android.view.View

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity

import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType

import java.io.File

import kotlinx.android.synthetic.main.activity_add_enterprise_personal.*

/**
 * 增加成员: adds a member to the department DepartmentManagerActivity passes as "id". The member's
 * mobile is confirmed with an SMS code; the ID-card images are uploaded when chosen.
 */
class AddEnterprisePersonalActivity : BaseActivity<AddOrEditMemberPresenter>(), EnterpriseContract.AddOrEditMemberView {
    // 0 when the launching intent has no "id" extra.
    private var departId = 0
    // Server ids of the uploaded card images, as strings; each stays null until its upload reports
    // success.
    private var idCardFront: String? = null
    private var idCardBack: String? = null
    // Counts down the 60 s before another code may be asked for.
    private val timeCount = object : CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Integer division floors the seconds: 59500 ms left shows "59秒".
            btnSendCode.text = "${millisUntilFinished / 1000}秒"
        }

        override fun onFinish() {
            btnSendCode.text = "重新获取"
            btnSendCode.isEnabled = true
        }
    }

    override fun getActivityLayoutID(): Int = R.layout.activity_add_enterprise_personal

    override fun initPresenter(): AddOrEditMemberPresenter = AddOrEditMemberPresenter()

    override fun initView() {
        setToolbarLayout(R.mipmap.back, "增加成员")
        setLeftToolbarOnClickListener(View.OnClickListener { finish() })
        departId = intent.getIntExtra("id", 0)
        btnSendCode.setOnClickListener {
            val mobile = etMobile.text.toString().trim()
            // An invalid number only shows a toast; the button stays enabled and no countdown
            // starts.
            if (!RegexUtils.isMobileExact(mobile)) {
                ToastUtils.showShort("手机号格式有误")
            } else {
                // Disabling the button before the request blocks repeat taps. Only the timer's
                // onFinish enables it again, 60 s later, whether or not the request worked.
                btnSendCode.isEnabled = false
                timeCount.start()
                mPresenter.getMobileCode(mobile)
            }
        }
        ivCardFront.setOnClickListener { choosePhoto(TYPE_CARD_FRONT) }
        ivCardBack.setOnClickListener { choosePhoto(TYPE_CARD_BACK) }
        btnSave.setOnClickListener {
            val name = etName.text.toString().trim()
            val mobile = etMobile.text.toString().trim()
            val code = etCode.text.toString().trim()
            val idNumber = etIdNumber.text.toString().trim()
            // The first failing check wins. With an empty name and a bad mobile, only "请输入姓名" is
            // shown.
            when {
                name.isEmpty() -> ToastUtils.showShort("请输入姓名")
                !RegexUtils.isMobileExact(mobile) -> ToastUtils.showShort("手机号格式有误")
                code.isEmpty() -> ToastUtils.showShort("请输入验证码")
                idNumber.isEmpty() -> ToastUtils.showShort("请输入身份证号")
                else -> mPresenter.saveMember(name, mobile, code, idNumber, idCardFront, idCardBack, departId)
            }
        }
    }

    // The request code is TYPE_CARD_FRONT or TYPE_CARD_BACK. It comes back in onActivityResult and
    // becomes the upload type.
    private fun choosePhoto(requestCode: Int) {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style)
                .maxSelectNum(1)
                .minSelectNum(1)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .isCamera(true)
                .enableCrop(false)
                .compress(true)
                .forResult(requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked here, so any OK result with data is treated as a card
        // pick.
        if (resultCode == RESULT_OK && data != null) {
            // Single mode returns one item, so index 0 is the pick. The compressed file is used
            // when the picker produced one.
            val media = PictureSelector.obtainMultipleResult(data)[0]
            mPresenter.upload(requestCode, File(if (media.isCompressed) media.compressPath else media.path))
        }
    }

    override fun setUploadId(type: Int, id: Int, file: File) {
        // Any type other than TYPE_CARD_FRONT updates the back image.
        if (type == TYPE_CARD_FRONT) {
            idCardFront = "$id"
            Glide.with(this).load(file).into(ivCardFront)
        } else {
            idCardBack = "$id"
            Glide.with(this).load(file).into(ivCardBack)
        }
    }

    override fun saveSuccess() {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so its ticks and finish no longer touch this screen's button after
        // it is destroyed.
        timeCount.cancel()
    }

    companion object {
        // Also the picker's request codes.
        private const val TYPE_CARD_FRONT = 1
        private const val TYPE_CARD_BACK = 2
    }
}
