package cmb;

public class PhotoHelper {
}
