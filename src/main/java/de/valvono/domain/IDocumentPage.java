package de.valvono.domain;

import de.valvono.ui.imagegallery.listener.ImageProviderListener;

/**
 * A page the gallery and the page grid can show.
 */
public interface IDocumentPage extends ImageProviderListener {

    int getId();

    boolean isPdfFile();
}
