package com.zenlemex.jellaandroid.utils

object Constant {
    /**
     * The REST server. Read once, when the component builds its ApiService: the start sets the
     * jella.endpoint system property, a test sets this field, to point the app at the backend
     * replacement on this machine.
     */
    var endpoint: String = System.getProperty("jella.endpoint") ?: "http://localhost:3000/"

    /** Where the Appeal* screens post an appeal: the helpdesk's requests API. */
    var helpdeskEndpoint: String = System.getProperty("jella.helpdesk") ?: "${endpoint}helpdesk/api/v2/requests.json"

    const val appKey = "jella-android-app-key"

    const val vimeoBaseUrl = "https://video.example"

    const val googleSignInRequestIdToken = "jella-google-client-id"
}
