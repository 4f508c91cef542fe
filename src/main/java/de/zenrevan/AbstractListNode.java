package de.zenrevan;

import java.util.List;

/**
 * A leaf record of the daily sample file: it writes only its own fields and has no children.
 */
public abstract class AbstractListNode extends BaseRecord {

    public AbstractListNode(TypedValueReader reader) {
        super(reader);
    }

    @Override
    public List getChildren() {
        return null;
    }

    @Override
    public boolean hasChildren() {
        return false;
    }
}
