/*
 * Builds OkHttpClient by resolving an HttpLoggingInterceptor and a JellaNetworkInterceptor from
 * their providers and passing both to NetworkModule.provideOkHttpClient. The constructor and
 * create only capture the module and the two providers. All the work happens in get, which calls
 * the module again on every invocation. Within the component, the client sits between the
 * interceptors and ApiService, so the first ApiService request triggers this factory.
 */
package com.zenlemex.jellaandroid.dagger.module;

import com.zenlemex.jellaandroid.retrofit.JellaNetworkInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class NetworkModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<HttpLoggingInterceptor> logInterceptorProvider;

  private final Provider<JellaNetworkInterceptor> jellaNetworkInterceptorProvider;

  public NetworkModule_ProvideOkHttpClientFactory(NetworkModule module,
      Provider<HttpLoggingInterceptor> logInterceptorProvider,
      Provider<JellaNetworkInterceptor> jellaNetworkInterceptorProvider) {
    this.module = module;
    this.logInterceptorProvider = logInterceptorProvider;
    this.jellaNetworkInterceptorProvider = jellaNetworkInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // The log interceptor is resolved first and then the network interceptor. On a first call, the
    // network interceptor in turn resolves JellaApp and JellaSp.
    return proxyProvideOkHttpClient(module, logInterceptorProvider.get(), jellaNetworkInterceptorProvider.get());
  }

  public static NetworkModule_ProvideOkHttpClientFactory create(NetworkModule module,
      Provider<HttpLoggingInterceptor> logInterceptorProvider,
      Provider<JellaNetworkInterceptor> jellaNetworkInterceptorProvider) {
    return new NetworkModule_ProvideOkHttpClientFactory(module, logInterceptorProvider, jellaNetworkInterceptorProvider);
  }

  public static OkHttpClient proxyProvideOkHttpClient(NetworkModule instance,
      HttpLoggingInterceptor logInterceptor,
      JellaNetworkInterceptor jellaNetworkInterceptor) {
    // If provideOkHttpClient returns null, checkNotNull throws NullPointerException with this
    // message, so a null client never reaches the ApiService factory.
    return Preconditions.checkNotNull(instance.provideOkHttpClient(logInterceptor, jellaNetworkInterceptor), "Cannot return null from a non-@Nullable @Provides method");
  }
}
