/*
 * Lists the user actions that can be reported to the tracker. Each constant's identifier is its
 * own name, letter for letter. The recorded string is therefore kept apart from the Kotlin name,
 * so renaming a constant leaves the recorded name unchanged only if the string stays.
 */
package de.solsavia.meinesbk.shared.datamodel.privacy

/**
 * User events sent to the tracker; the identifier is the name the tracker records.
 */
enum class SCTrackingEvent(val identifier: String) {
    /**
     * The Activate and Deactivate entries cover the same five topics, one event for each
     * direction.
     */
    ActivateAboutInsurance("ActivateAboutInsurance"),
    ActivateDigitalServices("ActivateDigitalServices"),
    ActivateOnlinePost("ActivateOnlinePost"),
    ActivatePreventionAndOffers("ActivatePreventionAndOffers"),
    ActivateUpdatesForProcesses("ActivateUpdatesForProcesses"),
    DeactivateAboutInsurance("DeactivateAboutInsurance"),
    DeactivateDigitalServices("DeactivateDigitalServices"),
    DeactivateOnlinePost("DeactivateOnlinePost"),
    DeactivatePreventionAndOffers("DeactivatePreventionAndOffers"),
    DeactivateUpdatesForProcesses("DeactivateUpdatesForProcesses"),
    /**
     * Biometrics and crash reporting switches are reported as separate Enabled and Disabled
     * events, not as one event with a value.
     */
    BiometricsDisabled("BiometricsDisabled"),
    BiometricsEnabled("BiometricsEnabled"),
    Call("Call"),
    CrashlyticsDisabled("CrashlyticsDisabled"),
    CrashlyticsEnabled("CrashlyticsEnabled"),
    FormReceiptDownload("FormReceiptDownload"),
    FormSurvey("FormSurvey"),
    LocateOffice("LocateOffice"),
    Login("Login"),
    LoginHelp("LoginHelp"),
    LoginSaveData("LoginSaveData"),
    LoginSaveNoData("LoginSaveNoData"),
    NavigateTo("NavigateTo"),
    OpenURl("OpenURl"),
    Search("Search"),
    SearchNoResult("SearchNoResult"),
    SearchResultClick("SearchResultClick"),
    StartPageLinkClick("StartPageLinkClick"),
    TransactionConfirm("TransactionConfirm"),
    TransactionDeny("TransactionDeny"),
    TutorialShowAgain("TutorialShowAgain"),
    TutorialShowNotAgain("TutorialShowNotAgain");
}
