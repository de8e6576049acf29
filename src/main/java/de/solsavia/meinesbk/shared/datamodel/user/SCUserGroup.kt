/*
 * Names numeric user-group codes; findBy turns a stored number back into its constant.
 */
package de.solsavia.meinesbk.shared.datamodel.user

enum class SCUserGroup(val value: Int) {
	OGS_MAIN_USER(20),
	OGS_MAIN_POST(21),
	OGS_MAIN_FULL(22),
	OGS_MAIN_INTERESTED(23),
	OGS_FAMILY(24),
	OGS_BABY(25),
	OGS_INTERESTED_NOT_ACTIVATED(30),
	OGS_USER_NOT_ACTIVATED(31),
	OGS_2FA_APP(32),
	OGS_DEMO_CUSTOMER(33),
	OGS_2FA_FULL(34),
	OGS_FAMILY_NEW_RELATIVE(49),
	OGS_PHOTO(59),
	OGS_PHOTO_MISSING(62),
	OGS_PHOTO_PENDING(65),
	OGS_LIFE_ABO(77),
	OGS_LIFE_NO_ABO(80),
	OGS_MEN(85),
	OGS_WOMEN(88),
	OGS_DIVERS(91)

	;

	companion object {
	
		/**
		 * Linear scan of all constants; returns the first match, or null for an unknown code, e.g.
		 * 32 gives OGS_2FA_APP, 99 gives null.
		 */
		fun findBy(value: Int): SCUserGroup? {
			val all = values()
			for (i in all.indices) {
				if (all[i].value == value) return all[i]
			}
			return null
		}
	}
}
