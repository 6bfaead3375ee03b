package cmb;

public class PayHelper {
}
