package cmb;

public class LocalStore {
}
