/*
 * Tests the document store kept in files under the app's files directory. Pages created from the
 * scan session are found under the document just created, can be moved and deleted, and keep their
 * order when the store is opened again. Documents sort by date, status and contract. The store is
 * opened before each test, and the provider is built to take document ids from the session.
 */
package de.valvono.provider.document

import android.graphics.Bitmap
import de.valvono.domain.DSContract
import de.valvono.domain.DSDocument.DSDocumentStatus
import de.valvono.provider.document.DSDocumentProvider.DocumentSortingMode
import de.valvono.provider.scannedImage.DSScanSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DSDocumentProviderImplTest {

    /**
     * Kept in a field so the same directory can be opened again during a test to check what was
     * stored.
     */
    private val store = File(RuntimeEnvironment.getApplication().filesDir, "documents")
    private val provider = DSDocumentProviderBuilder().withUseDocumentIdFromSession(true).createProvider()

    @Before
    fun openStore() = DSDocumentProviderImpl.openStore(store)

    private fun pageIds(documentId: Int) = provider.pageListForDocumentWithId(documentId).map { it.id }

    @Test
    fun pagesKeepTheirOrderWhenMovedAndDeletedAlsoAfterReopening() {
        val document = provider.createDocument()
        repeat(3) {
            // Widths of 40, 41 and 42 tell the pages apart after reopening, and no corners are
            // passed.
            DSScanSession.startWithCapturedImage(Bitmap.createBitmap(40 + it, 60, Bitmap.Config.ARGB_8888), null)
            provider.createPage()
        }
        val (first, second, third) = provider.pageListForDocumentWithId(document.id).toList()

        // Moving the third page to index 0 shifts the other two down by one.
        provider.movePageWithIdToTargetIndex(third.id, 0)
        assertEquals(listOf(third.id, first.id, second.id), pageIds(document.id))
        provider.deletePageList(arrayOf(first))
        assertEquals(listOf(third.id, second.id), pageIds(document.id))
        // Deleting renumbers sortOrder without a gap, and the deleted page's image file is removed
        // too.
        assertEquals(listOf(0, 1), provider.pageListForDocumentWithId(document.id).map { it.sortOrder })
        assertFalse(first.imageFile.exists())

        // Reopening reads the store again from disk.
        DSDocumentProviderImpl.openStore(store)
        assertEquals(listOf(third.id, second.id), pageIds(document.id))
        // Image columns of 42 and 41 show that the reloaded pages are the third and second
        // bitmaps, in the moved order.
        assertEquals(listOf(42, 41), provider.pageListForDocumentWithId(document.id).map { it.image.cols() })
    }

    @Test
    fun documentsSortByDateStatusAndContract() {
        // For documents created in the same second, the order of creation decides both date sorts.
        val (older, middle, newer) = List(3) { provider.createDocument() }
        newer.setStatus(DSDocumentStatus.DSDocumentStatusSent.value)
        newer.setContract(DSContract(8, "Zahnzusatz", "", ""))
        middle.setContract(DSContract(9, "Ausland", "", ""))
        fun sorted(mode: DocumentSortingMode) = provider.documentListSorted(mode.value).map { it.id }

        // created in the same second: the later document counts as the newer one
        assertEquals(listOf(newer.id, middle.id, older.id), sorted(DocumentSortingMode.SORT_DOCUMENTS_BY_DATE_DESC))
        assertEquals(listOf(older.id, middle.id, newer.id), sorted(DocumentSortingMode.SORT_DOCUMENTS_BY_DATE_ASC))
        // The sent document comes last, and of the two unsent ones middle comes before older.
        assertEquals(listOf(middle.id, older.id, newer.id), sorted(DocumentSortingMode.SORT_DOCUMENTS_BY_STATUS))
        // Both documents with a contract come before older, which has none, and their order
        // matches the contract names alphabetically.
        assertEquals(listOf(middle.id, newer.id, older.id), sorted(DocumentSortingMode.SORT_DOCUMENTS_BY_CONTRACT))
    }
}
