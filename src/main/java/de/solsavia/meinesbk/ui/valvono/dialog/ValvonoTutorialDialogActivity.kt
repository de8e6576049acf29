package de.solsavia.meinesbk.ui.valvono.dialog

import android.os.Bundle
import de.solsavia.meinesbk.helper.common.DialogFactory
import de.solsavia.meinesbk.ui.dialog.DialogActivity

/**
 * Explains how to photograph a document before the camera opens. "Scan" ends it POSITIVE,
 * "cancel" NEGATIVE, back or a tap beside it CANCELED; the launch extras (with the dialog's
 * request code) travel back in the result.
 */
class ValvonoTutorialDialogActivity : DialogActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        intent.putExtras(
            DialogFactory.buildDialogBundle(
                null,
                text("valvono_tutorial_dialog_title", "Dokument scannen"),
                text(
                    "valvono_tutorial_dialog_message",
                    "Legen Sie das Dokument auf eine dunkle, ebene Fläche und halten Sie die Kamera " +
                        "gerade darüber. Sobald das Dokument erkannt ist, wird es automatisch " +
                        "aufgenommen. Sie können auch selbst auslösen."
                ),
                text("valvono_tutorial_dialog_positive", "Scannen"),
                text("valvono_tutorial_dialog_negative", "Abbrechen"),
                true
            )
        )
        super.onCreate(savedInstanceState)
    }

    /**
     * The app's string of that name, else the built-in text.
     */
    private fun text(name: String, fallback: String): String {
        val id = resources.getIdentifier(name, "string", packageName)
        return if (id != 0) getString(id) else fallback
    }
}
