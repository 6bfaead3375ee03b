package cmb;

public class PrefStore {
}
