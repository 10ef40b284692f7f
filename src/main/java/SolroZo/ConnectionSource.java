package SolroZo;

/** The connection (see {@link EngineConnection}) as a source of table metadata. */
public abstract class ConnectionSource extends ProviderConnection {
}
