/*
 * Captures 16-bit microphone audio at 44100 Hz and hands it out as fixed-length frames of shorts.
 * init() picks a channel value the device accepts and builds the recorder and the reader thread.
 * start() begins capture, and ReadThread slices each full read into frames and queues them.
 * getAndWaitData() blocks on mutex for the next frame, and stop() wakes it, joins the thread and
 * releases the recorder. The order is init, start, stop, because start and stop use the objects
 * that init builds.
 */
package com.mirera.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.ArrayList;

public class AudioRecorderThread {

	// 缓冲帧
	private int framesize = 1024 * 2;
	private short[] buffer = null;
	private volatile boolean isRecording = false;// 录音线程控制标记
	private ReadThread readThread;// 录音线程
	private final int frequency = 44100;
	private final int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
	private final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	private final int audioSource = MediaRecorder.AudioSource.MIC;
	private AudioRecord audioRecord = null;

	private int recBufSizeInBytes;
	private ArrayList<short[]> mAudioDataList = new ArrayList<short[]>();

	private final Object mutex = new Object();

	public AudioRecorderThread() {

	}

	public boolean init() {
		// Tries each channel value from the stereo constant down to 1 and keeps the first that
		// gives a buffer size and an initialized recorder; false means none did.
		for (int channel = channelConfiguration; channel > 0; channel = channel - 1) {
			recBufSizeInBytes = AudioRecord.getMinBufferSize(frequency,
					channel, audioEncoding);
			// A channel setting the device can't record gives an error code, not a size.
			if (recBufSizeInBytes < 0) {
				continue;
			}
			// The frame length is capped here, before the thread runs, because ReadThread sizes
			// leftBuffer from framesize when run() starts.
			if (framesize > recBufSizeInBytes) {
				framesize = recBufSizeInBytes;
			}
			// Holds one minimum buffer of 16-bit samples at two bytes each, so 3000 bytes give
			// 1500 shorts.
			buffer = new short[recBufSizeInBytes / 2];
			try {
				// The recorder's own buffer is five minimum buffers, while each read takes one.
				audioRecord = new AudioRecord(audioSource, frequency, channel,
						audioEncoding, recBufSizeInBytes * 5);
				// An unsupported setting can also build the recorder but leave it uninitialized.
				if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
					audioRecord.release();
					audioRecord = null;
					continue;
				}
				readThread = new ReadThread();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}
		}
		return false;
	}

	public boolean start() {
		audioRecord.stop();
		audioRecord.startRecording();// 让录音组件开始工作
		isRecording = true;// 设置录音标记为true
		// readThread is a Thread, so a second start() without a new init() throws
		// IllegalThreadStateException.
		readThread.start();// 启动录音线程
		return true;
	}

	// 音频采样，并返回需要的大小
	public short[] getAndWaitData() {
		short[] ret = null;
		synchronized (mutex) {
			try {
				// Waits only while the list is empty and recording goes on, so a frame queued with
				// no caller waiting is taken at once; returns null after stop() or an interrupt
				// with the list empty.
				while (mAudioDataList.size() == 0 && isRecording) {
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

	public void stop() {
		isRecording = false;
		// 通知读线程退出
		synchronized (mutex) {
			mutex.notify();
		}

		// 等待读线程结束
		try {
			// Joining before release keeps the loop from calling read() on a released recorder.
			readThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (audioRecord != null) {
			audioRecord.stop();
			audioRecord.release();// release the resources
			audioRecord = null;
		}
	}

	public class ReadThread extends Thread {

		@Override
		public void run() {
			int left = 0;
			int liOther = 0;
			int litemp = 0;
			int liDropedAudioLength = 0;
			int liSizeCount = 0;
			short[] leftBuffer = new short[framesize];
			while (isRecording) {
				int bufferReadResult = audioRecord.read(buffer, 0,
						buffer.length);// 取得buffer数据
				// Only a read that fills the whole buffer is framed; short reads and negative
				// error codes are passed over.
				if ((bufferReadResult * 2) == recBufSizeInBytes) {// 检测数据是否是满的
					// With 3000-byte reads (1500 shorts) and framesize 2048, the first read gives
					// 0 frames and left=1500. The second gives (1500+1500)/2048 = 1 frame, built
					// from those 1500 kept samples plus buffer[0..548).
					liSizeCount = (bufferReadResult + left) / framesize;
					// 有数据进来
					if (liSizeCount == 0) {
						// 数据尚未达到一帧大小，先剩下
						System.arraycopy(buffer, 0, leftBuffer, left,
								bufferReadResult);
						left += bufferReadResult;
					} else {
						liOther = 0;
						for (int i = 0; i < liSizeCount; i++) {
							short[] tmpBuf = new short[framesize];
							if (left > 0) {
								System.arraycopy(leftBuffer, 0, tmpBuf, 0, left);
								System.arraycopy(buffer, 0, tmpBuf, left,
										framesize - left);
								liOther = left;
								left = 0;
							} else {
								if (liOther > 0) {
									System.arraycopy(buffer,
											framesize * i - liOther,
											tmpBuf, 0, framesize);
								} else {
									System.arraycopy(buffer, framesize * i
											+ liOther, tmpBuf, 0, framesize);
								}
							}
							// The queue holds at most 16 frames; further frames are only counted
							// in liDropedAudioLength.
							if (mAudioDataList.size() < 16) {
								synchronized (mutex) {
									mAudioDataList.add(tmpBuf);
									mutex.notify();
								}
							} else {
								liDropedAudioLength++;
							}
						}
						litemp = (bufferReadResult + liOther) % framesize;
						if (litemp > 0) {
							// Keeps the samples after the last frame taken. In the example above
							// that is 1500 - 548 = 952 samples, copied from buffer[548], so left
							// stays under framesize.
							left = bufferReadResult
									- ((liSizeCount - 1)
											* framesize + (framesize - liOther));
							System.arraycopy(buffer, (liSizeCount - 1)
									* framesize + (framesize - liOther),
									leftBuffer, 0, left);
						}
					}
				}
			}
		}

	}
}
