/*
 * Checks that CableBoxApplication reports the program tuned on a local box server and changes that
 * server's channel. Polling is driven by idling Robolectric's main looper. setUp points the remote
 * at the server's HTTP port through a system property and clears the static message map so no
 * state carries over between tests. It then builds the application for a TV and a receiver that
 * uses the server's serial number. The poll helper compares the server's tuned-program request
 * count before and after an idle to tell whether a poll happened.
 */
package com.garralia.vue.contentcatalog.media;

import android.os.Looper;

import com.garralia.vue.devicecontrol.device.CastableDevice;
import com.garralia.vue.devicecontrol.device.DirecTVUPNPDevice;
import com.garralia.vue.devicecontrol.remote.directv.DirecTVRemote;
import com.garralia.vue.model.DataTestSupport;
import com.garralia.vue.stubs.cablebox.CableBoxStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.Inet4Address;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A cable box shown as the TV's cast application: the tuned program, polled from the box
 * stand-in, and the channel set from the app.
 */
@RunWith(RobolectricTestRunner.class)
public class CableBoxApplicationTest {

    private CableBoxStandIn boxes;
    private CableBoxApplication application;

    @Before
    public void setUp() throws Exception {
        boxes = new CableBoxStandIn(0, 0);
        // Set before the application is built, so the remote it uses reaches this server's port.
        System.setProperty(DirecTVRemote.PORT_PROPERTY, String.valueOf(boxes.getHttpPort()));
        // mLastMessageMap is static, so it is cleared to keep one test's last messages out of the
        // next.
        CableBoxApplication.mLastMessageMap.clear();
        DirecTVUPNPDevice receiver = new DirecTVUPNPDevice();
        receiver.setIpAddress((Inet4Address) Inet4Address.getByName("127.0.0.1"));
        // Copies the serial number from the server's receiver, so the application names that
        // receiver.
        receiver.setSerialNumber(boxes.receiver.serialNumber);
        receiver.setFriendlyName("Living Room");
        CastableDevice tv = new CastableDevice();
        tv.setSerialNumber("TV1");
        application = new CableBoxApplication(tv, receiver);
    }

    @After
    public void tearDown() {
        // Leaves the application before stopping the server it polls.
        application.leave();
        boxes.stop();
    }

    @Test
    public void showsTheTunedProgramAndSetsTheChannel() throws Exception {
        // The application name is the receiver's friendly name and is known before join.
        assertEquals("Living Room", application.getApplicationName());
        application.join();
        // After join, a poll must happen within 5 seconds of looper time.
        assertTrue(poll(5));
        assertEquals("Evening News", application.getContentTitle());
        // 2 equals MediaStatus.PLAYER_STATE_PLAYING, reported while a program is tuned.
        assertEquals(2, application.getPlayerState());

        // The channel change reaches the server asynchronously, hence the await on its channel; a
        // poll within the next 15 seconds brings the new title.
        application.setCurrentChannel(702);
        DataTestSupport.await(() -> "702".equals(boxes.receiver.getChannel()));
        assertTrue(poll(15));
        assertEquals("Classic Movie", application.getContentTitle());
    }

    @Test
    public void aBoxThatCannotTellItsProgramIsAskedAgainOneThatRefusesIsNot() throws Exception {
        // With status 501 the first answer fails but polling goes on: after the code returns to
        // 200, the next poll still happens and yields the title.
        boxes.setRefusalCode(501);
        application.join();
        assertTrue(poll(5));
        boxes.setRefusalCode(200);
        assertTrue(poll(5));
        assertEquals("Evening News", application.getContentTitle());

        // With 403 one more poll happens, then none within 60 seconds, and the player state is
        // left as it was.
        boxes.setRefusalCode(403);
        assertTrue(poll(15));
        assertFalse(poll(60));
        assertEquals(2, application.getPlayerState());
    }

    /**
     * Lets the main looper run for the given seconds, then waits for the box to be asked for its
     * program and for the answer to be handled.
     *
     * @return whether the box was asked
     */
    private boolean poll(int seconds) throws InterruptedException {
        // Baseline count, so only requests made during this call count.
        int asked = boxes.getTunedRequests();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // Up to 100 waits of 20 ms, about 2 seconds, because the request may arrive after idleFor
        // returns.
        for (int i = 0; i < 100 && boxes.getTunedRequests() == asked; i++) {
            Thread.sleep(20);
        }
        // Extra 300 ms for the answer to be handled after the request is counted.
        Thread.sleep(300);
        return boxes.getTunedRequests() > asked;
    }
}
