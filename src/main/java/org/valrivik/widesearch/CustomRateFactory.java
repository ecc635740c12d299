/*
 * Builds a new CustomRate on each call from the given params, which must hold the alternative
 * names and score limit it reads.
 */
package org.valrivik.widesearch;

import java.util.Map;

import org.elasticsearch.common.Nullable;
import org.elasticsearch.script.ExecutableScript;
import org.elasticsearch.script.NativeScriptFactory;

public class CustomRateFactory implements NativeScriptFactory {
    @Override
    public ExecutableScript newScript(@Nullable Map<String, Object> params) {
        return new CustomRate(params);
    }
}
