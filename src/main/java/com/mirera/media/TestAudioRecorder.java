/*
 * Records 16-bit stereo microphone audio at 44100 Hz by having AudioRecord call back every
 * framePeriod frames. Each callback reads one period into tempBuffer and queues a copy in
 * mAudioDataList under mutex. getAndWaitData() blocks until a chunk is queued or recording stops.
 * stop() detaches the listener, releases the recorder and wakes one waiter. start() must run
 * first, because it builds the recorder and sizes the tempBuffer that the callback uses.
 */
package com.mirera.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.ArrayList;

public class TestAudioRecorder {

    // ---------------------------------------------------------
    // Constants
    // --------------------------------------------------------- 

    private static final int TIMER_INTERVAL = 120;

    private AudioRecord recordInstance = null;
    private short nChannels = 2;
    private short bSamples = 16;
    private int sampleRate = 44100;
    private int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private int framePeriod;
    private int bufferSizeInBytes;
    private int audioSource = MediaRecorder.AudioSource.MIC;
    private short[] tempBuffer;

    private ArrayList<short[]> mAudioDataList = new ArrayList<short[]>();
    private final Object mutex = new Object();

    public Boolean start() {
        int liMinBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        // 44100 * 120 / 1000 = 5292 frames per 120 ms period.
        framePeriod = sampleRate * TIMER_INTERVAL / 1000;
        // Two periods of 4-byte stereo frames: 5292 * 2 * 16 * 2 / 8 = 42336 bytes.
        bufferSizeInBytes = framePeriod * 2 * bSamples * nChannels / 8;
        if (bufferSizeInBytes < liMinBufferSize) {
            bufferSizeInBytes = liMinBufferSize;
            // If the minimum is larger, the period becomes half the buffer in frames; for example,
            // 50000 bytes give 50000 / 8 = 6250 frames.
            framePeriod = bufferSizeInBytes / (2 * bSamples * nChannels / 8);
        }

        recordInstance = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSizeInBytes);

        recordInstance.setRecordPositionUpdateListener(updateListener);
        recordInstance.setPositionNotificationPeriod(framePeriod);

        if (recordInstance.getState() != AudioRecord.STATE_INITIALIZED) {
            recordInstance.release();
            recordInstance = null;
            return false;
        }

        if (recordInstance != null) {
            recordInstance.startRecording();
            // Sized to one period of shorts: 42336 / 4 = 10584, which is 5292 frames times 2
            // channels, or half the recorder buffer.
            tempBuffer = new short[bufferSizeInBytes / (bSamples * nChannels / 8)];
            // This first read blocks until a period is captured, and its data is not queued.
            recordInstance.read(tempBuffer, 0, tempBuffer.length);
            return true;
        }

        return false;
    }

    // 音频采样，并返回需要的大小
    public short[] getAndWaitData() {
        short[] ret = null;
        synchronized (mutex) {
            try {
                // Waits only while the list is empty and recording goes on, so a chunk added with
                // no caller waiting is taken at once; returns null after stop() with the list empty.
                while (mAudioDataList.size() == 0 && recordInstance != null) {
                    mutex.wait();
                }
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            if (mAudioDataList.size() > 0) {
                ret = mAudioDataList.remove(0);
            }
        }
        return ret;
    }

    public Boolean stop() {
        if (recordInstance != null) {
            // Detaching first stops callbacks, which read through recordInstance, from arriving
            // after it is released and set to null.
            recordInstance.setRecordPositionUpdateListener(null);
            recordInstance.stop();
            recordInstance.release();
            recordInstance = null;
            synchronized (mutex) {
                // Wakes one waiter, which sees recordInstance as null and returns whatever is
                // queued, or null.
                mutex.notify();
            }
            return true;
        }

        return false;
    }

    private  AudioRecord.OnRecordPositionUpdateListener updateListener = new AudioRecord.OnRecordPositionUpdateListener() {
        //  periodic sample reached
        @Override
        public void onPeriodicNotification(AudioRecord recorder) {
            // Reads through the recordInstance field rather than the recorder argument, into the
            // shared tempBuffer.
            int bufferRead = recordInstance.read(tempBuffer, 0, tempBuffer.length);
            if (bufferRead == AudioRecord.ERROR_INVALID_OPERATION) {
                throw new IllegalStateException("read() returned AudioRecord.ERROR_INVALID_OPERATION");
            } else if (bufferRead == AudioRecord.ERROR_BAD_VALUE) {
                throw new IllegalStateException("read() returned AudioRecord.ERROR_BAD_VALUE");
            } else if (bufferRead == AudioRecord.ERROR_INVALID_OPERATION) {
                throw new IllegalStateException("read() returned AudioRecord.ERROR_INVALID_OPERATION");
            } else {
                // Copies just the bufferRead shorts, because tempBuffer is overwritten on the next
                // callback.
                short[] tmp = new short[bufferRead];
                System.arraycopy(tempBuffer, 0, tmp, 0, bufferRead);
                synchronized (mutex) {
                    mAudioDataList.add(tmp);
                    mutex.notify();
                }
            }
        }

        //  record head reached
        @Override
        public void onMarkerReached(AudioRecord recorder) {
        }
    };
}
