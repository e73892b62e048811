/*
 * Reads format_id from the starting intent in initView and asks FeeStandardPresenter for that
 * format's fee standard. When the presenter calls setFeeStandard back, three labels are filled. A
 * missing extra falls back to 0, which is sent as it is.
 */
package cn.bralavia.usercarnations.ui.home.confirmorder

import android.view.View

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.model.FeeStandardModel

import kotlinx.android.synthetic.main.activity_fee_standard.*

/**
 * 收费标准 of the car format PriceDetailsActivity passes as "format_id".
 */
class FeeStandardActivity : BaseActivity<FeeStandardPresenter>(), FeeStandardContract.View {

    override fun getActivityLayoutID(): Int = R.layout.activity_fee_standard

    override fun initPresenter(): FeeStandardPresenter = FeeStandardPresenter()

    override fun initView() {
        setToolbarLayout(R.mipmap.back, "收费标准")
        setLeftToolbarOnClickListener(View.OnClickListener { finish() })
        mPresenter.getFeeStandard(intent.getIntExtra("format_id", 0))
    }

    override fun setFeeStandard(model: FeeStandardModel) {
        tvName.text = model.name
        // Example: a start_price of 30 with a start_km of 5 shows as 起步价 30 元（含 5 公里）, with the
        // fields printed unrounded.
        tvStartPrice.text = "起步价 ${model.start_price} 元（含 ${model.start_km} 公里）"
        tvKmPrice.text = "超出部分 ${model.km_price} 元/公里"
    }
}
