/*
 * Builds lists of MediaData from the files directly inside one folder, choosing them by name
 * ending and recording each file's absolute path and its last-modified time in milliseconds as a
 * decimal string. getVideoFromFolder and getImage_NewFromFolder sort these times with BY_DATE and
 * then reverse the list, giving newest first. The other methods only reverse the order listFiles
 * returned, and File does not promise any particular order.
 */
package com.galrifen.universal.gallery;

import android.content.Context;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EffectManager {

	/**
	 * Columns for a MediaStore image query: row id, display name, file path, date taken, MIME
	 * type, bucket id and bucket name; projectionImage2 lists the same seven columns.
	 */
	public static String[] projectionImage = { Media._ID, Media.DISPLAY_NAME,
			Media.DATA, Media.DATE_TAKEN, Media.MIME_TYPE,
			Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME

	};
	public static String[] projectionImage2 = { Media._ID, Media.DISPLAY_NAME,
			Media.DATA, Media.DATE_TAKEN, Media.MIME_TYPE,
				Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME

	};

	// Oldest first. Dates are compared as decimal strings, not as numbers. This matches numeric
	// order only when both values have the same number of digits, for example 13-digit
	// millisecond values.
	private static final Comparator<MediaData> BY_DATE = new Comparator<MediaData>() {
		public int compare(MediaData o1, MediaData o2) {
			// For example, "999" sorts after "1000" because '9' is greater than '1'.
			return o1.getDate().compareTo(o2.getDate());
		}
	};

	/**
	 * Accepts .mp4, .jpg and .gif names. endsWith is case-sensitive, so "A.JPG" is skipped.
	 */
	public static List<MediaData> getVideoFromFolder(Context context, String path) {

		List<MediaData> mediaList = new ArrayList<MediaData>();

		File directory = new File(path);

		// Get all files from a directory.
		File[] fList = directory.listFiles();
		// listFiles returns null when path is not a readable directory, and the list is then
		// empty.
		if (fList != null)
			for (File file : fList) {

				if (file.getName().endsWith(".mp4") || file.getName().endsWith(".jpg") || file.getName().endsWith(".gif")) {
					MediaData mediaData = new MediaData();
					mediaData.setPath(file.getAbsolutePath());
					mediaData.setDate(Long.toString(file.lastModified()));

					if (!mediaList.contains(file)) {
						mediaList.add(mediaData);
					}

				}

			}
		// Sorting oldest first and then reversing gives newest first. Entries with equal date
		// strings keep their reversed listing order, because Collections.sort is stable.
		Collections.sort(mediaList, BY_DATE);

		Collections.reverse(mediaList);





		return mediaList;
	}

	/**
	 * Only .mp4 names, with no sort, so the reverse flips listing order, not date order.
	 */
	public static List<MediaData> getonlyVideoFromFolder(Context context, String path) {

		List<MediaData> mediaList = new ArrayList<MediaData>();

		File directory = new File(path);

		// Get all files from a directory.
		File[] fList = directory.listFiles();
		if (fList != null)
			for (File file : fList) {

				if (file.getName().endsWith(".mp4")) {
					MediaData mediaData = new MediaData();
					mediaData.setPath(file.getAbsolutePath());
					mediaData.setDate(Long.toString(file.lastModified()));
					if (!mediaList.contains(file)) {
						mediaList.add(mediaData);
					}

				}

			}

		Collections.reverse(mediaList);



		return mediaList;
	}

	/**
	 * Only .jpg names, in reversed listing order, without sorting.
	 */
	public static List<MediaData> getonlyImageFromFolder(Context context,
			String path) {
		List<MediaData> mediaList = new ArrayList<MediaData>();

		File directory = new File(path);

		// Get all files from a directory.
		File[] fList = directory.listFiles();
		if (fList != null)
			for (File file : fList) {

				if (file.getName().endsWith(".jpg")) {
					MediaData mediaData = new MediaData();
					mediaData.setPath(file.getAbsolutePath());
					mediaData.setDate(Long.toString(file.lastModified()));
					if (!mediaList.contains(file)) {
						mediaList.add(mediaData);
					}

				}

			}
		Collections.reverse(mediaList);

		return mediaList;
	}

	/**
	 * Names ending in "insta" before the extension; EditImageActivity.saveImage also uses that
	 * suffix, so a rotated copy saved into the listed folder is picked up too.
	 */
	public static List<MediaData> getonlyInstagramFromFolder(Context context,
													   String path) {
		List<MediaData> mediaList = new ArrayList<MediaData>();

		File directory = new File(path);

		// Get all files from a directory.
		File[] fList = directory.listFiles();
		if (fList != null)
			for (File file : fList) {

				if (file.getName().endsWith("insta.mp4") || file.getName().endsWith("insta.jpg")) {
					MediaData mediaData = new MediaData();
					mediaData.setPath(file.getAbsolutePath());
					mediaData.setDate(Long.toString(file.lastModified()));
					if (!mediaList.contains(file)) {
						mediaList.add(mediaData);
					}

				}

			}
		Collections.reverse(mediaList);

		return mediaList;
	}

	/**
	 * Same filter and reversed listing order, for names ending in "fb.mp4" or "fb.jpg".
	 */
	public static List<MediaData> getonlyFacebookFromFolder(Context context,
														  String path) {
		List<MediaData> mediaList = new ArrayList<MediaData>();

		File directory = new File(path);

		// Get all files from a directory.
		File[] fList = directory.listFiles();
		if (fList != null)
			for (File file : fList) {

				if (file.getName().endsWith("fb.mp4") || file.getName().endsWith("fb.jpg")) {
					MediaData mediaData = new MediaData();
					mediaData.setPath(file.getAbsolutePath());
					mediaData.setDate(Long.toString(file.lastModified()));
					if (!mediaList.contains(file)) {
						mediaList.add(mediaData);
					}

				}

			}
		Collections.reverse(mediaList);

		return mediaList;
	}

	/**
	 * Same filter and reversed listing order, for names ending in "pin.mp4" or "pin.jpg".
	 */
	public static List<MediaData> getonlyPinterestFromFolder(Context context,
															String path) {
		List<MediaData> mediaList = new ArrayList<MediaData>();

		File directory = new File(path);

		// Get all files from a directory.
		File[] fList = directory.listFiles();
		if (fList != null)
			for (File file : fList) {

				if (file.getName().endsWith("pin.mp4") || file.getName().endsWith("pin.jpg")) {
					MediaData mediaData = new MediaData();
					mediaData.setPath(file.getAbsolutePath());
					mediaData.setDate(Long.toString(file.lastModified()));
					if (!mediaList.contains(file)) {
						mediaList.add(mediaData);
					}

				}

			}
		Collections.reverse(mediaList);

		return mediaList;
	}

	/**
	 * Same filter and reversed listing order, for names ending in "tum.mp4" or "tum.jpg".
	 */
	public static List<MediaData> getonlytumblrFromFolder(Context context,
													   String path) {
		List<MediaData> mediaList = new ArrayList<MediaData>();

		File directory = new File(path);

		// Get all files from a directory.
		File[] fList = directory.listFiles();
		if (fList != null)
			for (File file : fList) {

				if (file.getName().endsWith("tum.mp4") || file.getName().endsWith("tum.jpg")) {
					MediaData mediaData = new MediaData();
					mediaData.setPath(file.getAbsolutePath());
					mediaData.setDate(Long.toString(file.lastModified()));
					if (!mediaList.contains(file)) {
						mediaList.add(mediaData);
					}

				}

			}
		Collections.reverse(mediaList);

		return mediaList;
	}

	/**
	 * Same filter and reversed listing order, for names ending in "like.mp4" or "like.jpg".
	 */
	public static List<MediaData> getonlyLikeFromFolder(Context context,
														  String path) {
		List<MediaData> mediaList = new ArrayList<MediaData>();

		File directory = new File(path);

		// Get all files from a directory.
		File[] fList = directory.listFiles();
		if (fList != null)
			for (File file : fList) {

				if (file.getName().endsWith("like.mp4") || file.getName().endsWith("like.jpg")) {
					MediaData mediaData = new MediaData();
					mediaData.setPath(file.getAbsolutePath());
					mediaData.setDate(Long.toString(file.lastModified()));
					if (!mediaList.contains(file)) {
						mediaList.add(mediaData);
					}

				}

			}
		Collections.reverse(mediaList);

		return mediaList;
	}

	/**
	 * The .jpg files of getonlyImageFromFolder, sorted newest first as getVideoFromFolder does,
	 * so that the images of one day stand together.
	 */
	public static List<MediaData> getImage_NewFromFolder(Context context,
														  String path) {
		List<MediaData> mediaList = new ArrayList<MediaData>();

		File directory = new File(path);

		// Get all files from a directory.
		File[] fList = directory.listFiles();
		if (fList != null)
			for (File file : fList) {

				if (file.getName().endsWith(".jpg")) {
					MediaData mediaData = new MediaData();
					mediaData.setPath(file.getAbsolutePath());
					mediaData.setDate(Long.toString(file.lastModified()));
					if (!mediaList.contains(file)) {
						mediaList.add(mediaData);
					}

				}

			}
		// With date strings "3000", "1000" and "2000", the sort gives 1000, 2000, 3000 and the
		// reverse gives 3000, 2000, 1000.
		Collections.sort(mediaList, BY_DATE);
		Collections.reverse(mediaList);

		return mediaList;
	}

}
