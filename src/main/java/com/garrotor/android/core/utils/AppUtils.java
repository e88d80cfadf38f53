/*
 * Static helpers that the app's screens call for device shape, screen size, resource lookup,
 * connectivity, sign-in and account checks, and an MD5 hex digest. The helpers keep no state
 * except density, which is read once from the system resources when the class loads. isPhone and
 * shouldHidePhotoGallery are built on isTablet and isLandscape.
 */
package com.garrotor.android.core.utils;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.garrotor.android.core.prefs.SharedPrefsHelper;
import com.garrotor.android.core.serviceAPI.AppConfig;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppUtils {
    /** Display density of the device (pixels per dp). */
    public static float density = Resources.getSystem().getDisplayMetrics().density;

    /** A tablet has a smallest width of at least 600 dp. */
    public static boolean isTablet(Context context) {
        // smallestScreenWidthDp is the shorter screen side, so the answer does not change with
        // rotation: a 360 dp wide phone gives false, an 800 dp tablet gives true.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isPhone(Context context) {
        // Every device is exactly one of phone or tablet: everything below 600 dp counts as a
        // phone.
        return !isTablet(context);
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Screen size in pixels. */
    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getResourceId(Context context, String name, String type) {
        // getIdentifier returns 0 when the app's package has no resource of that name and type.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getEmailBody() {
        // The two leading line breaks keep the signature apart from the text the user writes above
        // it.
        return "\n\nSent from " + AppConfig.appName;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, so the null check comes
        // before isConnected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Restricted content (such as non-public gallery images) is for signed-in users. */
    public static boolean hasRestrictedAccess(Context context) {
        // Only whether a token is stored is checked, not its value.
        return new SharedPrefsHelper(context).getUserToken() != null;
    }

    /** The photo strip takes too much room on a phone held in landscape. */
    public static boolean shouldHidePhotoGallery(Context context) {
        return isPhone(context) && isLandscape(context);
    }

    public static boolean hasAccountType(Context context, String accountType) {
        return AccountManager.get(context).getAccountsByType(accountType).length > 0;
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String hash(String text) throws NoSuchAlgorithmException {
        // MD5 gives a 16-byte digest.
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // Signum 1 reads the bytes as a positive number, and %032x pads to 32 hex digits because
        // BigInteger drops leading zero bytes: a digest starting 0x0a prints "0a…" instead of
        // losing the zero.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
