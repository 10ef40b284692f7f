package SolroZo;

/**
 * Holds the marker of the next page to read; null when there is none.
 */
public class PageProvider {
	private String page;

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}
}
