/*
 * Gathers device identifiers and network state. getUuid tries, in order, a stored value, then
 * SHA-1 hashes of the advertising ID (only when asked), the telephony device ID, a MAC address and
 * the Android ID, and falls back to a hash of a random UUID; whatever it picks is stored. The
 * other methods check through PermissionUtil that the app declares the needed permission before
 * calling platform services, and they return null or false rather than throwing.
 */
package jp.ralravex.smaad.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

import jp.ralravex.smaad.reflect.advertising.AdvertisingIdProvider;
import jp.ralravex.smaad.util.crypto.CryptoUtil;
import jp.ralravex.smaad.util.http.HttpRequestTask;
import jp.ralravex.smaad.util.storage.PersistentStore;

/**
 * デバイスユーティリティ
 * 
 */
public final class DeviceUtil {
    /**
     * UUID を取得
     * 
     * @param context
     *            {@link Context}
     * @param useAdvertisingId
     *            アドバタイジング ID を使用の場合は true
     * @return UUID
     */
    public static String getUuid(final Context context, final boolean useAdvertisingId) {
        String uuid = null;

        try {
            uuid = PersistentStore.get(context, "uuid");
            // A stored value wins, so once a UUID is saved, later calls return that same value
            // even if another source becomes available.
            if (!StringUtil.isEmpty(uuid)) {
                return uuid;
            }

            if (useAdvertisingId) {
                // The emptiness check runs on the hash, not on the source value, so an empty
                // source is passed over only if sha1 yields an empty or null result for it.
                uuid = CryptoUtil.sha1(AdvertisingIdProvider.getAdvertisingId(context));
                if (!StringUtil.isEmpty(uuid)) {
                    return uuid;
                }
            }

            uuid = CryptoUtil.sha1(getDeviceId2(context));
            if (!StringUtil.isEmpty(uuid)) {
                return uuid;
            }

            uuid = CryptoUtil.sha1(getMacAddress2(context));
            if (!StringUtil.isEmpty(uuid)) {
                return uuid;
            }

            uuid = CryptoUtil.sha1(getAndroidId(context));
            if (!StringUtil.isEmpty(uuid)) {
                return uuid;
            }

            // As the last resort the value is random, so it would differ on each call if it were
            // not stored.
            uuid = CryptoUtil.sha1(UUID.randomUUID().toString());
            return uuid;
        } catch (final Exception e) {
            // 取得に失敗した場合はランダムな UUID を使用
            uuid = CryptoUtil.sha1(UUID.randomUUID().toString());
        } finally {
            // The finally block stores the chosen value on every path, including the early return
            // of an already stored value, which is written back unchanged.
            PersistentStore.put(context, "uuid", uuid);
        }

        return uuid;
    }

    /**
     * ネットワーク接続確認
     * 
     * @param context
     *            {@link Context}
     * @return ネットワークに接続されている場合は true, そうでない場合は false
     */
    public static boolean isNetworkAvailable(final Context context) {
        try {
            // Throwing here sends control to the catch and then to the HTTP check below, instead
            // of returning false.
            if (!PermissionUtil.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
                throw new Exception("not permission: android.permission.ACCESS_NETWORK_STATE");
            }

            final ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo == null) {
                // With no active network the method reports offline at once and skips the HTTP
                // check.
                return false;
            }

            return activeNetworkInfo.isConnected();
        } catch (final Exception e) {
            LogUtil.logDebug(e);
        }

        // The one-element array is the holder that the listener can set, and it stays false unless
        // the listener sets it before run returns.
        final boolean[] isNetwork = new boolean[] { false };
        final HttpRequestTask task = new HttpRequestTask("http://ntp-a1.nict.go.jp/cgi-bin/json", null, 10000, 10000,
                new BooleanResultListener(isNetwork));
        task.run();

        return isNetwork[0];
    }

    /**
     * デバイス ID を取得（READ_PHONE_STATE 版）
     * 
     * @param context
     *            {@link Context}
     * @return デバイス ID
     */
    public static String getDeviceId2(final Context context) {
        try {
            // Without the permission it returns null, so getUuid moves on to the next source.
            if (!PermissionUtil.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                return null;
            }

            final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            return telephonyManager.getDeviceId();
        } catch (final Exception e) {
            LogUtil.logDebug(e);
        }

        return null;
    }

    /**
     * MAC アドレス を取得（WIFI版）
     * 
     * @param context
     *            {@link Context}
     * @return MAC アドレス
     */
    public static String getMacAddress2(final Context context) {
        try {
            // With ACCESS_WIFI_STATE the Wi-Fi MAC is returned as it is. Without it, from API 9
            // on, the first interface with a non-empty name and a hardware address is used
            // instead.
            if (PermissionUtil.hasPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
                final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                final WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                return wifiInfo.getMacAddress();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                for (final NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    final String name = networkInterface.getName();
                    if ((name != null) && (name.length() > 0)) {
                        final byte[] bytes = networkInterface.getHardwareAddress();
                        if ((bytes != null) && (bytes.length > 0)) {
                            final StringBuilder stringBuilder = new StringBuilder();
                            for (final byte b : bytes) {
                                if (stringBuilder.length() > 0) {
                                    stringBuilder.append(":");
                                }
                                // Each byte becomes two lowercase hex digits, joined by colons;
                                // for example, bytes 0x0A and 0xFF give "0a:ff".
                                stringBuilder.append(String.format("%02x", b));
                            }

                            return stringBuilder.toString();
                        }
                    }
                }
            }
        } catch (final Exception e) {
            LogUtil.logDebug(e);
        }

        return null;
    }

    /**
     * Android ID を取得
     * 
     * @param context
     *            {@link Context}
     * @return Android ID
     */
    public static String getAndroidId(final Context context) {
        try {
            // If the lookup throws, null is returned and nothing is logged.
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (final Exception e) {
            // do nothing
        }

        return null;
    }
}
