package cmb.pb.util.zxing.camera;

public class CameraManager {
}
