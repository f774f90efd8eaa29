package net.jalnedor.appdriver.sdk;

import java.util.SortedMap;
import java.util.TreeMap;

import net.jalnedor.appdriver.sdk.compress.AppDriverUtil;
import net.jalnedor.appdriver.sdk.compress.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's settings for one media's promotion page: whether it is shown, and its mode (2 closes
 * the page once an outside link has been opened).
 */
public final class AppDriverPromotionOption {
    public int mode;
    private final int mediaId;
    private boolean enabled = false;

    AppDriverPromotionOption(int mediaId, int mode) {
        this.mediaId = mediaId;
        this.mode = mode;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Reads the option from the server, a JSON object such as {"enabled":true,"mode":2}. The mode
     * asked for stays when the answer has none. The result is whether the option was read.
     */
    public static Boolean loadOption(AppDriverPromotionOption option) {
        SortedMap<String, String> query = new TreeMap<String, String>();
        query.put("app", SdkConfig.appId);
        query.put("media", String.valueOf(option.mediaId));
        query.put("mode", String.valueOf(option.mode));
        String body = AppDriverPromotionLayout.fetch(AppDriverUtil.getApiBaseUrl() + "promotion/option?" + AppDriverUtil.buildSignedQuery(query, SdkConfig.appKey));
        if (body == null) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(body);
            option.enabled = json.getBoolean("enabled");
            option.mode = json.optInt("mode", option.mode);
            return true;
        } catch (JSONException e) {
            AppDriverUtil.logException("AppDriverPromotionOption", "loadOption", e);
            return false;
        }
    }
}
