package com.ellazo.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Fetches one picture off the UI thread and shows it in the image view; a failed fetch leaves the
 * view as it is. The view is tagged with its latest task, and only that task's picture is shown.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	private static final String TAG = "DownloadImageTask";
	ImageView imageView;

	public DownloadImageTask(ImageView imageView) {
		this.imageView = imageView;
		imageView.setTag(this);
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		Bitmap bitmap = null;
		try {
			InputStream in = new URL(urls[0]).openStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			Log.d(TAG, "Download failed: " + urls[0]);
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null && imageView.getTag() == this) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
