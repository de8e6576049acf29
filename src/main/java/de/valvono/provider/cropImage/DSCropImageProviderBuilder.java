/*
 * Makes a crop provider. A non-null delegate replaces the static delegate, shared by all crop
 * providers, that receives results and redraw requests.
 */
package de.valvono.provider.cropImage;

public class DSCropImageProviderBuilder {
    private DSCropImageProviderListener mProviderDelegate;

    public DSCropImageProviderBuilder withProviderDelegate(DSCropImageProviderListener providerDelegate) {
        mProviderDelegate = providerDelegate;
        return this;
    }

    public DSCropImageProvider createProvider() {
        return new DSCropImageProvider(mProviderDelegate);
    }
}
