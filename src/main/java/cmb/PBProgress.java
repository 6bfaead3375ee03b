package cmb;

public class PBProgress {
}
