package cmb;

public class HttpClient2 {
}
