/*
 * Shows the signed-in user's profile, lets them edit it and replace their avatar. onCreate loads
 * the current user through the api service into fields that start locked; the app-bar button
 * unlocks them, and a second press validates the values and sends the user and profile patches
 * together. The avatar flow chains three external screens: the camera or an album picker, then a
 * crop editor, then the cropped file is uploaded and shown. cameraUri and croppedFile carry that
 * flow's state between those screens and go through onSaveInstanceState, so a recreated activity
 * can still finish it. Every network call here shows progressView and blocks touch until it
 * terminates.
 */
package com.zenlemex.jellaandroid.view.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.View
import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.backend.Profiles
import com.zenlemex.jellaandroid.model.backend.User
import com.zenlemex.jellaandroid.utils.Tools
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_profile.*
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar

@SuppressLint("CheckResult", "SimpleDateFormat")
class ProfileActivity : BaseActivity() {

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, ProfileActivity::class.java)
        }
    }

    /**
     * Constant names double as wire values: patchProfile sends gender.name, and fetchUser shows
     * the male label only when the server value equals "male", the female label for any other
     * value.
     */
    enum class Gender {
        male,
        female
    }

    /**
     * Request codes that tell the three results apart in onActivityResult.
     */
    private val REQUEST_IMAGE_CAPTURE = 1001
    private val REQUEST_IMAGE_ALBUM = 1002
    private val REQUEST_IMAGE_CROP = 1003
    /**
     * Set when the camera is chosen and read when the capture result arrives, since the photo is
     * written to this Uri rather than returned in the result intent.
     */
    private lateinit var cameraUri: Uri
    /**
     * Where the crop editor writes its output; set in beginCrop before launching it and read in
     * handleCrop.
     */
    private lateinit var croppedFile: File

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        // The camera or crop editor may answer a screen made again while it was in front.
        savedInstanceState?.getParcelable<Uri>("cameraUri")?.let { cameraUri = it }
        savedInstanceState?.getString("croppedFile")?.let { croppedFile = File(it) }

        appBarBackImageView.setOnClickListener { this.onBackPressed() }
        appBarTitleTextView.setText(R.string.profile_title)

        appBarApplyTextView.visibility = View.VISIBLE
        appBarApplyTextView.setOnClickListener {
            // The button's label is the mode: the edit label means the form is locked, so it
            // unlocks; any other label means editing is in progress, so it submits.
            when(appBarApplyTextView.text) {
                getString(R.string.profile_appbar_apply_button_edit) -> {
                    setProfileActionEnable(true)
                }
                else -> {
                    // String.format with "%s" turns each field's Editable into a plain String.
                    val nickName = String.format("%s", nicknameEditText.text)
                    val actualName = String.format("%s", actualNameEditText.text)
                    val address = String.format("%s", addressEditText.text)
                    val birthday = birthdayTextView.text.toString()
                    // Any label other than the male one maps to female, so gender.name is never
                    // empty and the gender check in patchProfile always passes.
                    val gender = if (genderTextView.text.toString() == getString(R.string.profile_gender_male)) Gender.male else Gender.female
                    val phone = String.format("%s", phoneEditText.text)
                    patchProfile(nickName, actualName, address, birthday, gender.name, phone)
                }
            }
        }

        passwordButton.setOnClickListener { startActivity(ProfileResetPasswordActivity.createIntent(this)) }

        avatarCircleImageView.setOnClickListener { showAvatarActionDialog() }
        genderButton.setOnClickListener { showGenderActionDialog() }
        birthdayButton.setOnClickListener { showDateActionDialog(birthdayTextView.text.toString()) }

        // Starts locked with the edit label, which the apply handler depends on.
        setProfileActionEnable(false)

        fetchUser()
    }

    private fun fetchUser() {
        var disposable: Disposable? = null
        // disposable is declared before assignment so the completion callback can dispose the
        // subscription it belongs to.
        disposable = appComponent().apiService()
                .getCurrentUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { _ ->
                    progressView.visibility = View.VISIBLE
                    enableTouch(false)
                }
                .doOnTerminate {
                    // doOnTerminate runs on both completion and error, so the spinner hides and
                    // touch returns either way.
                    progressView.visibility = View.GONE
                    enableTouch(true)
                }
                .subscribe(
                        { res ->
                            emailTextView.text = res.email
                            // The bluemelo value is inserted as a string into the formatted
                            // resource text.
                            zenlemexTextView.text = getString(R.string.profile_zenlemex_placeholder, res.bluemelo.toString())

                            nicknameEditText.setText(res.nickname)
                            actualNameEditText.setText(res.profile.actualName)
                            genderTextView.setText(if (res.profile.gender == Gender.male.name) getString(R.string.profile_gender_male) else getString(R.string.profile_gender_female))
                            birthdayTextView.setText(res.profile.birthday)
                            phoneEditText.setText(res.profile.phone)
                            addressEditText.setText(res.profile.address)

                            // Without an avatar URL the image view keeps whatever it already
                            // shows.
                            res.avatar?.let { loadAvatar(it) }
                        },
                        {
                            logE(it)
                            toastShort(it)
                        },
                        {
                            disposable?.dispose()
                        }
                )
    }

    private fun loadAvatar(url: String) {
        // Shows the placeholder while loading and the default avatar if loading fails.
        val options = RequestOptions()
                .placeholder(R.drawable.ic_placeholder_avatar)
                .error(R.drawable.ic_avatar_default)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        Glide.with(this).load(url).apply(options).into(avatarCircleImageView)
    }

    private fun showAvatarActionDialog() {
        val items = arrayOf(getString(R.string.profile_avatar_action_camera), getString(R.string.profile_avatar_action_album))
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.profile_avatar_action_dialog_title)
                .setItems(items) { _, which ->
                    when (which) {
                        // Camera choice: a temp file from the file manager is exposed as a content
                        // Uri and passed as EXTRA_OUTPUT, so the full-size photo lands there.
                        0 -> {
                            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            val imageFile = appComponent().fileManager().createImageTempFile()
                            cameraUri = appComponent().fileManager().getContentUri(imageFile)
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
                            startActivityForResult(
                                    Intent.createChooser(takePictureIntent, getString(R.string.profile_avatar_action_camera)),
                                    REQUEST_IMAGE_CAPTURE
                            )
                        }
                        1 -> {
                            val pickIntent = Intent()
                            pickIntent.type = "image/*"
                            pickIntent.action = Intent.ACTION_PICK
                            startActivityForResult(
                                    Intent.createChooser(pickIntent, getString(R.string.profile_avatar_action_album)),
                                    REQUEST_IMAGE_ALBUM
                            )
                        }
                    }
                }
        builder.show()
    }

    private fun showGenderActionDialog() {
        val items = arrayOf(getString(R.string.profile_gender_male), getString(R.string.profile_gender_female))
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.profile_gender)
                .setItems(items) { _, which ->
                    genderTextView.setText(items[which])
                }
        builder.show()
    }

    /**
     * Presets the picker from the current text; if that does not parse as yyyy-MM-dd (for example
     * when empty), the exception is printed and the calendar stays at today. "1990-05-17" opens at
     * 17 May 1990, with Calendar.MONTH equal to 4.
     */
    private fun showDateActionDialog(birthday: String) {
        val myCalendar = Calendar.getInstance()
        try {
            myCalendar.time = SimpleDateFormat("yyyy-MM-dd").parse(birthday)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val datePickerDialog = DatePickerDialog(
                this,
                DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                    val yearStr = year.toString()
                    // The picker's months are zero-based; picking 5 March 2001 gives monthOfYear 2
                    // and the text "2001-3-5", unpadded, which the yyyy-MM-dd parse above still
                    // reads back.
                    val monthStr = (monthOfYear + 1).toString()
                    val dayStr = dayOfMonth.toString()
                    birthdayTextView.setText(String.format("%s-%s-%s", yearStr, monthStr, dayStr))
                },
                myCalendar.get(Calendar.YEAR),
                myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)
        )
        datePickerDialog.show()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // isInitialized guards avoid touching unset lateinit fields; the keys must match those
        // read in onCreate.
        if (::cameraUri.isInitialized) outState.putParcelable("cameraUri", cameraUri)
        if (::croppedFile.isInitialized) outState.putString("croppedFile", croppedFile.path)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Cancelled or failed results fall through and are ignored; only OK results move the
        // avatar flow to its next step.
        if (REQUEST_IMAGE_CAPTURE == requestCode && Activity.RESULT_OK == resultCode) {
            // The captured photo is at cameraUri, set before the camera was launched.
            beginCrop(cameraUri)
        } else if (REQUEST_IMAGE_ALBUM == requestCode && Activity.RESULT_OK == resultCode) {
            // For the album, the picked image's Uri comes from the result intent.
            beginCrop(intent?.data)
        } else if (requestCode == REQUEST_IMAGE_CROP && Activity.RESULT_OK == resultCode) {
            handleCrop()
        }
    }

    private fun beginCrop(source: Uri?) {
        // Copies the source into the app's own temp file so the crop editor receives a content Uri
        // the file manager provides; any failure while copying shows an error toast and stops
        // before cropping.
        val imageFile = appComponent().fileManager().createImageTempFile()
        try {
            appComponent().fileManager().writeStreamToFile(contentResolver.openInputStream(source), imageFile)
        } catch (e: Exception) {
            toastShort(R.string.error)
            return
        }
        val intent = Intent("com.android.camera.action.CROP")
        // Read and write grants let the external editor open the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.setDataAndType(appComponent().fileManager().getContentUri(imageFile), "image/*")
        intent.putExtra("crop", "true")
        // A 1:1 aspect ratio and a 500x500 output give a square avatar; return-data false asks for
        // the result in the EXTRA_OUTPUT file rather than a bitmap in the intent.
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", 500)
        intent.putExtra("outputY", 500)
        intent.putExtra("return-data", false)

        // Assigned before launching so onSaveInstanceState can keep it and handleCrop can find the
        // output.
        croppedFile = appComponent().fileManager().createImageTempFile()
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(croppedFile))

        // resolveActivity checks that some app handles the crop action before launching it.
        if (intent.resolveActivity(packageManager) != null) {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.profile_avatar_action_crop)), REQUEST_IMAGE_CROP)
        } else {
            // No crop editor installed: point the user to one
            toastLong(R.string.profile_no_editor_tips)
            startActivity(Tools.getGooglePhotosIntent(this))
        }
    }

    private fun handleCrop() {
        // Wraps the cropped file as a multipart part named "avatar"; the response's avatar URL is
        // then loaded into the view.
        val multipartFile = Tools.generateMultipartFile("avatar", croppedFile)
        var disposable: Disposable? = null
        disposable = appComponent().apiService()
                .patchUserAvatar(multipartFile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { _ ->
                    progressView.visibility = View.VISIBLE
                    enableTouch(false)
                }
                .doOnTerminate {
                    progressView.visibility = View.GONE
                    enableTouch(true)
                }
                .subscribe(
                        { res ->
                            res.avatar?.let { loadAvatar(it) }
                        },
                        {
                            logE(it)
                            toastShort(it)
                        },
                        {
                            disposable?.dispose()
                        }
                )
    }

    private fun setProfileActionEnable(enable: Boolean) {
        when (enable) {
            // The label written here is what the apply click handler reads to pick its branch.
            true -> appBarApplyTextView.setText(R.string.profile_appbar_apply_button_completed)
            false -> appBarApplyTextView.setText(R.string.profile_appbar_apply_button_edit)
        }
        // Only these inputs lock; the avatar and password buttons stay clickable in both modes.
        nicknameEditText.isEnabled = enable
        actualNameEditText.isEnabled = enable
        phoneEditText.isEnabled = enable
        addressEditText.isEnabled = enable
        genderButton.isEnabled = enable
        birthdayButton.isEnabled = enable
    }

    /**
     * Checks nickname, actual name, gender, birthday, phone and address in that order and stops at
     * the first empty one, marking it; fields that pass have their error cleared. With nickname
     * "a" and an empty actual name, the nickname error clears, the actual name is marked, and
     * nothing is sent.
     */
    private fun patchProfile(nickName: String, actualName: String, address: String, birthday: String, gender: String, phone: String) {
        val errorIcon = ContextCompat.getDrawable(this, R.drawable.ic_warning_red_24dp)
        // TextView.setError with an icon needs the drawable's bounds already set, so they are set
        // to its intrinsic size.
        errorIcon?.setBounds(0, 0, errorIcon.intrinsicWidth, errorIcon.intrinsicHeight)

        if (nickName.isEmpty()) {
            nicknameEditText.setError(getString(R.string.profile_empty_error), errorIcon)
            return
        } else {
            nicknameEditText.error = null
        }

        if (actualName.isEmpty()) {
            actualNameEditText.setError(getString(R.string.profile_empty_error), errorIcon)
            return
        } else {
            actualNameEditText.error = null
        }

        if (gender.isEmpty()) {
            genderTextView.setError(getString(R.string.profile_empty_error), errorIcon)
            return
        } else {
            genderTextView.error = null
        }

        if (birthday.isEmpty()) {
            birthdayTextView.setError(getString(R.string.profile_empty_error), errorIcon)
            return
        } else {
            birthdayTextView.error = null
        }

        if (phone.isEmpty()) {
            phoneEditText.setError(getString(R.string.profile_empty_error), errorIcon)
            return
        } else {
            phoneEditText.error = null
        }

        if (address.isEmpty()) {
            addressEditText.setError(getString(R.string.profile_empty_error), errorIcon)
            return
        } else {
            addressEditText.error = null
        }

        var disposable: Disposable? = null
        // zip emits only after both patches respond; an error from either goes to the error
        // callback, and success locks the form again. The user patch carries only the nickname,
        // with null for its other two arguments.
        disposable = Observable
                .zip(appComponent().apiService().patchUserData(nickName, null, null),
                        appComponent().apiService().patchProfileData(actualName, address, birthday, gender, phone),
                        BiFunction { user: User, profile: Profiles -> TemporaryContainer(user, profile) })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { _ ->
                    progressView.visibility = View.VISIBLE
                    enableTouch(false)
                }
                .doOnTerminate {
                    progressView.visibility = View.GONE
                    enableTouch(true)
                }
                .subscribe(
                        { _ ->
                            setProfileActionEnable(false)
                        },
                        {
                            logE(it)
                            toastShort(it)
                        },
                        {
                            disposable?.dispose()
                        }
                )
    }

    /**
     * Only pairs the two responses for zip; the success callback ignores it.
     */
    private data class TemporaryContainer(val user: User, val profiles: Profiles)
}
