package cmb;

public class PBVersionManager {
}
