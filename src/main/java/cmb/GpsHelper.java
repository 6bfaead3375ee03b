package cmb;

public class GpsHelper {
}
