/*
 * Shows a full-screen camera for photographing a palm or a face, and passes the photo on according
 * to the launch entry. start() stores the entry in the FROM extra, and onCreate checks it, sets up
 * the overlay and then checks permissions. The CameraView is built only once CAMERA and
 * READ_EXTERNAL_STORAGE are held, either at once or in the AndPermission granted callback. A
 * capture is written to a cache file and an album pick returns a path; for the web entry both go
 * back to the caller as a Uri result, and otherwise they open DiscernResultActivity.
 */
package com.solnevik.palm.ui.palmistry

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import com.blankj.utilcode.util.UriUtils
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.FileCallback
import com.otaliastudios.cameraview.PictureResult
import com.simple.proxy.ARProxy
import com.simple.proxy.OnResultListener
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import com.solnevik.module_common.ext.debugToast
import com.solnevik.module_common.ext.toast
import com.solnevik.palm.App
import com.solnevik.palm.R
import com.solnevik.palm.base.BaseActivity
import com.solnevik.palm.utils.TrackUtils
import com.solnevik.palm.widget.dialog.CameraPermissionDialog
import kotlinx.android.synthetic.main.activity_camera.*
import java.io.File

class CameraActivity : BaseActivity() {

    private var mCameraView: CameraView? = null  //相机
    var mFrom: String? = null //启动入口：手相（from_palm_seer）或网页（from_web）
    /**
     * Used both to launch AlbumActivity and to filter the result in its listener, so the two must
     * stay the same value.
     */
    val ALBUM_REQ_CODE = 112

    //1：左手，2 右手
    private var mCurrentHand = LEFT_HAND

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)
        hideBar() //隐藏状态栏
        mFrom = intent.getStringExtra(FROM)
        // A missing or empty entry closes the screen before any view setup or permission dialog;
        // the return stops onCreate from going on to configure views for a finishing activity.
        if (mFrom.isNullOrEmpty()) {
            debugToast("mFrom is empty")
            finish()
            return
        }
        initView()
        setListener()
        // The camera is not created here; the permission check decides whether to build it now or
        // after the user grants access.
        showReqPermissionDialog(this)
    }

    private fun initView() {
        // The web entry gets the face mask and a front/back switch, while the palm entry gets the
        // hand switch with the left-hand mask, which matches mCurrentHand's starting value of
        // LEFT_HAND.
        if (TextUtils.equals(mFrom, FROM_WEB)) {
            iv_switch_hand.visibility = View.GONE
            iv_switch_camera.visibility = View.VISIBLE
            iv_mask.setImageResource(R.drawable.ic_face_mask)
        } else {
            iv_switch_hand.visibility = View.VISIBLE
            iv_switch_camera.visibility = View.GONE
            iv_mask.setImageResource(R.drawable.ic_left_hand_mask)//默认左手
        }
    }

    private fun initCameraView() {
        mCameraView = CameraView(this)
        mCameraView!!.keepScreenOn = true
        // The two -1 values are MATCH_PARENT for width and height, so the preview fills the
        // container.
        cameraContainer.addView(mCameraView, -1, -1)
        mCameraView!!.addCameraListener(object : CameraListener() {
            override fun onPictureTaken(result: PictureResult) { //拍照成功
                super.onPictureTaken(result)
                // The name is fixed, so each capture overwrites the previous palm.jpeg. It is
                // appended to the cache path without a separator.
                val path = App.getCachePath()+"palm.jpeg"
                result.toFile(File(path), object : FileCallback {
                    override fun onFileReady(file: File?) {
                        if (file != null && file.exists()) {
                            picFileByCapture(file)
                        } else {
                            toast(R.string.app_capture_error)
                        }
                    }
                })
                // This event is logged as soon as the picture is taken. The file write is
                // asynchronous, so it fires before onFileReady runs.
                TrackUtils.onEvent("picture.CK")
            }
        })
    }

    private fun setListener() {
        iv_back_camera.setOnClickListener {
            finish()
        }
        iv_choice_picture.setOnClickListener {
            val intent = Intent(this, AlbumActivity::class.java)
            ARProxy.with(this)
                .setIntent(intent)
                .setRequestCode(ALBUM_REQ_CODE)
                .start(object : OnResultListener {
                    // Only a successful album result with this request code is handled; a cancel,
                    // which carries no intent, leaves the camera open.
                    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                        if(requestCode==ALBUM_REQ_CODE&&resultCode==RESULT_OK){
                            // An OK result without a "path" extra is dropped silently.
                            val path = data?.getStringExtra("path") ?: return
                            picPathByAlbum(path)
                        }
                    }
                })
            // Each entry logs the same tap under its own event name; any other entry logs nothing.
            when (mFrom) {
                FROM_PALM_SEER -> TrackUtils.onEvent("album.CK")
                FROM_WEB -> TrackUtils.onEvent("album2.CK")
            }
        }
        iv_switch_hand.setOnClickListener {
            // Flips between the two hand values and swaps the mask to match.
            if (mCurrentHand == LEFT_HAND) {
                mCurrentHand = RIGHT_HAND
                iv_mask.setImageResource(R.drawable.ic_right_hand_mask)
            } else {
                mCurrentHand = LEFT_HAND
                iv_mask.setImageResource(R.drawable.ic_left_hand_mask)
            }
            TrackUtils.onEvent("handchange.CK")
        }
        iv_switch_camera.setOnClickListener {
            // Before permission is granted mCameraView is still null, so taps here do nothing.
            mCameraView?.toggleFacing()
            TrackUtils.onEvent("transfercamera.CK")
        }
        iv_take_picture.setOnClickListener {
            takePicture()
            when (mFrom) {
                FROM_PALM_SEER -> TrackUtils.onEvent("photo.CK")
                FROM_WEB -> TrackUtils.onEvent("photo2.CK")
            }
        }
    }

    /**
     * 拍照后的图片处理
     */
    fun picFileByCapture(file: File) {
        var path = file.absolutePath
        // For the web caller, which started this screen with startActivityForResult, the file goes
        // back as Intent data and the screen closes.
        if (TextUtils.equals(mFrom, FROM_WEB)) { //用于webview回调
            val intent = Intent()
            val uri = UriUtils.file2Uri(file)
            intent.data = uri
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            // TYPE_CAPTURE marks a camera capture, and TYPE_CHOICE in picPathByAlbum marks an album
            // pick.
            DiscernResultActivity.start(mContext, path, DiscernResultActivity.TYPE_CAPTURE)
        }
    }

    fun picPathByAlbum(path: String) {
        if (TextUtils.equals(mFrom, FROM_WEB)) { //用于webview回调
            val intent = Intent()
            val uri = UriUtils.file2Uri(File(path))
            intent.data = uri
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            DiscernResultActivity.start(mContext, path, DiscernResultActivity.TYPE_CHOICE)
        }
    }

    private fun takePicture() {
        mCameraView?.takePicture()
    }

    override fun onResume() {
        super.onResume()
        // This does nothing until the camera view exists. On a first-time grant, onResume has
        // already run, so reqPermission opens the camera itself.
        mCameraView?.open()
    }

    override fun onPause() {
        super.onPause()
        // Closing here pairs with the open in onResume, so the camera is released while the screen
        // is hidden.
        mCameraView?.close()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * 展示权限对话框
     */
    private fun showReqPermissionDialog(context: Context) {
        // The dialog appears if either permission is missing; the camera is built directly only
        // when both are held.
        if (!AndPermission.hasPermissions(context, Permission.CAMERA, Permission.READ_EXTERNAL_STORAGE)) {
            CameraPermissionDialog(
                context, mFrom!!,
                {
                    reqPermission(context)
                    when (mFrom) {
                        FROM_PALM_SEER -> TrackUtils.onEvent("camerayes.CK")
                        FROM_WEB -> TrackUtils.onEvent("camerayes2.CK")
                    }
                },
                {
                    finish()
                    when (mFrom) {
                        FROM_PALM_SEER -> TrackUtils.onEvent("camerano.CK")
                        FROM_WEB -> TrackUtils.onEvent("camerano2.CK")
                    }
                }
            ).apply {
                // The dialog cannot be dismissed, so the user must pick an option; declining
                // finishes the activity.
                setCancelable(false)
                show()
            }
        } else {
            initCameraView()
        }
    }


    private fun reqPermission(context: Context) {
        AndPermission.with(context)
            .runtime()
            .permission(Permission.CAMERA, Permission.READ_EXTERNAL_STORAGE)
            .onGranted {
                // The view is built and opened here because the lifecycle open call has already
                // passed.
                initCameraView()
                mCameraView?.open()
            }
            .onDenied {}
            .start()
    }

    //隐藏状态栏
    private fun hideBar() {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    //显示状态栏
    private fun showBar() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    override fun onDestroy() {
        // Undoes the FLAG_FULLSCREEN set by hideBar in onCreate.
        showBar() //显示状态栏
        super.onDestroy()
        // The camera view is destroyed after the superclass call; if it was never created, nothing
        // happens.
        mCameraView?.destroy()
    }

    companion object {
        const val FROM = "from"
        const val FROM_WEB = "from_web"
        const val FROM_PALM_SEER = "from_palm_seer"
        const val LEFT_HAND = 1
        const val RIGHT_HAND = 2

        /**
         * The web caller should match this code in its onActivityResult.
         */
        const val WEB_PIC_REQ_CODE = 0x01

        /**
         * The palm entry is the default and starts normally. The web entry casts context to
         * Activity so it can wait for a result, and any other value only shows a debug toast.
         */
        fun start(context: Context, from: String = FROM_PALM_SEER) {
            val intent = Intent(context, CameraActivity::class.java)
            intent.putExtra(FROM, from)
            when (from) {
                FROM_PALM_SEER -> {
                    context.startActivity(intent)
                }
                FROM_WEB -> {
                    (context as Activity).startActivityForResult(intent, WEB_PIC_REQ_CODE)
                }
                else -> {
                    context.debugToast("no get from")
                }
            }
        }
    }
}
