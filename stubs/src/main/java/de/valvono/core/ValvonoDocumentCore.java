/*
 * Stands in for the document part of the document scanner's native library (not in the tree):
 * the document service's helpers over the document store, and the exchange with the document
 * server (sending documents page by page, fetching their processing state). The native methods of
 * DSDocumentService and DSDocumentServerProviderImpl delegate here.
 */
package de.valvono.core;

import de.valvono.DSContext;
import de.valvono.domain.DSDocument;
import de.valvono.domain.DSDocumentEditHelper;
import de.valvono.domain.DSDocumentHistory;
import de.valvono.domain.DSField;
import de.valvono.domain.DSFieldGroup;
import de.valvono.domain.DSPage;
import de.valvono.provider.document.DSDocumentProviderImpl;
import de.valvono.provider.document.server.DSDocumentServerProviderImpl;
import de.valvono.utils.DSLogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;

public class ValvonoDocumentCore {
    private static final Logger LOG = DSLogUtils.getLogger(ValvonoDocumentCore.class);
    /**
     * The last processing step a document reaches (processed).
     */
    private static final int MAX_PROCESS_STEP = DSDocument.DSDocumentStatus.DSDocumentStatusProcessed.getValue();

    private static final Set<Integer> sUploadsInProgress = Collections.synchronizedSet(new HashSet<Integer>());
    private static ExecutorService sExecutor;

    // document service

    public static DSDocumentEditHelper checkShowMyDocumentsEditButtons() {
        boolean anySendable = false;
        boolean anyDocument = false;
        for (DSDocument document : allDocuments()) {
            anyDocument = true;
            anySendable |= document.isInDraftState() && document.getPagesCount() > 0;
        }
        return new DSDocumentEditHelper(anySendable, anyDocument);
    }

    public static int getMaxProcessStep() {
        return MAX_PROCESS_STEP;
    }

    public static void setRemark1ForCurrentDocument(String remark) {
        DSDocument document = DSDocumentProviderImpl.documentWithId(DSDocumentProviderImpl.sessionDocumentId());
        if (document != null) {
            document.setRemark1(remark);
            DSDocumentProviderImpl.persist();
        }
    }

    private static DSDocument[] allDocuments() {
        return DSDocumentProviderImpl.allDocuments();
    }

    // server provider

    public static synchronized void initialize() {
        if (sExecutor == null) {
            sExecutor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Screen lifecycle of the server provider; the exchange runs independently of screens.
     */
    public static void viewLoaded() {
        initialize();
    }

    public static void viewAppeared() {
    }

    public static void viewDisappeared() {
    }

    public static boolean isUploadInProgressForDocument(DSDocument document) {
        return document != null && sUploadsInProgress.contains(document.getId());
    }

    /**
     * Fetches the state of the sent documents and takes it over into the store.
     */
    public static void doFetchDocumentsStatusList() {
        initialize();
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ValvonoBackendClient.Response response = ValvonoBackendClient.request("GET", ValvonoBackendClient.API + "documents", null, null);
                    if (response.code != 200) {
                        LOG.warn("document status request answered " + response.code);
                        DSDocumentServerProviderImpl.documentProviderDidDownloadDocumentStatusListWithError();
                        return;
                    }
                    JSONArray documents = new JSONObject(response.body).getJSONArray("documents");
                    for (int i = 0; i < documents.length(); i++) {
                        JSONObject item = documents.getJSONObject(i);
                        String serverId = String.valueOf(item.getInt("documentId"));
                        DSDocument local = documentWithServerId(serverId);
                        if (local == null) {
                            continue;
                        }
                        List<DSDocumentHistory> histories = new ArrayList<>();
                        histories.add(local.reachedHistories().isEmpty() ? new DSDocumentHistory(0, local.getDateCreated(), local.getDateCreated())
                                : local.reachedHistories().get(0));
                        JSONArray history = item.optJSONArray("history");
                        for (int h = 0; history != null && h < history.length(); h++) {
                            JSONObject step = history.getJSONObject(h);
                            histories.add(new DSDocumentHistory(step.getInt("status"), step.getLong("dateCreated"), step.optLong("dateLastUpdated")));
                        }
                        DSDocumentProviderImpl.applyServerState(local.getId(), item.getInt("status"), item.optInt("progressStep"),
                                item.optInt("unreadCount"), histories);
                    }
                    DSDocumentServerProviderImpl.documentProviderDidDownloadDocumentStatusList();
                } catch (IOException e) {
                    DSDocumentServerProviderImpl.documentProviderDidDownloadDocumentStatusListWithErrorOffline();
                } catch (Exception e) {
                    LOG.warn("could not read the document states: " + e.getMessage());
                    DSDocumentServerProviderImpl.documentProviderDidDownloadDocumentStatusListWithError();
                }
            }
        });
    }

    private static DSDocument documentWithServerId(String serverId) {
        for (DSDocument document : allDocuments()) {
            if (serverId.equals(document.getServerDocumentId())) {
                return document;
            }
        }
        return null;
    }

    /**
     * Sends the document: its data first, then each page as JPEG, then the completion. Progress
     * and outcome go to DSDocumentServerProviderImpl's callbacks.
     */
    public static void startDocumentUploadToBackend(final DSDocument document) {
        if (document == null || !sUploadsInProgress.add(document.getId())) {
            return;
        }
        initialize();
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int documentId = document.getId();
                DSDocumentServerProviderImpl.documentProviderDidStartUploadDocument(documentId);
                DSDocumentProviderImpl.setDocumentUploadRefused(documentId, false, false);
                try {
                    DSPage[] pages = document.pages().toArray(new DSPage[0]);
                    JSONObject request = new JSONObject();
                    request.put("clientDocumentId", installationId() + "-" + documentId);
                    request.put("contractId", document.getContractId());
                    request.put("remark1", document.getRemark1());
                    request.put("iban", document.getRemarkIban());
                    request.put("depositor", document.getRemarkDepositor());
                    JSONObject fields = new JSONObject();
                    for (DSFieldGroup group : document.getFieldConfiguration().getFieldGroups()) {
                        for (DSField field : group.getFields()) {
                            fields.put(field.getName(), field.getValue());
                        }
                    }
                    request.put("fields", fields);
                    request.put("pageCount", pages.length);
                    ValvonoBackendClient.Response created = ValvonoBackendClient.requestJson("POST", ValvonoBackendClient.API + "documents", request.toString());
                    if (created.code != 201) {
                        failed(documentId, created.code);
                        return;
                    }
                    int serverId = new JSONObject(created.body).getInt("documentId");
                    for (int i = 0; i < pages.length; i++) {
                        byte[] image = Files.readAllBytes(pages[i].getImageFile().toPath());
                        ValvonoBackendClient.Response page = ValvonoBackendClient.request("PUT",
                                ValvonoBackendClient.API + "documents/" + serverId + "/pages/" + (i + 1), "image/jpeg", image);
                        if (page.code != 201) {
                            failed(documentId, page.code);
                            return;
                        }
                        DSDocumentServerProviderImpl.documentProviderDidUploadPage(pages[i].getId(), pages.length, documentId, i + 1);
                    }
                    ValvonoBackendClient.Response completed = ValvonoBackendClient.request("POST",
                            ValvonoBackendClient.API + "documents/" + serverId + "/complete", null, null);
                    if (completed.code != 200) {
                        failed(documentId, completed.code);
                        return;
                    }
                    JSONObject state = new JSONObject(completed.body);
                    document.setServerDocumentId(String.valueOf(serverId));
                    List<DSDocumentHistory> histories = new ArrayList<>(document.reachedHistories());
                    JSONArray history = state.optJSONArray("history");
                    for (int h = 0; history != null && h < history.length(); h++) {
                        JSONObject step = history.getJSONObject(h);
                        histories.add(new DSDocumentHistory(step.getInt("status"), step.getLong("dateCreated"), step.optLong("dateLastUpdated")));
                    }
                    DSDocumentProviderImpl.applyServerState(documentId, state.getInt("status"), state.optInt("progressStep"),
                            state.optInt("unreadCount"), histories);
                    sUploadsInProgress.remove(documentId);
                    DSDocumentServerProviderImpl.documentProviderDidUploadDocument(documentId);
                } catch (IOException e) {
                    LOG.warn("upload of document " + documentId + " failed: " + e.getMessage());
                    sUploadsInProgress.remove(documentId);
                    DSDocumentServerProviderImpl.documentProviderDidUploadDocumentWithErrorOffline(documentId);
                } catch (Exception e) {
                    LOG.warn("upload of document " + documentId + " failed: " + e.getMessage());
                    sUploadsInProgress.remove(documentId);
                    DSDocumentServerProviderImpl.documentProviderDidUploadDocumentWithError(documentId);
                }
            }
        });
    }

    /**
     * Withdraws a sent document from the server after it was deleted on the phone.
     */
    public static void deleteDocumentAtServer(final String serverDocumentId) {
        initialize();
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ValvonoBackendClient.Response response = ValvonoBackendClient.request("DELETE",
                            ValvonoBackendClient.API + "documents/" + serverDocumentId, null, null);
                    if (response.code != 204 && response.code != 404) {
                        LOG.warn("deleting document " + serverDocumentId + " at the server answered " + response.code);
                    }
                } catch (IOException e) {
                    LOG.warn("could not delete document " + serverDocumentId + " at the server: " + e.getMessage());
                }
            }
        });
    }

    private static void failed(int documentId, int code) {
        LOG.warn("upload of document " + documentId + " refused with " + code);
        sUploadsInProgress.remove(documentId);
        if (code == 409) {
            DSDocumentServerProviderImpl.documentProviderDidUploadDocumentWithErrorConflict(documentId);
            return;
        }
        DSDocumentProviderImpl.setDocumentUploadRefused(documentId, code == 423, code == 413);
        DSDocumentServerProviderImpl.documentProviderDidUploadDocumentWithError(documentId);
    }

    /**
     * Without a WebDAV address configured there is nowhere to send to: the upload fails.
     */
    public static void startDocumentUploadToWebdav(final DSDocument document) {
        if (document == null) {
            return;
        }
        final String webdavUrl = de.valvono.DSConfigurationUtils.getWebdavUrl();
        if (webdavUrl == null || webdavUrl.isEmpty() || !sUploadsInProgress.add(document.getId())) {
            DSDocumentServerProviderImpl.documentProviderDidUploadDocumentWithError(document.getId());
            return;
        }
        initialize();
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int documentId = document.getId();
                DSDocumentServerProviderImpl.documentProviderDidStartUploadDocument(documentId);
                try {
                    DSPage[] pages = document.pages().toArray(new DSPage[0]);
                    String folder = webdavUrl + (webdavUrl.endsWith("/") ? "" : "/") + "document_" + documentId + "/";
                    for (int i = 0; i < pages.length; i++) {
                        byte[] image = Files.readAllBytes(pages[i].getImageFile().toPath());
                        ValvonoBackendClient.Response page = ValvonoBackendClient.request("PUT", folder + "page_" + (i + 1) + ".jpg", "image/jpeg", image);
                        if (page.code >= 300) {
                            failed(documentId, page.code);
                            return;
                        }
                        DSDocumentServerProviderImpl.documentProviderDidUploadPage(pages[i].getId(), pages.length, documentId, i + 1);
                    }
                    sUploadsInProgress.remove(documentId);
                    DSDocumentServerProviderImpl.documentProviderDidUploadDocument(documentId);
                } catch (IOException e) {
                    sUploadsInProgress.remove(documentId);
                    DSDocumentServerProviderImpl.documentProviderDidUploadDocumentWithErrorOffline(documentId);
                }
            }
        });
    }

    /**
     * A random id of this installation, so the server can tell documents of different phones
     * apart.
     */
    private static synchronized String installationId() {
        Context context = DSContext.getApplicationContext();
        if (context == null) {
            return "unknown";
        }
        SharedPreferences preferences = context.getSharedPreferences("de.valvono.user", Context.MODE_PRIVATE);
        String id = preferences.getString("installationId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("installationId", id).apply();
        }
        return id;
    }
}
