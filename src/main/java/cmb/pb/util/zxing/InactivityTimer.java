package cmb.pb.util.zxing;

public class InactivityTimer {
}
