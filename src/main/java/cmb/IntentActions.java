package cmb;

public class IntentActions {
}
