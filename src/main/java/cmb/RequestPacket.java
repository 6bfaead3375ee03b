package cmb;

/**
 * A request carrying a token session's key (AuthSession.sessionKey) with its content, framed
 * like MessageWriter's requests: the key is the first field after the content.
 */
public class RequestPacket {

	private final String sessionKey;
	private String content = "";

	public RequestPacket(String sessionKey) {
		this.sessionKey = sessionKey == null ? "" : sessionKey;
	}

	public void setContent(String content) {
		this.content = content == null ? "" : content;
	}

	public String build() {
		MessageWriter writer = new MessageWriter();
		writer.setContent(content);
		writer.writeString(sessionKey);
		return writer.build();
	}
}
