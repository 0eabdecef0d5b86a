/*
 * Checks the TTML, SCC and STL subtitle parsers, the encoding detection for text files, and the
 * lookup of the caption line shown at a given time. Each parser test uses write to put bytes in a
 * temp file and calls parseFile with a scid as the third argument. It then reads the stored
 * caption rows for that scid back through rows and compares their printed form, so parsing has to
 * have stored its rows before rows is called. The encoding test puts files with and without a byte
 * order mark to FileEncodType and ReadUnknowCodeTxt, and the lookup test calls
 * CaptionView.findLine on a list built by hand.
 */
package com.cyvolio.player.caption.subtitleFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alnolia.pad.AppTestRunner;
import com.alnolia.pad.KankanPadApplication;
import com.cyvolio.player.caption.data.CaptionPo;
import com.cyvolio.player.caption.widget.CaptionView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import se.emilsjolander.sprinkles.Query;

/** The subtitle formats that the catalog's files do not cover, the encoding rules, and the lookup. */
@RunWith(AppTestRunner.class)
public class SubtitleFormatsTest {

    /**
     * Runs before each test because the parsers store rows and rows reads them back with a Query,
     * and both need the application's services started; Robolectric gives every test a fresh
     * application, so this has to be repeated each time.
     */
    @Before
    public void start() {
        ((KankanPadApplication) RuntimeEnvironment.getApplication()).initServices();
    }

    @Test
    public void ttmlParagraphsTakeClockTimesOrOffsetsWithADuration() throws Exception {
        // The first paragraph has clock times, giving 1000-2500. The second has a begin that
        // cannot be read and gives no row. The third has an offset begin and a duration, so 3 s
        // plus 1500 ms gives 3000-4500.
        String ttml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><tt xmlns=\"http://www.w3.org/ns/ttml\"><body><div>"
                + "<p begin=\"00:00:01.000\" end=\"00:00:02.500\">一<br/>二</p>"
                + "<p begin=\"later\" end=\"00:00:03.000\">skipped</p>"
                + "<p begin=\"3s\" dur=\"1500ms\">three</p></div></body></tt>";
        // parseFile returns true when it succeeds, and the string "ttml" becomes the scid that
        // rows filters on.
        assertTrue(new FormatTTML().parseFile(write("a.xml", ttml.getBytes(StandardCharsets.UTF_8)), "utf-8", "ttml"));
        // The br element comes back written as <br />, and each row prints as start-end text, as
        // the expected string shows.
        assertEquals("[[1000-2500 一<br />二], [3000-4500 three]]", rows("ttml"));
    }

    @Test
    public void sccPopOnCaptionsShowAtEndOfCaptionAndGoAtErase() throws Exception {
        // The line timed at 1 s both loads and shows its caption, but the text loaded on the 2 s
        // line first appears at 3.5 s, so loading alone does not show it. The line with no
        // timecode adds no row, and the 5 s line closes the second caption.
        String scc = "Scenarist_SCC V1.0\n\n"
                + "00:00:01:00\t9420 9420 94ae 94ae 9452 9452 c8e9 a180 942f 942f\n\n"
                + "00:00:02:00\t9420 94ae 9452 4361 e6dc 9470 c8e9 a180\n\n"
                + "00:00:03:15\t942c 942c 942f\n\n"
                + "no time\t942f\n\n"
                + "00:00:05:00\t942c\n";
        // The file is written as US-ASCII, but it is parsed with "utf-8" like the others.
        assertTrue(new FormatSCC().parseFile(write("a.scc", scc.getBytes(StandardCharsets.US_ASCII)), "utf-8", "scc"));
        // Erased at 3.5 s (15 frames at 29.97), the next shows at once and goes at 5 s.
        assertEquals("[[1000-3500 Hi!], [3500-5000 Café<br />Hi!]]", rows("scc"));
    }

    @Test
    public void stlBlocksJoinUntilTheLastExtensionAndCommentsAreLeftOut() throws Exception {
        // A 1024-byte header is followed by three 128-byte blocks. Only the first 11 header bytes
        // are set and the rest stay zero.
        byte[] file = new byte[1024 + 3 * 128];
        System.arraycopy("850STL25.01".getBytes(StandardCharsets.US_ASCII), 0, file, 0, 11);
        // Times are given as hour, minute, second and frame, so {0, 0, 2, 12} is 2 s plus 12
        // frames. The first two blocks share their times and come back as one row joined with a
        // line break. The third block, with its comment byte set to 1, gives no row.
        block(file, 0, 0x00, 0, new int[] {0, 0, 1, 0}, new int[] {0, 0, 2, 12}, "Hello");
        block(file, 1, 0xff, 0, new int[] {0, 0, 1, 0}, new int[] {0, 0, 2, 12}, "world");
        block(file, 2, 0xff, 1, new int[] {0, 0, 3, 0}, new int[] {0, 0, 4, 0}, "a note");
        assertTrue(new FormatSTL().parseFile(write("a.stl", file), "utf-8", "stl"));
        // 12 frames at 25 a second are 480 ms.
        assertEquals("[[1000-2480 Hello<br />world]]", rows("stl"));
    }

    @Test
    public void aByteOrderMarkNamesTheEncodingAndTextWithoutOneIsReadAsUtf8OrGbk() throws Exception {
        // Each of the first three files begins with a byte order mark, which decides the answer
        // whatever follows it.
        FileEncodType type = new FileEncodType();
        assertEquals("UTF-16LE", type.detectEncoding(new File(write("le", new byte[] {(byte) 0xff, (byte) 0xfe, 0x41}))));
        assertEquals("UTF-16BE", type.detectEncoding(new File(write("be", new byte[] {(byte) 0xfe, (byte) 0xff, 0x41}))));
        assertEquals("UTF-8", type.detectEncoding(new File(write("u8", new byte[] {(byte) 0xef, (byte) 0xbb, (byte) 0xbf}))));
        // This file has no mark and holds GBK-encoded Chinese text, which is reported as GBK.
        assertEquals("GBK", type.detectEncoding(new File(write("none", "夜航".getBytes("GBK")))));

        ReadUnknowCodeTxt reader = new ReadUnknowCodeTxt();
        // isUtf8 tells the UTF-8 bytes of the same two characters apart from their GBK bytes.
        assertTrue(reader.isUtf8(reader.read(write("utf8", "夜航".getBytes(StandardCharsets.UTF_8)))));
        assertFalse(reader.isUtf8(reader.read(write("gbk", "夜航".getBytes("GBK")))));
    }

    @Test
    public void aLineShowsFromItsStartUntilJustBeforeItsEnd() {
        // The two lines touch at 3000. The asserts below show the start is inclusive and the end
        // exclusive: 3000 finds the second line, not the first, and 4000 finds nothing.
        CaptionPo first = line(1000, 3000);
        CaptionPo second = line(3000, 4000);
        List<CaptionPo> lines = Arrays.asList(first, second);
        assertNull(CaptionView.findLine(lines, 999));
        assertEquals(first, CaptionView.findLine(lines, 1000));
        assertEquals(second, CaptionView.findLine(lines, 3000));
        assertNull(CaptionView.findLine(lines, 4000));
    }

    private static CaptionPo line(int start, int end) {
        CaptionPo line = new CaptionPo("lookup");
        line.startTime = start;
        line.endTime = end;
        return line;
    }

    /** A text block: subtitle number, extension block number, comment flag, times, text. */
    private static void block(byte[] file, int index, int extension, int comment, int[] in, int[] out, String text) {
        // Each block starts 128 bytes apart after the 1024-byte header, so block 2 starts at 1280.
        int at = 1024 + index * 128;
        // The text area from offset 16 to the block's end is filled first. The bytes written after
        // this then overwrite the start of that area, and the fill stays past the text.
        Arrays.fill(file, at + 16, at + 128, (byte) 0x8f);
        file[at + 1] = (byte) index;
        file[at + 3] = (byte) extension;
        for (int i = 0; i < 4; i++) {
            file[at + 5 + i] = (byte) in[i];
            file[at + 9 + i] = (byte) out[i];
        }
        file[at + 15] = (byte) comment;
        file[at + 16] = 0x0d;
        System.arraycopy(text.getBytes(StandardCharsets.US_ASCII), 0, file, at + 17, text.length());
        file[at + 17 + text.length()] = (byte) 0x8a;
    }

    private static String write(String name, byte[] bytes) throws IOException {
        // The name becomes the temp file's suffix, so each file keeps its extension, such as .xml
        // or .scc.
        File file = File.createTempFile("subtitle", name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file.getPath();
    }

    private static String rows(String scid) {
        // Rows come back sorted by start_time, so the expected strings list them in time order
        // whatever order the parser stored them in.
        return Query.many(CaptionPo.class, "select * from caption where scid = ? order by start_time", scid).get().asList().toString();
    }
}
