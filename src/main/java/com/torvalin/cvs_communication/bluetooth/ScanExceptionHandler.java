/*
 * Picks a user-facing message for a failed Bluetooth LE scan by switching on the BleScanException
 * reason code and loading the matching string resource from the given Context. Callers must handle
 * a null result, which comes back for reasons with no message and for a throttle with no retry
 * date.
 */
package com.torvalin.cvs_communication.bluetooth;

import android.content.Context;

import com.polidea.rxandroidble2.exceptions.BleScanException;
import com.torvalin.cvs_communication.R;

/**
 * Turns the reason of a failed scan into a message for the user.
 */
public class ScanExceptionHandler {

    /** The message for the scan failure, or null when the reason has none (unknown error). */
    public static String getStringFromException(Context context, BleScanException exception) {
        // Each handled case returns at once, so no case falls through into the next. A reason not
        // listed here reaches the default branch.
        switch (exception.getReason()) {
            case BleScanException.BLUETOOTH_CANNOT_START:
                return context.getString(R.string.ble_scan_error_cannot_start);
            case BleScanException.BLUETOOTH_DISABLED:
                return context.getString(R.string.ble_scan_error_disabled);
            case BleScanException.BLUETOOTH_NOT_AVAILABLE:
                return context.getString(R.string.ble_scan_error_not_available);
            case BleScanException.LOCATION_PERMISSION_MISSING:
                return context.getString(R.string.ble_scan_error_permission_missing);
            case BleScanException.LOCATION_SERVICES_DISABLED:
                return context.getString(R.string.ble_scan_error_location_disabled);
            case BleScanException.SCAN_FAILED_ALREADY_STARTED:
                return context.getString(R.string.ble_scan_error_already_started);
            case BleScanException.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                return context.getString(R.string.ble_scan_error_registration_failed);
            case BleScanException.SCAN_FAILED_INTERNAL_ERROR:
                return context.getString(R.string.ble_scan_error_internal);
            case BleScanException.SCAN_FAILED_FEATURE_UNSUPPORTED:
                return context.getString(R.string.ble_scan_error_unsupported);
            case BleScanException.SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES:
                return context.getString(R.string.ble_scan_error_out_of_resources);
            case BleScanException.UNDOCUMENTED_SCAN_THROTTLE:
                // The throttle message needs a wait time, so without a retry suggestion there is
                // nothing to show and null is returned.
                if (exception.getRetryDateSuggestion() == null) {
                    return null;
                }
                // These are whole seconds until the suggested retry. Integer division truncates
                // toward zero, so a retry 2500 ms ahead gives 2, and a date 300 ms in the past
                // gives 0.
                long seconds = (exception.getRetryDateSuggestion().getTime() - System.currentTimeMillis()) / 1000;
                // Math.max keeps the shown wait at one second or more. For example, 999 ms ahead
                // gives 0, which is shown as 1, and a date 5 s in the past gives -5, which is also
                // shown as 1.
                return context.getString(R.string.ble_scan_error_throttle, Math.max(1, seconds));
            default:
                return null;
        }
    }
}
