// Stand-in biblioteki CUF (stubs/): zastępuje bibliotekę pomocniczą platformy, nie jest częścią wtyczki.
package com.valdador.cuf.mail;

import java.util.List;

public class SendReport {
	private final List<String> failedEmails;

	public SendReport(List<String> failedEmails) {
		this.failedEmails = failedEmails;
	}

	public List<String> getFailedEmails() {
		return failedEmails;
	}
}
