/*
 * States of a form upload, including an IDLE state.
 */
package de.solsavia.meinesbk.shared.network.forms.upload;

public enum FormUploadState {
    IDLE,
    FILE_UPLOAD,
    FILE_UPLOAD_FINISH_REQUEST,
    DATA_UPLOAD
}
