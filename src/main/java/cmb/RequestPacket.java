package cmb;

public class RequestPacket {
}
