package app.identity;

import v3.i_2;

/**
 * Implementations expose their identifier wrapped in i_2 of String.
 */
public interface Identifiable {

    i_2<String> getId(); // Get object identifier

}
