package com.solnevik.module_common.views

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.min

/**
 * A wheel picker: the list is [visibleCount] items long, the item at its centre is the selected
 * one, items away from the centre shrink towards [scale] (and fade when [isAlpha]), and a
 * scroll always comes to rest with an item centred. When it rests, the listener gets that item.
 */
class PickerLayoutManager(
    context: Context,
    private val recyclerView: RecyclerView,
    orientation: Int,
    reverseLayout: Boolean,
    private val visibleCount: Int,
    private val scale: Float,
    private val isAlpha: Boolean
) : LinearLayoutManager(context, orientation, reverseLayout) {

    private val mSnapHelper = LinearSnapHelper()
    private var mItemSize = 0
    private var mCurrent = 0
    private var mListener: OnSelectedViewListener? = null

    interface OnSelectedViewListener {
        fun onSelectedView(view: View?, position: Int)
    }

    init {
        mSnapHelper.attachToRecyclerView(recyclerView)
    }

    /**
     * Adapter position of the centred item, kept inside the adapter's range.
     */
    @get:JvmName("currentPosition")
    val current: Int
        get() = mCurrent.coerceAtMost(itemCount - 1).coerceAtLeast(0)

    fun getCurrent(): Int = current

    fun setOnSelectedViewListener(listener: OnSelectedViewListener?) {
        mListener = listener
    }

    private val isVertical get() = orientation == RecyclerView.VERTICAL

    /**
     * Brings the item to the centre, also when it is already in sight.
     */
    override fun scrollToPosition(position: Int) {
        scrollToPositionWithOffset(position, 0)
    }

    override fun isAutoMeasureEnabled(): Boolean = false

    /**
     * Measures the first item and makes the wheel visibleCount items long.
     */
    override fun onMeasure(recycler: RecyclerView.Recycler, state: RecyclerView.State, widthSpec: Int, heightSpec: Int) {
        if (state.itemCount == 0 || visibleCount <= 0) {
            super.onMeasure(recycler, state, widthSpec, heightSpec)
            return
        }
        val child = recycler.getViewForPosition(0)
        val lp = child.layoutParams
        val horizontalPadding = recyclerView.paddingLeft + recyclerView.paddingRight
        val verticalPadding = recyclerView.paddingTop + recyclerView.paddingBottom
        val unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        if (isVertical) {
            child.measure(ViewGroup.getChildMeasureSpec(widthSpec, horizontalPadding, lp.width), ViewGroup.getChildMeasureSpec(unspecified, 0, lp.height))
            mItemSize = child.measuredHeight
        } else {
            child.measure(ViewGroup.getChildMeasureSpec(unspecified, 0, lp.width), ViewGroup.getChildMeasureSpec(heightSpec, verticalPadding, lp.height))
            mItemSize = child.measuredWidth
        }
        val width = if (isVertical) child.measuredWidth else mItemSize * visibleCount
        val height = if (isVertical) mItemSize * visibleCount else child.measuredHeight
        recycler.recycleView(child)
        setMeasuredDimension(
            RecyclerView.LayoutManager.chooseSize(widthSpec, width + horizontalPadding, minimumWidth),
            RecyclerView.LayoutManager.chooseSize(heightSpec, height + verticalPadding, minimumHeight)
        )
    }

    // Room before the first and after the last item, so that each of them can reach the centre.
    private fun wheelPadding(total: Int, padding: Int) = ((total - padding - mItemSize) / 2).coerceAtLeast(0)

    override fun getPaddingTop(): Int =
        super.getPaddingTop() + if (isVertical) wheelPadding(height, super.getPaddingTop() + super.getPaddingBottom()) else 0

    override fun getPaddingBottom(): Int =
        super.getPaddingBottom() + if (isVertical) wheelPadding(height, super.getPaddingTop() + super.getPaddingBottom()) else 0

    override fun getPaddingLeft(): Int =
        super.getPaddingLeft() + if (isVertical) 0 else wheelPadding(width, super.getPaddingLeft() + super.getPaddingRight())

    override fun getPaddingRight(): Int =
        super.getPaddingRight() + if (isVertical) 0 else wheelPadding(width, super.getPaddingLeft() + super.getPaddingRight())

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        updateChildren()
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        val scrolled = super.scrollVerticallyBy(dy, recycler, state)
        updateChildren()
        return scrolled
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        val scrolled = super.scrollHorizontallyBy(dx, recycler, state)
        updateChildren()
        return scrolled
    }

    /**
     * Scales every item by its distance from the centre: 1 at the centre, [scale] from one item
     * away on. The nearest item becomes the current one.
     */
    private fun updateChildren() {
        val centre = if (isVertical) paddingTop + (height - paddingTop - paddingBottom) / 2f
        else paddingLeft + (width - paddingLeft - paddingRight) / 2f
        var nearest = Float.MAX_VALUE
        for (i in 0 until childCount) {
            val child = getChildAt(i) ?: continue
            val childCentre = if (isVertical) (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f
            else (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f
            val distance = abs(childCentre - centre)
            if (distance < nearest) {
                nearest = distance
                mCurrent = getPosition(child)
            }
            if (mItemSize <= 0) continue
            val factor = 1 - (1 - scale) * min(distance / mItemSize, 1f)
            child.scaleX = factor
            child.scaleY = factor
            if (isAlpha) child.alpha = factor
        }
    }

    /**
     * When the wheel stops with an item centred, that item is selected. If it stops between
     * items, the snap helper scrolls on to the nearest one and this runs again.
     */
    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state != RecyclerView.SCROLL_STATE_IDLE) return
        val view = mSnapHelper.findSnapView(this) ?: return
        val distance = mSnapHelper.calculateDistanceToFinalSnap(this, view) ?: return
        if (distance[0] != 0 || distance[1] != 0) return
        mCurrent = getPosition(view)
        mListener?.onSelectedView(view, mCurrent)
    }
}
