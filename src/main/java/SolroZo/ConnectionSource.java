package SolroZo;

/** The connection (see {@link pfc}) as a source of table metadata. */
public abstract class ConnectionSource extends Connection2 {
}
