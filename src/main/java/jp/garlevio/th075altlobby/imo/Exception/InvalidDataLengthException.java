/*
 * Defines a checked IOException subtype whose only behavior is passing its message to IOException.
 */
package jp.garlevio.th075altlobby.imo.Exception;

import java.io.IOException;

public class InvalidDataLengthException extends IOException {
	private static final long serialVersionUID = 1L;
	public InvalidDataLengthException(String msg) {
		super(msg);
	}
}
