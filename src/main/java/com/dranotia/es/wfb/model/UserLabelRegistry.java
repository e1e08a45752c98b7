/*
 * Hands out distinct labels of the form "base ( n )" by keeping a usage counter per base label and
 * a set of every registered label. transformLabel draws counters until it gets a label not yet in
 * the set, then registers it. registerLabel and removeLabel edit the set directly, and the
 * counters only ever grow.
 */
package com.dranotia.es.wfb.model;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.Factory;
import org.apache.commons.collections.map.LazyMap;

/**
 * A registry to make sure user labels are distinct by appending an index to the original label
 */
public class UserLabelRegistry {

    private static final String DEFAULT_FORMAT_PATTERN = "%s ( %s )";

    private final Map<String, Integer> _baseLabelToUsageCountMap;

    private final Set<String> _registeredLabels = Sets.newHashSet();

    public UserLabelRegistry() {
        Factory factory = new Factory() {

            public Object create() {
                // Through the LazyMap, the first get for an unseen base label stores and returns
                // 1, so numbering starts at 1.
                return 1;
            }
        };
        _baseLabelToUsageCountMap = LazyMap.decorate(Maps.newHashMap(), factory);
    }

    public String transformLabel(final String baseLabel) {
        String formattedLabel = formatLabel(baseLabel, DEFAULT_FORMAT_PATTERN);
        registerLabel(formattedLabel);
        return formattedLabel;
    }

    public Set<String> getAllUserLabels() {
        return Collections.unmodifiableSet(_registeredLabels);
    }

    public boolean exists(final String label) {
        return _registeredLabels.contains(label);
    }

    private String formatLabel(final String baseLabel, final String formatPattern) {
        String formattedLabel = null;
        do {
            formattedLabel = String.format(formatPattern, baseLabel, getNextLabelInt(baseLabel));
        } while (exists(formattedLabel));
        return formattedLabel;
    }

    public void registerLabel(final String label) {
        if (exists(label)) {
            throw new IllegalArgumentException("Formatted label [" + label + "] already exists.  Cannot register the same label twice.");
        } else {
            _registeredLabels.add(label);
        }
    }

    public void removeLabel(final String label) {
        // The counter is not rolled back, so transformLabel never hands out a removed number
        // again.
        _registeredLabels.remove(label);
    }

    private int getNextLabelInt(final String baseLabel) {
        int count = _baseLabelToUsageCountMap.get(baseLabel);
        _baseLabelToUsageCountMap.put(baseLabel, count + 1);
        return count;
    }

}
