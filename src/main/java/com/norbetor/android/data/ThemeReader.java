/*
 * Reads a length-prefixed JSON header, then the data block it describes, from a binary stream.
 * Callers read a header with readHeader, then pass it to readData to take at most dataSize bytes.
 */
package com.norbetor.android.data;

import com.norbetor.android.utils.FMLog;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

class ThemeReader {

	public ThemeReader(DataInputStream inputStream) {
		this.input = inputStream;
	}

	DataInputStream input;

	public int readInt() throws IOException {
		return input.readInt();
	}

	public ThemeHeader readHeader() throws Exception {
		ThemeHeader header;
		// The header is a 4-byte big-endian length followed by that many bytes of JSON, decoded
		// with the platform default charset.
		int headerSize = input.readInt();
		byte[] headerbyte = new byte[headerSize];
		input.readFully(headerbyte, 0, headerSize);
		String headerJson = new String(headerbyte);
		FMLog.i("Header: ", headerJson);
		header = new Gson().fromJson(headerJson, ThemeHeader.class);
		return header;
	}

	public byte[] readData(ThemeHeader header) throws IOException {
		byte[] body = null;
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[512];
		long dataSize = header.dataSize;
		int requestedSize = (int) Math.min(dataSize, buffer.length);
		int moreDataSize = 0;
		// Each read takes at most 512 bytes and never goes past dataSize; for example, 1200 bytes
		// arrive as 512, 512 and 176. With dataSize 0, a zero-length read breaks out at once and
		// returns an empty array. If the stream ends early, fewer bytes are returned.
		while ((moreDataSize = input.read(buffer, 0, requestedSize)) != -1) {
			data.write(buffer, 0, moreDataSize);
			dataSize -= moreDataSize;
			requestedSize = (int) Math.min(dataSize, buffer.length);
			if (dataSize < 1)
				break;
		}
		body = data.toByteArray();
		data.close();
		data = null;
		return body;
	}
}
