package de.solsavia.meinesbk.shared.logic.maintenance;

import de.solsavia.meinesbk.shared.datamodel.common.SCLanguageCode;
import de.solsavia.meinesbk.shared.datamodel.maintenance.SCMaintenanceFeature;
import de.solsavia.meinesbk.shared.datamodel.maintenance.SCMaintenanceInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * getStatus reports through SCMaintenanceCallback rather than a return value, so results exist
 * only once the callback fires; both overloads use the same callback, which always takes a list,
 * even for a single feature. getCachedStatus answers directly from local data.
 */
public interface SCMaintenanceManager {

    /**
     * Retrieves all maintenance messages for the current time and
     * returns them to the callback
     *
     * @param callback the callback which will receive all messages
     * @param language the language for which the messages should be returned
     */
    void getStatus(@NotNull SCMaintenanceCallback callback, @NotNull SCLanguageCode language);

    /**
     * Retrieves a maintenance message for the current time for
     * a specific feature and returns it to the callback
     *
     * @param callback the callback which will receive all messages
     * @param language the language for which the messages should be returned
     */
    void getStatus(@NotNull SCMaintenanceCallback callback, @NotNull SCLanguageCode language, @NotNull SCMaintenanceFeature feature);

    /**
     * Returns the last locally cached maintenance info for a feature.
     *
     * @param feature the feature
     * @return the last locally cached maintenance info, or null if no info is available
     */
    @Nullable
    SCMaintenanceInfo getCachedStatus(@NotNull SCMaintenanceFeature feature);
}
