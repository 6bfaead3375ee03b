package cmb;

public class AppUtils {
}
