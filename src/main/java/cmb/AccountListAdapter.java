package cmb;

public class AccountListAdapter {
}
