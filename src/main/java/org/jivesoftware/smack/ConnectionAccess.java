package org.jivesoftware.smack;

import java.io.Writer;

/**
 * Public access to what Smack 3.2.1 keeps package-private in an XMPPConnection, for the push
 * client's own heartbeat: the connection's writer, and reporting a failed write to the packet
 * reader as a connection error. Also holds how pushed content is compressed.
 */
public final class ConnectionAccess {

	public enum CompressType { nocompress, zlib, gzip, zip }

	private static volatile CompressType compressType = CompressType.nocompress;

	private ConnectionAccess() {
	}

	public static CompressType getCompressType() {
		return compressType;
	}

	public static void setCompressType(CompressType type) {
		compressType = type;
	}

	/** The writer of a connection whose packet reader and writer are running, else null. */
	public static Writer getWriter(XMPPConnection connection) {
		return connection.packetReader != null && connection.packetWriter != null ? connection.writer : null;
	}

	public static void notifyConnectionError(XMPPConnection connection, Exception e) {
		PacketReader reader = connection.packetReader;
		if (reader != null) {
			reader.notifyConnectionError(e);
		}
	}
}
