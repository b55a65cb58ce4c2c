package com.taltato.api.application;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Process-wide handler for uncaught exceptions. Constructing it installs it as the default
 * handler. It logs the crash and, when the mode is {@link #MODE_LOG_AND_SAVE}, writes the trace
 * to files/crash/crash-&lt;time&gt;.txt; then it hands the crash on to the handler that was
 * installed before, so the process still ends the usual way.
 */
public class MyUnCatchExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "MyUnCatchException";

	/** Logs the crash and saves the trace in the app's files directory. */
	public static final int MODE_LOG_AND_SAVE = 1;

	private final Context context;
	private final int mode;
	private final Thread.UncaughtExceptionHandler previousHandler;

	public MyUnCatchExceptionHandler(Context context, int mode) {
		this.context = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
		this.mode = mode;
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// Installed again (a second onCreate): chain to the original handler, not to the old copy.
		if (previous instanceof MyUnCatchExceptionHandler) {
			previous = ((MyUnCatchExceptionHandler) previous).previousHandler;
		}
		this.previousHandler = previous;
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in thread " + thread.getName(), ex);
		if (mode == MODE_LOG_AND_SAVE) {
			saveCrashInfo(thread, ex);
		}
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Thread thread, Throwable ex) {
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US)
					.format(new Date());
			pw.println("time=" + time);
			pw.println("thread=" + thread.getName());
			pw.println("model=" + Build.MODEL + " sdk=" + Build.VERSION.SDK_INT);
			ex.printStackTrace(pw);
			pw.flush();
			File dir = new File(context.getFilesDir(), "crash");
			if (!dir.exists() && !dir.mkdirs()) {
				return;
			}
			FileOutputStream fos = new FileOutputStream(new File(dir, "crash-" + time + ".txt"));
			try {
				fos.write(sw.toString().getBytes("UTF-8"));
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "could not save crash info", e);
		}
	}
}
