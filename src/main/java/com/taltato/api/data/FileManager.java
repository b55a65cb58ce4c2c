package com.taltato.api.data;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's folders. They live under &lt;external storage&gt;/mmikulive when the SD card is
 * mounted and writable, otherwise under &lt;cache dir&gt;/mmikulive (the same root UpdateData
 * and UpdateAllData use):
 * <ul>
 * <li>database: miku_live.db, the cache db, downloaded zips, the update XML and APK</li>
 * <li>face: face images; gift: gift images (both unzipped from the server's archives)</li>
 * <li>mobileactivity: carousel images; roomphoto: room photos</li>
 * <li>percenter/userphoto: downloaded head photos; percenter/upload: the photo being uploaded</li>
 * </ul>
 * The getters recreate a folder that has been removed.
 */
public class FileManager {

	private static final String TAG = "FileManager";
	private static final String ROOT_NAME = "mmikulive";

	private File rootDir;
	private File databaseDir;
	private File faceImageDir;
	private File giftImageDir;
	private File mobileActivityImageDir;
	private File roomPhotoDir;
	private File perCenterUserPhotoDir;
	private File perCenterUploadUserPhotoDir;

	public void init(Context context) {
		rootDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File external = new File(Environment.getExternalStorageDirectory(), ROOT_NAME);
			if ((external.isDirectory() || external.mkdirs()) && external.canWrite()) {
				rootDir = external;
			}
		}
		if (rootDir == null) {
			rootDir = new File(context.getCacheDir(), ROOT_NAME);
		}
		databaseDir = new File(rootDir, "database");
		faceImageDir = new File(rootDir, "face");
		giftImageDir = new File(rootDir, "gift");
		mobileActivityImageDir = new File(rootDir, "mobileactivity");
		roomPhotoDir = new File(rootDir, "roomphoto");
		perCenterUserPhotoDir = new File(rootDir, "percenter/userphoto");
		perCenterUploadUserPhotoDir = new File(rootDir, "percenter/upload");
		File[] dirs = { databaseDir, faceImageDir, giftImageDir, mobileActivityImageDir,
				roomPhotoDir, perCenterUserPhotoDir, perCenterUploadUserPhotoDir };
		for (File dir : dirs) {
			ensureDir(dir);
		}
		Log.d(TAG, "root=" + rootDir.getAbsolutePath());
	}

	public File getExternalDatabase() {
		return ensureDir(databaseDir);
	}

	public File getExternalFaceImage() {
		return ensureDir(faceImageDir);
	}

	public File getExternalGiftImage() {
		return ensureDir(giftImageDir);
	}

	public File getExternalMobileActivityImage() {
		return ensureDir(mobileActivityImageDir);
	}

	public File getExternalRoomPhoto() {
		return ensureDir(roomPhotoDir);
	}

	public File getExternalStoragePerCenterUserPhoto() {
		return ensureDir(perCenterUserPhotoDir);
	}

	public File getExternalStoragePerCenterUploadUserPhoto() {
		return ensureDir(perCenterUploadUserPhotoDir);
	}

	/**
	 * Writes the bytes to the file, replacing it. On failure the partial file is removed, so a
	 * later "file exists" check does not find a broken image.
	 */
	public void writeFile(File file, byte[] data) {
		if (file == null || data == null) {
			return;
		}
		File parent = file.getParentFile();
		if (parent != null) {
			ensureDir(parent);
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(data);
			fos.flush();
		} catch (IOException e) {
			Log.e(TAG, "writeFile failed: " + file, e);
			closeQuietly(fos);
			fos = null;
			file.delete();
		} finally {
			closeQuietly(fos);
		}
	}

	/**
	 * The weekly clean-up: removes the images that are downloaded again on demand (room photos,
	 * carousel images, head photos) and the upload leftovers. The database, faces and gifts stay,
	 * since they are only fetched again when their version changes.
	 */
	public void clearCache() {
		deleteContents(roomPhotoDir);
		deleteContents(mobileActivityImageDir);
		deleteContents(perCenterUserPhotoDir);
		deleteContents(perCenterUploadUserPhotoDir);
	}

	/**
	 * Clean-up on an upgrade or a server switch, together with SPReinstallClearData.clearAll:
	 * everything cached goes, faces and gifts included, so they are downloaded again. In the
	 * database folder only the leftovers (zips, update files, partial downloads) go; the open
	 * databases stay, and the new server database replaces them on the next update.
	 */
	public void clearCacheOnReInstall() {
		clearCache();
		deleteContents(faceImageDir);
		deleteContents(giftImageDir);
		if (databaseDir != null) {
			File[] files = databaseDir.listFiles();
			if (files != null) {
				for (File f : files) {
					String name = f.getName();
					if (!name.endsWith(".db") && !name.endsWith(".db-journal")) {
						deleteRecursively(f);
					}
				}
			}
		}
	}

	private static File ensureDir(File dir) {
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			Log.w(TAG, "cannot create " + dir);
		}
		return dir;
	}

	private static void deleteContents(File dir) {
		if (dir == null) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			deleteRecursively(f);
		}
	}

	private static void deleteRecursively(File f) {
		if (f.isDirectory()) {
			deleteContents(f);
		}
		f.delete();
	}

	private static void closeQuietly(FileOutputStream fos) {
		if (fos != null) {
			try {
				fos.close();
			} catch (IOException e) {
				// ignored
			}
		}
	}
}
