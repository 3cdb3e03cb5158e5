/*
 * Enumerates four directions plus NONE for no direction.
 */
package za.co.dravidex.thetreeapp.enums;

public enum Direction {
    UP,
    DOWN,
    LEFT,
    RIGHT,
    NONE
}
