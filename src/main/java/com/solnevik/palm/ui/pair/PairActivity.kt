/*
 * Runs a pairing screen in which the pair button reads a selection from the head binder and
 * fetches a result, and the back control swaps that result out again. The hasResult flag and the
 * list's last slot change together: getResult puts the fetched data in the slot and sets the flag,
 * and the toolbar back handler puts an empty ConsData back and clears it. On a first press, a
 * non-subscriber outside land mode goes to the subscribe screen instead. Its success event, posted
 * on EventBus, re-runs the fetch.
 */
package com.solnevik.palm.ui.pair

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ToastUtils
import com.jaeger.library.StatusBarUtil
import com.solnevik.palm.App
import com.solnevik.palm.Config
import com.solnevik.palm.R
import com.solnevik.palm.base.BaseActivity
import com.solnevik.palm.net.Rest
import com.solnevik.palm.net.launchSafe
import com.solnevik.palm.ui.subscribe.SubscribeActivity
import com.solnevik.palm.utils.TrackUtils
import com.solnevik.palm.widget.BaseToolbar
import com.solnevik.palm.widget.SubMaskView

import kotlinx.android.synthetic.main.activity_pair_list.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.withContext

import me.drakeet.multitype.MultiTypeAdapter
import me.drakeet.multitype.register

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import com.solnevik.palm.beans.resp.PairResult

/**
 * Pair screen: the list always holds a head item followed by one swappable item, either
 * ConsData (picking) or PairResult (result shown).
 */
class PairActivity : BaseActivity() {

    private lateinit var headBinder: PairItemHeadBinder
    /**
     * True while the last list slot holds a PairResult; it decides whether toolbar back clears the
     * result or finishes the screen.
     */
    var hasResult: Boolean = false
    /**
     * The last selection read from the head binder, kept so that the subscribe-success event can
     * repeat the fetch; it stays null until the pair button is pressed with a complete selection.
     */
    private var pairParam: List<String>? = null

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, PairActivity::class.java))
        }
    }

    var mItems = mutableListOf<Any>()
    var mAdapter: MultiTypeAdapter = MultiTypeAdapter(mItems)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pair_list)
        StatusBarUtil.setTranslucent(this)
        // This registration is undone in onDestroy; while it holds, onEvent receives the
        // subscribe-success string.
        EventBus.getDefault().register(this)
        initView()
        getData()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun initView() {
        toolbar.setTitle(getString(R.string.cons_pair))
        toolbar.setBackOnClickListener {
            if (hasResult) {
                pair_now.visibility = View.VISIBLE
                hasResult = false
                // Replaces the result in the last slot with a fresh ConsData so the picker shows
                // again, while the head item at index 0 stays.
                mItems.removeAt(mItems.size - 1)
                mItems.add(ConsData())
                mAdapter.notifyDataSetChanged()
            } else {
                finish()
            }
        }
        rv.layoutManager = LinearLayoutManager(App.get())
        headBinder = PairItemHeadBinder()
        mAdapter.register(PairHeadData::class, headBinder)
        // Each pick from the list item is handed to the head binder, which later builds pairParam
        // from it.
        mAdapter.register(ConsData::class, PairItemListBinder {
            headBinder.setCons(it)
        })
        mAdapter.register(PairResult::class, PairResultViewBinder())
        rv.adapter = mAdapter
        pair_now.setOnClickListener {
            pairParam = headBinder.pairParam()
            if (pairParam != null) {
                TrackUtils.onEvent("lijipeidui.CK")
                // The subscribe screen opens only on the first press by a non-subscriber outside
                // land mode, and clearing the flag makes later presses fetch directly; the !!
                // throws if the user's subscription flag is null.
                if (!Config.isInLand() && !App.user.isSubscription!! && Config.spUtils.getBoolean("pair_first", true)) {
                    SubscribeActivity.start(this, null)
                    Config.spUtils.put("pair_first", false)
                } else {
                    getResult(pairParam!!)
                }
            } else {
                ToastUtils.showShort(getString(R.string.please_pick_cons))
            }
        }
    }

    private fun getData() {
        mItems.add(PairHeadData())
        mItems.add(ConsData())
        mAdapter.notifyDataSetChanged()
    }

    class PairHeadData

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: String) {
        when (event) {
            "event_subscribe_success" -> {
                // Repeats the fetch with the selection stored before the subscribe screen opened.
                getResult(pairParam!!)
            }
        }
    }

    private fun getResult(pairParam: List<String>) {
        showLoading()
        GlobalScope.launchSafe({
            dismissLoading()
        }) {
            // Uses only the first two entries of the selection, so a shorter list throws here.
            val pairResult = Rest.api.getPairResult(pairParam[0], pairParam[1], App.deviceId)
            // The list and views are changed only after switching to the main dispatcher.
            withContext(Dispatchers.Main) {
                dismissLoading()
                // A failed or empty response leaves the picker in place and only shows the server
                // message.
                if (pairResult.defeated() || pairResult.isEmpty()) {
                    ToastUtils.showShort(pairResult.msg)
                } else {
                    pair_now.visibility = View.GONE
                    hasResult = true
                    // A new result, as after subscribing from the mask, drops the mask of the old one.
                    (rootView.getChildAt(rootView.childCount - 1) as? SubMaskView)?.let { rootView.removeView(it) }
                    mItems.removeAt(mItems.size - 1)
                    mItems.add(pairResult.data!!)
                    mAdapter.notifyDataSetChanged()
                    // Copies the subscription state carried by the result onto the app user, which
                    // the next pair-button press checks.
                    App.user.isSubscription = pairResult.data!!.isSubscription
                    // Non-subscribers get a mask laid over the whole screen
                    if (!Config.isInLand() && !pairResult.data!!.isSubscription) {
                        // Full-size parameters constrained to all four parent edges make the mask
                        // cover the whole root layout.
                        val params = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT).apply {
                            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                        }
                        // The mask's callback runs the toolbar back handler to return to the
                        // picker, then removes the root's last child, which is the mask itself.
                        val subMaskView = SubMaskView({
                            toolbar.backImageView.performClick()
                            rootView.removeView(rootView.getChildAt(rootView.childCount - 1))
                        }, this@PairActivity)
                        subMaskView.layoutParams = params
                        rootView.addView(subMaskView)
                    }
                }
            }
        }
    }

    /**
     * Routes system back through the toolbar handler so a shown result is cleared before
     * finishing; a mask over the result goes with it.
     */
    override fun onBackPressed() {
        (rootView.getChildAt(rootView.childCount - 1) as? SubMaskView)?.let { rootView.removeView(it) }
        toolbar.backImageView.performClick()
    }
}
