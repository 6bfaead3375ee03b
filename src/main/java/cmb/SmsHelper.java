package cmb;

public class SmsHelper {
}
