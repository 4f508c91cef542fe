/*
 * Abstract processor exposing a double value through a setter and getter.
 */
package de.zenrevan;

public abstract class DoubleSetting extends Processor
{
    public abstract void setValue(double value);

    public abstract double getValue();
}
