/*
 * Declares an empty public class with no fields or methods.
 */
package za.co.dravidex.thetreeapp.db.services;

public class EmptyService {
}
