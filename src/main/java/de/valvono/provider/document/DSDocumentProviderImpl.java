/*
 * Keeps every document in a static, insertion-ordered map guarded by sLock. openStore loads the
 * map from the JSON index, and writeIndex stores it again after each change to document data, so
 * openStore must run before pages are created or page files are resolved. Each provider instance
 * either follows the shared session document (id -1) or is bound to one id, and documentId() picks
 * between the two. Pages are appended from DSScanSession's current image as JPEG files, deleted or
 * moved, and renumbered so that their sort order equals their list position. The session id, the
 * current page id and the upload-refusal flags live in memory only.
 */
package de.valvono.provider.document;

import android.graphics.Bitmap;

import de.valvono.core.ValvonoDocumentCore;
import de.valvono.domain.DSDocument;
import de.valvono.domain.DSDocumentHistory;
import de.valvono.domain.DSField;
import de.valvono.domain.DSFieldConfiguration;
import de.valvono.domain.DSFieldGroup;
import de.valvono.domain.DSPage;
import de.valvono.listener.RunnableListener;
import de.valvono.provider.scannedImage.DSScanSession;
import de.valvono.utils.DSLogUtils;
import de.valvono.utils.DSThreadHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;

/**
 * The document store: an index file (documents.json) with every document's data in list order,
 * and one JPEG per page in the pages folder. All providers share the store and the session
 * document; the document objects themselves are shared, so a change made through one provider is
 * seen by all.
 */
public class DSDocumentProviderImpl implements DSDocumentProvider {
    private static final Logger LOG = DSLogUtils.getLogger(DSDocumentProviderImpl.class);
    private static final String INDEX_FILE = "documents.json";
    private static final String PAGES_DIRECTORY = "pages";
    private static final int JPEG_QUALITY = 95;

    /**
     * Guards the map, the id counters and the refusal sets.
     */
    private static final Object sLock = new Object();
    private static File sStoreDirectory;
    /**
     * Iteration order is the user's list order and is written to the index in that order;
     * moveDocumentToTargetIndex rebuilds the map to change it.
     */
    private static final LinkedHashMap<Integer, DSDocument> sDocuments = new LinkedHashMap<>();
    /**
     * These counters only count up and are stored in the index, so ids of deleted documents and
     * pages are not handed out again.
     */
    private static int sNextDocumentId = 1;
    private static int sNextPageId = 1;
    /**
     * -1 means there is no session document.
     */
    private static int sSessionDocumentId = -1;
    private static int sCurrentPageId = -1;
    /**
     * While true, the session draft is kept by refreshAndValidateDocumentsStatus even if it has no
     * pages.
     */
    private static boolean sDocumentCreationInProgress = false;
    /**
     * writeIndex does not store these sets, so they are empty after a restart.
     */
    private static final Set<Integer> sUploadBlockedDocuments = new HashSet<>();
    private static final Set<Integer> sUploadTooLargeDocuments = new HashSet<>();

    private final DSDocumentProviderListener mListener;
    /**
     * -1 makes this provider follow the session document; any other value binds it to that
     * document.
     */
    private int mDocumentId;

    DSDocumentProviderImpl(DSDocumentProviderListener listener, int documentId) {
        mListener = listener;
        mDocumentId = documentId;
    }

    // store

    /**
     * Opens (or creates) the store in the given folder and reads its index.
     */
    public static void openStore(File directory) {
        synchronized (sLock) {
            sStoreDirectory = directory;
            new File(directory, PAGES_DIRECTORY).mkdirs();
            // Cleared before reading, so opening the store again replaces the documents in memory
            // instead of merging into them.
            sDocuments.clear();
            File index = new File(directory, INDEX_FILE);
            if (index.exists()) {
                try {
                    readIndex(new JSONObject(new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8)));
                } catch (IOException | JSONException e) {
                    LOG.error("could not read the document index: " + e.getMessage());
                    // readIndex may have added some documents before it failed, so the map is
                    // emptied again.
                    sDocuments.clear();
                    // kept aside, so the next index write does not replace the stored documents
                    index.renameTo(new File(directory, INDEX_FILE + ".unreadable"));
                }
            }
        }
    }

    /**
     * Throws until openStore has run, which also stops any page file from being resolved before
     * then.
     */
    private static File pagesDirectory() {
        if (sStoreDirectory == null) {
            throw new IllegalStateException("the document store has not been opened");
        }
        return new File(sStoreDirectory, PAGES_DIRECTORY);
    }

    /**
     * The keys id, dateCreated, group fields, field name, history status and dateCreated, and page
     * id and file are required. A missing one throws, and openStore then sets the whole index
     * aside. All other keys get defaults.
     */
    private static void readIndex(JSONObject root) throws JSONException {
        sNextDocumentId = root.optInt("nextDocumentId", 1);
        sNextPageId = root.optInt("nextPageId", 1);
        JSONArray documents = root.optJSONArray("documents");
        for (int i = 0; documents != null && i < documents.length(); i++) {
            JSONObject json = documents.getJSONObject(i);
            DSDocument document = new DSDocument(json.getInt("id"), json.getLong("dateCreated"));
            document.setStatus(json.optInt("status", 0));
            document.setContractId(json.optLong("contractId", -1L));
            // The contract name and subtitle are written only when the document has a contract, so
            // they read back as empty strings otherwise.
            document.setContractSnapshot(json.optString("contractName", ""), json.optString("contractSubtitle", ""));
            document.setRemarkIban(json.optString("iban", ""));
            document.setRemarkDepositor(json.optString("depositor", ""));
            document.setUnreadCount(json.optInt("unreadCount", 0));
            document.setProgressStep(json.optInt("progressStep", 0));
            // A serverDocumentId stays null when the key is absent; this null is what tells
            // deleteDocumentList whether to withdraw the document from the server.
            document.setServerDocumentId(json.has("serverDocumentId") ? json.getString("serverDocumentId") : null);
            JSONArray groups = json.optJSONArray("fieldGroups");
            if (groups != null) {
                DSFieldGroup[] fieldGroups = new DSFieldGroup[groups.length()];
                for (int g = 0; g < groups.length(); g++) {
                    JSONObject group = groups.getJSONObject(g);
                    JSONArray fields = group.getJSONArray("fields");
                    DSField[] groupFields = new DSField[fields.length()];
                    for (int f = 0; f < fields.length(); f++) {
                        JSONObject field = fields.getJSONObject(f);
                        groupFields[f] = new DSField(field.getString("name"), field.optString("title"), field.optString("value"));
                    }
                    fieldGroups[g] = new DSFieldGroup(group.optString("title"), groupFields);
                }
                document.setFieldConfiguration(new DSFieldConfiguration(fieldGroups));
            }
            document.setRemark1(json.optString("remark1", ""));
            List<DSDocumentHistory> histories = new ArrayList<>();
            JSONArray historyArray = json.optJSONArray("histories");
            for (int h = 0; historyArray != null && h < historyArray.length(); h++) {
                JSONObject history = historyArray.getJSONObject(h);
                histories.add(new DSDocumentHistory(history.getInt("status"), history.getLong("dateCreated"), history.optLong("dateLastUpdated")));
            }
            // A missing or empty history array leaves the document's own default histories.
            if (!histories.isEmpty()) {
                document.setReachedHistories(histories);
            }
            JSONArray pages = json.optJSONArray("pages");
            for (int p = 0; pages != null && p < pages.length(); p++) {
                JSONObject page = pages.getJSONObject(p);
                // The sort order is the position in the array. Only the file name is stored, and
                // it is resolved against the current pages folder.
                document.pages().add(new DSPage(page.getInt("id"), document.getId(), p, new File(pagesDirectory(), page.getString("file"))));
            }
            sDocuments.put(document.getId(), document);
        }
    }

    /**
     * Every caller holds sLock. Before openStore this returns without writing anything.
     */
    private static void writeIndex() {
        if (sStoreDirectory == null) {
            return;
        }
        try {
            JSONObject root = new JSONObject();
            root.put("nextDocumentId", sNextDocumentId);
            root.put("nextPageId", sNextPageId);
            JSONArray documents = new JSONArray();
            for (DSDocument document : sDocuments.values()) {
                JSONObject json = new JSONObject();
                json.put("id", document.getId());
                json.put("dateCreated", document.getDateCreated());
                json.put("status", document.getStatus());
                json.put("contractId", document.getContractId());
                if (document.contract() != null) {
                    json.put("contractName", document.contract().getName());
                    json.put("contractSubtitle", document.contract().getSubtitle());
                }
                json.put("remark1", document.getRemark1());
                json.put("iban", document.getRemarkIban());
                json.put("depositor", document.getRemarkDepositor());
                json.put("unreadCount", document.getUnreadCount());
                json.put("progressStep", document.getProgressStep());
                if (document.getServerDocumentId() != null) {
                    json.put("serverDocumentId", document.getServerDocumentId());
                }
                JSONArray groups = new JSONArray();
                for (DSFieldGroup group : document.getFieldConfiguration().getFieldGroups()) {
                    JSONArray fields = new JSONArray();
                    for (DSField field : group.getFields()) {
                        fields.put(new JSONObject().put("name", field.getName()).put("title", field.getTitle()).put("value", field.getValue()));
                    }
                    groups.put(new JSONObject().put("title", group.getTitle()).put("fields", fields));
                }
                json.put("fieldGroups", groups);
                JSONArray histories = new JSONArray();
                for (DSDocumentHistory history : document.reachedHistories()) {
                    histories.put(new JSONObject().put("status", history.getStatus())
                            .put("dateCreated", history.getDateCreated()).put("dateLastUpdated", history.getDateLastUpdated()));
                }
                json.put("histories", histories);
                JSONArray pages = new JSONArray();
                for (DSPage page : document.pages()) {
                    pages.put(new JSONObject().put("id", page.getId()).put("file", page.getImageFile().getName()));
                }
                json.put("pages", pages);
                documents.put(json);
            }
            root.put("documents", documents);
            File index = new File(sStoreDirectory, INDEX_FILE);
            // Writing to a temporary file and renaming it means a failed write leaves the old
            // index. If the rename fails, the index is written directly and the temporary file is
            // removed.
            File temporary = new File(sStoreDirectory, INDEX_FILE + ".tmp");
            Files.write(temporary.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
            if (!temporary.renameTo(index)) {
                Files.write(index.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
                temporary.delete();
            }
        } catch (IOException | JSONException e) {
            // A failure is only logged, so the memory can hold newer data than the disk until the
            // next successful write.
            LOG.error("could not write the document index: " + e.getMessage());
        }
    }

    /**
     * A copy in list order, not sorted.
     */
    public static DSDocument[] allDocuments() {
        synchronized (sLock) {
            return sDocuments.values().toArray(new DSDocument[0]);
        }
    }

    /**
     * Looks a document up by id, null if there is none.
     */
    public static DSDocument documentWithId(int documentId) {
        synchronized (sLock) {
            return sDocuments.get(documentId);
        }
    }

    /**
     * Stores the document data of the whole store after a change made from outside a provider.
     */
    public static void persist() {
        // For changes made directly on shared DSDocument objects, which the store only saves when
        // the index is written.
        synchronized (sLock) {
            writeIndex();
        }
    }

    public static int sessionDocumentId() {
        return sSessionDocumentId;
    }

    public static boolean isDocumentCreationInProgress() {
        return sDocumentCreationInProgress;
    }

    // upload results

    public static boolean isDocumentUploadBlockedForDocument(int documentId) {
        synchronized (sLock) {
            return sUploadBlockedDocuments.contains(documentId);
        }
    }

    public static boolean isDocumentUploadTooLargeForDocument(int documentId) {
        synchronized (sLock) {
            return sUploadTooLargeDocuments.contains(documentId);
        }
    }

    /**
     * Records why the last upload of the document was refused; both false clears the record.
     */
    public static void setDocumentUploadRefused(int documentId, boolean blocked, boolean tooLarge) {
        synchronized (sLock) {
            if (blocked) {
                sUploadBlockedDocuments.add(documentId);
            } else {
                sUploadBlockedDocuments.remove(documentId);
            }
            if (tooLarge) {
                sUploadTooLargeDocuments.add(documentId);
            } else {
                sUploadTooLargeDocuments.remove(documentId);
            }
        }
    }

    // provider

    private int documentId() {
        // The fixed id wins; otherwise the current session id is read each time, so this provider
        // follows session changes.
        return mDocumentId != -1 ? mDocumentId : sSessionDocumentId;
    }

    @Override
    public DSDocument currentDocument() {
        return documentWithId(documentId());
    }

    /**
     * A new, empty draft that becomes the session document.
     */
    @Override
    public DSDocument createDocument() {
        synchronized (sLock) {
            // Called only for its check, so that an unopened store throws before an id is used.
            pagesDirectory();
            // Post-increment: with the counter at 5 the document gets id 5 and the counter becomes
            // 6. The creation date is in seconds.
            DSDocument document = new DSDocument(sNextDocumentId++, System.currentTimeMillis() / 1000L);
            sDocuments.put(document.getId(), document);
            sSessionDocumentId = document.getId();
            sDocumentCreationInProgress = true;
            writeIndex();
            LOG.info("created document " + document.getId());
            return document;
        }
    }

    /**
     * Ends the creation session. The document stays in the store; empty drafts are removed by the
     * next validation.
     */
    @Override
    public void cancelCurrentDocumentCreation() {
        // Only clears the flag; nothing is written or removed here.
        sDocumentCreationInProgress = false;
    }

    @Override
    public void setCurrentDocumentId(int documentId) {
        // The session always moves. A bound provider moves along with it, and a following provider
        // already sees the new session through documentId().
        sSessionDocumentId = documentId;
        if (mDocumentId != -1) {
            mDocumentId = documentId;
        }
    }

    @Override
    public void setCurrentPageId(int pageId) {
        sCurrentPageId = pageId;
    }

    public static int currentPageId() {
        return sCurrentPageId;
    }

    @Override
    public DSDocument[] documentList() {
        synchronized (sLock) {
            return sDocuments.values().toArray(new DSDocument[0]);
        }
    }

    @Override
    public DSDocument[] documentListSorted(int sortingModeValue) {
        // Sorts a copy; the stored list order stays as it is.
        DSDocument[] documents = documentList();
        Comparator<DSDocument> byDateDesc = new Comparator<DSDocument>() {
            @Override
            public int compare(DSDocument first, DSDocument second) {
                // Newest first; equal dates fall back to the higher id, so the order is fixed.
                int result = Long.compare(second.getDateCreated(), first.getDateCreated());
                return result != 0 ? result : Integer.compare(second.getId(), first.getId());
            }
        };
        switch (DocumentSortingMode.valueOf(sortingModeValue)) {
            case SORT_DOCUMENTS_BY_DATE_ASC:
                // The reverse gives oldest first, with the lower id first on equal dates.
                Arrays.sort(documents, Collections.reverseOrder(byDateDesc));
                break;
            case SORT_DOCUMENTS_BY_STATUS:
                Arrays.sort(documents, new Comparator<DSDocument>() {
                    @Override
                    public int compare(DSDocument first, DSDocument second) {
                        // Lower status values first, and newest first within a status.
                        int result = Integer.compare(first.getStatus(), second.getStatus());
                        return result != 0 ? result : byDateDesc.compare(first, second);
                    }
                });
                break;
            case SORT_DOCUMENTS_BY_CONTRACT:
                Arrays.sort(documents, new Comparator<DSDocument>() {
                    @Override
                    public int compare(DSDocument first, DSDocument second) {
                        String firstName = first.getContractId() == -1L ? "\uffff" : first.contract().getName();
                        String secondName = second.getContractId() == -1L ? "\uffff" : second.contract().getName();
                        int result = firstName.compareToIgnoreCase(secondName);
                        return result != 0 ? result : byDateDesc.compare(first, second);
                    }
                });
                break;
            default:
                // Covers DATE_DESC and, through valueOf, any unknown mode value.
                Arrays.sort(documents, byDateDesc);
        }
        return documents;
    }

    @Override
    public void deleteDocument(DSDocument document) {
        if (document != null) {
            deleteDocumentList(new DSDocument[] {document});
        }
    }

    /**
     * Removes the documents with their page files; sent ones are withdrawn from the server too.
     */
    @Override
    public void deleteDocumentList(DSDocument[] documents) {
        synchronized (sLock) {
            for (DSDocument document : documents) {
                // Documents that are not in the store are skipped. The session reset below is
                // still applied by id.
                DSDocument stored = sDocuments.remove(document.getId());
                if (stored != null) {
                    for (DSPage page : stored.pages()) {
                        page.getImageFile().delete();
                    }
                    // Clears the shared object's page list too, so anyone still holding the
                    // document sees no pages.
                    stored.pages().clear();
                    if (stored.getServerDocumentId() != null) {
                        // Only documents that reached the server have a server id to withdraw.
                        ValvonoDocumentCore.deleteDocumentAtServer(stored.getServerDocumentId());
                    }
                }
                if (document.getId() == sSessionDocumentId) {
                    sSessionDocumentId = -1;
                    sDocumentCreationInProgress = false;
                }
            }
            // One index write for the whole batch, even when nothing was removed.
            writeIndex();
        }
    }

    @Override
    public void saveDocument(DSDocument document) {
        synchronized (sLock) {
            // Documents that are not in the store are never written.
            if (document != null && sDocuments.containsKey(document.getId())) {
                writeIndex();
            }
        }
    }

    @Override
    public DSPage[] pageListForDocumentWithId(int documentId) {
        // The lookup takes the lock by itself; the copy is made under the lock so that concurrent
        // page changes are not seen halfway.
        DSDocument document = documentWithId(documentId);
        if (document == null) {
            return new DSPage[0];
        }
        synchronized (sLock) {
            return document.pages().toArray(new DSPage[0]);
        }
    }

    /**
     * Appends the scan's current image as a new page of this provider's document. Meant for a
     * worker thread; the listener hears the outcome on the main thread.
     */
    @Override
    public void createPage() {
        // Taken before the lock; with no image or no document, the error path below is used.
        Bitmap image = DSScanSession.currentImage();
        DSPage page = null;
        boolean success = false;
        synchronized (sLock) {
            DSDocument document = sDocuments.get(documentId());
            if (document != null && image != null) {
                File file = new File(pagesDirectory(), "page_" + sNextPageId + ".jpg");
                // Skips names already on disk. For example, with the counter at 7 and page_7.jpg
                // present, page_8.jpg is tried next, and the counter then reads 8.
                while (file.exists()) {
                    file = new File(pagesDirectory(), "page_" + ++sNextPageId + ".jpg");
                }
                // The sort order equals the current page count, so the new page is appended last.
                page = new DSPage(sNextPageId, document.getId(), document.getPagesCount(), file);
                try (OutputStream out = new FileOutputStream(file)) {
                    success = image.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
                } catch (IOException e) {
                    LOG.error("could not write page image: " + e.getMessage());
                }
                if (success) {
                    // The counter moves on only after a successful write, so a failed attempt's
                    // number is reused next time.
                    sNextPageId++;
                    document.pages().add(page);
                    sCurrentPageId = page.getId();
                    writeIndex();
                } else {
                    // Removes a partly written file so that the next attempt does not skip its
                    // name.
                    file.delete();
                }
            } else {
                LOG.error("no document or no scanned image to create a page from");
                // Reported with id -1, sort order -1 and no file.
                page = new DSPage(-1, documentId(), -1, null);
            }
        }
        final DSPage resultPage = page;
        final boolean added = success;
        // The outcome is sent to the main thread, with the added page or the failed one.
        if (mListener != null) {
            DSThreadHelper.runInMainThread(new RunnableListener() {
                @Override
                public void startRunInThread() {
                    if (added) {
                        mListener.documentProviderDidAddImageToPage(resultPage);
                    } else {
                        mListener.documentProviderDidAddImageToPageWithError(resultPage);
                    }
                }
            });
        }
    }

    @Override
    public void deletePageList(DSPage[] pages) {
        synchronized (sLock) {
            for (DSPage page : pages) {
                // Each page's own document id is used, not this provider's, so one call can touch
                // several documents.
                DSDocument document = sDocuments.get(page.getDocumentId());
                // DSPage does not override equals, so only the same objects the store holds are
                // removed, such as those from pageListForDocumentWithId.
                if (document != null && document.pages().remove(page)) {
                    page.getImageFile().delete();
                    // Closes gaps: removing the middle page of three changes the sort orders 0,1,2
                    // into 0,1.
                    renumber(document);
                }
            }
            writeIndex();
        }
    }

    private static void renumber(DSDocument document) {
        for (int i = 0; i < document.pages().size(); i++) {
            document.pages().get(i).setSortOrder(i);
        }
    }

    @Override
    public void movePageWithIdToTargetIndex(int pageId, int targetIndex) {
        synchronized (sLock) {
            // Works on this provider's document. An unknown page id changes nothing and writes
            // nothing.
            DSDocument document = sDocuments.get(documentId());
            if (document == null) {
                return;
            }
            List<DSPage> pages = document.pages();
            for (int i = 0; i < pages.size(); i++) {
                if (pages.get(i).getId() == pageId) {
                    DSPage page = pages.remove(i);
                    // The index is clamped after removal. Moving p1 of [p1,p2,p3] to 2 gives
                    // [p2,p3] first, then inserts at min(2,2)=2, which gives [p2,p3,p1] with sort
                    // orders 0,1,2.
                    pages.add(Math.max(0, Math.min(targetIndex, pages.size())), page);
                    renumber(document);
                    writeIndex();
                    return;
                }
            }
        }
    }

    @Override
    public void moveDocumentToTargetIndex(int documentId, int targetIndex) {
        synchronized (sLock) {
            // Removing the document first makes targetIndex count among the others. For [A,B,C],
            // moving A to 5 gives [B,C] and clamps to 2, so the order becomes [B,C,A].
            DSDocument moved = sDocuments.remove(documentId);
            if (moved == null) {
                return;
            }
            List<DSDocument> ordered = new ArrayList<>(sDocuments.values());
            ordered.add(Math.max(0, Math.min(targetIndex, ordered.size())), moved);
            // A LinkedHashMap cannot insert at a position, so the map is refilled in the new
            // order.
            sDocuments.clear();
            for (DSDocument document : ordered) {
                sDocuments.put(document.getId(), document);
            }
            writeIndex();
        }
    }

    /**
     * Drops pages whose image file is gone and drafts left without pages by a cancelled
     * creation.
     */
    @Override
    public void refreshAndValidateDocumentsStatus() {
        // Runs in two passes. The first pass drops missing page files and collects empty drafts;
        // the removals happen after the loop, so the entry set is not changed while it is being
        // walked.
        synchronized (sLock) {
            List<Integer> emptyDrafts = new ArrayList<>();
            for (Map.Entry<Integer, DSDocument> entry : sDocuments.entrySet()) {
                DSDocument document = entry.getValue();
                List<DSPage> missing = new ArrayList<>();
                for (DSPage page : document.pages()) {
                    if (!page.getImageFile().exists()) {
                        missing.add(page);
                    }
                }
                if (!missing.isEmpty()) {
                    document.pages().removeAll(missing);
                    renumber(document);
                }
                // The draft still being created stays even without pages; after
                // cancelCurrentDocumentCreation it becomes removable.
                boolean inCreation = sDocumentCreationInProgress && document.getId() == sSessionDocumentId;
                if (document.isInDraftState() && document.getPagesCount() == 0 && !inCreation) {
                    emptyDrafts.add(entry.getKey());
                }
            }
            for (Integer id : emptyDrafts) {
                sDocuments.remove(id);
                // Removing the session document also clears the session id, so currentDocument
                // then returns null for following providers.
                if (id == sSessionDocumentId) {
                    sSessionDocumentId = -1;
                }
            }
            // Writes every time, even when nothing changed.
            writeIndex();
        }
    }

    /**
     * Takes over the processing state the server reported for a document.
     */
    public static void applyServerState(int documentId, int status, int progressStep, int unreadCount, List<DSDocumentHistory> histories) {
        // Reports for documents not in the store are ignored. A null or empty history list keeps
        // the stored histories.
        synchronized (sLock) {
            DSDocument document = sDocuments.get(documentId);
            if (document == null) {
                return;
            }
            document.setStatus(status);
            document.setProgressStep(progressStep);
            document.setUnreadCount(unreadCount);
            if (histories != null && !histories.isEmpty()) {
                document.setReachedHistories(histories);
            }
            writeIndex();
        }
    }

    @Override
    public void viewLoaded() {
    }

    /**
     * The document is on screen: what was new on it counts as read.
     */
    @Override
    public void viewAppeared() {
        // Writes only when the count actually changes, so reopening a document that is already
        // read causes no write.
        synchronized (sLock) {
            DSDocument document = sDocuments.get(documentId());
            if (document != null && document.getUnreadCount() != 0) {
                document.setUnreadCount(0);
                writeIndex();
            }
        }
    }

    @Override
    public void viewDisappeared() {
    }
}
