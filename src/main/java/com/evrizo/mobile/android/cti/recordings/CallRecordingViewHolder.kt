package com.evrizo.mobile.android.cti.recordings

open class CallRecordingViewHolder {

    private inner class UpdateInfoRunnable : Runnable {
        override fun run() {
            // Runs on the view holder's handler to refresh the recording status line from current
            // state.
            ctiBinding.recodingInfoTv.text = buildStatusText()
        }
    }

    private inner class RefreshRunnable : Runnable {
        override fun run() {
            updateCallTimer()
        }
    }

}
