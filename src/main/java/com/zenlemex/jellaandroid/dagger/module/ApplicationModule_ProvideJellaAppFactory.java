/*
 * Supplies JellaApp from ApplicationModule.provideJellaApp. It is the root that the JellaSp,
 * FileManager, DeviceManager and network interceptor factories all draw from, through the cached
 * provider the component wraps around this factory.
 */
package com.zenlemex.jellaandroid.dagger.module;

import com.zenlemex.jellaandroid.JellaApp;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideJellaAppFactory implements Factory<JellaApp> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideJellaAppFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public JellaApp get() {
    return proxyProvideJellaApp(module);
  }

  public static ApplicationModule_ProvideJellaAppFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideJellaAppFactory(module);
  }

  public static JellaApp proxyProvideJellaApp(ApplicationModule instance) {
    // A null application object fails here with NullPointerException, before any dependent factory
    // can receive it.
    return Preconditions.checkNotNull(instance.provideJellaApp(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
