/*
 * Makes a new DSScannedImageProvider on each call; there is nothing to configure.
 */
package de.valvono.provider.scannedImage;

public class DSScannedImageProviderBuilder {

    public DSScannedImageProvider createProvider() {
        return new DSScannedImageProvider();
    }
}
