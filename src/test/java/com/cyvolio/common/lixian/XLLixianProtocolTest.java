/*
 * Checks the binary packets of the offline space at byte level and one refused request end to end.
 * A packet is written with XLOutputStream into the body of an XLBinaryPackage and compared whole
 * with the expected bytes, and a reply is decoded and its body read back with XLInputStream. The
 * second test goes through XLLixianUtil with a session the sign-in never gave and waits on the
 * listener for the error the server returns.
 */
package com.cyvolio.common.lixian;

import static com.alnolia.pad.business.startup.StartupActivityTest.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alnolia.pad.AppTestRunner;
import com.alnolia.pad.KankanPadApplication;
import com.cyvolio.common.lixian.base.XLBinaryPackage;
import com.cyvolio.common.lixian.base.XLInputStream;
import com.cyvolio.common.lixian.base.XLOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The offline-space packets as bytes on the wire, and a refused request's error. */
@RunWith(AppTestRunner.class)
public class XLLixianProtocolTest {

    /**
     * Sets up the application's services before each test, ahead of any protocol call.
     */
    @Before
    public void start() {
        ((KankanPadApplication) RuntimeEnvironment.getApplication()).initServices();
    }

    @Test
    public void aPacketIsItsCommandAndLengthThenItsBodyAllLittleEndian() throws Exception {
        XLOutputStream out = new XLOutputStream();
        out.writeString("ab");
        out.writeInt64(30017L);
        out.writeByte(3);
        // The command number is given to the constructor, and the body is added afterwards.
        XLBinaryPackage request = new XLBinaryPackage((short) 15);
        request.putBody(out.toByteArray());
        // The whole array is compared at once, so any change to a field's order, width or byte
        // order fails here.
        assertArrayEquals(new byte[] {15, 0, 15, 0, 0, 0, 2, 0, 0, 0, 'a', 'b', 0x41, 0x75, 0, 0, 0, 0, 0, 0, 3},
                request.encodeToBytes());

        // An answer: command 143, then an int32 of -2 and a list of one item of two bytes.
        byte[] answer = {(byte) 0x8f, 0, 14, 0, 0, 0, (byte) 0xfe, (byte) 0xff, (byte) 0xff, (byte) 0xff,
                1, 0, 0, 0, 2, 0, 0, 0, 7, 0};
        XLBinaryPackage reply = new XLBinaryPackage();
        assertTrue(reply.decodeFromBytes(answer));
        // Header values are read back by name, not by offset.
        assertEquals("143", reply.getHeader().getHeader("header_cmdid").toString());
        XLInputStream in = new XLInputStream(reply.getBody());
        assertEquals(-2, in.readInt32());
        // readList yields one sub-stream for each item, and each one is read on its own.
        List<XLInputStream> items = in.readList();
        assertEquals(1, items.size());
        assertEquals(7, items.get(0).readInt16());

        // A packet whose body is shorter than its header says is not one.
        assertFalse(new XLBinaryPackage().decodeFromBytes(Arrays.copyOf(answer, answer.length - 1)));
    }

    @Test
    public void aSessionTheSignInDidNotGiveGetsTheServersErrorInTheListener() throws Exception {
        XLLX_INITDATA user = new XLLX_INITDATA();
        user.userId = 30017;
        user.userSessionId = "not-given";
        user.userJumpKey = "not-given";
        // init accepts the made-up session; the error shows only once a request is sent.
        assertTrue(XLLixianUtil.getInstance().init(RuntimeEnvironment.getApplication(), user));
        // A one-element array lets the anonymous listener store a value, and Integer.MIN_VALUE
        // marks that no answer has come yet.
        final int[] error = {Integer.MIN_VALUE};
        XLLixianUtil.getInstance().obtainLixianTasks(0, true, 0, 30, null, new XLLixianListener() {
            @Override
            public boolean OnObtainLixianTasks(int errCode, String errMsg, int reqId, XLLixianTask[] tasks, int total,
                    Object userData) {
                error[0] = errCode;
                return false;
            }
        });
        // Waits up to 30 times 100 ms for the listener, stopping at the first answer.
        for (int i = 0; i < 30 && error[0] == Integer.MIN_VALUE; i++) {
            idle(100);
        }
        // The listener receives the server's own error code, not a general failure.
        assertEquals(2, error[0]);
    }
}
