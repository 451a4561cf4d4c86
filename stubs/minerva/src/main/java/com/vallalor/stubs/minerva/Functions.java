package com.vallalor.stubs.minerva;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.minerva.protobuf.FunctionDefinition;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * Part of the Minerva data service stand-in: the calc functions it evaluates. The list it serves is
 * the code base's function set {@code /functionSets/default-functions.json} (025's resource, packed
 * into this jar by its pom); each is evaluated as the PostgreSQL expression below.
 */
final class Functions {
    private static final String FUNCTION_SET = "/functionSets/default-functions.json";
    private static List<FunctionDefinition> catalogue;

    private Functions() {
    }

    static synchronized List<FunctionDefinition> list() {
        if (catalogue == null) {
            List<FunctionDefinition> functions = new ArrayList<>();
            try (InputStream in = Functions.class.getResourceAsStream(FUNCTION_SET)) {
                if (in == null) {
                    throw new IllegalStateException("no function set " + FUNCTION_SET + " on the class path");
                }
                for (Iterator<Map.Entry<String, JsonNode>> it = new ObjectMapper().readTree(in).fields(); it.hasNext(); ) {
                    for (JsonNode f : it.next().getValue()) {
                        FunctionDefinition.Builder def = FunctionDefinition.newBuilder()
                                .setName(f.path("name").asText())
                                .setMinervaFunctionName(f.path("minervaFunctionName").asText(""))
                                .setGroup(f.path("group").asText(""))
                                .setReturnType(f.path("returnType").asText())
                                .setIsAggregate(f.path("isAggregate").asBoolean())
                                .setIsTableCalc(f.path("isTableCalc").asBoolean())
                                .setIsAnalytic(f.path("isAnalytic").asBoolean())
                                .setIsVarArgs(f.path("isVarArgs").asBoolean());
                        f.path("paramTypes").forEach(p -> def.addParamTypes(p.asText()));
                        functions.add(def.build());
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            catalogue = functions;
        }
        return catalogue;
    }

    /** The PostgreSQL expression of a call and its result type (AQL type names). */
    static <E> E call(String function, List<String> args, List<String> types, BiFunction<String, String, E> exp) {
        String a = args.isEmpty() ? null : args.get(0);
        String b = args.size() > 1 ? args.get(1) : null;
        boolean real = types.contains("real");
        String number = real ? "real" : "integer";
        switch (function) {
            case "+":
                if (args.size() == 1) {
                    return exp.apply(a, types.get(0));
                }
                return types.contains("string") ? exp.apply("(" + a + " || " + b + ")", "string")
                        : exp.apply("(" + a + " + " + b + ")", number);
            case "-":
                return args.size() == 1 ? exp.apply("(- " + a + ")", types.get(0)) : exp.apply("(" + a + " - " + b + ")", number);
            case "*":
                return exp.apply("(" + a + " * " + b + ")", number);
            case "/":
                return exp.apply("(" + a + "::double precision / NULLIF(" + b + ", 0))", "real");
            case "POWER":
                return exp.apply("power(" + a + "::double precision, " + b + ")", "real");
            case "==":
                return exp.apply("(" + a + " = " + b + ")", "boolean");
            case "!=":
                return exp.apply("(" + a + " <> " + b + ")", "boolean");
            case "<": case ">": case "<=": case ">=":
                return exp.apply("(" + a + " " + function + " " + b + ")", "boolean");
            case "&&":
                return exp.apply("(" + String.join(" AND ", args) + ")", "boolean");
            case "||":
                return exp.apply("(" + String.join(" OR ", args) + ")", "boolean");
            case "!":
                return exp.apply("(NOT " + a + ")", "boolean");
            case "ABS":
                return exp.apply("abs(" + a + ")", types.get(0));
            case "ROUND":
                return exp.apply("round(" + a + "::numeric" + (b == null ? "" : ", " + b + "::integer") + ")::double precision", "real");
            case "UPPER":
                return exp.apply("upper(" + a + ")", "string");
            case "LOWER":
                return exp.apply("lower(" + a + ")", "string");
            case "LEN":
                return exp.apply("length(" + a + ")::bigint", "integer");
            case "CONTAINS":
                return exp.apply("(strpos(" + a + ", " + b + ") > 0)", "boolean");
            case "IFNULL":
                return exp.apply("COALESCE(" + a + ", " + b + ")", types.get(0));
            case "ISNULL":
                return exp.apply("(" + a + " IS NULL)", "boolean");
            case "YEAR":
                return exp.apply("extract(year from " + a + ")::bigint", "integer");
            case "SUM":
                return exp.apply("sum(" + a + ")" + (real ? "::double precision" : "::bigint"), number);
            case "AVG":
                return exp.apply("avg(" + a + ")::double precision", "real");
            case "MIN":
                return exp.apply("min(" + a + ")", types.get(0));
            case "MAX":
                return exp.apply("max(" + a + ")", types.get(0));
            case "COUNT":
                return exp.apply("count(" + (a == null ? "*" : a) + ")", "integer");
            default:
                throw new IllegalArgumentException("the function " + function + " is not evaluated by this data service");
        }
    }
}
