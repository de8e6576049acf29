/*
 * Decides which introductory content to show: the introduction, the what's-new pages and the
 * tutorial, with the pages generic in T. The tutorial flag can be both read and set. Two key
 * strings are exposed as interface constants and again on a Companion singleton.
 */
package de.solsavia.meinesbk.shared.logic.introduction;

import de.solsavia.meinesbk.shared.datamodel.introduction.SCWhatsNewPage;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SCIntroductionManager<T> {

    /**
     * Each key's value equals its constant's name; the Companion copies must keep the same text,
     * or code reading one copy and code reading the other would use different keys.
     */
    @NotNull
    String SC_KEY_DISPLAY_TUTORIAL = "SC_KEY_DISPLAY_TUTORIAL";

    @NotNull
    String SC_KEY_WHATS_NEW_VERSION = "SC_KEY_WHATS_NEW_VERSION";

    boolean shouldDisplayIntroduction();

    boolean shouldDisplayWhatsNew();

    @NotNull
    List<SCWhatsNewPage<T>> whatsNewPagesForVersion();

    /**
     * Read-side counterpart of setDisplayTutorial, which is the only method here that changes this
     * state.
     */
    boolean shouldDisplayTutorial();

    void setDisplayTutorial(boolean dispplayTutorial);

    @NotNull
    Companion COMPANION = Companion.$$INSTANCE;

    final class Companion {

        @NotNull
        public static final String SC_KEY_DISPLAY_TUTORIAL = "SC_KEY_DISPLAY_TUTORIAL";

        @NotNull
        public static final String SC_KEY_WHATS_NEW_VERSION = "SC_KEY_WHATS_NEW_VERSION";

        /**
         * The only instance, because the private constructor below prevents any other from being
         * created.
         */
        static final Companion $$INSTANCE = new Companion();

        private Companion() {
        }
    }
}
