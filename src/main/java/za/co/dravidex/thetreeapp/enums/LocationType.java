/*
 * Enumerates location kinds: none, current location, selected park, selected location.
 */
package za.co.dravidex.thetreeapp.enums;

public enum LocationType {
    NONE,
    CURRENT_LOCATION,
    SELECTED_PARK,
    SELECTED_LOCATION
}
