// Stand-in for me.simple.state_adapter (not served): wraps a RecyclerView adapter and shows, as a
// single row, the state view's loading / empty / error state instead of the list, until
// showContent() or until the wrapped adapter reports a change of its data.
package me.simple.state_adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView

class StateAdapter private constructor(
    adapter: RecyclerView.Adapter<*>,
    private val stateView: IStateView
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TYPE_STATE = -0x5747A7E
        private const val CONTENT = 0
        private const val LOADING = 1
        private const val EMPTY = 2
        private const val ERROR = 3

        @JvmStatic
        @JvmOverloads
        fun wrap(adapter: RecyclerView.Adapter<*>, stateView: IStateView = ProgressStateView()) =
            StateAdapter(adapter, stateView)
    }

    @Suppress("UNCHECKED_CAST")
    private val inner = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    private var state = CONTENT
    private val mClickListeners = LinkedHashMap<Int, (View) -> Unit>()

    init {
        inner.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = toContent { notifyDataSetChanged() }
            override fun onItemRangeChanged(start: Int, count: Int, payload: Any?) =
                toContent { notifyItemRangeChanged(start, count, payload) }
            override fun onItemRangeInserted(start: Int, count: Int) = toContent { notifyItemRangeInserted(start, count) }
            override fun onItemRangeRemoved(start: Int, count: Int) = toContent { notifyItemRangeRemoved(start, count) }
            // The count is dropped here. RecyclerView's notifyItemMoved always reports a move with
            // a count of 1, so passing it on as notifyItemMoved(from, to) loses nothing for moves
            // made that way.
            override fun onItemRangeMoved(from: Int, to: Int, count: Int) = toContent { notifyItemMoved(from, to) }
        })
    }

    /** A change of the wrapped data shows the list: from a state, the whole list; else just the change. */
    private fun toContent(forward: () -> Unit) {
        if (state == CONTENT) forward() else showContent()
    }

    private fun show(newState: Int) {
        state = newState
        notifyDataSetChanged()
    }

    /** Clicks on the view [viewId] of the state view go to [listener]. */
    fun setOnItemViewClickListener(viewId: Int, listener: (View) -> Unit): StateAdapter {
        mClickListeners[viewId] = listener
        return this
    }

    fun showLoading() = show(LOADING)

    fun showEmpty() = show(EMPTY)

    fun showError() = show(ERROR)

    fun showContent() = show(CONTENT)

    override fun getItemCount(): Int = if (state == CONTENT) inner.itemCount else 1

    override fun getItemViewType(position: Int): Int =
        if (state == CONTENT) inner.getItemViewType(position) else TYPE_STATE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType != TYPE_STATE) return inner.onCreateViewHolder(parent, viewType)
        val res = stateView.setLayoutRes()
        val view = if (res != 0) LayoutInflater.from(parent.context).inflate(res, parent, false)
        else FrameLayout(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            addView(ProgressBar(context), FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER))
        }
        stateView.onCreate(view)
        for ((id, listener) in mClickListeners) view.findViewById<View>(id)?.setOnClickListener(listener)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (state) {
            CONTENT -> inner.onBindViewHolder(holder, position)
            LOADING -> stateView.showLoading()
            EMPTY -> stateView.showEmpty()
            ERROR -> stateView.showError()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (state == CONTENT) inner.onBindViewHolder(holder, position, payloads) else onBindViewHolder(holder, position)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder.itemViewType != TYPE_STATE) inner.onViewRecycled(holder)
    }

    /** The state view of wrap(adapter) without one: a progress bar while loading, nothing otherwise. */
    private class ProgressStateView : IStateView {
        private lateinit var mView: View
        override fun setLayoutRes() = 0
        override fun onCreate(view: View) {
            mView = view
        }
        override fun showLoading() {
            mView.visibility = View.VISIBLE
        }
        override fun showEmpty() {
            mView.visibility = View.INVISIBLE
        }
        override fun showError() {
            mView.visibility = View.INVISIBLE
        }
        override fun showRetry() {
        }
    }
}
