package SolroZo;

/**
 * Registers a relationship with the connection: when enabled, both modules' tables get the
 * RelationType and RelatedId columns.
 */
public class RelationshipRegistry {
	public static void register(RequestContext context, RelationshipDefinition relationship) throws SugarException {
		ProviderConnection connection = (ProviderConnection) context.getObject("connection");
		connection.addRelationship(relationship);
		if (!relationship.enabled)
			return;
		for (String table : new String[] { relationship.lhsTable, relationship.rhsTable }) {
			TableMetadata metadata = connection.getTableMetadata(table);
			metadata.addColumn(ConnectorRequests.newRelationTypeBuilder(table).build().toColumnBuilder().build());
			metadata.addColumn(ConnectorRequests.newRelatedIdBuilder(table).build().toColumnBuilder().build());
		}
	}
}
