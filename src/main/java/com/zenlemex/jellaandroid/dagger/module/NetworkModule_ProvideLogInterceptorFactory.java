/*
 * Supplies HttpLoggingInterceptor from NetworkModule.provideLogInterceptor, which needs nothing
 * else from the graph. get delegates to the static proxy, and every call goes back to the module.
 */
package com.zenlemex.jellaandroid.dagger.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.logging.HttpLoggingInterceptor;

public final class NetworkModule_ProvideLogInterceptorFactory implements Factory<HttpLoggingInterceptor> {
  private final NetworkModule module;

  public NetworkModule_ProvideLogInterceptorFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public HttpLoggingInterceptor get() {
    return proxyProvideLogInterceptor(module);
  }

  public static NetworkModule_ProvideLogInterceptorFactory create(NetworkModule module) {
    return new NetworkModule_ProvideLogInterceptorFactory(module);
  }

  public static HttpLoggingInterceptor proxyProvideLogInterceptor(NetworkModule instance) {
    // A null interceptor is rejected here with NullPointerException and this message.
    return Preconditions.checkNotNull(instance.provideLogInterceptor(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
