/*
 * Supplies JellaSp by resolving JellaApp from its provider and passing it to
 * ApplicationModule.provideJellaSp. The factory only stores the module and the provider; each get
 * resolves JellaApp and calls the module again.
 */
package com.zenlemex.jellaandroid.dagger.module;

import com.zenlemex.jellaandroid.JellaApp;
import com.zenlemex.jellaandroid.pref.JellaSp;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideJellaSpFactory implements Factory<JellaSp> {
  private final ApplicationModule module;

  private final Provider<JellaApp> jellaAppProvider;

  public ApplicationModule_ProvideJellaSpFactory(ApplicationModule module,
      Provider<JellaApp> jellaAppProvider) {
    this.module = module;
    this.jellaAppProvider = jellaAppProvider;
  }

  @Override
  public JellaSp get() {
    // JellaApp is resolved before the module method runs, so on the first call this also builds
    // the cached application object.
    return proxyProvideJellaSp(module, jellaAppProvider.get());
  }

  public static ApplicationModule_ProvideJellaSpFactory create(ApplicationModule module,
      Provider<JellaApp> jellaAppProvider) {
    return new ApplicationModule_ProvideJellaSpFactory(module, jellaAppProvider);
  }

  public static JellaSp proxyProvideJellaSp(ApplicationModule instance, JellaApp jellaApp) {
    // Throws NullPointerException with this message if provideJellaSp returns null.
    return Preconditions.checkNotNull(instance.provideJellaSp(jellaApp), "Cannot return null from a non-@Nullable @Provides method");
  }
}
