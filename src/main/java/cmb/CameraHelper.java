package cmb;

public class CameraHelper {
}
