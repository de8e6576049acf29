package app.activation;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class NativeLibraryLoader {

  private static final String LOG_TAG = "AstSDK";
  private static final boolean assertionsOff = true;
  private static final String LIB_DIR = "lib";

  /**
   * Set on the first extraction attempt, successful or not, so extraction runs at most once per
   * process.
   */
  private static boolean      extracted = false;

  private static File libraryFile(Context ctx, String name) {
    String mapped = System.mapLibraryName(name);
    return new File(getLibDir(ctx), mapped);
  }

  /**
   * Every ABI that contains "armeabi", such as armeabi-v7a, reads from the armeabi folder. For
   * example, name "x" gives lib/armeabi/libx.so.
   */
  private static String libraryEntryPath(String name) {
    String abi = Build.CPU_ABI;

    if (abi.contains("armeabi")) {
      abi = "armeabi";
    }

    return LIB_DIR + "/" + abi + "/" + System.mapLibraryName(name);
  }

  /**
   * Deletes only direct children and then the directory. Failures are ignored, so the directory
   * may survive.
   */
  private static void deleteRecursively(File root) {
    try {
      File[] files = root.listFiles();

      if (files != null) {
        for (File f : files) {
          f.delete();
        }
      }
      root.delete();
    } catch (Exception e) {
      //ignore this
    }
  }



  /**
   * Starts the deletion and returns at once without waiting for it to finish.
   */
  static void cleanupInBackground(final Context ctx) {
    Thread t = new Thread() {
      public void run() {
        cleanDirectory(ctx);
      }
    };
    t.start();
  }





  /**
   * Loads from the per-version directory and extracts first if the file is missing. Returns false
   * if extraction already ran, the entry is absent, or linking fails.
   */
  public static boolean loadLibrary(Context ctx, String name) {
    if (!assertionsOff) {
      assert(ctx != null);
    }

    File f = libraryFile(ctx, name);

    if (!f.exists()) {
      if (!extractLibraries(ctx)) {
        return false;
      }
    }

    try {
      System.load(f.getAbsolutePath());
      return true;
    } catch (UnsatisfiedLinkError e) {
      return false;
    }
  }

  /**
   * Deletes the files in the library directory and the directory itself.
   * 
   * @param ctx the context.
   */
  private static void cleanDirectory(Context ctx) {
    deleteRecursively(getLibDir(ctx));
  }

  /**
   * Tries to read the version code from the package.
   * 
   * @param ctx the context.
   * @return the 'versionCode' in the main package, or 0 (zero) if it could not be found.
   */
  private static int getVersionCode(Context ctx) {
    try {
      return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      return 0;
    }
  }

  /**
   * Returns the app private directory used for unpacking native libraries, separate for each
   * 'versionCode' of the package.
   * 
   * @param ctx the context.
   * @return the {@code File} for the native libraries.
   */
  private static File getLibDir(Context ctx) {
    // A different versionCode gives a different directory, so an update never loads libraries left
    // by an earlier install. If the package cannot be found, "lib-0" is used.
    int major = getVersionCode(ctx);
    String name = "lib-" + major;
    return ctx.getDir(name, Context.MODE_PRIVATE);
  }

  /**
   * Extracts the native libraries from the APK into the library directory. Only the first call
   * does any work; later calls return false.
   * 
   * @param ctx the Context.
   * @return true if all libraries were extracted.
   */
  public static boolean extractLibraries(Context ctx) 
  {
    // A second call returns false even if the first call succeeded.
    if (extracted) {
      return false;
    } else {
      extracted  = true;
    }
    
    File version_marker_file = getLibDir(ctx);
    // Clears old contents so that createNewFile below can succeed for each library.
    deleteRecursively(version_marker_file);

    try {
      ApplicationInfo appInfo = ctx.getApplicationInfo();
      File sourceDir = new File(appInfo.sourceDir);
      ZipFile apk = new ZipFile(sourceDir, ZipFile.OPEN_READ);
      for (String name : LibraryNames.names) {
        ZipEntry entry = apk.getEntry(libraryEntryPath(name));
        // One missing library aborts the run and removes everything extracted so far.
        if (entry == null) { // maybe the library has not been packaged into the APK
          apk.close();
          deleteRecursively(version_marker_file);
          return false;
        }

        File f = libraryFile(ctx, name);

        if (!assertionsOff) {
          assert(!f.exists());
        }
        try {
          // An existing file is treated as a write failure.
          if (!f.createNewFile()) {
            throw new IOException();
          }
          InputStream in = null;
          FileOutputStream out = null;
          try {
            in = apk.getInputStream(entry);
            out = new FileOutputStream(f);
            byte[] buf = new byte[16384];
            int len;
            while ((len = in.read(buf)) > 0) {
              out.write(buf, 0, len);
            }
          } finally {
            try {
              if (in != null) {
                in.close();
              }
            } finally {
              if (out != null) {
                out.close();
              }
            }
          }

          // Readable and executable by everyone, writable only by the owner.
          f.setReadable(true, false);
          f.setExecutable(true, false);
          f.setWritable(true);
        } catch (IOException e) {
          // on create new file or on write zip we need to delete partly created File
          if (f.exists()) {
            f.delete();
          }
          apk.close();
          // Rethrown so the outer handler deletes the whole directory.
          throw e;
        }
      }
      apk.close();
    } catch (IOException e) {
      deleteRecursively(version_marker_file);
      return false;
    }

    return true;
  }
}
