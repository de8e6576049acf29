package de.solsavia.meinesbk.shared.logic.forms.validator.special;

import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataFileUploadItem;
import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOfflineValidationFailureCause;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Checks an upload item in three separate passes (metadata, size and name), each returning a
 * non-null list of failure causes.
 */
public interface SCFormViewDataFileUploadValidator {

    /**
     * The default size bounds are declared here as interface constants and again on Companion
     * below; the two copies must stay identical.
     */
    @NotNull
    String defaultMaxFileSize = "15M";

    @NotNull
    String defaultMinFileSize = "0B";

    @NotNull
    List<SCFormOfflineValidationFailureCause> validateMetaData(@NotNull SCFormViewDataFileUploadItem fileUploadItem);

    @NotNull
    List<SCFormOfflineValidationFailureCause> validateFileSize(@NotNull SCFormViewDataFileUploadItem fileUploadItem);

    @NotNull
    List<SCFormOfflineValidationFailureCause> validateFileName(@NotNull SCFormViewDataFileUploadItem fileUploadItem);

    /**
     * Singleton holder that exposes the same defaults as static fields; its private constructor
     * keeps $$INSTANCE the only instance.
     */
    @NotNull
    Companion COMPANION = Companion.$$INSTANCE;

    final class Companion {

        /**
         * Mirrors the interface constant of the same name, so changing one without the other
         * splits the defaults.
         */
        @NotNull
        public static final String defaultMaxFileSize = "15M";
        @NotNull
        public static final String defaultMinFileSize = "0B";

        static final Companion $$INSTANCE = new Companion();

        private Companion() {
        }
    }
}
