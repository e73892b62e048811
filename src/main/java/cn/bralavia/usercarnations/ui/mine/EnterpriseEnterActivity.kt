/*
 * Runs the enterprise sign-up and profile screen: it loads the local user, then that user's
 * enterprise, fills and locks the form, and submits the form through the presenter. The presenter
 * answers through the view callbacks `setUser`, `setEnterpriseData`, `setUploadId`,
 * `saveEnterpriseSuccess` and `unbindSuccess`. The calls run in a fixed order: getUser leads to
 * setUser, which asks for the enterprise. On submit, local shop photos are uploaded one at a time,
 * and each upload callback starts the next one until the final save. Business-license photos go
 * through OCR first, and the form accepts them only when the key fields are recognized.
 */
package cn.bralavia.usercarnations.ui.mine

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.support.v7.widget.GridLayoutManager
import android.util.Log
import android.view.View
import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.base.MyApplication
import cn.bralavia.usercarnations.model.EnterpriseModel
import cn.bralavia.usercarnations.model.UserInfoBean
import cn.bralavia.usercarnations.ui.adapter.GridImageAdapter
import cn.bralavia.usercarnations.ui.main.MainActivity
import cn.bralavia.usercarnations.utils.FileUtil
import cn.bralavia.usercarnations.utils.GridDividerItemDecoration
import cn.bralavia.usercarnations.utils.RecognizeService
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.baidu.ocr.ui.camera.CameraActivity
import com.baidu.ocr.ui.camera.CameraNativeHelper
import com.baidu.ocr.ui.camera.CameraView
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.android.synthetic.main.activity_enterprise_enter.*
import me.nereo.multi_image_selector.MultiImageSelectorActivity
import org.json.JSONObject
import java.io.File

/**
 * The server ids kept in the fields below are sent to `saveEnterprise` as strings. `thumb` is the
 * exception: it is an Int, and 0 means no business license yet.
 */
class EnterpriseEnterActivity : BaseActivity<EnterpriseEnterPresenter>(), EnterpriseContract.EnterpriseEnterView {

    override fun getActivityLayoutID(): Int = R.layout.activity_enterprise_enter

    override fun initPresenter(): EnterpriseEnterPresenter = EnterpriseEnterPresenter()

    /**
     * Server id of the uploaded business-license image, set by an upload callback or by the loaded
     * enterprise; submit is refused while it is 0.
     */
    private var thumb = 0
    /**
     * Server id of the avatar image as a string, or null when there is none.
     */
    private var avatar: String? = null
    /**
     * Null until an existing enterprise is loaded, so a save without it sends no id.
     */
    private var enterpriseId: String? = null
    private var enterpriseName: String? = null
    private var bank: String? = null
    private var bankAccount: String? = null
    private var title: String? = null
    private var tax: String? = null
    //店招照片
    private var photos_id: MutableList<String>? = null
    /**
     * Trimmed at submit; optional, and sent as null when blank.
     */
    private var nickName: String? = null
    private var address: String? = null
    /**
     * Location value returned by the location picker or loaded from the enterprise, passed through
     * to the save unchanged.
     */
    private var local: String? = null
    private var describe: String? = null


    //头像
    private var TYPE_AVATAR = 0
    //营业执照
    private val REQUEST_CODE_BUSINESS_LICENSE = 123
    /**
     * These type constants serve two purposes: they are request codes for launched screens, and
     * they are upload types that the presenter hands back in `setUploadId`.
     */
    private val TYPE_BUSINESS = 1
    private val TYPE_ENTERPRISE_PHOTO = 2
    private val TYPE_SELECT_ADDRESS = 3
    private var adapter: GridImageAdapter? = null
    /**
     * Caps both the grid adapter and the gallery picker at 9 shop photos.
     */
    private var maxSelectNum = 9
    /**
     * Media shown in the grid; entries whose path starts with "http" are already on the server,
     * and their `position` holds the server id.
     */
    private var selectList: MutableList<LocalMedia>? = null
    /**
     * Photos from the grid that still need uploading, in the order they are sent.
     */
    private var localImageList: MutableList<LocalMedia>? = null
    /**
     * Index into `localImageList` of the upload whose result is awaited.
     */
    private var uploadIndex: Int = 0

    override fun initView() {

        // The lists are created before anything else touches them, because the adapter and the
        // callbacks use them with `!!`.
        photos_id = ArrayList()

        selectList = ArrayList();
        localImageList = ArrayList()

        // Both OCR setups run before the license button can open the camera.
        initAccessToken()

        initNativeHelper()

        // The enterprise is requested only after the user arrives in `setUser`.
        mPresenter.getUser((application as MyApplication).getDaoSession())

        // Switches between the manager-details panel and the enterprise-details panel.
        btnLoadMore.setOnClickListener {
            llManager.visibility = View.GONE
            llNormal.visibility = View.VISIBLE
        }

        btnLoadFirst.setOnClickListener {
            llManager.visibility = View.VISIBLE
            llNormal.visibility = View.GONE
        }

        // The camera writes to the shared save file, and `onActivityResult` later reads the same
        // path for recognition and upload.
        ivThumb.setOnClickListener {
            val intent = Intent(this, CameraActivity::class.java)
            intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                    FileUtil.getSaveFile(this).absolutePath)
            intent.putExtra(CameraActivity.KEY_CONTENT_TYPE,
                    CameraActivity.CONTENT_TYPE_GENERAL)
            startActivityForResult(intent, REQUEST_CODE_BUSINESS_LICENSE)

        }
        // Opens a one-photo picker with camera allowed; the result comes back under request code
        // `TYPE_AVATAR`.
        ivAvatar.setOnClickListener {

            val intent = Intent(this, MultiImageSelectorActivity::class.java)
            // 是否显示调用相机拍照
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true)
            // 最大图片选择数量
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 1)
            // 设置模式 (支持 单选/MultiImageSelectorActivity.MODE_SINGLE 或者 多选/MultiImageSelectorActivity.MODE_MULTI)
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE)
            startActivityForResult(intent, TYPE_AVATAR)

        }


        // Four columns with a white 30 divider; the adapter shows `selectList` and calls
        // `onAddPicClickListener` when the add tile is tapped.
        goodsGridView.layoutManager = GridLayoutManager(this, 4)
        adapter = GridImageAdapter(this, onAddPicClickListener)
        adapter!!.setList(selectList)
        adapter!!.setSelectMax(maxSelectNum)
        goodsGridView.addItemDecoration(GridDividerItemDecoration(30, Color.WHITE))
        goodsGridView.adapter = adapter
        adapter!!.setOnItemClickListener(object : GridImageAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, v: View) {
                // The position is used as an index into `selectList`, which must stay the
                // adapter's list for the preview to match.
                val selectMedia = selectList!![position]
                when (PictureMimeType.pictureToVideo(selectMedia.pictureType)) {
                    PictureConfig.TYPE_IMAGE ->
                        //预览图片
                        PictureSelector.create(this@EnterpriseEnterActivity).themeStyle(R.style.picture_default_style).openExternalPreview(position, selectList)
                    PictureConfig.TYPE_VIDEO ->
                        //预览视频
                        PictureSelector.create(this@EnterpriseEnterActivity).externalPictureVideo(selectMedia.path)
                    PictureConfig.TYPE_AUDIO ->
                        //预览音频
                        PictureSelector.create(this@EnterpriseEnterActivity).externalPictureAudio(selectMedia.path)
                    else -> {
                    }
                }
            }
        })


        // For plain employees, `verifyUser` later replaces this handler with one that unbinds.
        btnSubmit.setOnClickListener {

            enterpriseName = etEnterpriseName.text.toString().trim()
            bank = etBank.text.toString().trim()
            bankAccount = etBankAccount.text.toString().trim()
            title = etTitle.text.toString().trim()
            tax = etTax.text.toString().trim()
            nickName = etNickName.text.toString().trim()
            address = etAddress.text.toString().trim()
            describe = etDescribe.text.toString().trim()

            // Required fields are checked in form order, and only the first one missing is
            // reported. For example, if the name is filled but no license is uploaded, the license
            // message is shown and nothing is sent.
            if (enterpriseName.isNullOrEmpty()) {
                ToastUtils.showShort("请输入企业全称")
                return@setOnClickListener
            }
            if (thumb == 0) {
                ToastUtils.showShort("请上传营业执照")
                return@setOnClickListener
            }
            if (bank.isNullOrEmpty()) {
                ToastUtils.showShort("请输入开户银行")
                return@setOnClickListener
            }
            if (bankAccount.isNullOrEmpty()) {
                ToastUtils.showShort("请输入银行账号")
                return@setOnClickListener
            }
            if (title.isNullOrEmpty()) {
                ToastUtils.showShort("请输入发票抬头")
                return@setOnClickListener
            }
            if (tax.isNullOrEmpty()) {
                ToastUtils.showShort("请输入税号")
                return@setOnClickListener
            }
            // Blank optional values become null, so the save receives null instead of an empty
            // string.
            if (avatar.isNullOrEmpty()) {
                avatar = null
            }
            if (address.isNullOrEmpty()) {
                address = null
            }
            if (describe.isNullOrEmpty()) {
                describe = null
            }
            if (nickName.isNullOrEmpty()) {
                nickName = null
            }
            if (local.isNullOrEmpty()) {
                local = null
            }

            // Reads the grid's current list, so photos removed in the grid are not submitted.
            selectList = adapter!!.list
            uploadIndex = 0
            // A new submit, e.g. after a failed save, starts from no ids and no files to upload.
            photos_id!!.clear()
            localImageList!!.clear()
            // The loading indicator is hidden only in `saveEnterpriseSuccess`.
            showLoading()
            if (selectList != null && !selectList!!.isEmpty()) {
                for (index in 0 until selectList!!.size) {
                    val item = selectList!![index]
                    // Remote photos add their stored id at once. For example, a grid of one remote
                    // photo with id 7 and two local files gives `photos_id` = ["7"] and queues two
                    // uploads.
                    if (item.path.startsWith("http")) {
                        photos_id!!.add(item.position.toString())
                    } else {
                        localImageList!!.add(item)
                    }
                }

                if (localImageList!!.isEmpty()) {
                    // every photo is already on the server
                    mPresenter.saveEnterprise(enterpriseId, enterpriseName, thumb.toString(), bank, bankAccount, tax, title, avatar, nickName, address, local, describe, Gson().toJson(photos_id))
                } else if (localImageList!![0].isCompressed || localImageList!![0].isCut && localImageList!![0].isCompressed) {
                    mPresenter.upload(TYPE_ENTERPRISE_PHOTO, File(localImageList!![0].compressPath))
                } else {
                    mPresenter.upload(TYPE_ENTERPRISE_PHOTO, File(localImageList!![0].path))
                }

            } else {
                // With an empty grid, the save sends null instead of a JSON list.
                mPresenter.saveEnterprise(enterpriseId, enterpriseName, thumb.toString(), bank, bankAccount, tax, title, avatar, nickName, address, local, describe, null)
            }

        }


    }

    /**
     * Opens the multi-select gallery preset with the current selection, with compression on and
     * cropping off; the result arrives as `CHOOSE_REQUEST`.
     */
    private val onAddPicClickListener = object : GridImageAdapter.onAddPicClickListener {
        override fun onAddPicClick() {

            PictureSelector.create(this@EnterpriseEnterActivity)
                    .openGallery(chooseMode)
                    .theme(R.style.picture_default_style)
                    .maxSelectNum(maxSelectNum)
                    .minSelectNum(1)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .previewImage(true)
                    .isCamera(true)
                    .enableCrop(false)
                    .compress(true)
                    .previewEggs(true)
                    .openClickSound(false)
                    .selectionMedia(selectList)
                    .forResult(PictureConfig.CHOOSE_REQUEST)

        }
    }
    private var chooseMode = PictureMimeType.ofImage()
    /**
     * Fills the read-only manager fields, asks for the enterprise, then adapts the screen to the
     * user's role.
     */
    override fun setUser(bean: UserInfoBean) {

        etManagerName.setText(bean.name)
        etManagerMobile.setText(bean.mobile)
        etManagerCardNumber.setText(bean.id_number)

        mPresenter.getEnterprise()

        verifyUser(bean)

    }


    /**
     * A user with a company and `is_manage` other than 1 counts as a plain employee. That user
     * gets a view-only enterprise panel, and the submit button becomes an unbind button. Any other
     * user gets the sign-up title. Only `is_manage` 1 adds the right-hand management link.
     */
    private fun verifyUser(user: UserInfoBean) {
        //普通员工
        if ((user.company_id != 0 && user.is_manage != 1)) {
            setToolbarLayout(R.mipmap.back, "查看企业")
            setLeftToolbarOnClickListener(View.OnClickListener {
                finish()
            })

            llManager.visibility = View.GONE
            llNormal.visibility = View.VISIBLE
            btnLoadFirst.visibility = View.GONE
            btnSubmit.text = "解绑企业"

            // Replaces the submit handler set in `initView`, because a view keeps a single click
            // listener.
            btnSubmit.setOnClickListener {
                mPresenter.unbindEnterprise(user.company_id, 0)
            }


        } else {
            setLeftToolbarOnClickListener(View.OnClickListener {
                finish()
            })

            llManager.visibility = View.VISIBLE
            llNormal.visibility = View.GONE

            if (user.is_manage == 0) {
                setToolbarLayout(R.mipmap.back, "企业入驻")
            } else {
                setToolbarLayout(R.mipmap.back, "企业入驻", "企业管理")
                setRightToolbarOnClickListener(View.OnClickListener {
                    startActivity(Intent(this, EnterpriseManagerActivity::class.java))
                })
            }


        }
    }

    /**
     * A null model means no enterprise exists yet, so the location picker opens empty.
     */
    override fun setEnterpriseData(model: EnterpriseModel?) {
        if (model == null) {
            btnChoose.setOnClickListener {
                startActivityForResult(Intent(this, PickEnterpriseLocationActivity::class.java), TYPE_SELECT_ADDRESS)
            }
        } else {

            // An existing location is passed to the picker so it can open at that place.
            btnChoose.setOnClickListener {
                val i = Intent(this, PickEnterpriseLocationActivity::class.java)
                if (!model.local.isNullOrEmpty()) {
                    i.putExtra("local", model.local)
                }
                startActivityForResult(i, TYPE_SELECT_ADDRESS)
            }

            enterpriseId = model.id.toString();
            local = model.local

            // `photo_urls` and `photo_ids` are read in parallel, so `photo_ids` needs at least as
            // many entries. Each id is stored in `position`, which is where submit reads it back.
            for (index in 0 until model.photo_urls.size) {
                val item = LocalMedia()
                item.path = model.photo_urls[index].toString()
                item.position = model.photo_ids[index].toString().toInt()
                selectList!!.add(item)
            }
            adapter!!.setList(selectList)
            adapter!!.notifyDataSetChanged()

            // Any `is_prove` other than 0 shows as certified and locks the name and license. Only
            // the value 1 also locks the bank and invoice fields below.
            if (model.is_prove == 0) {
                tvFirstStatus.text = ("审核状态：待审核")
                tvSecondStatus.text = ("审核状态：待审核")
            } else {
                tvFirstStatus.text = ("审核状态：已认证")
                tvSecondStatus.text = ("审核状态：已认证")

                etEnterpriseName.isEnabled = false
                ivThumb.isEnabled = false
            }

            etEnterpriseName.setText(model.name)
            etBank.setText(model.bank)
            etBankAccount.setText(model.bank_account)
            etTitle.setText(model.title)
            etTax.setText(model.tax)

            if (model.is_prove == 1) {
                etBank.isEnabled = false
                etBankAccount.isEnabled = false
                etTitle.isEnabled = false
                etTax.isEnabled = false
            }

            // A loaded license image cannot be replaced, because the image button is disabled.
            if (!model.thumb_url.isNullOrEmpty()) {
                thumb = model.thumb
                ivThumb.isEnabled = false
                Glide.with(this).load(model.thumb_url).into(ivThumb)
            }
            if (!model.avatar_url.isNullOrEmpty()) {
                avatar = model.avatar.toString()
                Glide.with(this).load(model.avatar_url).into(ivAvatar)
            }

            etNickName.setText(model.nickname)
            etAddress.setText(model.address)
            etDescribe.setText(model.describe)
        }
    }

    /**
     * Receives each finished upload. The type says whether the new id belongs to the avatar, the
     * license or the next shop photo.
     */
    override fun setUploadId(type: Int, id: Int, file: File) {
        if (type == TYPE_AVATAR) {
            avatar = id.toString()
            val bitMap = BitmapFactory.decodeFile(file.absolutePath)
            ivAvatar.setImageBitmap(bitMap)
        } else if (type == TYPE_BUSINESS) {
            thumb = id
            val bitMap = BitmapFactory.decodeFile(file.absolutePath)
            ivThumb.setImageBitmap(bitMap)
        } else if (type == TYPE_ENTERPRISE_PHOTO) {

            // Example: with two local photos, the first callback makes the index 1 and uploads the
            // second photo. The next callback makes it 2, which equals the size, so the save runs
            // with every collected id as JSON.
            uploadIndex++
            photos_id!!.add(id.toString())
            if (uploadIndex < localImageList!!.size) {

                if (localImageList!![uploadIndex].isCompressed || localImageList!![uploadIndex].isCut && localImageList!![uploadIndex].isCompressed) {
                    mPresenter.upload(TYPE_ENTERPRISE_PHOTO, File(localImageList!![uploadIndex].compressPath))
                } else {
                    mPresenter.upload(TYPE_ENTERPRISE_PHOTO, File(localImageList!![uploadIndex].path))
                }

            } else {
                mPresenter.saveEnterprise(enterpriseId,enterpriseName, thumb.toString(), bank, bankAccount, tax, title, avatar, nickName, address, local,describe, Gson().toJson(photos_id))
            }


        }
    }

    /**
     * Goes to the main screen and removes this one from the stack.
     */
    override fun saveEnterpriseSuccess() {
        hideLoading()
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun unbindSuccess() {
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or missing data returns here, so the branches below can read extras
        // without checking them.
        if (data == null || resultCode != Activity.RESULT_OK) {
            return
        }

        if (requestCode == TYPE_AVATAR) {

            val mSelectPath = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT)
            // The picker allows one selection, so only the first path is used.
            val file = File(mSelectPath[0])

            mPresenter.upload(TYPE_AVATAR, file)


        } else if (requestCode == REQUEST_CODE_BUSINESS_LICENSE) {

            // Reads the photo from the same save file the camera wrote to.
            RecognizeService.recBusinessLicense(this,
                    FileUtil.getSaveFile(this).absolutePath,
                    object : RecognizeService.ServiceListener {
                        override fun onResult(result: String) {
                            Log.e("--------", "\n" + result)

                            // Each field in `words_result` is an object whose `words` holds the
                            // recognized text. A missing key makes `getJSONObject` throw
                            // `JSONException`.
                            val js = JSONObject(result)
                            val info = js.getJSONObject("words_result")

                            val name = info.getJSONObject("单位名称").get("words").toString()
                            info.getJSONObject("证件编号").get("words").toString()
                            val compayAddress = info.getJSONObject("地址").get("words").toString()
                            val foundTime = info.getJSONObject("成立日期").get("words").toString()


                            // If the name, address or founding date comes back as "无", the photo
                            // is rejected. The license is uploaded only when all three are
                            // present.
                            if (name == "无" || compayAddress == "无" || foundTime == "无") {

                                ToastUtils.showShort("照片识别有误，请重新上传")

                            } else {

                                etEnterpriseName.setText(name)

                                mPresenter.upload(TYPE_BUSINESS, File(FileUtil.getSaveFile(this@EnterpriseEnterActivity).absolutePath))

                            }


                        }
                    })


        } else if (requestCode == TYPE_ENTERPRISE_PHOTO) {
            // Each returned path is uploaded as a shop photo, so every result goes through the
            // counting in `setUploadId`.
            val mPhotoPath = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT)
            mPhotoPath!!.map { File(it) }.forEach {
                mPresenter.upload(TYPE_ENTERPRISE_PHOTO, it)
            }
        } else if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 图片选择结果回调
            selectList = PictureSelector.obtainMultipleResult(data)
            // The picker result replaces the whole selection, and the grid is pointed at the new
            // list.
            adapter!!.setList(selectList)
            adapter!!.notifyDataSetChanged()
        } else if (requestCode == TYPE_SELECT_ADDRESS) {

            // The picker returns the address text under "snippet", and `local` under its own key;
            // only `local` is kept for saving.
            val title = data.getStringExtra("title")
            val address = data.getStringExtra("snippet")
            local = data.getStringExtra("local")

            etAddress.setText(address)


        }
    }

    /**
     * The native camera helper set up in `initNativeHelper` is released before the activity is
     * destroyed.
     */
    override fun onDestroy() {
        // 释放内存资源
        CameraNativeHelper.release()
        super.onDestroy()
    }

    /**
     * Requests the OCR access token with the application context. Failures are only printed.
     */
    private fun initAccessToken() {
        OCR.getInstance(this).initAccessToken(object : OnResultListener<AccessToken> {
            override fun onResult(accessToken: AccessToken) {
                val token = accessToken.accessToken
            }

            override fun onError(error: OCRError) {
                error.printStackTrace()
            }
        }, applicationContext)
    }

    /**
     * Sets up the camera's native quality control with the OCR license. Each failure code is
     * mapped to a message.
     */
    private fun initNativeHelper() {
        CameraNativeHelper.init(this, OCR.getInstance(this).license,
                object : CameraNativeHelper.CameraNativeInitCallback {
                    override fun onError(errorCode: Int, e: Throwable?) {
                        var msg: String
                        when (errorCode) {
                            CameraView.NATIVE_SOLOAD_FAIL ->

                                msg = "加载so失败，请确保apk中存在ui部分的so"
                            CameraView.NATIVE_AUTH_FAIL ->

                                msg = "授权本地质量控制token获取失败"
                            CameraView.NATIVE_INIT_FAIL ->

                                msg = "本地质量控制"
                            else -> msg = errorCode.toString()
                        }

                    }
                })
    }


}
