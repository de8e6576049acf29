/*
 * Converts maintenance lists to and from a Serializable form so they can travel as an intent
 * extra. serialize copies each entry into a private SerializableMaintenanceInfo held in an
 * ArrayList, and deserialize rebuilds SCMaintenanceInfo objects from such a list.
 */
package de.solsavia.meinesbk.logic.maintenance

import de.solsavia.meinesbk.shared.datamodel.maintenance.SCMaintenanceFeature
import de.solsavia.meinesbk.shared.datamodel.maintenance.SCMaintenanceInfo
import java.io.Serializable

class MaintenanceSerializer {
    companion object {
        fun deserialize(serializable: Serializable): List<SCMaintenanceInfo> {
            // The safe cast checks only that the value is an ArrayList. Anything else yields an
            // empty list instead of an exception.
            val listSerializable = serializable as? ArrayList<SerializableMaintenanceInfo>
            return listSerializable?.let {
                val list = mutableListOf<SCMaintenanceInfo>()
                for (item in listSerializable) {
                    // The constructor receives the feature's enum ordinal, not the enum constant.
                    list.add(SCMaintenanceInfo(item.feature.ordinal, item.message))
                }
                list
            } ?: emptyList()
        }

        fun serialize(maintenances: List<SCMaintenanceInfo>): Serializable {
            val list = java.util.ArrayList<SerializableMaintenanceInfo>()
            for (info in maintenances) {
                list.add(SerializableMaintenanceInfo(info.message, info.feature))
            }
            return list
        }
    }

    private class SerializableMaintenanceInfo(val message: String?, val feature: SCMaintenanceFeature) : Serializable
}
