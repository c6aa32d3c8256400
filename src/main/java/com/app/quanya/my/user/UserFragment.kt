/*
 * Shows the user's profile header and a menu of account actions, filling the header from stored
 * preferences and from login results posted on RxBus. onCreateView looks up and caches the views.
 * onViewCreated then reads the photo URL, name, id and token preferences, sets up the header and
 * the logout button, and calls bindListeners, which wires the clicks and subscribes to the bus.
 * onResume re-reads the name and photo, and onClick treats the user as logged in only when both id
 * and token are non-empty. Confirming logout clears the four preference keys and resets the header
 * to its logged-out look.
 */
package com.app.quanya.my.user

import android.content.DialogInterface
import android.os.Bundle
import android.os.Message
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.app.quanya.R
import com.app.quanya.base.BaseFragment
import com.app.quanya.bus.RxBus
import com.app.quanya.business.activity.WebActivity
import com.app.quanya.config.PreferenceKeys
import com.app.quanya.config.ResultCodeConfig
import com.app.quanya.my.mvp.view.AccountSafeActivity
import com.app.quanya.my.mvp.view.FeedbackActivity
import com.app.quanya.my.mvp.view.LoginActivity
import com.app.quanya.my.mvp.view.UserInfoActivity
import com.app.quanya.protocol.bean.response.LoginResponse
import com.app.quanya.support.PreferenceDelegate
import com.app.quanya.view.CircleImageView
import com.bumptech.glide.Glide
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import rx.Subscription

class UserFragment : BaseFragment(), View.OnClickListener {


    private var tvUpdateUserInfo: TextView? = null
    private var tvAccountSafe: TextView? = null
    private var tvAboutUs: TextView? = null
    private var tvFeedback: TextView? = null
    private var civUser: CircleImageView? = null

    private var tvUsername: TextView? = null
    private var btnLogout: TextView? = null
    /**
     * Assigned in bindListeners (each time the view is created) and released in onDestroyView.
     */
    private lateinit var subscription: Subscription

    private var rlCheckUpdate: RelativeLayout? = null
    /**
     * Returns a fixed false; the header data comes from preferences and bus messages instead.
     */
    override fun shouldLoadData(): Boolean {
        return false
    }


    /**
     * Each view is cached in a nullable field; if the inflater is null they all stay null, and
     * every later use goes through ?. so those calls are skipped.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater?.inflate(R.layout.fragment_user, container, false)
        tvUpdateUserInfo = view?.find<TextView>(R.id.tv_update_userInfo)
        tvAccountSafe = view?.find<TextView>(R.id.tv_account_safe)
        tvAboutUs = view?.find<TextView>(R.id.tv_about_us)
        tvFeedback = view?.find<TextView>(R.id.tv_feedback)
        civUser = view?.find<CircleImageView>(R.id.civ_user)
        tvUsername = view?.find<TextView>(R.id.tv_username)
        btnLogout = view?.find<TextView>(R.id.btn_logout)
        rlCheckUpdate = view?.find<RelativeLayout>(R.id.rl_check_update)
        return view
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each delegate reads its preference key with "" as the default, so a missing key reads as
        // an empty string.
        val photoUrl: String by PreferenceDelegate(activity, PreferenceKeys.photoUrlKey, "")
        val userName: String by PreferenceDelegate(activity, PreferenceKeys.userNameKey, "")
        val userId: String by PreferenceDelegate(activity, PreferenceKeys.userIdKey, "")
        val token: String by PreferenceDelegate(activity, PreferenceKeys.tokenKey, "")
        // With no stored URL, the image is left as the layout provides it; when a URL exists, the
        // default head icon shows while Glide loads it.
        if (photoUrl.isNotEmpty()) {
            Glide.with(activity).load(photoUrl).placeholder(R.mipmap.icon_default_head).into(civUser)
        }

        if (userName.isNotEmpty()) {
            tvUsername?.text = userName
        }

        // The logout button is visible only when both id and token are set; for example, a stored
        // id with an empty token hides it.
        if (!userId.isNullOrEmpty() && !token.isNullOrEmpty()) {
            btnLogout?.visibility = View.VISIBLE
        } else {
            btnLogout?.visibility = View.GONE
        }
        // This call must happen after the views are cached, and it is what assigns subscription,
        // which onDestroyView later reads.
        bindListeners()
    }

    private fun bindListeners() {
        tvUpdateUserInfo?.setOnClickListener(this)
        tvAccountSafe?.setOnClickListener(this)
        tvAboutUs?.setOnClickListener(this)
        tvFeedback?.setOnClickListener(this)
        civUser?.setOnClickListener(this)
        tvUsername?.setOnClickListener(this)
        btnLogout?.setOnClickListener(this)
        rlCheckUpdate?.setOnClickListener(this)
        // Refresh the header when a login result is posted on the bus
        subscription = RxBus.toObservable().subscribe { it ->
            if (it is Message) {
                // A message counts as a login result only when its what equals
                // ResultCodeConfig.resultCode and obj is non-null; obj is then cast to
                // LoginResponse.
                if (it.what == ResultCodeConfig.resultCode && it.obj != null) {
                    val loginResponse = it.obj as LoginResponse
                    val user = loginResponse.user
                    // Photo and name are replaced only when non-empty, so a response lacking one
                    // keeps the current value, while the logout button is shown in every case.
                    if (!user?.photoUrl.isNullOrEmpty()) {
                        Glide.with(activity).load(user?.photoUrl).into(civUser)
                    }
                    if (!user?.userName.isNullOrEmpty()) {
                        tvUsername?.text = user?.userName
                    }
                    btnLogout?.visibility = View.VISIBLE

                }
            }
        }
    }

    /**
     * Re-reads name and photo on each resume, so values written to preferences while the fragment
     * was paused appear on return. Empty values leave the header untouched, so a logout is
     * reflected by clearUserInfo rather than here.
     */
    override fun onResume() {
        super.onResume()
        val userName: String by PreferenceDelegate(activity, PreferenceKeys.userNameKey, "")
        val photoUrl: String by PreferenceDelegate(activity, PreferenceKeys.photoUrlKey, "")
        if (!userName.isNullOrEmpty()) tvUsername?.text = userName
        if (!photoUrl.isNullOrEmpty()) Glide.with(activity).load(photoUrl).into(civUser)
    }

    /**
     * Id and token are read fresh on each click, so the check follows the latest stored login
     * state.
     */
    override fun onClick(v: View?) {
        val userId: String by PreferenceDelegate(activity, PreferenceKeys.userIdKey, "")
        val token: String by PreferenceDelegate(activity, PreferenceKeys.tokenKey, "")
        when (v?.id) {
            R.id.tv_update_userInfo -> {
                if (userId.isNotEmpty() && token.isNotEmpty()) {
                    activity.startActivity<UserInfoActivity>()
                } else {
                    activity.toast("请先登录")
                }
            }

            R.id.tv_account_safe -> {
                if (userId.isNotEmpty() && token.isNotEmpty()) {
                    activity.startActivity<AccountSafeActivity>()
                } else {
                    activity.toast("请先登录")
                }
            }

            R.id.tv_feedback -> {
                if (userId.isNotEmpty() && token.isNotEmpty()) {
                    activity.startActivity<FeedbackActivity>()
                } else {
                    activity.toast("请先登录")
                }
            }

            // Header taps open the login screen only when logged out; when logged in they do
            // nothing.
            R.id.tv_username, R.id.civ_user -> {
                if (userId.isEmpty() || token.isEmpty()) {
                    activity.startActivity<LoginActivity>()
                }
            }

            R.id.btn_logout -> {
                showLogoutDialog()
            }

            // Relies on the host activity being a WebActivity to run the version check.
            R.id.rl_check_update -> {
                (activity as WebActivity).checkVersion()
            }
        }
    }

    /**
     * Both buttons dismiss the dialog, but only the positive one clears the user data.
     */
    private fun showLogoutDialog() {
        AlertDialog.Builder(activity)
                .setTitle("温馨提示")
                .setMessage("确定要注销账户吗？")
                .setNegativeButton("取消", DialogInterface.OnClickListener { dialogInterface, i ->
                    dialogInterface.dismiss()
                })
                .setPositiveButton("确定", DialogInterface.OnClickListener { dialogInterface, i ->
                    dialogInterface.dismiss()
                    clearUserInfo()
                })
                .create()
                .show()
    }

    /**
     * Assigning to these delegated vars writes "" back under each key through the delegate's
     * setter.
     */
    private fun clearUserInfo() {
        var userId: String by PreferenceDelegate(activity, PreferenceKeys.userIdKey, "")
        var token: String by PreferenceDelegate(activity, PreferenceKeys.tokenKey, "")
        var photoUrl: String by PreferenceDelegate(activity, PreferenceKeys.photoUrlKey, "")
        var userName: String by PreferenceDelegate(activity, PreferenceKeys.userNameKey, "")
        userId = ""
        token = ""
        photoUrl = ""
        userName = ""

        // Resets the header to the same logged-out state that onViewCreated produces: prompt text,
        // default head image and a hidden logout button.
        tvUsername?.text = "点击登录"
        civUser?.setImageResource(R.mipmap.icon_default_head)
        btnLogout?.visibility = View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unsubscribing stops bus messages from updating this fragment's views after they are
        // destroyed.
        if (!subscription.isUnsubscribed) {
            subscription.unsubscribe()
        }
    }
}
