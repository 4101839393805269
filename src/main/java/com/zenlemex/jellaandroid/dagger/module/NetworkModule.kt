/*
 * Dagger module that builds the HTTP stack behind ApiService. Dagger resolves it bottom-up: the
 * JellaNetworkInterceptor and the logging interceptor feed the OkHttpClient. That client and the
 * Gson converter then feed the Retrofit instance that creates ApiService. Every provider is
 * @Singleton, so the app shares one client and one service.
 */
package com.zenlemex.jellaandroid.dagger.module

import com.zenlemex.jellaandroid.JellaApp
import com.zenlemex.jellaandroid.pref.JellaSp
import com.zenlemex.jellaandroid.retrofit.ApiService
import com.zenlemex.jellaandroid.retrofit.JellaNetworkInterceptor
import com.zenlemex.jellaandroid.utils.Constant
import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

@Module
class NetworkModule {
  /**
   * Counted in seconds and used for the connect, read and write timeouts alike; it is converted to
   * Long at each use.
   */
  private val TIME_OUT = 60

  @Provides
  @Singleton
  fun provideJellaNetworkInterceptor(jellaApp: JellaApp, sp: JellaSp) =
      JellaNetworkInterceptor(jellaApp, sp)

  @Provides
  @Singleton
  fun provideLogInterceptor(): HttpLoggingInterceptor {
    val interceptor = HttpLoggingInterceptor()
    // Level NONE keeps the interceptor in the chain but logs nothing.
    interceptor.level = HttpLoggingInterceptor.Level.NONE
    return interceptor
  }

  @Provides
  @Singleton
  fun provideOkHttpClient(logInterceptor: HttpLoggingInterceptor,
                          jellaNetworkInterceptor: JellaNetworkInterceptor
  ): OkHttpClient {
    val builder = OkHttpClient.Builder()
    // Application interceptors run in the order they are added, so JellaNetworkInterceptor sees
    // each request first and the logger sees it after.
    builder.addInterceptor(jellaNetworkInterceptor)
        .addInterceptor(logInterceptor)
        .connectTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
        .readTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
        .writeTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)

    return builder.build()
  }

  @Provides
  @Singleton
  fun provideGsonConverterFactory(): GsonConverterFactory {
    val gson = Gson()
    return GsonConverterFactory.create(gson)
  }

  @Provides
  @Singleton
  fun provideApiService(okHttpClient: OkHttpClient,
                        gsonConverterFactory: GsonConverterFactory
  ): ApiService {
    val retrofit = Retrofit.Builder()
        .baseUrl(Constant.endpoint)
        .client(okHttpClient)
        .addConverterFactory(gsonConverterFactory)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    return retrofit.create(ApiService::class.java)
  }
}
