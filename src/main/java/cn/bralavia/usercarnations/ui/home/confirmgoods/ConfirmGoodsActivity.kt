/*
 * Shows a loading check for one order: the presenter fetches the order by the "id" extra and calls
 * back setOrderDetailWithCar. That callback fills the recovery_info fields being checked and the
 * order_info consignment fields, then wires the photo, call and decision buttons. Pressing confirm
 * or mismatch sends the recovery id with code 1 or 2 to the presenter. confirmSuccess then opens
 * DriverTakeOrderActivity for the same order and closes this screen.
 */
package cn.bralavia.usercarnations.ui.home.confirmgoods

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.RatingBar
import android.widget.TextView

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.model.DriverOrderModel
import cn.bralavia.usercarnations.ui.order.DriverTakeOrderActivity
import cn.bralavia.usercarnations.ui.order.orderdetails.GoodsPhotoActivity
import cn.bralavia.usercarnations.widget.RoundImageView

import com.bumptech.glide.Glide
import com.tbruyelle.rxpermissions2.RxPermissions

class ConfirmGoodsActivity : BaseActivity<ConfirmGoodsPresenter>(), ConfirmGoodsContract.View {

    /**
     * Defaults to 0 when the launching intent has no "id" extra; reused for the start-photo button
     * and the follow-up screen.
     */
    private var orderId: Int = 0

    override fun getActivityLayoutID() = R.layout.activity_confirm_goods

    override fun initPresenter() = ConfirmGoodsPresenter()

    override fun initView() {
        setToolbarLayout(R.mipmap.back,"确认装货")

        setLeftToolbarOnClickListener {
            this@ConfirmGoodsActivity.finish()
        }

        orderId = intent.getIntExtra("id", 0)
        mPresenter.getOrderDetailWithCar(orderId)
    }

    @SuppressLint("SetTextI18n")
    override fun setOrderDetailWithCar(model: DriverOrderModel) {

        findViewById<TextView>(R.id.tvVerifyGoodsType).text = model.recovery_info.type
        findViewById<TextView>(R.id.tvVerifyWeight).text = model.recovery_info.weight
        findViewById<TextView>(R.id.tvVerifyBtw).text = model.recovery_info.btw

        // Joins the bulk entries with newlines and no trailing one, so ["2m", "3m"] becomes
        // "2m\n3m" and an empty list gives an empty string.
        var bulkVerifyStr = ""
        for (i in 0 until model.recovery_info.bulk.size) {
            bulkVerifyStr += if (i != model.recovery_info.bulk.size - 1) {
                model.recovery_info.bulk[i] + "\n"
            } else {
                model.recovery_info.bulk[i]
            }
        }
        findViewById<TextView>(R.id.tvVerifyBulk).text = bulkVerifyStr


        //托运单
        findViewById<TextView>(R.id.tvGoodsType).text = model.order_info.goods_type
        findViewById<TextView>(R.id.tvWeight).text = model.order_info.weight
        var bulkStr = ""
        for (i in 0 until model.order_info.bulk.size) {
            bulkStr += if (i != model.order_info.bulk.size - 1) {
                model.order_info.bulk[i] + "\n"
            } else {
                model.order_info.bulk[i]
            }
        }
        // Also turns literal backslash-n sequences inside the entries into real line breaks, which
        // the verify-side text does not get.
        findViewById<TextView>(R.id.tvBulk).text = bulkStr.replace("\\n", "\n")
        findViewById<TextView>(R.id.tvBtw).text = model.order_info.btw


        // The avatar is loaded only for a non-empty URL; otherwise the view keeps whatever the
        // layout sets.
        if (model.order_info.avatar.isNotEmpty()) {
            Glide.with(this).load(model.order_info.avatar).into(findViewById<RoundImageView>(R.id.ivAvatar))
        }
        findViewById<TextView>(R.id.tvNumber).text = model.order_info.number
        findViewById<TextView>(R.id.tvName).text = "[" + model.order_info.name + "]"
        // RatingBar takes a Float, so the star value is converted.
        findViewById<RatingBar>(R.id.rbStar).rating = model.order_info.star.toFloat()
        findViewById<TextView>(R.id.tvMobile).text = model.order_info.mobile
        findViewById<TextView>(R.id.tvTrueName).text = model.order_info.truename


        findViewById<TextView>(R.id.btnSeeStartPhoto).setOnClickListener {
            val intent = Intent(this, GoodsPhotoActivity::class.java)
            intent.putExtra("id", orderId)
            startActivity(intent)
        }

        // End photos are looked up by the recovery id with isRecovery set, while start photos
        // above use the order id.
        findViewById<TextView>(R.id.btnSeeEndPhoto).setOnClickListener {
            val intent = Intent(this, GoodsPhotoActivity::class.java)
            intent.putExtra("id", model.recovery_info.id)
            intent.putExtra("isRecovery", true)
            startActivity(intent)
        }

        // For order_type 1 only the label changes to contact the company; the button still dials
        // order_info.mobile.
        if (model.order_info.order_type == 1) {
            findViewById<TextView>(R.id.btnCall).text = "联系公司"
        }

        findViewById<TextView>(R.id.btnCall).setOnClickListener {
            // requestEach emits once for the single permission; when it is denied nothing happens.
            RxPermissions(this).requestEach(Manifest.permission.CALL_PHONE).subscribe { permission ->
                if (permission.granted) {
                    val intent = Intent()
                    // ACTION_CALL dials without a confirmation screen. It needs the CALL_PHONE
                    // permission, asked for here, or startActivity throws a SecurityException.
                    intent.action = Intent.ACTION_CALL
                    intent.data = Uri.parse("tel:" + model.order_info.mobile)
                    startActivity(intent)
                }
            }
        }

        findViewById<Button>(R.id.btnOk).setOnClickListener {
            //确认核实
            mPresenter.confirmVerify(model.recovery_info.id,1)
        }

        findViewById<Button>(R.id.btnCancel).setOnClickListener {
            //不一致
            mPresenter.confirmVerify(model.recovery_info.id,2)
        }

    }

    /**
     * Opens the take-order screen with isVerify false for the same order and finishes, so back
     * does not return here.
     */
    override fun confirmSuccess() {
        val intent = Intent(this, DriverTakeOrderActivity::class.java)
        intent.putExtra("id", orderId)
        intent.putExtra("isVerify", false)
        startActivity(intent)
        finish()
    }
}
