/*
 * Lets the user review the goods photos for an order before it is placed. The list that arrives
 * under "extra_data" fills a four-column grid. The add tile opens the gallery picker with the
 * current photos already selected, and tapping a photo opens a full-screen preview. selectList
 * holds the latest pick and is handed to the adapter at start and after every picker result.
 * Submit returns the adapter's list under the same key with RESULT_OK, while the back arrow
 * finishes without setting a result.
 */
package cn.bralavia.usercarnations.ui.home.confirmorder

import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.view.View

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.base.NullPresenter
import cn.bralavia.usercarnations.ui.adapter.GridImageAdapter

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_confirm_goods_photo.*

/**
 * 货物照片: the photos chosen on the home form, passed in and returned under "extra_data", to be
 * previewed, added to or removed before the order is placed.
 */
class GoodsPhotoActivity : BaseActivity<NullPresenter>() {
    // Assigned in initView; the later !! uses assume initView has already run.
    private var adapter: GridImageAdapter? = null
    // Replaced wholesale by each picker result, never appended to.
    private var selectList: MutableList<LocalMedia> = mutableListOf()
    // Passed to both the picker and the adapter's setSelectMax, so neither allows more than 9
    // photos.
    private val maxSelectNum = 9

    override fun getActivityLayoutID(): Int = R.layout.activity_confirm_goods_photo

    override fun initPresenter(): NullPresenter = NullPresenter()

    override fun initView() {
        setToolbarLayout(R.mipmap.back, "货物照片")
        setLeftToolbarOnClickListener(View.OnClickListener { finish() })
        (intent.getSerializableExtra("extra_data") as? List<LocalMedia>)?.let { selectList = it.toMutableList() }
        goodsGridView.layoutManager = GridLayoutManager(this, 4)
        // selectionMedia opens the picker with the current photos already ticked. Its result is
        // therefore the whole new selection, not just the additions, which is why onActivityResult
        // replaces the list.
        adapter = GridImageAdapter(this, GridImageAdapter.onAddPicClickListener {
            PictureSelector.create(this@GoodsPhotoActivity)
                    .openGallery(PictureMimeType.ofImage())
                    .theme(R.style.picture_default_style)
                    .maxSelectNum(maxSelectNum)
                    .minSelectNum(1)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .previewImage(true)
                    .isCamera(true)
                    .enableCrop(false)
                    .compress(true)
                    .selectionMedia(selectList)
                    .forResult(PictureConfig.CHOOSE_REQUEST)
        })
        adapter!!.setList(selectList)
        adapter!!.setSelectMax(maxSelectNum)
        goodsGridView.adapter = adapter
        adapter!!.setOnItemClickListener(GridImageAdapter.OnItemClickListener { position, _ ->
            PictureSelector.create(this@GoodsPhotoActivity).themeStyle(R.style.picture_default_style).openExternalPreview(position, adapter!!.list)
        })
        btnSubmit.setOnClickListener {
            // The receiver reads this list back under "extra_data", the same key it was sent
            // under.
            setResult(RESULT_OK, Intent().putExtra("extra_data", adapter!!.list as Serializable))
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or any other request code leaves the grid unchanged.
        if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == RESULT_OK && data != null) {
            selectList = PictureSelector.obtainMultipleResult(data)
            adapter!!.setList(selectList)
            // setList alone does not redraw the grid; this call refreshes the rows.
            adapter!!.notifyDataSetChanged()
        }
    }
}
