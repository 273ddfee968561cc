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
	public static List<File> GetFileList(String paramString,
			boolean paramBoolean1, boolean paramBoolean2) throws Exception {
		ArrayList<File> localArrayList = new ArrayList<File>();
		ZipInputStream localZipInputStream = new ZipInputStream(
				new FileInputStream(paramString));
		while (true) {
			ZipEntry localZipEntry = localZipInputStream.getNextEntry();
			if (localZipEntry == null) {
				localZipInputStream.close();
				return localArrayList;
			}
			String str = localZipEntry.getName();
			if (localZipEntry.isDirectory()) {
				File localFile = new File(
						str.substring(0, str.length() - 1));
				if (paramBoolean1)
					localArrayList.add(localFile);
			} else {
				File localFile = new File(str);
				if (paramBoolean2)
					localArrayList.add(localFile);
			}
		}
	}

	public static void UnZipFolder(String zipFilePath, String outFolderDir)
			throws Exception {
		byte[] arrayOfByte = new byte[1024];
		ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(
				zipFilePath));
		// entries must stay inside the output folder
		String outFolderPath = new File(outFolderDir).getCanonicalPath() + File.separator;
		while (true) {
			ZipEntry localZipEntry = zipInputStream.getNextEntry();
			if (localZipEntry == null) {
				zipInputStream.close();
				return;
			}
			String name = localZipEntry.getName();
			if (localZipEntry.isDirectory()) {
				File localFile1 = new File(outFolderDir + File.separator
						+ name.substring(0, name.length() - 1));
				if (!(localFile1.getCanonicalPath() + File.separator).startsWith(outFolderPath)) {
					continue;
				}
				localFile1.mkdirs();
				continue;
			}
			File localFile2 = new File(outFolderDir + File.separator + name);
			if (!localFile2.getCanonicalPath().startsWith(outFolderPath)) {
				continue;
			}
			localFile2.createNewFile();
			FileOutputStream localFileOutputStream = new FileOutputStream(
					localFile2);
			while (true) {
				int i = zipInputStream.read(arrayOfByte);
				if (i == -1) {
					localFileOutputStream.close();
					break;
				}
				localFileOutputStream.write(arrayOfByte, 0, i);
				localFileOutputStream.flush();
			}
		}
	}

	public static InputStream UpZip(String paramString1, String paramString2)
			throws Exception {
		ZipFile localZipFile = new ZipFile(paramString1);
		return localZipFile.getInputStream(localZipFile
				.getEntry(paramString2));
	}

	private static void ZipFiles(String paramString1, String paramString2,
			ZipOutputStream paramZipOutputStream) throws Exception {
		if (paramZipOutputStream != null) {
			File localFile1 = new File(paramString1 + paramString2);
			if (localFile1.isFile()) {
				ZipEntry localZipEntry = new ZipEntry(paramString2);
				FileInputStream localFileInputStream = new FileInputStream(
						localFile1);
				paramZipOutputStream.putNextEntry(localZipEntry);
				byte[] arrayOfByte = new byte[4096];
				while (true) {
					int i = localFileInputStream.read(arrayOfByte);
					if (i == -1) {
						localFileInputStream.close();
						paramZipOutputStream.closeEntry();
						return;
					}
					paramZipOutputStream.write(arrayOfByte, 0, i);
				}
			}
			String[] arrayOfString = localFile1.list();
			if (arrayOfString.length <= 0) {
				ZipEntry localZipEntry2 = new ZipEntry(paramString2 + File.separator);
				paramZipOutputStream.putNextEntry(localZipEntry2);
				paramZipOutputStream.closeEntry();
			}
			for (int j = 0; j < arrayOfString.length; j++)
				ZipFiles(paramString1, paramString2 + File.separator
						+ arrayOfString[j], paramZipOutputStream);
		}
	}

	public static void ZipFolder(String sourceDir, String zipFileName)
			throws Exception {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(
				zipFileName));
		File file = new File(sourceDir);
		ZipFiles(file.getParent() + File.separator, file.getName(), out);
		out.finish();
		out.close();
	}

	public static  boolean checkMd5(String md5, String filePath) {
		boolean result = false;
		File f = new File(filePath);
		try {
			String md5str = Md5Util.getFileMd5(f);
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
		int underline_index = url.lastIndexOf('/');
		if (underline_index > 0)
			filename = url.substring(underline_index + 1);

		return filename;
	}

	public static String getHttpContent(String url) {
		String result = "";
		BufferedReader in = null;
		try {
			URL local_url = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) local_url
					.openConnection();
			InputStream is = connection.getInputStream();
			in = new BufferedReader(new InputStreamReader(is));
			StringBuffer sb = new StringBuffer();
			String line = "";
			line = in.readLine();
			while (line != null) {
				sb.append(line).append("\r\n");
				line = in.readLine();
			}
			in.close();
			result = sb.toString();
		} catch (Exception e) {
		}
		return result;
	}

	/** Deletes a file, or a folder with all it holds. */
	public static void deleteFolder(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			deleteFolder(children[i]);
		}
		file.delete();
	}
}
