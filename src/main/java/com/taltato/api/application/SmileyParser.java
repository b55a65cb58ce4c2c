package com.taltato.api.application;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.taltato.api.data.DBService;
import com.taltato.api.data.FileManager;
import com.taltato.api.data.model.FacePhotoInfo;
import com.taltato.api.util.PhotoUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns face codes in chat text into images. A face is written in chat as its faceText, a token
 * like /abc123/ (what the face panel inserts); the FacePhotoInfo table maps it to an image file
 * in FileManager.getExternalFaceImage(). Each face found is covered by an ImageSpan of that
 * image scaled to 40x40, the size RoomActivity uses. Tokens with no face row or no image file,
 * and tokens already covered by an ImageSpan, are left as they are.
 */
public class SmileyParser {

	private static final int FACE_SIZE = 40;

	private static SmileyParser sInstance;

	private final Context context;
	private final Pattern pattern = Pattern.compile("/[a-zA-Z0-9]+/");
	/** Decoded faces by face text; only faces that were found are kept. */
	private final Map<String, Bitmap> faceCache = new HashMap<String, Bitmap>();

	private SmileyParser(Context context) {
		this.context = context;
	}

	public static void init(Context context) {
		sInstance = new SmileyParser(context.getApplicationContext() != null ? context
				.getApplicationContext() : context);
	}

	public static SmileyParser getInstance() {
		return sInstance;
	}

	/**
	 * Returns a copy of the text (its spans kept) with the face codes replaced by images.
	 */
	public CharSequence addSmileySpans(CharSequence text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			int start = matcher.start();
			int end = matcher.end();
			if (builder.getSpans(start, end, ImageSpan.class).length > 0) {
				continue;
			}
			Bitmap face = getFace(matcher.group());
			if (face != null) {
				builder.setSpan(new ImageSpan(context, face), start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return builder;
	}

	private Bitmap getFace(String faceText) {
		synchronized (faceCache) {
			Bitmap cached = faceCache.get(faceText);
			if (cached != null) {
				return cached;
			}
		}
		CLMApplication app = CLMApplication.clmApplication;
		if (app == null) {
			return null;
		}
		DBService dbService = app.getDbService();
		FileManager fileManager = app.getFileManager();
		if (dbService == null || fileManager == null) {
			return null;
		}
		FacePhotoInfo info;
		try {
			info = dbService.queryChooseFace(faceText);
		} catch (Exception e) {
			return null;
		}
		if (info == null || info.getFaceImage() == null) {
			return null;
		}
		File dir = fileManager.getExternalFaceImage();
		File file = new File(dir, info.getFaceImage().trim());
		try {
			// A face name such as "../x" must not read outside the face folder.
			if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)
					|| !file.isFile()) {
				return null;
			}
		} catch (java.io.IOException e) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap == null) {
			return null;
		}
		bitmap = PhotoUtils.zoomBitmap(bitmap, FACE_SIZE, FACE_SIZE);
		synchronized (faceCache) {
			faceCache.put(faceText, bitmap);
		}
		return bitmap;
	}
}
