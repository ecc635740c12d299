/*
 * Builds a standalone script service from settings found under the working directory, then runs
 * the native custom_rate search script over hits read from standard input and prints each rating
 * beside its source. The script method joins the settings, environment, thread pool, resource
 * watcher and script modules in one injector and asks the resulting ScriptService for the script.
 * The json method parses UTF-8 JSON text into a map. main reads the params line first, then feeds
 * each hit's score and source to that same script instance before running it.
 */
package org.valrivik.widesearch;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;

import org.elasticsearch.common.collect.Tuple;
import org.elasticsearch.common.inject.ModulesBuilder;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.common.settings.SettingsModule;
import org.elasticsearch.common.xcontent.XContentHelper;
import org.elasticsearch.env.Environment;
import org.elasticsearch.env.EnvironmentModule;
import org.elasticsearch.node.internal.InternalSettingsPreparer;
import org.elasticsearch.script.ScriptModule;
import org.elasticsearch.script.ScriptService;
import org.elasticsearch.script.SearchScript;
import org.elasticsearch.search.lookup.SearchLookup;
import org.elasticsearch.threadpool.ThreadPoolModule;
import org.elasticsearch.watcher.ResourceWatcherModule;

import static org.elasticsearch.common.settings.ImmutableSettings.settingsBuilder;

// Does the Elasticsearch node's part, which can't start on Java 9+: reads config/elasticsearch.yml,
// makes the custom_rate native script for a search's params and runs it on each hit.
// Input: the params as JSON on the first line, then per hit its query score, a space, its _source.
public class CustomRateExample {

    public static SearchScript script(Map<String, Object> params) {
        // path.home is set to the JVM's working directory, so which config is read depends on
        // where the program is started.
        Tuple<Settings, Environment> prepared = InternalSettingsPreparer.prepareSettings(
                settingsBuilder().put("path.home", System.getProperty("user.dir")).build(), true);
        Settings settings = prepared.v1();
        // All five modules go into one injector, so ScriptService is built with the same prepared
        // settings and environment.
        ScriptService scriptService = new ModulesBuilder().add(new SettingsModule(settings),
                new EnvironmentModule(prepared.v2()), new ThreadPoolModule(settings),
                new ResourceWatcherModule(), new ScriptModule(settings))
                .createInjector().getInstance(ScriptService.class);
        // The lookup is built from null arguments, so in this program hit data reaches the script
        // only through setNextScore and setNextSource.
        return scriptService.search(new SearchLookup(null, null, null), "native", "custom_rate",
                ScriptService.ScriptType.INLINE, params);
    }

    static Map<String, Object> json(String text) throws Exception {
        // The parser returns a tuple; only its second element, the map, is kept.
        return XContentHelper.convertToMap(text.getBytes("UTF-8"), false).v2();
    }

    public static void main(String[] args) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        SearchScript script = script(json(in.readLine()));
        for (String line; (line = in.readLine()) != null; ) {
            // Splits at the first space only, so spaces inside the JSON stay in hit[1]; for
            // example, "1.5 {\"name\":[\"john smith\"]}" gives score 1.5 and the JSON text.
            String[] hit = line.split(" ", 2);
            // The one script object is reused for every line, so each hit's score and source
            // replace those of the previous hit before it runs.
            script.setNextScore(Float.parseFloat(hit[0]));
            script.setNextSource(json(hit[1]));
            // The source is printed as the raw input text, not re-serialized.
            System.out.println(script.runAsDouble() + "\t" + hit[1]);
        }
    }
}
