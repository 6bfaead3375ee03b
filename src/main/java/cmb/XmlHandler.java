package cmb;

public class XmlHandler {
}
