package de.valvono.ui.recyclerview;

import android.view.View;

import com.afollestad.sectionedrecyclerview.SectionedViewHolder;

import de.valvono.provider.document.DSDocumentProvider;
import de.valvono.provider.document.DSDocumentProviderBuilder;
import de.valvono.singleton.DSWorkflow;

/**
 * The "add document" card at the top of the documents list: a tap starts a new document with
 * the camera.
 */
public class AddDocumentViewHolder extends SectionedViewHolder implements View.OnClickListener {

    public AddDocumentViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        DSDocumentProvider provider = new DSDocumentProviderBuilder().createProvider();
        int documentId = provider.createDocument().getId();
        provider.setCurrentDocumentId(documentId);
        DSWorkflow.getInstance().showLiveScan();
    }
}
