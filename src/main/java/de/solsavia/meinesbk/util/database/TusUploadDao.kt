package de.solsavia.meinesbk.util.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.net.Uri

class TusUploadDao(context: Context) : DocumentDatabaseHelper(context)
{
    fun deleteUpload(db: SQLiteDatabase, userId: String, file: Uri) {
        val query = "DELETE from TusUploads where FilePath = ? AND UserId = ?"

        db.execSQL(query, arrayOf<Any>(file.path ?: "", userId))
    }

    fun saveUpload(db: SQLiteDatabase, userId: String, file: Uri, location: String?, offset: Int) {
        val query =
            "INSERT or REPLACE into TusUploads (Id, UserId, FilePath, Url, Progress) VALUES ((SELECT Id from TusUploads where FilePath = ? AND UserId = ?), ?, ?, ?, ?)"

        deleteUpload(db, userId, file)
        // a missing location is stored as the text "null"
        db.execSQL(query, arrayOf<Any>(file.path ?: "", userId, userId, file.path ?: "", location.toString(), offset))
    }

    /**
     * The url and offset stored for an upload that got at least one chunk to the server, or null.
     */
    fun loadUpload(db: SQLiteDatabase, userId: String, file: Uri): Pair<String, Int>? {
        val query = "SELECT Url, Progress from TusUploads where FilePath = ? AND UserId = ?"

        return db.rawQuery(query, arrayOf(file.path ?: "", userId)).use { cursor ->
            if (cursor.moveToFirst() && cursor.getInt(1) > 0) Pair(cursor.getString(0), cursor.getInt(1)) else null
        }
    }
}
