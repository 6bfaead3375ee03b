package cmb;

public class PBStorage {
}
