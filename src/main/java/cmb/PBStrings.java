package cmb;

public class PBStrings {
}
