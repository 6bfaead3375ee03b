package cmb;

public class SchemeUtils {
}
