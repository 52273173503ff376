/*
 * Walks every object of every schema in a project as one flat sequence, holding an iterator over
 * the schemas and one over the current schema's objects. hasNext does the advancing, skipping
 * schemas with no objects.
 */
package com.alravia.dbs.project.recent;

import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.layout.model.Schema;

import java.util.Iterator;

/**
 * Iterates over diagrams in a project
 * 
 */
class ProjectDiagramIterator
    implements Iterator
{

    public ProjectDiagramIterator(Project project)
    {
        this.project =project;
        schemeIterator = project.schemes.iterator();
    }

    @Override
    public boolean hasNext()
    {
        // For schemas A with no objects and B with two, the first call moves past A and stops at
        // B, so the next two calls to next return B's objects.
        do
        {
            if(objectIterator != null && objectIterator.hasNext())
                break;
            boolean loop;
            do
            {
                loop = false;
                if(!schemeIterator.hasNext())
                    break;
                Schema schema = (Schema)schemeIterator.next();
                objectIterator = schema.getObjects().iterator();
                if(!objectIterator.hasNext())
                    loop = true;
            } while(loop);
            break;
        } while(true);
        return objectIterator != null && objectIterator.hasNext();
    }

    public DiagramTable nextDiagram()
    {
        // Returns null instead of throwing once all schemas are used up.
        if(hasNext())
            return (DiagramTable)objectIterator.next();
        else
            return null;
    }

    @Override
    public void remove()
    {
        if(objectIterator != null)
            objectIterator.remove();
    }

    @Override
    public Object next()
    {
        return nextDiagram();
    }

    final Project project;
    private final Iterator schemeIterator;
    private Iterator objectIterator;
}
