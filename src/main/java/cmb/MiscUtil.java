package cmb;

public class MiscUtil {
}
