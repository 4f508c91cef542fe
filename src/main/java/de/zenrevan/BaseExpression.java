package de.zenrevan;

import java.util.List;

public abstract class BaseExpression implements Settings2 {

    public final boolean helperSource;

    public BaseExpression(TypedValueReader parms) {
        // Compared by reference, so only the exact Settings2.helper instance marks the expression
        // as helper-sourced.
        boolean fromHelper = parms == Settings2.helper;
        this.helperSource = fromHelper ;
    }

    abstract public BaseExpression reduce(TypedValueReader p) throws ArchiveException.ReadException;
    abstract public String render() ;
    abstract public List getChildren() ;
    abstract public boolean hasChildren() ;
    abstract public void write(ValueWriter wr) throws ArchiveException.WriteException ;

    public boolean isConstant() {
        return false;
    }

    /**
     * True for an expression that stands for a record kind, that is one with a key (getText) it
     * can be registered and read back under (MetricRegistry).
     */
    public boolean isRoot() {
        return getText() != null;
    }

    public final boolean isHelperSource() {
        return this.helperSource ;
    }

    /**
     * Defaults to render(); subclasses may return other text.
     */
    public String getText() {
        return render();
    }

    public String getDetail() {
        return null;
    }

    @Override
    public final String toString() {
        ToStringVisitor tos = new ToStringVisitor();
        tos.writeObject(this) ;
        tos.clear();
        return tos.toString() ;
    }
}
