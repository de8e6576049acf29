/*
 * Keeps process-wide capture state in two static fields, one for the capture outcome and one for
 * the photo step. Both start as NOT_INITIALIZED, are written through the setters and read through
 * the getters. The reset methods put them back to NOT_INITIALIZED. Flash detection is passed
 * through to DSUtils.
 */
package de.valvono.services;

import de.valvono.utils.DSUtils;

public class DSScanService {

    private static CapturePhotoState sCapturePhotoState;
    private static CaptureProcessState sCaptureProcessState;

    static {
        sCaptureProcessState = CaptureProcessState.NOT_INITIALIZED;
        sCapturePhotoState = CapturePhotoState.NOT_INITIALIZED;
    }

    public static boolean deviceHasFlash() {
        return DSUtils.deviceHasFlash();
    }

    public enum CaptureProcessState {
        NOT_INITIALIZED(0), CAPTURE_COMPLETED(1), CAPTURE_CANCELED(2);
        private final int mValue;

        CaptureProcessState(int value) {
            this.mValue = value;
        }

        /**
         * Maps a stored int code back to its constant by scanning values() in order. A code with
         * no constant, such as 3, returns null rather than throwing. This overloads the implicit
         * valueOf(String) and does not replace it.
         */
        public static CaptureProcessState valueOf(int i) {
            for (CaptureProcessState captureProcessState : CaptureProcessState.values()) {
                if (i == captureProcessState.getValue()) {
                    return captureProcessState;
                }
            }
            return null;
        }

        public int getValue() {
            return mValue;
        }
    }

    public enum CapturePhotoState {
        NOT_INITIALIZED(0), CAPTURE_PHOTO(1);
        private final int mValue;

        CapturePhotoState(int value) {
            this.mValue = value;
        }

        /**
         * Same lookup as CaptureProcessState.valueOf: 0 and 1 map to constants, and any other code
         * yields null.
         */
        public static CapturePhotoState valueOf(int i) {
            for (CapturePhotoState capturePhotoState : CapturePhotoState.values()) {
                if (i == capturePhotoState.getValue()) {
                    return capturePhotoState;
                }
            }
            return null;
        }

        public int getValue() {
            return mValue;
        }
    }

    public static CaptureProcessState getCurrentCaptureProcessState() {
        return sCaptureProcessState;
    }

    public static CapturePhotoState getCurrentCapturePhotoState() {
        return sCapturePhotoState;
    }

    public static void setsCaptureProcessState(CaptureProcessState sCaptureProcessState) {
        DSScanService.sCaptureProcessState = sCaptureProcessState;
    }

    public static void setsCapturePhotoState(CapturePhotoState sCapturePhotoState) {
        DSScanService.sCapturePhotoState = sCapturePhotoState;
    }

    /**
     * Resets both fields. Neither reset reads the other field, so the order of the two calls does
     * not change the result.
     */
    public static void resetCaptureStates() {
        resetCaptureProcessState();
        resetCapturePhotoState();
    }

    public static void resetCapturePhotoState() {
        sCapturePhotoState = CapturePhotoState.NOT_INITIALIZED;
    }

    public static void resetCaptureProcessState() {
        sCaptureProcessState = CaptureProcessState.NOT_INITIALIZED;
    }
}
