package de.solsavia.meinesbk.shared.logic.user

import de.solsavia.meinesbk.shared.datamodel.authentication.SCLogoutCause
import de.solsavia.meinesbk.shared.datamodel.authentication.SCLogoutInformation
import de.solsavia.meinesbk.shared.datamodel.user.SCUserData
import de.solsavia.meinesbk.shared.logic.common.SCLog

class SCUserManagerImpl : SCUserManager {

	private var userData: SCUserData? = null

	override fun getUserData(): SCUserData? = userData

	private var logoutInfo: SCLogoutInformation = SCLogoutInformation(SCLogoutCause.NONE)

	companion object {
		private const val TAG = "SCUserManagerImpl"
	}

	/**
	 * returns users last logout reason.
	 * will reset the cause to [SCLogoutCause.NONE]
	 * @return the last logout reason
	 */
	override fun getLogoutInformation(): SCLogoutInformation {
		// Hands back the stored information and resets it to NONE in the same call, so each logout
		// cause is reported only once; later calls return NONE until the next onLogout.
		return logoutInfo.let {
			logoutInfo = SCLogoutInformation(SCLogoutCause.NONE)
			it
		}
	}

	/**
	 * @return true if user is logged in and part of interested group.
	 */
	override fun isInInterestedUserGroup(): Boolean {
		return userData?.isUserInInterestedGroup() ?: false
	}

	/**
	 * @return true if user is logged in.
	 */
	override fun isLoggedIn(): Boolean {
		return userData != null
	}

	/**
	 * stores userData object.
	 * @param userData users data to store.
	 */
	override fun onLogin(userData: SCUserData) {
		SCLog.d(TAG, "onLogin:")
		this.userData = userData
	}

	/**
	 * stores logout cause and removes userData.
	 * @param logoutInfo The cause for logout.
	 */
	override fun onLogout(logoutInfo: SCLogoutInformation) {
		SCLog.d(TAG, "onLogout:")
		// With userData cleared, isLoggedIn and isInInterestedUserGroup return false from here on.
		this.userData = null
		this.logoutInfo = logoutInfo
	}
}
