/*
 * Builds the home screen: a user lookup, then fortune, product and article requests, whose results
 * fill one list shown in a two-column RecyclerView grid. onCreate registers the item binders and
 * the grid layout, then init starts the pay-status, home-data and version requests. getData goes
 * through getUserInfo and mergeRequest, and bindView rebuilds mItems on the main thread. Load-more
 * then appends article pages, counted by mPage. mItems is shared by the adapter, the span lookup
 * and the item decoration. The network-error dialog reloads through getData when dismissed, and
 * EventBus strings can restart getData or the whole init.
 */
package com.solnevik.palm.ui.main

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.jaeger.library.StatusBarUtil
import com.simple.spiderman.SpiderMan
import com.yanzhenjie.permission.AndPermission
import com.solnevik.module_common.ext.dp2px
import com.solnevik.module_common.utils.ShareUtils
import com.solnevik.palm.App
import com.solnevik.palm.Config
import com.solnevik.palm.R
import com.solnevik.palm.base.BaseActivity
import com.solnevik.palm.beans.ConsArticleItemBean
import com.solnevik.palm.beans.EverydayFortuneItemBean
import com.solnevik.palm.beans.FortuneItemBean
import com.solnevik.palm.beans.MainHeaderItemBean
import com.solnevik.palm.beans.resp.BaseBean
import com.solnevik.palm.beans.resp.BaseListBean
import com.solnevik.palm.beans.resp.PayStatusBean
import com.solnevik.palm.beans.resp.ProductBean
import com.solnevik.palm.beans.resp.UserBean
import com.solnevik.palm.net.Rest
import com.solnevik.palm.net.launchSafe
import com.solnevik.palm.ui.fortune.FortuneDetailActivity
import com.solnevik.palm.ui.main.itembinder.ConsArticleItemBinder
import com.solnevik.palm.ui.main.itembinder.EverydayFortuneItemBinder
import com.solnevik.palm.ui.main.itembinder.HeaderTitleItemBinder
import com.solnevik.palm.ui.main.itembinder.MainHeaderItemBinder
import com.solnevik.palm.ui.main.itembinder.calc.ProductGridItemBinder
import com.solnevik.palm.ui.main.itembinder.calc.ProductLinearItemBinder
import com.solnevik.palm.ui.user.UserActivity
import com.solnevik.palm.ui.web.WebViewActivity
import com.solnevik.palm.utils.ConsUtils
import com.solnevik.palm.utils.TrackUtils
import com.solnevik.palm.utils.log_d
import com.solnevik.palm.widget.MainStateView
import com.solnevik.palm.widget.dialog.NetErrorDialog
import com.solnevik.palm.widget.dialog.NotifyDialog
import com.solnevik.palm.widget.dialog.PrivacyDialog
import com.solnevik.palm.widget.dialog.UpdateDialog
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.drakeet.multitype.MultiTypeAdapter
import me.drakeet.multitype.register
import me.drakeet.multitype.withKotlinClassLinker
import me.simple.itemdecor.AbsItemDecor
import me.simple.itemdecor.GridItemDecor
import me.simple.itemdecor.Linker
import me.simple.itemdecor.MultiTypeItemDecor
import me.simple.state_adapter.StateAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity() {
    /**
     * Backing list for mAdapter, also read by the span lookup and the decoration linker; it is
     * only changed in bindView and getArticleList, inside Main-dispatcher blocks, each followed by
     * an adapter notify.
     */
    var mItems = mutableListOf<Any>()
    var mAdapter = MultiTypeAdapter(mItems)
    /**
     * This wrapper, not mAdapter, is the RecyclerView's adapter; getData calls showLoading on it
     * before each load.
     */
    private var mStateAdapter = StateAdapter.wrap(
        mAdapter, MainStateView()
    )

    /**
     * Holds only the coroutine started by getData, which onDestroy cancels.
     */
    private var mNetJob: Job? = null
    private var mNetErrorDialog: NetErrorDialog? = null
    private var mPrivacyDialog: PrivacyDialog? = null
    private var notifyDialog: NotifyDialog? = null
    /**
     * Last article page requested: getData resets it to 1, getArticleList raises it before each
     * load-more.
     */
    var mPage: Int = 1
    // Set once the permissions were asked for, so a refusal is not asked again on each resume
    private var mPermissionAsked = false

    companion object {
        /**
         * With a null context the safe call skips startActivity, so nothing is started.
         */
        fun start(context: Context?) {
            val intent = Intent(context, MainActivity::class.java)
            context?.startActivity(intent)
        }
    }

    /**
     * Views, binders and layout are set up before init starts requests, since bindView fills
     * mItems and notifies the adapter these set up; the privacy dialog is shown last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        //沉浸式状态栏
        StatusBarUtil.setTranslucent(this)
        EventBus.getDefault().register(this)
        initView()
        setListener()
        init()
        showPrivacyDialog()
    }

    /**
     * Also run on "event_switch_env", so every startup request is sent again.
     */
    private fun init() {
        logConfig()
        getPayStatus()
        getData()
        checkVersion()
        setPlatform()
    }

    private fun initView() {
        mAdapter.register(MainHeaderItemBean::class, MainHeaderItemBinder())
        mAdapter.register(
            FortuneItemBean::class,
            EverydayFortuneItemBinder {
                FortuneDetailActivity.start(mContext)
                TrackUtils.onEvent("todaytrend.CK")
            })
        // One ProductBean class maps to two binders; the linker's choice must match the span
        // lookup below, where linear items take 2 spans and grid items 1.
        mAdapter.register(ProductBean::class)
            .to(ProductLinearItemBinder(mContext), ProductGridItemBinder(mContext))
            .withKotlinClassLinker { _, item ->
                //判断item是几列
                if (item.isTypeLinear) {
                    //正常列表排版
                    ProductLinearItemBinder::class
                } else {
                    //网格排版
                    ProductGridItemBinder::class
                }
            }
        mAdapter.register(String::class, HeaderTitleItemBinder())
        mAdapter.register(
            ConsArticleItemBean.Data::class,
            ConsArticleItemBinder { _, item ->
                WebViewActivity.start(
                    mContext,
                    item.url
                )
            })
        val layoutManage = GridLayoutManager(this, 2)
        rv_main.layoutManager = layoutManage
        rv_main.adapter = mStateAdapter
        // Position 0 is always full width; products without isTypeLinear take one span, so two of
        // them share a row, while headers, fortune items and articles take both.
        layoutManage.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                if (position == 0) {
                    return 2
                }
                val obj: Any = mItems[position]
                if (obj is MainHeaderItemBean) {
                    return 2
                } else if (obj is EverydayFortuneItemBean) {
                    return 2
                } else if (obj is ProductBean) {
                    return if (obj.isTypeLinear) 2 else 1
                } else if (obj is ConsArticleItemBean.Data) {
                    return 2
                }
                return 1
            }
        }
        // Left-column cells get 10dp outside and 5dp inside, right-column cells the mirror, so the
        // two columns are 10dp apart with 10dp at each screen edge.
        val leftItemDecor = GridItemDecor()
            .setMarginLeft(dp2px(10f).toInt())
            .setMarginRight(dp2px(5f).toInt()).build()

        val rightItemDecor = GridItemDecor()
            .setMarginLeft(dp2px(5f).toInt())
            .setMarginRight(dp2px(10f).toInt()).build()
        val multiTypeItemDecoration = MultiTypeItemDecor().withLinker(object : Linker {
            override fun bind(position: Int): AbsItemDecor? {
                // With no items yet, no decoration is chosen and mItems is not indexed.
                return if (mItems.isEmpty()) {
                    null
                } else {
                    val obj: Any = mItems[position]
                    if (obj is ProductBean && !obj.isTypeLinear) {
                        // the column the grid puts the item in
                        if (layoutManage.spanSizeLookup.getSpanIndex(position, 2) == 1) {
                            rightItemDecor
                        } else {
                            leftItemDecor
                        }
                    } else {
                        null
                    }
                }

            }
        }).build()
        rv_main.addItemDecoration(multiTypeItemDecoration)

        // Pull-to-refresh is off; only load-more is wired, to fetch further article pages.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setOnLoadMoreListener {
            getArticleList()
        }
    }

    private fun setListener() {
        iv_menu.setOnClickListener {
            UserActivity.start(this)
            TrackUtils.onEvent("profile.CK")
        }
        iv_feedback.setOnClickListener {
            ShareUtils.sendEmail(this)
            TrackUtils.onEvent("homefeedback.CK")
        }
    }

    //获取相关数据-获取用户信息
    private fun getData() {
        mStateAdapter.showLoading()
        // Every load rebuilds the list from the first article page.
        mPage = 1
        // Clears an earlier no-more-data state so load-more works again after a reload.
        refreshLayout.setNoMoreData(false)
        // Exceptions thrown by getUserInfo are caught here and end in the network-error dialog.
        mNetJob = GlobalScope.launch(Dispatchers.Main) {
            try {
                getUserInfo()
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    showNetErrorDialog()
                }
            }
        }
    }

    //获取用户信息
    suspend fun getUserInfo() {
        // Both the launchSafe error callback and a failed or empty response show the network-error
        // dialog, whose dismissal calls getData again; only a user with data goes on to
        // mergeRequest.
        launchSafe(GlobalScope, {
            showNetErrorDialog()
        }) {
            val response = Rest.api.getUser()
            withContext(Dispatchers.Main) {
                if (response.defeated() || response.isEmpty()) {
                    showNetErrorDialog()
                    return@withContext
                }
                mergeRequest(response.data!!)
            }
        }
    }

    /**
     * The star sign comes from birthDay when the user has a non-empty name, else from the stored
     * "def_cons"; if getConsBean finds no bean, "aries" is requested.
     */
    suspend fun mergeRequest(user: UserBean) {
        withContext(Dispatchers.IO) {
            log_d("user info--$user")
            // Each async is awaited at once, so the fortune, product and article requests run one
            // after another, and an exception from any of them leaves mergeRequest before anything
            // is bound.
            val fortuneResult = async {
                val cons = if (user.name.isNotEmpty()) {
                    ConsUtils.getConsNameByDate(user.birthDay)
                } else {
                    Config.spUtils.getString("def_cons")
                }
                val bean = ConsUtils.getConsBean(cons)
                val enName = bean?.enName ?: "aries"
                Rest.api.getFortunes(enName)
            }.await()

            val productResult = async {
                Rest.api.getProduct()
            }.await()

            val articleListResult = async {
                Rest.api.getArticleList(mPage)
            }.await()
            //通知主线程
            withContext(Dispatchers.Main) {
                //这行代码请放在bindView前面赋值。先后顺序不要错
                user.isScanType = Config.spUtils.getBoolean("is_scanning_mode")
                App.user = user
                //统一绑定
                bindView(
                    fortuneResult.data!!,
                    productResult,
                    articleListResult,
                )
            }
        }
    }

    /**
     * Rebuilds the list from scratch with the fortune at position 0; if the product response fails
     * or has no data, only the fortune is shown and articles are skipped even when they loaded.
     */
    fun bindView(
        fortuneItemBean: FortuneItemBean, productResult: BaseListBean<ProductBean>,
        articleListResult: BaseBean<ConsArticleItemBean>
    ) {
        // The menu icon becomes visible once a bind has happened.
        iv_menu.visibility = View.VISIBLE
        mItems.clear()
        mItems.add(fortuneItemBean)
        //展示整个view
        if (productResult.successful() && productResult.haveData()) {
            // Default pair entry, used only if no product in the response has isPair; otherwise
            // the last isPair product replaces it.
            var pairProductBean =
                ProductBean(12, false, true, 1, "星座配對", "https://www.pair.com", "通過星座查看你們在愛情、友情、親情等運勢", "", 1, 1, "")
            val mainList = mutableListOf<ProductBean>()
            val moreList = mutableListOf<ProductBean>()
            var mainIndex = 0
            var moreIndex = 0
            // Only products with a non-empty url are renumbered, with separate counters for main
            // and other items in server order: main items A (url), B (no url), C (url) get A=0,
            // C=1, and B keeps its index; isPair items with a url also advance a counter.
            productResult.data!!.forEach {
                //重新排下序号，以服务端排好的序号为主
                if (it.url.isNotEmpty()) {
                    if (it.isMain) {
                        it.index = mainIndex
                        //服务端排序好的序号为主
                        mainIndex++
                    } else {
                        it.index = moreIndex
                        //服务端排序好的序号为主
                        moreIndex++
                    }
                }
                // isPair wins over isMain, so a pair product never lands in mainList or moreList.
                if (it.isPair) {
                    pairProductBean = it
                } else if (it.isMain) {
                    mainList.add(it)
                } else {
                    moreList.add(it)
                }
            }
            if (mainList.isNotEmpty()) {
                mItems.add(
                    MainHeaderItemBean(getString(R.string.app_zhan_bu))
                )
                mItems.addAll(mainList)
            }
            // The pair section is added whenever products succeed, even when both lists are empty.
            mItems.add(
                MainHeaderItemBean(getString(R.string.pair))
            )
            mItems.add(pairProductBean)
            if (moreList.isNotEmpty()) {
                mItems.add(
                    MainHeaderItemBean(getString(R.string.app_more_test))
                )
                mItems.addAll(moreList)
            }
            //显示文章列表数据
            if (articleListResult.successful() && articleListResult.isEmpty().not() && articleListResult.data?.data?.isEmpty()?.not() == true) {
                // Articles need a successful response with a non-empty inner list; the header is
                // added only then.
                mItems.add(
                    MainHeaderItemBean(getString(R.string.app_cons_article))
                )
                mItems.addAll(articleListResult.data!!.data!!)
            }
        }
        // A full-change notify, since the whole list was replaced.
        mAdapter.notifyDataSetChanged()
    }

    //获取分页数据-全部文章
    private fun getArticleList() {
        // Raised before the request; a request that fails on the way lowers it again, so the next
        // load asks for the same page.
        mPage++
        launchSafe(GlobalScope, {
            // On an error the page goes back down and the load-more is finished as failed.
            mPage--
            refreshLayout.finishLoadMore(false)
        }) {
            val response = Rest.api.getArticleList(mPage)
            withContext(Dispatchers.Main) {
                refreshLayout.finishLoadMore(30)
                // A failed or empty page ends load-more with no more data; mPage keeps its raised
                // value here.
                if (response.defeated() || response.isEmpty()) {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                    return@withContext
                }
                val list = response.data!!.data
                if (list.isNullOrEmpty()) {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                    return@withContext
                } else {
                    mItems.addAll(list)
                    // itemCount already includes the new items, so the range starts at count minus
                    // size: 25 items after adding 10 gives start 15, count 10.
                    mAdapter.notifyItemRangeInserted(mAdapter.itemCount - list.size, list.size)
                }
            }
        }
    }

    /**
     * The dialog is built once and reused; any dismissal reloads through getData, and exceptions
     * from building or showing it are printed and passed to SpiderMan.show.
     */
    fun showNetErrorDialog() {
        try {
            if (mNetErrorDialog == null) {
                mNetErrorDialog = NetErrorDialog(this)
                mNetErrorDialog?.setOnDismissListener {
                    getData()
                }
            }
            mNetErrorDialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
            SpiderMan.show(e)
        }
    }

    //版本检测
    private fun checkVersion() {
        // Failures, empty data and a closed flag end silently; otherwise two preferences are
        // written before the update check, and mergeRequest reads is_scanning_mode when it next
        // binds.
        launchSafe(GlobalScope) {
            val response = Rest.api.getVersion()
            if (response.defeated() || response.isEmpty()) {
                return@launchSafe
            }
            val bean = response.data ?: return@launchSafe
            //不展示弹窗
            if (!bean.isOpen) {
                return@launchSafe
            }
            withContext(Dispatchers.Main) {
                log_d("是否弹窗好评--" + bean.isComment)
                //是否看了评分弹窗
                Config.spUtils.put("never_show_market_status", !bean.isComment)
                //这里读取服务端数据-是否开启手相扫描模式的字段
                Config.spUtils.put("is_scanning_mode", bean.luckPalmistryType == 0)
                //判断版本是否需要更新
                if (bean.canUpdate()) {
                    // When bean.status is true the update dialog cannot be cancelled.
                    UpdateDialog(mContext, bean.title, bean.description, bean.av) {
                        ShareUtils.goToWeb(mContext, bean.url)
                        TrackUtils.onEvent("upgrade.CK")
                    }.apply { setCancelable(!bean.status) }.show()
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: String) {
        // Only these two strings act; any other posted String is ignored.
        when (event) {
            "event_update_user" -> {
                getData()
            }
            "event_switch_env" -> {
                init()
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun reqPermission() {
        // Set before the request so onResume does not ask again during this activity instance.
        mPermissionAsked = true
        AndPermission.with(this)
            .runtime()
            .permission(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .onGranted { }
            .onDenied { }
            .start()
    }


    override fun onDestroy() {
        super.onDestroy()
        //取消协程
        mNetJob?.cancel()
        // Unregistration pairs the register in onCreate.
        EventBus.getDefault().unregister(this)
    }

    override fun onBackPressed() {
        // Closes the activity directly.
        finish()
    }

    //region GMS服务框架-检测是否有google服务框架
    private fun onCheckGooglePlayServices() {
        val availableInt = GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(this)
        // On any result other than SUCCESS it asks the library to make the services available and,
        // for user-resolvable errors, shows its error dialog with request code 200.
        if (availableInt != ConnectionResult.SUCCESS) {
            GoogleApiAvailability.getInstance()
                .makeGooglePlayServicesAvailable(this)
            if (GoogleApiAvailability.getInstance()
                    .isUserResolvableError(availableInt)
            ) {
                GoogleApiAvailability
                    .getInstance()
                    .getErrorDialog(
                        this,
                        availableInt,
                        200
                    )?.show()
            }
        }
    }
    //endregion

    override fun onResume() {
        super.onResume()
        showConsNotifyDialog()
        // Once privacy is agreed, permissions are requested on the first resume that has not
        // asked yet.
        val isClickAgreePrivacy = Config.spUtils.getBoolean(Config.isClickAgreePrivacy, false)
        if (Config.isShowPrivacyDialog() && isClickAgreePrivacy && !mPermissionAsked) {
            reqPermission()
        }
    }

    //弹出隐私弹窗
    private fun showPrivacyDialog() {
        //已同意过隐私协议则不展示
        if (Config.spUtils.getBoolean(Config.isClickAgreePrivacy, false)) {
            return
        }
        if (!Config.isShowPrivacyDialog()) {
            return
        }
        // Created once: the first callback finishes the activity, the trailing one stores
        // agreement and asks for permissions, which also sets mPermissionAsked for onResume.
        if (mPrivacyDialog == null) {
            mPrivacyDialog = PrivacyDialog(mContext, { finish() }) {
                Config.spUtils.put(Config.isClickAgreePrivacy, true)
                reqPermission()
            }
        }
        if (!mPrivacyDialog!!.isShowing)
            mPrivacyDialog?.show()
    }

    //展示星座更新通知的弹窗
    private fun showConsNotifyDialog() {
        // Checked on every resume; the dialog is reused and not shown a second time while already
        // visible.
        if (Config.canShowNotifyDialog()) {
            if (notifyDialog == null) {
                notifyDialog = NotifyDialog(this)
            }
            if (!notifyDialog!!.isShowing) {
                notifyDialog?.show()
            }
        }
    }

    //查询支付状态
    private fun getPayStatus() {
        // A failed or empty response stores an empty PayStatusBean; an exception is only printed
        // and leaves Config.payStatusBean unchanged.
        lifecycleScope.launchWhenCreated {
            try {
                val response = Rest.api.getPayStatus()
                withContext(Dispatchers.Main) {
                    if (response.defeated() || response.isEmpty()) {
                        Config.payStatusBean = PayStatusBean()
                        return@withContext
                    }
                    Config.payStatusBean = response.data as PayStatusBean
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Logs the two base addresses the Rest client is using.
     */
    private fun logConfig() {
        log_d("baseUrl == ${Rest.baseUrl}")
        log_d("unifyOrderUrl == ${Rest.unifyOrderUrl}")
    }

    private fun setPlatform() {}
}
