package cmb;

public class XmlUtil {
}
