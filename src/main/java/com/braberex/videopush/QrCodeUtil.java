/*
 * Turns a string into a square QR code bitmap of reqWidth pixels per side, with the text encoded
 * as UTF-8 and set modules drawn black on white.
 */
package com.braberex.videopush;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;
import java.util.Map;

public class QrCodeUtil {

	/**
	 * create a qr image
	 * @param text : image content
	 * @param reqWidth : image width and height
	 * @return : Bitmap
	 */
	public static Bitmap createQrCode(String text, int reqWidth){
		Bitmap bitmap = null;
		try {
			// Null or empty text returns null, as does a WriterException from the encoder, so
			// callers must handle a null bitmap.
			if (null == text || "".equals(text) || text.length() < 1) {
				return null;
			}
			// 配置参数
			Map<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// 生成二维码
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, reqWidth, reqWidth, hints);
			// Pixels are stored in row-major order, so pixel (x, y) sits at y * reqWidth + x. For
			// reqWidth 300 that is 90,000 entries, and (2, 1) lands at index 302.
			int[] pixels = new int[reqWidth * reqWidth];  
			for (int y = 0; y < reqWidth; y++) {  
				for (int x = 0; x < reqWidth; x++) {
					if (matrix.get(x, y)){
						pixels[y * reqWidth + x] = 0xff000000;  
					} else {
						pixels[y * reqWidth + x] = 0xffffffff;  
					}
				}  
			}  
			bitmap = Bitmap.createBitmap(reqWidth, reqWidth, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, reqWidth, 0, 0, reqWidth, reqWidth);  
      
		} catch (WriterException e) {  
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}
}
