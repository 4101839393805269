/*
 * Records microphone audio into a caller-chosen file in AMR narrowband for a duration given in the
 * start intent. onStartCommand sets up and starts a MediaRecorder and a CountDownTimer whose
 * onFinish stops and releases the recorder and posts CompleteRecord with the file path on the
 * default EventBus. Destroying the service early runs that same onFinish, so an early stop ends
 * the recording the same way a timed one does.
 */
package com.zenlemex.jellaandroid.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.MediaRecorder
import android.os.CountDownTimer
import com.zenlemex.jellaandroid.model.event.CompleteRecord
import com.zenlemex.jellaandroid.utils.Tools
import org.greenrobot.eventbus.EventBus

class RecordAudioService : BaseService() {
    private lateinit var recorder: MediaRecorder
    private var countDownTimer: CountDownTimer? = null
    private lateinit var filePath: String

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            // A missing timer extra reads as 0 ms; the extras are read before the recorder exists,
            // so a null intent fails before there is anything to release.
            val timerDuration = intent!!.getLongExtra(EXTRA_TIMER, 0)
            filePath = intent.getStringExtra(EXTRA_FILE_PATH)

            recorder = MediaRecorder()
            // MediaRecorder requires this order: audio source, output format, output file and
            // encoder, then prepare and start; calling them out of order throws
            // IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC)

            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB)

            recorder.setOutputFile(filePath)
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)

            recorder.prepare()
            recorder.start()

            // Stops the recording once the requested duration has elapsed
            countDownTimer = object : CountDownTimer(timerDuration, timerDuration) {
                override fun onTick(millisUntilFinished: Long) {

                }

                override fun onFinish() {
                    try {
                        recorder.stop()
                        recorder.release()
                    } catch (exception: Exception) {
                        Tools.logE(exception)
                    }

                    EventBus.getDefault().post(CompleteRecord(filePath))
                    countDownTimer = null
                }
            }
            countDownTimer!!.start()
        } catch (exception: Exception) {
            // If setup fails, the error is logged, the recorder let go, and no CompleteRecord is
            // posted.
            Tools.logE(exception)
            if (::recorder.isInitialized) recorder.release()
        }

        // If the process is killed, the system restarts the service and redelivers this intent, so
        // recording starts again with the same path and duration.
        return Service.START_REDELIVER_INTENT
    }

    override fun onDestroy() {
        try {
            // Finishing early stops the recorder and posts CompleteRecord. The timer is cancelled
            // first, and a finished timer is gone, so onFinish runs once per take.
            countDownTimer?.cancel()
            countDownTimer?.onFinish()
        } catch (exception: Exception) {
            Tools.logE(exception)
        }

        super.onDestroy()
    }

    companion object {
        const val EXTRA_TIMER = "EXTRA_TIMER"
        const val EXTRA_FILE_PATH = "EXTRA_FILE_PATH"

        /**
         * The timer is in milliseconds, as CountDownTimer expects.
         */
        fun createStartIntent(context: Context, timer: Long, filePath: String): Intent {
            val intent = Intent(context, RecordAudioService::class.java)
            intent.putExtra(EXTRA_TIMER, timer)
            intent.putExtra(EXTRA_FILE_PATH, filePath)
            return intent
        }

        fun createStopIntent(context: Context): Intent {
            return Intent(context, RecordAudioService::class.java)
        }
    }
}
