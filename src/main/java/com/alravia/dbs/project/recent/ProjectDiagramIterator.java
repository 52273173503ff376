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

    public ProjectDiagramIterator(Project p1)
    {
        project =p1;
        schemeIterator = p1.schemes.iterator();
    }

    @Override
    public boolean hasNext()
    {
        // Keeps the current diagram iterator while it has items; otherwise moves to the next
        // schema with diagrams.
        do
        {
            if(layoutIterator != null && layoutIterator.hasNext())
                break;
            boolean loop;
            do
            {
                loop = false;
                if(!schemeIterator.hasNext())
                    break;
                Schema n1 = (Schema)schemeIterator.next();
                layoutIterator = n1.getObjects().iterator();
                if(!layoutIterator.hasNext())
                    loop = true;
            } while(loop);
            break;
        } while(true);
        return layoutIterator != null && layoutIterator.hasNext();
    }

    /**
     * Returns null, not an exception, when nothing is left.
     */
    public DiagramTable nextDiagram()
    {
        if(hasNext())
            return (DiagramTable)layoutIterator.next();
        else
            return null;
    }

    @Override
    public void remove()
    {
        if(layoutIterator != null)
            layoutIterator.remove();
    }

    @Override
    public Object next()
    {
        return nextDiagram();
    }

    final Project project;
    private final Iterator schemeIterator;
    private Iterator layoutIterator;
}
