/*
 * Plays a bundled splash video full screen, then sends the user to the main screen, to the guide,
 * or through a user-creation request. A version check runs in the background at startup and may
 * replace canSkip, which the completion listener reads. If the check has not finished by then, the
 * default of true applies. A successful user creation stores first-run preferences, including the
 * flag that sends later launches straight to the main screen.
 */
package com.solnevik.palm.ui

import android.os.Bundle
import android.view.View
import android.view.WindowManager

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.solnevik.lib_ijkplayer.IjkVideoView
import com.solnevik.lib_ijkplayer.RawDataSourceProvider
import com.solnevik.palm.Config
import com.solnevik.palm.R
import com.solnevik.palm.base.BaseActivity
import com.solnevik.palm.beans.req.UserBody
import com.solnevik.palm.net.Rest
import com.solnevik.palm.net.launchSafe
import com.solnevik.palm.ui.guide.GuideActivity
import com.solnevik.palm.ui.main.MainActivity
import com.solnevik.palm.utils.log_d

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.withContext

class SplashActivity : BaseActivity() {
    /**
     * Read when the video ends to choose between the guide and creating a user. It stays true
     * unless the version check returns open version data.
     */
    private var canSkip: Boolean = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        hideBar()
        checkVersion()
        val videoView = findViewById<IjkVideoView>(R.id.video_view)
        // The video comes from a raw resource file descriptor, and playback starts only once the
        // player reports it is prepared.
        videoView.setDataSource(RawDataSourceProvider(videoView.resources.openRawResourceFd(R.raw.splash)))
        videoView.setOnPreparedListener {
            it.start()
        }
        videoView.setOnCompletionListener {
            // This flag is written by startToMain after the server accepts the new user.
            if (SPUtils.getInstance("palm_seer").getBoolean("has_create_user")) {
                MainActivity.start(mContext)
                finish()
            } else {
                if (canSkip) {
                    GuideActivity.start(mContext)
                    finish()
                } else {
                    // The screen stays here while the request runs. On failure the user remains
                    // here and sees a toast.
                    createUser()
                }
            }
        }
    }

    private fun checkVersion() {
        "checkVersion".log_d()
        GlobalScope.launchSafe {
            val response = Rest.api.getVersion()
            // canSkip is assigned on the main thread, the same thread on which the completion
            // listener reads it.
            withContext(Dispatchers.Main) {
                // A failed or empty response, null data, or a version that is not open leaves
                // canSkip at its current value.
                if (response.defeated() || response.isEmpty()) {
                    return@withContext
                }
                val versionBean = response.data ?: return@withContext
                if (!versionBean.isOpen) return@withContext
                canSkip = versionBean.canSkip
            }
        }
    }

    private fun createUser() {
        val userBody = UserBody()
        showLoading()
        try {
            // The first lambda handles the error path. Like a rejected response, it hides the
            // loading indicator and shows the request-error toast.
            GlobalScope.launchSafe({
                dismissLoading()
                ToastUtils.showShort(R.string.app_request_error)
            }) {
                val uiStatus = Rest.api.postUser(userBody)
                withContext(Dispatchers.Main) {
                    dismissLoading()
                    if (uiStatus.defeated()) {
                        ToastUtils.showShort(R.string.app_request_error)
                    } else {
                        startToMain()
                    }
                }
            }
        } catch (e: Exception) {
            dismissLoading()
        }
    }

    private fun startToMain() {
        Config.spUtils.put("def_cons", "白羊座")
        // This is written with commit set to true, so it is saved synchronously before
        // MainActivity starts.
        SPUtils.getInstance("palm_seer").put("has_create_user", true, true)
        // Records the install time as the current time string.
        Config.spUtils.put("install_app_time", TimeUtils.getNowString())
        MainActivity.start(this)
        finish()
    }


    private fun hideBar() {
        val decorView = window.decorView
        // Hides the navigation bar, and the fullscreen flag also hides the status bar, for the
        // video.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    private fun showBar() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val decorView = window.decorView
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
    }

    override fun onPause() {
        super.onPause()
        // Pausing here and resuming in onResume keep playback in step with the activity being in
        // the foreground.
        findViewById<IjkVideoView>(R.id.video_view).pause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<IjkVideoView>(R.id.video_view).resume()
    }

    override fun onDestroy() {
        // Restores the system bars hidden by hideBar before the player is released.
        showBar()
        findViewById<IjkVideoView>(R.id.video_view).release(false)
        super.onDestroy()
    }
}
