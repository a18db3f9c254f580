/*
 * Writes a string to a file, replacing its contents, and reads a file back as text line by line.
 * Both methods log I/O failures instead of throwing them. Only the write is synchronized on the
 * class, so a read can run during a write.
 */
package com.norbetor.android.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 *
 * 本地JSON文件读写工具
 */

public  class FMLocalDataManagerUtils {

	/**
	 * 内容写入本地文件
	 *
	 * @param fileContent
	 *            写入文件内容
	 * @param mFile
	 *            写入文件
	 */
	public static synchronized void writeJsonFile(String fileContent, File mFile) {

		FileWriter fw = null;
		try {

			// Passing false replaces any existing contents instead of appending.
			fw = new FileWriter(mFile, false);

			fw.write(fileContent);

		} catch (IOException e) {
			e.printStackTrace();
			FMLog.le("FMLocalDataManagerUtils ERROR", e.getMessage());
		} finally {

			try {

				// fw stays null when opening the file failed, so there is nothing to close.
				if (fw != null) {
					fw.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				FMLog.le("FMLocalDataManagerUtils ERROR", e.getMessage());
			}

		}

	}

	/**
	 * 读本地文件获取数据
	 *
	 * @param strFilePath
	 *            读取文件地址
	 * @return 返回的json字符串，读取出错时返回已读到的内容
	 */
	public static String readJsonFile(String strFilePath) {
		StringBuilder localContent = new StringBuilder();
		// 打开文件
		File file = new File(strFilePath);
		// 如果path是传递过来的参数，可以做一个非目录的判断
		if (file.isDirectory()) {
			// A directory path returns an empty string.
			FMLog.li("The Json File doesn't not exist.");
		} else {
			InputStream instream = null;
			try {
				instream = new FileInputStream(file);
				if (instream != null) {
					// No charset is given, so bytes are decoded with the platform default.
					InputStreamReader inputreader = new InputStreamReader(
							instream);
					BufferedReader buffreader = new BufferedReader(inputreader);
					String line = "";
					while ((line = buffreader.readLine()) != null) {
						// Every line gets a trailing newline, so "a\r\nb" reads back as "a\nb\n".
						localContent.append(line + "\n");
					}
					instream.close();
				}
			} catch (FileNotFoundException e) {
				// A missing file returns an empty string; after another I/O error, the text read
				// so far is returned.
				FMLog.le("FMLocalDataManagerUtils ERROR", "he File doesn't not exist.");
			} catch (IOException e) {
				FMLog.le("FMLocalDataManagerUtils ERROR", e.getMessage());
			} finally {
				if (instream != null) {
					try {
						instream.close();
					} catch (IOException e) {
						FMLog.le("FMLocalDataManagerUtils ERROR", e.getMessage());
					}
				}
			}
		}
		return localContent.toString();
	}
}
