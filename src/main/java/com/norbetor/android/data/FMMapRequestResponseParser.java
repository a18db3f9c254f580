/*
 * Reads a map data response from a DataInputStream in three steps: a segment count, then a
 * length-prefixed JSON header that Gson turns into FMMapRequestResponseHeader, then a binary data
 * block whose size is that header's length field. All three methods consume the same stream in
 * place, so they must be called in that order, with getDatas given the header that was just read.
 */
package com.norbetor.android.data;

import com.norbetor.android.utils.FMLog;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * 地图数据请求返回数据解析器
 */
class FMMapRequestResponseParser {
	DataInputStream in;

	public FMMapRequestResponseParser(DataInputStream in) {
		this.in = in;
	}

	/**
	 * 获取数据段总数目
	 *
	 * @return
	 * @throws IOException
	 */
	public int getDataSegments() throws IOException {
		return in.readInt();
	}

	/**
	 * JSON格式数据头字段解析
	 *
	 * @return
	 * @throws Exception
	 */
	public FMMapRequestResponseHeader getHeader() throws Exception {
		// readInt is big-endian, so the prefix bytes 00 00 01 00 announce a 256-byte header.
		int len = in.readInt();
		if (len < 0) {
			throw new IOException("Invalid header length: " + len);
		}
		int BUFFER_SIZE = 512;
		ByteArrayOutputStream headerStream = new ByteArrayOutputStream(
				Math.min(len, BUFFER_SIZE));
		byte[] buf = new byte[BUFFER_SIZE];
		int remaining = len;
		while (remaining > 0) {
			int count = in.read(buf, 0, Math.min(remaining, BUFFER_SIZE));
			// If the stream ends early, the loop stops and the shorter header read so far is still
			// passed to Gson.
			if (count == -1) {
				break;
			}
			headerStream.write(buf, 0, count);
			remaining -= count;
		}
		String con = new String(headerStream.toByteArray());
		headerStream.close();
		// Content内容打印
		FMLog.i("Header: ", con);
		return new Gson().fromJson(con, FMMapRequestResponseHeader.class);
	}

	/**
	 * 返回data段数据
	 *
	 * @param header
	 * @return
	 * @throws IOException
	 */
	public byte[] getDatas(FMMapRequestResponseHeader header) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		int BUFFER_SIZE = 512;
		byte[] data = new byte[BUFFER_SIZE];
		int count = 0;
		long len = header.length;
		int maxReadCount = (int) Math.min(len, BUFFER_SIZE);

		// Never reads past the data block; for example, a length of 1200 reads 512, then 512, then
		// 176 bytes, and then stops because len drops below 1.
		while ((count = in.read(data, 0, maxReadCount)) != -1) {
			outStream.write(data, 0, count);
			len -= count;
			maxReadCount = (int) Math.min(len, BUFFER_SIZE);
			if (len < 1) {
				break;
			}
		}

		byte[] buffer = outStream.toByteArray();
		data = null;
		outStream.close();
		outStream = null;
		return buffer;
	}
}
