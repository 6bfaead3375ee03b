package cmb;

public class Crypto {
}
