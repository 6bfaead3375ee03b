package cmb;

public class ActivityHolder {
}
