package cmb;

public class XykTypeAdapter {
}
