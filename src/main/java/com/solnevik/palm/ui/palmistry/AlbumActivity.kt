/*
 * Lets the user pick one JPEG or PNG from the device's media store and returns its file path to
 * the caller. onCreate resets the shared selection, builds a four-column grid and starts loading.
 * getPhotos fills mItems, the same list the adapter shows, on an IO coroutine, then switches the
 * state wrapper from loading to content on the main thread. Tapping a cell stores its position in
 * mSelectedPosition, and the confirm button sends the path at that position back as the "path"
 * extra with RESULT_OK.
 */
package com.solnevik.palm.ui.palmistry

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.jaeger.library.StatusBarUtil
import com.solnevik.palm.R
import com.solnevik.palm.base.BaseActivity
import com.solnevik.palm.beans.PhotoBean
import com.solnevik.palm.ui.palmistry.itembinder.AlbumItemBinder
import com.solnevik.palm.widget.BaseToolbar
import com.solnevik.palm.widget.OverScrollNeverRecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.drakeet.multitype.MultiTypeAdapter
import me.drakeet.multitype.register
import me.simple.state_adapter.StateAdapter

class AlbumActivity : BaseActivity() {

    private var mItems: MutableList<PhotoBean> = mutableListOf()
    private var mAdapter = MultiTypeAdapter(mItems)
    /**
     * The RecyclerView gets this wrapper rather than mAdapter, so it can show a loading view until
     * the query finishes.
     */
    private var mStateAdapter: StateAdapter = StateAdapter.wrap(mAdapter)

    companion object {
        // Lives in the companion, so it outlasts any one instance; -1 means nothing is selected.
        var mSelectedPosition: Int = -1
        fun start(context: Context) {
            context.startActivity(Intent(context, AlbumActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_album)

        StatusBarUtil.setColor(this, Color.parseColor("#2B1B55"))

        // Reset on every launch, because the static value would otherwise keep the previous pick.
        mSelectedPosition = -1

        initView()
        getPhotos()
    }

    private fun initView() {
        findViewById<BaseToolbar>(R.id.toolbar_album).apply {
            setBackClick(mContext)
            setTitle(getString(R.string.app_album))
        }
        mAdapter.register(PhotoBean::class, AlbumItemBinder { position, _ ->
            mSelectedPosition = position
            // Rebinds every cell against the new mSelectedPosition.
            mAdapter.notifyDataSetChanged()
        })
        findViewById<OverScrollNeverRecyclerView>(R.id.rv_album).apply {
            layoutManager = GridLayoutManager(context, 4)
            adapter = mStateAdapter
        }
        findViewById<TextView>(R.id.tv_sure).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // With no selection the tap does nothing and the activity stays open.
                    if (mSelectedPosition == -1) return
                    val path = mItems[mSelectedPosition].path
                    Intent().run {
                        putExtra("path", path)
                        setResult(Activity.RESULT_OK, this)
                        finish()
                    }
                }
            })
    }

    /**
     * 获取所有图片
     */
    private fun getPhotos() {
        mStateAdapter.showLoading()
        GlobalScope.launch(Dispatchers.IO) {
            val resolver = contentResolver
            val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            //只查询jpg和png的图片
            val projection = arrayOf("bucket_display_name", MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE)
            val mimeType = arrayOf("image/jpeg", "image/png", "image/jpg")
            resolver ?: return@launch
            // The three placeholders take the three MIME types in order, and rows come back
            // newest-modified first. If the resolver or the query returns null, the coroutine ends
            // and the loading view stays up.
            val cursor = resolver.query(uri, projection, "mime_type=? or mime_type=? or mime_type=?", mimeType, MediaStore.Images.ImageColumns.DATE_MODIFIED + " desc ") ?: return@launch
            while (cursor.moveToNext()) {
                val path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
                val buckName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME))
                // Rows without a file path are skipped, so every PhotoBean has a path to return.
                if (path.isNullOrEmpty()) continue
                val photoBean = PhotoBean(path, buckName)
                mItems.add(photoBean)
            }
            cursor.close()
            withContext(Dispatchers.Main) {
                mStateAdapter.showContent()
            }
        }
    }
}
