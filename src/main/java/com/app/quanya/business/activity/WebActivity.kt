/*
 * Hosts the home screen: a bottom tab bar in which each tab shows a web page, plus a final user
 * tab. Tabs come either from the launching intent's "tabs" extra or from the presenter's network
 * load, which falls back to the disk cache. Either way, the tabs list must be filled before
 * setupTabs and setupFragments run, because both read it. Switching a tab re-marks the check
 * flags, redraws the adapter and shows the fragment at the same position. The screen also offers
 * an update dialog, downloads the APK while showing progress, and closes only on a second back
 * press within two seconds.
 */
package com.app.quanya.business.activity

import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.app.quanya.R
import com.app.quanya.base.BaseActivity
import com.app.quanya.base.BaseFragment
import com.app.quanya.base.FragmentController
import com.app.quanya.business.web.WebFragment
import com.app.quanya.config.TabConfig
import com.app.quanya.listener.OnItemClickListener
import com.app.quanya.my.user.UserFragment
import com.app.quanya.protocol.bean.TabBean
import com.app.quanya.protocol.bean.response.CheckVersionResponse
import com.app.quanya.protocol.bean.response.TabsResponse
import com.app.quanya.support.ApkDownloader
import com.app.quanya.support.DiskCache
import com.app.quanya.tab.TabAdapter
import com.app.quanya.view.dialog.ActionSheetDialog
import com.app.quanya.view.dialog.DownloadApkFileDialog
import com.google.gson.Gson
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.toast
import unnamed.SCREEN_WIDTH
import unnamed.getColor2
import unnamed.getDimensionPixelSize2
import unnamed.getMetaData
import unnamed.versionName

/**
 * @description: 首页
 */
class WebActivity : BaseActivity<BrowseContract.WebActivityView, WebActivityPresenter>(), BrowseContract.WebActivityView {

    /**
     * Looked up on first use, so the view is found only after setContentView in onCreate.
     */
    private val tabRecyclerLazy: RecyclerView by lazy { findViewById(R.id.rv_tab) as RecyclerView }

    /**
     * Created in setupTabs; highlightTab uses it, so the tab bar must be set up before any switch.
     */
    private lateinit var tabAdapter: TabAdapter

    /**
     * setupFragments treats the last entry as the user tab, and positions here match the order in
     * which fragments are added to fragmentController.
     */
    private lateinit var tabs: MutableList<TabBean>

    /**
     * Unset until the fragments are built; onBackPressed checks isInitialized before reading it.
     */
    private lateinit var currentFragment: BaseFragment
    private lateinit var fragmentController: FragmentController

    private var tabSwitching = false
    /**
     * True for two seconds after a first back press; handleBackPress reads it to decide whether to
     * finish.
     */
    private var exiting = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Opened from a push page the launcher screen may not have run: the tab cache is set up
        // here as well.
        DiskCache.initCacheDir(this)
        setContentView(R.layout.activity_web)
        window.setFormat(PixelFormat.TRANSLUCENT)
        // An extra passed in skips the network load; without one, tabs are fetched for the
        // manifest's CHANNEL meta-data value.
        val tabObj: Any? = intent.getSerializableExtra("tabs")
        if (tabObj != null) {
            // The first tab is marked selected before the bar and the fragments are built from the
            // list.
            tabs = tabObj as MutableList<TabBean>
            tabs[0].isCheck = true
            setupTabs()
            setupFragments()
        } else {
            // The result arrives later through onTabsLoaded or onTabsFailed.
            presenter?.loadTabs(getMetaData("CHANNEL")!!)
        }
        initEmpty()
    }

    override fun onTabsLoaded(tabsResponse: TabsResponse) {
        // The raw response is cached before the tabs are built, so that onTabsFailed can replay it
        // after a later failed load.
        DiskCache.put(TabConfig.instance.getTabCacheKey(), Gson().toJson(tabsResponse))
        // A null data list still yields one tab: the user tab added below.
        val list: MutableList<TabsResponse.Tab>? = tabsResponse.getData()
        val colorBg: Int = getColor2(R.color.top_title_bg)
        tabs = ArrayList()
        list?.forEachIndexed { index, tab ->
            val tabBean = TabBean()
            tabBean.setName(tab.getName())
            tabBean.setUrl(tab.getUrl())
            tabBean.setCheckColor(colorBg)
            tabBean.setColor(Color.parseColor("#bcbcbc"))
            // Only positions 0 to 2 get icon resources; a fourth or later server tab gets no icon
            // set here.
            when (index) {
                0 -> {
                    tabBean.setResId(R.mipmap.icon_homepage_release)
                    tabBean.setCheckResId(R.mipmap.icon_homepage_press)
                }
                1 -> {
                    tabBean.setResId(R.mipmap.icon_post_release)
                    tabBean.setCheckResId(R.mipmap.icon_post_press)
                }
                2 -> {
                    tabBean.setResId(R.mipmap.icon_discover_release)
                    tabBean.setCheckResId(R.mipmap.icon_discover_press)
                }
            }
            tabs.add(tabBean)
        }
        // The user tab is appended last and has no URL, matching setupFragments, which puts a
        // UserFragment at the last position.
        val meTabBean = TabBean()
        meTabBean.setName("我的")
        meTabBean.setResId(R.mipmap.icon_me_release)
        meTabBean.setCheckResId(R.mipmap.icon_me_press)
        meTabBean.setCheckColor(colorBg)
        meTabBean.setColor(Color.parseColor("#bcbcbc"))
        tabs.add(meTabBean)
        // With an empty server list, index 0 is the user tab itself.
        tabs[0].isCheck = true
        setupTabs()
        setupFragments()
    }

    // Falls back to the tabs cached by the last successful load.
    override fun onTabsFailed() {
        val tabJson: String? = DiskCache.get(TabConfig.instance.getTabCacheKey())
        val tabsResponse: TabsResponse? = Gson().fromJson(tabJson, TabsResponse::class.java)
        // Replays the cached JSON through the normal load path, so both paths build the same tab
        // list. With nothing cached there are no tabs; the failed load has told the user already.
        if (tabsResponse != null) onTabsLoaded(tabsResponse)
    }

    fun checkVersion() {
        presenter?.checkVersion()
    }

    private fun initEmpty() {

    }

    /**
     * Clears every flag and then sets one, so only one tab is marked; index must lie within tabs.
     */
    private fun highlightTab(index: Int) {
        tabs.forEach { it.isCheck = false }
        tabs[index].isCheck = true
        tabAdapter.notifyDataSetChanged()
    }

    private fun setupTabs() {
        // One grid column per tab keeps all tabs in a single row; for example, 4 tabs give 4 equal
        // columns.
        tabRecyclerLazy.layoutManager = GridLayoutManager(this, tabs.size)
        tabAdapter = TabAdapter(tabs, this)
        tabAdapter.listener = object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                switchTab(position)
            }
        }
        tabRecyclerLazy.adapter = tabAdapter
    }

    /**
     * The adapter position is used directly as the fragment index, which relies on tabs and
     * fragments sharing the same order.
     */
    private fun switchTab(index: Int) {
        tabSwitching = true
        highlightTab(index)
        currentFragment = fragmentController.getFragment(index) as BaseFragment
        fragmentController.show(index)
    }

    private fun setupFragments() {
        // The controller is tied to the R.id.fl_web container and is released in onDestroy.
        fragmentController = FragmentController.getOrCreate(supportFragmentManager, R.id.fl_web)

        // Every tab but the last one shows a web page; the last one is the "me" page.
        for (index in 0..tabs.size - 2) {
            val webFragment = WebFragment()
            val url = tabs[index].getUrl()!!
            webFragment.url = url
            fragmentController.add(webFragment)
        }

        fragmentController.add(UserFragment())

        // Shows the first fragment and tracks it, matching the check flag set on tabs[0].
        fragmentController.show(0)
        currentFragment = fragmentController.getFragment(0) as BaseFragment
    }

    override fun onVersionChecked(response: CheckVersionResponse) {
        val data = response.getData()
        // The dialog appears only when the remind flag is "1" and the trimmed server type differs
        // from the local versionName. Any difference counts: local "1.2.0" against server "1.1.9"
        // still prompts.
        if (data?.isRemind() == "1") {
            val localVersion = versionName
            val serverVersion = data.getType()?.trim()
            if (localVersion != serverVersion) {
                showUpdateDialog(data)
            }
        }
    }

    private fun showUpdateDialog(version: CheckVersionResponse.Version) {
        val contentView = View.inflate(this, R.layout.dialog_find_new_version, null)
        // The dialog is the screen width minus the x100 dimension wide, and its height wraps the
        // content.
        val width = SCREEN_WIDTH - getDimensionPixelSize2(R.dimen.x100)
        val dialog = ActionSheetDialog.Builder()
                .contentView(contentView)
                .gravity(Gravity.CENTER)
                .size(width, ViewGroup.LayoutParams.WRAP_CONTENT)
                .build()
        dialog.show()

        val sure = contentView.findViewById<View>(R.id.tv_sure) as TextView
        val cancel = contentView.findViewById<View>(R.id.tv_cancel) as TextView
        sure.setOnClickListener {
            dialog.dismiss()
            downloadUpdate(version)
        }
        cancel.setOnClickListener {
            dialog.dismiss()
        }
    }

    private fun downloadUpdate(version: CheckVersionResponse.Version?) {
        DownloadApkFileDialog.showDialog(this)
        val downUrl = version?.getDownUrl()!!
        ApkDownloader.download(downUrl, this)
        // The listener is set after the download starts; progress and failure updates are posted
        // to the UI thread.
        ApkDownloader.setOnDownloadListener(object : ApkDownloader.DownloadListener {
            override fun onSuccess() {
                DownloadApkFileDialog.dismiss()
            }

            override fun onProgress(progress: Int) {
                runOnUiThread {
                    // For example, progress 42 shows "42%" and sets the bar to 42.
                    DownloadApkFileDialog.setCurrentProgress("$progress%")
                    DownloadApkFileDialog.setDownFileProgress(progress)
                }
            }

            override fun onFailure() {
                runOnUiThread {
                    DownloadApkFileDialog.dismiss()
                    toast("下载失败")
                }
            }
        })
    }

    override fun onAlreadyLatest() {
        toast("当前没有更新")
    }

    // A second press within two seconds closes the activity.
    private fun handleBackPress() {
        if (exiting) {
            finish()
        } else {
            toast("再按一次退出应用")
            exiting = true
            // Clears the flag after 2000 ms on a background thread; a back press within that
            // window finishes the screen.
            doAsync {
                Thread.sleep(2000)
                exiting = false
            }
        }
    }

    override fun onBackPressed() {
        // The exit logic runs when no page is shown yet (tabs still loading or none loaded) or
        // when the current fragment's shouldLoadData() returns false. super.onBackPressed is never
        // called, so back alone never closes the screen.
        if (!::currentFragment.isInitialized || !currentFragment.shouldLoadData()) {
            handleBackPress()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without tabs no controller was taken.
        if (::fragmentController.isInitialized) fragmentController.release()
    }
}
