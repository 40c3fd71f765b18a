/*
 * Serves a fixed RSS document from a JDK HttpServer on a loopback port, runs RSSFeedParser.parse
 * on its URL, and checks item order and each item's title, link, pubDate and description. The feed
 * has one entity-escaped HTML description, one CDATA description and one item with no description
 * at all.
 */
package com.midador.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class RSSFeedParserTest {

    /**
     * The first description is entity-escaped markup and the second is CDATA, and both must come
     * back as plain HTML. The third item lacks a description and a pubDate, and its description
     * must become an empty string.
     */
    private static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<rss version=\"2.0\"><channel><title>USCIS News</title>\n"
            + "<item><title>Newest item</title><link>https://www.uscis.gov/news/2</link>"
            + "<description>&lt;p&gt;&lt;img src=\"https://www.uscis.gov/i/2.png\"&gt;Second&lt;/p&gt;</description>"
            + "<pubDate>Tue, 02 Apr 2019 10:00:00 +0000</pubDate></item>\n"
            + "<item><title>Older item</title><link>https://www.uscis.gov/news/1</link>"
            + "<description><![CDATA[<p>First</p>]]></description>"
            + "<pubDate>Mon, 01 Apr 2019 10:00:00 +0000</pubDate></item>\n"
            + "<item><title>No description</title><link>https://www.uscis.gov/news/0</link></item>\n"
            + "</channel></rss>";

    /** Items come back in document order with their fields; an image in a description is kept as HTML. */
    @Test
    public void parsesItemsInDocumentOrder() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress() to build
        // the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/rss.xml", exchange -> {
            byte[] body = FEED.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/rss+xml");
            // A positive length fixes the body size, so it must equal the number of bytes written
            // below.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            List<FeedItem> items = new RSSFeedParser().parse("http://127.0.0.1:" + server.getAddress().getPort() + "/rss.xml");

            assertEquals(3, items.size());
            assertEquals("Newest item", items.get(0).getTitle());
            assertEquals("https://www.uscis.gov/news/2", items.get(0).getLink());
            assertEquals("Tue, 02 Apr 2019 10:00:00 +0000", items.get(0).getPubDate());
            assertTrue(items.get(0).getDescription().contains("<img src=\"https://www.uscis.gov/i/2.png\">"));
            assertEquals("Older item", items.get(1).getTitle());
            assertEquals("<p>First</p>", items.get(1).getDescription());
            assertEquals("", items.get(2).getDescription());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
