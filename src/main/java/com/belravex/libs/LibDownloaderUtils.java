/*
 * Static helpers for the library download flow: listing, extracting and building zip archives,
 * comparing a file's MD5 with an expected hash, taking a file name from a URL, reading a URL's
 * body as text and deleting folder trees. No state is kept, and the methods do not call one
 * another except that ZipFolder drives the recursive ZipFiles and deleteFolder recurses on itself.
 * The zip methods pass their exceptions to the caller, while checkMd5 returns false and
 * getHttpContent returns an empty string when reading fails.
 */
package com.belravex.libs;

import com.belravex.player.async.Md5Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class LibDownloaderUtils {
	/**
	 * Returns File objects built from entry names alone, so they are paths relative to the archive
	 * and do not point into any extracted folder.
	 */
	public static List<File> GetFileList(String zipPath,
			boolean includeFolders, boolean includeFiles) throws Exception {
		ArrayList<File> fileList = new ArrayList<File>();
		ZipInputStream zipInputStream = new ZipInputStream(
				new FileInputStream(zipPath));
		while (true) {
			ZipEntry zipEntry = zipInputStream.getNextEntry();
			if (zipEntry == null) {
				zipInputStream.close();
				return fileList;
			}
			String name = zipEntry.getName();
			if (zipEntry.isDirectory()) {
				File folder = new File(
						name.substring(0, name.length() - 1));
				if (includeFolders)
					fileList.add(folder);
			} else {
				File file = new File(name);
				if (includeFiles)
					fileList.add(file);
			}
		}
	}

	public static void UnZipFolder(String zipFilePath, String outFolderDir)
			throws Exception {
		byte[] buffer = new byte[1024];
		ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(
				zipFilePath));
		// entries must stay inside the output folder
		String outFolderPath = new File(outFolderDir).getCanonicalPath() + File.separator;
		while (true) {
			ZipEntry zipEntry = zipInputStream.getNextEntry();
			if (zipEntry == null) {
				zipInputStream.close();
				return;
			}
			String name = zipEntry.getName();
			if (zipEntry.isDirectory()) {
				File folder = new File(outFolderDir + File.separator
						+ name.substring(0, name.length() - 1));
				if (!(folder.getCanonicalPath() + File.separator).startsWith(outFolderPath)) {
					continue;
				}
				folder.mkdirs();
				continue;
			}
			File file = new File(outFolderDir + File.separator + name);
			if (!file.getCanonicalPath().startsWith(outFolderPath)) {
				continue;
			}
			// Parent folders are only made from folder entries, so a file entry must come after
			// its folder's entry, or createNewFile throws.
			file.createNewFile();
			FileOutputStream out = new FileOutputStream(
					file);
			// read returns -1 at the end of the current entry, not of the archive, so this loop
			// copies one entry and the outer loop moves on.
			while (true) {
				int count = zipInputStream.read(buffer);
				if (count == -1) {
					out.close();
					break;
				}
				out.write(buffer, 0, count);
				out.flush();
			}
		}
	}

	/**
	 * entryName must match an entry's full path inside the archive.
	 */
	public static InputStream UpZip(String zipPath, String entryName)
			throws Exception {
		ZipFile zipFile = new ZipFile(zipPath);
		return zipFile.getInputStream(zipFile
				.getEntry(entryName));
	}

	/**
	 * folderPath is a prefix ending in a separator and relativePath is the entry name; a file
	 * becomes one entry, an empty folder becomes an entry ending in a separator, and a folder with
	 * contents recurses into each child.
	 */
	private static void ZipFiles(String folderPath, String relativePath,
			ZipOutputStream zipOut) throws Exception {
		if (zipOut != null) {
			File file = new File(folderPath + relativePath);
			if (file.isFile()) {
				ZipEntry zipEntry = new ZipEntry(relativePath);
				FileInputStream in = new FileInputStream(
						file);
				zipOut.putNextEntry(zipEntry);
				byte[] buffer = new byte[4096];
				while (true) {
					int count = in.read(buffer);
					if (count == -1) {
						in.close();
						zipOut.closeEntry();
						return;
					}
					zipOut.write(buffer, 0, count);
				}
			}
			String[] children = file.list();
			if (children.length <= 0) {
				ZipEntry folderEntry = new ZipEntry(relativePath + File.separator);
				zipOut.putNextEntry(folderEntry);
				zipOut.closeEntry();
			}
			for (int j = 0; j < children.length; j++)
				ZipFiles(folderPath, relativePath + File.separator
						+ children[j], zipOut);
		}
	}

	public static void ZipFolder(String sourceDir, String zipFileName)
			throws Exception {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(
				zipFileName));
		File file = new File(sourceDir);
		// Entries are named relative to the parent, so zipping "/sdcard/libs" gives entries such
		// as "libs/a.so".
		ZipFiles(file.getParent() + File.separator, file.getName(), out);
		// finish writes the archive's closing directory before the stream is closed.
		out.finish();
		out.close();
	}

	public static  boolean checkMd5(String md5, String filePath) {
		boolean result = false;
		File f = new File(filePath);
		try {
			String md5str = Md5Util.getFileMd5(f);
			// The comparison ignores case, so uppercase and lowercase hex digests match.
			if (md5.equalsIgnoreCase(md5str)) {
				result = true;
			} else {
				result = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	public static String getFileNameFromUrl(String url) {
		String filename = null;
		int slashIndex = url.lastIndexOf('/');
		if (slashIndex > 0)
			filename = url.substring(slashIndex + 1);

		return filename;
	}

	public static String getHttpContent(String url) {
		String result = "";
		BufferedReader in = null;
		try {
			URL address = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) address
					.openConnection();
			InputStream is = connection.getInputStream();
			in = new BufferedReader(new InputStreamReader(is));
			StringBuffer sb = new StringBuffer();
			String line = "";
			line = in.readLine();
			while (line != null) {
				// Every line gets "\r\n" whatever its original ending, so any non-empty result
				// ends with "\r\n".
				sb.append(line).append("\r\n");
				line = in.readLine();
			}
			in.close();
			result = sb.toString();
		} catch (Exception e) {
		}
		// Any failure, such as a bad URL or a network error, returns the same empty string as an
		// empty body.
		return result;
	}

	/** Deletes a file, or a folder with all it holds. */
	public static void deleteFolder(File file) {
		// listFiles returns null for a plain file, so only the delete runs; children go first
		// because a folder that still has contents is not deleted.
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			deleteFolder(children[i]);
		}
		file.delete();
	}
}
