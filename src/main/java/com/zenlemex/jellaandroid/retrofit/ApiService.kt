/*
 * Declares the backend's HTTP endpoints as Retrofit methods, each returning an RxJava Observable
 * that emits the decoded body once the request completes. Calls whose body is not needed return
 * Response<Void>, so callers see only the status and headers. Form calls send url-encoded fields,
 * and the verification and avatar uploads send multipart parts with files in MultipartBody.Part
 * values. No headers are declared here, and the interface holds no state.
 */
package com.zenlemex.jellaandroid.retrofit

import com.zenlemex.jellaandroid.model.backend.AppVersion
import com.zenlemex.jellaandroid.model.backend.ChallengeDone
import com.zenlemex.jellaandroid.model.backend.Chapter
import com.zenlemex.jellaandroid.model.backend.ChapterModel
import com.zenlemex.jellaandroid.model.backend.Course
import com.zenlemex.jellaandroid.model.backend.Devices
import com.zenlemex.jellaandroid.model.backend.FourStep
import com.zenlemex.jellaandroid.model.backend.LanguageModel
import com.zenlemex.jellaandroid.model.backend.LearnedWordProgress
import com.zenlemex.jellaandroid.model.backend.LearningProgress
import com.zenlemex.jellaandroid.model.backend.LearningProgressModel
import com.zenlemex.jellaandroid.model.backend.Note
import com.zenlemex.jellaandroid.model.backend.Profiles
import com.zenlemex.jellaandroid.model.backend.ReviewProgress
import com.zenlemex.jellaandroid.model.backend.ReviewProgressModel
import com.zenlemex.jellaandroid.model.backend.ReviewScript
import com.zenlemex.jellaandroid.model.backend.ReviewScriptVerification
import com.zenlemex.jellaandroid.model.backend.Scenario
import com.zenlemex.jellaandroid.model.backend.ScenarioModel
import com.zenlemex.jellaandroid.model.backend.Section
import com.zenlemex.jellaandroid.model.backend.SectionFourStepFollowing
import com.zenlemex.jellaandroid.model.backend.Tag
import com.zenlemex.jellaandroid.model.backend.User
import com.zenlemex.jellaandroid.model.backend.Word
import com.zenlemex.jellaandroid.model.backend.WordBase
import com.zenlemex.jellaandroid.model.backend.WordChallenges
import com.zenlemex.jellaandroid.model.backend.WordChanllengePush
import com.zenlemex.jellaandroid.model.backend.WordVerification
import com.zenlemex.jellaandroid.model.backend.YoutubeVideo

import io.reactivex.Observable

import java.util.ArrayList

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {

    /**
     * Typed Response<Void>, so any body the server returns is discarded and the caller learns the
     * outcome only from the status.
     */
    @FormUrlEncoded
    @POST("v1/users/sign_up")
    fun signUp(
        @Field(value = "name") name: String,
        @Field(value = "email") email: String,
        @Field(value = "password") password: String,
        @Field(value = "password_confirmation") passwordConfirmation: String,
        @Field(value = "device_id") deviceId: String
    ): Observable<Response<Void>>

    @FormUrlEncoded
    @POST("v1/users/sign_in")
    fun login(
        @Field(value = "email") email: String,
        @Field(value = "password") password: String,
        @Field(value = "device_id") deviceId: String
    ): Observable<User>

    /**
     * Unlike the other sign-in calls this is a GET, so the access token travels in the URL query
     * string rather than in a form body.
     */
    @GET("v1/users/facebook")
    fun loginFacebook(
        @Query(value = "access_token") accessToken: String,
        @Query(value = "device_id") deviceId: String
    ): Observable<User>

    @FormUrlEncoded
    @POST("v1/users/google")
    fun loginGoogle(
        @Field(value = "id_token") idToken: String,
        @Field(value = "device_id") deviceId: String
    ): Observable<User>

    @FormUrlEncoded
    @POST("v1/users/reset_password")
    fun resetPassword(@Field(value = "email") email: String): Observable<Response<Void>>

    /**
     * A DELETE has no form body here, so device_id goes in the query string.
     */
    @DELETE("v1/users/sign_out")
    fun signOut(@Query(value = "device_id") deviceId: String): Observable<Response<Void>>

    @GET("v1/users/me")
    fun getCurrentUser(): Observable<User>

    /**
     * The two getLanguages overloads differ by argument: this one lists every language, and the
     * one taking a code calls v1/languages/show for a single LanguageModel.
     */
    @GET("v1/languages")
    fun getLanguages(): Observable<ArrayList<LanguageModel>>

    @GET("v1/languages/show")
    fun getLanguages(@Query(value = "language") code: String): Observable<LanguageModel>

    @GET("v1/courses")
    fun getCourses(@Query(value = "language") languageCode: String): Observable<ArrayList<Course>>

    @GET("v1/courses/paid")
    fun getCoursesPaid(@Query(value = "language") languageCode: String): Observable<ArrayList<Course>>


    /**
     * The {id} placeholder is replaced by courseId, e.g. 12 gives v1/courses/12.
     */
    @GET("v1/courses/{id}")
    fun getCourse(@Path("id") courseId: Int): Observable<Course>

    /**
     * The path is the literal text v1/sections/id with no placeholder, and the id is sent as a
     * query parameter, e.g. v1/sections/id?id=5.
     */
    @GET("v1/sections/id")
    fun getSection(@Query(value = "id") sectionId: Int): Observable<Section>

    /**
     * Returns one ScenarioModel for the course rather than a list.
     */
    @GET("v1/scenarios")
    fun getScenarioModel(@Query(value = "course_id") courseId: Int): Observable<ScenarioModel>

    @GET("v1/scenarios/{id}")
    fun getScenario(@Path("id") scenarioId: Int): Observable<Scenario>

    @GET("v1/chapters")
    fun getChapterModel(@Query(value = "course_id") courseId: Int): Observable<ChapterModel>

    @GET("v1/chapters/scenario")
    fun getChaptersScenario(@Query(value = "scenario_id") scenarioId: Int): Observable<ArrayList<Chapter>>

    @GET("v1/words/{id}")
    fun getWord(@Path("id") wordId: Int): Observable<Word>

    @GET("v1/word_challenges")
    fun getWordChallenges(
        @Query(value = "language") languageCode: String
    ): Observable<WordChallenges>

    /**
     * Sends only the language code, and the reply is decoded into ChallengeDone.
     */
    @FormUrlEncoded
    @POST("v1/word_challenges/done")
    fun postWordChallengesDone(
        @Field(value = "language") languageCode: String
    ): Observable<ChallengeDone>

    @FormUrlEncoded
    @POST("v1/learned_words")
    fun postLearnedWords(@Field(value = "word_id") wordId: Int):
            Observable<WordBase>

    /**
     * The {id} segment sits in the middle of the path and is filled with sectionId.
     */
    @GET("v1/sections/{id}/four_step_following")
    fun getSectionsFourStepFollowing(@Path(value = "id") sectionId: Int):
            Observable<SectionFourStepFollowing>

    /**
     * The demonstration, observation and imitation GETs share one shape: they query by section_id
     * and return a list of FourStep.
     */
    @GET("v2/demonstrations")
    fun getDemonstrationsV2(@Query(value = "section_id") sectionId: Int): Observable<ArrayList<FourStep>>

    /**
     * The caller must wrap the id and answers as RequestBody. Answers, images and file may be
     * null, and Retrofit leaves a null part out of the request; each element of images is sent as
     * its own part.
     */
    @Multipart
    @POST("v2/demonstration_verifications")
    fun postDemonstrationVerificationV2(
        @Part(value = "demonstration_id") demonstrationId: RequestBody,
        @Part(value = "answers") answers: RequestBody?,
        @Part images: List<MultipartBody.Part>?,
        @Part file: MultipartBody.Part?
    ): Observable<Response<Void>>

    @GET("v2/observations")
    fun getObservationsV2(@Query(value = "section_id") sectionId: Int): Observable<ArrayList<FourStep>>

    /**
     * Same part layout as the demonstration upload, keyed by observation_id.
     */
    @Multipart
    @POST("v2/observation_verifications")
    fun postObservationVerificationV2(
        @Part(value = "observation_id") observationId: RequestBody,
        @Part(value = "answers") answers: RequestBody?,
        @Part images: List<MultipartBody.Part>?,
        @Part file: MultipartBody.Part?
    ): Observable<Response<Void>>

    @GET("v2/imitations")
    fun getImitationsV2(@Query(value = "section_id") sectionId: Int): Observable<ArrayList<FourStep>>

    /**
     * Same part layout again, keyed by imitation_id.
     */
    @Multipart
    @POST("v2/imitation_verifications")
    fun postImitationVerificationV2(
        @Part(value = "imitation_id") imitationId: RequestBody,
        @Part(value = "answers") answers: RequestBody?,
        @Part images: List<MultipartBody.Part>?,
        @Part file: MultipartBody.Part?,
    ): Observable<Response<Void>>

    /**
     * scenario_id is taken as a String here, although other endpoints take scenario ids as Int.
     */
    @FormUrlEncoded
    @POST("v1/scenario_progresses")
    fun postScenarioProgresses(
        @Field(value = "scenario_id") scenarioId: String
    ): Observable<Response<Void>>

    /**
     * The review_progresses_2 path serves both this list GET and the POST below.
     */
    @GET("v1/review_progresses_2")
    fun getReviewProgresses(@Query(value = "section_id") sectionId: Int): Observable<ArrayList<ReviewProgress>>

    @GET("v1/review_scripts_2")
    fun getReviewScripts(@Query(value = "section_id") sectionId: Int): Observable<ArrayList<ReviewScript>>

    /**
     * roles is sent as one form string, so the caller must encode any list into it beforehand.
     */
    @FormUrlEncoded
    @POST("v1/review_progresses_2")
    fun postReviewProgresses(
        @Field(value = "section_id") sectionId: Int,
        @Field(value = "roles") roles: String
    ): Observable<ReviewProgressModel>

    @GET("v1/notes")
    fun getNotes(@Query(value = "section_id") sectionId: Int): Observable<ArrayList<Note>>

    @FormUrlEncoded
    @POST("v1/notes")
    fun addNote(
        @Field(value = "section_id") sectionId: Int,
        @Field(value = "video_time") videoTime: Int,
        @Field(value = "content") content: String
    ): Observable<Note>

    /**
     * The note id goes in the path, while section_id and content travel as form fields of the
     * PATCH.
     */
    @FormUrlEncoded
    @PATCH("v1/notes/{id}")
    fun updateNote(
        @Path("id") noteId: Int,
        @Field(value = "section_id") sectionId: Int,
        @Field(value = "content") content: String
    ): Observable<Note>

    /**
     * This DELETE carries no body, so section_id travels as a query parameter next to the path id.
     */
    @DELETE("v1/notes/{id}")
    fun deleteNote(
        @Path("id") noteId: Int,
        @Query(value = "section_id") sectionId: Int
    ): Observable<Response<Void>>

    /**
     * perPage and page default to null, and Retrofit drops null query parameters. For example,
     * ("en") requests v1/youtubes?language=en, while ("en", 20, 2) adds per_page=20&page=2.
     */
    @GET("v1/youtubes")
    fun getYoutubeVideos(
        @Query(value = "language") languageCode: String,
        @Query(value = "per_page") perPage: Int? = null,
        @Query(value = "page") page: Int? = null
    ): Observable<ArrayList<YoutubeVideo>>

    @FormUrlEncoded
    @POST("v1/tags")
    fun postTags(
        @Field(value = "tag_type") tagType: String,
        @Field(value = "course_ids") courseIds: String
    ): Observable<ArrayList<Tag>>

    /**
     * tagIds, perPage and page may be null, and Retrofit omits null form fields, so those keys are
     * left out of the body.
     */
    @FormUrlEncoded
    @POST("v1/words")
    fun postWords(
        @Field(value = "course_ids") courseIds: String,
        @Field(value = "tag_ids") tagIds: String?,
        @Field(value = "learn_status") learnStatus: String,
        @Field(value = "per_page") perPage: Int?,
        @Field(value = "page") page: Int?
    ): Observable<ArrayList<WordBase>>

    /**
     * Unlike the v2 uploads, every part here is non-null, so a word verification always carries
     * answers and a file.
     */
    @Multipart
    @POST("v1/word_verifications")
    fun postWordVerification(
        @Part(value = "word_test_id") wordTestId: RequestBody,
        @Part(value = "answers") answers: RequestBody,
        @Part file: MultipartBody.Part
    ): Observable<WordVerification>

    @Multipart
    @POST("v1/review_script_verifications")
    fun postReviewScriptVerification(
        @Part("review_script_id") reviewScriptId: RequestBody,
        @Part file: MultipartBody.Part
    ): Observable<ReviewScriptVerification>

    /**
     * Matches postWordVerification, but adds a language part and posts to the daily_challenge
     * path.
     */
    @Multipart
    @POST("v1/word_verifications/daily_challenge")
    fun postWordVerificationDailyChallenge(
        @Part("word_test_id") wordTestId: RequestBody,
        @Part("language") language: RequestBody,
        @Part("answers") answers: RequestBody,
        @Part file: MultipartBody.Part
    ): Observable<WordVerification>

    /**
     * watchTime may be null, and then no watch_time field is sent.
     */
    @FormUrlEncoded
    @POST("v1/learning_progresses")
    fun postLearningProgresses(
        @Field(value = "section_id") sectionId: Int,
        @Field(value = "status") status: String,
        @Field(value = "watch_time") watchTime: Int?
    ): Observable<LearningProgressModel>

    @GET("v1/learned_words/progress")
    fun getLearnedWordProgress(@Query(value = "language") languageCode: String): Observable<LearnedWordProgress>

    @GET("v1/learning_progresses")
    fun getLearningProgresses(@Query(value = "section_id") sectionId: Int): Observable<ArrayList<LearningProgress>>

    /**
     * This multipart PATCH shares v1/users/me with patchUserData below, but sends only the file
     * part.
     */
    @Multipart
    @PATCH("v1/users/me")
    fun patchUserAvatar(@Part file: MultipartBody.Part): Observable<User>

    /**
     * Null arguments are left out of the form, so passing only a name leaves the password fields
     * absent from the request.
     */
    @FormUrlEncoded
    @PATCH("v1/users/me")
    fun patchUserData(
        @Field(value = "name") name: String?,
        @Field(value = "password") password: String?,
        @Field(value = "password_confirmation") passwordConfirmation: String?
    ): Observable<User>

    /**
     * Every profile field is non-null, so all five are sent on each update.
     */
    @FormUrlEncoded
    @PATCH("v1/profiles/me")
    fun patchProfileData(
        @Field(value = "actual_name") actualName: String,
        @Field(value = "address") address: String,
        @Field(value = "birthday") birthday: String,
        @Field(value = "gender") gender: String,
        @Field(value = "phone") phone: String
    ): Observable<Profiles>

    /**
     * Decoded as a List, where the other list endpoints use ArrayList.
     */
    @GET("v1/word_challenge_push")
    fun getWordChallengePush(): Observable<List<WordChanllengePush>>

    /**
     * allowPush is written into the form through its string form, true or false.
     */
    @FormUrlEncoded
    @POST("v1/word_challenge_push")
    fun postWordChallengePush(
        @Field(value = "allow_push") allowPush: Boolean,
        @Field(value = "day") day: String,
        @Field(value = "hour") hour: Int,
        @Field(value = "minutes") minutes: Int
    ): Observable<WordChanllengePush>

    /**
     * Sends the device id, platform, app version and push token as form fields, and the reply is
     * decoded into Devices.
     */
    @FormUrlEncoded
    @POST("v1/devices")
    fun postDevices(
        @Field(value = "device_id") deviceId: String,
        @Field(value = "platform") platform: String,
        @Field(value = "app_version") appVersion: String,
        @Field(value = "push_token") pushToken: String
    ): Observable<Devices>

    @GET("v1/app_versions")
    fun getAppVersion(): Observable<AppVersion>

}
