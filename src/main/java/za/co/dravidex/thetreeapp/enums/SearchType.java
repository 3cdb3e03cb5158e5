/*
 * Three search types: NONE alongside GUIDED and FREE_FLOW.
 */
package za.co.dravidex.thetreeapp.enums;

public enum SearchType {
    NONE,
    GUIDED,
    FREE_FLOW
}
