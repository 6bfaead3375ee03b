package cmb;

public class AccountHelper {
}
