/*
 * Supplies readers and writers, wraps existing ones, and gives handlers for received and sent
 * packets.
 */
package app.ui;

import java.io.Reader;
import java.io.Writer;

public interface StreamFactory {
	Reader
	openReader();
	Reader
	wrapReader(Reader underlying);
	Writer
	openWriter();
	Writer
	wrapWriter(Writer underlying);
	PacketHandler
	getReceiveHandler();
	PacketHandler
	getSendHandler();

}
