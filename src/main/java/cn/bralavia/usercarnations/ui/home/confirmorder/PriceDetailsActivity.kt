/*
 * Shows a price breakdown: initView requests a quote, either by order id or by distance, format id
 * and count from the intent, and setOrderPrice fills the views from the reply. The right toolbar
 * button opens the fee standard for whatever format_id holds when it is tapped.
 */
package cn.bralavia.usercarnations.ui.home.confirmorder

import android.content.Intent
import android.view.View

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.model.SystemPriceModel
import kotlinx.android.synthetic.main.activity_price_details.*

import java.text.DecimalFormat

class PriceDetailsActivity : BaseActivity<PriceDetailsPresenter>(), FeeStandardContract.PriceDetailView {
    override fun setOrderPrice(priceModel: SystemPriceModel) {
        // With an order id the intent carried no format id, so it is taken from the reply; toInt
        // throws on non-numeric text.
        if (!orderId.isNullOrEmpty()) {
            this.format_id = priceModel.format_id.toInt()
        }
        tvTotalFee.setText(priceModel.total_fee)
        tvDistance.setText("(总里程${priceModel.distance}公里)")
        tvName.setText("(${priceModel.name})")
        tvStartPrice.setText(priceModel.start_price)
        // km is parsed and shown to two decimals, e.g. "3.4" shows as 3.40 and "12" as 12.00.
        tvKm.setText("（${DecimalFormat("0.00").format(priceModel.km.toDouble())}公里）")
        tvSuperPrice.setText(priceModel.super_price)
        tvSale.setText(priceModel.sale)
        tvAdd.setText(priceModel.add)
        tvNum.setText(priceModel.num)
    }

    private var orderId: String? = null
    private var format_id: Int = 0

    override fun getActivityLayoutID(): Int {
        return R.layout.activity_price_details
    }

    override fun initPresenter(): PriceDetailsPresenter {
        return PriceDetailsPresenter()
    }


    override fun initView() {
        setToolbarLayout(R.mipmap.back, "价格明细", "收费标准")
        setLeftToolbarOnClickListener(View.OnClickListener { finish() })
        setRightToolbarOnClickListener(View.OnClickListener {
            startActivity(Intent(this, FeeStandardActivity::class.java).putExtra("format_id", format_id))
        })
        orderId = intent.getStringExtra("order_id")
        // Without an order id, a missing format_id extra is sent as "0".
        if (orderId.isNullOrEmpty()) {
            val distance = intent.getStringExtra("distance")
            this.format_id = intent.getIntExtra("format_id", 0)
            val num = intent.getStringExtra("num")
            mPresenter.getOrderPrice(null, distance, "$format_id", num)
        } else {
            mPresenter.getOrderPrice(orderId, null, null, null)
        }

    }
}
