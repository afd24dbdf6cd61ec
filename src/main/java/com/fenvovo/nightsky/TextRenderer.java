/*
 * Draws a string into an 8-bit alpha bitmap and passes the pixels to native code through
 * jniBuildTextTexture. Each line is drawn left-aligned in white sans-serif, one fixed line height
 * below the last. The bitmap's width and height are rounded up to powers of two, and the text sits
 * in its top-left corner.
 */
package com.fenvovo.nightsky;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TextRenderer
{
	private static native void jniBuildTextTexture(String text, byte[] pixels, int width, int height);

	private static Paint getDefaultPaint()
	{
		Paint paint = new Paint();

		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setARGB(255, 255, 255, 255);
		paint.setTextSize(Utilities.convertToPixels(32, MainActivity.getInstance()));

		return paint;
	}

	@SuppressWarnings("unused")
	private static void renderBitmap(String text)
	{
		Paint paint = getDefaultPaint();
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		Point textSize = computeTextSize(text);
		// Rounds both sizes up to powers of two, e.g. 300 by 90 pixels of text gives a 512 by 128
		// bitmap.
		Bitmap bitmap = Bitmap.createBitmap((int)nextPOT(textSize.x), (int)nextPOT(textSize.y), Bitmap.Config.ALPHA_8);
		Canvas canvas = new Canvas(bitmap);
		String[] lines = text.split("\n");
		// Puts the first baseline at -top, so the highest point any glyph can reach lands on row
		// 0.
		int y = -metrics.top;

		for (String line : lines)
		{
			canvas.drawText(line, 0, y, paint);
			y += (int)Math.ceil(metrics.bottom - metrics.top);
		}

		// ALPHA_8 stores one byte per pixel, so width times height bytes hold the whole image.
		byte[] pixels = new byte[bitmap.getWidth() * bitmap.getHeight()];
		ByteBuffer buffer = ByteBuffer.wrap(pixels);
		buffer.order(ByteOrder.nativeOrder());
		bitmap.copyPixelsToBuffer(buffer);
		jniBuildTextTexture(text, pixels, bitmap.getWidth(), bitmap.getHeight());
	}

	@SuppressWarnings("unused")
	private static Point computeTextSize(String text)
	{
		Paint paint = getDefaultPaint();
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		int maximumWidth = 0;
		int totalHeight = 0;	
		// String.split drops trailing empty strings, so a final newline adds no extra line.
		String[] lines = text.split("\n");

		for (String line : lines)
		{
			int width = (int)Math.ceil(paint.measureText(line, 0, line.length()));
			
			if (width > maximumWidth)
				maximumWidth = width;

			// Each line counts the font's full top-to-bottom height, whatever characters it holds.
			totalHeight += (int)Math.ceil(metrics.bottom - metrics.top);		
		}

		return new Point(maximumWidth, totalHeight);
	}

	@SuppressWarnings("unused")
	private static int getTextWidth(String text)
	{
		return computeTextSize(text).x;
	}

	@SuppressWarnings("unused")
	private static int getTextHeight(String text)
	{
		return computeTextSize(text).y;
	}

	/**
	 * Copies the highest set bit into all lower bits, then adds one: 100 becomes 99, then 127,
	 * then 128, while 128 stays 128. The shifts reach 16, covering values up to 2^32.
	 */
	private static long nextPOT(long value)
	{
		value--;

		value = value | (value >> 1);
		value = value | (value >> 2);
		value = value | (value >> 4);
		value = value | (value >> 8);
		value = value | (value >> 16);

		return value + 1;
	}
}
