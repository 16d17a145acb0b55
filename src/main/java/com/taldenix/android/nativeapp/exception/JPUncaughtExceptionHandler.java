/*
 * Releases any camera still alive when a thread dies with an uncaught throwable, then passes the
 * throwable on to a previously installed handler. The cameras are held through weak references, so
 * this handler does not keep them from being collected. A camera that was never set, or has
 * already been collected, is skipped.
 */
package com.taldenix.android.nativeapp.exception;

import com.taldenix.android.nativeapp.camera.FBCamera;
import com.taldenix.android.nativeapp.camera.JPCamera;
import com.taldenix.android.nativeapp.commons.Logger;

import java.lang.ref.WeakReference;

public class JPUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private WeakReference<JPCamera> jpCamera;

	private WeakReference<FBCamera> fbCamera;

	private Thread.UncaughtExceptionHandler formerHandler;

	private Logger logger = Logger.getInstance(getClass());

	public void setJPCamera(JPCamera jpCamera) {
		this.jpCamera = new WeakReference<JPCamera>(jpCamera);
	}

	public void setFBCamera(FBCamera fbCamera) {
		this.fbCamera = new WeakReference<FBCamera>(fbCamera);
	}

	/**
	 * If the given handler is itself one of these, its stored former handler is adopted instead,
	 * so instances never delegate to each other. The method returns this so calls can be chained.
	 */
	public JPUncaughtExceptionHandler setFormerHandler(Thread.UncaughtExceptionHandler handler) {
		if (handler instanceof JPUncaughtExceptionHandler) {
			this.formerHandler = ((JPUncaughtExceptionHandler) handler).formerHandler;
		} else {
			this.formerHandler = handler;
		}
		return this;
	}

	/**
	 * The JPCamera is released before the FBCamera. A null reference field or a cleared reference
	 * skips that step.
	 */
	public void uncaughtException(Thread thread, Throwable ex) {
		JPCamera camera = this.jpCamera == null ? null : this.jpCamera.get();
		FBCamera fbCamera = this.fbCamera == null ? null : this.fbCamera.get();
		if (camera != null) {
			camera.release();
			logger.d("released camera in Uncaught exception handler!");
		}
		if (fbCamera != null) {
			fbCamera.release();
			logger.d("released fb-camera in Uncaught exception handler!");
		}

		// With no former handler set, the throwable goes nowhere after the cameras are released.
		if (formerHandler != null) {
			formerHandler.uncaughtException(thread, ex);
		}
	}
}
