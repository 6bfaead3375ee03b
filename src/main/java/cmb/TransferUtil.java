package cmb;

public class TransferUtil {
}
