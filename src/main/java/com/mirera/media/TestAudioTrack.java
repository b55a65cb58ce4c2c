package com.mirera.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Wraps one streaming AudioTrack at 44100 Hz, 16-bit PCM. start, write and stop do nothing useful
 * until init has succeeded.
 */
public class TestAudioTrack {
	private AudioTrack audiotrack = null;
	private int miMinBufferSize = 0;
	private int sampleRateInHz = 44100;
	private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;   
	private volatile boolean isWritting=false;
    private volatile boolean isPlaying=false;
	private double t,tincr,tincr2;
	public TestAudioTrack(){}
	public boolean init(){
		int i=0;
	    /* Init the parameters of the audio buffer to a pure sine wave */
		t = 0;
	    tincr = 2 * Math.PI * 110.0 / sampleRateInHz;     /* Hz */
	    tincr2 = 2 * Math.PI * 110.0 / sampleRateInHz / sampleRateInHz;  
	    int config[] = {AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.CHANNEL_OUT_MONO };
		// Tries stereo first, then mono. It keeps the first config whose constructor does not
		// throw. If both throw, it returns false and audiotrack stays null.
		for(i=0;i<config.length;i++){
			miMinBufferSize=AudioTrack.getMinBufferSize(sampleRateInHz, config[i], audioFormat);
        	try{
        		audiotrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, config[i], audioFormat,  miMinBufferSize, AudioTrack.MODE_STREAM);
        	}
        	catch (Exception ex){
        		ex.printStackTrace();
        		continue;
        	}
        	return true;
		}
		return false;
	}
	public boolean start(){
		boolean bRet=false;
		if(audiotrack!=null){
			isPlaying=true;
			audiotrack.play();
			bRet=true;
		}
		return bRet;
	}
	public int write(short[] audioData){
		int iRet=1;
		// The null check and the flag are taken under the lock stop() holds, so a stop() can't
		// release the track between them.
		synchronized(this){
			if(audiotrack!=null){
				isWritting=true;
			}
		}
		if(isWritting){
			// The flag is set around the write so that a stop() arriving meanwhile only clears
			// isPlaying. The release is then done here, once the write returns.
			audiotrack.write(audioData, 0, audioData.length);
			isWritting=false;
			if(isPlaying==false){stop();}
		}
		else{
			iRet=0;
		}
		return iRet;
	}
	public synchronized boolean stop(){
		boolean bRet=false;
		if(audiotrack!=null){
			// Cleared first, so a write ending meanwhile sees it and releases the track itself.
			isPlaying=false;
			// While a write is in progress, the release is left to write(), which checks isPlaying
			// afterwards.
			if(isWritting==false){
				audiotrack.stop();
				audiotrack.release();
				audiotrack=null;
			}
			bRet=true;
		}
		return bRet;
	}
	public synchronized boolean canPlay(){
		if(audiotrack!=null && AudioTrack.STATE_INITIALIZED == audiotrack.getState()){
			return true;
		}
		return false;
	}
}
