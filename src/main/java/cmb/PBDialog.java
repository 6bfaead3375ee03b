package cmb;

public class PBDialog {
}
