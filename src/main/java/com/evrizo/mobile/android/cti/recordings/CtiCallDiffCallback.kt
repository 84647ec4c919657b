/*
 * Compares two snapshots of the ongoing-call list for DiffUtil. Rows are matched by callId, and a
 * changed call is described by a Bundle holding only the fields that differ. DiffUtil pairs rows
 * through areItemsTheSame, then asks areContentsTheSame, and calls getChangePayload only for
 * paired rows whose contents differ. That bundle reaches CallRecordingViewHolder.bindCall as a
 * payload. The header row, whose callId is "header", is reported unchanged and never gets a
 * payload. Both lists are kept by reference, so they must not change while the diff runs.
 */
package com.evrizo.mobile.android.cti.recordings

import android.os.Bundle
import android.text.TextUtils
import androidx.recyclerview.widget.DiffUtil
import com.evrizo.mobile.android.rx.services.cti.model.ActionDTO
import com.evrizo.mobile.android.rx.services.cti.model.CTICallDTO

class CtiCallDiffCallback(
    private val mOldList: List<CTICallDTO>,
    private val mNewList: List<CTICallDTO>
) : DiffUtil.Callback() {

    override fun getOldListSize() = mOldList.size

    override fun getNewListSize() = mNewList.size

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // A position outside a list gives null, and isSameCall treats null as different.
        val newCall = if (newItemPosition < mNewList.size) mNewList[newItemPosition] else null
        val oldCall = if (oldItemPosition < mOldList.size) mOldList[oldItemPosition] else null
        return isSameCall(oldCall, newCall)
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val newCall = if (newItemPosition < mNewList.size) mNewList[newItemPosition] else null
        val oldCall = if (oldItemPosition < mOldList.size) mOldList[oldItemPosition] else null
        // Rows are the same item when both exist and their callIds match. Two null ids also match,
        // because TextUtils.equals treats them as equal.
        return newCall != null && oldCall != null && TextUtils.equals(
            newCall.callId,
            oldCall.callId
        )
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        val newCall = if (newItemPosition < mNewList.size) mNewList[newItemPosition] else null
        val oldCall = if (oldItemPosition < mOldList.size) mOldList[oldItemPosition] else null
        // The header row, and a position that is out of range, get an empty bundle.
        val diffBundle =
            if (newCall != null && oldCall != null && !TextUtils.equals(
                    newCall.callId,
                    "header"
                )
            ) buildChangePayload(
                oldCall,
                newCall
            ) else Bundle()
        // An empty bundle becomes null, so DiffUtil sends a change with no payload and the adapter
        // does a full bind.
        return if (diffBundle.size() == 0) null else diffBundle
    }

    private fun buildChangePayload(oldCallDTO: CTICallDTO, newCallDTO: CTICallDTO): Bundle {

        // Each differing field goes in under its own key with the new value.
        // CallRecordingViewHolder.buildStatusMessage checks only the externalRecordingPaused and
        // actions keys. Any other key still turns the change into a payload bind with no status
        // message.
        val diffBundle: Bundle = Bundle()

        if (!TextUtils.equals(oldCallDTO.stateToken, newCallDTO.stateToken)) {
            diffBundle.putString("stateToken", newCallDTO.stateToken)
        }

        if (!TextUtils.equals(oldCallDTO.callId, newCallDTO.callId)) {
            diffBundle.putString("callId", newCallDTO.callId)
        }

        if (!TextUtils.equals(oldCallDTO.userId, newCallDTO.userId)) {
            diffBundle.putString("userId", newCallDTO.userId)
        }

        if (oldCallDTO.inbound != newCallDTO.inbound) {
            diffBundle.putBoolean("inbound", newCallDTO.inbound)
        }

        if (!TextUtils.equals(oldCallDTO.status, newCallDTO.status)) {
            diffBundle.putString("status", newCallDTO.status)
        }

        if (!TextUtils.equals(oldCallDTO.event, newCallDTO.event)) {
            diffBundle.putString("event", newCallDTO.event)
        }

        if (!TextUtils.equals(oldCallDTO.eventDescription, newCallDTO.eventDescription)) {
            diffBundle.putString("eventDescription", newCallDTO.eventDescription)
        }

        // duration is stored as a long, while the recording durations below are ints.
        if (oldCallDTO.duration != newCallDTO.duration) {
            diffBundle.putLong("duration", newCallDTO.duration)
        }

        if (oldCallDTO.isRecording != newCallDTO.isRecording) {
            diffBundle.putBoolean("recording", newCallDTO.isRecording)
        }

        if (oldCallDTO.recordingDuration != newCallDTO.recordingDuration) {
            diffBundle.putInt("recordingDuration", newCallDTO.recordingDuration)
        }

        if (oldCallDTO.isExternalRecording != newCallDTO.isExternalRecording) {
            diffBundle.putBoolean("externalRecording", newCallDTO.isExternalRecording)
        }

        if (oldCallDTO.externalRecordingDuration != newCallDTO.externalRecordingDuration) {
            diffBundle.putInt(
                "externalRecordingDuration",
                newCallDTO.externalRecordingDuration
            )
        }

        // A change here makes the row show the paused or resumed message.
        if (oldCallDTO.isExternalRecordingPaused != newCallDTO.isExternalRecordingPaused) {
            diffBundle.putBoolean(
                "externalRecordingPaused",
                newCallDTO.isExternalRecordingPaused
            )
        }

        // The comparison ignores order, because it uses an intersection. Old [a,b] against new
        // [b,a] keeps both items, so the sizes match and nothing is stored. Old [a,b] against new
        // [b,c] keeps only [b], size 1 instead of 2, so the new ids are stored.
        if (oldCallDTO.getDeviceIds() != null && newCallDTO.getDeviceIds() != null) {
            val intersection = ArrayList<String>(newCallDTO.getDeviceIds())
            intersection.retainAll(oldCallDTO.getDeviceIds() as Collection<String>)

            val deviceIdsChanged =
                intersection.size != (oldCallDTO.getDeviceIds()?.size ?: 0) || intersection.size != (newCallDTO.getDeviceIds()?.size
                    ?: 0)

            if (deviceIdsChanged) {
                diffBundle.putStringArrayList(
                    "deviceIds",
                    newCallDTO.getDeviceIds() as ArrayList<String>?
                )
            }
        } else if (oldCallDTO.getDeviceIds() == null && newCallDTO.getDeviceIds() != null || oldCallDTO.getDeviceIds() != null && newCallDTO.getDeviceIds() == null) {
            diffBundle.putStringArrayList(
                "deviceIds",
                newCallDTO.getDeviceIds() as ArrayList<String>?
            )
        }

        // Uses the same order-insensitive check as the device ids; a change here lets the row test
        // for the discarded message.
        if (oldCallDTO.getActions() != null && newCallDTO.getActions() != null) {
            val intersection = ArrayList(newCallDTO.getActions())
            intersection.retainAll(oldCallDTO.getActions())
            val actionsChanged =
                intersection.size != oldCallDTO.getActions().size || intersection.size != newCallDTO.getActions().size

            if (actionsChanged) {
                diffBundle.putParcelableArrayList(
                    "actions",
                    newCallDTO.getActions() as ArrayList<ActionDTO>?
                )
            }
        } else if (oldCallDTO.getActions() == null && newCallDTO.getActions() != null || oldCallDTO.getActions() != null && newCallDTO.getActions() == null) {
            diffBundle.putParcelableArrayList(
                "actions",
                newCallDTO.getActions() as ArrayList<ActionDTO>?
            )
        }

        // Compares the parties with equals. On a difference, the whole party is stored, plus
        // separate keys for the changed number or name.
        if (oldCallDTO.getRemoteParty() != newCallDTO.getRemoteParty()) {
            diffBundle.putParcelable("remoteParty", newCallDTO.getRemoteParty())

            if (!TextUtils.equals(
                    oldCallDTO.getRemoteParty().getDisplayNumber(),
                    newCallDTO.getRemoteParty().getDisplayNumber()
                )
            ) {
                diffBundle.putString(
                    "calledNumber",
                    newCallDTO.getRemoteParty().getDisplayNumber()
                )
            }

            if (!TextUtils.equals(
                    oldCallDTO.getRemoteParty().getDisplayName(),
                    newCallDTO.getRemoteParty().getDisplayName()
                )
            ) {
                diffBundle.putString(
                    "displayName",
                    newCallDTO.getRemoteParty().getDisplayName()
                )
            }
        }

        if (oldCallDTO.timestamp != newCallDTO.timestamp) {
            // The timestamp is stored as a Serializable under recordingStartAt.
            diffBundle.putSerializable("recordingStartAt", newCallDTO.getTimestamp())
        }

        if (oldCallDTO.isRecordable != newCallDTO.isRecordable) {
            diffBundle.putBoolean("recordable", newCallDTO.isRecordable)
        }

        return diffBundle
    }

    /**
     * sameByCallId holds only when both ids are "header", so header rows always compare as
     * unchanged. Any other call counts as unchanged only through sameByObj.
     */
    private fun isSameCall(oldInner: CTICallDTO?, newInner: CTICallDTO?): Boolean {
        val sameByCallId =
            oldInner != null && newInner != null && TextUtils.equals(
                oldInner.callId,
                "header"
            ) && TextUtils.equals(
                newInner.callId,
                "header"
            ) && TextUtils.equals(
                oldInner.callId,
                newInner.callId
            )
        // Relies on CTICallDTO.equals, so a new object for the same call that does not compare
        // equal counts as changed and leads to getChangePayload.
        var sameByObj = oldInner != null && oldInner == newInner
        return sameByCallId || sameByObj
    }
}
