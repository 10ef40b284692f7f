package SolroZo;

/** The connection (see {@link EngineConnection}) as a source of data. */
public abstract class DataSource extends ConnectionSource {
}
