/*
 * Shows photos in a grid: initView sets the toolbar title, creates the paths list and hands it to
 * a MyGridViewAdapter attached to goodsGridView.
 */
package cn.bralavia.usercarnations.ui.order

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.base.NullContract
import cn.bralavia.usercarnations.base.NullPresenter
import cn.bralavia.usercarnations.ui.adapter.MyGridViewAdapter

import kotlinx.android.synthetic.main.activity_receive_goods_photo.*

class ReceiveGoodsPhotoActivity : BaseActivity<NullPresenter>(), NullContract.View {

    // This is the list the adapter was built with. It is created empty in initView, and as a
    // lateinit field it must not be read before initView runs.
    private lateinit var paths: ArrayList<String>
    private lateinit var adapter: MyGridViewAdapter

    override fun getActivityLayoutID(): Int {
        return R.layout.activity_receive_goods_photo
    }

    override fun initPresenter(): NullPresenter {
        return NullPresenter()
    }

    override fun initView() {
        setToolbarLayout("查看照片")

        paths = ArrayList()
        adapter = MyGridViewAdapter(this, paths)
        goodsGridView.adapter = adapter
        goodsGridView.setOnItemClickListener { parent, view, position, id ->

        }

    }
}
