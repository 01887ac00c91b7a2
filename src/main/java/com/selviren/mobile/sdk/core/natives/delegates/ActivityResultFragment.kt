/*
 * Runs one activity-for-result round trip per fragment instance. The listener and intent are set
 * before the fragment is added. onCreate starts the intent and reports the start. onActivityResult
 * removes the fragment before passing the result on. A failed start also removes the fragment and
 * reports the exception's message.
 */
package com.selviren.mobile.sdk.core.natives.delegates

import android.app.Fragment
import android.content.Intent
import android.os.Bundle

/**
 * Headless fragment added to the merchant's Activity: it starts its intent for result and hands the
 * result to its listener, then removes itself. Being a platform fragment, it works on any Activity.
 */
@Suppress("DEPRECATION")
internal class ActivityResultFragment : Fragment() {

    interface ActivityResultFragmentListener {
        fun onActivityResult(resultCode: Int, intent: Intent?)
        fun onActivityResultFailure(description: String?)
        fun onStartedActivityForResult()
    }

    var listener: ActivityResultFragmentListener? = null
    var intent: Intent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept across configuration changes, so the result still reaches the listener.
        retainInstance = true
        try {
            // Any Throwable raised while starting, such as when no activity matches, takes the
            // failure path instead of crashing the host.
            startActivityForResult(intent, REQUEST_CODE)
            listener?.onStartedActivityForResult()
        } catch (t: Throwable) {
            remove()
            listener?.onActivityResultFailure(t.message)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for other request codes are ignored, so the fragment stays attached until its
        // own result arrives.
        if (requestCode != REQUEST_CODE) return
        remove()
        listener?.onActivityResult(resultCode, data)
    }

    private fun remove() {
        fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
    }

    companion object {
        const val TAG = "selviren_activity_result_fragment"
        private const val REQUEST_CODE = 0x5E1
    }
}
