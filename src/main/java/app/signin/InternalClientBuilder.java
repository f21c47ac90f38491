/*
 * Acts as the client builder for the internal sign-in API; buildClient only casts its options and
 * reads a static field, then throws NullPointerException instead of returning a client.
 */
package app.signin;

import android.content.Context;
import android.os.Looper;

import api.Api;
import api.ApiClient;
import common.ClientSettings;

final class InternalClientBuilder extends Api.ClientBuilder {
  InternalClientBuilder() {
  }

  @Override
  public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options, ApiClient.ConnectionCallbacks callbacks, ApiClient.OnConnectionFailedListener failedListener) {
    // An options object of any other type fails here with ClassCastException.
    InternalOptions internalOptions = (InternalOptions)options;
    int classInit = com.google.android.gms.signin.internal.a_2.L;
    // This builder never creates a client; it always fails.
    throw null;
  }
}
