package cmb;

public class StringUtils {
}
