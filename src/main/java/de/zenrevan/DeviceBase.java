package de.zenrevan;

public abstract class DeviceBase
{

}
