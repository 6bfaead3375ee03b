/*
 * Single-method source that returns a String on request.
 */
package app.ui;

public interface TextSource {
    String getText();
}
