package cmb;

public class EventTracker {
}
