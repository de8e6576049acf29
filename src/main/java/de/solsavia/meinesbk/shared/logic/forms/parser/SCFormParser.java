/*
 * Translates between form JSON and form objects in both directions: parse turns a JSON string into
 * an API form, and convert builds a JSON object from a view form plus user data.
 */
package de.solsavia.meinesbk.shared.logic.forms.parser;

import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIForm;
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCForm;
import de.solsavia.meinesbk.shared.datamodel.user.SCUserData;

import kotlinx.serialization.json.JsonObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SCFormParser {

    /**
     * The result may be null, so callers must handle the case where no form comes back.
     */
    @Nullable
    SCAPIForm parse(@NotNull String jsonElement);

    @NotNull
    JsonObject convert(@NotNull SCForm form, @NotNull SCUserData userData);
}
