/*
 * Extends Api.Client with a hook that receives a sign-in response and a reset method.
 */
package app.signin;

import api.Api;
import auth.SignInResponse;

public interface SignInCallbacks extends Api.Client {
	 void onComplete(SignInResponse response);
	 void reset();
}
