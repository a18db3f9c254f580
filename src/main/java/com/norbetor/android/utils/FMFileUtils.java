/*
 * Static helpers for reading and writing whole files as bytes, extracting a zip archive into a
 * folder, copying an asset theme folder to disk, reading an asset text as UTF-8 and recursively
 * deleting the theme directory. The private constructor blocks instantiation. Copy and extract
 * loops stream through 10 KB buffers and close streams in finally or catch blocks. copyTheme logs
 * IO failures instead of throwing; readFile, writeFile and decompressionZipFile pass them to the
 * caller.
 */
package com.norbetor.android.utils;

import android.content.Context;

import com.norbetor.android.FMMapSDK;
import com.norbetor.android.data.FMDataManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class FMFileUtils {

	private FMFileUtils() {
	}

	/**
	 * 读取文件数据
	 * 
	 * @param file
	 * @return
	 */
	public static byte[] readFile(File file) throws Exception {
		byte[] b;
		InputStream in = null;
		ByteArrayOutputStream out = null;
		// A missing file yields null rather than an exception, so callers must check the result.
		if (!file.exists())
			return null;
		out = new ByteArrayOutputStream((int) file.length());
		in = new FileInputStream(file);
		BufferedInputStream bs = new BufferedInputStream(in);
		int len = 1024;
		b = new byte[len];
		int read = 0;
		try {
			while ((read = bs.read(b, 0, len)) != -1) {
				out.write(b, 0, read);
			}
		} finally {
			if (null != in) {
				in.close();
			}
			if (null != bs) {
				bs.close();
			}
			if (null != out) {
				out.close();
			}
		}
		return out.toByteArray();
	}

	/**
	 * 写入文件数据
	 * 
	 * @param dstFile
	 * @param source
	 */
	public static void writeFile(File dstFile, byte[] source) throws Exception {
		writeFile(dstFile, source, false);
	}

	/**
	 * 写入文件数据
	 * 
	 * @param dstFile
	 * @param source
	 * @param append 是否追加到文件末尾
	 */
	public static void writeFile(File dstFile, byte[] source, boolean append) throws Exception {
		FileOutputStream out = null;
		// An existing dstFile is truncated and overwritten unless append is set.
		out = new FileOutputStream(dstFile, append);
		try {
			out.write(source);
			out.flush();
		} finally {
			if (null != out) {
				out.close();
			}
		}
	}

	/**
	 * 解压zip文件
	 * 
	 * @param fileName
	 * @param extDir
	 * @throws ZipException
	 * @throws IOException
	 */
	@SuppressWarnings("rawtypes")
	public static void decompressionZipFile(File fileName, String extDir)
			throws ZipException, IOException {

		ZipFile zipFile = new ZipFile(fileName);
		try {
		for (Enumeration entries = zipFile.entries(); entries.hasMoreElements();) {
			InputStream in = null;
			FileOutputStream out = null;

			ZipEntry entry = (ZipEntry) entries.nextElement();
			// skip entries whose names would resolve outside the target directory
			String targetPath = extDir + File.separator + entry.getName();
			// With extDir "/data/x", an entry "../y" resolves to "/data/y", which lacks the
			// "/data/x/" prefix and is skipped; the appended separator also rejects a sibling such
			// as "/data/xy".
			if (!new File(targetPath).getCanonicalPath()
					.startsWith(new File(extDir).getCanonicalPath() + File.separator)) {
				continue;
			}
			// Directory entries only create folders; mkdirs also builds any missing parents.
			if (entry.isDirectory()) {
				String dirstr = extDir + File.separator + entry.getName();
				File f = new File(dirstr);
				if (!f.exists()) {
					f.mkdirs();
				}
			} else {
				// Creates the entry's folder (extDir or one named inside the entry).
				File newDir = new File(targetPath).getParentFile();
				if (!newDir.exists()) {
					newDir.mkdirs();
				}
				in = zipFile.getInputStream(entry);
				try {
					out = new FileOutputStream(extDir + File.separator
							+ entry.getName());
					byte[] buffer = new byte[10 * 1024];
					int bytesRead = 0;
					while ((bytesRead = in.read(buffer)) != -1) {
						out.write(buffer, 0, bytesRead);
					}
					out.flush();
				} finally {
					if (null != in) {
						in.close();
					}
					if (null != out) {
						out.close();
					}
				}
			}
		}
		} finally {
			zipFile.close();
		}
	}

	/**
	 * 读取assets中的文本文件
	 * 
	 * @param context
	 * @param fileName assets中的路径，如"file/navikey.json"
	 * @return 文件内容，读取失败时为null
	 */
	public static String readTextFromSDcard(Context context, String fileName) {
		// Content comes from the SDK resource manager's asset read, not from external storage; a
		// null read gives a null string.
		byte[] data = FMMapSDK.getFMResourceManager().readAssetsFile(fileName);
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	/**
	 * 将assets中的主题目录themeId复制到主题目录themeDir下，已存在的文件不再复制
	 * 
	 * @param context
	 * @param themeDir 主题目录
	 * @param themeId 主题id，即assets中的目录名
	 */
	public static void copyTheme(Context context, String themeDir, String themeId) {
		File dir = new File(themeDir, themeId);
		dir.mkdirs();
		try {
			for (String name : context.getAssets().list(themeId)) {
				File target = new File(dir, name);
				// Files already on disk are kept as they are, so repeat calls only fill in missing
				// ones.
				if (!target.exists()) {
					InputStream in = context.getAssets().open(themeId + "/" + name);
					FileOutputStream out = null;
					try {
						out = new FileOutputStream(target);
						byte[] buffer = new byte[10 * 1024];
						int read;
						while ((read = in.read(buffer)) != -1) {
							out.write(buffer, 0, read);
						}
						// Closing inside the try sends a close failure to the catch, which removes
						// the file.
						out.close();
					} catch (IOException e) {
						if (out != null) {
							try {
								out.close();
							} catch (IOException ignored) {
							}
						}
						// Removing a partly written file stops the exists check on the next call
						// from treating it as complete.
						target.delete();
						FMLog.le("copyTheme", e.getMessage());
					} finally {
						in.close();
					}
				}
			}
		} catch (IOException e) {
			FMLog.le("copyTheme", e.getMessage());
		}
	}

	/**
	 * 删除SDK的主题目录
	 */
	public static void deleteNorbeTorThemeDir() {
		deleteDir(new File(FMDataManager.getFMThemeResourceDirectory()));
	}

	private static void deleteDir(File file) {
		// listFiles gives null for a plain file, ending the recursion there; children are deleted
		// first because a non-empty directory cannot be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDir(child);
			}
		}
		file.delete();
	}
}
