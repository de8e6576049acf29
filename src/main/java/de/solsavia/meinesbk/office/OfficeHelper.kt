/*
 * Geographic helpers for office lists. They filter offices by straight-line distance from a given
 * location, build Location objects from raw coordinates and flag unusable locations.
 */
package de.solsavia.meinesbk.office

import android.location.Location

import de.solsavia.meinesbk.shared.datamodel.office.SCAPIOffice
import de.solsavia.meinesbk.shared.logic.common.SCLog

class OfficeHelper {
    companion object {
        /**
         * Distance is in meters, as returned by Location.distanceTo, and the bound is inclusive:
         * with distance 500, an office 500 m away is kept and one 500.1 m away is dropped. The
         * input order is kept, and an empty list gives an empty result.
         */
        fun filterByDistance(list: List<SCAPIOffice>, location: Location, distance: Float): List<SCAPIOffice> {
            SCLog.d("OfficeHelper", "lat=" + location.latitude + " lon=" + location.longitude + " distanceInMeter=" + distance)
            val retList = arrayListOf<SCAPIOffice>()
            list.forEach { SCLog.d("OfficeHelper", "phone=" + it.phoneNumber + " distanceTo=" + location.distanceTo(createLocation(it.longitude, it.latitude)))
                if (location.distanceTo(createLocation(it.longitude, it.latitude)) <= distance) {
                    retList.add(it)
                }
            }

            return retList.toList()
        }

        fun isInvalidLocation(location: Location?): Boolean {
            // A latitude or longitude of exactly 0.0 also counts as invalid, besides null.
            return location == null || location.latitude == 0.0 || location.longitude == 0.0
        }

        fun createLocation(longitude: Double, latitude: Double): Location {
            // The provider name is left empty because this location is used only for distance
            // math.
            val location = Location("")
            location.longitude = longitude
            location.latitude = latitude
            return location
        }
    }

}
