/*
 * Single callback notified with the FileSelectViewHolder whose element changed.
 */
package de.solsavia.meinesbk.ui.forms.element;

import org.jetbrains.annotations.NotNull;

public interface ElementChangeHandler {

    void onElementChanged(@NotNull FileSelectViewHolder holder);

}
