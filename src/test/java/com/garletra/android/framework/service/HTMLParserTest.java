package com.garletra.android.framework.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.garletra.android.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class HTMLParserTest {

    /**
     * Each parser checks against its own lists: attributes allowed to an earlier parser (CustomUI)
     * are not allowed to a later one that allows none (transaction text).
     */
    @Test
    public void aParserKeepsToItsOwnWhitelists() throws Exception {
        String[] tags = {"html", "body", "p", "text"};
        assertNotNull(new HTMLParser(tags, new String[] {"align"}).parseData("<p align=\"center\">Pay</p>"));

        assertNull(new HTMLParser(tags, null).parseData("<p align=\"center\">Pay</p>"));
        assertNotNull(new HTMLParser(tags, null).parseData("<p>Pay</p>"));
        assertNull(new HTMLParser(tags, null).parseData("<script>x()</script>"));
    }
}
