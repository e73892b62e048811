/*
 * Shows a finished order's details, lets the user rate it, and lets them add or remove the order's
 * company or driver as a favorite. initView reads the order id from the intent and asks the
 * presenter for the details. The presenter answers through setOrderDetailWithCar, which fills the
 * views and wires the favorite checkbox. It also copies the order type into order_type, which
 * collectSuccess later reads. collectSuccess undoes the checkbox when a favorite request fails,
 * and assessSuccess leaves for MainActivity once the rating is accepted.
 */
package cn.bralavia.usercarnations.ui.order.evaluate

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.model.DriverOrderModel
import cn.bralavia.usercarnations.ui.main.MainActivity

import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.activity_order_evaluate.*

class OrderEvaluateActivity : BaseActivity<OrderEvaluatePresenter>(), OrderEvaluateContract.View {
    private var id:Int = 0
    // Order type 1 makes the company the favorite target, and any other value makes it the driver;
    // it stays 1 until the details arrive.
    private var order_type = 1
    override fun initPresenter(): OrderEvaluatePresenter {
        return OrderEvaluatePresenter()
    }

    override fun getActivityLayoutID(): Int = R.layout.activity_order_evaluate

    override fun initView() {
        setToolbarLayout(R.mipmap.back, "订单完成")
        setLeftToolbarOnClickListener(View.OnClickListener { finish() })

        id = intent.getIntExtra("id", 0)
        mPresenter.getOrderDetailWithCar(id)

        // The score label shows the rating cut down to a whole number, so 3.5 stars shows as 3.
        rbBigStar.setOnRatingBarChangeListener { ratingBar, rating, fromUser -> tvScore.text = "${rating.toInt()}分" }


        btnSubmit.setOnClickListener {
            // Fractional stars are dropped here as well, and the comment is trimmed, so text made
            // only of spaces is sent as an empty string.
            val star = rbBigStar.rating.toInt()
            val content = etContent.text.toString().trim()
            mPresenter.orderAssess(star,id,content)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun setOrderDetailWithCar(bean: DriverOrderModel) {
        order_type = bean.order_info.order_type

        if (bean.order_info.avatar.isNotEmpty()) {
            Glide.with(this).load(bean.order_info.avatar).into(ivAvatar)
        }
        tvNumber.text = bean.order_info.number
        tvName.text = "[${bean.order_info.name}]"
        rbStar.rating = bean.order_info.star
        tvMobile.text = bean.order_info.mobile
        tvTrueName.text = bean.order_info.truename
        tvOrderTime.text = bean.order_info.create_time
        orderId.text = bean.order_info.out_trade_no

        // Each address list is read by index, with 0 as the title and 1 as the detail line, so
        // each list needs two entries and the send list needs at least one stop.
        val sendList = bean.order_info.address.pick_address
        val receiveList = bean.order_info.address.send
        this.tvSendTitle.text = sendList[0]
        this.tvSendSnippet.text = sendList[1]
        this.tvReceiveTitle.text = receiveList[0].send_address[0]
        this.tvReceiveSnippet.text = receiveList[0].send_address[1]
        // The connector line is shown only when more stops follow the first one.
        if (receiveList.size > 1) {
            this.line.visibility = View.VISIBLE
        } else {
            this.line.visibility = View.INVISIBLE
        }
        // Stops after the first are inflated into receiveContentView. With 3 stops, items are
        // built for i=1 and i=2, and only the i=2 item hides its pointView so the chain ends
        // there.
        for (i in 1 until receiveList.size) {
            val receiveView = View.inflate(this, R.layout.item_active_add_address_recycler_layout, null)
            val tvTitle = receiveView.findViewById<TextView>(R.id.tvTitle)
            val tvSnippet = receiveView.findViewById<TextView>(R.id.tvSnippet)
            tvTitle.setTextColor(Color.parseColor("#ff333333"))
            tvTitle.textSize = 14f
            tvTitle.text = receiveList[i].send_address[0]
            tvSnippet.visibility = View.VISIBLE
            tvSnippet.text = receiveList[i].send_address[1]
            if (receiveList.size - 1 == i) {
                val pointView = receiveView.findViewById<View>(R.id.pointView)
                pointView.visibility = View.INVISIBLE
            }
            receiveContentView.addView(receiveView)
        }

        if (bean.order_info.is_favorite != 0) {//已经收藏
            cbCollect.isChecked = true
            cbCollect.text = "取消收藏"

        } else {
            cbCollect.isChecked = false
            cbCollect.text = if (bean.order_info.order_type == 1) "收藏公司" else "收藏司机"

        }
        // The isPressed check skips changes made from code, such as the initial state above and
        // the rollback in collectSuccess. The label changes before the server answers.
        cbCollect.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                if (isChecked) {
                    cbCollect.text = "取消收藏"
                    if (bean.order_info.order_type == 1) {
                        // Only one id is sent; the other is passed as 0.
                        mPresenter.collectFavorite(0, null, bean.order_info.company_id)
                    } else
                        mPresenter.collectFavorite(bean.order_info.driver_id, null, 0)
                } else {
                    if (bean.order_info.order_type == 1) {
                        cbCollect.text = "收藏公司"
                        mPresenter.delCollect(0, bean.order_info.company_id)
                    } else {
                        cbCollect.text = "收藏司机"
                        mPresenter.delCollect(bean.order_info.driver_id, 0)
                    }
                }
            }
        }
    }

    // On failure, the label and check state go back to what they were before the tap. Because
    // isPressed is false here, the listener sends no new request.
    override fun collectSuccess(isSuccess: Boolean) {
        if (!isSuccess) {
            if(cbCollect.isChecked){
                cbCollect.text = if (order_type == 1) "收藏公司" else "收藏司机"
            }else{
                cbCollect.text = "取消收藏"
            }
            cbCollect.isChecked = !cbCollect.isChecked
        }
    }

    override fun assessSuccess() {
        // Goes to the main screen with item 1 and child 2 extras, then closes this screen.
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("item", 1)
        intent.putExtra("child", 2)
        startActivity(intent)
        finish()
    }

}
