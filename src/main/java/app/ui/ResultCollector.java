package app.ui;

/** What a ConnectionConfig is handed to make its sockets with; the config only stores it. */
public interface ResultCollector {
}
