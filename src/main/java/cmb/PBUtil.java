package cmb;

public class PBUtil {
}
