// Stand-in for the Facebook sign-in and sharing service, which is not rebuilt here: with no
// service to reach, signing in always fails, so nothing is ever signed in or shared.
package com.prinotra.android.cloud;

import android.content.Context;
import android.content.Intent;

public class FbMgr {
    public interface AuthListener {
        void onSuccess(String name);

        void onFailure();
    }

    private static FbMgr instance = null;
    private static Context context = null;
    private static AuthListener authListener = null;

    public static FbMgr getInstance() {
        if (instance == null) {
            instance = new FbMgr();
        }
        return instance;
    }

    public static void init(Context ctx, boolean release) {
        context = ctx;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static void setAuthListener(AuthListener listener) {
        authListener = listener;
    }

    public static boolean isSignedIn() {
        return false;
    }

    public static void signIn() {
        if (authListener != null) {
            authListener.onFailure();
        }
    }

    public static void shareOnWall(String message, String link) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
