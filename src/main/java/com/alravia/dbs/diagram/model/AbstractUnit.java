package com.alravia.dbs.diagram.model;

/**
 * A named unit, which can be renamed.
 */
public abstract class AbstractUnit implements Unit {

    private String name;
    private boolean markedForDeletion = false;

    protected AbstractUnit(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void rename(String name) {
        this.name = name;
    }

    @Override
    public boolean isMarkedForDeletion() {
        return markedForDeletion;
    }

    @Override
    public void markForDeletion() {
        markedForDeletion = true;
    }

    /**
     * A virtual unit is in the model only, with nothing behind it; none is unless a subclass says
     * so.
     */
    public boolean isVirtual() {
        return false;
    }

    @Override
    public String toString() {
        return getName();
    }
}
