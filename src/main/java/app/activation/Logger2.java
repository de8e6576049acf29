/*
 * Single-instance logger that turns each appended value into text and sends it to the native SDK
 * through nb_16, one fragment per call. A log line is built by chaining: beginEntry writes the tag
 * and the current thread name between marker numbers, the append methods add fragments, and
 * newLine ends the line. Most methods are synchronized on the instance, but each fragment is a
 * separate call, so chains from two threads can interleave. It also formats exception chains and
 * asks the media scanner to index the rotated log files.
 */
package app.activation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Environment;

import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;

import java.io.File;

/**
 * Logger that forwards log entries to the native SDK interface.
 */
public enum Logger2
{
	/**
	 * The only constant, giving one logger shared across the process.
	 */
	LOG;
	
	/* --- Construction and setup --------------------------------------------------------------------------------------*/
	private SdkInterface sdk = null;
	
	private Logger2()
	{
		this.sdk = new SdkInterface();
	}
	
	public synchronized Logger2 appendLong (long x)
	{
		writeRaw(Long.toString(x));
		return(this);
	}

	/* --- Tag creation ------------------------------------------------------------------------------------------------*/
	public static String classTag(Class<?> c)
	{
		return (c.getSimpleName());
	}

	public static String objectTag(Object o)
	{
		return (o.getClass().getSimpleName());
	}

	/**
	 * Writes one "Caused by" section and leaves out frames shared with the enclosing trace. It
	 * walks both traces backwards from the last frame while they match. For example, a 5-frame
	 * cause whose last 3 frames equal the enclosing trace's last 3 ends with m = 1, prints 2
	 * frames, then "... 3 more". It recurses for deeper causes and passes its own trace as the new
	 * enclosing one.
	 */
	private static void appendCauses(StringBuilder builder, Throwable exception, StackTraceElement[] enclosingTrace)
	{
       StackTraceElement[] trace = exception.getStackTrace();
       int m = trace.length-1, n = enclosingTrace.length-1;
       while (m >= 0 && n >= 0 && trace[m].equals(enclosingTrace[n]))
       {
       	m--;
       	n--;
       }
       int framesInCommon = trace.length - 1 - m;
       builder.append("\nCaused by: ");
       builder.append(exception);
       for (int i=0; i <= m; i++)
       {
      		builder.append("\n\tat ");
      		builder.append(trace[i]);
       }
       if (framesInCommon != 0)
       {
       	builder.append("\n\t... ");
       	builder.append(framesInCommon);
       	builder.append(" more");
       }
       
       Throwable ourCause = exception.getCause();
       if (ourCause != null)
       {
       	appendCauses(builder, ourCause, trace);
       }
	}
	
	/* --- Append -------------------------------------------------------------------------------------------------------*/
	private void writeRaw(String x)
	{
		// Every fragment passes through CryptoUtils.toBytes before it reaches the native side.
		sdk.nb_16(CryptoUtils.toBytes(x));
	}
	
	private void scanMediaFile(Context context, String filename)
	{
		// Only files that already exist under the external storage root are broadcast for
		// scanning.
		File file = new File(Environment.getExternalStorageDirectory().getPath(), filename);
		if (file.exists())
		{
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(file));
			context.sendBroadcast(intent);
		}
	}

	public synchronized String passThrough(String message)
	{
		return message;
	}
	
	public Logger2 appendEncoded(String x)
	{
		// Unlike appendText, the text first goes through CryptoUtils.encode, and this method is
		// not synchronized.
		writeRaw(CryptoUtils.encode(x));
		return this;
	}
	
	public synchronized Logger2 appendBoolean (boolean x)
	{
		writeRaw(Boolean.toString(x));
		return this;
	}
	
	public synchronized Logger2 appendDouble (double x)
	{
		writeRaw(Double.toString(x));
		return this;
	}
	
	public synchronized Logger2 appendInteger (int x)
	{
		writeRaw(Integer.toString(x));
		return this;
	}
	
	public synchronized Logger2 appendMarkedInt (int x)
	{
		// Markers are written as "$" followed by the number, so 10380 becomes "$10380"; formatInt
		// builds the same text without writing it.
		writeRaw("$" + x);
		return this;
	}
	
	public synchronized Logger2 appendRaw(String x)
	{
		writeRaw(x);
		return this;
	}
	
	public synchronized Logger2 appendText(String x)
	{
		writeRaw(x);
		return this;
	}

	public synchronized Logger2 appendThrowable(Throwable exception)
	{
		if (exception == null)
		{
			writeRaw(null);
			return this;
		}
		StringBuilder sb = new StringBuilder();
		// Holds the exception's lock while its trace and cause chain are read.
		synchronized (exception)
		{
			sb.append(exception.toString());
			StackTraceElement[] trace = exception.getStackTrace();
			for (StackTraceElement traceElement : trace)
			{
				sb.append("\n\tat ");
				sb.append(traceElement);
			}
			Throwable ourCause = exception.getCause();
			if (ourCause != null)
			{
				appendCauses(sb, ourCause, trace);
			}
		}
		writeRaw(sb.toString());
		return this;
	}
	
	public synchronized <E extends Enum<E>> Logger2 appendEnum (E x)
	{
		// A null enum is written as the text "null".
		writeRaw(x == null ? "null" : x.toString());
		return this;
	}

	@Deprecated
	public synchronized Logger2 beginTaggedEntry(String tag)
	{
		// Writes "$$" and the tag as one fragment, whereas beginEntry writes them separately and
		// then adds the thread name.
		writeRaw("$$" + tag);
		return this;	
	}
	
	public synchronized Logger2 beginEntry(String tag)
	{
		writeRaw("$$");
		writeRaw(tag);
		appendMarkedInt(10380);
		writeRaw(Thread.currentThread().getName());
		appendMarkedInt(10381);
		return this;
	}
	
	public synchronized void newLine ()
	{
		// Sends the line terminator straight to the SDK without going through writeRaw.
		this.sdk.nb_16(CryptoUtils.toBytes("\n") );
	}

	public synchronized Logger2 appendSslError(SslError sslError)
	{
		writeRaw(sslError.getPrimaryError() + ": " + sslError.toString());
		return this;
	}
	
	/* --- Helper functionality ----------------------------------------------------------------------------------------*/
	/**
	 * Asks the media scanner to index the log files "astSdkLogging.dat" and its rotated copies on external storage.
	 * @param context Android context used to send the scan broadcasts.
	 */
	public void scanLogFiles(Context context)
	{
		// All five scans share one try, so the first Throwable skips the remaining files and is
		// swallowed instead of reaching the caller.
		try
		{
			scanMediaFile(context, "astSdkLogging.dat");
			scanMediaFile(context, "astSdkLogging.dat.1");
			scanMediaFile(context, "astSdkLogging.dat.2");
			scanMediaFile(context, "astSdkLogging.dat.3");
			scanMediaFile(context, "astSdkLogging.dat.4");			
		}
		catch (Throwable x)
		{
			//-- failures are ignored
		}
	}

	public synchronized String formatInt (int x)
	{
		return "$" + x;
	}

}
