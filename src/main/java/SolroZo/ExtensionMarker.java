package SolroZo;

/**
 * Marker interface.
 */
interface ExtensionMarker extends SettingsBase
{

}
