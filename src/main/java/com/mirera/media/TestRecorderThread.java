package com.mirera.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.ArrayList;

/**
 * Records 16 kHz, 16-bit PCM from the mic on this thread. Each read is queued as its own short[]
 * for getAndWaitData.
 */
public class TestRecorderThread extends Thread{
	private final int sampleRate=16000;
	private final int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
	private final int audioEncoding=AudioFormat.ENCODING_PCM_16BIT;
	private final int audioSource=MediaRecorder.AudioSource.MIC;
	
	private int channelConf=AudioFormat.CHANNEL_CONFIGURATION_DEFAULT;
	
	public int getSampleRate(){
		return sampleRate;
	}
	/**
	 * Any channelConf other than mono or stereo counts as 1 channel. This includes the default
	 * value before run() picks one.
	 */
	public int getChannels(){
		int channel=1;
		switch(channelConf){
		case AudioFormat.CHANNEL_CONFIGURATION_MONO:
			channel=1;
			break;
		case AudioFormat.CHANNEL_CONFIGURATION_STEREO:
			channel=2;
			break;
		}
		return channel;
	}
	/**
	 * 16-bit PCM gives 2 bytes per sample.
	 */
	public int getEncodeingBit(){
		return 2;
	}
	public void set_stop(){isRecording=false;}
	/**
	 * Blocks until run() queues a chunk, then takes the oldest one. It returns null once recording
	 * has ended with the list empty, or after an interrupt.
	 */
	public short[] getAndWaitData(){
		short[] ret=null;
		synchronized(mutex) {
			try {
				while(mAudioDataList.size()==0 && isRecording){
					mutex.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(mAudioDataList.size()>0){
				ret = mAudioDataList.remove(0);
			}
		}
		return ret;
	}
	private int recBufSizeInBytes;
	private int framesize=2048;
	private short[] buffer=null;
	private volatile boolean isRecording=true;
	private ArrayList<short[]> mAudioDataList = new ArrayList<short[]>();
	private final Object mutex = new Object();
	public TestRecorderThread(){
		super();
	}
	public void run(){
		AudioRecord audioRecord = null;
		// try stereo first, then fall back to lower channel configurations
		channelConf = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		// Each failed AudioRecord setup decrements channelConf and retries. The loop ends once it
		// reaches 0.
		while(channelConf>0){
			recBufSizeInBytes =  AudioRecord.getMinBufferSize(sampleRate, channelConf, AudioFormat.ENCODING_PCM_16BIT);
			// A configuration the device can't record gives an error code, not a size.
			if(recBufSizeInBytes < 0){
				channelConf--;
				continue;
			}
			if(framesize > recBufSizeInBytes){
				framesize = recBufSizeInBytes;
			}
			// The read buffer holds one minimum buffer, counted in shorts. For example, 1280 bytes
			// gives 640 shorts, while the recorder itself gets 5 × 1280 bytes.
			buffer = new short[recBufSizeInBytes/2];
			try{
				audioRecord = new AudioRecord(audioSource, sampleRate, channelConf, audioEncoding, recBufSizeInBytes*5);
				audioRecord.startRecording();
				break;
			}
			catch(Exception e){
				e.printStackTrace();
				// A recorder built but not started is released, so none is left when all fail.
				if(audioRecord != null){
					audioRecord.release();
					audioRecord = null;
				}
				channelConf--;
				continue;
			}
		}
        while(isRecording && audioRecord != null){
			int bufferReadSize=audioRecord.read(buffer, 0, buffer.length);
			// A failed read (an error code) ends the recording.
			if(bufferReadSize < 0){
				break;
			}
            // Copies only the samples actually read, so each queued chunk is independent of the
            // reused read buffer.
            short[] tmpBuf = new short[bufferReadSize];
            System.arraycopy(buffer, 0, tmpBuf, 0, bufferReadSize);
            synchronized(mutex) { 
            	mAudioDataList.add(tmpBuf);
            	mutex.notify();
			}
        }
        // Recording has ended: a consumer waiting in getAndWaitData gets what is left, then null.
        synchronized(mutex) {
        	isRecording = false;
        	mutex.notify();
        }
        if(audioRecord != null){
        	audioRecord.stop();
            audioRecord.release();
		}
	}
}
