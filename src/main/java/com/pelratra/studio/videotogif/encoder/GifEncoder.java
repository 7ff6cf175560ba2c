/*
 * Wraps a native GIF encoder loaded from the "kayak" library behind a handle, where 0 means no
 * encoder is open. Call open() first, then setQuality(), setRepeat() and addFrame() per frame,
 * then close(); on a closed encoder the setters do nothing and addFrame() returns false. open()
 * closes any encoder already open and throws FileNotFoundException when the native side returns no
 * handle.
 */
package com.pelratra.studio.videotogif.encoder;

import android.graphics.Bitmap;

import java.io.FileNotFoundException;

public class GifEncoder
{
	private long nativeHandle = 0L;

	static {
		System.loadLibrary("kayak");
	}

	private native long nativeInit(Object owner, int width, int height, String savepath);
	private native boolean nativeAddFrame(long handle, int[] pixels, int delay);
	private native void nativeSetQuality(long handle, int quality);
	private native void nativeSetRepeat(long handle, int repeat);
	private native void nativeClose(long handle);

	public void close()
	{
		nativeClose(nativeHandle);
		nativeHandle = 0L;
	}
	
	public void setRepeat(int repeat)
	{
		if(0 == nativeHandle)
			return;
		nativeSetRepeat(nativeHandle, repeat);
	}
	
	public void open(Object owner, int width, int height, String savepath) throws FileNotFoundException
	{
		if(0 != nativeHandle) 
			close();
		nativeHandle = nativeInit(owner, width, height, savepath);
		if(0 == nativeHandle) {
			throw new FileNotFoundException();
		}
	}
	
	public boolean addFrame(Bitmap bmp, int delay)
	{
		boolean bResult = false;
		if(0 != nativeHandle) {
            // Copies the bitmap row by row with a stride equal to its width, so a 320x240 frame
            // becomes 76,800 ARGB ints.
            int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
            bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
            bResult = nativeAddFrame(nativeHandle, pixels, delay);
        }
		return bResult;
	}
	
	public boolean addFrame(int[] pixels, int delay)
	{
		if(0 == nativeHandle)
			return false;		
		return nativeAddFrame(nativeHandle, pixels, delay);
	}
	
	public void setQuality(int quality)
	{
		if(0 == nativeHandle)
			return;
		nativeSetQuality(nativeHandle, quality);
	}
}
