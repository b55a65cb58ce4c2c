/*
 * Runs the media wrappers end to end in one Robolectric test and prints each step through say.
 * fakeMic installs an AudioRecord source that sleeps and yields a rising ramp, so captured frames
 * can be checked by their values. Those frames go into a WAV file, which MePlayer plays and
 * MeMuxer joins with two raw RGBA frames from MeVideoRecorder. The steps share the cache
 * directory, the frames f1 and f2, the rotated frame and the done list, so their order matters:
 * the WAV must exist before playback and muxing, and done must collect the player before the
 * muxer.
 */
package com.mirera.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The media wrappers of com.mirera.media at work, on Robolectric's AudioRecord/AudioTrack and the
 * hello-jni stand-in: `mvn -B test -Dtest=MediaExample` prints each step.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaExample {
	/**
	 * Prefixes every line so the steps stand out in the runner's output; the arguments follow
	 * String.format.
	 */
	static void say(String f, Object... a) {
		System.out.println("MediaExample: " + String.format(f, a));
	}

	/** A microphone in real time: a rising ramp of samples, one read lasting as long as its sound. */
	static void fakeMic() {
		// The provider builds a fresh source for each AudioRecord it is asked about, so next
		// starts at zero for every recorder created after this call.
		ShadowAudioRecord.setSourceProvider(rec -> new ShadowAudioRecord.AudioRecordSource() {
			// As a short the ramp wraps from 32767 to -32768, which is why the frame comparison
			// below casts to short.
			short next;

			@Override
			public int readInShortArray(short[] a, int off, int len, boolean blocking) {
				try {
					// Sleeps for as long as the requested samples would play: len divided by
					// samples per second across all channels. For 2048 mono samples at 8000 Hz
					// this is 2048*1000/8000 = 256 ms. The 1000L makes the multiply run in long
					// before the division.
					Thread.sleep(len * 1000L / (rec.getSampleRate() * rec.getChannelCount()));
				} catch (InterruptedException e) {
					// An interrupted read returns 0 samples instead of throwing and leaves the
					// buffer untouched.
					return 0;
				}
				for (int i = 0; i < len; i++)
					a[off + i] = next++;
				// Always fills and reports the whole request, as a blocking read of a live
				// microphone would.
				return len;
			}
		});
	}

	@Test
	public void run() throws Exception {
		Application ctx = RuntimeEnvironment.getApplication();
		File dir = ctx.getCacheDir();
		fakeMic();

		// Microphone: AudioRecorderThread cuts what AudioRecord reads into frames of 2048 samples.
		AudioRecorderThread mic = new AudioRecorderThread();
		assertTrue(mic.init());
		mic.start();
		// getAndWaitData blocks until the next whole frame is ready, so the two calls yield
		// consecutive frames.
		short[] f1 = mic.getAndWaitData(), f2 = mic.getAndWaitData();
		mic.stop();
		// Consecutive frames must continue the ramp: if f1 holds 0..2047, f2 must start at 2048.
		// The cast keeps this true after the short wraps.
		assertEquals((short) (f1[0] + f1.length), f2[0]);
		say("AudioRecorderThread: 2 frames of %d samples, %d..%d", f1.length, f1[0], f2[f2.length - 1]);
		TestRecorderThread rt = new TestRecorderThread();
		rt.start();
		short[] chunk = rt.getAndWaitData();
		// set_stop asks the thread to end and join waits until it has, so this recorder is
		// finished before the next one starts.
		rt.set_stop();
		rt.join();
		say("TestRecorderThread: a chunk of %d samples at %d Hz, %d channels", chunk.length, rt.getSampleRate(), rt.getChannels());
		TestAudioRecorder tr = new TestAudioRecorder();
		assertTrue(tr.start() && tr.stop());
		say("TestAudioRecorder: started and stopped");

		// MeAudioRecorder writes the frames to a WAV file; read the samples back.
		File wav = new File(dir, "mic.wav");
		MeAudioRecorder ar = new MeAudioRecorder();
		ar.setOutputFile(wav.getPath());
		ar.setAudioEncoder(MeAudioRecorder.AudioEncoder.WAV);
		ar.setAudioChannels(1);
		ar.setAudioSamplingRate(8000); // 4096 samples last half a second, long enough to pause in
		ar.setAudioEncodingBitRate(128000);
		ar.prepare();
		ar.start();
		ar.writeAudioData(f1, f1.length);
		ar.writeAudioData(f2, f2.length);
		ar.stop();
		ar.release();
		byte[] b = Files.readAllBytes(wav.toPath());
		// Skips the 44-byte WAV header; each following little-endian 16-bit pair is one sample, so
		// 8192 data bytes come back as 4096 samples.
		short[] back = new short[(b.length - 44) / 2];
		ByteBuffer.wrap(b, 44, b.length - 44).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(back);
		// both is f1 followed by f2, the exact sequence the file has to hold.
		short[] both = Arrays.copyOf(f1, f1.length + f2.length);
		System.arraycopy(f2, 0, both, f1.length, f2.length);
		assertEquals("RIFF", new String(b, 0, 4, "US-ASCII"));
		assertArrayEquals(both, back);
		say("MeAudioRecorder: %s, %d bytes, %d samples read back equal", wav.getName(), b.length, back.length);

		// MePlayer plays the file (its sound through TestAudioTrack): start, pause, start, the end, stop.
		MePlayer player = new MePlayer();
		List<Object> done = new ArrayList<>();
		// The listener appends the completed object itself, so done records which objects finished
		// and in what order.
		player.setOnCompletedListner(done::add);
		player.setDisplay(null, Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888));
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setDataSource(wav.getPath());
		player.prepare();
		// The file holds 4096 mono samples at 8000 Hz, i.e. 512 ms of sound.
		int duration = player.getDuration();
		player.start();
		assertTrue(player.isPlaying());
		// Pushes a frame through the audio path by hand while playing, before the pause.
		player.audioWrite(f1);
		player.pause();
		assertFalse(player.isPlaying());
		say("MePlayer: %d ms long, paused at %d ms", duration, player.getCurrentPosition());
		player.start();
		// Waits out the rest of the sound plus a 20 ms margin so playback reaches its end.
		Thread.sleep(duration + 20);
		say("MePlayer: playing %b at %d ms", player.isPlaying(), player.getCurrentPosition());
		// Completion is only seen after the main looper's pending tasks run, so done is checked
		// after idling.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(player), done);
		player.stop();
		assertFalse(player.isPlaying());
		say("MePlayer: completion reached its listener; stopped, playing %b", player.isPlaying());
		player.release();

		// MeImage turns a 3x2 RGBA frame to 2x3: the red pixel at (2,0) goes to (1,2).
		byte[] frame = new byte[3 * 2 * 4];
		// Pixel 2 of row 0 starts at byte 4*2; setting its R and A bytes to 255 makes it opaque
		// red against zeros everywhere else.
		frame[4 * 2] = (byte) 255;
		frame[4 * 2 + 3] = (byte) 255;
		Bitmap img = Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888);
		// Rotating right sends (x, y) of a 3-wide frame to (h-1-y, x) of a 2-wide one: (2,0) goes
		// to (1,2), byte offset 4*(2*2+1) = 20. The checks read both frame and img, so the rotated
		// pixels land in the array as well as in the bitmap.
		new MeImage().rotate_90_right(frame, 3, 2, img);
		assertEquals(255, frame[4 * (2 * 2 + 1)] & 255);
		assertEquals(Color.RED, img.getPixel(1, 2));
		say("MeImage: rotated 3x2 to 2x3, red pixel now at (1,2) in the frame and the bitmap");

		// MeVideoRecorder writes frames to a file; MeMuxer joins it with the WAV file.
		File raw = new File(dir, "cam.rgba");
		MeVideoRecorder vr = new MeVideoRecorder();
		vr.setOutputFile(raw.getPath());
		vr.setVideoSize(2, 3);
		vr.setVideoFrameRate(15);
		vr.setVideoEncodingBitRate(100000);
		vr.setVideoEncoder(MeVideoRecorder.VideoEncoder.H264);
		vr.prepare();
		vr.start();
		// The rotated 24-byte frame is written twice.
		vr.writeVideoData(frame, frame.length);
		vr.writeVideoData(frame, frame.length);
		vr.stop();
		vr.release();
		// The file is exactly the bytes written, 2*24 = 48, with no header added.
		assertEquals(2 * frame.length, raw.length());
		say("MeVideoRecorder: 2 frames, %s of %d bytes", raw.getName(), raw.length());
		File out = new File(dir, "out.mux");
		MeMuxer mux = new MeMuxer();
		mux.setOnCompletedListner(done::add);
		mux.setInputVideoFile(raw.getPath());
		mux.setInputAudioFile(wav.getPath());
		mux.setOutputFile(out.getPath());
		mux.prepare();
		mux.start();
		shadowOf(Looper.getMainLooper()).idle();
		// done now lists the muxer after the player.
		assertEquals(List.of(player, mux), done);
		mux.stop();
		mux.release();
		// The output is a sequence of boxes: a big-endian 4-byte size that counts itself and the
		// 4-byte tag, then the tag, then that input's bytes. Video comes first, then audio, and
		// nothing may follow.
		try (DataInputStream in = new DataInputStream(new FileInputStream(out))) {
			for (File f : new File[] { raw, wav }) {
				byte[] tag = new byte[4];
				int size = in.readInt();
				in.readFully(tag);
				assertEquals(f.length() + 8, size);
				in.skipBytes(size - 8);
				say("MeMuxer: box '%s' of %d bytes from %s", new String(tag, "US-ASCII"), size, f.getName());
			}
			assertEquals(-1, in.read());
		}

		// MeHello loops pushed audio and video back.
		MeHello hello = new MeHello();
		hello.nativesetup("rtmp://localhost/live/example");
		hello.nativepushAudio(f1, f1.length);
		assertArrayEquals(f1, hello.nativeAudioGet());
		hello.nativepushVideo(frame, frame.length);
		Bitmap got = Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888);
		// Returns 0 and fills the bitmap with the pushed frame; the red pixel is at (1,2) because
		// frame was already rotated.
		assertEquals(0, hello.nativeVideoGet(got));
		assertEquals(Color.RED, got.getPixel(1, 2));
		hello.nativeAudioOpen(null, got);
		// nativeAudioPlay must report the number of samples it took.
		assertEquals(f1.length, hello.nativeAudioPlay(f1));
		hello.nativeAudioClose();
		hello.nativeclose();
		say("MeHello: %d samples and a 2x3 frame pushed and got back", f1.length);

		// TestApplication reads the last known location; APNUtils names the APNs.
		TestApplication app = new TestApplication();
		// TestApplication is built directly rather than by the framework, so its base context is
		// attached through the protected ContextWrapper method by reflection.
		ReflectionHelpers.callInstanceMethod(ContextWrapper.class, app, "attachBaseContext", ClassParameter.from(Context.class, ctx));
		Location here = new Location("network");
		here.setLatitude(31.23);
		here.setLongitude(121.47);
		// Robolectric's LocationManager shadow returns this fix as the last known location for the
		// network provider.
		shadowOf(ctx.getSystemService(LocationManager.class)).setLastKnownLocation("network", here);
		app.getLastLocation();
		// getLastLocation leaves the result in the static fields lat and lon.
		assertEquals(31.23, TestApplication.lat, 1e-9);
		say("TestApplication: last location %.2f, %.2f", TestApplication.lat, TestApplication.lon);
		say("APNUtils: %s, %s, %s, %s; current APN %s", APNUtils.CMNET[0], APNUtils.THREEGNET[0], APNUtils.UNINET[0],
				APNUtils.CTNET[0], Arrays.toString(APNUtils.getAPN(ctx)));
	}
}
