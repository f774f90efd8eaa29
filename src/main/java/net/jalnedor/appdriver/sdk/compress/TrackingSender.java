/*
 * Sends tracking events (advertisement actions and purchase transactions) as signed HTTP GET
 * requests, and keeps private files so that a failed event can be sent again later. Each instance
 * builds a file-name prefix from its mode, advertisement, transaction or click id, user id,
 * requirement and environment. That prefix names three files: the pending incomplete_data JSON, a
 * sendComplete marker and a retryAfter deadline. send builds the query, calls the endpoint, and on
 * failure or throttling calls createTrackingFile. createTrackingFile checks the marker and
 * deadline before it writes the pending JSON with a raised resend counter. Static helpers read and
 * write the last IP, the session id list and named data files in app-private storage.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackingSender {
    /**
     * Default only until initFileNames runs; 1 and 2 select different endpoints and query sets in
     * send, and together with advertisementType they decide isTransaction.
     */
    private int trackingMode = 1;
    private int advertisementType = 0;
    private String transaction;
    /**
     * Install also adds the referrer parameter and, on success, a sendComplete marker whatever the
     * mode.
     */
    private String advertisement = "install";
    private String product;
    private String priceCurrency;
    private String date;
    /**
     * Pending-event JSON file name, the prefix plus incomplete_data; set by initFileNames and
     * deleted after a successful send.
     */
    String incompleteDataFile;
    private float price;
    private int quantity;
    /**
     * When set before send, it becomes the URL part of the refresh query parameter, taking
     * precedence over SdkConfig.deepLinkBase.
     */
    String redirectUrl;
    /**
     * Filled by send with the Location header of a 307 response that has one.
     */
    String redirectLocation = null;
    private String requirement;
    /**
     * Shared stem of the incomplete_data, sendComplete and retryAfter file names, so all three are
     * scoped to one sender identity.
     */
    private String filePrefix;

    /**
     * create sender object with tracking mode 2 and advertisement type 0;
     * the given tracking mode is ignored
     */
    TrackingSender(int trackingMode) {
        // advertisement keeps its install default and requirement stays null, so the prefix
        // becomes appdriver_<appId>_install_2_0_<userId>_ plus the environment name and an
        // underscore.
        initFileNames(2, 0);
    }

    /**
     * create sender object for the given advertisement
     */
    TrackingSender(int trackingMode, int advertisementType, String advertisement) {
        this.advertisement = advertisement;
        // Fields that initFileNames reads must be assigned before this call, as here, or they
        // would be missing from the prefix.
        initFileNames(trackingMode, advertisementType);
    }

    /**
     * create sender object for a transaction
     */
    TrackingSender(int trackingMode, int advertisementType, String transaction, String product, float price, int quantity, String priceCurrency, String advertisement, String date) {
        this.transaction = transaction;
        this.product = product;
        this.price = price;
        this.quantity = quantity;
        this.priceCurrency = priceCurrency;
        this.advertisement = advertisement;
        this.date = date;
        // transaction is assigned first because a transaction prefix embeds it in place of the
        // advertisement type.
        initFileNames(trackingMode, advertisementType);
    }

    /**
     * create sender object for the given advertisement with advertisement type 0
     */
    TrackingSender(int trackingMode, String advertisement) {
        this.advertisement = advertisement;
        initFileNames(trackingMode, 0);
    }

    /**
     * create sender object for the given advertisement with REQUIREMENT
     */
    TrackingSender(int trackingMode, String advertisement, String requirement) {
        this.advertisement = advertisement;
        this.requirement = requirement;
        // requirement is set first so that initFileNames appends it to the prefix.
        initFileNames(trackingMode, 0);
    }

    /**
     * read last ip from file
     *
     * @return last ip
     */
    static String readLastIp() {
        FileInputStream fileInputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        StringBuilder builder = new StringBuilder();
        String line;
        try {
            // Joins all lines without separators; if the file cannot be opened, the exception is
            // logged and an empty string is returned.
            fileInputStream = SdkConfig.context.openFileInput("appdriver_last_ip");
            inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            bufferedReader = new BufferedReader(inputStreamReader);
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
            }
            bufferedReader.close();
            inputStreamReader.close();
            fileInputStream.close();
        } catch (NullPointerException ie) {
            AppDriverUtil.logException("LogEventFileUtils", "getLastIp", ie);
        } catch (IOException ie) {
            AppDriverUtil.logException("LogEventFileUtils", "getLastIp", ie);
        }
        return builder.toString();
    }

    /**
     * read post data from file
     *
     * @return file content, or null if it cannot be read
     */
    static String readData(String fileName) {
        FileInputStream fileInputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        String data = null;
        try {
            // Reads appdriver_ plus fileName, the same name saveData writes; data stays null
            // unless the whole file is read, so callers must handle null.
            fileInputStream = SdkConfig.context.openFileInput("appdriver_" + fileName);
            inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
            }
            data = builder.toString();
            bufferedReader.close();
            inputStreamReader.close();
            fileInputStream.close();
        } catch (NullPointerException ie) {
            AppDriverUtil.logException("LogEventFileUtils", "addPostData", ie);
        } catch (IOException ie) {
            AppDriverUtil.logException("LogEventFileUtils", "addPostData", ie);
        }

        return data;
    }

    /**
     * parse the click id file of key=value pairs separated by commas
     *
     * @return click id map
     */
    private static HashMap parseClickIdMap() {
        // Expects comma-separated key=value entries; for example, click_id=abc,user=u1 gives
        // {click_id=abc, user=u1}.
        String content = AppDriverUtil.readFileToString("appdriver_click_id");
        String[] entries = content.split(",");
        HashMap<String, String> map = new HashMap<String, String>();

        for (int i = 0; i < entries.length; i++) {
            // Splits at the first equals sign only, so k=a=b yields key k and value a=b; a
            // repeated key keeps its last value.
            int index = entries[i].indexOf("=");
            String key = entries[i].substring(0, index);
            String value = entries[i].substring(index + 1, entries[i].length());
            map.put(key, value);
        }
        return map;
    }

    /**
     * read session id list from file
     *
     * @return session id list
     */
    static List readSessionIdList() {
        FileInputStream fileInputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;

        String line = null;
        List<String> sessionIds = new ArrayList<String>();
        try {
            // One session id per line, in file order; an absent or unreadable file is logged and
            // leaves the list empty instead of throwing.
            fileInputStream = SdkConfig.context.openFileInput("appdriver_session.list");
            inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            bufferedReader = new BufferedReader(inputStreamReader);
            while ((line = bufferedReader.readLine()) != null) {
                sessionIds.add(line);
            }
            bufferedReader.close();
            inputStreamReader.close();
            fileInputStream.close();
        } catch (NullPointerException ie) {
            AppDriverUtil.logException("LogEventFileUtils", "getSessionIdList", ie);
        } catch (IOException ie) {
            AppDriverUtil.logException("LogEventFileUtils", "getSessionIdList", ie);
        }
        return sessionIds;
    }

    /**
     * build the file name prefix and the incomplete data file name
     */
    private void initFileNames(int trackingMode, int advertisementType) {
        // Example: appId 42, advertisement install, mode 1, type 0, no click id file and no
        // requirement give appdriver_42_install_1_0_ followed by the environment name and an
        // underscore.
        this.trackingMode = trackingMode;
        this.advertisementType = advertisementType;
        StringBuilder builder = new StringBuilder();
        builder.append("appdriver_");
        builder.append(SdkConfig.appId);
        builder.append("_");
        builder.append(advertisement);
        builder.append("_");
        builder.append(this.trackingMode);
        builder.append("_");

        // Transactions are keyed by transaction id instead of advertisement type, so each
        // transaction gets its own pending, complete and retry files.
        if (isTransaction()) {
            builder.append(transaction);
        } else {
            builder.append(this.advertisementType);

            // In mode 1 a stored click id, for example abc, adds _cidabc, which keeps the state of
            // each click apart.
            if (this.trackingMode == 1
                    && AppDriverUtil.fileExists("appdriver_click_id")) {
                HashMap map = parseClickIdMap();
                if (map.containsKey("click_id")) {
                    String click_id = (String) map.get("click_id");
                    builder.append("_");
                    builder.append("cid" + click_id);
                }
            }
        }

        // Mode 2 prefixes include the user id, which scopes the files to each user.
        if (this.trackingMode == 2) {
            builder.append("_");
            builder.append(SdkConfig.userId);
        }

        if (requirement != null && !"".equals(requirement)) {
            builder.append("_");
            builder.append(requirement);
        }
        builder.append("_");
        builder.append(AppDriverUtil.getEnvironmentName());
        builder.append("_");
        // The prefix ends with an underscore so that the suffixes incomplete_data, sendComplete
        // and retryAfter append directly.
        filePrefix = builder.toString();
        builder.append("incomplete_data");
        incompleteDataFile = builder.toString();
        AppDriverUtil.logDevInfo("AppDriverTrackingSender", incompleteDataFile
        );
    }

    private void saveRetryAfter(String retryAfter) {
        AppDriverUtil.logDevInfo("AppDriverTrackingSender", "Retry-After is " + retryAfter);
        // Retry-After is read as whole seconds; for example, 60 gives a deadline 60000 ms from
        // now, stored in the prefix's retryAfter file for isWithinRetryAfter.
        Date retryAfterDate = new Date(new Date().getTime() + 1000 * Integer.parseInt(retryAfter));
        String dateString = AppDriverUtil.formatDate(retryAfterDate);
        StringBuilder builder = new StringBuilder(filePrefix);
        builder.append("retryAfter");
        AppDriverUtil.writeStringToFile(builder.toString(), dateString);
    }

    /**
     * put current ip into the values and save it to file
     *
     * @throws JSONException
     */
    static void saveLastIp(String ip, JSONObject values) throws JSONException {
        // The IP is put into the caller's JSON before the file write, so it is there even when the
        // write fails.
        values.put("ip", ip);

        FileOutputStream fileOutputStream = null;
        OutputStreamWriter outputStreamWriter = null;

        // write data to last ip
        try {
            // MODE_PRIVATE replaces the previous content, so the file holds only the latest IP.
            fileOutputStream = SdkConfig.context.openFileOutput("appdriver_last_ip", Context.MODE_PRIVATE);
            outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
            PrintWriter pw = new PrintWriter(outputStreamWriter);
            pw.append(ip);
            pw.close();
        } catch (NullPointerException fe) {
            AppDriverUtil.logException("LogEventFileUtils", "saveCurrentIp", fe);
        } catch (UnsupportedEncodingException ue) {
            AppDriverUtil.logException("LogEventFileUtils", "saveCurrentIp", ue);
        } catch (FileNotFoundException fe) {
            AppDriverUtil.logException("LogEventFileUtils", "saveCurrentIp", fe);
        }
    }

    /**
     * write session id list to file
     *
     * @param sessionIdList
     */
    static void saveSessionIdList(List sessionIdList) {
        FileOutputStream fileOutputStream = null;
        OutputStreamWriter outputStreamWriter = null;

        // write sesison id to file
        try {
            fileOutputStream = SdkConfig.context.openFileOutput("appdriver_session.list", Context.MODE_PRIVATE);
            outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
            PrintWriter pw = new PrintWriter(outputStreamWriter);

            Iterator it = sessionIdList.iterator();
            while (it.hasNext()) {
                // Each id is followed by a newline, matching the one-per-line parsing in
                // readSessionIdList; the whole file is rewritten each time.
                pw.append(it.next() + "\n");
            }
            pw.close();
            fileOutputStream.close();
        } catch (NullPointerException fe) {
            AppDriverUtil.logException("LogEventFileUtils", "updateSessionIdList", fe);
        } catch (IOException fe) {
            AppDriverUtil.logException("LogEventFileUtils", "updateSessionIdList", fe);
        }
    }

    /**
     * save data to file
     *
     * @param data
     */
    static void saveData(JSONObject data, String fileName) {
        FileOutputStream fileOutputStream = null;
        OutputStreamWriter outputStreamWriter = null;

        try {
            // Stores the JSON text under appdriver_ plus fileName, replacing earlier content;
            // readData reads it back.
            fileOutputStream = SdkConfig.context.openFileOutput("appdriver_" + fileName, Context.MODE_PRIVATE);
            outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
            PrintWriter pw = new PrintWriter(outputStreamWriter);
            pw.append(data.toString());
            pw.close();
        } catch (NullPointerException fe) {
            AppDriverUtil.logException("LogEventFileUtils", "saveData", fe);
        } catch (UnsupportedEncodingException ue) {
            AppDriverUtil.logException("LogEventFileUtils", "saveData", ue);
        } catch (FileNotFoundException fe) {
            AppDriverUtil.logException("LogEventFileUtils", "saveData", fe);
        }
    }

    /**
     * delete the data files of the given sessions and remove them from the session id list
     *
     * @param sessionIdList
     */
    static void removeSessions(List sessionIdList) {
        String sessionId = null;
        // Reads the stored list once, removes each given id from it while deleting that session's
        // data file, then writes the remaining ids back.
        List oldSessionIdList = readSessionIdList();
        Iterator it = sessionIdList.iterator();
        while (it.hasNext()) {
            sessionId = (String) it.next();
            SdkConfig.context.deleteFile("appdriver_" + sessionId);

            // List.remove drops only the first match, so an id stored twice leaves one copy; the
            // logged boolean shows whether the id was found.
            AppDriverUtil.logInfo("LogEventFileUtils", "removeSid: " + sessionId + " " + oldSessionIdList.remove(sessionId));
        }
        saveSessionIdList(oldSessionIdList);
        oldSessionIdList.clear();
    }


    /**
     * whether this request is a transaction
     *
     * @return
     */
    private boolean isTransaction() {
        // Mode 2 with type 3 and mode 1 with type 1 are transactions; mode 1 with type 3, for
        // example, is not.
        return (trackingMode == 2 && advertisementType == 3)
                || (trackingMode == 1 && advertisementType == 1);
    }

    /**
     * create the incomplete data file when it is missing
     */
    final void createFileIfMissing() {
        // A null read is taken as a missing file; an existing pending file is left untouched here.
        String fileData = AppDriverUtil.readFileToString(incompleteDataFile);

        if (fileData == null) {
            createTrackingFile();
        }
    }

    /**
     * check sending data complete
     *
     * @return
     */
    boolean isSendComplete() {
        StringBuilder builder = new StringBuilder(filePrefix);
        builder.append("sendComplete");
        // Only whether the marker file can be read matters; its content is not checked.
        String sendCompleteFlag = AppDriverUtil.readFileToString(builder.toString());
        AppDriverUtil.logInfo("AppDriverTrackingSender", "checking file " + builder.toString());
        if (sendCompleteFlag != null) {
            AppDriverUtil.logInfo("AppDriverTrackingSender", "sending is completed");
            return true;
        }
        return false;
    }

    /**
     * write the incomplete data file for a later resend
     */
    final void createTrackingFile() {

        // The loop body runs at most once, because every path ends in a break or the final return;
        // a break here skips writing the pending file.
        while (true) {
            if (isSendComplete()) {
                break;
            }

            if (isWithinRetryAfter()) {
                break;
            }

            JSONObject json = new JSONObject();
            int resendCounter = 0;
            try {
                String incompleteData = AppDriverUtil.readFileToString(incompleteDataFile);

                if (incompleteData != null) {
                    JSONObject jsonData = new JSONObject(incompleteData);

                    // The old pending file is deleted before the counter check, so once the limit
                    // is reached no pending file remains.
                    SdkConfig.context.deleteFile(incompleteDataFile);
                    resendCounter = jsonData.getInt("resend_counter");
                    // Resends stop at 5: a file holding resend_counter 4 is rewritten with 5, and
                    // the next call finds 5 and gives up. In mode 1 or for install it also writes
                    // a sendComplete marker, so later isSendComplete calls skip this event.
                    if (resendCounter >= 5) {
                        if (trackingMode == 1 || advertisement.equals("install")) {
                            AppDriverUtil.logInfo("AppDriverTrackingSender", "over 5 count resending, force make complete file.");
                            StringBuilder builder = new StringBuilder(filePrefix);
                            builder.append("sendComplete");
                            AppDriverUtil.writeStringToFile(builder.toString(), "1");
                        }
                        break;
                    }
                    // With no earlier file the counter is stored as 0; otherwise it is the stored
                    // count plus one.
                    resendCounter++;
                }
                AppDriverUtil.logDevInfo("makejson", "making json data");

                json.put("tracking_mode", trackingMode);
                json.put("ADVERTISEMENT".toLowerCase(Locale.ROOT), advertisement);

                if (requirement != null && !"".equals(requirement)) {
                    json.put("REQUIREMENT".toLowerCase(Locale.ROOT), requirement);
                }

                // The referrer is recorded only for install and only when an app key is available,
                // as in the query send builds.
                String referrer = AppDriverUtil.getAppKey();
                if (advertisement.equals("install") && referrer != null) {
                    json.put("referrer", referrer);
                }

                json.put("resend_counter", resendCounter);

                json.put("advertisement_type", advertisementType);

                // Transaction fields are saved with the pending record; the product goes under the
                // key production.
                if (isTransaction()) {
                    json.put("transaction", transaction);
                    json.put("production", product);
                    json.put("price", price);
                    json.put("quantity", quantity);
                    json.put("price_currency", priceCurrency);
                    json.put("date", date);
                    AppDriverUtil.logDevInfo("t_date",date);
                }
                // Epoch milliseconds, the timestamp field that FileTimestampComparator orders by.
                json.put("timestamp", (new Date()).getTime());
                AppDriverUtil.writeStringToFile(incompleteDataFile, json.toString());
            } catch (NullPointerException ne) {
                AppDriverUtil.logException("AppDriverTrackingSender", "createFile", ne);
            } catch (JSONException is) {
                AppDriverUtil.logException("AppDriverTrackingSender", "createFile", is);
            }
            return;
        }
    }

    /**
     * check send within retry after or not
     */
    boolean isWithinRetryAfter() {
        StringBuilder builder = new StringBuilder(filePrefix);
        builder.append("retryAfter");
        String retryAfter = AppDriverUtil.readFileToString(builder.toString());
        // No retryAfter file means there is no waiting period.
        if (retryAfter != null) {
            Date retryAfterDate = AppDriverUtil.parseDate(retryAfter);
            // Date.compareTo returns -1 only when the deadline is strictly before now, so a
            // deadline equal to the current time still counts as within the window.
            if (retryAfterDate.compareTo(new Date()) == -1) {
                return false;
            }
            AppDriverUtil.logDevInfo("AppDriverTrackingSender", "filename:" + builder.toString());
            AppDriverUtil.logDevInfo("AppDriverTrackingSender", "within retry after time");
            return true;
        }
        return false;
    }

    /**
     * sending tracking data
     */
    void send() {
        HttpClient httpClient = new DefaultHttpClient();
        HttpParams params = httpClient.getParams();

        // Redirects are not followed, so a 307 and its Location reach the status handling below;
        // connecting and reading each time out after 5000 ms.
        HttpClientParams.setRedirecting(params, false);
        HttpConnectionParams.setConnectionTimeout(params, 5000);
        HttpConnectionParams.setSoTimeout(params, 5000);

        // A TreeMap keeps the keys sorted, and that order is what buildSignedQuery receives along
        // with appKey.
        SortedMap<String, String> queryMap = new TreeMap<String, String>();

        queryMap.put("sdk", "5.2");
        queryMap.put("app", SdkConfig.appVersion);
        queryMap.put("carrier", SdkConfig.networkOperator);
        queryMap.put("spn", SdkConfig.simOperator);
        queryMap.put("system", Build.VERSION.RELEASE);
        queryMap.put("model", Build.MODEL);

        if (SdkConfig.privileged) {
            queryMap.put("privileged", "1");
        }

        // redirectUrl wins over deepLinkBase; for example, delay 0 and URL x give refresh=0;URL=x,
        // and with neither set the parameter is left out.
        if (redirectUrl != null) {
            queryMap.put("refresh", SdkConfig.refreshDelay + ";URL=" + redirectUrl);
        } else if (SdkConfig.deepLinkBase != null) {
            queryMap.put("refresh", SdkConfig.refreshDelay + ";URL=" + SdkConfig.deepLinkBase);
        }


        StringBuilder builder = new StringBuilder("");

        // Mode 1 uses the API base URL with path 3.0.<appId>t for transactions and 3.2.<appId>a
        // otherwise; for example, appId 42 gives 3.0.42t.
        if (trackingMode == 1) {
            queryMap.put("IDENTIFIER".toLowerCase(Locale.ROOT), SdkConfig.userId);

            if (isTransaction()) {
                queryMap.put("user", SdkConfig.userId);
                queryMap.put("transaction", transaction);
                queryMap.put("product", product + ":" + String.valueOf(quantity));
                // Mode 1 sends the total: price 1.5 with quantity 2 gives 3.0, and the quantity is
                // added to the product as product:2.
                queryMap.put("price", String.valueOf(price * quantity));
                queryMap.put("price_locale", "JP");
                queryMap.put("price_currency", priceCurrency);
                queryMap.put("date", date);

                builder.append(AppDriverUtil.getApiBaseUrl());
                builder.append("3");
                builder.append(".");
                builder.append("0");
                builder.append(".");
                builder.append(SdkConfig.appId);
                builder.append("t");
            } else {
                queryMap.put("ADVERTISEMENT".toLowerCase(Locale.ROOT), advertisement);

                if (requirement != null && !"".equals(requirement)) {
                    queryMap.put("REQUIREMENT".toLowerCase(Locale.ROOT), requirement);
                }

                // Click id, cookie identifier and user from the click id file are forwarded when
                // present; missing keys are skipped.
                if (AppDriverUtil.fileExists("appdriver_click_id")) {
                    HashMap map = parseClickIdMap();

                    if (map.containsKey("click_id")) {
                        String click_id = (String) map.get("click_id");
                        queryMap.put("click_id".toLowerCase(), click_id);
                    }

                    if (map.containsKey("cookie_identifier")) {
                        String cookie_identifier = (String) map.get("cookie_identifier");
                        queryMap.put("cookie_identifier".toLowerCase(), cookie_identifier);
                    }

                    if (map.containsKey("user")) {
                        String user = (String) map.get("user");
                        queryMap.put("user".toLowerCase(), user);
                    }
                }

                String referrer = AppDriverUtil.getAppKey();

                if (advertisement.equals("install") && referrer != null) {
                    queryMap.put("referrer", referrer);
                }

                builder.append(AppDriverUtil.getApiBaseUrl());
                builder.append("3");
                builder.append(".");
                builder.append("2");
                builder.append(".");
                builder.append(SdkConfig.appId);
                builder.append("a");
            }

        } else if (trackingMode == 2) {
            queryMap.put("IDENTIFIER".toLowerCase(Locale.ROOT), SdkConfig.userId);
            // Mode 2 uses the gyro URL with path 1.0.<appId>, followed by z for advertisement type
            // 2 and t for every other type.
            builder.append(AppDriverUtil.getGyroUrl());
            builder.append("1");
            builder.append(".");
            builder.append("0");
            builder.append(".");
            builder.append(SdkConfig.appId);
            if (advertisementType != 2) {
                builder.append("t");
            } else {
                builder.append("z");
            }
            queryMap.put("ADVERTISEMENT".toLowerCase(Locale.ROOT), advertisement);

            if (isTransaction()) {
                // Unlike mode 1, mode 2 sends the unit price and quantity separately and adds no
                // user, date or locale.
                queryMap.put("transaction", transaction);
                queryMap.put("product", product);
                queryMap.put("price", String.valueOf(price));
                queryMap.put("quantity", String.valueOf(quantity));
                queryMap.put("price_currency", priceCurrency);
            }
        }

        if (SdkConfig.isVerbose()) {
            queryMap.put("verbose", String.valueOf(1));
        }

        // For a mode other than 1 or 2 no base URL is added, so the URL is just a question mark
        // followed by the query.
        String queryString = AppDriverUtil.buildSignedQuery(queryMap, SdkConfig.appKey);
        builder.append("?");
        builder.append(queryString);

        String sendUrl = builder.toString();
        HttpGet httpGetRequest = new HttpGet(sendUrl);
        HttpResponse httpResponse = null;

        AppDriverUtil.logInfo("sendUrl: ", sendUrl);

        try {
            httpResponse = httpClient.execute(httpGetRequest);
            // Routing by status: 400 and above store the event for a retry, 307 records the
            // redirect, and any other code below 400 counts as accepted unless it carries
            // Retry-After.
            int sc = httpResponse.getStatusLine().getStatusCode();

            AppDriverUtil.logInfo("action status: ", String.valueOf(sc));
            if (sc >= 400) {
                AppDriverUtil.logInfo("AppDriverTrackingSender", "failed to send");
                createTrackingFile();
            } else if (sc == 307) {
                AppDriverUtil.logInfo("AppDriverTrackingSender", "received 307");
                Header retryAfterHeader = httpResponse.getFirstHeader("Retry-After");
                Header locationHeader = httpResponse.getFirstHeader("Location");
                String location = locationHeader != null ? locationHeader.getValue() : null;
                if (location != null) {
                    // The pending file is written before the Retry-After deadline is saved,
                    // because createTrackingFile writes nothing while isWithinRetryAfter holds.
                    createTrackingFile();
                    if (retryAfterHeader != null) {
                        String retryAfter = retryAfterHeader.getValue();
                        saveRetryAfter(retryAfter);
                    }

                    // remember the redirect location
                    redirectLocation = location;
                } else {
                    // Without a Location header the 307 is only logged: no pending file, deadline
                    // or redirect is stored.
                    AppDriverUtil.logError("AppDriverTrackingSender", "no Location header in 307 response");
                }
            } else {
                AppDriverUtil.logInfo("AppDriverTrackingSender", "received 200");
                Header retryAfterHeader = httpResponse.getFirstHeader("Retry-After");
                if (retryAfterHeader != null) {
                    String retryAfter = retryAfterHeader.getValue();
                    saveRetryAfter(retryAfter);
                    createTrackingFile();
                } else {
                    //send success
                    AppDriverUtil.logInfo("AppDriverTrackingSender", "request complete");

                    // The sendComplete marker is written only in mode 1 or for install, so other
                    // mode 2 events can be sent again by later calls.
                    if (trackingMode == 1 || advertisement.equals("install")) {
                        StringBuilder sendCompleteFilename = new StringBuilder(filePrefix);
                        sendCompleteFilename.append("sendComplete");
                        AppDriverUtil.writeStringToFile(sendCompleteFilename.toString(), "1");
                    }

                    // Any pending copy is removed after success, so no retry record of this event
                    // remains.
                    SdkConfig.context.deleteFile(incompleteDataFile);
                }
            }
        } catch (NullPointerException e) {
            // A NullPointerException is only logged, while protocol and I/O failures also store
            // the event for a later resend.
            AppDriverUtil.logException("AppDriverTrackingSender", "failed to send request", e);
        } catch (ClientProtocolException e) {
            AppDriverUtil.logException("AppDriverTrackingSender", "failed to send request", e);
            createTrackingFile();
        } catch (IOException e) {
            AppDriverUtil.logException("AppDriverTrackingSender", "failed to send request", e);
            createTrackingFile();
        } finally {
            // Each send builds its own client, so its connection manager is shut down whatever the
            // outcome.
            httpClient.getConnectionManager().shutdown();
        }
    }
}
