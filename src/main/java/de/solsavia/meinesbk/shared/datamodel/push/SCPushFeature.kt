/*
 * Maps the integer codes 1 to 3 onto push notification feature kinds.
 */
package de.solsavia.meinesbk.shared.datamodel.push

enum class SCPushFeature(val value: Int) {
    MAILBOX_INITIAL(1),
    MAILBOX_REMINDER(2),
    CAMPAIGN_LINK(3),
    ;

    companion object {
        /**
         * Scans entries in declaration order; an unmatched code such as 0 returns null instead of
         * throwing.
         */
        fun valueOf(featureValue: Int): SCPushFeature? {
            values().forEach {
                if (it.value == featureValue) {
                    return it
                }
            }
            return null
        }
    }
}
