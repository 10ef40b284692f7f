package SolroZo;

/** Makes the engine's error, as {@link SugarErrorFactory} does. */
public class Errors extends SugarErrorFactory {
}
