package cmb.pb.util.zxing.encode;

public class QRCodeEncoder {
}
