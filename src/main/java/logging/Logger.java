package logging;

/** A log that takes a message, with or without a throwable. */
public interface Logger {
    void log(String message);

    void log(String message, Throwable throwable);
}
