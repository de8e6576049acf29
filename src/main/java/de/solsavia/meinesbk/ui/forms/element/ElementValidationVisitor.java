/*
 * Single callback that receives the FileSelectViewHolder of a validated element.
 */
package de.solsavia.meinesbk.ui.forms.element;

import org.jetbrains.annotations.NotNull;

public interface ElementValidationVisitor {

    void onElementValidated(@NotNull FileSelectViewHolder fileSelectViewHolder);

}
