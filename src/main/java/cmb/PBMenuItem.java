package cmb;

public class PBMenuItem {
}
