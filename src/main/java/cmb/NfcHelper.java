package cmb;

public class NfcHelper {
}
