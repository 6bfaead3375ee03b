package cmb;

public class MiscHelper {
}
