package com.ixvezo.phoneInfo;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;

import com.ixvezo.dzfs.CustomPlayerActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The GPU as OpenGL ES names it, read once: in the caller's GL context, or in a 1x1 one made for
 * the read when the caller has none. "" where the device gives no answer.
 */
public class GPUInfo {
	private static final String[] CLOCK_FILES = {
			"/sys/class/kgsl/kgsl-3d0/max_gpuclk",
			"/sys/class/misc/mali0/device/clock",
			"/sys/kernel/gpu/gpu_max_clock" };
	/**
	 * Read once per process. The strings never change after the first getInstance.
	 */
	private static GPUInfo instance;

	private String renderer = "";
	private String vendor = "";
	private String version = "";

	/**
	 * Synchronized so two first callers cannot both build a GL context.
	 */
	public static synchronized GPUInfo getInstance() {
		if (instance == null) {
			instance = new GPUInfo();
		}
		return instance;
	}

	/**
	 * A step failing before a context exists leaves renderer, vendor and version as "".
	 */
	private GPUInfo() {
		// EGL14 is API 17: below it, or where the caller has a context current, read in that one
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !EGL14.eglGetCurrentContext().equals(EGL14.EGL_NO_CONTEXT)) {
			readStrings();
			return;
		}
		EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		EGLConfig[] configs = new EGLConfig[1];
		int[] eglVersion = new int[2], num = new int[1];
		// The EGL version is written as major at index 0 and minor at index 1. Only one
		// ES2-renderable config is asked for.
		if (display.equals(EGL14.EGL_NO_DISPLAY) || !EGL14.eglInitialize(display, eglVersion, 0, eglVersion, 1)
				|| !EGL14.eglChooseConfig(display, new int[] { EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE }, 0, configs, 0, 1, num, 0)
				|| num[0] == 0) {
			return;
		}
		EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE }, 0);
		// eglMakeCurrent needs a surface, so a 1x1 pbuffer is made. Nothing is drawn to it.
		EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0], new int[] { EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE }, 0);
		if (EGL14.eglMakeCurrent(display, surface, surface, context)) {
			readStrings();
			// Releases the context before destroying it, so the thread is left with no context
			// current, as it was found.
			EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
		}
		// Runs even when making the context current failed, so both objects are always freed.
		EGL14.eglDestroySurface(display, surface);
		EGL14.eglDestroyContext(display, context);
	}

	private void readStrings() {
		renderer = orEmpty(GLES20.glGetString(GLES20.GL_RENDERER));
		vendor = orEmpty(GLES20.glGetString(GLES20.GL_VENDOR));
		version = orEmpty(GLES20.glGetString(GLES20.GL_VERSION));
	}

	/** The GPU family, the renderer's first word: "Adreno", "Mali", "PowerVR". */
	public String getGpuType() {
		// "Adreno (TM) 640" gives "Adreno" and "Mali-G76 MP12" gives "Mali". An empty renderer
		// gives "".
		return renderer.split("[ -]")[0];
	}

	/** The GPU's clock as its driver's sysfs file gives it. */
	public String getGpuFreq() {
		// Files are tried in the listed order, and the first with a non-empty first line wins. The
		// unit is whatever that driver writes.
		for (String path : CLOCK_FILES) {
			String freq = CustomPlayerActivity.readLine(path);
			if (freq.length() > 0) {
				return freq;
			}
		}
		return "";
	}

	/** The core count where the renderer names it ("Mali-G76 MP12" -> 12). */
	public String getGpuCoreNum() {
		// Takes the first "MP" followed by digits anywhere in the renderer string. A renderer
		// without one gives "".
		Matcher m = Pattern.compile("MP(\\d+)").matcher(renderer);
		return m.find() ? m.group(1) : "";
	}

	public String getOpenGL_Renderer() {
		return renderer;
	}

	public String getOpenGL_Vendor() {
		return vendor;
	}

	public String getOpenGL_Version() {
		return version;
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}
}
