/*
 * Walks a directory of the APK's assets depth first and reports each directory level to a single
 * Visitor. walk() stores the visitor and starts at the empty relative path. At each level the
 * entries are listed, each entry is classified by listing it in turn, and the visitor receives the
 * two lists. Only after that are the subdirectories descended into, in the order of the listing.
 */
package de.valvono.utils;

import android.content.res.AssetManager;

import de.valvono.DSContext;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class DSAssetsWalker {

    private String mDirectory;
    private Visitor mVisitor;
    AssetManager mAssetManager;

    public interface Visitor {

        /**
         * Called once per directory level. directory is always the walk root, and dirs and files
         * hold paths relative to that root.
         */
        void on(String directory, List<String> dirs, List<String> files);

    }

    public DSAssetsWalker(String directory) {
        super();
        mDirectory = directory;
        mAssetManager = DSContext.getApplicationContext().getAssets();
    }

    private void walkRecursively(String directory) {
        try {
            String filePathInAssets = DSFileUtils.join(mDirectory, directory);
            String[] items = this.mAssetManager.list(filePathInAssets);
            LinkedList<String> directoryItems = new LinkedList<>();
            LinkedList<String> fileItems = new LinkedList<>();
            for (String item : items) {
                // Each entry costs one extra list() call, which is what tells files from
                // directories; an empty asset directory therefore also lands among the files.
                String currentAssetsPath = DSFileUtils.join(mDirectory, directory, item);
                String[] subItems = mAssetManager.list(currentAssetsPath);
                if (subItems.length == 0) {
                    // if item is empty, its probably a file
                    String file = DSFileUtils.join(directory, item);
                    fileItems.add(file);
                } else {
                    //its probably a folder
                    directoryItems.add(DSFileUtils.join(directory, item));
                }
            }
            // The visitor sees a level before any of its subdirectories, so parent directories are
            // handled first.
            mVisitor.on(mDirectory, directoryItems, fileItems);
            for (String dir : directoryItems) {
                walkRecursively(dir);
            }
        } catch (IOException ioex) {
            // An IOException ends only the level where it occurs, so that level's subdirectories
            // are skipped while the parent's loop goes on with the next siblings.
            ioex.printStackTrace();
        }

    }

    public void walk(Visitor visitor) {
        // The visitor stays in a field for the whole recursion, and a later call to walk()
        // replaces it.
        mVisitor = visitor;
        this.walkRecursively("");
    }

}
