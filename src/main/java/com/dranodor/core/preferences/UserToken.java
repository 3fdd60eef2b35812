/*
 * Serializable login and password pair used for server requests, with lower-case Gson names.
 */
package com.dranodor.core.preferences;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Токен пользователя для взаимодействия с сервером */
public class UserToken implements Serializable {

    @SerializedName("login")    public String login;
    @SerializedName("password") public String password;

    public UserToken(String login, String password) {
        this.login = login;
        this.password = password;
    }
}
