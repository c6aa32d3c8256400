/*
 * Shows a centered dialog for entering a new password twice. It inflates a shared login layout and
 * reuses its phone and verification fields as the password and confirmation fields. The
 * constructor configures the views first and then attaches the listeners. show wraps the prepared
 * view in an ActionSheetDialog and must run before dismiss. Focus and text listeners keep the
 * reveal icons, field icons and complete button in step with the fields. onClick either toggles
 * masking for one field or validates both entries and hands the result to the subclass.
 */
package com.app.quanya.view.dialog

import android.app.Activity
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.app.quanya.R
import unnamed.getDimensionPixelSize2

/**
 * The instance is the click listener for both reveal icons and the complete button, and subclasses
 * decide what happens with an accepted password.
 */
abstract class SetPasswordDialog(val activity: Activity):View.OnClickListener {

    private lateinit var dialog: ActionSheetDialog
    private lateinit var view: View

    /**
     * Each lazy view is looked up on first access, so none may be read before initView assigns
     * view; reading one earlier fails on the uninitialized lateinit.
     */
    private val btn_get_code :TextView by lazy { view.findViewById(R.id.btn_get_code) as TextView }
    /**
     * The layout's delete-flag icon ids are reused here as show/hide toggles, and onClick
     * dispatches on those same ids.
     */
    private val iv_first_show :ImageView by lazy { view.findViewById(R.id.iv_phone_delete_flag) as ImageView }
    private val iv_second_show :ImageView by lazy { view.findViewById(R.id.iv_verification_delete_flag) as ImageView }
    private val et_first :EditText by lazy { view.findViewById(R.id.et_phone) as EditText }
    private val et_second :EditText by lazy { view.findViewById(R.id.et_verification) as EditText }
    private val iv_first_flag: ImageView by lazy { view.findViewById(R.id.iv_phone_flag) as ImageView }
    private val iv_second_flag: ImageView by lazy { view.findViewById(R.id.iv_verification_flag) as ImageView }
    private val tv_title :TextView by lazy { view.findViewById(R.id.tv_title) as TextView }
    private val btn_complete :TextView by lazy { view.findViewById(R.id.btn_login) as TextView }
    private val tv_tips :TextView by lazy { view.findViewById(R.id.tv_tips) as TextView }



    /**
     * initView must run first because it inflates view, which every lazy lookup in initEvent
     * depends on.
     */
    init {

        initView()
        initEvent()
    }

    private fun initEvent() {
        iv_first_show.setOnClickListener(this)
        iv_second_show.setOnClickListener(this)
        btn_complete.setOnClickListener(this)


        // A focused field shows its reveal icon only if its trimmed text is non-empty, and leaving
        // the field always hides the icon. The field icon is deep while focused and gray
        // otherwise.
        et_first.onFocusChangeListener=object :View.OnFocusChangeListener{
            override fun onFocusChange(view: View?, focus: Boolean) {
                iv_first_show.visibility = if (focus) {
                    if (et_first.text.toString().trim().isEmpty()) View.GONE else View.VISIBLE
                } else {
                    View.GONE
                }
                iv_first_flag.setImageResource(if(focus)R.mipmap.icon_pwd_flag_deep else R.mipmap.icon_pwd_flag_gray)
            }

        }

        et_second.onFocusChangeListener=object :View.OnFocusChangeListener{
            override fun onFocusChange(p0: View?, focus: Boolean) {
                iv_second_show.visibility = if (focus) {
                    if (et_second.text.toString().trim().isEmpty()) View.GONE else View.VISIBLE
                } else {
                    View.GONE
                }
                iv_second_flag.setImageResource(if(focus)R.mipmap.icon_pwd_flag_deep else R.mipmap.icon_pwd_flag_gray)
            }

        }

        et_first.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // s is the whole new text of the first field. The button is enabled only when s is
            // non-empty and the other field's trimmed text is non-empty, so first "abc" with
            // second "  " leaves it disabled.
            override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {
                iv_first_show.visibility = if(s!!.length==0)View.GONE else View.VISIBLE
                btn_complete.isEnabled = if (s.length==0)false else et_second.text.toString().trim().isEmpty()==false
            }

        })

        et_second.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // This mirrors the first field's watcher with the roles swapped, so whichever field
            // changes last decides the button state.
            override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {
                iv_second_show.visibility = if(s!!.length==0)View.GONE else View.VISIBLE
                btn_complete.isEnabled = if (s.length==0)false else et_first.text.toString().trim().isEmpty()==false
            }

        })


    }

    private fun initView() {
         // The layout is inflated with no parent, and the dialog attaches it later in show.
         view = View.inflate(activity, R.layout.layout_dialog_first_login,null)
        tv_tips.visibility = View.GONE
        tv_title.text = "设置密码"
        btn_complete.text = "完成"
        // Each field holds at most 20 characters, and longer input is cut at the filter.
        et_first.filters = arrayOf(InputFilter.LengthFilter(20))
        et_second.filters = arrayOf(InputFilter.LengthFilter(20))
        et_first.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD)
        et_second.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD)
        // Only ASCII digits and letters can be typed, and any other key is ignored.
        et_first.keyListener = DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ")
        et_second.keyListener = DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ")
        // A key listener sets its own input type; the keyboard is told these are passwords after it.
        et_first.setRawInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        et_second.setRawInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        btn_get_code.visibility = View.GONE


        iv_first_show.setImageResource(R.mipmap.undisplay_icon)
        // This cast requires the icon's parent to be a RelativeLayout. The rule pins the icon to
        // the right edge, and the padding enlarges the tappable area. Only the first icon gets
        // these adjustments.
        var params =  iv_first_show.layoutParams as RelativeLayout.LayoutParams
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        params.rightMargin = activity.getDimensionPixelSize2(R.dimen.x30)
        val pwd = activity.getDimensionPixelSize2(R.dimen.x30)
        iv_first_show.setPadding(pwd,pwd,pwd,pwd)
        // The field starts masked with the undisplay icon. onClick relies on this pairing: it
        // reads the transformation to decide which icon and mode come next.
        et_first.transformationMethod = PasswordTransformationMethod.getInstance()
        iv_first_flag.setImageResource(R.mipmap.icon_pwd_flag_gray)
        et_first.hint = "请输入密码"

        iv_second_show.setImageResource(R.mipmap.undisplay_icon)
        et_second.transformationMethod = PasswordTransformationMethod.getInstance()
        et_second.hint = "确认密码"
        iv_second_flag.setImageResource(R.mipmap.icon_pwd_flag_gray)

    }

    fun show(){
        // Each call builds a new dialog around the same inflated view, which is sized to its
        // content and centered.
        dialog = ActionSheetDialog.Builder(R.style.ActionSheetDialogAlphaStyle).contentView(view).gravity(Gravity.CENTER).size(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT).build()

        dialog.show()
    }

    fun dismiss(){
        // This throws if show has never been called, because dialog is assigned only there.
        dialog.dismiss()
    }

    /**
     * This is called only with a trimmed password that matches the confirmation and has at least 6
     * characters.
     */
    abstract fun setPassword(password:String)

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_phone_delete_flag->{
                // The check compares against the shared singleton. A masked field is switched to
                // plain text with the display icon, and any other state goes back to masked. The
                // first tap therefore reveals the text.
                if (et_first.transformationMethod == PasswordTransformationMethod.getInstance()){
                    et_first.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    iv_first_show.setImageResource(R.mipmap.display_icon)
                }else{
                    et_first.transformationMethod = PasswordTransformationMethod.getInstance()
                    iv_first_show.setImageResource(R.mipmap.undisplay_icon)
                }

            }

            R.id.iv_verification_delete_flag->{
                if (et_second.transformationMethod == PasswordTransformationMethod.getInstance()){
                    et_second.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    iv_second_show.setImageResource(R.mipmap.display_icon)
                }else{
                    et_second.transformationMethod = PasswordTransformationMethod.getInstance()
                    iv_second_show.setImageResource(R.mipmap.undisplay_icon)
                }
            }

            // Mismatch is checked before length, so two different short entries report the
            // mismatch. Both values are trimmed before comparing, and the dialog stays open until
            // the caller dismisses it.
            R.id.btn_login->{
                // Example: "abc123" and "abc123 " trim to equal values of length 6, so
                // setPassword("abc123") is called. "abc" twice passes the match check but fails
                // the length check.
                var pwd =et_first.text.toString().trim()
                var again =et_second.text.toString().trim()
                if (pwd != again){
                    Toast.makeText(activity,"两次输入的密码不一致",Toast.LENGTH_SHORT).show()
                }else if (pwd.length < 6){
                    Toast.makeText(activity,"密码长度不能小于6位",Toast.LENGTH_SHORT).show()
                }else{
                    setPassword(pwd)
                }
            }
        }
    }


}
