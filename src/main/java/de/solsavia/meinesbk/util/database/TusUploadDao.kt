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

        // a missing location is stored as the text "null"
        db.execSQL(query, arrayOf<Any>(file.path ?: "", userId, userId, file.path ?: "", location.toString(), offset))
    }
}
