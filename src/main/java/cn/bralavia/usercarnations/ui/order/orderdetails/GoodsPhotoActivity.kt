/*
 * Shows a list of photos of an order's goods. initView picks one of two presenter loads depending
 * on the isRecovery extra, then sets up the list with an adapter that starts without data. The
 * presenter later hands the photo strings to setPhotoList, which passes them to the adapter.
 */
package cn.bralavia.usercarnations.ui.order.orderdetails

import android.support.v7.widget.LinearLayoutManager
import android.view.View

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.ui.adapter.OrderDetailsGoodsPhotoRecyclerViewAdapter
import cn.bralavia.usercarnations.widget.RecycleViewDivider
import kotlinx.android.synthetic.main.activity_order_details_goods_photo.*

class GoodsPhotoActivity : BaseActivity<GoodsPhotoPresenter>(), GoodsPhotoContract.View {

    override fun initPresenter(): GoodsPhotoPresenter {
        return GoodsPhotoPresenter()
    }

    override fun getActivityLayoutID(): Int = R.layout.activity_order_details_goods_photo
    private var adapter: OrderDetailsGoodsPhotoRecyclerViewAdapter? = null

    override fun initView() {
        setToolbarLayout(R.mipmap.back, "货物照片")
        setLeftToolbarOnClickListener(View.OnClickListener { finish() })

        val id = intent.getIntExtra("id",0)
        val isRecovery = intent.getBooleanExtra("isRecovery",false)
        // A missing isRecovery extra defaults to false, which loads the ordinary photo list. The
        // id defaults to 0.
        if(!isRecovery){
            mPresenter.getGoodsPhotoList(id)
        }else{
            mPresenter.getRecoveryGoodsPhotoList(id)
        }


        // The adapter starts with null data. setPhotoList depends on this assignment, because its
        // !! throws if the adapter was never created.
        adapter = OrderDetailsGoodsPhotoRecyclerViewAdapter(this, null)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // Adds vertical dividers in the hr_gray_divi color between the photo rows.
        recyclerView.addItemDecoration(RecycleViewDivider(this,LinearLayoutManager.VERTICAL,15,resources.getColor(R.color.hr_gray_divi)))
    }

    // A null list is passed to the adapter as it is.
    override fun setPhotoList(datas: MutableList<String>?) {
        adapter!!.setData(datas)
    }

}
