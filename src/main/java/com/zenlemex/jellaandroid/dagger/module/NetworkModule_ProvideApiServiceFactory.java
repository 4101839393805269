/*
 * Produces ApiService by resolving an OkHttpClient and a GsonConverterFactory from their providers
 * and handing both to NetworkModule.provideApiService. create and the constructor only store
 * references, and nothing is built until get runs. Each get calls the module again; the single
 * shared ApiService comes from the DoubleCheck wrapper in the component.
 */
package com.zenlemex.jellaandroid.dagger.module;

import com.zenlemex.jellaandroid.retrofit.ApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.converter.gson.GsonConverterFactory;

public final class NetworkModule_ProvideApiServiceFactory implements Factory<ApiService> {
  private final NetworkModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<GsonConverterFactory> gsonConverterFactoryProvider;

  public NetworkModule_ProvideApiServiceFactory(NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<GsonConverterFactory> gsonConverterFactoryProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonConverterFactoryProvider = gsonConverterFactoryProvider;
  }

  @Override
  public ApiService get() {
    // Arguments are evaluated left to right. The client is resolved first, which on a first call
    // builds its interceptors, JellaApp and JellaSp, and then the converter factory is resolved.
    return proxyProvideApiService(module, okHttpClientProvider.get(), gsonConverterFactoryProvider.get());
  }

  public static NetworkModule_ProvideApiServiceFactory create(NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<GsonConverterFactory> gsonConverterFactoryProvider) {
    return new NetworkModule_ProvideApiServiceFactory(module, okHttpClientProvider, gsonConverterFactoryProvider);
  }

  public static ApiService proxyProvideApiService(NetworkModule instance,
      OkHttpClient okHttpClient, GsonConverterFactory gsonConverterFactory) {
    // A null ApiService from the module becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideApiService(okHttpClient, gsonConverterFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
