/*
 * Wraps FingerprintManagerCompat in one shared instance. Callers first check availability
 * (hardware present and at least one fingerprint enrolled), then call startListening with a
 * Callback, and later call stopListening. Only one authentication runs at a time: starting a new
 * one cancels the previous through the stored CancellationSignal.
 */
package com.renmelix.diary.helpers;

import android.app.Activity;
import android.content.Context;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

/**
 * Hands fingerprint checks and authentication on to the platform's fingerprint service.
 */
public class FingerPrintHelper {

    public interface Callback {
        void onAuthenticationSucceeded();

        void onAuthenticationFailed();

        void onAuthenticationError(String errorString);
    }

    /**
     * Process-wide instance that holds the current CancellationSignal, so stopListening can cancel
     * a session started from any screen.
     */
    private static FingerPrintHelper instance;
    private final Context context;
    private CancellationSignal cancellationSignal;

    private FingerPrintHelper(Context context) {
        // Keeps the application context, so the shared instance does not hold on to the first
        // activity that asked for it.
        this.context = context.getApplicationContext();
    }

    public static synchronized FingerPrintHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FingerPrintHelper(context);
        }
        return instance;
    }

    /**
     * Uses the context passed in, while hasEnrolledFingerprints uses the stored application
     * context.
     */
    public boolean isHardwareDetected(Context context) {
        return FingerprintManagerCompat.from(context).isHardwareDetected();
    }

    public boolean hasEnrolledFingerprints() {
        return FingerprintManagerCompat.from(context).hasEnrolledFingerprints();
    }

    public boolean isFingerprintAuthAvailable(Context context) {
        return isHardwareDetected(context) && hasEnrolledFingerprints();
    }

    public void startListening(Activity activity, final Callback callback) {
        // Returns without any callback when fingerprint authentication is not available, so the
        // caller hears nothing in that case.
        if (!isFingerprintAuthAvailable(activity)) {
            return;
        }
        // Cancels any session still running before starting the next.
        stopListening();
        // Each callback checks the signal of its own session, not the field, which a later
        // startListening may already have replaced.
        final CancellationSignal signal = new CancellationSignal();
        cancellationSignal = signal;
        // No crypto object, flags 0 and a null handler.
        FingerprintManagerCompat.from(activity).authenticate(null, 0, signal, new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                // The error that follows our own cancel is not a failed attempt.
                if (!signal.isCanceled()) {
                    callback.onAuthenticationError(String.valueOf(errString));
                }
            }

            @Override
            public void onAuthenticationFailed() {
                callback.onAuthenticationFailed();
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                callback.onAuthenticationSucceeded();
            }
        }, null);
    }

    public void stopListening() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }
}
