/*
 * Assembles the application's object graph: a Builder takes an ApplicationModule, which is
 * required, and a NetworkModule, which is optional, and the constructor wires one provider per
 * dependency. Each provider is wrapped in DoubleCheck, so its object is built on the first get and
 * the same instance is returned after that. Nothing is built while the graph is wired. The first
 * call to an accessor pulls the whole chain behind it: apiService resolves OkHttpClient, which
 * resolves the log interceptor and the network interceptor, which in turn resolve JellaApp and
 * JellaSp.
 */
package com.zenlemex.jellaandroid.dagger;

import com.zenlemex.jellaandroid.JellaApp;
import com.zenlemex.jellaandroid.dagger.manager.DeviceManager;
import com.zenlemex.jellaandroid.dagger.manager.FileManager;
import com.zenlemex.jellaandroid.dagger.module.ApplicationModule;
import com.zenlemex.jellaandroid.dagger.module.ApplicationModule_ProvideDeviceManagerFactory;
import com.zenlemex.jellaandroid.dagger.module.ApplicationModule_ProvideFileManagerFactory;
import com.zenlemex.jellaandroid.dagger.module.ApplicationModule_ProvideFirebaseMessagingFactory;
import com.zenlemex.jellaandroid.dagger.module.ApplicationModule_ProvideJellaAppFactory;
import com.zenlemex.jellaandroid.dagger.module.ApplicationModule_ProvideJellaSpFactory;
import com.zenlemex.jellaandroid.dagger.module.NetworkModule;
import com.zenlemex.jellaandroid.dagger.module.NetworkModule_ProvideApiServiceFactory;
import com.zenlemex.jellaandroid.dagger.module.NetworkModule_ProvideGsonConverterFactoryFactory;
import com.zenlemex.jellaandroid.dagger.module.NetworkModule_ProvideJellaNetworkInterceptorFactory;
import com.zenlemex.jellaandroid.dagger.module.NetworkModule_ProvideLogInterceptorFactory;
import com.zenlemex.jellaandroid.dagger.module.NetworkModule_ProvideOkHttpClientFactory;
import com.zenlemex.jellaandroid.pref.JellaSp;
import com.zenlemex.jellaandroid.retrofit.ApiService;
import com.zenlemex.jellaandroid.retrofit.JellaNetworkInterceptor;
import com.google.firebase.messaging.FirebaseMessaging;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.converter.gson.GsonConverterFactory;

@SuppressWarnings("unchecked")
public final class DaggerAppComponent implements AppComponent {
  /**
   * Each provider field is assigned exactly once in initialize and then only read, so every
   * accessor and every dependent factory shares the same cached instance.
   */
  private Provider<JellaApp> provideJellaAppProvider;

  private Provider<HttpLoggingInterceptor> provideLogInterceptorProvider;

  private Provider<JellaSp> provideJellaSpProvider;

  private Provider<JellaNetworkInterceptor> provideJellaNetworkInterceptorProvider;

  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private Provider<GsonConverterFactory> provideGsonConverterFactoryProvider;

  private Provider<ApiService> provideApiServiceProvider;

  private Provider<FirebaseMessaging> provideFirebaseMessagingProvider;

  private Provider<FileManager> provideFileManagerProvider;

  private Provider<DeviceManager> provideDeviceManagerProvider;

  /**
   * The constructor is private, so the only way to build the graph is Builder.build, which has
   * already checked for or supplied both modules.
   */
  private DaggerAppComponent(ApplicationModule applicationModuleParam,
      NetworkModule networkModuleParam) {

    initialize(applicationModuleParam, networkModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The order of assignments matters because each factory receives the current value of the
   * provider fields it depends on. If provideJellaSpProvider were assigned before
   * provideJellaAppProvider, its factory would hold null and fail on its first get. The factories
   * only store references here and call no module method.
   */
  private void initialize(final ApplicationModule applicationModuleParam,
      final NetworkModule networkModuleParam) {
    // DoubleCheck.provider caches the first result of the factory. Every later get, from accessors
    // or from dependent factories, returns that same object.
    this.provideJellaAppProvider = DoubleCheck.provider(ApplicationModule_ProvideJellaAppFactory.create(
        applicationModuleParam));

    this.provideLogInterceptorProvider = DoubleCheck.provider(NetworkModule_ProvideLogInterceptorFactory.create(networkModuleParam));

    this.provideJellaSpProvider = DoubleCheck.provider(ApplicationModule_ProvideJellaSpFactory.create(
        applicationModuleParam, provideJellaAppProvider));

    // The interceptor is given the same cached JellaApp and JellaSp providers that back jellaApp()
    // and jellaSp(), so all of them share one instance of each.
    this.provideJellaNetworkInterceptorProvider = DoubleCheck.provider(NetworkModule_ProvideJellaNetworkInterceptorFactory.create(networkModuleParam, provideJellaAppProvider, provideJellaSpProvider));

    this.provideOkHttpClientProvider = DoubleCheck.provider(NetworkModule_ProvideOkHttpClientFactory.create(networkModuleParam, provideLogInterceptorProvider, provideJellaNetworkInterceptorProvider));

    this.provideGsonConverterFactoryProvider = DoubleCheck.provider(NetworkModule_ProvideGsonConverterFactoryFactory.create(networkModuleParam));

    // This must come after the OkHttpClient and Gson converter providers, because its factory
    // captures both of them.
    this.provideApiServiceProvider = DoubleCheck.provider(NetworkModule_ProvideApiServiceFactory.create(networkModuleParam, provideOkHttpClientProvider, provideGsonConverterFactoryProvider));

    this.provideFirebaseMessagingProvider = DoubleCheck.provider(ApplicationModule_ProvideFirebaseMessagingFactory.create(
        applicationModuleParam));

    this.provideFileManagerProvider = DoubleCheck.provider(ApplicationModule_ProvideFileManagerFactory.create(
        applicationModuleParam, provideJellaAppProvider));

    this.provideDeviceManagerProvider = DoubleCheck.provider(ApplicationModule_ProvideDeviceManagerFactory.create(
        applicationModuleParam, provideJellaAppProvider));
  }

  @Override
  public JellaApp jellaApp() {
    // Each accessor delegates to its cached provider. Only the first call runs the module method
    // and any dependency chain behind it.
    return provideJellaAppProvider.get();
  }

  @Override
  public ApiService apiService() {
    return provideApiServiceProvider.get();
  }

  @Override
  public JellaSp jellaSp() {
    return provideJellaSpProvider.get();
  }

  @Override
  public FirebaseMessaging firebaseMessaging() {
    return provideFirebaseMessagingProvider.get();
  }

  @Override
  public FileManager fileManager() {
    return provideFileManagerProvider.get();
  }

  @Override
  public DeviceManager deviceManager() {
    return provideDeviceManagerProvider.get();
  }

  /**
   * Setters reject null at once through checkNotNull, so a module that is not set can only be
   * caught by the checks in build.
   */
  public static final class Builder {
    private ApplicationModule applicationModule;

    private NetworkModule networkModule;

    private Builder() {
    }

    public Builder applicationModule(ApplicationModule applicationModuleParam) {
      this.applicationModule = Preconditions.checkNotNull(applicationModuleParam);
      return this;
    }

    public Builder networkModule(NetworkModule networkModuleParam) {
      this.networkModule = Preconditions.checkNotNull(networkModuleParam);
      return this;
    }

    public AppComponent build() {
      // Throws IllegalStateException if applicationModule was never set. A missing NetworkModule
      // is instead replaced with one made by its no-argument constructor.
      Preconditions.checkBuilderRequirement(applicationModule, ApplicationModule.class);
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      return new DaggerAppComponent(applicationModule, networkModule);
    }
  }
}
