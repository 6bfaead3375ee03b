package cmb;

public class DensityUtil {
}
