/*
 * Builds the sign-in client for SignIn.API, passing the context, looper, settings and both
 * connection listeners straight to the new client.
 */
package app.signin;

import android.content.Context;
import android.os.Looper;

import api.Api;
import api.ApiClient;
import common.ClientSettings;

final class SignInClientBuilder extends Api.ClientBuilder {
  SignInClientBuilder() {
  }

  @Override
  public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options, ApiClient.ConnectionCallbacks callbacks, ApiClient.OnConnectionFailedListener failedListener) {
    // An options object of any other type fails here with ClassCastException; null passes the
    // cast.
    SignInOptions signInOptions = (SignInOptions)options;
    return new com.google.android.gms.signin.internal.a_2(context, looper, true, settings, com.google.android.gms.signin.internal.a_2.L(settings), callbacks, failedListener);
  }
}
