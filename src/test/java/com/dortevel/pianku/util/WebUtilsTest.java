/*
 * Checks WebUtils.replaceHost once TestEnv.start has set the site, e.g. /play/13-1-2.html on the
 * old host becomes TestEnv.site.url() + /play/13-1-2.html.
 */
package com.dortevel.pianku.util;

import com.dortevel.pianku.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class WebUtilsTest {

    /** A stored link on the site's old host (a bare host too) moves to the current base URL; other links and blanks stay. */
    @Test
    public void replaceHostSwapsOnlyTheSiteHost() throws IOException {
        TestEnv.start();
        assertEquals(TestEnv.site.url() + "/play/13-1-2.html", WebUtils.replaceHost("https://www.pianku.li/play/13-1-2.html"));
        assertEquals(TestEnv.site.url(), WebUtils.replaceHost("https://www.pianku.li"));
        assertEquals("http://example.org/play/1.html", WebUtils.replaceHost("http://example.org/play/1.html"));
        // A blank comes back as given, not trimmed, and null stays null.
        assertEquals(" ", WebUtils.replaceHost(" "));
        assertNull(WebUtils.replaceHost(null));
    }
}
