package cmb;

public class ActivityTransitions {
}
