package com.mirera.media;

import java.lang.ref.WeakReference;

public class MeVideoRecorder {
    static {
        System.loadLibrary("hello-jni");
    }

    /**
     * Native code finds this field by name and type; keep both.
     */
    private int mNativeContext;         // accessed by native methods

    // Called by native code; events are ignored.
    private static void postEventFromNative(Object recorder_ref, int what,
            int arg1, int arg2, Object obj) {

    }

    /**
     * Default constructor.
     */
    public MeVideoRecorder() {
        // The native side holds only a weak reference; postEventFromNative ignores all events it
        // sends.
        native_setup(new WeakReference<MeVideoRecorder>(this));
    }

    /**
     * Frees the resources used by this object.
     */
    public void release() {
        _release();
    }

    @Override
    protected void finalize() {
        // Frees native state when release() was not called, at a time chosen by the garbage
        // collector.
        native_finalize();
    }

    private native void _release();

    private native void native_setup(Object mediarecorder_this);

    /**
     * Prepares the recorder to begin capturing and encoding data. Call this
     * before start().
     */
    public native void prepare() throws IllegalStateException;

    /**
     * Called from finalize().
     */
    private native void native_finalize();

    /**
     * Video encoder types.
     */
    public final class VideoEncoder {
        /**
         * Default video encoder.
         */
        public static final int DEFAULT = 0;

        /* H263 video codec*/
        public static final int H263 = 1;

        /* H264 video codec*/
        public static final int H264 = 2;

        /**
         * Codes are plain ints handed to native code; keep them in line with the library's values.
         */
        public static final int MPEG_4_SP = 3;
        private VideoEncoder() {}
    };

    /**
     * Sets the path of the output file to be produced.
     *
     * @param path The pathname to use.
     */
    public native void setOutputFile(String path);

    /**
     * Writes video data to the recorder.
     * @param pbuf video data
     * @param buflen length of pbuf
     */
    public native void writeVideoData(byte[] pbuf, int buflen);

    /**
     * Call prepare() first; writeVideoData feeds frames while recording runs.
     */
    public native void start() throws IllegalStateException;

    /**
     * Stops recording. Call this after start().
     */
    public native void stop() throws IllegalStateException;

    public native void setVideoSize(int width, int height);

    public native void setVideoFrameRate(int rate);

    public native void setVideoEncodingBitRate(int rate);

    public native void setVideoEncoder(int video_encoder);

}
