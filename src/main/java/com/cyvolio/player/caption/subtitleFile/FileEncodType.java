/*
 * Guesses a file's text encoding from a byte order mark at its start, so a caller can choose a
 * charset before reading subtitle text. Only the first three bytes are read, and any failure is
 * logged rather than thrown.
 */
package com.cyvolio.player.caption.subtitleFile;

import com.alnolia.logging.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public class FileEncodType {
	 
	/**
	 * 文件编码
	 * @param f
	 * @return 编码名称，无法识别时为GBK
	 */
	public String detectEncoding(File f) {
	    // Returned for an empty file, for a file with no recognized mark, or when opening or
	    // reading fails.
	    String charset = "GBK";
	    byte[] first3Bytes = new byte[3];
	    BufferedInputStream bis = null;
	    try {
	        bis = new BufferedInputStream(new FileInputStream(f));
	        bis.mark(0); // mark the start of the stream
	        int byteNumForEncode = 3;
	        // Two bytes are enough for the UTF-16 marks, but the UTF-8 mark needs all three.
	        int read = bis.read(first3Bytes, 0, byteNumForEncode);
	        Log.debug("字节大小："+read);
	        if (read == -1) {
	            return charset;
	        } else if (first3Bytes[0] == (byte) 0xFF && first3Bytes[1] == (byte) 0xFE) {
	            charset = "UTF-16LE";
	        } else if (first3Bytes[0] == (byte) 0xFE && first3Bytes[1] == (byte) 0xFF) {
	            charset = "UTF-16BE";
	        } else if (first3Bytes[0] == (byte) 0xEF && first3Bytes[1] == (byte) 0xBB
	                && first3Bytes[2] == (byte) 0xBF) {
	            charset = "UTF-8";
	        }
	        bis.reset(); // return to the marked start
	        bis.close();
	    }  catch (Exception e) {
	    	Log.error(e);
	    } finally {
	        try {
	            if (bis != null)
	                bis.close();
	        } catch (Exception e) {
	        	Log.error(e);
	        }
	    }
	    return charset;
	}
}
