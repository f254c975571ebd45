// Stand-in platformy (stubs/): zastępuje platformę workflow, nie jest częścią wtyczki.
package com.valdador.pwfl.database.sequence;

import com.valdador.pwfl.host.Platform;

public class SequenceService {
	public boolean sequenceExist(String name) {
		return Platform.sequences.containsKey(name);
	}

	public void createSequence(String name, long start, long step) {
		Platform.sequences.put(name, new long[] { start, step });
	}

	/** Kolejna wartość: od wartości początkowej co krok. */
	public long getNextSequenceValue(String name) {
		long[] sequence = Platform.sequences.get(name);
		if (sequence == null)
			throw new IllegalArgumentException("Brak sekwencji: " + name);
		long value = sequence[0];
		sequence[0] += sequence[1];
		return value;
	}
}
