/*
 * Fetches the ids of the records linked to one record with one request that asks only for the id
 * field, and collects them in a set.
 */
package SolroZo;

import java.util.HashSet;

/** Reads the ids of the records related to one record through a link. */
public class RelatedIdQuery {
	private final String module;
	private final String link;
	private final String id;
	private final HashSet<String> ids = new HashSet<>();

	public RelatedIdQuery(String module, String link, String id) {
		this.module = module;
		this.link = link;
		this.id = id;
	}

	public void execute(ProviderConnection connection, ContextWrapper context) throws SugarException {
		String url = ConnectorRequests.buildUrl(connection, "/" + module + "/" + id + "/link/" + link + "?fields=id");
		// Each id under /json/records goes into the set, so repeats collapse and a second execute
		// adds to the same set.
		ConnectorRequests.executeRequest(context, url,
				response -> response.find("/json/records/*/id").forEach(node -> ids.add(node.text())));
	}

	public HashSet<String> getIds() {
		return ids;
	}
}
