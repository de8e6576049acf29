/*
 * Shows a receipt by navigating to the PDF viewer destination with the given bundle.
 */
package de.solsavia.meinesbk.ui.online

import android.os.Bundle
import de.solsavia.meinesbk.R

internal fun OnlineActivity.showReceiptPreview(previewBundle: Bundle) {
    navigateToDestination(R.id.pdfViewerFragment, previewBundle)
}
