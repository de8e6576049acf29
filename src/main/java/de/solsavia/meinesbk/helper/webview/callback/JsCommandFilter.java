package de.solsavia.meinesbk.helper.webview.callback;

import org.jetbrains.annotations.NotNull;

/**
 * Filtert JavaScript-Befehle.
 */
public interface JsCommandFilter {

    /**
     * @param params Parameter des Befehls
     * @return <code>true</code>, wenn der Befehl zulässig ist
     */
    boolean canClose(@NotNull String params);

    /**
     * @param params Parameter des Befehls
     * @return <code>true</code>, wenn der Befehl zulässig ist
     */
    boolean canNavigate(@NotNull String params);

    /**
     * @param params Parameter des Befehls
     * @return <code>true</code>, wenn der Befehl zulässig ist
     */
    boolean canOpen(@NotNull String params);

    /**
     * @param params Parameter des Befehls
     * @return <code>true</code>, wenn der Befehl zulässig ist
     */
    boolean canShare(@NotNull String params);

    /**
     * @param params Parameter des Befehls
     * @return <code>true</code>, wenn der Befehl zulässig ist
     */
    boolean canPrint(@NotNull String params);

    /**
     * @param params Parameter des Befehls
     * @return <code>true</code>, wenn der Befehl zulässig ist
     */
    boolean canDownload(@NotNull String params);

    /**
     * @param params Parameter des Befehls
     * @return <code>true</code>, wenn der Befehl zulässig ist
     */
    boolean canCall(@NotNull String params, @NotNull String url);

}
