package cmb;

public class NetUtil {
}
