/*
 * Supplies FileManager by resolving JellaApp from the stored provider and passing it to
 * ApplicationModule.provideFileManager. get and create only delegate and store references. Each
 * get calls the module anew, and one shared instance exists only because the component wraps this
 * factory in DoubleCheck.
 */
package com.zenlemex.jellaandroid.dagger.module;

import com.zenlemex.jellaandroid.JellaApp;
import com.zenlemex.jellaandroid.dagger.manager.FileManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideFileManagerFactory implements Factory<FileManager> {
  private final ApplicationModule module;

  private final Provider<JellaApp> jellaAppProvider;

  public ApplicationModule_ProvideFileManagerFactory(ApplicationModule module,
      Provider<JellaApp> jellaAppProvider) {
    this.module = module;
    this.jellaAppProvider = jellaAppProvider;
  }

  @Override
  public FileManager get() {
    return proxyProvideFileManager(module, jellaAppProvider.get());
  }

  public static ApplicationModule_ProvideFileManagerFactory create(ApplicationModule module,
      Provider<JellaApp> jellaAppProvider) {
    return new ApplicationModule_ProvideFileManagerFactory(module, jellaAppProvider);
  }

  public static FileManager proxyProvideFileManager(ApplicationModule instance, JellaApp jellaApp) {
    // A null result from provideFileManager is turned into a NullPointerException with this
    // message instead of being returned.
    return Preconditions.checkNotNull(instance.provideFileManager(jellaApp), "Cannot return null from a non-@Nullable @Provides method");
  }
}
