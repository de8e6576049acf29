/*
 * Creates and upgrades the SQLite document database, whose single TusUploads table stores a file
 * path, URL, progress and user id per row; TusUploadDao builds on it.
 */
package de.solsavia.meinesbk.util.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

open class DocumentDatabaseHelper(private val context: Context) : SQLiteOpenHelper(
    context,
    DOCUMENT_DATABASE,
    null,
    DATABASE_VERSION
) {
    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL("CREATE TABLE TusUploads ( Id INT PRIMARY KEY, FilePath TEXT, Url TEXT, Progress INT, UserId TEXT )")
    }

    /**
     * Only an upgrade from version 1 to 2 drops the Uploads, Documents and TusUploads tables
     * first, and every upgrade then recreates TusUploads through onCreate.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        if (newVersion == 2 && oldVersion == 1) {
            // Delete old tables on update
            db?.execSQL("DROP TABLE Uploads")
            db?.execSQL("DROP TABLE Documents")
            db?.execSQL("DROP TABLE TusUploads")
        }
        onCreate(db)
    }

    companion object {
        private const val DATABASE_VERSION = 2
        private const val DOCUMENT_DATABASE = "de.solsavia.meinesbk.valvono.custom.DOCUMENT_DATABASE"
    }
}
