package cmb;

public class XmlUtils {
}
