/*
 * Callback fired when the start page filter text or its disable flag changes.
 */
package de.solsavia.meinesbk.ui.startpage;

import org.jetbrains.annotations.NotNull;

public interface StartPageListener
{
    void onFilterChanged(@NotNull String filter, boolean disableFilter);
}
