/*
 * Loads the stored settings and saves changed settings back.
 */
package de.solsavia.meinesbk.shared.logic.setting

import de.solsavia.meinesbk.shared.datamodel.setting.SCSetting

interface SCSettingManager {
    fun load(): SCSetting
    fun save(setting: SCSetting)
}
