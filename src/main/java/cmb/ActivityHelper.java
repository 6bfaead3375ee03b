package cmb;

public class ActivityHelper {
}
