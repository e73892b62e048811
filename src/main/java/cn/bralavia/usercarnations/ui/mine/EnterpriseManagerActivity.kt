/*
 * Shows the enterprise's departments in a list whose first row is a fixed 总公司 entry, followed by
 * the fetched departments, so list position n maps to departs[n - 1]. The toolbar's right action
 * adds a department, either by picking one of the loaded department types or by typing a name.
 * Tapping a row offers members, rename or delete. Every change goes through
 * EnterpriseManagerPresenter, and its success callbacks reload the list. initView starts the
 * department and type loads at the end.
 */
package cn.bralavia.usercarnations.ui.mine

import android.content.Intent
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.model.IdNameModel

import com.blankj.utilcode.util.ToastUtils

import kotlinx.android.synthetic.main.activity_enterprise_manager.*

/**
 * 企业管理: the departments of the user's enterprise, head office first. A department is added from
 * the department types or under a name of its own, renamed or removed, and opens its members.
 */
class EnterpriseManagerActivity : BaseActivity<EnterpriseManagerPresenter>(), EnterpriseContract.EnterpriseManagerView {
    // Departments in list order, sitting one row behind the adapter because of the head-office
    // row. The list is replaced on every reload.
    private var departs: List<IdNameModel> = listOf()
    // Names offered in the add dialog. This stays empty until the type list arrives, and while it
    // is empty the add action goes straight to the name input.
    private var departTypes: List<String> = listOf()

    override fun getActivityLayoutID(): Int = R.layout.activity_enterprise_manager

    override fun initPresenter(): EnterpriseManagerPresenter = EnterpriseManagerPresenter()

    override fun initView() {
        setToolbarLayout(R.mipmap.back, "企业管理", "添加部门")
        setLeftToolbarOnClickListener(View.OnClickListener { finish() })
        setRightToolbarOnClickListener(View.OnClickListener {
            if (departTypes.isEmpty()) {
                inputName(null, null)
            } else {
                // The choices are the types plus a trailing 其他. With 3 types, which 0 to 2 saves
                // that type as the name, and which 3 opens the free-text input.
                AlertDialog.Builder(this).setTitle("添加部门")
                        .setItems((departTypes + "其他").toTypedArray()) { _, which ->
                            if (which < departTypes.size) mPresenter.saveDepart(null, departTypes[which]) else inputName(null, null)
                        }.show()
            }
        })
        departListView.setOnItemClickListener { _, _, position, _ ->
            // Row 0 is the head office (department 0), which can't be renamed or removed.
            if (position == 0) {
                openMembers(0)
            } else {
                // position - 1 skips the head-office row, so position 2 picks departs[1].
                val depart = departs[position - 1]
                AlertDialog.Builder(this).setTitle(depart.name)
                        .setItems(arrayOf("成员管理", "修改名称", "删除部门")) { _, which ->
                            when (which) {
                                0 -> openMembers(depart.id)
                                // The id is passed as text because saveDepart takes a String id,
                                // where null means a new department.
                                1 -> inputName("${depart.id}", depart.name)
                                else -> mPresenter.deleteDepart(depart.id)
                            }
                        }.show()
            }
        }
        mPresenter.getDepartList()
        mPresenter.getDepartTypeList()
    }

    private fun openMembers(id: Int) {
        startActivity(Intent(this, DepartmentManagerActivity::class.java).putExtra("id", id))
    }

    /**
     * Asks for a department name; id is null for a new department.
     */
    private fun inputName(id: String?, name: String?) {
        val etName = EditText(this)
        etName.setText(name)
        AlertDialog.Builder(this).setTitle("部门名称").setView(etName)
                .setPositiveButton("确定") { _, _ ->
                    val newName = etName.text.toString().trim()
                    // A blank or whitespace-only entry is refused with a toast and sends no
                    // request. Surrounding spaces are trimmed before saving.
                    if (newName.isEmpty()) ToastUtils.showShort("请输入部门名称") else mPresenter.saveDepart(id, newName)
                }
                .setNegativeButton("取消", null).show()
    }

    override fun setDepartList(data: List<IdNameModel>?) {
        departs = data ?: listOf()
        // The head-office label is put first so the rows line up with departs shifted by one. A
        // null list still shows that single row.
        departListView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, listOf("总公司") + departs.map { it.name })
    }

    override fun setDepartTypeList(data: List<String>?) {
        departTypes = data ?: listOf()
    }

    override fun deleteSuccess() {
        // Reloading after a delete keeps departs in step with the server, so the row positions
        // stay valid for the next tap.
        mPresenter.getDepartList()
    }

    override fun saveSuccess() {
        mPresenter.getDepartList()
    }
}
