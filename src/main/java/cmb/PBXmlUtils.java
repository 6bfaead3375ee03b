package cmb;

public class PBXmlUtils {
}
