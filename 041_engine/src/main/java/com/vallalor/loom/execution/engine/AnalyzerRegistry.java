/*
 * Keeps one process-wide map from a class to a function that builds an Analyzer from an instance
 * of that class and an analyzer context. init() creates a fixed list of registers and copies each
 * register's strategy map into the shared map, and it rejects any class that two registers claim.
 * lookupCreator() then reads that map. All state is static, so every caller shares one map, and
 * reset() empties it so that init() can run again.
 */
package com.vallalor.loom.execution.engine;

import com.google.common.collect.ImmutableList;
import com.vallalor.loom.analyzers.adpAnalyzers.AdpAnalyzerRegister;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.AnalyzerRegister;
import com.vallalor.loom.analyzers.clusteringAnalyzers.ClusteringAnalyzerRegister;
import com.vallalor.loom.analyzers.distinctValueListAnalyzer.DistinctValueListRegister;
import com.vallalor.loom.analyzers.distinctValueListAnalyzer.DistinctValueListRegisterV2;
import com.vallalor.loom.analyzers.execution.MinMaxColumnAnalyzerRegister;
import com.vallalor.loom.analyzers.joinAnalyzers.JoinConditionAnalyzerRegister;
import com.vallalor.loom.analyzers.joinAnalyzers.JoinSummaryAnalyzerRegister;
import com.vallalor.loom.analyzers.multiRowCalcAnalyzers.LodCalcAnalyzerRegister;
import com.vallalor.loom.analyzers.multiRowCalcAnalyzers.LookupCalcAnalyzerRegister;
import com.vallalor.loom.analyzers.multiRowCalcAnalyzers.RankCalcAnalyzerRegister;
import com.vallalor.loom.analyzers.multiRowCalcAnalyzers.TileCalcAnalyzerRegister;
import com.vallalor.loom.analyzers.newRowsAnalyzer.NewRowsAnalyzerRegister;
import com.vallalor.loom.analyzers.patternAnalyzers.PatternGenerationAnalyzerRegister;
import com.vallalor.loom.analyzers.queryBinners.QueryBinnerRegister;
import com.vallalor.loom.analyzers.queryBinners.WithPrepopulatedValuesQueryBinnerRegister;
import com.vallalor.loom.analyzers.remapBinner.RemapBinnerRegister;
import com.vallalor.loom.analyzers.simpleResultAnalyzer.SimpleResultAnalyzerRegister;
import com.vallalor.loom.analyzers.totalRowCountAnalyzer.TotalRowCountAnalyzerRegister;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

/**
 * This class keeps registered AnalyzerCreators and makes them available.
 */
public class AnalyzerRegistry {
    /**
     * Set only after every register in init() has been added. If a register throws partway
     * through, the flag stays false, while the entries added before the throw remain in the map.
     */
    private static boolean isInitialized = false;

    /**
     * Keys are the input classes. The second BiFunction argument is the analyzers.api
     * AnalysisContext, not the engine class of the same name in this package.
     */
    private static final ConcurrentHashMap<Class, BiFunction<?, com.vallalor.loom.analyzers.api.AnalysisContext, Analyzer>>
          analyzerCreators = new ConcurrentHashMap<>();

    /**
     * Adds each entry of the register's strategy map with putIfAbsent, so the duplicate check and
     * the insert happen in one atomic map step per key. On a duplicate it throws at once, and the
     * entries of this register that came before it in the map stay added. A null key or creator
     * makes ConcurrentHashMap throw NullPointerException.
     */
    public static void registerAnalyzerCreators(AnalyzerRegister analyzerRegister) {
        Map<Class, BiFunction<?, com.vallalor.loom.analyzers.api.AnalysisContext, Analyzer>> strategyMap =
              analyzerRegister.getStrategyMap();

        for (Map.Entry<Class, BiFunction<?, com.vallalor.loom.analyzers.api.AnalysisContext, Analyzer>> entry :
              strategyMap.entrySet()) {
            // putIfAbsent() returns the creator already stored for the key, so a non-null result means
            // another register claimed this class first.
            BiFunction<?, com.vallalor.loom.analyzers.api.AnalysisContext, Analyzer> prev =
                  analyzerCreators.putIfAbsent(entry.getKey(), entry.getValue());
            // For example, if two registers both map the same class, the second putIfAbsent
            // returns the first creator and this branch throws. Calling init() twice without
            // reset() fails the same way on the first key it tries.
            if (prev != null) {
                throw new RuntimeException(
                      "Analyzer Registry is registering two creators for the same class");
            }
        }
    }

    /**
     * Returns the creator registered for exactly this class, or null if none was registered or the
     * registry has not been initialized. The lookup uses key equality, so a subclass does not find
     * its superclass's creator. The cast is unchecked: the creator's input type comes from
     * whichever register paired it with the key.
     */
    @SuppressWarnings("unchecked")
    public static <T> BiFunction<T, com.vallalor.loom.analyzers.api.AnalysisContext, Analyzer> lookupCreator(Class<T> cls) {
        return (BiFunction<T, com.vallalor.loom.analyzers.api.AnalysisContext, Analyzer>) analyzerCreators.get(cls);
    }


    /**
     * Adds the AnalyzerRegisters and all their AnalyzerCreators to the Registry.
     * Adding an AnalyzerCreator makes it available for use.
     *
     * To add a new Analyzer, create a new registry with the appropriate creator strategies
     * registered, and add it to the AnalyzerRegistry.
     */
    public static void init() {

        // The order of this list only decides which of two clashing registers gets in first before
        // the exception is thrown, because the map itself keeps no order.
        List<AnalyzerRegister> analyzerRegisterList =
              ImmutableList.of(new QueryBinnerRegister(),
                    new RemapBinnerRegister(),
                    new ClusteringAnalyzerRegister(),
                    new PatternGenerationAnalyzerRegister(),
                    new JoinSummaryAnalyzerRegister(),
                    new JoinConditionAnalyzerRegister(),
                    new WithPrepopulatedValuesQueryBinnerRegister(),
                    new AdpAnalyzerRegister(),
                    new DistinctValueListRegister(),
                    new DistinctValueListRegisterV2(),
                    new LodCalcAnalyzerRegister(),
                    new RankCalcAnalyzerRegister(),
                    new TileCalcAnalyzerRegister(),
                    new LookupCalcAnalyzerRegister(),
                    new SimpleResultAnalyzerRegister(),
                    new TotalRowCountAnalyzerRegister(),
                    new NewRowsAnalyzerRegister(),
                    new MinMaxColumnAnalyzerRegister()
              );

        for (AnalyzerRegister ar : analyzerRegisterList) {
            AnalyzerRegistry.registerAnalyzerCreators(ar);
        }

        isInitialized = true;
    }

    public static boolean isInitialized() { return isInitialized; }

    /**
     * Empties the map and clears the flag so that init() can run again without hitting the
     * duplicate check. Any lookup made between reset() and the next init() returns null.
     */
    public static void reset() {
        isInitialized = false;
        analyzerCreators.clear();
    }

}
