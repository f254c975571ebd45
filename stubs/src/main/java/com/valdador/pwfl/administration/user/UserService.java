// Stand-in platformy (stubs/): zastępuje platformę workflow, nie jest częścią wtyczki.
package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.host.Platform;

/** Ten sam magazyn użytkowników co UserGroupAdministration. */
public class UserService {
	public User getUser(String login, String[] fetch) {
		return Platform.users.get(login);
	}

	public void updateUser(User user) {
		Platform.users.put(user.login, user);
	}
}
