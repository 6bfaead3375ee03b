package cmb;

public class ResponseParser {
}
