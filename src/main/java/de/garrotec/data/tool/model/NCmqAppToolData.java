/*
 * Base for tool data records; it keeps a fixed type tag, and by default writeData has nothing to
 * write and returns null.
 */
package de.garrotec.data.tool.model;

import de.garrotec.data.impl.b;

public abstract class NCmqAppToolData {
	final String dataType;

	public NCmqAppToolData(String dataType) {
		super();
		this.dataType = dataType;
	}

	public String getDataType() {
		return dataType;
	}

	public b.a writeData() {
		return null;
	}
}
