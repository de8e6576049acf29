/*
 * Callback pair: build a bitmap from integer parameters, then receive it.
 */
package de.valvono.tasks;

import android.graphics.Bitmap;

public interface BitmapLoadingTaskListener {

    Bitmap doInBackground(Integer... params);

    void onPostExecute(Bitmap bitmap);
}
