package de.solsavia.meinesbk.logic.authentication

import de.solsavia.meinesbk.shared.datamodel.authentication.SCAPILoginResponse

/**
 * Here this exception is only passed to the log and is never thrown. Its message states which of
 * the three session values from the response are present.
 */
class MiddlwareSessionException(response: SCAPILoginResponse) : RuntimeException(buildMessage(response))
{
    companion object
    {
        // region implementation helper

        private fun buildMessage(response: SCAPILoginResponse): String
        {
            return "Missing session token in response: 'trlssess=${describe(response.serverSession)}' 'fe_typo_user=${describe(response.userSession)}' 'persistence=${describe(response.sessionPersistence)}'"
        }

        private fun describe(value: CharSequence?): String
        {
            return if (value.isNullOrEmpty()) "<missing>" else "<present>"
        }

        // endregion
    }
}
