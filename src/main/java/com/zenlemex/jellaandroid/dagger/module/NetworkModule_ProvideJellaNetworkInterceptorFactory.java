/*
 * Produces JellaNetworkInterceptor by resolving JellaApp and JellaSp from their providers and
 * passing both to NetworkModule.provideJellaNetworkInterceptor. In the component, both providers
 * are the cached ones that also back jellaApp() and jellaSp(), so the interceptor sees the same
 * instances as the rest of the app. The factory keeps no result of its own.
 */
package com.zenlemex.jellaandroid.dagger.module;

import com.zenlemex.jellaandroid.JellaApp;
import com.zenlemex.jellaandroid.pref.JellaSp;
import com.zenlemex.jellaandroid.retrofit.JellaNetworkInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideJellaNetworkInterceptorFactory implements Factory<JellaNetworkInterceptor> {
  private final NetworkModule module;

  private final Provider<JellaApp> jellaAppProvider;

  private final Provider<JellaSp> spProvider;

  public NetworkModule_ProvideJellaNetworkInterceptorFactory(NetworkModule module,
      Provider<JellaApp> jellaAppProvider, Provider<JellaSp> spProvider) {
    this.module = module;
    this.jellaAppProvider = jellaAppProvider;
    this.spProvider = spProvider;
  }

  @Override
  public JellaNetworkInterceptor get() {
    // JellaApp is resolved before JellaSp. In the component, resolving JellaSp needs JellaApp
    // anyway, so the cached application object is reused.
    return proxyProvideJellaNetworkInterceptor(module, jellaAppProvider.get(), spProvider.get());
  }

  public static NetworkModule_ProvideJellaNetworkInterceptorFactory create(NetworkModule module,
      Provider<JellaApp> jellaAppProvider, Provider<JellaSp> spProvider) {
    return new NetworkModule_ProvideJellaNetworkInterceptorFactory(module, jellaAppProvider, spProvider);
  }

  public static JellaNetworkInterceptor proxyProvideJellaNetworkInterceptor(NetworkModule instance,
      JellaApp jellaApp, JellaSp sp) {
    // Throws NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(instance.provideJellaNetworkInterceptor(jellaApp, sp), "Cannot return null from a non-@Nullable @Provides method");
  }
}
