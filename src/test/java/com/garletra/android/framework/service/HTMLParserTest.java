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

    /**
     * A refused text leaves the parser fit for the next one, text that is neither markup nor
     * Base64 is refused, and a style may not load a remote background however it is written.
     */
    @Test
    public void eachTextIsJudgedOnItsOwnAndRemoteBackgroundsAreRefused() throws Exception {
        String[] tags = {"html", "body", "p", "text"};
        HTMLParser transaction = new HTMLParser(tags, null);
        assertNull(transaction.parseData("<script>x()</script>"));
        assertNotNull(transaction.parseData("<p>Pay</p>"));
        assertNull(transaction.parseData("Pay 10 EUR today"));

        HTMLParser customUi = new HTMLParser(tags, new String[] {"style"});
        assertNotNull(customUi.parseData("<p style=\"Background : #fff\">Pay</p>"));
        assertNull(customUi.parseData("<p style=\"BACKGROUND : #fff url('https://rp.example/a.png')\">Pay</p>"));
    }
}
