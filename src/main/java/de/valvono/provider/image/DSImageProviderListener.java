/*
 * Callbacks for an image download; success carries the bytes, and both are keyed by url.
 */
package de.valvono.provider.image;

public interface DSImageProviderListener {

    void didFinishImageDownloadSuccess(byte[] imageData, String url);

    void didFinishImageDownloadWithError(String url);
}
