package com.ellazo.merchant.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Offers taking a photo or picking one from the gallery, puts the picture in a file of the app's
 * cache and shows it in the image view.
 */
public class ImageChooserDialog {

	public interface FileReceiver {
		void onFileReceived(String filename);
	}

	/**
	 * Apart from every request code the screens use.
	 */
	public static final int REQUEST_CAMERA = 1001;
	public static final int REQUEST_GALLERY = 1002;

	private Activity activity;
	private int imageViewId;

	public ImageChooserDialog(Activity activity, int imageViewId) {
		this.activity = activity;
		this.imageViewId = imageViewId;
	}

	public void show() {
		new AlertDialog.Builder(activity)
				.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
									REQUEST_CAMERA);
						} else {
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType("image/*");
							activity.startActivityForResult(intent, REQUEST_GALLERY);
						}
					}
				}).show();
	}

	/**
	 * Acts only on its own request codes: the camera's thumbnail or the picked picture goes to a
	 * file, which is shown and handed to the receiver.
	 */
	public void handleRequestEnd(int requestCode, Intent data, FileReceiver receiver) {
		if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) {
			return;
		}
		File file = new File(activity.getCacheDir(), "image_" + System.currentTimeMillis() + ".jpg");
		try {
			OutputStream out = new FileOutputStream(file);
			if (requestCode == REQUEST_CAMERA) {
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} else {
				InputStream in = activity.getContentResolver().openInputStream(data.getData());
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				in.close();
			}
			out.close();
		} catch (IOException e) {
			return;
		}
		((ImageView) activity.findViewById(imageViewId)).setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
		receiver.onFileReceived(file.getPath());
	}
}
