package com.zentatix.lib;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the container tags whose condition matches one execute call.
 */
public class TCCheckCondition {

    /**
     * Variables are looked up in the appVars, then the ZentaTix store, then the container vars,
     * then the predefined variables. Returns solved copies of the matching tags, so that vendors
     * can change them freely.
     */
    public static List<TCTag> findTagsInContainer(TCContainer container, TCAppVars appVars, ZentaTix tc) {
        TCDynamicResolver resolver = new TCDynamicResolver();
        // containerVars is added to the resolver before it is filled, so each container var is
        // solved while the ones put before it are already present.
        TCDynamicStore containerVars = new TCDynamicStore();
        resolver.addStore(appVars.getDynamicStore());
        resolver.addStore(tc.getDynamicStore());
        resolver.addStore(containerVars);
        resolver.addStore(TCPredefinedVariables.getInstance().store);

        for (String key : container.dynamicStore.orderedKeys) {
            containerVars.put(key, resolver.valueInternalVariables(container.dynamicStore.getShadowValue(key), appVars.getDynamicStore()));
        }

        List<TCTag> tags = new ArrayList<TCTag>();
        for (TCTag tag : container.tags) {
            if (tag.condition.match(resolver)) {
                // The copy is solved, not the tag, so the container keeps its "#X#" templates for
                // the next call.
                TCTag copy = tag.copyTCTag();
                resolver.solveDynamicVariablesInTag(copy);
                tags.add(copy);
            }
        }
        return tags;
    }
}
