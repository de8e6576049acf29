/*
 * Enumerates the app areas that maintenance can block.
 */
package de.solsavia.meinesbk.shared.datamodel.maintenance

enum class SCMaintenanceFeature(val value: Int) {
    None(-1),
    WholeApp(1),
    OfficeSearch(2),
    Login(3);

    companion object {
        /**
         * Compares against ordinals, which equal value except for None; for example, 2 gives
         * OfficeSearch and 0 gives None.
         */
        fun byInt(index: Int) = if (index == WholeApp.ordinal) WholeApp else if (index == OfficeSearch.ordinal) OfficeSearch else if (index == Login.ordinal) Login else None
    }
}
