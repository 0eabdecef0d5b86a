/*
 * Pull-parses the XML. Each <p> opens a CaptionPo from its begin and end or dur attributes, and
 * its text events and <br/> tags collect into one string. That string is cleaned and saved when
 * the </p> closes. All rows share one Transaction, and a parse or read error commits nothing.
 */
package com.cyvolio.player.caption.subtitleFile;

import android.util.Xml;

import com.alnolia.logging.Log;
import com.cyvolio.player.caption.data.CaptionPo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import se.emilsjolander.sprinkles.Transaction;

/**
 * Timed Text (.xml): each &lt;p&gt; with begin and end (or dur) is a line; &lt;br/&gt; breaks it.
 * Times are clock times ("hh:mm:ss.fff") or offsets ("1.5s", "1500ms"). A paragraph whose times
 * cannot be read is skipped.
 */
public class FormatTTML implements TimedTextFileFormat {

    @Override
    public boolean parseFile(String path, String charset, String scid) {
        byte[] bytes = new ReadUnknowCodeTxt().read(path);
        if (bytes.length == 0) {
            return false;
        }
        Transaction t = new Transaction();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new ByteArrayInputStream(bytes), charset);
            CaptionPo caption = null;
            StringBuilder text = new StringBuilder();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "p".equals(parser.getName())) {
                    // A paragraph whose times cannot be read leaves caption null, so its text is
                    // ignored until the next <p>.
                    caption = readTimes(parser, scid);
                    text.setLength(0);
                } else if (event == XmlPullParser.START_TAG && "br".equals(parser.getName())) {
                    // A break is buffered even outside a readable paragraph, but the next <p>
                    // clears it.
                    text.append("<br />");
                } else if (event == XmlPullParser.TEXT && caption != null) {
                    // Text inside nested elements such as <span> also arrives here, so it joins
                    // the line.
                    text.append(parser.getText());
                } else if (event == XmlPullParser.END_TAG && "p".equals(parser.getName()) && caption != null) {
                    // Whitespace runs collapse to one space, and spaces around breaks are removed:
                    // "Hello\n  <br /> world" becomes "Hello<br />world".
                    caption.content = text.toString().replaceAll("\\s+", " ").replaceAll(" ?<br /> ?", "<br />").trim();
                    caption.save(t);
                    caption = null;
                }
            }
            t.setSuccessful(true);
        } catch (XmlPullParserException e) {
            Log.error(e);
        } catch (IOException e) {
            Log.error(e);
        } finally {
            t.finish();
        }
        return t.isSuccessful();
    }

    private CaptionPo readTimes(XmlPullParser parser, String scid) {
        try {
            CaptionPo caption = new CaptionPo(scid);
            // A missing begin passes null to time(), which throws. The paragraph is then skipped.
            caption.start = time(parser.getAttributeValue(null, "begin"));
            String end = parser.getAttributeValue(null, "end");
            caption.end = end != null ? time(end) : time(parser.getAttributeValue(null, "dur"));
            if (end == null) {
                // dur is relative, so the end is begin plus dur: begin "1.5s" with dur "2s" ends
                // at 3500 ms.
                caption.end.milliseconds += caption.start.milliseconds;
            }
            return caption;
        } catch (RuntimeException e) {
            Log.debug("skipped subtitle time at line " + parser.getLineNumber());
            return null;
        }
    }

    private Time time(String value) {
        // "ms" must be checked first, since a value ending in "ms" also ends in "s". "1500ms" and
        // "1.5s" both give 1500.
        if (value.endsWith("ms") || value.endsWith("s")) {
            boolean millis = value.endsWith("ms");
            // A zero clock time only creates the object. Its milliseconds are overwritten on the
            // next lines.
            Time time = new Time("hh:mm:ss.ms", "0:0:0");
            double number = Double.parseDouble(value.substring(0, value.length() - (millis ? 2 : 1)));
            time.milliseconds = (int) (millis ? number : number * 1000);
            return time;
        }
        return new Time("hh:mm:ss.ms", value);
    }
}
