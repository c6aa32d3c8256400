/*
 * Shows a feedback form with a content field and a contact field, and sends both, trimmed, with
 * the stored user id to the presenter. Text watchers on the two fields keep the submit button
 * enabled only while both hold text. A click on the button starts the submit. The presenter
 * answers through onFeedbackSubmitted, which toasts and closes the screen, or onFeedbackFailed,
 * which only toasts and so leaves the input in place for another try.
 */
package com.app.quanya.my.mvp.view

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.app.quanya.R
import com.app.quanya.base.BaseMvpActivity
import com.app.quanya.config.PreferenceKeys
import com.app.quanya.my.mvp.contract.FeedbackContract
import com.app.quanya.my.mvp.presenter.FeedbackPresenter
import com.app.quanya.support.PreferenceDelegate
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.toast

/**
 * 问题反馈
 */
class FeedbackActivity : BaseMvpActivity<FeedbackContract.FeedbackView, FeedbackPresenter>(), FeedbackContract.FeedbackView, View.OnClickListener{

    private val etFeedbackView by lazy{ findViewById(R.id.et_feedback_content) as EditText }
    private val etContactView by lazy{ findViewById(R.id.et_contact) as EditText }
    private val btnSubmitView by lazy{ findViewById(R.id.btn_submit) as TextView }

    /**
     * Read through PreferenceDelegate under userIdKey, with an empty string as the default.
     */
    private val userId: String? by PreferenceDelegate(this, PreferenceKeys.userIdKey, "")

    override fun createContentView(): View = View.inflate(this, R.layout.activity_feedback, null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
    }

    private fun initViews(){
        titleBar.setTitleCenter("问题反馈")
        etFeedbackView.singleLine = false
        // With horizontal scrolling off, long feedback wraps onto new lines instead of scrolling
        // sideways.
        etFeedbackView.setHorizontallyScrolling(false)
        etContactView.singleLine = false
    }

    override fun initListeners() {
        super.initListeners()
        etFeedbackView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The edited field is checked as typed, but the other field is trimmed. So if
                // contact holds "a", typing a single space here already enables the button.
                btnSubmitView.isEnabled = !s.isNullOrEmpty() && etContactView.text.toString().trim().isNotEmpty()
            }
        })
        etContactView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Same check as above with the roles swapped, so the button follows whichever
                // field changed last.
                btnSubmitView.isEnabled = !s.isNullOrEmpty() && etFeedbackView.text.toString().trim().isNotEmpty()
            }
        })
        btnSubmitView.setOnClickListener(this)
    }

    override fun onFeedbackSubmitted() {
        toast("提交成功")
        finish()
    }

    override fun onFeedbackFailed() {
        toast("提交失败")
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.btn_submit) {
            val contact = etContactView.text.toString().trim()
            val feedback = etFeedbackView.text.toString().trim()
            // Unlike the enable checks, both values are trimmed here. The result comes back
            // through onFeedbackSubmitted or onFeedbackFailed.
            presenter?.submitFeedback(userId!!, feedback, contact)
        }
    }

}
