/*
 * Builds the shared sign-in Api descriptors, one public and one internal, each pairing a name, a
 * builder and its own client key, plus the profile and email scopes.
 */
package app.signin;

import com.google.android.gms.common.api.Scope;

import api.Api;

public final class SignInConstants {
  public static final Api.ClientKey apiClientKey = new Api.ClientKey();
  public static final Api signInApi;
  public static final Api.ClientKey internalClientKey = new Api.ClientKey();
  static final Api.ClientBuilder internalClientBuilder;
  public static final Api.ClientBuilder clientBuilder;
  public static final Scope profileScope;
  public static final Scope emailScope;
  public static final Api internalApi;

  static {
    clientBuilder = new SignInClientBuilder();
    internalClientBuilder = new InternalClientBuilder();
    profileScope = new Scope("profile");
    emailScope = new Scope("email");
    // The keys are already set here because their field initializers come before this block in
    // textual order, and the builders were assigned just above.
    signInApi = new Api("SignIn.API", clientBuilder, apiClientKey);
    internalApi = new Api("SignIn.INTERNAL_API", internalClientBuilder, internalClientKey);
  }
}
