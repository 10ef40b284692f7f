package SolroZo;

/** The connection (see {@link pfc}) as a source of data. */
public abstract class DataSource extends ConnectionSource {
}
