/*
 * Keeps the login session in a private SharedPreferences file: email, token, last login value and
 * a logged-in flag. loginSession writes them together, logoutSession clears the whole file,
 * isLoged reads the flag, and getUserData exposes every stored entry as a map. Each write creates
 * a new Editor and calls apply, so the in-memory values change at once while the disk write is
 * queued.
 */
package com.calvelia.maniak.calvelia.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.calvelia.maniak.calvelia.models.Session;

import java.util.Map;

public class SessionManager {

    private static final String PREFERENCES_FILE = "calveLiaSession";
    private static final String IS_LOGED = "isLoged";
    public static final String TOKEN = "token";
    public static final String LAST_LOGIN = "lastAccountLogin";
    public static final String EMAIL = "email";
    private static final String PASSWORD = "password";

    private SharedPreferences sessionData;
    /**
     * Reassigned on every write; it carries no state between calls.
     */
    private SharedPreferences.Editor editor;

    public SessionManager(Context appContext){
        this.sessionData = appContext.getSharedPreferences(
                PREFERENCES_FILE,
                Context.MODE_PRIVATE);
    }

    /**
     * Returns true once the edits are applied; false only if building or applying them throws,
     * which is logged.
     */
    public boolean loginSession(Session session) {
        try {
            this.editor = sessionData.edit();
            editor.putString(EMAIL, session.getEmail());
            // The password is not kept; one stored by an earlier version is removed.
            editor.remove(PASSWORD);
            editor.putString(TOKEN, session.getToken());
            editor.putString(LAST_LOGIN, session.getLastAccountLogin());
            editor.putBoolean(IS_LOGED, true);
            editor.apply();
            return true;
        }
        catch (Exception e){
            Log.i("loginSessionErr", e.toString());
            return false;
        }
    }

    public boolean logoutSession(){
        try {
            this.editor = sessionData.edit();
            // clear removes every key in this preferences file, including the logged-in flag, so
            // isLoged returns false afterwards.
            editor.clear();
            editor.apply();
            return true;
        }
        catch (Exception e){
            Log.i("logoutError", e.toString());
            return false;
        }

    }

    public boolean isLoged(){
        // Defaults to false when the flag was never written or after logoutSession cleared it.
        return this.sessionData.getBoolean(IS_LOGED, false);
    }

    public void setLastLogin(String lastLogin){
        this.editor = sessionData.edit();
        editor.putString(LAST_LOGIN, lastLogin);
        editor.apply();
    }

    /**
     * Returns all keys, including TOKEN and LAST_LOGIN; values are typed as wildcard, so callers
     * cast or call toString, as AccountStatusActivity does with EMAIL.
     */
    public Map<String, ?> getUserData() {
        return sessionData.getAll();
    }
}
