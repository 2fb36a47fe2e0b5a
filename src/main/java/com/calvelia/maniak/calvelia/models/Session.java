/*
 * Plain record of a signed-in user's email, password, token and last-login time.
 */
package com.calvelia.maniak.calvelia.models;

public class Session {
    private String email;
    /**
     * The password can be set but has no getter, so it cannot be read back through this class.
     */
    private String password;
    private String token;
    private String lastAccountLogin;

    public Session() {
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLastAccountLogin() {
        return lastAccountLogin;
    }

    public void setLastAccountLogin(String lastAccountLogin) {
        this.lastAccountLogin = lastAccountLogin;
    }
}
