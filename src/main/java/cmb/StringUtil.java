package cmb;

public class StringUtil {
}
