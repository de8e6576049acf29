/*
 * Mirrors an asset tree from the APK into a filesystem directory, one walker callback at a time.
 * For each directory level that is listed, on() creates the missing destination directories first.
 * It then copies each listed file whose destination is absent or differs from the asset in length
 * or MD5 digest. Last, it deletes destination entries that the current listing does not account
 * for. The destination root and the AssetManager are fixed at construction, and asset names arrive
 * relative to the walk root, so every destination path is the root joined with that relative name.
 */
package de.valvono.utils;

import android.content.res.AssetManager;
import android.util.Log;

import de.valvono.DSContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DSAssetsCopyVisitor implements DSAssetsWalker.Visitor {

    private String mDestination;
    private AssetManager mAssetManager;

    public DSAssetsCopyVisitor(String destination) {
        super();
        mDestination = destination;
        mAssetManager = DSContext.getApplicationContext().getAssets();
    }

    /**
     * Returns true only when the destination exists and matches the asset in both length and MD5
     * digest. A missing file, a length mismatch or any exception while reading gives false, so the
     * file is copied again.
     */
    private boolean assetDidNotChange(String assetFileName, File destinationFile) {
        final int CHUNK_SIZE = 128 * 1024; // 128kByte
        InputStream assetStream;
        InputStream fileStream;

        if (!destinationFile.exists()) {
            return false;
        }

        try {
            assetStream = this.mAssetManager.open(assetFileName);
            // available() is taken as the asset's length and compared with the file size before
            // any hashing, so a change in size returns early without reading either stream.
            long assetLength = assetStream.available();
            long fileLength = destinationFile.length();
            if (assetLength != fileLength) {
                assetStream.close();
                return false;
            }
            fileStream = new FileInputStream(destinationFile);
            DigestInputStream assetDigestStream = new DigestInputStream(assetStream, MessageDigest.getInstance("MD5"));
            DigestInputStream fileDigestStream = new DigestInputStream(fileStream, MessageDigest.getInstance("MD5"));
            assetDigestStream.on(true);
            fileDigestStream.on(true);
            byte[] assetBuffer = new byte[CHUNK_SIZE];
            byte[] fileBuffer = new byte[CHUNK_SIZE];
            long max;
            long count = 0;
            long read;
            // Reads the asset to its end in 128 KiB chunks only to feed the digest; the buffer
            // contents are not used, and the file stream is read the same way below.
            do {
                max = assetLength - count;
                if (max < CHUNK_SIZE) {
                    // every chunk, including the final one, is included in the digest
                    assetDigestStream.on(true);
                }
                read = assetDigestStream.read(assetBuffer);
                count += (read > 0) ? read : 0;
            } while (read > 0);
            count = 0;
            do {
                max = fileLength - count;
                if (max < CHUNK_SIZE) {
                    // every chunk, including the final one, is included in the digest
                    fileDigestStream.on(true);
                }
                read = fileDigestStream.read(fileBuffer);
                count += (read > 0) ? read : 0;
            } while (read > 0);
            // digest() finishes each hash; when the two 16-byte MD5 values are equal, the contents
            // count as unchanged.
            byte[] assetByte = assetDigestStream.getMessageDigest().digest();
            byte[] fileByte = fileDigestStream.getMessageDigest().digest();
            boolean identical = Arrays.equals(assetByte, fileByte);
            assetStream.close();
            fileStream.close();
            return identical;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * If directory exists in destination but not in assets directories, it is deleted.
     *
     * @param assetsDirs All directories from Assets
     * @param file       A file that might have to be cleaned up
     */
    private void cleanUpDirectory(HashSet<String> assetsDirs, File file) {
        // Only the directory's own name is looked up, so the directory is kept when that exact
        // string is in assetsDirs. Otherwise it is deleted with all its contents, and a failed
        // deletion is only printed.
        if (!assetsDirs.contains(file.getName())) {
            try {
                DSFileUtils.deleteRecursively(file);
                String msg = "delete destinationDir:" + file.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            String d = "keep destinationDir: \t" + file.getAbsolutePath();
        }
    }

    /**
     * If file exists in destination but is not present in assets, it is
     * deleted.
     *
     * @param assetsFiles All Files from Assets
     * @param file        A file that might have to be cleaned up
     */
    private void cleanUpFile(HashSet<String> assetsFiles, File file) {
        // Files are matched by their full destination path. A destination file survives only if
        // an asset in this call maps to the same path.
        if (!assetsFiles.contains(file.getAbsolutePath())) {
            file.delete();
            String f = "delete destinationFile:" + file.getAbsolutePath();
        } else {
            String f = "keep destinationFile: \t" + file.getAbsolutePath();
        }
    }

    /**
     * Entries that no longer exist, or that are neither a file nor a directory, are left alone.
     * Directories and files are checked against different sets.
     */
    private void cleanupDestination(HashSet<String> assetsFiles, HashSet<String> assetsDirs, File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                this.cleanUpDirectory(assetsDirs, file);
            } else if (file.isFile()) {
                this.cleanUpFile(assetsFiles, file);

            }
        }
    }

    /**
     * Opens the asset at inPath joined with the relative name and overwrites destinationFile,
     * since append is false. An IOException is logged and ends the copy. Each stream is closed in
     * its own try inside finally, so a failed close of one does not skip the other.
     */
    private void copyFileFromAssetsToInternalMemory(String inPath,
                                                    String assetFileName, File destinationFile) {
        InputStream assetStream = null;
        OutputStream destinationStream = null;


        try {
            assetStream = this.mAssetManager.open(DSFileUtils.join(inPath,
                    assetFileName));
            destinationStream = new FileOutputStream(destinationFile, false);
            Log.i("DSAssetsCopyVisitor", "Copying assetFile from '"
                    + DSFileUtils.join(inPath, assetFileName)
                    + "' to '" + DSFileUtils.join(this.mDestination,
                    assetFileName) + "'");
            DSFileUtils.copyFile(assetStream, destinationStream);
        } catch (IOException e) {
            Log.e("DSAssetsCopyVisitor", "Failure while copying assetFile "
                    + assetFileName + " : '" + '\'' + e.getMessage() + "'");
        } finally {
            if (assetStream != null) {
                try {
                    assetStream.close();
                } catch (IOException e) {
                    Log.e("DSAssetsCopyVisitor", "catched exception while closing input stream");
                }
            }
            if (destinationStream != null) {
                try {
                    destinationStream.flush();
                    destinationStream.close();
                } catch (IOException e) {
                    Log.e("DSAssetsCopyVisitor", "catched exception while closing output stream");
                }
            }
        }
    }

    @NotNull
    private ArrayList<File> getDestinationsToBeCleanedUp(HashSet<String> dirsInSubdirOfAssets) {
        ArrayList<File> filesToCleanUp = new ArrayList<>();

        // One destination directory per asset subdirectory
        for (String assetSubdir : dirsInSubdirOfAssets) {
            String dest = DSFileUtils.join(mDestination, assetSubdir);
            filesToCleanUp.add(new File(dest));
        }
        return filesToCleanUp;
    }

    /**
     * Collects, from the files listed in this callback, their absolute destination paths and the
     * subdirectory prefix of each. Only the destination directories under those prefixes are then
     * scanned, and each of their entries goes to cleanupDestination. A directory holding no listed
     * file is not scanned in this call.
     */
    private void removeOldFiles(List<String> directoriesInAssets, List<String> filesInAssets) {

        // Directory paths listed at this level; cleanUpDirectory keeps a destination directory
        // only when its name is in this set.
        HashSet<String> rootLevelDirs = new HashSet<>(directoriesInAssets);
        HashSet<String> assetFileNames = new HashSet<>();
        HashSet<String> dirsInSubdirOfAssets = new HashSet<>();

        for (String file : filesInAssets) {
            String[] elements = file.split("/");
            // Takes the last path segment: for "html/css/site.css" it is "site.css", and the
            // substring below leaves the prefix "html/css/". A root-level "a.txt" gives the empty
            // prefix.
            String currentFileName = elements[elements.length - 1];
            // Absolute paths are stored so that they compare equal with File.getAbsolutePath() in
            // cleanUpFile.
            assetFileNames.add(new File(mDestination, file).getAbsolutePath());
            dirsInSubdirOfAssets.add((file.substring(0, (file.length() - currentFileName.length()))));
        }

        ArrayList<File> filesToCleanUp = getDestinationsToBeCleanedUp(dirsInSubdirOfAssets);
        for (File dir : filesToCleanUp) {
            if (dir.exists()) {
                if (dir.isDirectory()) {
                    File[] filesToCheck = dir.listFiles();
                    if (filesToCheck != null) {
                        for (File dest : filesToCheck) {
                            this.cleanupDestination(assetFileNames, rootLevelDirs, dest);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void on(String directory,
                   List<String> directoriesInAssets,
                   List<String> filesInAssets) {

        // Create parent folder if needed
        File destinationParentDirectory = new File(this.mDestination);
        if (!destinationParentDirectory.exists()) {
            // mkdirs also creates any missing parents of the destination root.
            new File(this.mDestination).mkdirs();
        }

        // Create missing directories
        for (String dir : directoriesInAssets) {
            // Directory entries are relative to the walk root as well, so mkdirs creates the full
            // chain for a nested one.
            File destinationDir = new File(this.mDestination, dir);
            if (!destinationDir.exists()) {
                destinationDir.mkdirs();
            }
        }

        // Copy new or changed files
        for (String fileName : filesInAssets) {
            // fileName already holds its subpath relative to the walk root; its subdirectory is
            // created here, as a listing may report the file without its directory.
            File destinationFile = new File(this.mDestination, fileName);
            destinationFile.getParentFile().mkdirs();
            // Only new or changed files are written; when an asset matches its destination, the
            // existing file is left as it is.
            if (!this.assetDidNotChange(DSFileUtils.join(directory, fileName),
                    destinationFile)) {
                if (!destinationFile.exists()) {
                    try {
                        //noinspection ResultOfMethodCallIgnored
                        destinationFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Passes the walk root rather than the file's subdirectory, because fileName
                // already carries its relative subpath.
                this.copyFileFromAssetsToInternalMemory(directory, fileName, destinationFile);
            }
        }

        // delete directories and files not existent in assets directory
        this.removeOldFiles(directoriesInAssets, filesInAssets);
    }
}
