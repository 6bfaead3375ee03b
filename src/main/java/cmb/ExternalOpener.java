package cmb;

public class ExternalOpener {
}
