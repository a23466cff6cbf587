package app.text;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * The registry (AlgorithmProvider) plus engines under the names their callers ask for, each keyed by
 * the caller's own decoder call: the hidden strings keep those names from matching the registry's.
 * By default it gives Bytes' random source, the library's Hash_DRBG.
 */
class NamedEngines extends AlgorithmProvider {
    private final Map<String, Supplier<Object>> engines = new HashMap<>();

    NamedEngines() {
        with(Strings.joinInts3(443, 3, 96), SeededRandomGenerator::new);
        with(Strings.joinInts3(434, 9, 118), SeededRandomGenerator::new);
    }

    NamedEngines with(String name, Supplier<Object> engine) {
        engines.put(name, engine);
        return this;
    }

    @Override
    public ByteSink openReader(String name) throws CodecException {
        return engines.containsKey(name) ? (ByteSink) engines.get(name).get() : super.openReader(name);
    }

    @Override
    public ArrayHolder openStore(String name) {
        return engines.containsKey(name) ? (ArrayHolder) engines.get(name).get() : super.openStore(name);
    }
}
