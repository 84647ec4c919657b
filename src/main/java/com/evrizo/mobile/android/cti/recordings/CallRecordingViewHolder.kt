/*
 * Binds one CTI call into a data-bound row with recording controls, a recording timer and a status
 * line. The adapter calls bindCall with a null bundle for a full bind or with a diff payload.
 * bindCall cancels the avatar load when the call id changes, shows a short-lived message built
 * from the payload, then rebinds the layout and posts a timer refresh. The public getters work out
 * icons, texts and flags from the call's recordingActions, and bindCall hands the holder to the
 * binding as its presenter. The toggle methods send the matching action through CallViewModel.
 * statusText is shared state: it overrides the save hint until UpdateInfoRunnable clears it 4000
 * ms later. Holders built with the view-only constructor have no binding, view model or listener,
 * so only holders from the binding constructor may be bound or toggled.
 */
package com.evrizo.mobile.android.cti.recordings

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.evrizo.mobile.android.EvrizoApplication
import com.evrizo.mobile.android.R
import com.evrizo.mobile.android.SimpleCallback
import com.evrizo.mobile.android.calls.recording.ui.CallRecordingListener
import com.evrizo.mobile.android.contacts2.ContactsLoader
import com.evrizo.mobile.android.databinding.CallRecordingItemBinding2
import com.evrizo.mobile.android.rx.services.cti.model.ActionDTO.ActionType
import com.evrizo.mobile.android.rx.services.cti.model.CTICallDTO
import com.evrizo.mobile.android.ui.WeakDrawableSpan
import com.evrizo.mobile.android.ui.fragments.CallViewModel
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Row of one ongoing CTI call with its recording controls (start/stop, pause/resume,
 * save/discard), a recording timer and a status line that shows the outcome of the last action
 * for a few seconds before the save hint comes back. Header rows use the plain view constructor.
 */
open class CallRecordingViewHolder : RecyclerView.ViewHolder {

    /**
     * Set only by the binding constructor; reading it on a header holder throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var ctiBinding: CallRecordingItemBinding2
    private var viewModel: CallViewModel? = null
    private var listener: CallRecordingListener? = null
    private var call: CTICallDTO? = null
    /**
     * A non-empty value is a short-lived message that getDisplayText shows instead of the save or
     * discard hint.
     */
    private var statusText: CharSequence = ""
    /**
     * Mirrors whether callTimer was started, so updateCallTimer calls start or stop only when the
     * running state changes.
     */
    private var timerRunning = false
    /**
     * Bound to the main looper, so the delayed status reset touches views on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Holds the avatar subscriptions of the call now bound, so they can be disposed when the row
     * switches to another call.
     */
    private val disposables = CompositeDisposable()
    private val updateInfo = UpdateInfoRunnable()
    private val refresh = RefreshRunnable()

    constructor(itemView: View) : super(itemView)

    constructor(binding: CallRecordingItemBinding2, viewModel: CallViewModel, listener: CallRecordingListener?) : super(binding.root) {
        this.ctiBinding = binding
        this.viewModel = viewModel
        this.listener = listener
    }

    /** A full bind without a payload; with one, only the changed fields are taken over. */
    fun bindCall(callDto: CTICallDTO, bundle: Bundle?) {
        // True on the first bind or when the callId differs; TextUtils.equals treats two null ids
        // as equal, so both null counts as the same call.
        val changed = call == null || !TextUtils.equals(call?.callId, callDto.callId)
        call = callDto
        if (changed) {
            // Disposes any photo load still pending for the previous call, so its bitmap cannot
            // replace the new call's avatar.
            disposables.clear()
            loadAvatar(callDto.remoteParty?.partyId)
        }
        if (bundle != null) {
            // If the payload yields no message, statusText becomes empty, and an earlier message
            // stops overriding the hint before its 4000 ms run out.
            statusText = buildStatusMessage(bundle)
            if (statusText.isNotEmpty()) {
                ctiBinding.durationText.text = statusText
                // Removing first leaves only one pending reset, so the 4000 ms window restarts
                // from the latest message.
                handler.removeCallbacks(updateInfo)
                handler.postDelayed(updateInfo, 4000)
            }
        } else {
            // A full bind drops any short-lived message.
            statusText = ""
        }
        ctiBinding.setCallDto(callDto)
        ctiBinding.setPresenter(this)
        // Applies the binding now rather than on the next frame, so the row already shows the new
        // call when the timer refresh runs.
        ctiBinding.executePendingBindings()
        // Queued on the timer view instead of run inline, so updateCallTimer runs after this bind
        // returns, on the main thread.
        ctiBinding.callTimer.post(refresh)
    }

    private fun has(vararg types: ActionType): Boolean {
        // With no call, or no action list, every action counts as absent.
        val actions = call?.recordingActions ?: return false
        return types.any { actions.contains(it) }
    }

    private fun buildStatusMessage(bundle: Bundle): CharSequence {
        val app = EvrizoApplication.getInstance()
        return when {
            // The diff puts this key in only when the paused flag changed: true gives the paused
            // text, false the resumed text. This branch is checked first, so it wins when the
            // actions key is also present.
            bundle.containsKey("externalRecordingPaused") ->
                app.getString(if (bundle.getBoolean("externalRecordingPaused")) R.string.call_recording_is_paused else R.string.call_recording_resumed)
            // Shows the discarded text when the action list changed, neither save nor discard is
            // offered any more, and the recording is not external.
            bundle.containsKey("actions") && !has(ActionType.SAVE_REC, ActionType.DISCARD_REC) && call?.isExternalRecording == false ->
                app.getString(R.string.call_recording_discarded)
            else -> ""
        }
    }

    private fun buildStatusText(): CharSequence {
        // Spannable so that an icon can sit inline after the save hint.
        val builder = SpannableStringBuilder()
        if (has(ActionType.SAVE_REC)) {
            builder.append(EvrizoApplication.getInstance().getString(R.string.press_to_save_call_recording))
                .append(' ')
                .append(" ", WeakDrawableSpan(itemView.context, R.drawable.ic_content_save_rec_small), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else if (has(ActionType.DISCARD_REC)) {
            builder.append(EvrizoApplication.getInstance().getString(R.string.call_recording_will_be_saved))
        }
        // Empty when neither save nor discard is offered.
        return builder
    }

    /** The timer shows the recorded time and stands still while the recording is paused. */
    private fun updateCallTimer() {
        val current = call ?: return
        // The durations are in seconds; an external recording uses its own counter.
        val seconds = if (current.isExternalRecording) current.externalRecordingDuration else current.recordingDuration
        // The timer counts up from base, so base is set that many seconds in the past. A 75-second
        // recording puts base 75000 ms back, and the timer reads 1:15. The base is reset on every
        // refresh, so it follows the server's duration even while stopped.
        ctiBinding.callTimer.base = SystemClock.elapsedRealtime() - seconds * 1000L
        // A paused external recording freezes the timer even though isRecording is still true.
        val running = current.isRecording && !current.isExternalRecordingPaused
        if (running && !timerRunning) {
            ctiBinding.callTimer.start()
        } else if (!running && timerRunning) {
            ctiBinding.callTimer.stop()
        }
        timerRunning = running
    }

    private fun loadAvatar(partyId: String?) {
        // Empty ids, and ids containing "internal", get the default avatar without a contact
        // lookup.
        if (TextUtils.isEmpty(partyId) || partyId!!.contains("internal")) {
            ctiBinding.photoView.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_avatar))
            return
        }
        // The photo is loaded on the io scheduler and delivered on the main thread, where the
        // image view may be touched.
        ContactsLoader.loadContactPhoto(itemView.context, partyId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Bitmap> {
                override fun onSubscribe(d: Disposable) {
                    // Kept so that bindCall can dispose the load when the row moves to another
                    // call.
                    disposables.add(d)
                }

                override fun onNext(bitmap: Bitmap) {
                    ctiBinding.photoView.setImageBitmap(bitmap)
                }

                // A failed or missing photo falls back to the default avatar.
                override fun onError(e: Throwable) {
                    ctiBinding.photoView.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_avatar))
                }

                override fun onComplete() {
                }
            })
    }

    /** Sends the action; the button stays disabled until the list refreshes or the action fails. */
    private fun send(action: ActionType, button: ImageView) {
        // On a header holder, or before any bind, nothing is sent and the button stays as it was.
        val current = call ?: return
        val model = viewModel ?: return
        // Dimming and disabling blocks repeat taps while the request is pending.
        button.isEnabled = false
        button.alpha = 0.5f
        model.sendRecordingAction(current, action, object : SimpleCallback {
            override fun onSuccess() {
                // Success only tells the listener; the new state arrives later through a list
                // update and rebind.
                listener?.onActionSucceeded()
            }

            override fun onFailure() {
                button.isEnabled = true
                button.alpha = 1.0f
                // A failure shows the error text for the same 4000 ms as payload messages, then
                // the hint returns.
                statusText = EvrizoApplication.getInstance().getString(R.string.call_recording_error)
                ctiBinding.durationText.text = statusText
                handler.removeCallbacks(updateInfo)
                handler.postDelayed(updateInfo, 4000)
            }
        })
    }

    private fun icon(id: Int): Drawable? = ContextCompat.getDrawable(itemView.context, id)

    fun getRemoteNumber(): String? {
        // Returns an empty string when there is no call or remote party; the display name wins
        // over the number.
        val party = call?.remoteParty ?: return ""
        return if (!TextUtils.isEmpty(party.displayName)) party.displayName else party.displayNumber
    }

    /** The number under the name; empty when the name already is the number. */
    fun getPartyNumber(): String? {
        val party = call?.remoteParty ?: return ""
        return if (!TextUtils.isEmpty(party.displayName)) party.displayNumber else ""
    }

    /**
     * True only when the party has both a display name and a number to show beneath it.
     */
    fun hasInfoText(): Boolean = !TextUtils.isEmpty(getPartyNumber())

    fun getDisplayText(): CharSequence = if (statusText.isNotEmpty()) statusText else buildStatusText()

    fun hasPauseResumeAction(): Boolean = has(ActionType.PAUSE_REC, ActionType.RESUME_REC)

    fun hasSaveOrDiscardAction(): Boolean = has(ActionType.SAVE_REC, ActionType.DISCARD_REC)

    fun isRecordingPending(): Boolean = has(ActionType.START_REC, ActionType.STOP_REC)

    /**
     * Shows the resume icon when RESUME_REC is offered, otherwise the pause icon.
     */
    fun getPauseResumeIcon(): Drawable? = icon(if (has(ActionType.RESUME_REC)) R.drawable.ic_content_resume_rec else R.drawable.ic_content_pause_rec)

    fun getSaveDeleteIcon(): Drawable? = icon(if (has(ActionType.DISCARD_REC)) R.drawable.ic_content_discard_rec else R.drawable.ic_content_save_rec)

    fun getStartStopIcon(): Drawable? = icon(if (has(ActionType.STOP_REC)) R.drawable.ic_content_recording else R.drawable.voip_control_rec)

    fun toggleStartStop() {
        // Sends STOP_REC when it is offered and START_REC in every other case. The button passed
        // in is the one disabled while the request is pending.
        send(if (has(ActionType.STOP_REC)) ActionType.STOP_REC else ActionType.START_REC, ctiBinding.playIcon)
    }

    fun togglePauseResume() {
        send(if (has(ActionType.RESUME_REC)) ActionType.RESUME_REC else ActionType.PAUSE_REC, ctiBinding.recordingIcon)
    }

    fun saveOrDiscard() {
        send(if (has(ActionType.DISCARD_REC)) ActionType.DISCARD_REC else ActionType.SAVE_REC, ctiBinding.stopIcon)
    }

    /**
     * Runs 4000 ms after a message is shown. It clears the override and writes the hint straight
     * into durationText without rebinding.
     */
    private inner class UpdateInfoRunnable : Runnable {
        override fun run() {
            statusText = ""
            ctiBinding.durationText.text = buildStatusText()
        }
    }

    /**
     * Posted by bindCall to the timer view, so the timer is synced after each bind.
     */
    private inner class RefreshRunnable : Runnable {
        override fun run() {
            updateCallTimer()
        }
    }

}
