/*
 * Supplies FirebaseMessaging from ApplicationModule.provideFirebaseMessaging, which takes nothing
 * from the rest of the graph. get delegates to the static proxy and keeps no result, so each call
 * asks the module again.
 */
package com.zenlemex.jellaandroid.dagger.module;

import com.google.firebase.messaging.FirebaseMessaging;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideFirebaseMessagingFactory implements Factory<FirebaseMessaging> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideFirebaseMessagingFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public FirebaseMessaging get() {
    return proxyProvideFirebaseMessaging(module);
  }

  public static ApplicationModule_ProvideFirebaseMessagingFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideFirebaseMessagingFactory(module);
  }

  public static FirebaseMessaging proxyProvideFirebaseMessaging(ApplicationModule instance) {
    // Throws NullPointerException with this message when the module returns null.
    return Preconditions.checkNotNull(instance.provideFirebaseMessaging(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
