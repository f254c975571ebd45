// Stand-in silnika Shark (stubs/): zastępuje silnik procesów platformy, nie jest częścią wtyczki.
package org.enhydra.shark.api;

public class SharkTransaction {
}
