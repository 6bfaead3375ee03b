/*
 * Callback that receives one String.
 */
package app.ui;

public interface StringConsumer {
    void consume(String text);
}
