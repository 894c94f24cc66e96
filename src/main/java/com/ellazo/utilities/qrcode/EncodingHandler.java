/*
 * Renders text as a QR code bitmap by letting ZXing's QRCodeWriter build a BitMatrix of the
 * requested size and copying its modules into an ARGB pixel array.
 */
package com.ellazo.utilities.qrcode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class EncodingHandler {

	/**
	 * A square black-on-white QR code of size by size pixels.
	 */
	public static Bitmap createQRCode(String text, int size) throws WriterException {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Pixels are row-major, so (x, y) sits at y * width + x; set modules become opaque
				// black and clear ones opaque white.
				pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}
}
