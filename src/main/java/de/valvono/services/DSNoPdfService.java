/*
 * A DSPdfService whose methods do nothing. No drawable is produced, import requests and activity
 * results are ignored, and import reports as disabled whatever is passed to setPdfImportEnabled.
 */
package de.valvono.services;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

/**
 * Implements the pdf service without any pdf functionality.
 */
public class DSNoPdfService implements DSPdfService {

    @Override
    public Drawable generateDrawableOfPage(Context context, byte[] thumbnailData) {
        // Null is the interface's no-drawable result, so callers must handle it.
        return null;
    }

    @Override
    public void requestPdfImport(Fragment fragment) {
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public boolean isPdfImportEnabled() {
        return false;
    }

    @Override
    public void setPdfImportEnabled(boolean pdfFunctionsAvailable) {

    }
}
