package cmb;

public class QrScanHelper {
}
