// Stand-in biblioteki CUF (stubs/): zastępuje bibliotekę pomocniczą platformy, nie jest częścią wtyczki.
package com.valdador.cuf.mail;

/** Konfiguracja poczty systemu (serwer pocztowy nie jest odtwarzany). */
public class SystemMailConfiguration extends MailConfiguration {
	private static final SystemMailConfiguration instance = new SystemMailConfiguration();

	public static SystemMailConfiguration getInstance() {
		return instance;
	}
}
