// Stand-in biblioteki CUF (stubs/): zastępuje bibliotekę pomocniczą platformy, nie jest częścią wtyczki.
package com.valdador.cuf.mail;

import com.valdador.pwfl.host.Platform;

import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Wysyłka do skrzynki nadawczej platformy; niepoprawne adresy są zgłaszane jako nieudane. */
public class MailSender {
	public SendReport send(MailConfiguration configuration, TemplateMailContent content, List<String> recipients) {
		List<String> sent = new ArrayList<String>();
		List<String> failed = new ArrayList<String>();
		for (String recipient : recipients) {
			try {
				new InternetAddress(recipient, true).validate();
				sent.add(recipient);
			} catch (AddressException e) {
				failed.add(recipient);
			}
		}
		Map<String, Object> mail = new LinkedHashMap<String, Object>();
		mail.put("subject", content.subject);
		mail.put("template", content.templatePath);
		mail.put("variables", content.variables);
		mail.put("recipients", sent);
		mail.put("failed", failed);
		Platform.outbox.add(mail);
		return new SendReport(failed);
	}
}
