/*
 * Predicate that accepts or rejects a String.
 */
package app.ui;

public interface StringFilter {
    boolean accept(String text);
}
