package cmb;

public class HashUtil {
}
