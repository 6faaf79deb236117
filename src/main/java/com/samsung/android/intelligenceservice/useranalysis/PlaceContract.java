/*
 * Client-side contract for a place content provider. It holds the authority, the "place" table
 * URI, column names, value codes, MIME types and broadcast actions, plus static helpers that wrap
 * ContentResolver.call on Place.CONTENT_URI. Each helper packs its arguments into a Bundle under
 * an EXTRA_KEY_* key and names the operation with a CALL_METHOD_* string. Consent helpers then
 * read RETURN_KEY_RESULT from the returned Bundle. The helpers keep no state, so each call stands
 * alone and they can be called in any order.
 */
package com.samsung.android.intelligenceservice.useranalysis;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.ArrayList;

/**
 * It allows users of this API to access user location predicted by the system.
 */
public final class PlaceContract {
    /**
     * Log tag for the client helpers, kept apart from the provider's tag so the two sides can be
     * told apart in logs.
     */
    private final static String TAG = "UserAnalysis.client";

    /**
     * The authority Uri of the place provider.
     */
    public final static Uri AUTHORITY_URI = Uri.parse("content://" + PlaceContract.AUTHORITY);
    /**
     * This is a compile-time constant, so AUTHORITY_URI above already gets its value through the
     * qualified reference, even though it is declared first.
     */
    public static final String AUTHORITY = "com.samsung.android.internal.intelligence.useranalysis.old";

    /**
     * Operation names passed as the method argument of ContentResolver.call; every helper sends
     * them to Place.CONTENT_URI.
     */
    static final String CALL_METHOD_USER_FEEDBACK_OF_PREDICTED_PLACE = "userFeedback";
    static final String CALL_METHOD_CLEAR_USER_FEEDBACK_OF_PREDICTED_PLACE = "clearUserFeedback";
    static final String CALL_METHOD_SET_USER_CONSENT = "setUserConsent";
    static final String CALL_METHOD_UNSET_USER_CONSENT = "unsetUserConsent";
    static final String CALL_METHOD_IS_CONSENT_ACQUIRED = "isConsentAcquired";
    static final String CALL_METHOD_REQUEST_LOCATION_PERMISSION = "requestLocationPermission";
    static final String CALL_METHOD_ADD_PLACE_CATEGORIES_TO_PREDICT = "addPlaceCategories";
    static final String CALL_METHOD_REMOVE_PLACE_CATEGORIES_TO_PREDICT = "removePlaceCategories";

    /**
     * Bundle keys for call extras: category is an int, correct_place a boolean, privacy_items and
     * place_categories are Integer lists, and pending_intent is a Parcelable.
     */
    static final String EXTRA_KEY_PLACE_CATEGORY = "place_category";
    static final String EXTRA_KEY_CORRECT_PLACE = "correct_place";
    static final String EXTRA_KEY_PRIVACY_ITEMS = "privacy_items";
    static final String EXTRA_KEY_PENDING_INTENT = "pending_intent";
    static final String EXTRA_KEY_PLACE_CATEGORIES = "place_categories";

    /**
     * Key in the Bundle that call returns. The consent set and unset helpers read an int error
     * code under it, and isPrivacyConsentAcquired reads a boolean.
     */
    static final String RETURN_KEY_RESULT = "result";

    /**
     * Only ERROR_CODE_SUCCESS counts as success. ERROR_CODE_UNKNOWN is the default when the
     * returned Bundle has no result key.
     */
    static final int ERROR_CODE_SUCCESS = 0;
    static final int ERROR_CODE_UNKNOWN = -1;
    static final int ERROR_CODE_FAILURE = -3;

    public static final String EXTRA_GRANT_RESULT = "grant_result";

    /**
     * Used both as the database table name and as the path segment in CONTENT_URI and in the
     * provider's URI patterns.
     */
    public static final String PLACE_TABLE_NAME = "place";

    /**
     * Column names of the place table; Place combines them with BaseColumns so that _ID is
     * available alongside them.
     */
    public interface PlaceColumns {
        /**
         * Place creation type.
         * - {@link PlaceContract.Place#TYPE_USER_DEFINED}
         * - {@link PlaceContract.Place#TYPE_APP_PROVIDED}
         * - {@link PlaceContract.Place#TYPE_SYSTEM_PREDICTED}
         */
        String TYPE = "type";
        /**
         * Place name.
         */
        String NAME = "name";
        /**
         * Place category.
         * - {@link PlaceContract.Place#CATEGORY_OTHERS}
         * - {@link PlaceContract.Place#CATEGORY_HOME}
         * - {@link PlaceContract.Place#CATEGORY_WORK}
         * - {@link PlaceContract.Place#CATEGORY_CAR}
         */
        String CATEGORY = "category";
        /**
         * Place location type.
         * - {@link PlaceContract.Place#LOCATION_TYPE_GEO_LOCATION}
         * - {@link PlaceContract.Place#LOCATION_TYPE_WIFI_AP}
         * - {@link PlaceContract.Place#LOCATION_TYPE_BLUETOOTH_DEVICE}
         */
        String LOCATION_TYPE = "location_type";
        /**
         * Address.
         */
        String ADDRESS = "address";
        /**
         * Latitude.
         */
        String LATITUDE = "latitude";
        /**
         * Longitude.
         */
        String LONGITUDE = "longitude";
        /**
         * Radius.
         */
        String RADIUS = "radius";
        /**
         * WiFi Access Point Name.
         */
        String WIFI_NAME = "wifi_name";
        /**
         * WiFi Access Point MAC address.
         */
        String WIFI_BSSID = "wifi_bssid";
        /**
         * Bluetooth device name.
         */
        String BLUETOOTH_NAME = "bluetooth_name";
        /**
         * Bluetooth device Mac address.
         */
        String BLUETOOTH_MAC_ADDRESS = "bluetooth_mac_address";
        /**
         * Monitoring status.
         * - {@link PlaceContract.Place#MONITORING_STATUS_OFF}
         * - {@link PlaceContract.Place#MONITORING_STATUS_ON}
         */
        String MONITORING_STATUS = "monitoring_status";
        /**
         * Timestamp of place creation in UTC.
         */
        String TIMESTAMP_UTC = "timestamp_utc";
        /**
         * Additional information of place.
         */
        String EXTRA_DATA = "extra_data";
        /**
         * Indicates the place provider.
         */
        String PROVIDER = "provider";
    }

    /**
     * Defines {@link android.content.ContentProvider} Columns and Constants such as CONTENT_URI.
     */
    public static final class Place implements BaseColumns, PlaceColumns {
        /**
         * Constants only; the private constructor prevents instances.
         */
        private Place() {}

        /**
         * Content Uri: {@code content://com.samsung.android.internal.intelligence.useranalysis.old/place}.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY +
                "/" + PLACE_TABLE_NAME);

        /**
         * Values for the TYPE column, telling how a row was created.
         */
        public static final int TYPE_USER_DEFINED = 1;
        public static final int TYPE_APP_PROVIDED = 2;
        public static final int TYPE_SYSTEM_PREDICTED = 3;

        /**
         * Place category. Could be stored in the "category" column.
         * 0 is used for other categories.
         */
        public static final int CATEGORY_OTHERS = 0;
        /**
         * Values for the CATEGORY column, shared by the prediction and feedback helpers as their
         * category argument.
         */
        public static final int CATEGORY_HOME = 1;
        public static final int CATEGORY_WORK = 2;
        public static final int CATEGORY_CAR = 3;
        /**
         * One more than the highest category value, which also equals the number of categories 0
         * to 3.
         */
        public static final int MAX_CATEGORY = 4;

        /**
         * Place location type. Could be stored in the "location_type" column.
         */
        public static final int LOCATION_TYPE_GEO_LOCATION = 1;
        /**
         * The location type values 1, 2 and 4 are distinct single bits rather than consecutive
         * numbers.
         */
        public static final int LOCATION_TYPE_WIFI_AP = 2;
        public static final int LOCATION_TYPE_BLUETOOTH_DEVICE = 4;

        /**
         * Place monitoring status. Could be stored in the "monitoring_status" column.
         */
        public static final int MONITORING_STATUS_OFF = 0;
        /**
         * Values for the MONITORING_STATUS column.
         */
        public static final int MONITORING_STATUS_ON = 1;

        /**
         * The MIME type of a directory of places.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/place";
        /**
         * The MIME type of a single place.
         */
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/place";
    }

    /**
     * It allows users of this API to manage place prediction.
     */
    public static final class PredictionManager {
        /**
         * Static helpers only; no instances.
         */
        private PredictionManager() {}

        /**
         * Set user feedback for a predicted place.
         * @param context           The application context
         * @param category          Place category predicted by the system
         * @param correctPlace      Whether the place of {@code category} is correct or not
         * @throws IllegalArgumentException If an argument is rejected
         * @throws IllegalStateException    If unexpected error is occurred
         * @throws SecurityException        If verification failed
         * @throws RemoteException          If other error is occurred
         */
        public static void setUserFeedback(Context context, int category, boolean correctPlace)
                throws IllegalArgumentException, IllegalStateException, SecurityException, RemoteException {
            // The returned Bundle is ignored, so the caller learns of a failure only through an
            // exception thrown across the call.
            Log.d(TAG, "setUserFeedback: category=" + category + " correct=" + correctPlace);
            Bundle extra = new Bundle();
            extra.putInt(PlaceContract.EXTRA_KEY_PLACE_CATEGORY, category);
            extra.putBoolean(PlaceContract.EXTRA_KEY_CORRECT_PLACE, correctPlace);
            context.getContentResolver().call(Place.CONTENT_URI, PlaceContract.CALL_METHOD_USER_FEEDBACK_OF_PREDICTED_PLACE, null, extra);
        }

        /**
         * Clear user feedback for a place category.
         * @param context           The application context
         * @param category          Place category predicted by the system
         * @throws IllegalArgumentException If an argument is rejected
         * @throws IllegalStateException    If unexpected error is occurred
         * @throws SecurityException        If verification failed
         * @throws RemoteException          If other error is occurred
         */
        public static void clearUserFeedback(Context context, int category) throws IllegalArgumentException, IllegalStateException, SecurityException, RemoteException {
            // Sends only the category; the correct_place flag is left out because the feedback is
            // being cleared, not set.
            Log.d(TAG, "clearUserFeedback: category=" + category);
            Bundle extra = new Bundle();
            extra.putInt(PlaceContract.EXTRA_KEY_PLACE_CATEGORY, category);
            context.getContentResolver().call(Place.CONTENT_URI, CALL_METHOD_CLEAR_USER_FEEDBACK_OF_PREDICTED_PLACE, null, extra);
        }

        /**
         * Add place category to predict.
         * @param context           The application context
         * @param categories        The category to predict
         * @throws IllegalArgumentException If no category is given
         * @throws IllegalStateException    If unexpected error is occurred
         * @throws SecurityException        If verification failed
         * @throws RemoteException          If other error is occurred
         */
        public static void addPlaceCategoryToPredict(Context context, int[] categories) throws IllegalArgumentException, IllegalStateException, SecurityException, RemoteException {
            // toArrayList checks the input first, so a null or empty array throws
            // IllegalArgumentException before any call reaches the provider.
            Log.d(TAG, "addPlaceCategoryToPredict");
            ArrayList<Integer> intArray = toArrayList(categories);
            Bundle extra = new Bundle();
            extra.putIntegerArrayList(PlaceContract.EXTRA_KEY_PLACE_CATEGORIES, intArray);
            context.getContentResolver().call(Place.CONTENT_URI, CALL_METHOD_ADD_PLACE_CATEGORIES_TO_PREDICT, null, extra);
        }

        /**
         * Remove place category to predict.
         * @param context           The application context
         * @param categories        The category not to predict
         * @throws IllegalArgumentException If no category is given
         * @throws IllegalStateException    If unexpected error is occurred
         * @throws SecurityException        If verification failed
         * @throws RemoteException          If other error is occurred
         */
        public static void removePlaceCategoryToPredict(Context context, int[] categories) throws IllegalArgumentException, IllegalStateException, SecurityException, RemoteException {
            // Same packing as addPlaceCategoryToPredict; only the method name differs, so the
            // provider tells add and remove apart by that name alone.
            Log.d(TAG, "removePlaceCategoryToPredict");
            ArrayList<Integer> intArray = toArrayList(categories);
            Bundle extra = new Bundle();
            extra.putIntegerArrayList(PlaceContract.EXTRA_KEY_PLACE_CATEGORIES, intArray);
            context.getContentResolver().call(Place.CONTENT_URI, CALL_METHOD_REMOVE_PLACE_CATEGORIES_TO_PREDICT, null, extra);
        }

        /**
         * Boxes each int into the list that Bundle.putIntegerArrayList needs. Order and duplicates
         * are kept and values are not range-checked, so {1, 2, 2} becomes [1, 2, 2] and an unknown
         * category such as 9 is passed through unchanged.
         */
        private static ArrayList<Integer> toArrayList(int[] categories) {
            // check argument
            if(categories == null || categories.length == 0) {
                Log.d(TAG, "no place category");
                throw new IllegalArgumentException();
            }
            ArrayList<Integer> intArray = new ArrayList<>(categories.length);
            for(int category : categories) {
                intArray.add(category);
            }
            return intArray;
        }
    }

    /**
     * It allows users of this API to manage user consent.
     */
    public static final class PrivacyManager {
        /**
         * Static helpers only; no instances.
         */
        private PrivacyManager() {}

        /**
         * The privacy items (e.g.: user place prediction, place detection).
         */
        public enum PrivacyItem {
            /**
             * Prediction of the place category where the user is located.
             */
            PLACE_PREDICTION(1),
            /**
             * Detection of place where the user is located.
             */
            PLACE_DETECTION(2);

            /**
             * Integer code sent to the provider in place of the enum name; it is independent of
             * ordinal(), so reordering the constants does not change the wire values.
             */
            private final int mValue;

            PrivacyItem(int value) {
                mValue = value;
            }

            public int getValue() {
                return mValue;
            }

            /**
             * Overloads the built-in valueOf(String) to map a wire code back to the enum. For
             * example, 2 gives PLACE_DETECTION, and any unmapped code such as 3 gives null rather
             * than an exception.
             */
            public static PrivacyItem valueOf(int value) {
                switch(value) {
                    case 1:
                        return PLACE_PREDICTION;
                    case 2:
                        return PLACE_DETECTION;
                }
                return null;
            }
        }

        /**
         * Grant privacy consent.
         * @param context           The application context
         * @param privacyItems      Privacy items to grant consent
         * @return boolean          True if privacy consent successfully granted, else false
         * @throws IllegalArgumentException If parameter is not set
         * @throws SecurityException        If verification failed
         * @throws RemoteException          If other error is occurred
         */
        public static boolean setPrivacyConsent(Context context, PrivacyItem[] privacyItems) throws IllegalArgumentException, SecurityException, RemoteException {
            // check argument
            if(privacyItems == null || privacyItems.length == 0) {
                // A null or empty array is rejected before any IPC; a null element inside the
                // array would still fail later at getValue.
                throw new IllegalArgumentException();
            }
            Log.d(TAG, "setPrivacyConsent");

            // Converts the items to their wire codes, so [PLACE_PREDICTION, PLACE_DETECTION] is
            // sent as [1, 2].
            ArrayList<Integer> consents = new ArrayList<>(privacyItems.length);
            for(PrivacyItem privacyItem : privacyItems) {
                consents.add(privacyItem.getValue());
            }

            Bundle extra = new Bundle();
            extra.putIntegerArrayList(PlaceContract.EXTRA_KEY_PRIVACY_ITEMS, consents);
            // Success needs a non-null Bundle whose result is exactly 0. A missing key reads as
            // -1, so a Bundle without a code also yields false.
            Bundle result = context.getContentResolver().call(Place.CONTENT_URI, CALL_METHOD_SET_USER_CONSENT, null, extra);
            if (result != null) {
                int errorCode = result.getInt(RETURN_KEY_RESULT, ERROR_CODE_UNKNOWN);
                if(errorCode == ERROR_CODE_SUCCESS) {
                    Log.d(TAG, "setPrivacyConsent: success");
                    return true;
                } else {
                    Log.e(TAG, "It failed to set privacy consent: " + errorCode);
                }
            } else {
                Log.e(TAG, "It failed to set privacy consent: no result");
            }
            return false;
        }

        /**
         * Revoke privacy consent.
         * @param context           The application context
         * @param privacyItems      Privacy items to revoke consent
         * @return boolean          True if privacy consent successfully revoked, else false
         * @throws IllegalArgumentException If parameter is not set
         * @throws SecurityException        If verification failed
         * @throws RemoteException          If other error is occurred
         */
        public static boolean unsetPrivacyConsent(Context context, PrivacyItem[] privacyItems) throws IllegalArgumentException, SecurityException, RemoteException {
            // check argument
            if(privacyItems == null || privacyItems.length == 0) {
                // Same argument rule as setPrivacyConsent: null or empty is rejected before any
                // IPC.
                throw new IllegalArgumentException();
            }
            Log.d(TAG, "unsetPrivacyConsent");

            // Converts the items to wire codes exactly as setPrivacyConsent does; only the method
            // name sent to the provider differs.
            ArrayList<Integer> consents = new ArrayList<>(privacyItems.length);
            for(PrivacyItem privacyItem : privacyItems) {
                consents.add(privacyItem.getValue());
            }

            Bundle extra = new Bundle();
            extra.putIntegerArrayList(PlaceContract.EXTRA_KEY_PRIVACY_ITEMS, consents);
            // Result handling matches setPrivacyConsent: true only for a non-null Bundle whose
            // result is 0, and false otherwise.
            Bundle result = context.getContentResolver().call(Place.CONTENT_URI, CALL_METHOD_UNSET_USER_CONSENT, null, extra);
            if (result != null) {
                int errorCode = result.getInt(RETURN_KEY_RESULT, ERROR_CODE_UNKNOWN);
                if(errorCode == ERROR_CODE_SUCCESS) {
                    Log.d(TAG, "unsetPrivacyConsent: success");
                    return true;
                } else {
                    Log.e(TAG, "It failed to set privacy consent: " + errorCode);
                }
            } else {
                Log.e(TAG, "It failed to set privacy consent: no result");
            }
            return false;
        }

        /**
         * Check user consent.
         * @param context           The application context
         * @param privacyItem       Privacy item to check
         * @return boolean          True if privacy consent is acquired, else false
         * @throws IllegalArgumentException When parameter is not set
         * @throws SecurityException        When verification failed
         * @throws RemoteException          When other error is occurred
         */
        public static boolean isPrivacyConsentAcquired(Context context, PrivacyItem privacyItem) throws IllegalArgumentException, SecurityException, RemoteException {
            // Starts as false, so a null reply from the provider reports the consent as not
            // acquired.
            boolean consentAcquired = false;
            // The item is sent as a decimal string in the arg parameter with no extras, so
            // PLACE_DETECTION goes over as "2".
            Bundle result = context.getContentResolver().call(Place.CONTENT_URI, CALL_METHOD_IS_CONSENT_ACQUIRED, Integer.toString(privacyItem.getValue()), null);
            if (result != null) {
                // A Bundle without the result key also reads as false.
                consentAcquired = result.getBoolean(RETURN_KEY_RESULT, false);
                Log.d(TAG, "isPrivacyConsentAcquired: " + privacyItem.toString() + "=" + consentAcquired);
            } else {
                Log.e(TAG, "It failed to get privacy consent: no result");
            }
            return consentAcquired;
        }
    }

    /**
     * Broadcast Intent Actions and extras used when the list of places is changed.
     */
    public static final class Intent {
        /**
         * Holds action and extra names only; no instances.
         */
        private Intent() {}

        /**
         * Fire the intent when data is changed.
         */
        public static final String USER_DEFINED_PLACE_CHANGED =
                "com.samsung.android.internal.intelligence.useranalysis.action.USER_DEFINED_PLACE_CHANGED";

        /**
         * Fire the intent when data is changed.
         */
        public static final String APP_PROVIDED_PLACE_CHANGED =
                "com.samsung.android.internal.intelligence.useranalysis.action.APP_PROVIDED_PLACE_CHANGED";

        /**
         * Fire the intent when data is changed.
         */
        public static final String SYSTEM_PREDICTED_PLACE_CHANGED =
                "com.samsung.android.internal.intelligence.useranalysis.action.SYSTEM_PREDICTED_PLACE_CHANGED";

        /**
         * Extra data to indicate the changed data row.
         */
        public static final String EXTRA_DATA = "data";

        /**
         * Extra data to indicate the kind of operation.
         */
        public static final String EXTRA_OPERATION = "operation";
        /**
         * Possible values of the EXTRA_OPERATION extra.
         */
        public static final String OPERATION_TYPE_INSERT = "insert";
        public static final String OPERATION_TYPE_UPDATE = "update";
        public static final String OPERATION_TYPE_DELETE = "delete";
    }

    /**
     * Requests a permission to read user's places.
     *
     * @param context application's context
     * @param pendingIntent Optional pending intent passed along with the request.
     */
    public static void requestLocationPermission(Context context, PendingIntent pendingIntent) {
        // The extras stay null when no PendingIntent is given, so the provider then receives a
        // null Bundle instead of an empty one.
        Bundle extra = null;
        if(pendingIntent != null) {
            extra = new Bundle();
            extra.putParcelable(EXTRA_KEY_PENDING_INTENT, pendingIntent);
        }

        context.getContentResolver().call(Place.CONTENT_URI, CALL_METHOD_REQUEST_LOCATION_PERMISSION, null, extra);
    }
}
