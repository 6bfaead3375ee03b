package cmb;

public class PBAppState {
}
