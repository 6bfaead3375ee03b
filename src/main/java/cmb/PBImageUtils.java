package cmb;

public class PBImageUtils {
}
