// Stand-in for Millennial Media's SDK: the error that initialize throws.
package com.millennialmedia;

public class MMException extends Exception {
	public MMException(String message) {
		super(message);
	}
}
