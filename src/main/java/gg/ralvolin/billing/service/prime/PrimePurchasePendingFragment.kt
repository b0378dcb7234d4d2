/*
 * Shows a countdown while a Prime purchase is pending. The remaining time is measured from the
 * activity's primePollStartedAt against a ten-minute window, so a recreated fragment resumes from
 * the correct point. A CountDownTimer updates the ring and the "m : ss" text once a second and is
 * cancelled when the view is destroyed. The back icon and the continue button both cancel the
 * pending flow on the activity and then pop this fragment off the back stack.
 */
package gg.ralvolin.billing.service.prime

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.android.material.progressindicator.CircularProgressIndicator

import gg.ralvolin.billing.service.PurchaseActivity
import gg.ralvolin.billing.service.R

class PrimePurchasePendingFragment : Fragment() {

    private var timer: CountDownTimer? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_prime_purchase_pending, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without a PurchaseActivity host, no listeners are set and the countdown never starts.
        val activity = getActivity() as? PurchaseActivity ?: return

        view.findViewById<View>(R.id.ivBackIcon).setOnClickListener {
            exitPending()
        }
        view.findViewById<View>(R.id.btn_continue_without_prime).setOnClickListener {
            exitPending()
        }

        val progressBar = view.findViewById<CircularProgressIndicator>(R.id.progressBar)
        progressBar.max = MAX_SECONDS

        val startTime = activity.primePollStartedAt

        // Clamped so a start time in the future cannot lengthen the window. Started 240,000 ms ago
        // leaves 360,000 ms, so the ring begins near 360 of 600.
        val elapsedTime = (System.currentTimeMillis() - startTime).coerceAtLeast(0)

        // Past ten minutes this is 0, and the timer finishes straight away, showing "0 : 00".
        val remainingMillis = (TIMEOUT_MS - elapsedTime).coerceAtLeast(0)
        startCountdown(
            root = view,
            ring = progressBar,
            remainingMs = remainingMillis
        )
    }

    private fun startCountdown(
        root: View,
        ring: CircularProgressIndicator,
        remainingMs: Long
    ) {
        val time = root.findViewById<TextView>(R.id.time)

        // Cancelling any earlier timer keeps a single timer writing to these views.
        timer?.cancel()
        timer = object : CountDownTimer(remainingMs, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division floors, so 359,400 ms gives 359 s and shows "5 : 59".
                val secondsLeft = (millisUntilFinished / 1000).toInt()
                val minutes = secondsLeft / 60
                val seconds = secondsLeft % 60

                time.text = String.format("%d : %02d", minutes, seconds)

                ring.progress = secondsLeft
            }

            override fun onFinish() {
                ring.progress = 0
                time.text = "0 : 00"
            }
        }
        timer?.start()
    }

    private fun exitPending() {
        val activity = getActivity() as? PurchaseActivity
        activity?.cancelPrimePendingFlow()
        parentFragmentManager.popBackStack()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        timer?.cancel()
    }

    companion object {
        const val TAG = "PrimePurchasePendingFragment"
        const val BACKSTACK_ID = "PrimePurchasePending"
        private const val TIMEOUT_MS = 600000L // 10 mins
        /**
         * Equals TIMEOUT_MS in seconds, so the ring's progress is simply the number of seconds
         * left.
         */
        private const val MAX_SECONDS = 600

        @JvmStatic
        fun newInstance() = PrimePurchasePendingFragment()
    }
}
