/*
 * Edits an order's remark and passenger count. Both fields are prefilled from the "btw" and
 * "people" extras, and submit returns them under the same keys with RESULT_OK. The back arrow
 * closes the screen without a result.
 */
package cn.bralavia.usercarnations.ui.home.confirmorder

import android.content.Intent
import android.view.View

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.base.NullPresenter

import kotlinx.android.synthetic.main.activity_order_remark.*

/**
 * 订单备注: the remark (btw) and how many people ride along (people), read from and returned to
 * ConfirmOrderActivity.
 */
class OrderRemarkActivity : BaseActivity<NullPresenter>() {

    override fun getActivityLayoutID(): Int = R.layout.activity_order_remark

    override fun initPresenter(): NullPresenter = NullPresenter()

    override fun initView() {
        setToolbarLayout(R.mipmap.back, "订单备注")
        setLeftToolbarOnClickListener(View.OnClickListener { finish() })
        etRemark.setText(intent.getStringExtra("btw"))
        // Zero, which is also the default when the extra is absent, leaves the field blank rather
        // than showing "0".
        val people = intent.getIntExtra("people", 0)
        if (people != 0) {
            etPeople.setText("$people")
        }
        btnSubmit.setOnClickListener {
            val data = Intent()
            // The remark is trimmed, so input made only of spaces comes back as an empty string.
            data.putExtra("btw", etRemark.text.toString().trim())
            // An empty count means nobody rides along.
            data.putExtra("people", etPeople.text.toString().trim().toIntOrNull() ?: 0)
            // toIntOrNull also yields null for text such as "abc" or a number too big for Int, so
            // those also come back as 0.
            setResult(RESULT_OK, data)
            finish()
        }
    }
}
