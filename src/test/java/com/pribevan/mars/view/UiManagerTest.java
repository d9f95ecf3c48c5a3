/*
 * Robolectric tests of UiManager's screen stack, each on a freshly started host. They check,
 * through the Screens helpers, which screen is current, which views show, and how many screens the
 * main layout holds. One test walks through going back, reopening a kept screen, reopening one
 * already open, and an unknown id. The other calls openFrame from a worker thread.
 */
package com.pribevan.mars.view;

import android.view.View;

import com.pribevan.mars.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import marsagent.MarsAgentServer;

import static com.pribevan.mars.view.Screens.*;
import static org.junit.Assert.*;

/** UiManager's stack of screens: back, reuse of a kept screen, unknown ids, calls from other threads. */
@RunWith(RobolectricTestRunner.class)
public class UiManagerTest {
    private MarsAgentServer server;

    @Before
    public void setUp() throws Exception {
        server = start();
    }

    @After
    public void tearDown() throws Exception {
        stop(server);
    }

    private static int current() {
        return UiManager.getInstance().getCurrentViewId();
    }

    @Test
    public void screensStackAndAKeptScreenComesBackAsItWas() {
        open(111);
        View userCenter = top();
        open(121);
        View management = top();
        // Opening 121 hides the user center as GONE rather than removing it, which is why back can
        // show it again unchanged.
        assertEquals(View.GONE, userCenter.getVisibility());
        click(R.id.btnBack);
        assertEquals(111, current());
        assertEquals(View.VISIBLE, userCenter.getVisibility());
        open(121);
        assertSame(management, top());              // kept when closed, reused
        open(111);                                  // open already: it comes back, 121 above it closes
        assertEquals(1, screens());
        assertEquals(111, current());
        // An id with no screen changes nothing: 111 stays current.
        UiManager.getInstance().openFrame(555);
        idle();
        assertEquals(111, current());
        UiManager.getInstance().closeAllPages();
        idle();
        assertEquals(0, screens());
    }

    @Test
    public void aCallFromAWorkerThreadIsPostedToTheUiThread() throws Exception {
        Thread worker = new Thread(() -> UiManager.getInstance().openFrame(119));
        worker.start();
        worker.join();
        // Nothing shows until the main looper runs the posted call, so the count is 0 after join
        // and 119 is current after idle.
        assertEquals(0, screens());
        idle();
        assertEquals(119, current());
    }
}
