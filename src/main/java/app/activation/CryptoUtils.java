package app.activation;

import android.content.Context;

import java.io.File;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Tools to handle crypto / binary data, e.g. hex print binary data.
 */
public class CryptoUtils {
    /**
     * Compile-time false, so dumpBytes always returns "" and code guarded by DEBUG is dropped.
     */
    public static final boolean DEBUG = false;
    public static final boolean VERBOSE = false;
    public static final boolean TRACE = false;

    private static final String TAG=Logger2.classTag(CryptoUtils.class);
    private static final String HEX_DIGITS="0123456789ABCDEF";
    private static final char[] HEX_CHARS= {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    /**
     * Removes a query and reference part of an url, e.g. re.in/pr?code=ded -> re.in/pr.
     *
     * @param urlString An url or somewhat that looks like one.
     * @return the url without the query path, or urlString if it's not an URL.
     */
    public static String stripQuery(String urlString) {
        // Stays the input when URL parsing fails, so strings that are not URLs come back
        // unchanged.
        String ret=urlString;
        try {
            URL url = new URL(urlString);
            // Rebuilt from protocol, host, port and path only, so user info, query and fragment
            // are all dropped.
            String stripped =url.getProtocol()+"://"+url.getHost();
            // getPort() is -1 when the URL names no port, so no default port is added.
            if (url.getPort()!=-1) {
                stripped+=":"+url.getPort();
            }
            ret = stripped+url.getPath();
        } catch (MalformedURLException e) { }
        return ret;
    }

    /**
     * Dumps a byte range; disabled, so this does nothing.
     *
     * @param prefix The prefix for the stream to be dumped.
     * @param bitStream The stream to be dumped.
     * @param offset The start offset to be dumped.
     * @param length The length to dump.
     */
    public static void logBytes(String prefix,byte[] bitStream,int offset,int length) {
    }

    /**
     * Dump a limited amount of binary data as a hex. Returns an empty string unless DEBUG is set.
     *
     * @param title The title of the dump block to be put in front of the hex dump.
     * @param msg The data to be dumped.
     * @param maxBytes The maximum length to be printed.
     * @return The data in hex dump.
     */
    public static String dumpBytes(String title,byte[] msg,int offset,int maxBytes) {
        // msg.length is read before the DEBUG check, so a null msg throws even though the result
        // is empty.
        int doDump=Math.min(msg.length,maxBytes);
        if(DEBUG) {
            return title+"\n"+hexDumpUpTo(msg, doDump);
        } else {
            return "";
        }
    }

    /**
     * Returns a hex dump string of at most 1024 bytes of a buffer.
     *
     * @param msg The raw buffer data to be dumped.
     * @return A hex dumped string, or null if msg is null.
     */
    public static String hexDump(byte[] msg) {
        if (msg!=null) {
            return hexDumpUpTo(msg,1024);
        } else {
            return null;
        }
    }

    /**
     * Returns hex dump of a buffer truncated to a given size.
     *
     * @param msg The raw buffer data to be dumped.
     * @param maxBytes The maximum length to dump.
     * @return A hex dumped string.
     */
    public static String hexDumpUpTo(byte[] msg,int maxBytes) {
        int dumpLength = Math.min(msg.length,maxBytes);
        // Capacity estimate of two digits per byte plus separators. The builder grows if the
        // estimate is short.
        StringBuilder stringBuilder = new StringBuilder((dumpLength * 2) + (dumpLength / 8) + (dumpLength/16));
        stringBuilder.append("\n");
        for (int idx = 0; idx < dumpLength; idx++) {
            // Adding 0x100 forces three hex digits, so substring(1) keeps two digits with any
            // leading zero, e.g. 0x0A gives "10a", then "0A".
            stringBuilder.append(
                    Integer.toString((msg[idx] & 0xFF) + 0x100, 16)
                    .substring(1).toUpperCase(Locale.ENGLISH));
            stringBuilder.append(" ");
            // Writes a newline after every 16th byte and "| " after every 8th, so a full row is 8
            // bytes, "| ", 8 bytes.
            if ((idx % 16) == 15) {
                stringBuilder.append("\n");
            } else if ((idx % 8) == 7) {
                stringBuilder.append("| ");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Handy function to log the current stack trace with markerNr 10000.
     */
    public static void logStackTrace() {
        StackTraceElement[] arr=new Exception().getStackTrace();
        // Starts at 1 to skip the frame of logStackTrace itself.
        for(int idx=1; idx<arr.length; idx++) {
            Logger2.LOG.appendMarkedInt(10000).appendText(arr[idx].toString()).newLine();
        }
    }

    /**
     * Returns the stack trace as a string.
     *
     * @param e The throwable.
     * @return The stack trace string.
     */
    public static String stackTraceToString(Throwable e) {
        StringBuilder ret=new StringBuilder();
        // The trace and the whole cause chain are read while holding the throwable's monitor.
        synchronized(e) {
            ret.append(e.toString());
            StackTraceElement[] stackTrace=e.getStackTrace();
            for(StackTraceElement elm: stackTrace) {
                ret.append("\n\tat ").append(elm);
            }
            Throwable cause=e.getCause();
            if(cause!=null) {
                appendCause(ret, cause, stackTrace);
            }
        }
        return ret.toString();
    }

    /**
     * Clean-up the app data: removes the .vdex files below the app's files directory.
     *
     * @param context My context.
     */
    public static void cleanAppFiles(Context context) {
        Logger2.LOG.beginEntry(TAG).appendMarkedInt(10005);
        // Only the app's internal files directory is scanned.
        final String appFiles = context.getFilesDir().getAbsolutePath();
        deleteVdexRecursively(new File(appFiles));
    }

    /**
     * Scans parent file and deletes all vdex files found.
     *
     * Only removes files whose name matches ".*.vdex".
     *
     * @param parent The parent.
     */
    private static void deleteVdexFiles(File parent) {
        File[] vdexFiles = parent.listFiles(
                new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.matches(".*.vdex");
                    }
                });
        // listFiles returns null when parent is not a directory or cannot be read. That case is
        // logged and nothing is deleted.
        if(vdexFiles !=null) {
            for(File file:vdexFiles) {
                Logger2.LOG.beginEntry(TAG).appendMarkedInt(10001).appendText(file.getAbsolutePath()).newLine();
                file.delete();
            }
        } else {
            Logger2.LOG.beginEntry(TAG).appendMarkedInt(10002);
        }
    }

    /**
     * Scan through all files in root, and deletes all vdex files found.
     *
     * @param root The root from where all search starts.
     */
    private static void deleteVdexRecursively(File root) {
        Logger2.LOG.beginEntry(TAG).appendMarkedInt(10003);
        File[] files = root.listFiles();
        for (File file : files) {
            // For a subdirectory, first delete the .vdex files directly inside it, then descend
            // into it.
            if (file.isDirectory()) {
                deleteVdexFiles(file);
                deleteVdexRecursively(file);
            } else {
                // A plain file triggers a scan of root itself, which is how root's own .vdex files
                // are handled.
                deleteVdexFiles(root);
            }
        }
    }

    /**
     * Converts up to numBytes bytes of a buffer to a hex string.
     *
     * @param buf The buffer to be converted.
     * @return The buffer as a hex string, or "" if buf is null.
     */
    public static String toHexString(byte[] buf, int numBytes) {
        String ret;
        if(buf==null) {
            ret = "";
        } else {
            // A numBytes beyond the buffer is capped at buf.length.
            int byteCount = Math.min(buf.length, numBytes);
            StringBuffer hex = new StringBuffer(byteCount * 2);
            for (int i = 0; i < byteCount; i++) {
                appendHexByte(hex, buf[i]);
            }
            ret = hex.toString();
        }
        return ret;
    }

    /**
     * Appends hex value of byte to StringBuffer.
     *
     * @param hex StringBuffer where hex value is appended to.
     * @param b The byte to be appended as hex string to the StringBuffer.
     */
    private static void appendHexByte(StringBuffer hex, byte b) {
        // The signed byte is sign-extended by >> 4, so & 0xf is required, e.g. (byte)0xA5 gives
        // 'A' then '5'.
        hex.append(HEX_DIGITS.charAt((b >> 4) & 0xf)).append(HEX_DIGITS.charAt(b & 0xf));
    }

    /**
     * Return data as a hex string.
     *
     * @param data A buffer whose hex value shall be returned, or null.
     * @return Its hex value as string, or "" for null.
     */
    public static String toHexStringAll(byte[] data) {
        // Both null and empty input give "".
        return data == null ? "" : toHexString(data, data.length);
    }



    /**
     * Converts string to a zero terminated string in byte representation, using the default charset.
     *
     * @param str String to be converted.
     * @return The converted byte buffer, or null if str is null.
     */
    public static byte[] stringToZeroTerminatedBytes(String str) {
        byte[] ret=null;
        if(str!=null) {
            // The bytes depend on the platform default charset, and the 0x00 is added after
            // encoding.
            ret = appendNullByte(str.getBytes(Charset.defaultCharset()));
        }
        return ret;
    }

    /**
     * Append one 0x00 byte to the buffer.
     *
     * @param buf The buffer where the byte shall be appended.
     * @return buf with zero byte appended.
     */
    public static byte[] appendNullByte(byte[] buf) {
        // buf must not be null. The result is always a new array one byte longer, e.g. 3 bytes in
        // gives 4 out, with ret[3] = 0.
        byte[] ret=new byte[buf.length+1];
        System.arraycopy(buf, 0, ret, 0, buf.length);
        ret[buf.length]=0;
        return ret;
    }

    /**
     * Appends value of throwable into string builder.
     *
     * @param ret StringBuilder to append string representation.
     * @param e Throwable to describe.
     * @param prevTrace The previous trace, frames shared with it are folded into "... n more".
     */
    private static void appendCause(StringBuilder ret, Throwable e, StackTraceElement[] prevTrace) {
        StackTraceElement[] stackTrace=e.getStackTrace();
        // Walks both traces from the outermost frame while they match, and the matched tail is
        // folded. E.g. 10 frames whose last 5 equal prevTrace give nframes=4, printing frames
        // 0..4, then "... 5 more".
        int nframes=stackTrace.length-1;
        int nprevFrames=prevTrace.length-1;
        while(nframes>=0 && nprevFrames>=0 && stackTrace[nframes].equals(prevTrace[nprevFrames])) {
            --nframes;
            --nprevFrames;
        }
        int nskip=stackTrace.length-1-nframes;
        ret.append("\nCaused by: ").append(e);
        for(int idx=0; idx<=nframes; idx++) {
            ret.append("\n\tat ").append(stackTrace[idx]);
        }
        if(nskip!=0) {
            ret.append("\n\t... ").append(nskip).append(" more");
        }
        Throwable cause=e.getCause();
        if(cause!=null) {
            // Each cause is compared against its direct wrapper's trace, not the top-level one.
            appendCause(ret, cause, e.getStackTrace());
        }
    }

    /**
     * The helpers under the names the SDK modules call them by.
     */
    public static String toHex(byte[] data) {
        return toHexStringAll(data);
    }

    public static String toHex(byte[] buf, int numBytes) {
        return toHexString(buf, numBytes);
    }

    public static void dump(String prefix, byte[] bitStream, int offset, int length) {
        logBytes(prefix, bitStream, offset, length);
    }

    /**
     * A URL for the log: without its query, which may carry personal data.
     */
    public static String encode(String urlString) {
        return stripQuery(urlString);
    }

    /**
     * A log line for the native core: zero terminated.
     */
    public static byte[] toBytes(String str) {
        return stringToZeroTerminatedBytes(str);
    }

    /**
     * A URL for the native HTTP client, zero terminated by the native side itself; the query is
     * kept, only characters a URL may not hold are escaped.
     */
    public static String encodeUrl(String url) {
        if (url == null) {
            return null;
        }
        return url.replace(" ", "%20");
    }

    /**
     * Secret bytes for the native core: zero terminated like every string it takes.
     */
    public static byte[] protect(byte[] secret) {
        if (secret == null) {
            return null;
        }
        return appendNullByte(secret);
    }

    /**
     * A secure string was used after it had been wiped: logged with the stack that got there.
     */
    public static void reportInvalidState() {
        logStackTrace();
    }

    /**
     * PEM certificates for the native core: zero terminated.
     */
    public static byte[] toByteArray(byte[] pem) {
        if (pem == null) {
            return null;
        }
        return appendNullByte(pem);
    }

    /**
     * Device info bytes as text for the log.
     */
    public static String toText(byte[] info) {
        if (info == null) {
            return null;
        }
        return new String(unwrap(info), Charset.forName("UTF-8"));
    }

    /**
     * Device info bytes without the zero bytes that pad them at the end.
     */
    public static byte[] unwrap(byte[] info) {
        if (info == null) {
            return null;
        }
        int length = info.length;
        while (length > 0 && info[length - 1] == 0) {
            length--;
        }
        byte[] ret = new byte[length];
        System.arraycopy(info, 0, ret, 0, length);
        return ret;
    }
}
