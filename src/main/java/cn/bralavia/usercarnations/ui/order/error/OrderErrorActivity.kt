/*
 * Shows the exception report for the order passed in the "id" extra. initView asks the presenter
 * for the data, and setRecoveryInfoWithCar fills the contact card, the call button, the error type
 * and note, and a four-column grid of photos. Tapping a photo opens ShowImageActivity with that
 * photo's URL. The submit button opens MainActivity and closes this screen, while the back arrow
 * only closes it.
 */
package cn.bralavia.usercarnations.ui.order.error

import android.Manifest
import android.app.ActivityOptions
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v7.widget.GridLayoutManager
import android.view.View

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.model.GoodsErrorModel
import cn.bralavia.usercarnations.ui.adapter.GoodsPhotoRecyclerViewAdapter
import cn.bralavia.usercarnations.ui.main.MainActivity
import cn.bralavia.usercarnations.ui.order.orderdetails.ShowImageActivity
import cn.bralavia.usercarnations.utils.GridDividerItemDecoration

import com.bumptech.glide.Glide
import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.activity_order_error.*

class OrderErrorActivity : BaseActivity<OrderErrorPresenter>(), OrderErrorContract.View {
    // Kept from the intent extra; it is 0 when the extra is missing.
    private var id: Int = 0
    override fun getActivityLayoutID(): Int {
        return R.layout.activity_order_error
    }

    override fun initPresenter(): OrderErrorPresenter {
        return OrderErrorPresenter()
    }

    override fun initView() {
        setToolbarLayout(R.mipmap.back, "异常信息")
        setLeftToolbarOnClickListener {
            finish()
        }
        id = intent.getIntExtra("id", 0)
        mPresenter.getRecoveryInfoWithCar(id)

        btnSubmit.setOnClickListener {
            startActivity(Intent(this@OrderErrorActivity, MainActivity::class.java))
            finish()
        }
    }

    override fun setRecoveryInfoWithCar(model: GoodsErrorModel) {
        Glide.with(this@OrderErrorActivity).load(model.avatar).into(ivAvatar)
        tvNumber.text = model.number
        tvName.text = "[" + model.name + "]"
        rbStar.rating = model.star
        tvMobile.text = model.mobile
        tvTrueName.text = model.truename
        // The direct call needs CALL_PHONE; it is asked for here and the call placed once granted.
        btnCall.setOnClickListener {
            RxPermissions(this).requestEach(Manifest.permission.CALL_PHONE).subscribe { permission ->
                if (permission.granted) {
                    val intent = Intent()
                    intent.action = "android.intent.action.CALL"
                    intent.data = Uri.parse("tel:" + model.mobile)
                    startActivity(intent)
                }
            }
        }

        tvErrorType.text = model.abnormal_type
        tvContent.text = model.btw

        // The adapter shows model.thumb, and the click positions it reports index into that same
        // list.
        val adapter = GoodsPhotoRecyclerViewAdapter(this@OrderErrorActivity, model.thumb, false)

        recyclerView.layoutManager = GridLayoutManager(this@OrderErrorActivity, 4)

        recyclerView.addItemDecoration(GridDividerItemDecoration(30, -1))

        recyclerView.adapter = adapter

        // The listener reads model.thumb[position], so it stays bound to the model passed to this
        // call.
        adapter.setOnItemClickListener(object : GoodsPhotoRecyclerViewAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, length: Int, v: View) {
                val intent = Intent(this@OrderErrorActivity, ShowImageActivity::class.java)
                intent.putExtra("url", model.thumb[position])
                // Scene transitions need API 21; on older versions the image opens without the
                // shared-view animation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The tapped view v is shared under the name "sharedView". The target screen
                    // must use that as its transition name for the animation to link the two
                    // views.
                    startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this@OrderErrorActivity, v, "sharedView").toBundle())
                } else {
                    startActivity(intent)
                }
            }
        })
    }
}
