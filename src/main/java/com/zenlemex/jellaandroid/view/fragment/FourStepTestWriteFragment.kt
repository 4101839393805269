/*
 * Runs a two-stage writing test for one FourStep. A drawing child fragment is shown first. When a
 * confirm event arrives, its canvas bitmaps are saved as PNG temp files on an IO thread, the files
 * are uploaded in the background, and the second child is shown with their names. A rewrite event
 * puts a fresh first child back in place. Both events come over the default EventBus, which is
 * registered in onViewCreated and unregistered in onDestroyView, and the status argument picks the
 * upload endpoint.
 */
package com.zenlemex.jellaandroid.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.app.FourStepStatus
import com.zenlemex.jellaandroid.model.app.ProgressViewOperation
import com.zenlemex.jellaandroid.model.backend.FourStep
import com.zenlemex.jellaandroid.model.event.ReWriteButtonClick
import com.zenlemex.jellaandroid.model.event.WriteConfirmButtonClick
import com.zenlemex.jellaandroid.utils.Tools

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import retrofit2.Response

class FourStepTestWriteFragment : BaseFragment() {

    /**
     * These four fields are filled from the arguments bundle in onCreateView. The force-unwraps
     * there throw if the fragment has no arguments or lacks the step or status, so build it
     * through newInstance.
     */
    private lateinit var fourStep: FourStep
    private lateinit var fourStepStatus: FourStepStatus
    private var position: Int = 0
    private var isLast: Boolean = false

    /**
     * This is reassigned on every setupFragment1 call, so the confirm handler always reads bitmaps
     * from the child that was shown most recently.
     */
    private lateinit var fourStepTestWrite1Fragment: FourStepTestWrite1Fragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fourStep = arguments?.getParcelable(EXTRA_FOUR_STEP)!!
        // The status travels as its enum name, so a name that is not a FourStepStatus constant
        // makes valueOf throw IllegalArgumentException.
        fourStepStatus = FourStepStatus.valueOf(arguments?.getString(EXTRA_STATUS)!!)
        position = arguments?.getInt(EXTRA_POSITION)!!
        isLast = arguments?.getBoolean(IS_LAST)!!
        return inflater.inflate(R.layout.fragment_four_step_test_write, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupFragment1()
        // Registering after setupFragment1 means a confirm event cannot arrive before
        // fourStepTestWrite1Fragment is initialised.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        // This clears the PNG temp files created by confirmButtonOnClick once the view goes away.
        appComponent().fileManager().removeImageTempFiles()
        super.onDestroyView()
    }

    @Subscribe
    fun onEvent(event: WriteConfirmButtonClick) {
        confirmButtonOnClick()
    }

    @Subscribe
    fun onEvent(event: ReWriteButtonClick) {
        setupFragment1()
    }

    private fun setupFragment1() {
        fourStepTestWrite1Fragment = FourStepTestWrite1Fragment.newInstance(fourStep, position)
        // commitAllowingStateLoss lets the swap run even after the activity has saved its state,
        // at the cost that the change may be lost on restore.
        activity!!.supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, fourStepTestWrite1Fragment)
                .commitAllowingStateLoss()
    }

    /**
     * Only the bare file names, not full paths, are handed to the second child.
     */
    private fun setupFragment2(files: ArrayList<File>) {
        val file_names = ArrayList<String>()
        for (file in files) {
            file_names.add(file.name)
        }
        activity!!.supportFragmentManager.beginTransaction()
                .replace(
                        R.id.fragmentContainer,
                        FourStepTestWrite2Fragment.newInstance(fourStep, fourStepStatus, isLast, file_names)
                )
                .commitAllowingStateLoss()
    }

    /**
     * The callable writes one temp file per canvas bitmap, in order, so three bitmaps give three
     * files. Progress is shown and touch is disabled on subscribe, and both are restored on
     * terminate, after either success or error.
     */
    private fun confirmButtonOnClick() {
        var disposable: Disposable? = null
        disposable = Observable
                .fromCallable {
                    val files = ArrayList<File>()
                    // getCanvasBitmaps is called here on an IO thread, not on the main thread.
                    for (bitmap in fourStepTestWrite1Fragment.getCanvasBitmaps()) {
                        val file = appComponent().fileManager().createImagePngTempFile()
                        Tools.convertBitmapToFile(bitmap, file)
                        files.add(file)
                    }
                    return@fromCallable files
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    EventBus.getDefault().post(ProgressViewOperation.show)
                    enableTouch(false)
                }
                .doOnTerminate {
                    EventBus.getDefault().post(ProgressViewOperation.gone)
                    enableTouch(true)
                }
                .subscribe(
                        { files ->
                            postVerification(files)
                            // The upload runs on its own and is not awaited, so the second child
                            // appears whatever the upload result turns out to be.
                            setupFragment2(files!!)
                        },
                        { error ->
                            logE(error)
                            // On failure the first child stays in place, so the user can confirm
                            // again.
                            toastShort(error)
                        },
                        {
                            disposable?.dispose()
                        }
                ).also { disposables.add(it) }
    }

    /**
     * Sends the step id and every file under the "images[]" field to one of three endpoints.
     * Observation and imitation map to their own endpoints, and verification maps to the
     * demonstration endpoint. Any other status throws before a request is made, and because this
     * runs before setupFragment2, the second child is then not shown. The response body is
     * ignored, and errors are only logged.
     */
    private fun postVerification(files: ArrayList<File>) {
        var disposable: Disposable? = null
        val stepField = Tools.generateMultipartField(fourStep.id)
        val imagesField = Tools.generateMultipartFileArray("images[]", files)
        val request: Observable<Response<Void>> = when (fourStepStatus) {
            FourStepStatus.obervation -> {
                appComponent().apiService().postObservationVerificationV2(
                        stepField, null, imagesField, null
                )
            }
            FourStepStatus.imitation -> {
                appComponent().apiService().postImitationVerificationV2(
                        stepField, null, imagesField, null
                )
            }
            FourStepStatus.verification -> {
                appComponent().apiService().postDemonstrationVerificationV2(
                        stepField, null, imagesField, null
                )
            }
            else -> throw Exception()
        }
        disposable = request
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(
                        { response ->
                            // Do nothing
                        },
                        { error ->
                            logE(error)
                        },
                        {
                            disposable?.dispose()
                        }
                )
    }

    companion object {
        private const val EXTRA_FOUR_STEP = "EXTRA_FOUR_STEP"
        private const val EXTRA_STATUS = "EXTRA_STATUS"
        private const val EXTRA_POSITION = "EXTRA_POSITION"
        private const val IS_LAST = "IS_LAST"

        /**
         * Packs the arguments that onCreateView unpacks. The status is stored by name and restored
         * with valueOf.
         */
        fun newInstance(fourStep: FourStep, fourStepStatus: FourStepStatus, position: Int, isLast: Boolean): FourStepTestWriteFragment {
            val fragment = FourStepTestWriteFragment()
            val args = Bundle()
            args.putParcelable(EXTRA_FOUR_STEP, fourStep)
            args.putString(EXTRA_STATUS, fourStepStatus.name)
            args.putInt(EXTRA_POSITION, position)
            args.putBoolean(IS_LAST, isLast)
            fragment.arguments = args
            return fragment
        }
    }
}
