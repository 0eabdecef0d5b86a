/*
 * Loads subtitle files into CaptionPo records. parseFile scans lines until one looks like an ASS
 * dialogue timing or an arrow-style timing line, then hands the path to loadAssFile or
 * loadSrtFile. Each loader reopens the file with the given charset and builds CaptionPo objects
 * tagged with path2. It saves each one into a Sprinkles Transaction, which is marked successful
 * and finished in its finally block. Start and end times are parsed as Time values in "h:mm:ss.ms"
 * form, and line breaks in the text become "<br />".
 */
package com.cyvolio.player.caption.subtitleFile;

import com.alnolia.logging.Log;
import com.cyvolio.player.caption.data.CaptionPo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

import se.emilsjolander.sprinkles.Transaction;

public class FormatASS implements TimedTextFileFormat {

    /**
     * Builds one caption from the comma-split fields of a Dialogue line. dialogueFormat holds the
     * column names from the section's Format line, so Start and End are found by name, not by a
     * fixed position.
     */
    private CaptionPo parseCaption(String[] parts, String[] dialogueFormat,
			float speed, String path) {
		CaptionPo subString = new CaptionPo(path);

		// The text is always taken from index 9, the tenth field. Brace override blocks are
		// removed, and both real newlines and the literal \N become "<br />".
		subString.content = parts[9]					//	去除括号：  {\p1}m {\p0}m{\p1}m {\p0}
				.replaceAll("\\{.*?\\}", "")
				.replace("\n", "<br />")
				.replace("\\N", "<br />");


        
        // Columns are matched by trimmed, case-insensitive name. If the format has no Start or End
        // column, that Time stays unset.
        for(int i = 0; i < dialogueFormat.length; i++){
        	
        	Log.debug("tag", "dialogueFormat="+dialogueFormat[i].trim());
        	
        	if(dialogueFormat[i].trim().equalsIgnoreCase("Style")){
        		continue;
        	}else if(dialogueFormat[i].trim().equalsIgnoreCase("Start")){
        		Log.debug("load", "start line[i]="+parts[i]);
        		subString.start = new Time("h:mm:ss.ms", parts[i].trim());
        	}else if(dialogueFormat[i].trim().equalsIgnoreCase("End")){
        		Log.debug("load", "end line[i]="+parts[i]);
        		subString.end = new Time("h:mm:ss.ms", parts[i].trim());
        	}
        }
        
		// speed is a percentage, and 100 leaves times unchanged. At 200, a start of 4000 ms
		// becomes 4000 / 2.0 = 2000 ms, so playback runs twice as fast.
		if(speed != 100f){
			subString.start.milliseconds = (int) (subString.start.milliseconds / (speed / 100f));
			subString.end.milliseconds = (int) (subString.end.milliseconds / (speed / 100f));
		}

		return subString;
	}
	
	@Override
	public boolean parseFile(String path, String charset, String path2) {
		InputStream is = null;
		InputStreamReader isr = null;
		boolean bRet = false;
		
		try {
            // The first pattern matches lines like "Dialogue: 0,0:00:01.00,0:00:02.50". The second
            // matches "0:00:01.50 --> 0:00:03.20". The "." in both matches any character.
            Pattern assPattern1 = Pattern.compile("Dialogue:[\\s]*[\\d]+,(\\d:\\d{2}:\\d{2}.\\d{2},\\d:\\d{2}:\\d{2}.\\d{2})");                
            Pattern assPattern2 = Pattern.compile("\\d:\\d{2}:\\d{2}.\\d{2}[\\s]*-->[\\s]*\\d:\\d{2}:\\d{2}.\\d{2}");  
			
            
            String line;            
        	File f = new File(path);
            is = new FileInputStream(f);
            isr = new InputStreamReader(is, charset);
            BufferedReader br = new BufferedReader(isr);    
            // Only the first matching line decides the loader. If no line matches, the result
            // stays false.
            while((line = readTrimmedLine(br)) != null){
            	if(assPattern1.matcher(line).find()){
            		// The loader opens the file again from the start, so this reader is used only
            		// for detection.
            		bRet = loadAssFile(path, charset, path2);
            		break;
            	}
            	else if(assPattern2.matcher(line).find()){
            		bRet = loadSrtFile(path, charset, path2);
            		break;
            	}
            }
            
		} catch (FileNotFoundException e) {
			Log.debug(e);
		} catch (UnsupportedEncodingException e) {
			Log.debug(e);
		} finally {
			try {
				
				if (is != null)
					is.close();
				if(isr != null)
					isr.close();
			} catch (IOException e) {
				Log.debug(e);
			}
		}
		return bRet;

	}
	
	/**
	 * 加载ass文件
	 * @param path
	 * @param charset
	 * @return
	 */
	public boolean loadAssFile(String path, String charset, String path2 ){
		File f = new File(path);		
		InputStream is = null;
		InputStreamReader isr = null;
		Transaction t = new Transaction();
		try {
			is = new FileInputStream(f);
			CaptionPo subString = new CaptionPo(path2);
			isr = new InputStreamReader(is, charset);
			BufferedReader br = new BufferedReader(isr);
			String line = readTrimmedLine(br);
			int lineNum = 1;
			boolean has19 = false;
			// Each section branch reads until the next "[" header and leaves that header in line.
			// The continue below then examines it without reading further.
			while (line != null) {
				if (line.startsWith("[")) {
					if (line.equalsIgnoreCase("[Script info]")) {
						//	处理【Script Info】     
						lineNum++;
						line = readTrimmedLine(br);
						// Script info entries are skipped. If the file ends inside this section,
						// line becomes null and the NullPointerException makes the method return
						// false.
						while (!line.startsWith("[")) { //处理Title~Collisions  12个字段
							lineNum++;
							line = readTrimmedLine(br);
						}
					} else if (line.equalsIgnoreCase("[v4 Styles]") ||
							line.equalsIgnoreCase("[v4 Styles+]") ||
							line.equalsIgnoreCase("[v4+ Styles]")) {		//	处理【StylesV4】

						if(line.contains("+")){
							if(!has19 ){
								has19 = true;
							}
						}

						String styleFormat;
						lineNum++;
						line = readTrimmedLine(br);
						if (!line.startsWith("Format:")) { //处理Format: Name,~Margin_V(Only V4S+s)
							while (!line.startsWith("Format:")) {
								lineNum++;
								line = readTrimmedLine(br);
							}
						}
						// This keeps the text between the first and second colon, which is the
						// comma-separated list of field names.
						styleFormat = line.split(":")[1].trim();
						String[] styleFormatArray = styleFormat.split(",");
						lineNum++;
						line = readTrimmedLine(br);
						// Style lines are read past without being stored.
						while (!line.startsWith("[")) { //处理Style: ~Marged_V(Only V4S + s)
							if (line.startsWith("Style:")) {
							}
							lineNum++;
							line = readTrimmedLine(br);
						}
					}  else if (line.trim().equalsIgnoreCase("[Events]")) {
						//	处理【Events】
						String eventFormat;
						// register dialogue syntax
						lineNum++;
						line = readTrimmedLine(br);
						if (!line.startsWith("Format:")) { //处理Format: Layer, ~Effect, Text(Only V4 + s)
							while (!line.startsWith("Format:")) {
								lineNum++;
								line = readTrimmedLine(br);
							}
						}
						eventFormat = line.split(":")[1].trim();
						String[] eventFormatArray = eventFormat.split(",");

						lineNum++;
						line = readTrimmedLine(br);
						// The events usually end the file: its end ends them too.
						while (line != null && !line.startsWith("[")) { //处理Dialogue: ~ Text
							if (line.startsWith("Dialogue:")) {

								// The limit of 2 removes only the "Dialogue" prefix, so colons
								// inside the times stay. The limit of 10 keeps commas inside the
								// text. For example, "0,0:00:01.00,0:00:02.50,Default,,0,0,0,,Hi,
								// there" yields "Hi, there" at index 9.
								line = line.split(":", 2)[1];
								String[] dialogueData = line.trim().split(",", 10);
								subString = parseCaption(dialogueData, eventFormatArray,
										100.0f, path2);
								
								int startCheck = subString.start.milliseconds;


								Log.debug("tag", "caption="+subString.toString());
								// Each caption joins the same transaction, which is committed only
								// in finally.
								subString.save(t);
							}
							lineNum++;
							line = readTrimmedLine(br);
						}

					} else if (line.trim().equalsIgnoreCase("[Fonts]") ||
									line.trim().equalsIgnoreCase("[Graphics]")) {
								// skip to next line
								line = readTrimmedLine(br);

					} else {
								// unknown section: skip to next line
								line = readTrimmedLine(br);
					}

					// This skips the line read at the bottom of the loop, which would otherwise
					// drop the section header just reached.
					continue;
				}
				line = readTrimmedLine(br);
				lineNum++;
			}
			
		} catch (NullPointerException e) {
			// Returning false here still runs finally, which commits any captions already saved.
			Log.debug(e);
			return false;
		} catch (FileNotFoundException e) {
			Log.debug(e);
			return false;
		} catch (UnsupportedEncodingException e) {
			Log.debug(e);
			return false;
		} finally {
			try {

				if (is != null)
					is.close();
				if (isr != null)
					isr.close();
				
				//结束事务
				t.setSuccessful(true);
				// The transaction is finished as successful even when an exception led to a false
				// result.
				t.finish();
			} catch (IOException e) {
				Log.debug(e);
			}
		}
		return true;
	}

	/**
	 * Returns the line with surrounding whitespace trimmed. It returns null at end of stream and
	 * also after an IOException, so callers treat a read error like the end of the file.
	 */
	private String readTrimmedLine(BufferedReader br) {
		String s = null;
		try{
			s = br.readLine();
			if(s != null)
				s=s.trim();
		}catch(IOException e){
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * 加载srt文件
	 * @param path
	 * @param charset
	 */
	public boolean loadSrtFile(String path, String charset, String path2) {
		InputStream is = null;
		Transaction t = new Transaction();
		boolean bRet = true;
		
		try{	
			File f = new File(path);
			is = new FileInputStream(f);
			
			CaptionPo subString = new CaptionPo(path2);
			
			InputStreamReader isr = new InputStreamReader(is, charset);
			BufferedReader br = new BufferedReader(isr);
			
			// The loader expects blocks of an index line, a timing line, and one or more text
			// lines, ended by a blank line.
			String line = br.readLine().trim();
			
			while (line != null) {
				
				if(line.trim().length() <= 0) {
					line = br.readLine();
					continue;
				}
				
				//时间
				String distanceTime = br.readLine().trim();
				
				//内容
				String content = br.readLine().trim();

				// The timing line must start and end with ten-character times. For example,
				// "0:00:01.50 --> 0:00:03.20" gives "0:00:01.50" and "0:00:03.20".
				String startTime = distanceTime.substring(0,10);
				String endTime = distanceTime.substring(
						distanceTime.length() - 10, distanceTime.length());

				subString.start = new Time("h:mm:ss.ms", startTime);
				subString.end = new Time("h:mm:ss.ms", endTime);
				
				String addContent = "";
				
				// Every non-blank text line gets its own trailing "<br />". The loop stops at the
				// first blank line or at end of file.
				while(content.length() > 0){
					addContent += content + "<br />";
					content = br.readLine();
					
					if(content == null){
						break;
					}else{
						content = content.trim();
					}
				}
				
				subString.content = addContent.replace("\\N", "<br />");
				subString.save(t);

				while((content != null) && (content.length() > 0) ){
					content = br.readLine().trim();
				}
				
				//保存完成后重新初始化实例
				subString = new CaptionPo(path2);
				
				// This reads the next block's index line. Null ends the loop normally.
				line = br.readLine();
			}//end of while
		}catch(UnsupportedEncodingException e){
			Log.debug(e);
			return false;
		} catch (Exception e) {
			// A file that ends mid-block makes trim() throw on null, and that is caught here as a
			// failure.
			Log.debug(e);
			return false;
		} finally {
			try {
				if (is != null)
					is.close();
				
				//结束事务
				t.setSuccessful(true);
				t.finish();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return bRet;
	}
}
