/*
 * Sends authenticated calls to the configured web service and turns their outcome into
 * ProgressListener callbacks. The public methods assemble parameters and hand them to sendRequest.
 * sendRequest checks the context, the connectivity and the user configuration, and takes
 * credentials from UserDataManager unless an override is given. It then builds a query string that
 * includes device details and issues a GET or POST with Basic authentication. Connectivity, HTTP
 * and parse failures go through handleFailure, which picks a user-facing message and shows it only
 * on the main thread.
 */
package com.ixrarel.easycaseepc.manager;

import com.ixrarel.commons.android.DebugTag;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixrarel.commons.android.support.MessageUtils;
import com.ixrarel.commons.pojo.share.webservice.WebServiceResponse;
import com.ixrarel.easycaseepc.R;
import com.ixrarel.easycaseepc.constants.AppConstants;
import com.ixrarel.easycaseepc.constants.EUserExt;
import com.ixrarel.easycaseepc.d.ProgressListener;
import com.ixrarel.easycaseepc.util.AppUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RestClient {

    public enum HttpMethod {
        GET, POST
    }

    private static final String TAG = DebugTag.buildTag(RestClient.class);
    /**
     * Held weakly so the client does not keep its activity alive; every use re-reads it and may
     * find null.
     */
    private final WeakReference<Context> contextRef;
    private final UserDataManager userDataManager;

    public RestClient(final Activity context) {
        this.contextRef = new WeakReference<>(context);
        this.userDataManager = new UserDataManager(context);
    }

    /**
     * Asks the service whether the stored or overridden user is authorized, and reports the answer
     * to onResult as a Boolean.
     */
    public void checkAuthorization(Map<EUserExt, String> userOverride, final ProgressListener listener) {
        if (!AppUtils.isNetworkAvailable(contextRef.get())) {
            // This mirrors a failed request: the no-connection message, onError, then onFinish,
            // which the response handler also calls when a request finishes. Unlike sendRequest,
            // this path calls back synchronously.
            notifyFailure(listener);
            return;
        }

        // The inner listener unwraps the JSON body before forwarding it, while onFinish and
        // onError pass straight through to the caller.
        sendRequest(HttpMethod.GET, "checkAutorization", null, null, userOverride, true, new ProgressListener() {
            @Override
            public void onFinish() {
                listener.onFinish();
            }

            @Override
            public void onResult(Object receivedResponse) {
                try {
                    Log.d(TAG, "checkAuthorisation onSuccess: " + receivedResponse);
                    JSONObject jObj = new JSONObject(receivedResponse.toString());
                    // Boolean.valueOf gives true only for a case-insensitive "true", so "yes" or
                    // "1" report false; a missing "response" key throws JSONException instead.
                    Boolean response = Boolean.valueOf(jObj.getString("response"));
                    listener.onResult(response);
                } catch (JSONException e) {
                    // A malformed body is reported like a failed request: a message, then onError.
                    Log.e(TAG, "checkAuthorisation onSuccess: ", e);
                    // handleFailure then tries to read an error code from the same body, and if
                    // that also fails it shows the unknown-error message; the outer handler still
                    // calls onFinish afterwards.
                    handleFailure(0, receivedResponse, e);
                    listener.onError(receivedResponse);
                }
            }

            @Override
            public void onError(Object response) {
                listener.onError(response);
            }
        });
    }

    /**
     * Sends the applicant's details and the device language as query parameters; no override is
     * passed, so the stored user data supplies the credentials and URL.
     */
    public void askAuthorization(String company, String mail, String lastname, String firstname, String phone, final ProgressListener listener) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("company", company);
        parameters.put("mail", mail);
        parameters.put("lastname", lastname);
        parameters.put("firstname", firstname);
        parameters.put("phone", phone);
        parameters.put("lang", AppUtils.getCurrentLocale(contextRef.get()).getLanguage());
        Log.d(DebugTag.buildTag(this), "askAuthorization: params: " + parameters);
        sendRequest(HttpMethod.GET, "askAuthorization", parameters, null, null, true, listener);
    }

    //
    //  private methods
    //

    private void sendRequest(HttpMethod method, final String endpoint, final Map<String, String> parameters, String jsonData, final  Map<EUserExt, String> userOverride, boolean async, final ProgressListener listener) {

        // A collected context ends the call at once with onError(null) and then onFinish, with no
        // message because there is no context left to show one.
        if (contextRef.get() == null) {
            Log.e(TAG, "sendHttp: trying to send request without context " + endpoint + " / " + parameters + " / " + jsonData);
            listener.onError(null);
            listener.onFinish();
            return;
        }

        // The failure is posted 100 ms later so that it stays asynchronous like a real request:
        // callers never get onError before sendRequest returns.
        if (!AppUtils.isNetworkAvailable(contextRef.get())) {
            // simulate asynchronous device connectivity error
            new Handler().postDelayed(() -> notifyFailure(listener), 100);
            return; // don't send request
        }
        // The app name is sent as the uuid query parameter.
        String uuid = AppUtils.getAppName(contextRef.get());
        AsyncHttpClient client;


        // SyncHttpClient runs the request on the calling thread and delivers its callbacks before
        // get or post returns.
        if (async) {
            client = new AsyncHttpClient();
        } else {
            client = new SyncHttpClient();
        }
        client.setTimeout(5000); // 5 seconds timeout
        client.setConnectTimeout(5000);
        client.setResponseTimeout(5000);
        // Retries are disabled, so a failing request is reported once, after one of the 5000 ms
        // timeouts at most per phase.
        client.setMaxRetriesAndTimeout(0, 5000);



        Map<EUserExt, String> userData;
        if (userOverride == null) {
            userData = userDataManager.loadUserData();
        }
        else {
            // An override replaces the stored data entirely, including the URL and the device
            // label.
            userData = userOverride;
        }


        // before calling webservice, stop if no real user is configured
        if (AppUtils.isFakeUser(userData)) {
            MessageUtils.show(contextRef.get(), contextRef.get().getString(R.string.rest_no_user));
            listener.onError(null);
            listener.onFinish();
            return;
        }

        List<Header> lstHeader = new ArrayList<>();
        lstHeader.add(new BasicHeader("Accept", "application/json"));
        String webUsername = userData.get(EUserExt.WS_USER);
        String webPWD = userData.get(EUserExt.WS_PWD);
        String webURL = userData.get(EUserExt.WS_URL);
        String deviceLabel = userData.get(EUserExt.DEVICE_LABEL);

        // User and password are joined by a colon and Base64-encoded without line breaks, using
        // the platform default charset; for example, "demo" and "demo" give "Basic ZGVtbzpkZW1v".
        lstHeader.add(new BasicHeader("Authorization", "Basic " + new String(android.util.Base64.encode((webUsername + ":" + webPWD).getBytes(), android.util.Base64.NO_WRAP))));

        // The URL has the form <WS_URL>/BEG/easycaseepc/<endpoint>?uuid=<app name>, so every later
        // parameter is appended with &.
        StringBuilder webServiceURL = new StringBuilder(webURL + "/BEG/easycaseepc/" + endpoint + "?uuid=" + uuid);

        // use an empty parameter map when none was given
        Map<String, String> params;
        if (parameters == null) {
            params = new HashMap<>();
        }
        else {
            // The caller's map is used directly, so the device entries added below end up in it as
            // well.
            params = parameters;
        }
        // add the device model, the Android version and the app version code
        params.put("model", String.format("%s/%s", Build.MANUFACTURER, Build.MODEL));
        params.put("version", String.valueOf(Build.VERSION.RELEASE));
        params.put("versionCode", String.valueOf(78));


        Log.d(TAG, "sendHttp: deviceLabel " + deviceLabel);
        // The device label is sent only when one is stored; an empty label would be dropped by the
        // loop below anyway.
        if (deviceLabel != null) {
            params.put("deviceLabel", deviceLabel);
        }

        // prepare query string
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            // A null username parameter is filled from the web service user, so {username=null}
            // becomes &username=<WS_USER>.
            if (value == null && key.equalsIgnoreCase("username")) {
                // link the user parameter with webservice user (if blank)
                value = userData.get(EUserExt.WS_USER);
            }

            // Null and empty values are skipped, so their keys never appear in the URL; with a
            // HashMap the order of parameters is unspecified.
            if (value != null && !value.isEmpty()) {
                try {
                    // Only the values are URL-encoded; keys are appended exactly as given.
                    webServiceURL.append("&").append(key).append("=").append(URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    Log.e(DebugTag.buildTag(this), "sendHttp: ", e);
                }
            }
        }

        // define response handlers
        TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {


            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
                handleFailure(statusCode, responseBody, throwable);

                listener.onError(responseBody);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                listener.onResult(responseBody);
            }

            @Override
            public void onFinish() {
                Log.d(TAG, "sendHttp: onFinish");
                listener.onFinish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                String responseBody = bytes != null ? new String(bytes) : null;
                handleFailure(statusCode, responseBody, throwable);

                // This variant passes the raw bytes to onError rather than the decoded string, so
                // onError may receive either a String or a byte[].
                listener.onError(bytes);
            }
        };

        Log.d(TAG, "sendHttp: url: '" + webServiceURL.toString() + "'");

        // call!
        if (method == HttpMethod.GET) {
            // All parameters already sit in the URL, so the GET carries only the headers and no
            // request params.
            client.get(contextRef.get(), webServiceURL.toString(), lstHeader.toArray(new Header[0]), null, responseHandler);
        } else {
            Log.d(TAG, "sendHttp: POST data: " + jsonData);
            // POST sends jsonData as a JSON body; the query string is built in the same way as for
            // GET.
            StringEntity se = new StringEntity(jsonData, ContentType.APPLICATION_JSON);
            client.post(contextRef.get(), webServiceURL.toString(), lstHeader.toArray(new Header[0]), se, "application/json", responseHandler);
        }
    }


    /**
     * Method used for internal cases (connectivity errors)
     * Represents the common failure scenario in the "onError" method
     *
     * @param listener calling listener
     */
    private void notifyFailure(ProgressListener listener) {
        // A null body together with a null exception is exactly the pair that handleFailure maps
        // to the no-connection message.
        handleFailure(0, null, null);

        listener.onError(null);
        listener.onFinish();
    }

    /**
     * Provides an unified way to display errors messages to end-users
     *
     * @param responseBody response received from web service
     * @param error exception
     */
    private void handleFailure(int statusCode, Object responseBody, Throwable error) {

        // Callers still get their listener callbacks even when no message can be shown.
        if (contextRef.get() == null) {
            // no display if context is null
            return;
        }

        // default message if the error is not identified
        String message = contextRef.get().getString(R.string.unknownError);

        Log.d(TAG, "handleFail: errorResponse: " + responseBody);
        Log.d(TAG, "handleFail: throwable: " + error);


        // we don't display error toasts from threads other than the main
        if (AppUtils.isMainThread())
        {
            // The checks run in order and the first match wins: connectivity, host name,
            // connection refused, timeout, then a JSON error code in the body.
            if (responseBody == null && error == null) {
                // connectivity errors
                message = contextRef.get().getString(R.string.no_connection);
            }
            else if (!(error == null || error.getMessage() == null) && error.getMessage().startsWith("UnknownHostException exception")) {
                // host not found errors
                message = contextRef.get().getString(R.string.fail_hostname);
            }
            else if (error instanceof ConnectException) {
                // connection errors
                message = contextRef.get().getString(R.string.fail_connect);
            } else if (error instanceof SocketTimeoutException || error instanceof ConnectTimeoutException) {
                message = contextRef.get().getString(R.string.fail_hostname_reach);
            } else if (responseBody != null) {

                // custom errors
                try {
                    // The body must be JSON with an integer "code". Credential and device codes
                    // map to their own texts. Unmapped codes, non-JSON bodies or a missing code
                    // keep the unknown-error message.
                    JSONObject jsonObject = new JSONObject(responseBody.toString());
                    int errorCode = jsonObject.getInt("code");
                    switch (WebServiceResponse.fromErrorCode(errorCode)) {
                        case BAD_CREDENTIALS:
                        case NO_AUTHENTICATION:
                            message = contextRef.get().getString(R.string.bad_credentials);
                            break;
                        case DEVICE_NOT_RECOGNIZED:
                        case DEVICE_NOT_AUTHORIZED:
                            message = contextRef.get().getString(R.string.device_not_recognized);
                            break;
                    }
                } catch (Exception e) {
                    // not too important what's failed here
                }
            }

            if (contextRef.get() instanceof Activity)
            {
                // The toast is shown only when the context is an Activity.
                MessageUtils.show(contextRef.get(), message, Toast.LENGTH_LONG);
            }
        }
    }
}
