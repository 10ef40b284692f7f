package SolroZo;

/**
 * Marker for settings types.
 */
interface SettingsBase
{

}
