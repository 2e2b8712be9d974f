/*
 * Stand-in for the account sign-in service that the app's AccountManager sits on. There is no
 * sign-in server here: the user who signs in is named by the system property signin.user, and
 * the session lasts signin.session.seconds (30 days unless set). With no user named, sign-in
 * fails with an error, as a refused sign-in would.
 */
package signin;

import android.os.Handler;
import android.os.Looper;

public class SignInService {

    public static final String USER_PROPERTY = "signin.user";
    public static final String SESSION_PROPERTY = "signin.session.seconds";
    public static final int ERROR_NO_USER = -1;

    public interface Callback {
        void onSignedIn(String uid, String username, String accessToken, long expiresAt);

        void onError(int code, String message);
    }

    /**
     * Signs the named user in and answers on the main thread.
     */
    public static void signIn(final Callback callback) {
        final String user = System.getProperty(USER_PROPERTY);
        final long seconds = Long.parseLong(System.getProperty(SESSION_PROPERTY, "2592000"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (user == null || user.isEmpty()) {
                    callback.onError(ERROR_NO_USER, "no user signed in");
                    return;
                }
                String uid = Long.toString(user.hashCode() & 0xffffffffL);
                String token = uid + "." + Long.toHexString(System.nanoTime());
                callback.onSignedIn(uid, user, token, System.currentTimeMillis() + seconds * 1000);
            }
        });
    }
}
