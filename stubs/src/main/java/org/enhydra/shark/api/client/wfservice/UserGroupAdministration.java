// Stand-in silnika Shark (stubs/): zastępuje silnik procesów platformy, nie jest częścią wtyczki.
package org.enhydra.shark.api.client.wfservice;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.host.Platform;

import java.util.LinkedHashSet;

/** Ten sam magazyn użytkowników i grup co UserService. */
public class UserGroupAdministration {
	public boolean doesGroupExist(String group) {
		return Platform.groups.containsKey(group);
	}

	public void createGroup(String group, String description) {
		Platform.groups.put(group, new LinkedHashSet<String>());
	}

	public boolean doesUserExist(String login) {
		return Platform.users.containsKey(login);
	}

	public void createUser(String group, String login, String password, String name, String surname, String email) {
		User user = new User(login);
		user.password = password;
		Platform.users.put(login, user);
		updateUser(login, name, surname, email);
		if (!group.isEmpty())
			addUserToGroup(group, login);
	}

	public void addUserToGroup(String group, String login) {
		if (!doesGroupExist(group) || !doesUserExist(login))
			throw new IllegalArgumentException("Brak grupy " + group + " lub użytkownika " + login);
		Platform.groups.get(group).add(login);
	}

	public void updateUser(String login, String name, String surname, String email) {
		User user = Platform.users.get(login);
		user.name = name;
		user.surname = surname;
		user.email = email;
	}

	public void setPassword(String login, String password) {
		Platform.users.get(login).password = password;
	}

	public boolean doesUserBelongToGroup(String group, String login) {
		return doesGroupExist(group) && Platform.groups.get(group).contains(login);
	}
}
