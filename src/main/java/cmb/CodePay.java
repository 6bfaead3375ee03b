package cmb;

public class CodePay {
}
