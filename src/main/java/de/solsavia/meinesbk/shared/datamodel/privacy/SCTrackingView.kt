/*
 * Lists the screens and sections whose display can be reported to the tracker. As with the events,
 * each identifier repeats its constant's name exactly, and that string is what gets recorded.
 */
package de.solsavia.meinesbk.shared.datamodel.privacy

/**
 * Views (sections) sent to the tracker; the identifier is the name the tracker records.
 */
enum class SCTrackingView(val identifier: String) {
    AccessibilityStatement("AccessibilityStatement"),
    BiometricSetup("BiometricSetup"),
    BiometricSetupFailure("BiometricSetupFailure"),
    CrashlyticsSetup("CrashlyticsSetup"),
    /**
     * The Document entries record scan, crop, edit and upload as separate views, and the upload
     * result splits further into failure and success.
     */
    DocumentCrop("DocumentCrop"),
    DocumentEdit("DocumentEdit"),
    DocumentScan("DocumentScan"),
    DocumentUpload("DocumentUpload"),
    DocumentUploadFailure("DocumentUploadFailure"),
    DocumentUploadSuccess("DocumentUploadSuccess"),
    FeedbackMenu("FeedbackMenu"),
    FeedbackTriggered("FeedbackTriggered"),
    Help("Help"),
    ImprintAndDataPrivacy("ImprintAndDataPrivacy"),
    Login("Login"),
    /**
     * The four Login2FASetup entries are recorded as distinct views within the two-factor setup,
     * not as one view with a step value.
     */
    Login2FASetupCodeRequest("Login2FASetupCodeRequest"),
    Login2FASetupFailure("Login2FASetupFailure"),
    Login2FASetupFeature("Login2FASetupFeature"),
    Login2FASetupInitial("Login2FASetupInitial"),
    LoginSecureRisk("LoginSecureRisk"),
    MyServicenumbers("MyServicenumbers"),
    NativeForm("NativeForm"),
    OfficeFinder("OfficeFinder"),
    PushActivation("PushActivation"),
    PushNotification("PushNotification"),
    PushSystemSettings("PushSystemSettings"),
    ReceiptPreview("ReceiptPreview"),
    Search("Search"),
    Servicenumbers("Servicenumbers"),
    Settings("Settings"),
    StartPage("StartPage"),
    Tutorial("Tutorial"),
    Webpage("Webpage"),
    WebpagePaswordForget("WebpagePaswordForget"),
    WebpagePaswordForgetConfirmation("WebpagePaswordForgetConfirmation");
}
