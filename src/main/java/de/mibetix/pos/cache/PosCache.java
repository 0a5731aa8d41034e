package de.mibetix.pos.cache;

import java.util.HashMap;

/** Data last handed to the satellite, by the planet URL it came from. */
public class PosCache extends HashMap<String, String> {
}
