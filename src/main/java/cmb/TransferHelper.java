package cmb;

public class TransferHelper {
}
