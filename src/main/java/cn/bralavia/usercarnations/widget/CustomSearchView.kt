/*
 * Wraps an inflated search bar layout in this LinearLayout and turns its clicks, focus changes and
 * text edits into calls on one CustomSearchViewListener. The view registers itself as click
 * listener for the back area, clear icon and right button, and as the TextWatcher on the search
 * field. setCustomSearchViewListener has to be called before the user can type, click or focus the
 * field, because every callback dereferences the listener with !!. The other public methods
 * forward focus, text, hint and enabled settings to the inner views.
 */
package cn.bralavia.usercarnations.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.bralavia.usercarnations.R
import com.blankj.utilcode.util.StringUtils

class CustomSearchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener, TextWatcher {

    private var btnClear: ImageView? = null

    var editSearch: EditText? = null
        private set

    private var llBack: LinearLayout? = null

    private var rl_right_btn: LinearLayout? = null
    private var tv_function_text: TextView? = null

    private var listener: CustomSearchViewListener? = null

    private var POI_SEARCH_SLEEP: Int = 0

    /**
     * Updated only in afterTextChanged, so while onQueryChanged runs it still holds the previous
     * text: typing "c" after "ab" delivers "abc" to onQueryChanged while queryText is still "ab".
     */
    var queryText: String = ""
        private set

    init {
        // Passing this as the root attaches the layout's children to this view, which lets
        // initView find them by id.
        val root = LayoutInflater.from(context).inflate(R.layout.custom_search_view, this)
        initView(root)
    }

    private fun initView(root: View) {
        btnClear = root.findViewById<ImageView>(R.id.btn_search_functionBtn)
        editSearch = root.findViewById<EditText>(R.id.et_search_content)
        llBack = root.findViewById<LinearLayout>(R.id.llBack)
        rl_right_btn = root.findViewById<LinearLayout>(R.id.rl_right_btn)
        tv_function_text = root.findViewById<TextView>(R.id.tv_search_functionTv)
        llBack!!.setOnClickListener(this)
        btnClear!!.setOnClickListener(this)
        rl_right_btn!!.setOnClickListener(this)
        // Only gaining focus is reported to the listener; losing focus does nothing.
        editSearch!!.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (hasFocus) {
                    Log.i("focus", "onFocusChange: true")
                    editSearch!!.setFocusable(true)
                    editSearch!!.setFocusableInTouchMode(true)
                    editSearch!!.requestFocus()
                    listener!!.onEditTextFocusable()
                }
            }
        })
        editSearch!!.addTextChangedListener(this)
    }

    fun clearEditTextFocus() {
        editSearch!!.clearFocus()
    }

    fun clearQueryContent() {
        editSearch!!.setText("")
    }

    fun editTextPerformClick() {
        editSearch!!.performClick()
    }

    fun editTextRequestFocus() {
        editSearch!!.setFocusable(true)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    /**
     * Runs before afterTextChanged; s is the full new text, so with previous "ab" and new "abc",
     * "abc" is passed.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        listener!!.onQueryChanged(s.toString())
    }

    /**
     * Text set by clearQueryContent or the clear icon also arrives here, so the listener sees the
     * empty string and the icon is hidden.
     */
    override fun afterTextChanged(editable: Editable) {
        queryText = editable.toString()
        listener!!.afterTextChanged(editable)

        if (StringUtils.isEmpty(editable.toString())) {
            // INVISIBLE rather than GONE keeps the icon's space in the layout.
            btnClear!!.setVisibility(View.INVISIBLE)
        } else {
            btnClear!!.setVisibility(View.VISIBLE)
        }
    }

    fun setRightTextFocus(isFocus: Boolean) {
        tv_function_text!!.setFocusable(isFocus)
        tv_function_text!!.requestFocus()
    }

    fun setEditTextFocus(isFocus: Boolean) {
        editSearch!!.setFocusable(isFocus)
    }

    fun setFunctionButtonText(text: String) {
        tv_function_text!!.setText(text)
    }

    fun setHintContent(hintContent: String) {
        editSearch!!.setHint(hintContent)
    }

    fun setRightBtnEnable(isEnable: Boolean) {
        rl_right_btn!!.setEnabled(isEnable)
    }

    fun setCustomSearchViewListener(listener: CustomSearchViewListener) {
        this.listener = listener
    }

    override fun onClick(v: View) {
        // Views are told apart by id; a click on the clear icon empties the field and reaches the
        // listener only through the text watcher.
        when (v.id) {
            R.id.btn_search_functionBtn -> editSearch!!.setText("")
            R.id.llBack -> listener!!.onBackButtonClicked()
            R.id.rl_right_btn -> listener!!.onRightButtonClicked()
        }
    }

    interface CustomSearchViewListener {

        fun onBackButtonClicked()

        fun onRightButtonClicked()

        fun onQueryChanged(query: String)

        fun onEditTextFocusable()

        fun afterTextChanged(editable: Editable)

    }
}
