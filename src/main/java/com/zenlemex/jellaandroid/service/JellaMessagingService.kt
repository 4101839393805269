/*
 * Receives Firebase Cloud Messaging callbacks, storing each new registration token and turning
 * data messages into system notifications that open MainActivity. onMessageReceived reads four
 * string keys from the data payload and, once all are non-empty, dispatches on the event value. A
 * WordChallenge event builds its intent straight from the decoded JSON and notifies at once.
 * ImitationStep and ReviewStep events first load the course, chapter model and section over the
 * API service in parallel and notify only when all three arrive. Every notifying path ends in
 * sendNotification, which wraps the intent in a PendingIntent and posts it under a fixed id.
 */
package com.zenlemex.jellaandroid.service

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat
import com.zenlemex.jellaandroid.JellaApp
import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.dagger.AppComponent
import com.zenlemex.jellaandroid.model.app.ImitationStepTemporary
import com.zenlemex.jellaandroid.model.app.ReviewStepTemporary
import com.zenlemex.jellaandroid.model.backend.ChapterModel
import com.zenlemex.jellaandroid.model.backend.Course
import com.zenlemex.jellaandroid.model.backend.ImitationStep
import com.zenlemex.jellaandroid.model.backend.ReviewStep
import com.zenlemex.jellaandroid.model.backend.Section
import com.zenlemex.jellaandroid.model.backend.WordChallengeStep
import com.zenlemex.jellaandroid.utils.Tools
import com.zenlemex.jellaandroid.view.activity.MainActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers

@SuppressLint("MissingPermission", "CheckResult", "HardwareIds")
class JellaMessagingService : FirebaseMessagingService() {
    /**
     * Fixed notification ids: posting again under the same id replaces the notification already
     * shown rather than adding another one.
     */
    val ImitationStepNotificationId = 98216
    /**
     * Used by both the ReviewStep and WordChallenge paths, so a notification from either replaces
     * one from the other.
     */
    val ReviewStepNotificationId = 98215

    /**
     * Reaches the dependency graph through the application object, which must be a JellaApp or the
     * cast throws.
     */
    fun appComponent(): AppComponent {
        return (application as JellaApp).component
    }

    /**
     * The token may be null; a null token is not stored.
     */
    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        appComponent().jellaSp().common.setFcmToken(token)
    }

    /**
     * Only the data payload is read; a message with an empty data map does nothing beyond the
     * sender log line.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        Tools.logD("From: " + remoteMessage.from);

        val data = remoteMessage.data
        if (data.isNotEmpty()) {
            // Each missing key is logged and replaced by an empty string, so getValue is only
            // called for keys known to be present.
            val event: String = if (data.containsKey("event")) data.getValue("event") else {
                Tools.logE("event is empty")
                ""
            }
            val title: String = if (data.containsKey("title")) data.getValue("title") else {
                Tools.logE("title is empty")
                ""
            }
            val body: String = if (data.containsKey("body")) data.getValue("body") else {
                Tools.logE("body is empty")
                ""
            }
            val jsonData: String = if (data.containsKey("jsonData")) data.getValue("jsonData") else {
                Tools.logE("jsonData is empty")
                ""
            }

            // All four values must be non-empty; for example, a ReviewStep event with no body key
            // posts nothing, though its entries are still logged below. Events other than the
            // three listed fall through the when without effect.
            if (event.isNotEmpty() &&
                    title.isNotEmpty() &&
                    body.isNotEmpty() &&
                    jsonData.isNotEmpty()) {
                when (event) {
                    "WordChallenge" -> {
                        val wordChallengeStep = Gson().fromJson(jsonData, WordChallengeStep::class.java)
                        // The target language comes directly from the payload, so no network call
                        // is needed before notifying.
                        val intent = MainActivity.createIntentFromPushWordChallenge(this, wordChallengeStep.language)
                        // With CLEAR_TOP, any activities above an existing MainActivity in the
                        // task are finished before this intent reaches it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        sendNotification(ReviewStepNotificationId, title, body, intent)
                    }
                    "ImitationStep" -> {
                        val imitationStep: ImitationStep = Gson().fromJson(jsonData, ImitationStep::class.java)
                        fetchImitationStepTemporary(title, body, imitationStep)
                    }
                    "ReviewStep" -> {
                        val reviewStep: ReviewStep = Gson().fromJson(jsonData, ReviewStep::class.java)
                        fetchReviewStepTemporary(title, body, reviewStep)
                    }
                }
            }

            // Logging runs for every non-empty payload, whether or not a notification was posted.
            for (entry in data.entries) {
                Tools.logD("Key: " + entry.key + " Value:" + entry.value)
            }
        }
    }

    /**
     * Builds the notification and posts it through NotificationManager, using the platform builder
     * with a channel on Android O and later and the support-library builder below that, with the
     * same icons, accent color, text and auto-cancel on both.
     */
    private fun sendNotification(notificationId: Int,
                                 title: String,
                                 body: String,
                                 intent: Intent) {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The request code is the current time in milliseconds truncated to Int, so successive
        // notifications get different codes and their PendingIntents, carrying different extras,
        // do not overwrite each other; FLAG_ONE_SHOT lets each be sent once.
        val pendingIntent = PendingIntent.getActivity(this,
                System.currentTimeMillis().toInt(),
                intent,
                PendingIntent.FLAG_ONE_SHOT)
        val notification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                    getString(R.string.default_notification_channel_id),
                    getString(R.string.default_notification_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.enableLights(true)
            notificationChannel.enableVibration(true)
            // Channels are required from API 26; creating one whose id already exists does not
            // reset it, so repeating this on every notification leaves the existing channel in
            // place.
            manager.createNotificationChannel(notificationChannel)
            Notification.Builder(this, getString(R.string.default_notification_channel_id))
                    .setSmallIcon(R.drawable.ic_stat_ic_notification_small)
                    .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_stat_ic_notification))
                    .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .build()
        } else {
            // Below API 26 the support builder ignores the channel id passed here.
            NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
                    .setSmallIcon(R.drawable.ic_stat_ic_notification_small)
                    .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_stat_ic_notification))
                    .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .build()
        }

        manager.notify(notificationId, notification)
    }

    private fun fetchImitationStepTemporary(title: String, body: String, imitationStep: ImitationStep) {
        var disposable: Disposable? = null
        // zip waits for one item from each of the three requests and combines them in argument
        // order into an ImitationStepTemporary; the chapter model is fetched by course id. If any
        // request fails, the error handler only logs it and no notification is posted. Both
        // subscription and observation use the io scheduler, so the notification is built on a
        // background thread.
        disposable = Observable
                .zip<Course, ChapterModel, Section, ImitationStepTemporary>(
                        appComponent().apiService().getCourse(imitationStep.courseId),
                        appComponent().apiService().getChapterModel(imitationStep.courseId),
                        appComponent().apiService().getSection(imitationStep.sectionId),
                        Function3 { course, chapterModel: ChapterModel, section: Section -> ImitationStepTemporary(course, chapterModel, section) }
                ).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(
                        { imitationStepTemporary: ImitationStepTemporary ->
                            val intent = MainActivity.createIntentFromPushImitation(this, imitationStepTemporary, imitationStepTemporary.course.language)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            sendNotification(ImitationStepNotificationId, title, body, intent)
                        },
                        { error: Throwable ->
                            Tools.logE(error)
                        },
                        {
                            // The variable is read inside the callback, after subscribe has
                            // returned and assigned it, because the work runs asynchronously on
                            // the io scheduler.
                            disposable?.dispose()
                        }
                )
    }

    /**
     * Follows the same zip, scheduling and error path as fetchImitationStepTemporary but builds a
     * ReviewStepTemporary and a review intent, posting under the review id.
     */
    private fun fetchReviewStepTemporary(title: String, body: String, reviewStep: ReviewStep) {
        var disposable: Disposable? = null
        disposable = Observable.zip<Course, ChapterModel, Section, ReviewStepTemporary>(
                appComponent().apiService().getCourse(reviewStep.courseId),
                appComponent().apiService().getChapterModel(reviewStep.courseId),
                appComponent().apiService().getSection(reviewStep.sectionId),
                Function3 { course, chapterModel: ChapterModel, section: Section -> ReviewStepTemporary(course, chapterModel, section) }
        ).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(
                        { reviewStepTemporary: ReviewStepTemporary ->
                            val intent = MainActivity.createIntentFromPushReview(this, reviewStepTemporary, reviewStepTemporary.course.language)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            sendNotification(ReviewStepNotificationId, title, body, intent)
                        },
                        { error: Throwable ->
                            Tools.logE(error)
                        },
                        {
                            disposable?.dispose()
                        }
                )
    }
}
