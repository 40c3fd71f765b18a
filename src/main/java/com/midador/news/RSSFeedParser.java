package com.midador.news;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads an RSS 2.0 feed: each item's title, link, description and publication date, in the order
 * of the document.
 */
public class RSSFeedParser {

    public RSSFeedParser() {
    }

    /**
     * Fetches the feed at url over HTTPS, following redirects. Throws on a network or HTTP error.
     */
    public ArrayList<FeedItem> parse(String url) throws IOException {
        Document document = Jsoup.connect(url).ignoreContentType(true).parser(Parser.xmlParser()).get();
        ArrayList<FeedItem> items = new ArrayList<>();
        for (Element item : document.select("item")) {
            items.add(new FeedItem(text(item, "title"), text(item, "link"), text(item, "description"), text(item, "pubDate")));
        }
        return items;
    }

    private static String text(Element item, String tag) {
        Element child = item.selectFirst(tag);
        return child == null ? "" : child.text();
    }
}
