/*
 * Feeds the ongoing-call list into a RecyclerView: a row whose callId is "header" shows a title,
 * and every other row is a CallRecordingViewHolder for one call. updateCallList diffs the new list
 * against the held copy with CtiCallDiffCallback and dispatches only the changes. Changed calls
 * come back as Bundle payloads, which the payload-aware onBindViewHolder passes to bindCall, while
 * full binds pass null. All call holders share the CallViewModel and listener given here.
 */
package com.evrizo.mobile.android.cti.recordings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.evrizo.mobile.android.R
import com.evrizo.mobile.android.EvrizoApplication
import com.evrizo.mobile.android.calls.recording.ui.CallRecordingListener
import com.evrizo.mobile.android.databinding.CallRecordingItemBinding2
import com.evrizo.mobile.android.rx.services.cti.model.CTICallDTO
import com.evrizo.mobile.android.ui.fragments.CallViewModel

class CtiCallAdapter(
    context: Context,
    private val mViewModel: CallViewModel,
    private val listener: CallRecordingListener?
) : RecyclerView.Adapter<CallRecordingViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    private val callList: MutableList<CTICallDTO> = mutableListOf()
    /**
     * Call rows use view type 0, the value super.getItemViewType returns.
     */
    private val headerViewType = 1

    override fun getItemCount(): Int = callList.size

    override fun getItemViewType(position: Int): Int {
        // The header is recognised by its callId alone.
        return if (callList[position].callId == "header") headerViewType else super.getItemViewType(
            position
        )
    }

    override fun onBindViewHolder(holder: CallRecordingViewHolder, position: Int) {
        // The header only gets its title; a call row gets a full bind with no payload, which also
        // clears any status message.
        if (getItemViewType(position) == headerViewType) {
            (holder as HeaderViewHolder).setTitle(
                EvrizoApplication.getInstance().getString(R.string.ongoing_calls)
            )
        } else {
            holder.bindCall(callList[position], null)
        }
    }

    override fun onBindViewHolder(
        holder: CallRecordingViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            // Only the first payload is used, and it must be a Bundle or the cast throws.
            // CtiCallDiffCallback never gives the header a payload.
            when (val bundle = payloads[0] as Bundle) {
                else -> holder.bindCall(callList[position], bundle)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, itemType: Int): CallRecordingViewHolder {
        return if (itemType == headerViewType) {
            // Built with the view-only constructor, so this holder has no binding and must not
            // reach bindCall.
            val v = inflater.inflate(R.layout.list_header, null)
            HeaderViewHolder(v)
        } else {
            val binding = CallRecordingItemBinding2.inflate(inflater, parent, false)
            CallRecordingViewHolder(binding, mViewModel, listener)
        }
    }

    fun updateCallList(newCallRecordingsList: List<CTICallDTO>) {
        // The diff must run before clear, because the callback reads callList itself rather than a
        // copy. The updates are dispatched only after the list is replaced, so the notified
        // positions match the new contents.
        val result = DiffUtil.calculateDiff(CtiCallDiffCallback(callList, newCallRecordingsList))
        callList.clear()
        callList.addAll(newCallRecordingsList)
        result.dispatchUpdatesTo(this)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // No cached or recycled views for regular call items
        recyclerView.setItemViewCacheSize(0)
        // Pool size 0 for view type 0 means call-row holders that leave the screen are dropped,
        // not reused.
        recyclerView.recycledViewPool.setMaxRecycledViews(0, 0)
    }

    private class HeaderViewHolder(itemView: View) :
        CallRecordingViewHolder(itemView) {
        fun setTitle(title: String?) {
            val tv = itemView.findViewById<TextView>(R.id.TextView01)
            tv.isAllCaps = true
            tv.text = title
        }
    }

}
