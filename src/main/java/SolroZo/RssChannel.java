/*
 * Represents an RSS channel as a property list whose keys are path-like names such as "image/url"
 * or "textInput/name", read and written through inherited getProperty and setProperty.
 * Construction applies the defaults first and then sets the title and description. writeImage and
 * writeTextInput append the optional image and textinput blocks to a StringBuffer, but only when
 * the required properties are non-empty. clone builds a fresh channel and copies the list elements
 * into it.
 */
package SolroZo;

/**
 * The RssChannel class represents the channel element of an rss document.
 */
public class RssChannel extends RssElementList {

	public RssChannel() {
		// Both title and description start as empty strings.
		this("","");
	}
	
	public RssChannel(String title, String description) {
		super("channel", "");
		setDefaults();
		// initialized is set after the defaults and before title and description are stored.
		initialized = true;
		setTitle(title);
		setDescription(description);
	}

	@Override
	public void setDefaults() {
		// Parent defaults go first, then the generator and docs values are written over them.
		super.setDefaults();
		setGenerator("IPWorks Version 8.0 RSS Component");
		setDocs("http://backend.userland.com/rss2");
	}

	public String getGenerator() throws RssException{
		return getProperty("generator");
	}

	public String getImageDescription() throws RssException {
		return getProperty("image/description");
	}

	public String getImageHeight() throws RssException {
		return getProperty("image/height");
	}

	public String getImageLink() throws RssException {
		return getProperty("image/link");
	}

	public String getImageTitle() throws RssException {
		return getProperty("image/title");
	}

	public String getImageUrl() throws RssException {
		return getProperty("image/url");
	}

	public String getImageWidth() throws RssException {
		return getProperty("image/width");
	}

	public String getTextInputDescription() throws RssException {
		return getProperty("textInput/description");
	}

	public String getTextInputLink() throws RssException {
		return getProperty("textInput/link");
	}

	public String getTextInputName() throws RssException{
		return getProperty("textInput/name");
	}

	public String getTextInputTitle() throws RssException{
		return getProperty("textInput/title");
	}

	public void setDescription(String description) throws RssException{
		setProperty("description", description);
	}

	public void setDocs(String docs) throws RssException{
		setProperty("docs", docs);
	}

	public void setGenerator(String generator) throws RssException{
		setProperty("generator", generator);
	}

	public void setTitle(String title) throws RssException{
		setProperty("title", title);
	}
	
	public void writeImage(StringBuffer result) {
		// Title, url and link are all required; if any is empty, nothing at all is appended.
		if (getImageTitle().length() == 0 || getImageUrl().length() == 0 || getImageLink().length() == 0) return;

		result.append("<image>\r\n");
		result.append("<title>" + getImageTitle() + "</title>\r\n");
		result.append("<url>" + getImageUrl() + "</url>\r\n");
		result.append("<link>" + getImageLink() + "</link>\r\n");
		// Description, height and width are written only when they are non-empty.
		if (getImageDescription().length() > 0) result.append("<description>" + getImageDescription() + "</description>\r\n");
		if (getImageHeight().length() > 0) result.append("<height>" + getImageHeight() + "</height>\r\n");
		if (getImageWidth().length() > 0) result.append("<width>" + getImageWidth() + "</width>\r\n");
		result.append("</image>\r\n");
	}

	public void writeTextInput(StringBuffer result) {

		// All four text input fields are required; if any is empty, the block is skipped.
		if (getTextInputDescription().length() == 0 || getTextInputLink().length() == 0
				|| getTextInputName().length() == 0 || getTextInputTitle().length() == 0) return;

		result.append("<textinput>\r\n");
		result.append("<description>" + getTextInputDescription() + "</description>\r\n");
		result.append("<link>" + getTextInputLink() + "</link>\r\n");
		result.append("<name>" + getTextInputName() + "</name>\r\n");
		result.append("<title>" + getTextInputTitle() + "</title>\r\n");
		result.append("</textinput>\r\n");
	}

	@Override
	public Object clone() {

		// The copy starts from a freshly constructed channel, which already carries the defaults
		// and an empty title and description.
		RssChannel channel = new RssChannel();
		for (int i = 0; i < size(); i++) {
			// Elements that implement Cloneable are cloned, while all others end up shared between
			// the original and the copy.
			if (elementAt(i) instanceof Cloneable) channel.add(elementAt(i).clone());
			else channel.add(elementAt(i));

		}
		return channel;
	}
}
