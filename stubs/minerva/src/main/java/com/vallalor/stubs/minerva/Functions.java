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

    private static final Map<String, String> STATISTICS = Map.of("STDEV", "stddev_samp", "STDEVP", "stddev_pop",
            "VAR", "var_samp", "VARP", "var_pop");
    private static final String DATE_TEXT = "^[0-9]{4}-[0-9]{2}-[0-9]{2}";
    private static final String NUMBER_TEXT = "^[-+]?([0-9]+[.]?[0-9]*|[.][0-9]+)([eE][-+]?[0-9]+)?$";

    /** A number, a boolean (1 or 0) or a text as a number (null when it is none), through round. */
    private static String toNumber(String a, String type, String round) {
        switch (type) {
            case "boolean":
                return "(" + a + ")::integer";
            case "string":
                return "(CASE WHEN btrim(" + a + ") ~ '" + NUMBER_TEXT + "' THEN " + round + "(btrim(" + a + ")::double precision) END)";
            default:
                return round + "(" + a + ")";
        }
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
            case "YEAR":
                return exp.apply("extract(year from " + a + ")::bigint", "integer");
            case "SUM":
                return exp.apply("sum(" + a + ")" + (real ? "::double precision" : "::bigint"), number);
            case "AVG":
                return exp.apply("avg(" + a + ")::double precision", "real");
            case "MIN":
                return exp.apply("min(" + a + ")", types.get(0));
            case "MAX":
                // MAX(a, b) is the scalar one: null when either is null
                return b == null ? exp.apply("max(" + a + ")", types.get(0))
                        : exp.apply("(CASE WHEN " + a + " IS NULL OR " + b + " IS NULL THEN NULL ELSE greatest(" + a + ", " + b + ") END)", number);
            case "COUNT":
                return exp.apply("count(" + (a == null ? "*" : a) + ")", "integer");
            case "COUNTD":
                return exp.apply("count(DISTINCT " + a + ")", "integer");
            case "MEDIAN":
                return exp.apply("percentile_cont(0.5) WITHIN GROUP (ORDER BY " + a + ")", "real");
            case "PERCENTILE":
                return exp.apply("percentile_cont(" + b + ") WITHIN GROUP (ORDER BY " + a + ")", "real");
            case "STDEV": case "STDEVP": case "VAR": case "VARP":
                return exp.apply(STATISTICS.get(function) + "(" + a + ")::double precision", "real");
            case "ISNULL":
                return exp.apply("(" + a + " IS NULL)", "boolean");
            case "IIF": {
                String c = args.get(2);
                String type = types.get(1).isEmpty() || types.get(1).equals("unknown") ? types.get(2) : types.get(1);
                return exp.apply("(CASE WHEN " + a + " THEN " + b + " ELSE " + c + " END)", type);
            }
            case "STARTSWITH":
                return exp.apply("starts_with(" + a + ", " + b + ")", "boolean");
            case "ENDSWITH":
                return exp.apply("(right(" + a + ", length(" + b + ")) = " + b + ")", "boolean");
            case "TRIM":
                return exp.apply("btrim(" + a + ")", "string");
            case "MID":
                return exp.apply("substr(" + a + ", (" + b + ")::integer, greatest(" + args.get(2) + ", 0)::integer)", "string");
            case "FIND":
                return exp.apply("strpos(" + a + ", " + b + ")::bigint", "integer");
            case "SPACE":
                return exp.apply("repeat(' ', greatest(" + a + ", 0)::integer)", "string");
            case "STR":
                return exp.apply("CAST(" + a + " AS text)", "string");
            case "INT":
                return exp.apply(toNumber(a, types.get(0), "trunc") + "::bigint", "integer");
            case "FLOAT":
                return exp.apply(toNumber(a, types.get(0), "") + "::double precision", "real");
            case "DATE":
                return exp.apply(types.get(0).equals("string") ? "(CASE WHEN btrim(" + a + ") ~ '" + DATE_TEXT
                        + "' THEN substr(btrim(" + a + "), 1, 10)::date END)" : "(" + a + ")::date", "date");
            case "DATETIME":
                return exp.apply(types.get(0).equals("string") ? "(CASE WHEN btrim(" + a + ") ~ '" + DATE_TEXT
                        + "' THEN btrim(" + a + ")::timestamp END)" : "(" + a + ")::timestamp", "datetime");
            case "DATEPART":
                return exp.apply("date_part(lower(" + a + "), (" + b + ")::timestamp)::bigint", "integer");
            case "DATETRUNC":
                return types.get(1).equals("date") ? exp.apply("date_trunc(lower(" + a + "), (" + b + ")::timestamp)::date", "date")
                        : exp.apply("date_trunc(lower(" + a + "), " + b + ")", "datetime");
            case "$SYS_RECOLLATE$":
                // a value given a collation (the second argument, a literal) for the engine's comparisons: the value
                return exp.apply(a, types.get(0));
            default:
                throw new IllegalArgumentException("the function " + function + " is not evaluated by this data service");
        }
    }
}
