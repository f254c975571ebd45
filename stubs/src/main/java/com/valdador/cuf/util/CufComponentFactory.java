// Stand-in biblioteki CUF (stubs/): zastępuje bibliotekę pomocniczą platformy, nie jest częścią wtyczki.
package com.valdador.cuf.util;

import com.valdador.cuf.mail.MailSender;

public class CufComponentFactory {
	private static final MailSender mailSender = new MailSender();

	public static MailSender getMailSender() {
		return mailSender;
	}
}
