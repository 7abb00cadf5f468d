/*
 * Holds one Channels value, set once in the constructor and read back through getChannels.
 */
package com.pelrodex.meteo.connector;

import com.pelrodex.meteo.db.model.Channels;

/**
 * The channels that the server lists for a station.
 */
public class ChannelList {
	private Channels channels;

	public ChannelList(Channels channels) {
		this.channels = channels;
	}

	public Channels getChannels() {
		return channels;
	}
}
