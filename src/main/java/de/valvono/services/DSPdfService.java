package de.valvono.services;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

/**
 * Description for the pdf service.
 */
public interface DSPdfService {

    /**
     * Generates a drawable of a page from its thumbnail data.
     *
     * @param context which calls this method.
     * @return the drawable, or null if none could be generated.
     */
    Drawable generateDrawableOfPage(Context context, byte[] thumbnailData);

    /**
     * Requests the selection of a pdf document to import.
     *
     * @param fragment which handles the activity result.
     */
    void requestPdfImport(final Fragment fragment);

    /**
     * Handles the activity result of a pdf import request.
     *
     * @param requestCode to compare
     * @param resultCode  to compare
     * @param data        carries the result of the selection.
     */
    void handleActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Whether pdf import is offered. DSNoPdfService always answers false.
     */
    boolean isPdfImportEnabled();

    /**
     * Turns pdf import on or off. Implementations may ignore the request.
     */
    void setPdfImportEnabled(boolean pdfFunctionsAvailable);

}
