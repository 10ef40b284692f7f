/*
 * Loads relationship metadata over HTTP and registers the many-to-many relationships whose two
 * modules are both keys in the given map. initialize stores the context and enabled flag, then
 * sends a request for metadata of type relationships, with its JSON parsed by a FetchTask that has
 * this object as its filter. apply turns qualifying field properties into relationship
 * definitions. initialize must run before apply, because it sets the context that both the parser
 * and the checks read.
 */
package SolroZo;

import java.util.HashMap;
import java.util.Hashtable;

public class RelationshipProcessor implements FieldFilter{

	/**
	 * Key presence decides whether a relationship qualifies, and the mapped values go into each
	 * definition.
	 */
	private HashMap<String, String>	relationshipModules;
	private boolean											enabled							= false;
	private RequestContext							context;

	public RelationshipProcessor(HashMap<String, String> modulesMap) {
		relationshipModules = modulesMap;
	}

	public void initialize(ConnectionProperties connectionProps, LanguageOptions options) throws SugarException 
	{
		context = options.getContext();
		enabled = ConnectorRequests.includeRelationships(connectionProps);

		// The context is set first because buildRelationshipParser reads it.
		HttpRequest request = ConnectorRequests.newRequest(ConnectorRequests.buildUrl(connectionProps,"/metadata?type_filter=relationships"), false, context);
		ConnectorRequests.applyAuthHeaders(request, connectionProps, context);

		RequestHandler handler = new RequestHandler(request, buildRelationshipParser());
		handler.setResponseParser(new JsonResponseParser());
		handler.execute();
	}

	@Override
	public void apply(RequestContext context) throws SugarException {
		// Properties come from the parameter, which shadows the field, while the two checks read
		// the context stored by initialize.
		FieldProperties fp = context.getProperties();
			if(isManyToManyType(fp.getValue("relationship_type")) && hasBothModules())
				RelationshipRegistry.register(context ,new RelationshipDefinition(
					fp.getValue("lhs_module"),
					relationshipModules.get(fp.getValue("lhs_module")),
					fp.getValue("join_key_lhs"),
					fp.getValue("rhs_module"),
					relationshipModules.get(fp.getValue("rhs_module")),
					fp.getValue("join_key_rhs"),
					fp.getValue("name"),
					enabled));
	}

	private FetchTask buildRelationshipParser() throws SugarException {
		FetchTask task = ConnectorRequests.createFetchTask(context, "/json/relationships/*/", this);

		// The name and data mappings use the same path.
		Hashtable ht = new Hashtable();
		ht.put("/json/relationships/*/", "relationshipName");
		task.setNameMappings(ht);

		ht = new Hashtable();
		ht.put("/json/relationships/*/",  "relationshipData");
		task.setDataMappings(ht);
		task.setLevel(1);
		task.setFilter(this);
		return task;
	}

	private boolean isManyToManyType(final String fieldRelType) throws SugarException {
		// A relationship_type of many-to-many is skipped when true_relationship_type is
		// one-to-many.
		return	StringUtil.areEqual(fieldRelType, "many-to-many") &&
						!StringUtil.areEqual(context.getProperties().getValue("true_relationship_type"), "one-to-many");
	}

	private boolean hasBothModules() throws SugarException {
		return	relationshipModules.containsKey(context.getProperties().getValue("lhs_module"))
						&&
						relationshipModules.containsKey(context.getProperties().getValue("rhs_module"));
	}

}
