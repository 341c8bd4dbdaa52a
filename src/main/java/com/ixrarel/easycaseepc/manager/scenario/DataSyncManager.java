/*
 * Syncs scenario and model definitions between the local ObjectBox repositories and a remote HTTP
 * service, and uploads scenario push records to it. Every network call goes through sendHttp,
 * which builds a Basic-authenticated URL from the stored user's service address, sends a GET or
 * POST through the loopj client and reports SUCCESS, FAILED and FINISHED to an EventDispatcher.
 * The public methods wrap that dispatcher to parse the body, update the repositories or dismiss a
 * progress dialog. Downloaded data is written by applyFetchedData, which also stores the server's
 * sha in shared preferences so that checkSha can later ask whether anything changed. Records that
 * fail to upload are kept as ScenarioData rows, and pushLocalData retries them before the next
 * push.
 */
package com.ixrarel.easycaseepc.manager.scenario;

import com.ixrarel.commons.android.DebugTag;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.annimon.stream.Stream;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrarel.commons.android.support.MessageUtils;
import com.ixrarel.commons.pojo.easycase.ScenarioPojo;
import com.ixrarel.commons.pojo.easycase.ScenarioPushPojo;
import com.ixrarel.commons.pojo.easycase.ScenarioRestrictionResponse;
import com.ixrarel.commons.pojo.share.ModelPojo;
import com.ixrarel.commons.pojo.share.webservice.WebServiceResponse;
import com.ixrarel.easycaseepc.R;
import com.ixrarel.easycaseepc.d.EventDispatcher;
import com.ixrarel.easycaseepc.d.Outcome;
import com.ixrarel.easycaseepc.constants.AppConstants;
import com.ixrarel.easycaseepc.constants.EUserExt;
import com.ixrarel.easycaseepc.entities.v3.Scenario;
import com.ixrarel.easycaseepc.entities.v3.ScenarioData;
import com.ixrarel.easycaseepc.manager.RestClient;
import com.ixrarel.easycaseepc.manager.UserDataManager;
import com.ixrarel.easycaseepc.util.AppUtils;
import com.ixrarel.easycaseepc.util.ScenarioConverter;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DataSyncManager {
    private static final String tag = DebugTag.buildTag(DataSyncManager.class);
    private final UserDataManager userManager;
    private final ScenarioRepository scenarioRepository;
    private final ModelRepository modelRepository;
    /**
     * Holds the activity weakly so a pending request does not keep it alive; showFailure returns
     * without a message once it has been collected.
     */
    private final WeakReference<Context> contextRef;

    /**
     * The same activity backs the user store and both repositories, which take their ObjectBox
     * store from its Application.
     */
    public DataSyncManager(Activity activity) {
        contextRef = new WeakReference<>(activity);
        userManager = new UserDataManager(activity);
        scenarioRepository = new ScenarioRepository(activity);
        modelRepository = new ModelRepository(activity);
    }


    /**
     * Downloads the full scenario and model set and replaces the local copy. When displayError is
     * true, a cancelable progress dialog is shown and dismissed on FINISHED, and cancelling it
     * cancels the request. Every outcome, including SUCCESS after the data is applied, is
     * forwarded to eventDispatcher.
     */
    public void fetchAllData(EventDispatcher eventDispatcher, boolean async, boolean displayError) {
        ProgressDialog progressDialog = null;
        if (displayError) {
            progressDialog = new ProgressDialog(contextRef.get());
            progressDialog.setTitle(contextRef.get().getString(R.string.loading));
            progressDialog.setMessage(contextRef.get().getString(R.string.progress_dialog_core));
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
        // The lambda needs an effectively final variable, and progressDialog is reassigned above.
        ProgressDialog finalProgressDialog = progressDialog;
        RequestHandle requestHandle = this.sendHttp(RestClient.HttpMethod.GET, "/BEG/easycase/v3/data", null, null, null, async, (outcome, objects) -> {
            if (outcome == Outcome.SUCCESS) {
                String dataJson = objects[0].toString();
                Log.d(tag, "fetched: " + dataJson);

                // The data is stored before SUCCESS is forwarded, so listeners reading the
                // repositories see the new set; parse or storage errors are only logged, so
                // SUCCESS is forwarded even then.
                applyFetchedData(dataJson);

            } else if (outcome == Outcome.FINISHED && finalProgressDialog != null) {
                if (finalProgressDialog.isShowing()) {
                    finalProgressDialog.dismiss();
                }
            }
            eventDispatcher.on(outcome, objects);
        });

        // sendHttp returns null when no request was sent, so there is nothing to cancel; its
        // FINISHED event still closes the dialog.
        if (requestHandle != null && progressDialog != null) {
            progressDialog.setOnCancelListener(dialog -> {
                Log.d(tag, "onCancel: ");
                requestHandle.cancel(true);
            });
        }
    }

    /**
     * Posts the locally stored sha as the raw request body. An empty response means the local data
     * is current, and SUCCESS carries true. Otherwise the body is the new data set, which is
     * applied, and SUCCESS carries false. FAILED and FINISHED pass through unchanged.
     */
    public void checkSha(EventDispatcher eventDispatcher) {
        this.sendHttp(RestClient.HttpMethod.POST, "/BEG/easycase/v3/sha", null, getLocalSha(), null, true,
                (outcome, objects) -> {
                    if (outcome == Outcome.SUCCESS) {
                        String dataJson = objects[0].toString();
                        Log.d(tag, "checkSha: " + dataJson);
                        if (dataJson.isEmpty()) {
                            eventDispatcher.on(Outcome.SUCCESS, true);
                        } else {
                            applyFetchedData(dataJson);
                            eventDispatcher.on(Outcome.SUCCESS, false);
                        }
                    } else {
                        eventDispatcher.on(outcome, objects);
                    }
                });
    }

    /**
     * Returns the sha saved by applyFetchedData, or an empty string when none has been saved yet.
     */
    private String getLocalSha() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contextRef.get().getApplicationContext());
        String localSha = sharedPrefs.getString("share_pref_hashcode", "");
        Log.d(tag, "generateSha: sha: " + localSha);
        return localSha;
    }

    /**
     * Each of the three keys is optional and handled on its own: "scenarii" replaces all scenarios
     * and "models" replaces all models. The sha is written last, so if either earlier step throws,
     * the old sha stays and the next checkSha receives the data again. Every exception is logged
     * and swallowed.
     */
    private void applyFetchedData(String dataJson) {
        try {
            JSONObject json = new JSONObject(dataJson);
            // transform scenarii
            if (json.has("scenarii")) {
                Type typeScenarii = new TypeToken<List<ScenarioPojo>>() {
                }.getType();
                // The array is read back as a string and parsed by Gson with a list type token,
                // since a generic list type cannot be given as a class literal.
                List<ScenarioPojo> scenarioPojos = new Gson().fromJson(json.getString("scenarii"), typeScenarii);
                scenarioRepository.insertScenarios(ScenarioConverter.toScenarios(scenarioPojos));
            }
            // transform models
            if (json.has("models")) {
                Type typeModels = new TypeToken<List<ModelPojo>>() {
                }.getType();
                List<ModelPojo> modelPojos = new Gson().fromJson(json.getString("models"), typeModels);
                modelRepository.replaceModels(ScenarioConverter.toModels(modelPojos));
            }
            if (json.has("sha")) {
                String sha = json.getString("sha");
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contextRef.get().getApplicationContext());
                sharedPrefs.edit().putString("share_pref_hashcode", sha).apply();
            }
        } catch (Exception e) {
            Log.w(tag, "fetchAllData: ", e);
        }
    }


    public List<Scenario> getScenarios() {
        return scenarioRepository.getScenarios();
    }

    public void clearScenarios() {
        scenarioRepository.clearAll();
    }

    /**
     * Posts one push record as JSON and forwards every outcome. The progress dialog is shown only
     * when displayError is true, and it is dismissed on the first event of any kind, so it is
     * already closed when FINISHED arrives.
     */
    public void readEpcData(ScenarioPushPojo scenarioPushPojo, boolean displayError, EventDispatcher eventDispatcher) {
        ProgressDialog progressDialog = null;
        if (displayError) {
            progressDialog = new ProgressDialog(contextRef.get());
            progressDialog.setTitle(contextRef.get().getString(R.string.loading));
            progressDialog.setMessage(contextRef.get().getString(R.string.progress_dialog_core));
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
        ProgressDialog finalProgressDialog = progressDialog;
        this.sendHttp(RestClient.HttpMethod.POST, "/BEG/easycase/v3/readEpcData", null, new Gson().toJson(scenarioPushPojo), null, true,
                (outcome, objects) -> {
                    if (finalProgressDialog != null) {
                        finalProgressDialog.dismiss();
                    }
                    eventDispatcher.on(outcome, objects);
                });
    }

    /**
     * Uploads scenario records. The async flag only decides whether a progress dialog is shown,
     * because postScenarioPush always sends the request asynchronously. With addToPreviousData,
     * stored records are pushed first, and the new ones are sent only after that push has
     * FINISHED, whatever its result.
     */
    public void pushScenarios(List<ScenarioPushPojo> scenarioPojos, boolean async, boolean addToPreviousData, EventDispatcher eventDispatcher) {
        ProgressDialog progressDialog = null;
        if (async) {
            progressDialog = new ProgressDialog(contextRef.get());
            progressDialog.setTitle(contextRef.get().getString(R.string.loading));
            progressDialog.setMessage(contextRef.get().getString(R.string.progress_dialog_core));
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
        ProgressDialog finalProgressDialog = progressDialog;
        // Wraps the caller's dispatcher so that FINISHED also dismisses the dialog;
        // eventDispatcher may be null.
        final EventDispatcher evd = (outcome, objects) -> {
            if (outcome == Outcome.FINISHED && finalProgressDialog != null && finalProgressDialog.isShowing()) {
                finalProgressDialog.dismiss();
            }
            if (eventDispatcher != null) {
                eventDispatcher.on(outcome, objects);
            }
        };
        if (addToPreviousData) {
            // pushLocalData reports FINISHED either at once, when nothing is stored, or after its
            // own upload ends. Only that event starts the new upload, and only the new upload's
            // events reach the caller.
            pushLocalData((outcome, objects) -> {
                if (outcome == Outcome.FINISHED) {
                    // Passing isLocalData as true means a failed upload of these records is saved
                    // as ScenarioData for a later retry.
                    postScenarioPush(scenarioPojos, true, evd);
                }
            });
        } else {
            // With isLocalData false, failures are not saved. pushLocalData relies on this: its
            // records are already stored, and saving them again would duplicate them.
            postScenarioPush(scenarioPojos, false, evd);
        }
    }

    private void postScenarioPush(List<ScenarioPushPojo> scenarioPojos, boolean isLocalData, EventDispatcher eventDispatcher) {
        this.sendHttp(RestClient.HttpMethod.POST, "/BEG/easycase/v3/pushData", null, new Gson().toJson(scenarioPojos), null, true,
                (outcome, objects) -> {
                    // Only FAILED triggers the save, and insertScenarioData serializes the records
                    // back to JSON.
                    if (outcome == Outcome.FAILED && isLocalData) {
                        scenarioRepository.insertScenarioData(scenarioPojos);
                    }
                    eventDispatcher.on(outcome, objects);
                });
    }

    /**
     * Retries every stored ScenarioData row in one upload. Rows are removed only after SUCCESS,
     * and on failure they stay for the next call. With no rows, FINISHED is sent at once and no
     * request is made.
     */
    public void pushLocalData(EventDispatcher eventDispatcher) {
        List<ScenarioData> scenarioData = scenarioRepository.getScenarioData();

        if (scenarioData.size() > 0) {
            // Each row holds JSON written by insertScenarioData, so toPushPojo turns it back into
            // the record it came from.
            List<ScenarioPushPojo> pushPojos = Stream.of(scenarioData).map(DataSyncManager::toPushPojo).toList();

            this.pushScenarios(pushPojos, false, false, (outcome, objects) -> {
                if (outcome == Outcome.SUCCESS) {
                    // Removes exactly the list read above, so rows saved while the request was
                    // running are kept.
                    scenarioRepository.removeScenarioData(scenarioData);
                }
                if (eventDispatcher != null) {
                    eventDispatcher.on(outcome, objects);
                }
            });
        } else {
            if (eventDispatcher != null) {
                eventDispatcher.on(Outcome.FINISHED);
            }
        }
    }

    private static ScenarioPushPojo toPushPojo(ScenarioData scenarioData) {
        return new Gson().fromJson(scenarioData.getData(), ScenarioPushPojo.class);
    }

    public Scenario findScenario(String scenarioId) {
        return scenarioRepository.getScenarioById(scenarioId);
    }

    public List<Scenario> findScenarios(List<String> scenarioIds) {
        return scenarioRepository.getScenariosByIds(scenarioIds);
    }


    /**
     * Wraps the single row in a one-element list for the repository's bulk remove.
     */
    public void removeScenarioData(ScenarioData scenarioData) {
        scenarioRepository.removeScenarioData(Collections.singletonList(scenarioData));
    }

    /**
     * Parses a JSON object whose values are integers, so {"a":3} becomes a map from "a" to 3, and
     * passes it with SUCCESS. Nothing is parsed when eventDispatcher is null.
     */
    public void fetchAppVersion(EventDispatcher eventDispatcher) {
        this.sendHttp(RestClient.HttpMethod.GET, "/BEG/easycase/v3/appVersion", null, null, null, true,
                (outcome, objects) -> {
                    if (outcome == Outcome.SUCCESS) {
                        if (eventDispatcher != null) {
                            Type type = new TypeToken<Map<String, Integer>>() {
                            }.getType();
                            Map<String, Integer> map = new Gson().fromJson(objects[0].toString(), type);
                            eventDispatcher.on(Outcome.SUCCESS, map);
                        }
                    } else if (eventDispatcher != null) {
                        eventDispatcher.on(outcome, objects);
                    }
                });
    }

    /**
     * Sends one request and reports SUCCESS or FAILED with the body, then FINISHED. It returns the
     * request handle, or null when nothing was sent. With no network, the failure is shown and
     * FAILED then FINISHED are posted after 100 ms. When AppUtils.isFakeUser accepts the user, a
     * message is shown and both events are sent at once. Each call builds a new client with 5000
     * ms timeouts and no retries.
     */
    private RequestHandle sendHttp(final RestClient.HttpMethod httpMethod, final String wsUrl, final Map<String, String> parameters, final String jsonData,
                                       final Map<EUserExt, String> externalServiceUser, final boolean async, final EventDispatcher eventDispatcher) {
        if (!AppUtils.isNetworkAvailable(contextRef.get())) {
            // Posting to a Handler delivers these events after sendHttp has returned null, on the
            // thread whose looper created the Handler.
            new Handler().postDelayed(() -> {
                showFailure(0, null, null);
                eventDispatcher.on(Outcome.FAILED);
                eventDispatcher.on(Outcome.FINISHED);
            }, 100L);
            return null;
        }
        final String uuid = AppUtils.getAppName(contextRef.get());
        // SyncHttpClient runs the request on the calling thread and returns after the handler has
        // run, while AsyncHttpClient returns at once.
        AsyncHttpClient asyncHttpClient = (async) ? new AsyncHttpClient() : new SyncHttpClient();
        asyncHttpClient.setTimeout(5000);
        asyncHttpClient.setConnectTimeout(5000);
        asyncHttpClient.setResponseTimeout(5000);
        asyncHttpClient.setMaxRetriesAndTimeout(0, 5000);

        // Every caller in this class passes null, so the stored user's service credentials and
        // base URL are used.
        Map<EUserExt, String> user = (externalServiceUser == null) ? userManager.loadUserData() : externalServiceUser;
        if (AppUtils.isFakeUser(user)) {
            MessageUtils.show(contextRef.get(), contextRef.get().getString(R.string.rest_no_user));
            eventDispatcher.on(Outcome.FAILED);
            eventDispatcher.on(Outcome.FINISHED);
            return null;

        }
        List<Header> requestHeaders = new ArrayList<>();
        requestHeaders.add(new BasicHeader("Accept", "application/json"));

        String username = user.get(EUserExt.WS_USER);
        String pwd = user.get(EUserExt.WS_PWD);
        String baseUrl = user.get(EUserExt.WS_URL);
        // For Basic authentication, user "u" and password "p" are joined as "u:p" and
        // Base64-encoded without line breaks, which gives "Basic dTpw".
        String authHeader = "Basic " + new String(Base64.encode((username + ":" + pwd).getBytes(), Base64.NO_WRAP));
        requestHeaders.add(new BasicHeader("Authorization", authHeader));
        // The app name goes in as uuid without URL encoding, and the other parameters follow as
        // "&key=value".
        StringBuilder url = new StringBuilder(baseUrl + wsUrl + "?uuid=" + uuid);
        // A map passed in by the caller is modified here, and the three device entries below
        // overwrite any keys of the same name.
        Map<String, String> params = (parameters == null) ? new HashMap<>() : parameters;
        params.put("model", String.format("%s/%s", Build.MANUFACTURER, Build.MODEL));
        params.put("version", String.valueOf(Build.VERSION.RELEASE));
        // The versionCode parameter is always the fixed value 78; it is not read from the package.
        params.put("versionCode", String.valueOf(78));

        for (Map.Entry<String, String> entry : params.entrySet()) {
            String value = entry.getValue();
            String key = entry.getKey();
            // A "username" entry (in any case) with a null value is filled with the stored service
            // user name.
            if (value == null && key.equalsIgnoreCase("username")) {
                value = user.get(EUserExt.WS_USER);
            }

            // Null or empty values are left out. Each value is URL-encoded, so a model "M/D" is
            // sent as "M%2FD", and parameter order follows HashMap iteration.
            if (value != null && !value.isEmpty()) {

                try {
                    url.append("&").append(key).append("=").append(URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    Log.e(tag, "sendHttp: ", e);
                }
            }
        }
        // loopj calls onSuccess or one of the onFailure overloads, then onFinish, so FINISHED
        // comes after the result event.
        TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                showFailure(statusCode, responseBody, error);
                eventDispatcher.on(Outcome.FAILED, responseBody);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                eventDispatcher.on(Outcome.SUCCESS, responseBody);
            }

            @Override
            public void onFinish() {
                Log.d(tag, "sendHttp: onFinish");
                eventDispatcher.on(Outcome.FINISHED);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showFailure(statusCode, responseBody == null ? null : new String(responseBody), error);
                eventDispatcher.on(Outcome.FAILED, new Object[]{responseBody});
            }
        };

        Log.d(tag, "sendHttp: url: '" + url.toString() + "'");
        if (httpMethod == RestClient.HttpMethod.GET) {
            Log.d(tag, "sendHttp: context: " + contextRef.get());
            // The query parameters are already in the URL, so no RequestParams are passed.
            return asyncHttpClient.get(contextRef.get(), url.toString(), requestHeaders.toArray(new Header[0]), null, responseHandler);
        } else {
            Log.d(tag, "sendHttp: POST data: " + jsonData);
            String contentType = "application/json";
            // jsonData is sent as-is with an application/json type; checkSha's plain sha string
            // also goes through this path.
            StringEntity stringEntity = new StringEntity(jsonData, ContentType.APPLICATION_JSON);
            return asyncHttpClient.post(contextRef.get(), url.toString(), requestHeaders.toArray(new Header[0]), stringEntity, contentType, responseHandler);
        }
    }


    /**
     * Chooses one user message and toasts it only when the context is an Activity. The checks run
     * in order and the first match wins: no body and no error (the offline path) gives the
     * no-connection text, then come an UnknownHost message prefix, a connect failure, a socket or
     * connect timeout, and finally a JSON body whose "code" maps to a known WebServiceResponse.
     * Anything else keeps the unknown-error text.
     */
    private void showFailure(int responseCode, Object output, Throwable error) {
        Log.d(tag, "handleFail: context: " + contextRef.get());
        if (contextRef.get() == null) {
            return;
        }
        String msg = contextRef.get().getString(R.string.unknownError);
        Log.d(tag, "handleFail: errorResponse: " + output);
        Log.d(tag, "handleFail: throwable: " + error);
        Log.e(tag, "handleFail: ", error);


        if (output == null && error == null) {
            msg = contextRef.get().getString(R.string.no_connection);
        } else if (error != null && error.getMessage() != null && error.getMessage().startsWith("UnknownHostException exception")) {
            msg = contextRef.get().getString(R.string.fail_hostname);
        } else if (error instanceof ConnectException) {
            msg = contextRef.get().getString(R.string.fail_connect);
        } else if (error instanceof SocketTimeoutException || error instanceof ConnectTimeoutException) {
            msg = contextRef.get().getString(R.string.fail_hostname_reach);
        } else if (output != null) {
            try {
                JSONObject json = new JSONObject(output.toString());
                int code = json.getInt("code");
                // Codes other than the four listed keep the default message. A missing or
                // non-numeric "code" throws and is caught below, and so does a null result from
                // fromErrorCode.
                switch (WebServiceResponse.fromErrorCode(code)) {
                    case BAD_CREDENTIALS:
                    case NO_AUTHENTICATION:
                        msg = contextRef.get().getString(R.string.bad_credentials);
                        break;
                    case DEVICE_NOT_AUTHORIZED:
                    case DEVICE_NOT_RECOGNIZED:
                        msg = contextRef.get().getString(R.string.device_not_recognized);
                        break;
                }
            } catch (Exception ex) {
                // unreadable response: keep the default message
            }
        }

        if (contextRef.get() instanceof Activity) {
            MessageUtils.show(contextRef.get(), msg, Toast.LENGTH_LONG);
        }
    }

    public List<ScenarioData> getScenarioData() {
        return scenarioRepository.getScenarioData();
    }

    public long countScenarioData() {
        return scenarioRepository.countScenarioData();
    }

    public long countScenarios() {
        return scenarioRepository.countScenarios();
    }

    /**
     * Sends the single record as a one-element JSON array and parses the reply as a list of
     * ScenarioRestrictionResponse, which is passed with SUCCESS; other outcomes pass through.
     */
    public void verifyRestriction(ScenarioPushPojo pushPojo, EventDispatcher eventDispatcher) {
        this.sendHttp(RestClient.HttpMethod.POST, "/BEG/easycase/v3/verifyRestriction", null, new Gson().toJson(Collections.singleton(pushPojo)),
                null, true, (outcome, objects) -> {
                    if (outcome == Outcome.SUCCESS) {
                        String result = objects[0].toString();
                        Log.d(tag, "checkRestrictions: JSON: " + result);
                        Type type = new TypeToken<List<ScenarioRestrictionResponse>>() {
                        }.getType();
                        List<ScenarioRestrictionResponse> restrictions = new Gson().fromJson(result, type);
                        eventDispatcher.on(Outcome.SUCCESS, restrictions);
                    } else {
                        eventDispatcher.on(outcome, objects);
                    }
                });
    }
}
