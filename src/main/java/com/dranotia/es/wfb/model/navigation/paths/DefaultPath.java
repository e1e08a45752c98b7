/*
 * Branch path whose only conditional is a fixed always-true one, so it is taken whatever the
 * property value, and attempts to add conditionals are ignored.
 */
package com.dranotia.es.wfb.model.navigation.paths;

import com.dranotia.es.wfb.model.navigation.conditionals.AlwaysTrueConditional;
import com.dranotia.es.wfb.model.navigation.conditionals.Conditional;

import java.util.Collection;
import java.util.Collections;

public class DefaultPath extends BranchPath
{
    public DefaultPath( String userLabel, String id )
    {
        super( userLabel, id );
    }

    @Override
    public Collection<Conditional> getConditionals()
    {
        // Because this list is never empty, the inherited validate never flags this path as
        // unreachable.
        return Collections.singletonList( _conditional );
    }

    @Override
    public void addConditional( Conditional conditional )
    {
        // Do nothing intentionally
    }

    private final Conditional _conditional = new AlwaysTrueConditional();
}
