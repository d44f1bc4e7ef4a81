/*
 * Stores the single Application instance in a static field when onCreate runs, so code without a
 * Context can reach it through getApplication. It also holds the current User and two static flags
 * as state for the whole process. getCurrentUser returns whatever setUser last stored.
 */
package cn.com.teltalix.zeyi;

import android.app.Application;

import cn.com.teltalix.zeyi.main.entity.User;

/**
 * The application object. It holds the logged-in user and the account flags for the whole
 * process; SplashActivity restores them from the saved login at start.
 */
public class HyrApplication extends Application {

    /**
     * Assigned in onCreate, so getApplication returns null if it is called before the Application
     * has been created.
     */
    public static HyrApplication hyrApplication;

    /**
     * True for accounts whose orgroot is "2000ZE"; set at login and when the saved user is restored.
     */
    public static boolean isZeyi;

    /**
     * Whether chat sending is allowed: set when ChatActivity opens, cleared when the server rejects
     * a message (code 2).
     */
    public static boolean isCop;

    /**
     * Lives only as long as the process; setUser replaces it, and passing null clears it.
     */
    private User mUser;

    @Override
    public void onCreate() {
        super.onCreate();
        hyrApplication = this;
    }

    public static HyrApplication getApplication() {
        return hyrApplication;
    }

    /**
     * Null until a user has logged in or has been restored.
     */
    public User getCurrentUser() {
        return mUser;
    }

    public void setUser(User user) {
        mUser = user;
    }
}
