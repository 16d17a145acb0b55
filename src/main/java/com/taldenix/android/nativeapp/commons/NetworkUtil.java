package com.taldenix.android.nativeapp.commons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ProxyInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Proxy;
import java.net.SocketException;
import java.net.URL;
import java.util.Collections;

/**
 * The device's connectivity, as the app's HTTP calls and analytics need it.
 */
@SuppressWarnings("deprecation")
public class NetworkUtil {

    /**
     * The proxy of the active mobile network (carrier WAP gateways), or null on Wi-Fi, without a
     * network or without a proxy.
     */
    public static InetSocketAddress getMobileTypeNetworkProxy(Context context) {
        ConnectivityManager cm = getConnectivityManager(context);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only mobile networks get a proxy; Wi-Fi and no network connect directly.
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return null;
        }
        ProxyInfo proxy = cm.getDefaultProxy();
        // A missing host or a port of zero or below means no usable proxy.
        if (proxy == null || TextUtils.isEmpty(proxy.getHost()) || proxy.getPort() <= 0) {
            return null;
        }
        // The InetSocketAddress constructor tries to resolve the host name right here.
        return new InetSocketAddress(proxy.getHost(), proxy.getPort());
    }

    /**
     * The active network's type name ("WIFI", or the mobile subtype such as "LTE"), or "NONE".
     */
    public static String getMobileTypeNetwork(Context context) {
        NetworkInfo info = getConnectivityManager(context).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // A mobile network with an empty subtype falls back to its type name, such as "MOBILE".
        if (info.getType() == ConnectivityManager.TYPE_MOBILE
                && !TextUtils.isEmpty(info.getSubtypeName())) {
            return info.getSubtypeName();
        }
        return info.getTypeName();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getConnectivityManager(context).getActiveNetworkInfo();
        return info != null && info.isConnected()
                && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The operator's name, or "" when there is none.
     */
    public static String getNetworkOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getNetworkOperatorName() == null ? "" : tm
                .getNetworkOperatorName();
    }

    /**
     * The first IPv4 address of the device that is not loopback, or null.
     */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // Loopback and IPv6 addresses are skipped; the first match in enumeration
                    // order wins.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            Logger.getInstance(NetworkUtil.class).e(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Fetches and decodes an image through the mobile proxy if there is one; null on failure.
     */
    public static Bitmap downloadBitmap(Context context, String url) {
        HttpURLConnection conn = null;
        try {
            InetSocketAddress proxy = getMobileTypeNetworkProxy(context);
            URL u = new URL(url);
            conn = (HttpURLConnection) (proxy == null ? u.openConnection(Proxy.NO_PROXY) : u
                    .openConnection(new Proxy(Proxy.Type.HTTP, proxy)));
            // The read gives up after 20 s without data.
            conn.setReadTimeout(20000);
            InputStream in = conn.getInputStream();
            try {
                // decodeStream returns null for data that is not an image, so a bad image and a
                // network failure both give null.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Logger.getInstance(NetworkUtil.class).e(e.getMessage(), e);
            return null;
        } finally {
            if (conn != null) {
                // The connection is disconnected on every path, including the null returns.
                conn.disconnect();
            }
        }
    }

    private static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
