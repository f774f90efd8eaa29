/*
 * Handles in-app billing against the store service in three stages: startSetup binds and checks
 * support, the query and consume calls run on worker threads, and the buy flow spans an activity
 * result. mService is set only once setup reports success, and each later call reads it. Listeners
 * of the async calls are always called on the main thread through mMainHandler. A purchase passes
 * from launchPurchaseFlow to handleActivityResult through mRequestCode and mPurchaseListener. Each
 * purchase from the store goes through verify before it reaches a listener or the Inventory.
 */
package com.dorrotro.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * The game's in-app billing helper. It binds to the Play Store's billing service (API version 3), reads the
 * owned purchases, buys through the store's buy screen and consumes. Each purchase the store gives is checked
 * against the app's public key (SHA1withRSA over the purchase JSON) before it is handed on.
 */
public class IabHelper {
    // The store's response codes that the helper names.
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * startSetup reports this code when no service answers, and launchPurchaseFlow reports it when
     * setup has not succeeded.
     */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // The helper's own codes.
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    /**
     * The helper's codes are negative and never 0, so IabResult.isSuccess is false for each of
     * them.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    private static final String TAG = "IabHelper";
    /**
     * Passed as the first argument of every service call.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    /**
     * Parallel lists, where entry i of the signature list signs entry i of the data list.
     */
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * The application context, so the helper keeps no activity alive across binding and unbinding.
     */
    private final Context mContext;
    /**
     * The Base64 X.509 key, decoded again on each verify.
     */
    private final String mSignatureBase64;
    /**
     * Posts listener calls from the worker threads onto the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    private ServiceConnection mServiceConn;
    /**
     * Volatile because the main thread sets and clears it while the worker threads read it.
     */
    private volatile IInAppBillingService mService;
    /**
     * mRequestCode and mPurchaseListener are set together only when the buy screen opens, and the
     * listener is cleared once the result has been handled.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }

    /** Binds to the store's billing service; the listener hears whether in-app billing is available. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The intent names the store's package so that the bind reaches only that package's
        // service.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try {
                    response = service.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // Only a supported answer keeps the service, so after any other answer
                // launchPurchaseFlow reports that billing is not set up.
                if (response == BILLING_RESPONSE_RESULT_OK) mService = service;
                IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Setup successful." : "In-app billing is not supported.");
                logDebug("Setup finished: " + result);
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the service reference is dropped here; mServiceConn stays, so dispose still
                // unbinds.
                mService = null;
            }
        };
        // Binds only when some service answers the intent, and the connection is stored before the
        // bind so dispose can find it. If no service answers or bindService returns false, the
        // listener hears code 3 at once, inside this call.
        if (!mContext.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
            mServiceConn = conn;
            if (mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE)) return;
        }
        logDebug("No billing service on this device.");
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "Billing service unavailable on device."));
    }

    /** Reads the owned purchases on a background thread; the listener hears on the main thread. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // The service is read once on the calling thread, so a later dispose does not change the
        // binding the worker uses.
        final IInAppBillingService service = mService;
        new Thread(() -> {
            Inventory inventory = new Inventory();
            IabResult result;
            try {
                result = queryPurchases(service, inventory);
            } catch (RemoteException e) {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
            }
            // A final copy of the result, for the lambda to capture.
            IabResult done = result;
            mMainHandler.post(() -> listener.onQueryInventoryFinished(done, inventory));
        }).start();
    }

    /**
     * Asks for one page of owned in-app items (the continuation token is null) and checks each one
     * in order, stopping at the first that fails. For example, if the second of three items fails,
     * the inventory keeps only the first and the result is -1003.
     */
    private IabResult queryPurchases(IInAppBillingService service, Inventory inventory) throws RemoteException {
        Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
        int response = responseCode(owned);
        if (response != BILLING_RESPONSE_RESULT_OK) return new IabResult(response, "Error querying owned items.");
        ArrayList<String> data = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
        ArrayList<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
        if (data == null || signatures == null) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Owned items response is missing its lists.");
        }
        for (int i = 0; i < data.size(); i++) {
            Purchase purchase = verify(data.get(i), signatures.get(i));
            if (purchase == null) {
                return new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for an owned item.");
            }
            inventory.addPurchase(purchase);
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /**
     * Opens the store's buy screen for the SKU. Its result comes back through the activity's onActivityResult
     * with requestCode, and is to be handed to handleActivityResult. Failures before that reach the listener.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        IabResult failure;
        if (mService == null) {
            failure = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up.");
        } else {
            try {
                Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP,
                        extraData);
                int response = responseCode(buy);
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    PendingIntent pending = buy.getParcelable(RESPONSE_BUY_INTENT);
                    // Both are stored before the screen opens, so handleActivityResult can match
                    // the result that comes back.
                    mRequestCode = requestCode;
                    mPurchaseListener = listener;
                    // An empty fill-in intent with no flag changes starts the store's pending
                    // intent unchanged.
                    act.startIntentSenderForResult(pending.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                    return;
                }
                failure = new IabResult(response, "Unable to buy " + sku + ".");
            } catch (IntentSender.SendIntentException e) {
                // Clears the listener so a later result with this request code is ignored; the
                // listener hears the failure below instead.
                mPurchaseListener = null;
                failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to open the buy screen.");
            } catch (RemoteException e) {
                failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting the purchase.");
            }
        }
        logDebug("Purchase failed: " + failure);
        listener.onIabPurchaseFinished(failure, null);
    }

    /** Takes the buy screen's result; returns false for any other result, which is left to the caller. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the launched request is taken. Because the listener is cleared before it is called,
        // it hears at most once for each launch.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        // Missing data gives -1002, and data without a RESPONSE_CODE counts as 0, as responseCode
        // shows.
        int response = data == null ? IABHELPER_BAD_RESPONSE : responseCode(data.getExtras());
        Purchase purchase = null;
        IabResult result;
        // A cancel takes precedence over any response code in the data.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User cancelled.");
        } else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            // An unsuccessful result with code 0 becomes -1002. For example, RESULT_OK with
            // response 7 gives 7, and a result code other than OK or CANCELED with response 0
            // gives -1002.
            result = new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response,
                    "Problem purchasing item.");
        } else {
            purchase = verify(data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA),
                    data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
            result = purchase != null ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful.")
                    : new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
        }
        logDebug("Purchase finished: " + result);
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /** Consumes the purchase on a background thread; the listener hears on the main thread. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final IInAppBillingService service = mService;
        new Thread(() -> {
            IabResult result;
            try {
                // The purchase token read from the store's JSON when the Purchase was built.
                int response = service.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.mToken);
                result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK
                        ? "Consumed " : "Error consuming ") + purchase.getSku() + ".");
            } catch (RemoteException e) {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
            }
            IabResult done = result;
            mMainHandler.post(() -> listener.onConsumeFinished(purchase, done));
        }).start();
    }

    /** Unbinds from the store. */
    public void dispose() {
        // Unbinds only if a connection was stored, then clears every piece of state, so the helper
        // needs startSetup again before use.
        if (mServiceConn != null) mContext.unbindService(mServiceConn);
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * A null bundle gives -1002, and a bundle with no RESPONSE_CODE, or a non-numeric one, gives
     * 0. For example, a Bundle holding only BUY_INTENT counts as OK.
     */
    private static int responseCode(Bundle bundle) {
        if (bundle == null) return IABHELPER_BAD_RESPONSE;
        Object code = bundle.get(RESPONSE_CODE);
        return code instanceof Number ? ((Number) code).intValue() : BILLING_RESPONSE_RESULT_OK;
    }

    /** The purchase, if the signature over its JSON holds against the app's key; else null. */
    private Purchase verify(String json, String signature) {
        if (json == null || signature == null) return null;
        try {
            // The key is rebuilt from Base64 on each call; an IllegalArgumentException from
            // malformed Base64 is caught below.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(key);
            // The signature is checked over the UTF-8 bytes of the JSON exactly as received, so
            // any change to that string fails the check.
            check.update(json.getBytes(StandardCharsets.UTF_8));
            // The Purchase constructor parses the JSON and may throw JSONException, which is
            // caught below and turned into null.
            if (check.verify(Base64.decode(signature, Base64.DEFAULT))) return new Purchase(json, signature);
            logDebug("Signature does not match the purchase.");
        } catch (GeneralSecurityException | IllegalArgumentException | JSONException e) {
            logDebug("Purchase refused: " + e);
        }
        return null;
    }
}
