/*
 * Keeps the trial state for the app. The trial end date, in epoch milliseconds, is cached in
 * preferences as encoded decimal text. Date lookups read that cache first and call
 * CommunicatorTrial only when it is empty. The status checks hasFinishedTrial, isInTrialPeriod and
 * hasStartedTrial all derive from that date. The saved account name stored here is the account
 * CommunicatorTrial requests a token for.
 */
package com.fenvolia.trial;

import android.text.format.Time;

import com.google.android.gms.auth.GoogleAuthException;
import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.PreferenceStorage;
import com.fenvolia.common.Util;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

public class UtilTrial {
    // Preference key under which the encoded trial end date is cached
    public static final String INNER_HUS = "Inr_";
    public static final String DATE = "DATE";
    public static final String EXTRA_ACCOUNT_SIGNED_IN_FOR_TRIAL = "EXTRA_ACCOUNT_SIGNED_IN_FOR_TRIAL";
    private static final String PREF_ACCOUNT_NAME = "ACCOUNTNAME";

    public static String getFormattedTrialEndDate() throws IOException, GoogleAuthException {
        long trialMillis = getTrialDate();
        return DateFormat.getDateTimeInstance().format(trialMillis);
    }

    public static long getTrialDate() throws IOException, GoogleAuthException {
        return getTrialDate(null);
    }

    /**
     * Once a date is cached, this returns it without calling the server. On success, the server
     * call writes its own result into the cache.
     */
    public static long startTrial(String server) throws IOException, GoogleAuthException {
        Long cache = getTrialDateCache();
        if (cache == null) return new CommunicatorTrial().startTrial(server);
        return cache;
    }

    public static long getTrialDate(String server) throws IOException, GoogleAuthException {
        Long cache = getTrialDateCache();
        if (cache == null) return new CommunicatorTrial().getTrialDate(server);
        return cache;
    }

    /**
     * Reverses setTrialDateCache by decoding the stored string to bytes and then parsing those
     * bytes as decimal text, with null passed as Util.parseLong's default.
     */
    public static Long getTrialDateCache() {
        String encodedDate= com.fenvolia.common.PreferenceStorage.getString2(CommonApplication.getInstance(), INNER_HUS);
        if (Util.isEmpty(encodedDate)) return null;
        byte[] dateBytes = Util.decodeString(encodedDate);
        return ByteUtils.fromBytes(dateBytes);
    }

    /**
     * For example, 1234 becomes the bytes of "1234" and is then encoded to a string. Passing null
     * writes null in place of an encoded date.
     */
    public static void setTrialDateCache(Long trialDate) {
        String encoded = null;
        if (trialDate != null) {
            byte[] toEncode = ByteUtils.toBytes(trialDate);
            encoded = Util.encodeBytes(toEncode);
        }
        PreferenceStorage.setString(CommonApplication.getInstance(), INNER_HUS, encoded);
    }

    /**
     * Reads only the cache, so it returns null until a date has been stored.
     */
    public static Time getTrialLimit() {
        Long trialDate = getTrialDateCache();
        if (trialDate == null) return null;
        Time end = new Time();
        end.set(trialDate);
        end.normalize(false);
        return end;
    }

    public static boolean isInTrialOrCanStartTrial() {
        return !hasFinishedTrial();
    }

    /**
     * Network and auth failures return false, so the trial counts as not finished when the date
     * cannot be read.
     */
    public static boolean hasFinishedTrial() {
        long trialDate;
        try {
            trialDate = getTrialDate();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (GoogleAuthException e) {
            e.printStackTrace();
            return false;
        }
        catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            String message = ex.getMessage();
            // An IllegalArgumentException whose message contains this phrase also returns false.
            // Any other is rethrown to the caller.
            if (message != null && message.contains("name must not be")) {
                return false;
            }
            throw ex;
        }
        // 0: the server answered that no trial was started
        return trialDate != 0 && trialDate < (new Date()).getTime();
    }

    /**
     * Compares the current time against the cached end only, with no server call. With no cache,
     * it is false.
     */
    public static boolean isInTrialPeriod() {
        Time trialEndDate = getTrialLimit();
        if (trialEndDate == null) return false;
        Time today = new Time();
        today.setToNow();
        return today.before(trialEndDate);
    }

    public static Integer getAppTrialDays() {
        return ConstantsCommonTrial.getAppTrialDays(CommonApplication.getInstance().getPackageName());
    }

    /**
     * When nothing is cached, this may reach the server through hasFinishedTrial. Any throwable
     * from either check, including one rethrown there, gives false.
     */
    public static boolean hasStartedTrial() {
        try {
            return isInTrialPeriod() || hasFinishedTrial();
        } catch (Throwable ex) {
            return false;
        }
    }

    public static void setSavedAccountName(String accountName)
    {
        PreferenceStorage.setString(CommonApplication.getInstance(), PREF_ACCOUNT_NAME, accountName);
    }

    public static String getSavedAccountName()
    {
        if (testSavedAccountName != null) return testSavedAccountName;
        return com.fenvolia.common.PreferenceStorage.getString2(CommonApplication.getInstance(), PREF_ACCOUNT_NAME);
    }

    private static String testSavedAccountName;
    /**
     * Converts between a Long and the bytes of its decimal text, for example 1234 and the bytes of
     * "1234". Null maps to null in both directions.
     */
    private static class ByteUtils {
        private static Long bytesToLong(byte[] bytes) {
            if (bytes == null) return null;
            return Util.parseLong(new String(bytes), null);
        }

        static Long fromBytes(byte[] dateBytes) {
            return bytesToLong(dateBytes);
        }

        private static byte[] longToBytes(Long x) {
            if (x == null) return null;
            return ("" + x).getBytes();
        }

        static byte[] toBytes(Long trialDate) {
            return longToBytes(trialDate);
        }
    }

}
