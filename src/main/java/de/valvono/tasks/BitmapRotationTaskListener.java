/*
 * Single callback that receives the finished bitmap once a task completes.
 */
package de.valvono.tasks;

import android.graphics.Bitmap;

public interface BitmapRotationTaskListener {

    void onPostExecute(Bitmap bitmap);
}
