/*
 * Makes a throwaway EGL context current on a one-pixel buffer, asks GLES for the renderer string
 * and tears everything down. It then stores the string if one came back and finishes without
 * showing a screen.
 */
package com.ralrario.lspeedoptimizer.activities;

import android.app.Activity;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Bundle;

/**
 * Reads the GL renderer through an off-screen GL context into "app_preferences" as "gpu_renderer"
 * and finishes.
 */
public class GetGpuInfo extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String renderer = null;
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        // eglInitialize writes the EGL major and minor version into the two slots; nothing reads
        // them afterwards.
        int[] version = new int[2];
        if (display != null && EGL14.eglInitialize(display, version, 0, version, 1)) {
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            int[] configAttributes = {EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
            // One config is enough, so the array and the count hold a single entry; a zero count
            // skips context creation entirely.
            if (EGL14.eglChooseConfig(display, configAttributes, 0, configs, 0, 1, count, 0) && count[0] > 0) {
                EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                        new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
                EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                        new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
                // glGetString only answers while a context is current, so the renderer is read
                // only after eglMakeCurrent succeeds.
                if (EGL14.eglMakeCurrent(display, surface, surface, context)) {
                    renderer = GLES20.glGetString(GLES20.GL_RENDERER);
                }
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                EGL14.eglDestroySurface(display, surface);
                EGL14.eglDestroyContext(display, context);
            }
            EGL14.eglTerminate(display);
        }
        // With no renderer read, the stored value is left as it was; the screens show "unknown"
        // when none was ever stored.
        if (renderer != null) {
            getSharedPreferences("app_preferences", MODE_PRIVATE).edit().putString("gpu_renderer", renderer).apply();
        }
        finish();
    }
}
