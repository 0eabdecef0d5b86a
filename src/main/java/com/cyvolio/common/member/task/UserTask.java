/*
 * Serves as the base of every sign-in request: a subclass fills its own parameters, calls request,
 * and may read its part of the answer in onResponse. The task then hands a result Bundle holding
 * the error code and description to XLUserUtil.notifyListener, and fireListener and fireEvent turn
 * that Bundle into a listener call. Every path through request, whether success, failed call or
 * error while building, ends in a call to notifyListener.
 */
package com.cyvolio.common.member.task;

import android.os.Bundle;

import com.cyvolio.common.httpclient.BaseHttpClientListener;
import com.cyvolio.common.member.XLOnUserListener;
import com.cyvolio.common.member.XLUserInfo;
import com.cyvolio.common.member.XLUserUtil;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One request to the sign-in server. The request is a JSON object posted to the server's address
 * plus the request's name; the answer is a JSON object with errorCode (0 for success), errorDesc
 * and, where a user is concerned, userInfo with one member per USERINFOKEY name.
 */
public abstract class UserTask {

    public static final String ERROR_CODE = "errorCode";
    public static final String ERROR_DESC = "errorDesc";
    /** The error code when the server could not be reached or its answer not be read. */
    public static final int ERROR_NETWORK = -1;

    /**
     * Shared by all tasks and incremented atomically, so each task gets a distinct sequence
     * number, counting up from 1, whatever thread builds it.
     */
    private static final AtomicInteger sequence = new AtomicInteger();

    private final XLUserUtil userUtil;
    private final int sequenceNo = sequence.incrementAndGet();
    private Object userData;
    private XLOnUserListener listener;

    protected UserTask(XLUserUtil userUtil) {
        this.userUtil = userUtil;
    }

    /**
     * Resets only the user data and listener; the subclass's own request fields keep their values.
     */
    public void initTask() {
        userData = null;
        listener = null;
    }

    public void putUserData(Object userData) {
        this.userData = userData;
    }

    public Object getUserData() {
        return userData;
    }

    public void attachListener(XLOnUserListener listener) {
        this.listener = listener;
    }

    public int getSequenceNo() {
        return sequenceNo;
    }

    protected XLUserUtil getUserUtil() {
        return userUtil;
    }

    public abstract void execute();

    /**
     * Tells the attached listener; true when the result is to reach the listeners attached to
     * XLUserUtil as well, as it does when the request has no listener of its own.
     */
    public boolean fireListener(Bundle params) {
        return listener == null || fireEvent(listener, params);
    }

    public abstract boolean fireEvent(XLOnUserListener listener, Bundle params);

    /** The answer's own part; the error code and description are already in the result. */
    protected void onResponse(JSONObject response, Bundle result) throws JSONException {
    }

    protected void request(int serviceId, String name, JSONObject params) {
        try {
            // Adds the common fields to the caller's own JSONObject, so they overwrite any
            // subclass value of the same name; the sessionId is read from the current user at this
            // moment.
            params.put("businessType", userUtil.getBusinessType());
            params.put("clientVersion", userUtil.getClientVersion());
            params.put("peerId", userUtil.getPeerId());
            params.put("sessionId", userUtil.getCurrentUser().getStringValue(XLUserInfo.USERINFOKEY.SessionID));
            // The service id picks the base address, and a name such as "login" is appended after
            // a slash.
            String url = userUtil.getCurServerAddr(serviceId) + "/" + name;
            Header[] headers = {new BasicHeader("Content-Type", "application/json")};
            userUtil.getHttpClient().post(userUtil.getContext(), url, headers, params.toString().getBytes("UTF-8"),
                    new BaseHttpClientListener() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            Bundle result = new Bundle();
                            try {
                                JSONObject response = new JSONObject(new String(responseBody, "UTF-8"));
                                // getInt throws when errorCode is missing or not a number, and the
                                // catch below turns that into ERROR_NETWORK; errorDesc is optional
                                // and becomes the empty string when absent.
                                result.putInt(ERROR_CODE, response.getInt(ERROR_CODE));
                                result.putString(ERROR_DESC, response.optString(ERROR_DESC));
                                // Runs whatever the error code, after code and description are
                                // set, so onResponse may add to the Bundle; if it throws, the code
                                // becomes ERROR_NETWORK even though the server answered, and any
                                // user values already merged stay.
                                onResponse(response, result);
                            } catch (Exception e) {
                                result.putInt(ERROR_CODE, ERROR_NETWORK);
                                result.putString(ERROR_DESC, String.valueOf(e));
                            }
                            userUtil.notifyListener(UserTask.this, result);
                        }

                        @Override
                        public void onFailure(Throwable error, byte[] responseBody) {
                            Bundle result = new Bundle();
                            result.putInt(ERROR_CODE, ERROR_NETWORK);
                            result.putString(ERROR_DESC, String.valueOf(error));
                            userUtil.notifyListener(UserTask.this, result);
                        }
                    });
        } catch (Exception e) {
            // A failure before or while posting, for example while building the body, is reported
            // at once on the calling thread, before request returns.
            Bundle result = new Bundle();
            result.putInt(ERROR_CODE, ERROR_NETWORK);
            result.putString(ERROR_DESC, String.valueOf(e));
            userUtil.notifyListener(this, result);
        }
    }

    /** Puts the answer's userInfo into the current user. */
    protected void readUserInfo(JSONObject response) throws JSONException {
        // A missing or non-object userInfo leaves the current user untouched. Values merge, so
        // keys the answer lacks keep their old values.
        JSONObject info = response.optJSONObject("userInfo");
        if (info != null) {
            XLUserInfo user = userUtil.getCurrentUser();
            for (Iterator<String> keys = info.keys(); keys.hasNext(); ) {
                String key = keys.next();
                try {
                    user.setValue(XLUserInfo.USERINFOKEY.valueOf(key), info.getString(key));
                } catch (IllegalArgumentException e) {
                    // a value this client has no key for
                }
            }
        }
    }

    protected static int errorCode(Bundle params) {
        // A Bundle without an error code reads as ERROR_NETWORK.
        return params.getInt(ERROR_CODE, ERROR_NETWORK);
    }

    protected static String errorDesc(Bundle params) {
        return params.getString(ERROR_DESC);
    }
}
