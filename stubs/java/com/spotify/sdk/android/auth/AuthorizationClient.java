package com.spotify.sdk.android.auth;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for Spotify's login client (the Spotify login is a host that is not here): the login
 * activity is StandInSpotifyLoginActivity, and its answer is read back from the activity result.
 */
public class AuthorizationClient {

    private AuthorizationClient() {
    }

    public static void openLoginActivity(Activity activity, int requestCode, AuthorizationRequest request) {
        Intent intent = new Intent(activity, StandInSpotifyLoginActivity.class)
                .putExtra(StandInSpotifyLoginActivity.EXTRA_CLIENT_ID, request.clientId)
                .putExtra(StandInSpotifyLoginActivity.EXTRA_REDIRECT_URI, request.redirectUri);
        activity.startActivityForResult(intent, requestCode);
    }

    public static AuthorizationResponse getResponse(int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK && intent != null
                && intent.hasExtra(StandInSpotifyLoginActivity.EXTRA_ACCESS_TOKEN)) {
            return new AuthorizationResponse(AuthorizationResponse.Type.TOKEN,
                    intent.getStringExtra(StandInSpotifyLoginActivity.EXTRA_ACCESS_TOKEN), null);
        }
        if (intent != null && intent.hasExtra(StandInSpotifyLoginActivity.EXTRA_ERROR)) {
            return new AuthorizationResponse(AuthorizationResponse.Type.ERROR, null,
                    intent.getStringExtra(StandInSpotifyLoginActivity.EXTRA_ERROR));
        }
        return new AuthorizationResponse(AuthorizationResponse.Type.EMPTY, null, null);
    }
}
