package de.solsavia.meinesbk.logic.authentication

import de.solsavia.meinesbk.shared.datamodel.authentication.SCAPILoginResponse

/**
 * Here this exception is only passed to the log and is never thrown. Its message includes the
 * three session values from the response.
 */
class MiddlwareSessionException(response: SCAPILoginResponse) : RuntimeException(buildMessage(response))
{
    companion object
    {
        // region implementation helper

        private fun buildMessage(response: SCAPILoginResponse): String
        {
            return "Missing session token in response: 'trlssess=${response.serverSession}' 'fe_typo_user=${response.userSession}' 'persistence=${response.sessionPersistence}'"
        }

        // endregion
    }
}
