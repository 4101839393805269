/*
 * Supplies DeviceManager by resolving JellaApp from its provider and passing it to
 * ApplicationModule.provideDeviceManager. The factory keeps no cache: every get resolves JellaApp
 * again and calls the module again. A single shared instance comes only from the DoubleCheck
 * wrapper the component puts around this factory.
 */
package com.zenlemex.jellaandroid.dagger.module;

import com.zenlemex.jellaandroid.JellaApp;
import com.zenlemex.jellaandroid.dagger.manager.DeviceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideDeviceManagerFactory implements Factory<DeviceManager> {
  private final ApplicationModule module;

  private final Provider<JellaApp> jellaAppProvider;

  public ApplicationModule_ProvideDeviceManagerFactory(ApplicationModule module,
      Provider<JellaApp> jellaAppProvider) {
    this.module = module;
    this.jellaAppProvider = jellaAppProvider;
  }

  @Override
  public DeviceManager get() {
    return proxyProvideDeviceManager(module, jellaAppProvider.get());
  }

  public static ApplicationModule_ProvideDeviceManagerFactory create(ApplicationModule module,
      Provider<JellaApp> jellaAppProvider) {
    return new ApplicationModule_ProvideDeviceManagerFactory(module, jellaAppProvider);
  }

  public static DeviceManager proxyProvideDeviceManager(ApplicationModule instance,
      JellaApp jellaApp) {
    // If the module method returns null, checkNotNull throws NullPointerException with this
    // message, so a null DeviceManager never reaches callers.
    return Preconditions.checkNotNull(instance.provideDeviceManager(jellaApp), "Cannot return null from a non-@Nullable @Provides method");
  }
}
