/*
 * Inflates layout_base_toolbar inside a FrameLayout and keeps references to its title text, back
 * image and more image. Callers set the title, the more icon and click handlers through methods
 * that forward to those views, or take the two image views directly. Both constructors resolve the
 * views before returning, so any method may be called right after construction.
 */
package com.solnevik.palm.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.solnevik.palm.R

class BaseToolbar :FrameLayout{
    private lateinit var mToolbarView:View
    private lateinit var mTitleView:TextView
    private lateinit var mBackImageView:ImageView
    private lateinit var mMoreImageView:ImageView


    constructor(context: Context) :super(context) {
        // Inflated with attachToRoot false and added explicitly below; the layout must contain the
        // three ids looked up next, or the non-null fields cannot be assigned.
        mToolbarView = LayoutInflater.from(getContext()).inflate(R.layout.layout_base_toolbar, this , false)
        mTitleView = mToolbarView.findViewById(R.id.toolbar_title)
        mBackImageView = mToolbarView.findViewById(R.id.toolbar_back)
        mMoreImageView = mToolbarView.findViewById(R.id.toolbar_more)

        addView(mToolbarView)
    }

    /**
     * Repeats the one-argument constructor's inflation step for step, so a change to one must be
     * made in both.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mToolbarView = LayoutInflater.from(getContext()).inflate(R.layout.layout_base_toolbar, this , false)
        mTitleView = mToolbarView.findViewById(R.id.toolbar_title)
        mBackImageView = mToolbarView.findViewById(R.id.toolbar_back)
        mMoreImageView = mToolbarView.findViewById(R.id.toolbar_more)

        addView(mToolbarView)
    }

    fun setTitle(charSequence: CharSequence) {
        mTitleView.text = charSequence
    }
    /**
     * A null activity leaves the tap doing nothing. A view holds one click listener, so a later
     * setBackOnClickListener call replaces this one.
     */
    fun setBackClick(activity: Activity?){
        mBackImageView.setOnClickListener {
            activity?.finish()
        }
    }

    fun setBackOnClickListener(listener: (View) -> Unit) {
        mBackImageView.setOnClickListener(listener)
    }

    fun setMoreImageRes(resId: Int) {
        mMoreImageView.setImageResource(resId)
    }

    fun setMoreOnClickListener(listener: (View) -> Unit) {
        mMoreImageView.setOnClickListener(listener)
    }

   val moreImageView get() = mMoreImageView

   val backImageView get() = mBackImageView

    /**
     * Only shows the icon; its starting visibility comes from the layout.
     */
    fun visibleMoreImageView() {
        mMoreImageView.visibility = View.VISIBLE
    }
}
