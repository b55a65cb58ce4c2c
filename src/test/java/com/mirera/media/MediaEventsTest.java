package com.mirera.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.AudioRecord;
import android.os.Looper;
import android.view.SurfaceView;

import com.live.clm.AppTest;
import com.mirera.room.MeRoom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The Java side of com.mirera.media and MeRoom: the recorders' framing and hand-over, the players' event
 * dispatch and drawing, and the room's release.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaEventsTest {
	private final File dir = RuntimeEnvironment.getApplication().getCacheDir();

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What a consumer thread gets from getAndWaitData; a wait past 5 s fails (TimeoutException). */
	private static short[] take(Callable<short[]> getAndWaitData) throws Exception {
		ExecutorService consumer = Executors.newSingleThreadExecutor();
		try {
			return consumer.submit(getAndWaitData).get(5, TimeUnit.SECONDS);
		} finally {
			consumer.shutdownNow();
		}
	}

	/** A microphone that gives each read in full, a rising ramp, one read a millisecond; counts the reads. */
	private static AtomicInteger rampMic() {
		AtomicInteger reads = new AtomicInteger();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			short next;

			@Override
			public int readInShortArray(short[] a, int off, int len, boolean blocking) {
				reads.incrementAndGet();
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
				}
				for (int i = 0; i < len; i++)
					a[off + i] = next++;
				return len;
			}
		});
		return reads;
	}

	/** Reads of 11025 samples (the shadow's minimum buffer) come out as whole frames of 2048, in order. */
	@Test
	public void audioRecorderThreadCutsReadsIntoContiguousFrames() throws Exception {
		Thread consumer = Thread.currentThread();
		AtomicInteger taken = new AtomicInteger();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			int reads;
			short next;

			@Override
			public int readInShortArray(short[] a, int off, int len, boolean blocking) {
				// the next read only once the frames of the last one are being waited for
				long end = System.currentTimeMillis() + 5000;
				while ((taken.get() < reads || consumer.getState() != Thread.State.WAITING) && System.currentTimeMillis() < end)
					Thread.onSpinWait();
				reads++;
				for (int i = 0; i < len; i++)
					a[off + i] = next++;
				return len;
			}
		});
		Thread watchdog = new Thread(() -> { // a reader that dies leaves getAndWaitData waiting
			try {
				Thread.sleep(30000);
				consumer.interrupt();
			} catch (InterruptedException e) {
			}
		});
		watchdog.start();
		AudioRecorderThread t = new AudioRecorderThread();
		assertTrue(t.init());
		t.start();
		short[][] frames = new short[16][];
		for (int k = 0; k < frames.length; k++) {
			frames[k] = t.getAndWaitData();
			assertNotNull("frame " + k, frames[k]);
			taken.incrementAndGet();
		}
		t.stop();
		watchdog.interrupt();
		for (int k = 0; k < frames.length; k++) {
			assertEquals(2048, frames[k].length);
			for (int j = 0; j < 2048; j++)
				assertEquals("frame " + k + " sample " + j, (short) (k * 2048 + j), frames[k][j]);
		}
	}

	/** Frames read while no one waits are handed out at once, also after stop(), which then ends in null. */
	@Test
	public void audioRecorderThreadHandsOutFramesQueuedBeforeAnyoneWaits() throws Exception {
		AtomicInteger reads = rampMic();
		AudioRecorderThread t = new AudioRecorderThread();
		assertTrue(t.init());
		t.start();
		AppTest.waitFor(() -> reads.get() > 1); // the first read's 5 frames are queued
		t.stop();
		for (int k = 0; k < 5; k++)
			assertEquals("frame " + k, (short) (k * 2048), take(t::getAndWaitData)[0]);
		short[] f;
		while ((f = take(t::getAndWaitData)) != null)
			assertEquals(2048, f.length);
	}

	/** A recorder thread told to stop before it runs ends at once; asking it for data then gives null. */
	@Test
	public void recorderThreadStoppedBeforeItRunsEndsAndGivesNull() throws Exception {
		rampMic();
		TestRecorderThread rt = new TestRecorderThread();
		rt.set_stop();
		rt.start();
		rt.join(5000);
		assertFalse(rt.isAlive());
		assertNull(take(rt::getAndWaitData));
	}

	/** A failed read (the recorder lost) ends the recording: no crash, and a waiting consumer gets null. */
	@Test
	public void recorderThreadEndsOnAFailedRead() throws Exception {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] a, int off, int len, boolean blocking) {
				return AudioRecord.ERROR_DEAD_OBJECT;
			}
		});
		TestRecorderThread rt = new TestRecorderThread();
		List<Throwable> died = new CopyOnWriteArrayList<>();
		rt.setUncaughtExceptionHandler((th, e) -> died.add(e));
		rt.start();
		assertNull(take(rt::getAndWaitData));
		rt.join(5000);
		assertFalse(rt.isAlive());
		assertEquals(List.of(), died);
	}

	/** Chunks read at two position notifications before anyone waits are both handed out; after stop(), null. */
	@Test
	public void audioRecorderHandsOutChunksReadBeforeAnyoneWaits() throws Exception {
		rampMic();
		TestAudioRecorder tr = new TestAudioRecorder();
		assertTrue(tr.start()); // reads the first period itself: 10584 samples, 5292 stereo frames
		AudioRecord.OnRecordPositionUpdateListener atPeriod = ReflectionHelpers.getField(tr, "updateListener");
		atPeriod.onPeriodicNotification(null);
		atPeriod.onPeriodicNotification(null);
		assertEquals((short) 10584, take(tr::getAndWaitData)[0]);
		assertEquals((short) (2 * 10584), take(tr::getAndWaitData)[0]);
		assertTrue(tr.stop());
		assertNull(take(tr::getAndWaitData));
	}

	/** A frame rendered while the display has no surface (a SurfaceView's before it is created) is skipped. */
	@Test
	public void playerSkipsRenderingWithoutASurface() throws Exception {
		MePlayer player = new MePlayer();
		player.setDisplay(new SurfaceView(RuntimeEnvironment.getApplication()).getHolder(),
				Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888));
		player.renderBitmap();
		player.release();
	}

	/** A released room ends its timer, so the video timeout set at login can't reach the listener later. */
	@Test
	public void releasedRoomEndsItsTimer() throws Exception {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		MeRoom room = new MeRoom();
		room.setOnCompletedListner((MeRoom.OnRoomEventListener) Proxy.newProxyInstance(MeRoom.class.getClassLoader(),
				new Class<?>[] { MeRoom.OnRoomEventListener.class }, (proxy, method, args) -> null));
		assertTrue(room.Connect("127.0.0.1", 8118));
		assertTrue(room.login(10000, "体验用户".getBytes("GBK"), "", "", "", 0)); // the host goes on the mic
		List<Thread> timers = new ArrayList<>();
		for (Thread th : Thread.getAllStackTraces().keySet())
			if (!before.contains(th) && th.getClass().getName().equals("java.util.TimerThread"))
				timers.add(th);
		room.release();
		assertEquals(1, timers.size());
		timers.get(0).join(5000);
		assertFalse(timers.get(0).isAlive());
	}

	/** Prepared and seek events are ignored; the end of play reaches the listener through the main looper. */
	@Test
	public void playerHandsOnlyCompletionToItsListener() throws Exception {
		String wav = new File(dir, "tone.wav").getPath();
		MeAudioRecorder rec = new MeAudioRecorder();
		rec.setOutputFile(wav);
		rec.setAudioEncoder(MeAudioRecorder.AudioEncoder.WAV);
		rec.prepare();
		rec.start();
		rec.writeAudioData(new short[441], 441); // 10 ms at 44100 Hz, mono
		rec.stop();
		rec.release();

		MePlayer player = new MePlayer();
		List<MePlayer> done = new ArrayList<>();
		player.setOnCompletedListner(done::add);
		player.setDataSource(wav);
		player.prepare();
		player.seekto(5);
		idle();
		assertTrue(done.isEmpty());
		player.start();
		Thread.sleep(30);
		assertFalse(player.isPlaying());
		assertTrue(done.isEmpty());
		idle();
		assertEquals(List.of(player), done);
		player.stop();
		player.release();
	}

	/** The muxer's completion arrives on the main looper, and not at all once the muxer is released. */
	@Test
	public void muxerCompletionReachesListenerUnlessReleased() throws Exception {
		File video = new File(dir, "v.raw"), audio = new File(dir, "a.pcm");
		Files.write(video.toPath(), new byte[] { 1, 2, 3 });
		Files.write(audio.toPath(), new byte[] { 4, 5 });
		List<MeMuxer> done = new ArrayList<>();
		MeMuxer[] muxers = { new MeMuxer(), new MeMuxer() };
		for (MeMuxer m : muxers) {
			m.setOnCompletedListner(done::add);
			m.setInputVideoFile(video.getPath());
			m.setInputAudioFile(audio.getPath());
			m.setOutputFile(new File(dir, "out.mux").getPath());
			m.prepare();
			m.start();
		}
		assertTrue(done.isEmpty());
		muxers[1].release();
		idle();
		assertEquals(List.of(muxers[0]), done);
		muxers[0].release();
	}
}
