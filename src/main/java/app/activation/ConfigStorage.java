/*
 * Loads the app config, SDK config and trusted-certificate files as raw bytes from the Android
 * assets of the context in SdkContextHolder. The single enum instance keeps a path prefix that
 * setBasePath normalizes and that each read prepends to its fixed file name.
 */
package app.activation;

import com.selrira.midapp.ast.sdk.sdkapi.SdkContextHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public enum ConfigStorage {
    INSTANCE;

    private static final String TAG = "ConfigStorage";
    private String basePath = "";

    private static final String SDK_CONFIG_FILE = "sdk_config.xml";
    private static final String APP_CONFIG_FILE = "app_config.xml";
    private static final String TRUSTED_CERTS_FILE = "trusted_certs.pem";

    private byte[] readAsset(String fileName) throws IOException {
        InputStream in = SdkContextHolder.INSTANCE.getContext().getResources().getAssets().open(fileName);
        // available() is only an estimate taken before reading; the loop reads to end of stream,
        // and a mismatch is only logged.
        int available = in.available();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int read = 0;
        int n;
        while ((n = in.read(chunk)) != -1) {
            out.write(chunk, 0, n);
            read += n;
        }
        byte[] buf = out.toByteArray();

        if (read != available) {
            Logger2.LOG.beginEntry(TAG)
                    .appendMarkedInt(10377)
                    .appendInteger(read)
                    .newLine();
        }
        in.close();

        return buf;
    }

    public ConfigStorage getInstance() {
        return INSTANCE;
    }

    public void setBasePath(String basePath) {
        // Null or empty selects the asset root; otherwise a slash is added, so "prod" makes
        // readAppConfig open "prod/app_config.xml". The log records the raw argument.
        this.basePath = (basePath == null || basePath.length() == 0) ? "" : basePath + "/";
        Logger2.LOG.beginEntry(TAG)
                .appendMarkedInt(10378)
                .appendText(basePath)
                .appendMarkedInt(10379)
                .newLine();
    }

    public byte[] readAppConfig() throws IOException {
        return readAsset(basePath + APP_CONFIG_FILE);
    }

    public byte[] readSdkConfig() throws IOException {
        return readAsset(basePath + SDK_CONFIG_FILE);
    }

    public byte[] readTrustedCerts() throws IOException {
        return readAsset(basePath + TRUSTED_CERTS_FILE);
    }
}
