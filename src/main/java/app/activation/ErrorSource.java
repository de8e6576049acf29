package app.activation;

/**
 * <p>
 * {@link ErrorSource} classifies the different modules of the SDK.
 * 
 */
public enum ErrorSource {
    /** Used for errors that occurr by handling the SDK commands in an application. */
    APP(0),
    /** Used for errors and status codes returned by the SSMS on challenge requests. */
    SSMS_CLIENT_COMMUNICATOR(1),
    /** Codes for internal errors of the SDK share some code definitions. */
    CLIENT_LOGIC(2),
    /** Used for errors of the SDK. */
    SDK(3),
    /** Used for SDK errors that occurr when using virtual devices. */
    VIRTUAL_DEVICE(4),
    /** Used for SDK errors that occurr when using hardware devices. */
    HARDWARE_DEVICE(35),
    /** Used for errors and status codes returned by the SSMS. */
    SSMS_NATIVE_CLIENT_COMMUNICATOR(6),
    /** Defined HTTP Status Codes. */
    HTTP_STATUS_CODE(7),
    /** Used for errors of the native platform NB1 */
    NATIVE_NB1(8),
    /** Used for errors of the native platform NB2 */
    NATIVE_NB2(9),
    /** Used for errors of the native platform NB3 */
    NATIVE_NB3(10),
    /** Used for errors of the native platform NB4 */
    NATIVE_NB4(11),
    /** Used for errors of the native platform NB5 */
    NATIVE_NB5(12),
    /** Used for errors occurred in the router */
    ROUTER(13),
    /** Used for errors of the native platform */
    NATIVE_HTTP_STATUS_CODE(14),
    /** Used for model errors which take place in APP and SDK */
    APP_SDK_MODEL(15),
    /** Used for model errors which take place in CLIENT */
    CLIENT_MODEL(16),
    /** Used for model errors which take place in Native and SSMS */
    NATIVE_SSMS_MODEL(17),
    /** Used for model errors which take place in HTTP and SSMS */
    HTTP_SSMS_MODEL(18),
    /** Used for model errors which take place in SDK and API */
    SDK_API_MODEL(19),
    /** Used for model errors which take place in WEBVIEW */
    WEBVIEW_MODEL(20),
    /** Used for errors occurred in the Bid Requester Module. */
    BID_REQUESTER(21),
    /** Used for errors of the platform NB11 */
    NATIVE_NB11(22),
    /** Used for errors occurred in the key storage module */
    KEY_STORAGE(23),
    /** Used for errors occurred in the offline functions */
    OFFLINE_FUNCTIONS(24),
    /** Used for errors occurred in the odex verifier */
    ODEX_VERIFIER(25),
    /** Used for errors occurred on the JNI layer by the BtDevice */
    JNI_BT_DEVICE(37),
    /** Used for errors occurred on the JNI layer by the Java Wrapper */
    JNI_JAVA_WRAPPER(38),
    /** Used for errors occurred on the JNI layer by the KeyStorageListener */
    JNI_KEYSTORAGE_LISTENER(39),
    /** Used for errors occurred on the JNI layer by the OfflineFunctionsListener */
    JNI_OFFLINE_FUNCTIONS_LISTENER(40),
    /** Used for errors occurred on the JNI layer by the SdkListener */
    JNI_SDK_LISTENER(41),
    /** Used for errors occurred on the JNI layer by the UpdateListener */
    JNI_UPDATE_LISTENER(42),
    /** Used for errors occurred on the JNI layer by the MessagingListener */
    JNI_MESSAGING_LISTENER(43),

    /** Used for errors that occurred by handling the SDK commands in an iOS application. */
    IOS_SSMS_CLIENT_COMMUNICATOR(100),
    /** Used for internal errors of the iOS SDK. */
    IOS_CLIENT_LOGIC(101),
    /** Used for error of the iOS virtual device. */
    IOS_VIRTUAL_DEVICE(104),
    /** Used for errors that occurred by handling the SDK commands in an iOS application. */
    IOS_DEVICE_COMMUNICATOR(105),

    /** Used for errors that occurr by handling the SDK commands in an windows SDK service. */
    PC_SSMS_CLIENT_COMMUNICATOR(200),
    /** Used for internal errors of the windows SDK service. */
    PC_CLIENT_LOGIC(201),
    /** Used for error of the windows virtual device. */
    PC_VIRTUAL_DEVICE(204),
    /** Used for errors that occurr by handling the SDK commands in an windows SDK service. */
    PC_DEVICE_COMMUNICATOR(205),

    // *** DEVICES ***

    /**
     * Error codes used in mimose protocol (-keystorage specific- specific error codes).
     */
    MIMOSE_PROTOCOL(300),
    /** SDK Errors */
    HARDWARE_DEVICE_GENERAL(400),
    /** MiMOSE Errors */
    HARDWARE_DEVICE_MIMOSE(401),
    /** Vendor Requests Errors */
    HARDWARE_DEVICE_VENDOR_REQUESTS(402),
    /** kOSEP Errors */
    HARDWARE_DEVICE_KOSEP(403),
    /** DataSafe errors */
    HARDWARE_DEVICE_DATASAFE(404),
    /** Certificate errors */
    HARDWARE_DEVICE_CVCERTIFICATE(405),

    /** Used for errors of the ECO. */
    ECO_SDK(700),
    /** Used for errors of anonymous activation. */
    ANONYMOUS_ACTIVATION(704);

    /**
     * These codes are set explicitly and do not follow the declaration order, so moving constants
     * leaves their codes unchanged. Existing codes must not be changed.
     */
    int code;

    /**
     * Nothing here checks that codes are unique. Two constants with the same code could not be
     * told apart by getCode().
     */
    ErrorSource(int code) {
        this.code = code;
    }

    /**
     * Gives the numeric module code, for example ROUTER gives 13 and ECO_SDK gives 700. Codes are
     * grouped: 100s for iOS, 200s for Windows, 400s for hardware devices. HARDWARE_DEVICE is 35
     * even though it sits between 4 and 6.
     */
    public int getCode() {
        return this.code;
    }

}
