package app.ui;

/** A log that takes a message, with or without a throwable. */
public interface LogInterface {
    void log(String message);

    void log(String message, Throwable throwable);
}
