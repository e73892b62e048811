/*
 * Collects invoice details for one order and passes them to the presenter. initView reads the
 * order from the launching Intent, asks the presenter for the user's saved tax number and title
 * and for the invoice content options, and then wires the listeners. The presenter answers through
 * setUser, which stores tax and title, and setInvoiceConfig, which enables the content picker.
 * Submit checks fields according to type (1 electronic, 2 paper) before calling applyInvoice, and
 * applySuccess leaves for MainActivity.
 */
package cn.bralavia.usercarnations.ui.order.applyinvoice

import android.content.Intent
import android.graphics.Color
import android.view.View

import cn.qqtheme.framework.picker.LinkagePicker
import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.model.InvoiceConfigModel
import cn.bralavia.usercarnations.model.UserInfoBean
import cn.bralavia.usercarnations.ui.main.MainActivity

import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils

import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_apply_invoice.*

class ApplyInvoiceActivity : BaseActivity<ApplyInvoicePresenter>(), ApplyInvoiceContract.View {
    override fun getActivityLayoutID(): Int {
        return R.layout.activity_apply_invoice
    }

    override fun initPresenter(): ApplyInvoicePresenter {
        return ApplyInvoicePresenter()
    }

    override fun initView() {
        setToolbarLayout(R.mipmap.back, "申请开票")
        setLeftToolbarOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        // A missing "id" extra gives 0, which is passed unchanged to applyInvoice.
        val id = intent.getIntExtra("id", 0)
        val outTradeNo = intent.getStringExtra("out_trade_no")
        val price = intent.getStringExtra("price")
        tvOrderId.text = outTradeNo
        tvPrice.text = price
        mPresenter.getUser()
        mPresenter.getInvoiceConfig()
        // Keeps type in step with the radio group: the electronic choice shows the electronic
        // fields and sets 1, the paper choice shows the paper fields and sets 2.
        rgType.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.radioElectronicInvoice -> {
                    electronicTypeLl.visibility = View.VISIBLE
                    paperTypeLl.visibility = View.GONE
                    type = 1
                }
                R.id.radioPaperInvoice -> {
                    electronicTypeLl.visibility = View.GONE
                    paperTypeLl.visibility = View.VISIBLE
                    type = 2
                }
            }
        }
        // Switching on copies the tax number and title stored by setUser, which are still null if
        // setUser has not run yet; switching off clears both fields.
        switchType.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                etTax.setText(tax)
                etTitle.setText(title)
            } else {
                etTax.setText("")
                etTitle.setText("")
            }
        }
        btnSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Values are trimmed, so an entry of only spaces fails the isEmpty checks below.
                val tax = etTax.text.toString().trim()
                val title = etTitle.text.toString().trim()
                val email = etEmail.text.toString().trim()
                val name = etName.text.toString().trim()
                val address = etAddress.text.toString().trim()
                val mobile = etMobile.text.toString().trim()
                // Content is read from the button label, which onLinkagePicker overwrites with the
                // picked pair.
                val content = btnChooseContent.text.toString().trim()
                // Tax number and title are required for both types; checks run in order and only
                // the first failure is shown.
                if (tax.isEmpty()) {
                    ToastUtils.showShort("请输入税号")
                } else if (title.isEmpty()) {
                    ToastUtils.showShort("请输入发票抬头")
                } else {
                    // Electronic invoices require a well-formed email, while name, address and
                    // mobile are sent as entered, possibly empty.
                    if (type == 1) {
                        if (email.isEmpty()) {
                            ToastUtils.showShort("请输入电子邮箱")
                        } else if (!RegexUtils.isEmail(email)) {
                            ToastUtils.showShort("电子邮箱格式有误")
                        } else {
                            if (content.isEmpty()) {
                                ToastUtils.showShort("请选择发票内容")
                            } else {
                                mPresenter.applyInvoice(
                                        id,
                                        type,
                                        tax,
                                        title,
                                        email,
                                        name,
                                        address,
                                        mobile,
                                        content)
                            }
                        }
                    } else {
                        // Paper invoices require name, phone and address; the phone passes if it
                        // is either an exact mobile number or a landline accepted by isPhone, and
                        // the email is sent as entered.
                        if (name.isEmpty()) {
                            ToastUtils.showShort("请输入收件人姓名")
                        } else if (mobile.isEmpty()) {
                            ToastUtils.showShort("请输入联系电话")
                        } else if (!RegexUtils.isMobileExact(mobile) && !isPhone(mobile)) {
                            ToastUtils.showShort("联系电话格式有误")
                        } else if (address.isEmpty()) {
                            ToastUtils.showShort("请输入收件地址")
                        } else {
                            if (content.isEmpty()) {
                                ToastUtils.showShort("请选择发票内容")
                            } else {
                                mPresenter
                                        .applyInvoice(
                                                id,
                                                type,
                                                tax,
                                                title,
                                                email,
                                                name,
                                                address,
                                                mobile,
                                                content
                                        )
                            }
                        }
                    }
                }
            }
        })

    }

    // Starts as electronic to match the default radio choice; only the rgType listener changes it.
    private var type = 1
    // Set by setUser and read by the switchType listener.
    private var tax: String? = null
    private var title: String? = null
    override fun setUser(bean: UserInfoBean) {
        tax = bean.tax
        title = bean.title
    }

    override fun setInvoiceConfig(data: List<InvoiceConfigModel>) {
        // The content button gets its click handler only here, so it does nothing before the
        // configuration arrives, and a later call replaces the handler with the new list.
        btnChooseContent.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                onLinkagePicker(data)
            }
        })
    }

    // Opens MainActivity and closes this screen.
    override fun applySuccess() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    // Builds a two-column picker: the first column lists the names of the entries in data, and the
    // second lists the names of the items under the selected entry.
    private fun onLinkagePicker(data: List<InvoiceConfigModel>) {
        val provider = object : LinkagePicker.DataProvider() {
            override fun provideFirstData(): List<String> {
                val firstList = mutableListOf<String>()
                for (item in data) {
                    firstList.add(item.name)
                }
                return firstList
            }

            override fun isOnlyTwo(): Boolean {
                return true
            }

            override fun provideSecondData(firstIndex: Int): MutableList<String> {
                val secondList = mutableListOf<String>()
                // firstIndex indexes data directly, matching the order of provideFirstData.
                for (item in data[firstIndex].items) {
                    secondList.add(item.name)
                }

                return secondList
            }

            // Because isOnlyTwo returns true, no third column is supplied.
            override fun provideThirdData(firstIndex: Int, secondIndex: Int): MutableList<String>? {
                return null
            }

        }
        val picker = LinkagePicker(this, provider)
        picker.setCycleDisable(true)
        picker.setUseWeight(true)
        picker.textColor = Color.parseColor("#F58220")
        picker.setDividerColor(resources.getColor(R.color.hr_gray_divi))
        picker.cancelTextColor = Color.parseColor("#333333")
        picker.setPressedTextColor(Color.parseColor("#F58220"))
        picker.submitTextColor = Color.parseColor("#F58220")
        picker.setTopLineColor(resources.getColor(R.color.hr_gray_divi))
        // Opens with the first entry selected in both columns.
        picker.setSelectedIndex(0, 0)

        picker.setContentPadding(10, 0)
        picker.setOnStringPickListener(object : LinkagePicker.OnStringPickListener {
            override fun onPicked(first: String, second: String, third: String?) {
                // Joins the two picks with a comma, for example "A" and "B" become "A,B"; the
                // third value is ignored.
                btnChooseContent.text = first + "," + second
            }
        })
        picker.show()
    }

    // Chooses a pattern by length: longer than 9 characters must be a leading 0, two or three
    // digits 1–9, a hyphen and 5–10 digits, so "021-12345678" (12 characters) passes but
    // "1234567890" fails; up to 9 characters must be 6–9 digits not starting with 0, so "12345678"
    // passes.
    fun isPhone(str: String): Boolean {
        val p1: Pattern
        val p2: Pattern
        p1 = Pattern.compile("^[0][1-9]{2,3}-[0-9]{5,10}$") // 验证带区号的
        p2 = Pattern.compile("^[1-9]{1}[0-9]{5,8}$") // 验证没有区号的
        return if (str.length > 9) {
            p1.matcher(str).matches()
        } else {
            p2.matcher(str).matches()
        }
    }
}
