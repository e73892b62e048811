/*
 * Lets the user view and edit personal details: the presenter loads the current user into setUser,
 * and the save button checks the form before calling mPresenter.saveEdit. Identity card photos
 * come from the Baidu OCR camera screen; onActivityResult hands the shot to recIDCard, which
 * recognises it and, on success, uploads it. The avatar comes from PictureSelector and is uploaded
 * without recognition. Uploaded image ids arrive in setUploadId and are kept as strings, and
 * saving requires both card ids. initView sets up the OCR token and native camera model, and
 * onDestroy releases the model.
 */
package cn.bralavia.usercarnations.ui.mine

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton

import cn.jpush.android.api.JPushInterface
import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.base.MyApplication
import cn.bralavia.usercarnations.model.UserInfoBean
import cn.bralavia.usercarnations.ui.account.AccountActivity
import cn.bralavia.usercarnations.utils.FileUtil

import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.baidu.ocr.sdk.model.IDCardParams
import com.baidu.ocr.sdk.model.IDCardResult
import com.baidu.ocr.ui.camera.CameraActivity
import com.baidu.ocr.ui.camera.CameraNativeHelper
import com.baidu.ocr.ui.camera.CameraView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia

import kotlinx.android.synthetic.main.activity_edit_personal_details.*

import java.io.File

class EditPersonalDetailsActivity : BaseActivity<EditPersonalPresenter>(), EditPersonalContract.View {
    //身份证front、back、头像
    private var id_card_front: String? = null
    /**
     * Server ids of the uploaded images, kept as strings for saveEdit; null until setUser finds a
     * non-zero id or an upload is reported through setUploadId.
     */
    private var id_card_back: String? = null
    private var avatar: String? = null
    private val TYPE_CARD_FRONT = 1
    private val TYPE_CARD_BACK = 2
    /**
     * Also used as the PictureSelector request code, so onActivityResult compares requestCode with
     * TYPE_AVATAR to spot a returning avatar pick.
     */
    private val TYPE_AVATAR = 3
    /**
     * Both card sides share this request code; onActivityResult tells them apart by the content
     * type extra that CameraActivity returns.
     */
    private val REQUEST_CODE_CAMERA = 102
    /**
     * Default 1 matches rbBoy; rgSexGroup's listener sets 1 or 2, and saveEdit sends that value.
     */
    private var sex = 1

    override fun getActivityLayoutID(): Int {
        return R.layout.activity_edit_personal_details
    }

    override fun initPresenter(): EditPersonalPresenter {
        return EditPersonalPresenter()
    }

    override fun initView() {
        setToolbarLayout(R.mipmap.back, "个人信息", "退出登录")
        setLeftToolbarOnClickListener(View.OnClickListener {
            finish()
        })
        setRightToolbarOnClickListener(View.OnClickListener {
            mPresenter.logout((application as MyApplication).daoSession)
        })
        // The token request and native model setup both run before any capture screen is opened,
        // and mPresenter.getUser then fills the form through setUser.
        initAccessToken()
        initNativeHelper()
        mPresenter.getUser()
        // ivUp and tvDown switch between the llMust and llNotMust sections, so only one of them is
        // visible at a time.
        findViewById<ImageView>(R.id.ivUp).setOnClickListener(View.OnClickListener {
            llMust.visibility = View.VISIBLE
            llNotMust.visibility = View.GONE
        })
        tvDown.setOnClickListener(View.OnClickListener {
            llMust.visibility = View.GONE
            llNotMust.visibility = View.VISIBLE
        })
        rgSexGroup.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rbBoy -> sex = 1
                R.id.rbGirl -> sex = 2
            }
        }
        ivCardFront.setOnClickListener {
            val intent = Intent(this, CameraActivity::class.java)
            // The camera writes to FileUtil.getSaveFile, and onActivityResult reads the same path
            // back, so front and back captures overwrite one file; each shot is recognised before
            // the next capture replaces it.
            intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                    FileUtil.getSaveFile(this).absolutePath)
            intent.putExtra(CameraActivity.KEY_NATIVE_ENABLE,
                    true)
            // KEY_NATIVE_MANUAL设置了之后CameraActivity中不再自动初始化和释放模型
            // 请手动使用CameraNativeHelper初始化和释放模型
            intent.putExtra(CameraActivity.KEY_NATIVE_MANUAL,
                    true);
            intent.putExtra(CameraActivity.KEY_CONTENT_TYPE,
                    CameraActivity.CONTENT_TYPE_ID_CARD_FRONT)
            startActivityForResult(intent, REQUEST_CODE_CAMERA)

        }
        ivCardBack.setOnClickListener {
            val intent = Intent(this, CameraActivity::class.java);
            intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                    FileUtil.getSaveFile(application).absolutePath);
            intent.putExtra(CameraActivity.KEY_NATIVE_ENABLE,
                    true);
            // KEY_NATIVE_MANUAL设置了之后CameraActivity中不再自动初始化和释放模型
            // 请手动使用CameraNativeHelper初始化和释放模型
            intent.putExtra(CameraActivity.KEY_NATIVE_MANUAL,
                    true);
            intent.putExtra(CameraActivity.KEY_CONTENT_TYPE,
                    CameraActivity.CONTENT_TYPE_ID_CARD_BACK);
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        }
        ivAvatar.setOnClickListener {
            choosePhoto(TYPE_AVATAR)
        }
        btnSave.setOnClickListener {
            // Input is trimmed first, so a field holding only spaces counts as empty in the checks
            // below.
            val name = findViewById<EditText>(R.id.etName).text.toString().trim()
            val mobile = findViewById<EditText>(R.id.etMobile).text.toString().trim()
            val idNumber = findViewById<EditText>(R.id.etIdNumber).text.toString().trim()
            val nickName = findViewById<EditText>(R.id.etNickName).text.toString().trim()
            val title = findViewById<EditText>(R.id.etTitle).text.toString().trim()
            val tax = findViewById<EditText>(R.id.etTax).text.toString().trim()
            // Checks run in order and stop at the first failure, each with its own toast. For
            // example, a ten-digit mobile number passes the empty check and then fails the length
            // check of 11. nickName, title and tax are never checked and may be sent empty.
            if (StringUtils.isEmpty(name)) {
                ToastUtils.showShort("请输入真实姓名")
                return@setOnClickListener
            } else if (StringUtils.isEmpty(mobile)) {
                ToastUtils.showShort("请输入手机号")
                return@setOnClickListener
            } else if (mobile.length != 11) {
                ToastUtils.showShort("手机号格式有误")
                return@setOnClickListener
            } else if (StringUtils.isEmpty(idNumber)) {
                ToastUtils.showShort("请输入身份证号")
                return@setOnClickListener
            } else if (StringUtils.isEmpty(id_card_front)) {
                ToastUtils.showShort("请上传身份证正面照片")
                return@setOnClickListener
            } else if (StringUtils.isEmpty(id_card_back)) {
                ToastUtils.showShort("请上传身份证背面照片")
                return@setOnClickListener
            }

            mPresenter.saveEdit(name, nickName, avatar, sex, idNumber, id_card_front, id_card_back, tax, title, 1)
        }
    }

    override fun setUser(bean: UserInfoBean) {
        findViewById<EditText>(R.id.etName).setText(bean.name)
        findViewById<EditText>(R.id.etMobile).setText(bean.mobile)
        findViewById<EditText>(R.id.etIdNumber).setText(bean.id_number)
        findViewById<EditText>(R.id.etNickName).setText(bean.nickname)
        findViewById<EditText>(R.id.etTitle).setText(bean.title)
        findViewById<EditText>(R.id.etTax).setText(bean.tax)
        // Images are loaded only when a URL is present, so an empty URL leaves the current image
        // in place.
        if (!StringUtils.isEmpty(bean.avatar_url)) {
            Glide.with(this).load(bean.avatar_url).into(ivAvatar)
        }
        if (!StringUtils.isEmpty(bean.id_card_front_url)) {
            // Once a card image exists on the server, its ImageView is disabled, so the click
            // listener no longer opens the camera and that side cannot be captured again here.
            findViewById<ImageView>(R.id.ivCardFront).isEnabled = false
            Glide.with(this).load(bean.id_card_front_url).into(ivCardFront)
        }
        if (!StringUtils.isEmpty(bean.id_card_back_url)) {
            findViewById<ImageView>(R.id.ivCardBack).isEnabled = false
            Glide.with(this).load(bean.id_card_back_url).into(ivCardBack)
        }
        // Any sex value other than "1", null included, selects rbGirl; checking the group also
        // fires the listener, which updates the sex field.
        if (bean.sex == "1") {
            rgSexGroup.check(R.id.rbBoy)
        } else {
            rgSexGroup.check(R.id.rbGirl)
        }
        // An id of 0 means no image is stored, so the field stays null and the save check will ask
        // for an upload.
        if (bean.id_card_front != 0) {
            id_card_front = "" + bean.id_card_front
        }
        if (bean.id_card_back != 0) {
            id_card_back = "" + bean.id_card_back
        }
        if (bean.avatar != 0) {
            avatar = "" + bean.avatar
        }
    }

    /**
     * type is read with the same TYPE_ constants this class passes to mPresenter.upload. The id is
     * stored for saving, and the local file is decoded to show what was just uploaded.
     */
    override fun setUploadId(type: Int, id: String?, file: File) {
        if (type == TYPE_CARD_FRONT) {
            id_card_front = id
            val bitmap = BitmapFactory.decodeFile(file.absolutePath)
            ivCardFront.setImageBitmap(bitmap)
        } else if (type == TYPE_CARD_BACK) {
            id_card_back = id
            val bitmap = BitmapFactory.decodeFile(file.absolutePath)
            ivCardBack.setImageBitmap(bitmap)

        } else if (type == TYPE_AVATAR) {
            avatar = id
            val bitmap = BitmapFactory.decodeFile(file.absolutePath)
            ivAvatar.setImageBitmap(bitmap)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Leaving a picker or the camera without a result usually returns a null Intent, so
        // nothing happens.
        if (data == null) {
            return
        }
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TYPE_AVATAR) {
                val selectList: List<LocalMedia> = PictureSelector.obtainMultipleResult(data)
                val file: File
                // Only the first item is read, which matches the single-choice, exactly-one setup
                // in choosePhoto.
                val media = selectList[0]
                var path: String
                // The path is picked from the processing flags. A crop alone gives cutPath; any
                // compressed result, cropped or not, gives compressPath; otherwise the original
                // path is used. For example, isCut true and isCompressed true skips the first
                // branch and uses compressPath.
                if (media.isCut && !media.isCompressed) {
                    // 裁剪过
                    path = media.cutPath
                    LogUtils.e("裁剪过:$path")
                } else if (media.isCompressed || media.isCut && media.isCompressed) {
                    // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                    path = media.compressPath
                    LogUtils.e("裁剪同时压缩过:$path")
                } else {
                    // 原图
                    path = media.path
                    LogUtils.e("原图:$path")
                }
                file = File(path)

                mPresenter.upload(TYPE_AVATAR, file)

            } else if (requestCode == REQUEST_CODE_CAMERA) {
                // The side comes from the content type extra in the result; an empty value is
                // ignored and no recognition runs.
                val contentType = data.getStringExtra(CameraActivity.KEY_CONTENT_TYPE)
                val filePath = FileUtil.getSaveFile(this).absolutePath
                if (!TextUtils.isEmpty(contentType)) {
                    if (CameraActivity.CONTENT_TYPE_ID_CARD_FRONT == contentType) {
                        recIDCard(
                                IDCardParams.ID_CARD_SIDE_FRONT,
                                filePath);
                    } else if (CameraActivity.CONTENT_TYPE_ID_CARD_BACK == contentType) {
                        recIDCard(
                                IDCardParams.ID_CARD_SIDE_BACK,
                                filePath);
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // 释放内存资源
        CameraNativeHelper.release();
        super.onDestroy()
    }


    /**
     * 百度OCR初始化
     */
    private fun initAccessToken() {
        // The access token is fetched through the OCR singleton bound to this context; the
        // callback only reads or prints the result, so recognition calls later in recIDCard depend
        // on the SDK holding the token.
        OCR.getInstance(this).initAccessToken(object : OnResultListener<AccessToken> {
            override fun onResult(accessToken: AccessToken) {
                // 调用成功，返回AccessToken对象
                accessToken.accessToken
            }

            override fun onError(error: OCRError) {
                // 调用失败
                error.printStackTrace()
            }
        }, applicationContext)
    }


    private fun initNativeHelper() {
        // 先手动调用OCR初始化，用于控制初始化及释放
        CameraNativeHelper.init(this, OCR.getInstance(this).license,
                CameraNativeHelper.CameraNativeInitCallback { errorCode, e ->
                    when (errorCode) {
                        CameraView.NATIVE_SOLOAD_FAIL -> {
                        }
                        CameraView.NATIVE_AUTH_FAIL -> {
                        }
                        CameraView.NATIVE_INIT_FAIL -> {
                        }
                        else -> {
                            errorCode.toString()
                        }
                    }

                })

    }

    /**
     * 识别身份证正反面
     */
    private fun recIDCard(idCardSide: String, filePath: String) {
        // The request sends the captured file with the side to read, asks the service to detect
        // orientation, and sets image quality to 20.
        val param = IDCardParams()
        param.setImageFile(File(filePath))
        param.setIdCardSide(idCardSide)
        param.setDetectDirection(true)
        param.setImageQuality(20)

        // 调用身份证识别服务
        OCR.getInstance(this).recognizeIDCard(param, object : OnResultListener<IDCardResult> {
            override fun onResult(result: IDCardResult?) {
                // A null result does nothing, with no upload and no message.
                result?.run {
                    if (IDCardParams.ID_CARD_SIDE_FRONT == idCardSide) {
                        //正面
                        // A field not recognised at all (null) counts as empty, not as "null".
                        val cardId = (idNumber?.toString().orEmpty())
                        val name = (name?.toString().orEmpty())
                        val sex = (gender?.toString().orEmpty())
                        // The front is accepted only when number, name and gender all come back
                        // non-empty. If any one is missing, the user is asked to retake the photo
                        // and nothing is uploaded.
                        if (cardId.isEmpty() || name.isEmpty() || sex.isEmpty()) {
                            ToastUtils.showShort("信息识别不完整，请调整后重新上传")
                        } else {
                            // The upload starts before the form is filled, and its id only reaches
                            // id_card_front later through setUploadId.
                            mPresenter.upload(TYPE_CARD_FRONT, File(filePath))
                            findViewById<EditText>(R.id.etName).setText(result.name.toString())
                            findViewById<EditText>(R.id.etIdNumber).setText(result.idNumber.toString())
                            // A recognised gender of "男" checks rbBoy and anything else checks
                            // rbGirl. Checking a button also fires rgSexGroup's listener, which
                            // keeps the sex field in step.
                            if (result.gender.toString() == "男") {
                                findViewById<RadioButton>(R.id.rbBoy).isChecked = true
                                findViewById<RadioButton>(R.id.rbGirl).isChecked = false

                            } else {
                                findViewById<RadioButton>(R.id.rbBoy).isChecked = false
                                findViewById<RadioButton>(R.id.rbGirl).isChecked = true
                            }
                        }

                    } else {
                        //反面
                        mPresenter.upload(TYPE_CARD_BACK, File(filePath))
                    }
                }
            }

            override fun onError(error: OCRError) {
                // Recognition errors are shown to the user as a toast; nothing is uploaded and the
                // form is not touched.
                ToastUtils.showShort(error.message)
            }
        })
    }


    @SuppressLint("ResourceType")
    private fun choosePhoto(requestCode: Int) {
        // The picker allows exactly one image from the gallery or camera, with a fixed 1:1 crop
        // and compression. requestCode comes back in onActivityResult.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style)
                .maxSelectNum(1)
                .minSelectNum(1)
                // 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                .selectionMode(PictureConfig.SINGLE)
                // 是否可预览图片 true or false
                .previewImage(true)
                //是否可拍照 true or false
                .isCamera(true)
                // 是否裁剪 true or false
                .enableCrop(true)
                // 是否压缩 true or false
                .compress(true)
                //显示还是隐藏图片
                .previewEggs(true)
                //是否可自由裁剪
                .freeStyleCropEnabled(false)
                //裁剪框比例(1:1)
                .withAspectRatio(1, 1)
                //是否圆形裁剪
                .circleDimmedLayer(false)
                //压缩最小值（例如，当前所设置最小值为1024，原始图小于或等于1024时，则不进行压缩处理）
                .minimumCompressSize(100) //是否支持旋转
                .rotateEnabled(false)
                //裁剪框是否可拖拽
                .scaleEnabled(true)
                //是否显示裁剪框
                .showCropFrame(true)
                //显示裁剪网格
                .showCropGrid(true)
                //是否开启点击声音
                .openClickSound(false)
                .forResult(requestCode)
    }

    override fun logoutSuccess() {
        // Push delivery stops before the account screen opens, and finish takes this screen off
        // the back stack.
        JPushInterface.stopPush(this)
        startActivity(Intent(this, AccountActivity::class.java))
        finish()
    }

}
