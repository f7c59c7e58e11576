package com.selnolix.safe.kangjia.bean;

import com.selnolix.safe.KangJiaApplication;
import com.selnolix.safe.utils.SDCardUtils;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * The signed-in session: the access token the server gave at login and whether the user is
 * logged in. One shared instance, kept in the file TAG inside the parent of the files directory,
 * like UserBean.
 */
public class LoginUserBean implements Serializable, Cloneable {
    public static final String TAG = "LoginUserBean";

    /**
     * Computed when the class loads, so KangJiaApplication.getInstance() must already be non-null.
     */
    public static final String BASE_CACHE_PATH = KangJiaApplication.getInstance().getFilesDir().getParent() + "/";
    private static LoginUserBean instance;
    /**
     * Kept fixed so an existing cache file can still be read after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Empty, never null, when there is no session: the request interceptor sends it as a header
     * value while offline.
     */
    private String access_token = "";

    private boolean login;

    private LoginUserBean() {

    }

    /**
     * Lazily loads the shared bean from the cache file. If no file can be restored, an empty bean
     * is created and written at once.
     */
    public static LoginUserBean getInstance() {
        if (instance == null) {
            Object o = SDCardUtils.restoreObject(BASE_CACHE_PATH + TAG);

            if (o == null) {
                o = new LoginUserBean();
                SDCardUtils.saveObject(BASE_CACHE_PATH + TAG, o);
            }
            instance = (LoginUserBean) o;
        }

        return instance;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    /**
     * Clears the token and the login flag. Nothing is written until save() is called.
     */
    public void reset() {
        access_token = "";
        login = false;
    }

    /**
     * Makes this the shared instance before writing it, so later getInstance calls return it
     * without rereading the file.
     */
    public void save() {
        instance = this;
        SDCardUtils.saveObject(BASE_CACHE_PATH + TAG, this);
    }

    /**
     * After deserialization a shallow copy replaces the read object and becomes the shared
     * instance, as in UserBean.
     */
    public LoginUserBean readResolve() throws ObjectStreamException, CloneNotSupportedException {
        instance = (LoginUserBean) this.clone();

        return instance;
    }
}
