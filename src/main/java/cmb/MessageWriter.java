package cmb;

public class MessageWriter {
}
