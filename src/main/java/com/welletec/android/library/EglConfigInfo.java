/*
 * Reads the colour, alpha, depth and stencil bit sizes and the renderable type of one EGL
 * configuration into fields, and formats them in toString.
 */
package com.welletec.android.library;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public final class EglConfigInfo {
	
	private int clientVersion;
	private int redSize;
	private int greenSize;
	private int blueSize;
	private int alphaSize;
	private int depthSize;
	private int stencilSize;
	
	public EglConfigInfo(EGL10 egl, EGLDisplay display, EGLConfig config) {
		// One shared out-parameter slot; each query overwrites it, so each result is copied into
		// its field before the next call.
		int[] tempInt = new int[]{0};

		egl.eglGetConfigAttrib(display, config, EGL10.EGL_RED_SIZE, tempInt);
		redSize = tempInt[0];
		egl.eglGetConfigAttrib(display, config, EGL10.EGL_GREEN_SIZE, tempInt);
		greenSize = tempInt[0];
		egl.eglGetConfigAttrib(display, config, EGL10.EGL_BLUE_SIZE, tempInt);
		blueSize = tempInt[0];
		egl.eglGetConfigAttrib(display, config, EGL10.EGL_ALPHA_SIZE, tempInt);
		alphaSize = tempInt[0];
		egl.eglGetConfigAttrib(display, config, EGL10.EGL_DEPTH_SIZE, tempInt);
		depthSize = tempInt[0];
		egl.eglGetConfigAttrib(display, config, EGL10.EGL_STENCIL_SIZE, tempInt);
		stencilSize = tempInt[0];
		
		egl.eglGetConfigAttrib(display, config, EGL10.EGL_RENDERABLE_TYPE, tempInt);
		// Only the ES2 bit is tested: a config that has it reports 2, and any other config reports
		// 1.
		if ((tempInt[0] & EGL14.EGL_OPENGL_ES2_BIT) != 0) {
			clientVersion = 2;
		} else {
			clientVersion = 1;
		}
	}
	
	@Override
	public final String toString() {
		// Example: a 5-6-5 colour config with 16 depth bits and ES2 support gives "{ R 5 G 6 B 5 A
		// 0 D 16 S 0 CLIENT 2}".
		return "{ R " + redSize + " G " + greenSize + " B " + blueSize + " A " + alphaSize
			+ " D " + depthSize + " S " + stencilSize
			+ " CLIENT " + clientVersion + "}";
	}
}
