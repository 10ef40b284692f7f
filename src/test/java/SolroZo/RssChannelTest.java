/*
 * Checks how RssChannel writes its image and textinput blocks and how it clones. Properties are
 * set by slash paths such as image/title. Each block is written as CRLF-ended lines into a
 * StringBuffer, or not at all when a value it needs is empty.
 */
package SolroZo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RssChannelTest {
	private static RssChannel withImage() {
		// The two constructor arguments become the title and description properties.
		RssChannel c = new RssChannel("News", "Daily");
		c.setProperty("image/title", "Logo");
		c.setProperty("image/url", "http://x/l.png");
		c.setProperty("image/link", "http://x");
		c.setProperty("image/description", "Icon");
		c.setProperty("image/height", "31");
		c.setProperty("image/width", "88");
		return c;
	}

	@Test
	void writesFullImageAndNoImageWithoutLink() {
		RssChannel c = withImage();
		assertEquals("News", c.getProperty("title"));
		assertEquals("Daily", c.getProperty("description"));
		StringBuffer out = new StringBuffer();
		c.writeImage(out);
		assertEquals("<image>\r\n<title>Logo</title>\r\n<url>http://x/l.png</url>\r\n<link>http://x</link>\r\n"
				+ "<description>Icon</description>\r\n<height>31</height>\r\n<width>88</width>\r\n</image>\r\n", out.toString());
		// An empty image link drops the whole block, not just the link line.
		c.setProperty("image/link", "");
		out.setLength(0);
		c.writeImage(out);
		assertEquals("", out.toString());
	}

	@Test
	void textInputNeedsAllFourValues() {
		RssChannel c = new RssChannel();
		// Values set under textInput/ paths are written inside a lowercase textinput element.
		for (String f : new String[] {"description", "link", "name", "title"})
			c.setProperty("textInput/" + f, f.toUpperCase());
		StringBuffer out = new StringBuffer();
		c.writeTextInput(out);
		assertEquals("<textinput>\r\n<description>DESCRIPTION</description>\r\n<link>LINK</link>\r\n"
				+ "<name>NAME</name>\r\n<title>TITLE</title>\r\n</textinput>\r\n", out.toString());
		// One empty value out of the four is enough to drop the block.
		c.setProperty("textInput/name", "");
		out.setLength(0);
		c.writeTextInput(out);
		assertEquals("", out.toString());
	}

	@Test
	void cloneCopiesChildrenDeeply() {
		RssChannel c = withImage();
		RssChannel copy = (RssChannel) c.clone();
		assertEquals("News", copy.getProperty("title"));
		assertEquals("Logo", copy.getImageTitle());
		// Changing the copy's image title leaves the source's title alone, so the image child is
		// copied rather than shared.
		copy.setProperty("image/title", "Other");
		assertEquals("Logo", c.getImageTitle());
	}
}
