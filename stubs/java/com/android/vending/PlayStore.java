// Stand-in for the Play Store app's in-app billing service and buy screen (see the class comment below).
package com.android.vending;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Play Store app's in-app billing service, the store that the game's billing helper binds to
 * (action com.android.vending.billing.InAppBillingService.BIND, package com.android.vending). It answers unpaid:
 * nothing is owned and a purchase is declined. Only tests set {@link #paid}; then the buy intent opens
 * {@link BuyActivity}, which returns the purchase signed with the store's own throwaway key, and the store
 * owns it until it is consumed.
 */
public class PlayStore extends Service {
    /** Set only by tests. */
    public static boolean paid;

    private static final int BILLING_OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int BILLING_ERROR = 6;
    private static final int ITEM_NOT_OWNED = 8;
    private static PrivateKey storeKey;

    /** The purchases the store owns: purchase token to "JSON\nsignature". */
    static SharedPreferences owned(Context context) {
        return context.getSharedPreferences("play_store_purchases", MODE_PRIVATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                // Only the inapp type with API 3 or higher is reported as supported; the Play
                // Store also supports subs.
                return apiVersion >= 3 && "inapp".equals(type) ? BILLING_OK : BILLING_UNAVAILABLE;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                    String developerPayload) {
                Bundle answer = new Bundle();
                if (!paid) {
                    answer.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
                    return answer;
                }
                Intent buy = new Intent(PlayStore.this, BuyActivity.class).putExtra("packageName", packageName)
                        .putExtra("productId", sku).putExtra("developerPayload", developerPayload);
                answer.putInt("RESPONSE_CODE", BILLING_OK);
                answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(PlayStore.this, 0, buy,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                return answer;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                ArrayList<String> data = new ArrayList<String>();
                ArrayList<String> signatures = new ArrayList<String>();
                // Every stored purchase is returned in one page whatever the package, type or
                // continuation token, and no INAPP_PURCHASE_ITEM_LIST is added, unlike the Play
                // Store, which filters by package and type and lists the product ids.
                for (Object purchase : owned(PlayStore.this).getAll().values()) {
                    String[] parts = ((String) purchase).split("\n", 2);
                    data.add(parts[0]);
                    signatures.add(parts[1]);
                }
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", BILLING_OK);
                answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                return answer;
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                SharedPreferences purchases = owned(PlayStore.this);
                // The package name is not checked here.
                if (!purchases.contains(purchaseToken)) return ITEM_NOT_OWNED;
                purchases.edit().remove(purchaseToken).commit();
                return BILLING_OK;
            }
        };
    }

    private static synchronized String sign(String data) throws GeneralSecurityException {
        if (storeKey == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            storeKey = generator.generateKeyPair().getPrivate();
        }
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(storeKey);
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    /** The store's buy screen; it opens only in the paid state, and the purchase goes through at once. */
    public static class BuyActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent request = getIntent();
            Intent result = new Intent();
            try {
                // The purchase completes at once with no user step, and any product id is
                // accepted.
                String token = UUID.randomUUID().toString();
                String json = new JSONObject().put("orderId", "order." + token)
                        .put("packageName", request.getStringExtra("packageName"))
                        .put("productId", request.getStringExtra("productId"))
                        .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                        .put("developerPayload", request.getStringExtra("developerPayload"))
                        .put("purchaseToken", token).toString();
                String signature = sign(json);
                owned(this).edit().putString(token, json + "\n" + signature).commit();
                result.putExtra("RESPONSE_CODE", BILLING_OK).putExtra("INAPP_PURCHASE_DATA", json)
                        .putExtra("INAPP_DATA_SIGNATURE", signature);
            } catch (JSONException | GeneralSecurityException e) {
                result.putExtra("RESPONSE_CODE", BILLING_ERROR);
            }
            setResult(RESULT_OK, result);
            finish();
        }
    }
}
