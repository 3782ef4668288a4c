/*
 * Callbacks a GL surface host offers for render requests, surface lifecycle, size changes, power
 * saving and preview start notification.
 */
package com.ft;

public interface IZenlanixGL {
	public abstract void RequestRender();
	public abstract void SurfaceResume();
	public abstract void SurfacePause();
	public abstract void SurfaceDestroy();
	public abstract void PreviewSizeChanged(int width,int height);
	public abstract void SurfaceSizeChanged(int width,int height);
	public abstract void setSavingPower(boolean bCloseWork);
	public abstract void onPreviewStarted(String name);
}
