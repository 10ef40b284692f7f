package SolroZo;

/** Connection properties the engine reads by constant. */
public enum ConnectionProperty {
	ResetSchemaCacheOnDDL
}
