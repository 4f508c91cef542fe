package de.garrotec.data.tool.model;

import de.sellemex.data.impl.DeviceState;

/**
 * A source for features to log
 */
public abstract class SampleSource {

	/**
	 * @return features to log
	 */
	abstract public DeviceState.StateRoot getSample();
}
