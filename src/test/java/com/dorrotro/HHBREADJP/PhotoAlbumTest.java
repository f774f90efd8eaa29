/*
 * Tests the photo-album flow. The game starts a pick intent, and the test answers it with a
 * content URI served by the Gallery provider, registered under the authority gallery. The game
 * then reads the picked file and reports the saved result to the native side. Gallery.picked is
 * static and shared by the test and the provider, so each test sets it before delivering the
 * result.
 */
package com.dorrotro.HHBREADJP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.content.Intent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumTest {

	/** The gallery's part, which the device plays: it serves one picked file. */
	public static class Gallery extends ContentProvider {
		/**
		 * Each test sets this before the result is delivered, and both query and openFile read it.
		 */
		static File picked;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Answers any query, whatever the URI or selection, with one row. Its only column is
			// the media DATA column, holding the picked file's path.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { picked.getPath() });
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Opens the picked file read-only for every URI.
			return ParcelFileDescriptor.open(picked, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			// Reports a PNG type even for the text file used in the second test.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private HHBread game;

	@Before
	public void setUp() throws Exception {
		GameHost.reset();
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		game = GameHost.start();
	}

	private Intent pick() {
		JNIHspMgr.OpenPhotoAlbumJNI();
		// The pick call must start a pick activity; the returned intent is the request the result
		// is delivered against.
		Intent picker = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		return picker;
	}

	@Test
	public void pickedImageComesBackAsSmallJpeg() throws Exception {
		Gallery.picked = new File(game.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(Gallery.picked)) {
			// A blank 600 by 800 bitmap saved as PNG, which the game must turn into a 110 by 110
			// JPEG.
			Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(game).receiveResult(pick(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));

		File saved = new File(new File(game.getCacheDir(), "userPhoto"), "myPic.jpg");
		assertTrue(GameHost.calls().contains("JNI_retSavePhoto(" + saved.getPath() + ")"));
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decoding only the bounds reads the type and size without loading the pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(saved.getPath(), options);
		assertEquals("image/jpeg", options.outMimeType);
		assertEquals(110, options.outWidth);
		assertEquals(110, options.outHeight);
	}

	@Test
	public void fileThatIsNoImageSendsEmptyPathAndToast() throws Exception {
		Gallery.picked = new File(game.getCacheDir(), "notes.txt");
		Files.write(Gallery.picked.toPath(), "no image".getBytes(StandardCharsets.UTF_8));
		shadowOf(game).receiveResult(pick(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/2")));

		assertTrue(GameHost.calls().contains("JNI_retSavePhoto()"));
		// The unreadable file must show exactly one toast.
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
