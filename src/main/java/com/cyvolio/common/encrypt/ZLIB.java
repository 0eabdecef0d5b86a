/*
 * Wraps java.util.zip for zlib-format compression and decompression, on byte arrays and on
 * streams. The array methods return their input unchanged when the codec throws, so a failure
 * gives back bytes of the same type as a result.
 */
package com.cyvolio.common.encrypt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class ZLIB {
	public static byte[] encrypt(byte[] data) {
		Deflater compresser = new Deflater();
		compresser.reset();
		compresser.setInput(data);
		compresser.finish();
		// Output is collected 1024 bytes at a time until finished() reports that everything after
		// finish() has been written out.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);

		try {
			byte[] buf = new byte[1024];
			while (!compresser.finished()) {
				int i = compresser.deflate(buf);
				bos.write(buf, 0, i);
			}
			data = bos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// end() frees the native zlib state; the catch above does not rethrow, so this runs after
		// failures too.
		compresser.end();
		return data;
	}
	
	/**
	 * Writes the compressed form into os and finishes the deflate stream but does not close os,
	 * which stays with the caller.
	 */
	public static void encrypt(byte[] data, OutputStream os) {
		DeflaterOutputStream dos = new DeflaterOutputStream(os);
		
		try {
			dos.write(data, 0, data.length);
			dos.finish();
			dos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static byte[] decrypt(byte[] data) {
		Inflater decompresser = new Inflater();
		decompresser.reset();
		decompresser.setInput(data);

		ByteArrayOutputStream o = new ByteArrayOutputStream(data.length);
		try {
			byte[] buf = new byte[1024];
			// An input that never reaches the end of the stream keeps inflate returning 0, so this
			// loop treats it as a failure.
			while (!decompresser.finished()) {
				int i = decompresser.inflate(buf);
				if (i == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
					throw new DataFormatException("incomplete zlib data");
				}
				o.write(buf, 0, i);
			}
			// On a DataFormatException, from inflate or from the check above, data keeps the
			// compressed input and that is what is returned.
			data = o.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				o.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		decompresser.end();
		return data;
	}
	
	public static byte[] decrypt(InputStream is) {
		InflaterInputStream iis = new InflaterInputStream(is);
		ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
		
		int len = 1024;
		byte[] buffer = new byte[1024];
		
		try {
			// Reading stops at end of stream (-1) or a zero-length read; an IOException returns
			// whatever was decompressed so far.
			while(0 < (len = iis.read(buffer, 0, len))) {
				baos.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return baos.toByteArray();
	}
}
