/*
 * Checks the ratings of the custom_rate script from CustomRateExample on fixed hits. Each case
 * builds a fresh script from its alternative names and a score limit of 0.5, sets one score and
 * source, and compares the result within 0.001.
 */
package org.valrivik.widesearch;

import static org.junit.Assert.assertEquals;

import org.elasticsearch.script.SearchScript;
import org.junit.Test;

public class CustomRateTest {

    /**
     * Uses "john smith" and "johnny smith" as the default alternative names.
     */
    static double rate(float score, String source) throws Exception {
        return rate("[\"john smith\",\"johnny smith\"]", score, source);
    }

    /**
     * altNames is spliced in as raw JSON array text, so it must already be valid JSON.
     */
    static double rate(String altNames, float score, String source) throws Exception {
        SearchScript script = CustomRateExample.script(CustomRateExample.json(
                "{\"cpl_alt_names\":" + altNames + ",\"cpl_user_score_limit\":0.5}"));
        script.setNextScore(score);
        script.setNextSource(CustomRateExample.json(source));
        return script.runAsDouble();
    }

    @Test
    public void ratesTheBestPairOfAlternativeNameAndName() throws Exception {
        assertEquals(87.49, rate(1.5f, "{\"name\":[\"jon smith\",\"j smith\"]}"), 0.001);
        assertEquals(99.99, rate(1.5f, "{\"name\":[\"johnny smith\"]}"), 0.001);
        // An alternative name with extra leading and inner spaces is expected to rate 99.99, the
        // same as an exact match.
        assertEquals(99.99, rate("[\" john  smith\"]", 1.5f, "{\"name\":[\"john smith\"]}"), 0.001);
    }

    @Test
    public void givesZeroBelowTheScoreLimit() throws Exception {
        // A score of 0.2 is under the 0.5 cpl_user_score_limit, and the expected rating is 0.
        assertEquals(0.0, rate(0.2f, "{\"name\":[\"john smith\"]}"), 0.001);
    }

    @Test
    public void ratesAHitWithoutNamesOnItsFullName() throws Exception {
        // With no name field, the hit is expected to be rated on idx_full_name_downcase, which
        // here matches "johnny smith" exactly.
        assertEquals(99.99, rate(1.0f, "{\"idx_full_name_downcase\":\"johnny smith\"}"), 0.001);
    }
}
