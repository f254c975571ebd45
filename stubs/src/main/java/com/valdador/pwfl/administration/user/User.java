// Stand-in platformy (stubs/): zastępuje platformę workflow, nie jest częścią wtyczki.
package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.administration.structure.Position;

import java.util.LinkedHashSet;
import java.util.Set;

public class User {
	public final String login;
	public String name;
	public String surname;
	public String email;
	public String password;
	private String number;
	private Set<Position> positions = new LinkedHashSet<Position>();

	public User(String login) {
		this.login = login;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public Set<Position> getPositions() {
		return positions;
	}

	public void setPositions(Set<Position> positions) {
		this.positions = positions;
	}
}
