/*
 * Callback through which a HintFragment reports a hint-button click, passing itself and its view
 * model.
 */
package de.valvono.ui;

import de.valvono.ui.viewmodel.HintViewModel;

import org.jetbrains.annotations.NotNull;

public interface HintFragmentCallback {
    void onClickHintButton(@NotNull HintFragment fragment, @NotNull HintViewModel viewModel);
}
