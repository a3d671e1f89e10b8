package com.spotify.sdk.android.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Part of the Spotify login stand-in (stubs/): the login screen, with no screen of its own. The
 * Spotify user comes from the system property "voomvoom.spotify.user" (or else the environment
 * variable VOOMVOOM_SPOTIFY_USER); it finishes with RESULT_OK and an access token made from that
 * user and the asking client. With no user set it finishes with RESULT_CANCELED and no answer, as
 * when the user presses back.
 */
public class StandInSpotifyLoginActivity extends Activity {

    private static final String TAG = "StandInSpotifyLogin";
    static final String EXTRA_CLIENT_ID = "extra_client_id";
    static final String EXTRA_REDIRECT_URI = "extra_redirect_uri";
    static final String EXTRA_ACCESS_TOKEN = "extra_access_token";
    static final String EXTRA_ERROR = "extra_error";
    static final String USER_PROPERTY = "voomvoom.spotify.user";
    static final String USER_ENV = "VOOMVOOM_SPOTIFY_USER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String user = System.getProperty(USER_PROPERTY);
        if (user == null || user.trim().isEmpty()) {
            user = System.getenv(USER_ENV);
        }
        if (user == null || user.trim().isEmpty()) {
            Log.i(TAG, "no Spotify user to log in: cancelled");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        String clientId = getIntent().getStringExtra(EXTRA_CLIENT_ID);
        if (clientId == null || clientId.isEmpty()) {
            setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_ERROR, "INVALID_CLIENT"));
            finish();
            return;
        }
        String token = UUID.nameUUIDFromBytes((user.trim() + "/" + clientId)
                .getBytes(StandardCharsets.UTF_8)).toString();
        Log.i(TAG, "logged in Spotify user " + user.trim());
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCESS_TOKEN, token));
        finish();
    }
}
