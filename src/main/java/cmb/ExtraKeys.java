package cmb;

public class ExtraKeys {
}
