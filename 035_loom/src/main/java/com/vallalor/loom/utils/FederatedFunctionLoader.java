package com.vallalor.loom.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Multimap;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.doc.LoomLoader;
import com.vallalor.loom.doc.exceptions.LoomIOException;
import com.vallalor.loom.lang.api.types.BasicType;
import com.vallalor.loom.lang.api.types.ExpressionFunction;
import com.vallalor.loom.nativeApi.NativeApiSingleton;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads expression function definitions, either from the federation engine or from JSON, and
 * expands implicit type promotions into extra overloads.
 */
public class FederatedFunctionLoader {
    private static Logger logger = LoggerFactory.getLogger(FederatedFunctionLoader.class);

    private static final String LOOM_IO_EXCEPTION_MSG_RESOURCE_ID = "LoomIOExceptionMsg";

    // these maps the "base" type to the promoted type (inverse is provided for use inside)
    public static final ImmutableBiMap<BasicType, BasicType> PromotionMap = ImmutableBiMap.of(
            BasicType.Int, BasicType.Real,
            BasicType.Date, BasicType.Datetime);

    /**
     * Get the federation functions from Maestro.
     *
     * @param flowEditSession The flow edit session
     * @return The map of federation functions.
     */
    @Nonnull
    public static ImmutableListMultimap<String, ExpressionFunction> loadFederationFunctions(FlowEditSession flowEditSession){
        logger.info("Getting hyper functions from minerva client.");

        List<ExpressionFunction> federationFunctions = NativeApiSingleton.getInstance().listFedEngineFunctions(flowEditSession, null);
        // Analytic functions are renamed to their display names here, so the map built below is
        // keyed by display name rather than by remote name.
        List<ExpressionFunction> localFederationFunctions = federationFunctions.stream()
                .map(LocalFunctions::convertToClientFunction)
                .collect(Collectors.toList());

        return makeFunctionMap(localFederationFunctions);
    }

    @Nonnull
    public static ImmutableListMultimap<String, ExpressionFunction> loadFunctions(String resourceId) throws LoomIOException {
        try {
            // first, try to load from resource
            InputStream is;

            // Lookup order is: classpath "/functionSets/<id>.json", then resourceId itself as a
            // resource name, then resourceId as a file path. The first source found wins.
            String resourcePath = "/functionSets/" + resourceId + ".json";
            is = FederatedFunctionLoader.class.getResourceAsStream(resourcePath);

            if (is == null) {
                // if not found, try to open resourceId as resource (name)
                is = FederatedFunctionLoader.class.getResourceAsStream(resourceId);
                if (is == null) {
                    // if again not found, try to open resourceId as a file
                    File functionFile = new File(resourceId);
                    if (functionFile.exists()) {
                        is = new FileInputStream(functionFile);
                    }
                }
            }

            // A missing source raises an unchecked RuntimeException. It is not an IOException, so
            // the handler below never turns it into a LoomIOException.
            if (is == null) throw new RuntimeException("Unable to load expression functions: " + resourceId);

            Multimap<String, ExpressionFunction> functionMultimap = LoomLoader.OBJECT_MAPPER.readValue(is,
                    new TypeReference<Multimap<String, ExpressionFunction>>(){});

            return ImmutableListMultimap.copyOf(functionMultimap);
        } catch (IOException ioe) {
            // Any IOException from opening or parsing is logged and rethrown as a LoomIOException
            // with Configuration source and ABORTED status.
            ServerStatusInfo serverStatusInfo = new ServerStatusInfo(new TableauErrorCode(-614976248),
                    TableauErrorSource.Configuration, TableauStatusCode.ABORTED);
            logger.error("{} ({})", ioe.getMessage(), serverStatusInfo);
            throw new LoomIOException(serverStatusInfo, LOOM_IO_EXCEPTION_MSG_RESOURCE_ID, ioe.getMessage());
        }
    }

    /**
     * Maps Localint, Localreal and Localstr to Int, Real and Str. Every other type is returned
     * unchanged.
     */
    static BasicType convertLocal(BasicType basicType) {
        if (basicType == BasicType.Localint)
            return BasicType.Int;
        else if (basicType == BasicType.Localreal)
            return BasicType.Real;
        else if (basicType == BasicType.Localstr)
            return BasicType.Str;
        else
            return basicType;
    }

    /**
     * Returns a copy of the ExpressionFunction with local types replaced by their non-local counterparts.
     * @param expressionFunction The function search for local types (to be eliminated)
     * @return the function itself if it has no local types, otherwise a copy without local types.
     */
    static ExpressionFunction eliminateLocals(ExpressionFunction expressionFunction) {
        // When neither the return type nor any parameter is local, the same instance is returned
        // and no copy is made.
        if (!expressionFunction.returnType.isLocal() &&
            Collections2.filter(expressionFunction.paramTypes, type -> type.isLocal()).isEmpty())
            return expressionFunction;

        BasicType retType = convertLocal(expressionFunction.returnType);
        ImmutableList<BasicType> paramTypes = ImmutableList.copyOf(Collections2.transform(expressionFunction.paramTypes,
                type -> convertLocal(type)));

        return new ExpressionFunction(expressionFunction.name,
                                      expressionFunction.minervaFunctionName,
                                      expressionFunction.group,
                                      retType, paramTypes,
                                      expressionFunction.isAggregate,
                                      expressionFunction.isTableCalc,
                                      expressionFunction.isAnalytic,
                                      expressionFunction.isVarArgs);
    }

    /**
     * Make a map of function name to ExpressionFunction from federationFunctions.
     *
     * Adds implicit promotion where necessary:
     *   - if an expression function takes Real, variants with that parameter as Int are generated
     *   - if an expression function takes Datetime, variants with that parameter as Date are generated
     *      - this is done for every parameter, so all combinations are put in the map
     *
     * @param federationFunctions The list of function .
     * @return ImmutableListMultimap of name -> ExpressionFunction
     */
    static ImmutableListMultimap<String, ExpressionFunction> makeFunctionMap(List<ExpressionFunction> federationFunctions) {
        // One list is reused for every function. This is safe only because putAll copies the
        // current elements into the builder before the next clear.
        List<ExpressionFunction> permutationList = new ArrayList<>();
        ImmutableListMultimap.Builder<String, ExpressionFunction> mapBuilder = ImmutableListMultimap.builder();
        for (ExpressionFunction curr : federationFunctions) {
            permutationList.clear();

            ExpressionFunction nonLocalCurr = eliminateLocals(curr);
            permutationList.add(nonLocalCurr);

            // Each promotable parameter doubles the list, so k parameters typed Real or Datetime
            // yield 2^k variants. For f(Real, Datetime) these are f(Real, Datetime), f(Int,
            // Datetime), f(Real, Date) and f(Int, Date).
            for (int i = 0; i < nonLocalCurr.paramTypes.size(); i++) {
                addArgumentPermutations(nonLocalCurr, permutationList, i);
            }
            // All variants go under the de-localized name, and the unmodified function comes
            // first.
            mapBuilder.putAll(nonLocalCurr.name, permutationList);
        }

        return mapBuilder.build();
    }

    // This method calculates return type permutations such that if a 'base' return type has a promoted type,
    // add promoted version of that return type to the list of permutations.
    static void addReturnTypePermutations(ExpressionFunction initialFun, List<ExpressionFunction> perms) {

        // check if return type has a promoted value
        BasicType promoteType = PromotionMap.get(initialFun.returnType);
        if (promoteType != null) {

            // make a copy of existing permutations, so can add return type permutation to list (instead of replacing)
            // working from end makes this process easier since adding more makes the size larger
            for (int i = perms.size(); i > 0; i--) {
                // Only entries present before the loop are visited, because new ones are appended
                // beyond index i. Two entries become four, each with the promoted return type
                // added.
                ExpressionFunction perm = perms.get(i-1);

                perms.add(new ExpressionFunction(perm.name,
                                                 perm.minervaFunctionName,
                                                 perm.group,
                                                 promoteType,
                                                 perm.paramTypes,
                                                 perm.isAggregate,
                                                 perm.isTableCalc,
                                                 perm.isAnalytic,
                                                 perm.isVarArgs));
            }
        }
    }

    static void addArgumentPermutations(ExpressionFunction initialFun, List<ExpressionFunction> perms, int argIndex) {
        // check if argument at argIndex has a base type that can be promoted to it
        BasicType originalType = initialFun.paramTypes.get(argIndex);
        // The inverse lookup maps a promoted parameter type back to its base type: Real gives Int
        // and Datetime gives Date. Despite its name, promotedType holds that base type.
        BasicType promotedType = PromotionMap.inverse().get(originalType);

        if (promotedType != null) {

            // make a copy of existing permutations, so can add argument permutation to list (instead of replacing)
            // working from end makes this process easier since adding more makes the size larger
            for (int i = perms.size(); i > 0; i--) {
                // Variants produced for earlier indices are copied too, so substitutions from
                // different parameters combine.
                ExpressionFunction perm = perms.get(i - 1);
                ImmutableList.Builder<BasicType> newArgs = ImmutableList.builder();

                // trying to maintain current types; just replace argument argIndex with the mapped type
                for (int j = 0; j < perm.paramTypes.size(); j++) {
                    // Only position argIndex changes; every other parameter keeps whatever type
                    // this permutation already has.
                    if (j == argIndex)
                        newArgs.add(promotedType);
                    else
                        newArgs.add(perm.paramTypes.get(j));
                }

                perms.add(new ExpressionFunction(perm.name,
                                                 perm.minervaFunctionName,
                                                 perm.group,
                                                 perm.returnType,
                                                 newArgs.build(),
                                                 perm.isAggregate,
                                                 perm.isTableCalc,
                                                 perm.isAnalytic,
                                                 perm.isVarArgs));
            }
        }
    }
}
