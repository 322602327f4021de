/*
 * Lets one child, the view with id R.id.super_home, be dragged freely with a finger; when it is
 * let go, it glides to the right edge of the layout and keeps its current height. A ViewDragHelper
 * is built in init. onInterceptTouchEvent and onTouchEvent pass touches to it, its callback picks
 * the target view and the drop spot, and computeScroll moves the glide on frame by frame. The
 * tryCaptureView flag, set by the callback, decides whether onTouchEvent hands events to the
 * helper at all.
 */
package com.solnevik.palm.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.customview.widget.ViewDragHelper
import com.solnevik.palm.R

class MainLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr : Int = 0 ) :ConstraintLayout(context,attrs,defStyleAttr) {

    private var mCaptureViewId = R.id.super_home       // 最终接收拖动事件的View

    /**
     * True when the helper's most recent capture attempt hit the target view. It is only changed
     * in the callback, not when a drag ends.
     */
    private var tryCaptureView = false

    //初始化mDragHelper，传入ViewGroup本身和ViewDragHelper.Callback接口对象
    private var mDragHelper: ViewDragHelper? = null

    init { mDragHelper = ViewDragHelper.create(this, object : ViewDragHelper.Callback() {
        //当拖动开始时调用
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            // 捕获到目标View时，返回true
            tryCaptureView = child.id == mCaptureViewId
            // onTouchEvent reads this flag to decide whether to pass events to the helper.
            return tryCaptureView
        }

        //当拖动结束时调用
        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            super.onViewReleased(releasedChild, xvel, yvel)
            // 只处理指定的View
            if (releasedChild.id != mCaptureViewId) {
                return
            }
            //松手时停靠到布局右侧（扣除右边距），垂直位置不变
            //参数1:水平方向移动位置，参数2:垂直方向移动位置
            mDragHelper?.settleCapturedViewAt(
                width - releasedChild.width - ((releasedChild.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0),
                releasedChild.top
            )
            //强制重绘
            invalidate()
        }

        //拖动位置变化时回调
        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            super.onViewPositionChanged(changedView, left, top, dx, dy)
        }

        //处理水平位移
        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            // Returning the proposed position unchanged sets no bounds, so the view can be dragged
            // past any edge.
            return left                 //x轴方向不做处理
        }

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            return top
        }

        override fun getViewVerticalDragRange(child: View): Int {
            // Any positive range makes the helper count vertical movement past the touch slop as
            // the start of a drag.
            return 1;
        }
    }) }

    /**
     * settleCapturedViewAt only starts the glide. Each frame continueSettling moves the view a
     * step, and invalidate asks for the next frame until it finishes.
     */
    override fun computeScroll() {
        super.computeScroll()
        if (mDragHelper == null) {
            return
        }
        //返回true表示仍在滑动，需继续重绘
        if (mDragHelper?.continueSettling(true) == true) {
            invalidate()
        }
    }

    /**
     * Returns true once the helper has captured a view, which takes the rest of the gesture away
     * from the children.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (mDragHelper == null) {
            return super.onInterceptTouchEvent(ev)
        }
        // 交给 ViewDragHelper 处理
        return mDragHelper?.shouldInterceptTouchEvent(ev)?: false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (mDragHelper == null) {
            return super.onTouchEvent(event)
        }
        // Returning true consumes the events, so the rest of the gesture keeps arriving here and
        // reaches the helper.
        return if (tryCaptureView) {
            //将触摸事件传递给ViewDragHelper,此操作必不可少
            mDragHelper?.processTouchEvent(event)
            true
        } else {
            super.onTouchEvent(event)
        }
    }

}
