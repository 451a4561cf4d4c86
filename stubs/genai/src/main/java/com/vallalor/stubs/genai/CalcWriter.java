package com.vallalor.stubs.genai;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the generative AI service stand-in: writes a calculation answer by plain rules instead of
 * a language model. The fields come from the system prompt ("'Sales' (DOUBLE), 'Region'
 * (STRING)") and from [bracketed] names in the question; the operation from words of the question
 * ("average", "ratio", "year", ...). A question that names no field reuses the fields of the
 * earlier questions of the chat. The answer is a sentence followed by the formula in triple
 * backticks, or a question back when the field or the operation is unclear.
 */
final class CalcWriter {
    private static final Pattern PROMPT_FIELD = Pattern.compile("'([^']+)' \\(([A-Za-z_]+)\\)");
    private static final Pattern BRACKET_FIELD = Pattern.compile("\\[([^\\]]+)]");

    private static final Set<String> NUMERIC = Set.of("INTEGER", "INT", "DOUBLE", "REAL", "FLOAT", "NUMBER",
        "DECIMAL", "LONG", "BIGINT");
    private static final Set<String> DATES = Set.of("DATE", "DATETIME", "TIMESTAMP");
    private static final Set<String> TEXT = Set.of("STRING", "STR", "TEXT");

    /** An operation: the words that ask for it, its formula, the field kind it needs. */
    private record Operation(List<String> words, int fieldCount, String template, String description,
                             Set<String> needs) {
    }

    // Checked in this order: two-field operations first, then the more specific one-field words.
    private static final List<Operation> OPERATIONS = List.of(
        new Operation(List.of("ratio", "divided by", "divide"), 2, "%s / %s", "the ratio of %s to %s", NUMERIC),
        new Operation(List.of("difference", "minus", "subtract"), 2, "%s - %s", "%s minus %s", null),
        new Operation(List.of("multiply", "times", "product"), 2, "%s * %s", "%s times %s", NUMERIC),
        new Operation(List.of("concatenate", "combine", "join"), 2, "%s + ' ' + %s", "%s and %s joined by a space", TEXT),
        new Operation(List.of("add", "plus"), 2, "%s + %s", "%s plus %s", NUMERIC),
        new Operation(List.of("count distinct", "distinct", "unique"), 1, "COUNTD(%s)", "the number of distinct values of %s", null),
        new Operation(List.of("count", "number of", "how many"), 1, "COUNT(%s)", "the number of values of %s", null),
        new Operation(List.of("average", "avg", "mean"), 1, "AVG(%s)", "the average of %s", NUMERIC),
        new Operation(List.of("sum", "total"), 1, "SUM(%s)", "the total of %s", NUMERIC),
        new Operation(List.of("minimum", "lowest", "smallest", "earliest", "min"), 1, "MIN(%s)", "the smallest value of %s", null),
        new Operation(List.of("maximum", "highest", "largest", "latest", "max"), 1, "MAX(%s)", "the largest value of %s", null),
        new Operation(List.of("year"), 1, "YEAR(%s)", "the year of %s", DATES),
        new Operation(List.of("month"), 1, "DATEPART('month', %s)", "the month of %s", DATES),
        new Operation(List.of("upper"), 1, "UPPER(%s)", "%s in upper case", TEXT),
        new Operation(List.of("lower"), 1, "LOWER(%s)", "%s in lower case", TEXT),
        new Operation(List.of("trim", "spaces"), 1, "TRIM(%s)", "%s without leading and trailing spaces", TEXT),
        new Operation(List.of("length", "characters"), 1, "LEN(%s)", "the number of characters of %s", TEXT),
        new Operation(List.of("round"), 1, "ROUND(%s, 0)", "%s rounded to a whole number", NUMERIC),
        new Operation(List.of("absolute"), 1, "ABS(%s)", "the absolute value of %s", NUMERIC),
        new Operation(List.of("null", "missing", "empty", "blank"), 1, "ISNULL(%s)", "whether %s has no value", null));

    private static final Set<String> AGGREGATIONS = Set.of("COUNTD(%s)", "COUNT(%s)", "AVG(%s)", "SUM(%s)",
        "MIN(%s)", "MAX(%s)");
    private static final List<String> GROUPING_WORDS = List.of("per", "by", "for each", "each");

    private CalcWriter() {
    }

    /** The fields the system prompt lists, by name, with their type in upper case. */
    static Map<String, String> promptFields(String systemPrompt) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (systemPrompt != null) {
            Matcher matcher = PROMPT_FIELD.matcher(systemPrompt);
            while (matcher.find()) {
                fields.putIfAbsent(matcher.group(1), matcher.group(2).toUpperCase(Locale.ROOT));
            }
        }
        return fields;
    }

    /**
     * @param fields the fields of the system prompt (name to type)
     * @param earlierQuestions the user's earlier questions of this chat, oldest first
     * @param question the question to answer
     */
    static String answer(Map<String, String> fields, List<String> earlierQuestions, String question) {
        List<String> named = fieldsNamedIn(fields, question);
        for (int i = earlierQuestions.size() - 1; named.isEmpty() && i >= 0; i--) {
            named = fieldsNamedIn(fields, earlierQuestions.get(i));
        }
        if (named.isEmpty()) {
            return fields.isEmpty()
                ? "Which field should the calculation use? Name it in square brackets, e.g. [Sales]."
                : "Which field should the calculation use? The fields are: " + String.join(", ", fields.keySet()) + ".";
        }
        String lowered = question.toLowerCase(Locale.ROOT);
        for (Operation operation : OPERATIONS) {
            if (operation.fieldCount() > named.size() || operation.words().stream().noneMatch(word -> indexOfWord(lowered, word.trim()) >= 0)) {
                continue;
            }
            List<String> used = named.subList(0, operation.fieldCount());
            Object[] references = used.stream().map(field -> "[" + field + "]").toArray();
            String description = String.format(operation.description(), references);
            for (String field : used) {
                String type = fields.get(field);
                if (operation.needs() != null && type != null && !operation.needs().contains(type)) {
                    return String.format("Can't compute %s: [%s] is a %s field.", description, field, type);
                }
            }
            String formula = String.format(operation.template(), references);
            // "average [Sales] per [Region]": an aggregation over a second field is computed for
            // each of its values.
            if (AGGREGATIONS.contains(operation.template()) && named.size() > 1
                && GROUPING_WORDS.stream().anyMatch(word -> indexOfWord(lowered, word) >= 0)) {
                description += " for each [" + named.get(1) + "]";
                formula = String.format("{FIXED [%s] : %s}", named.get(1), formula);
            }
            return String.format("This calculation gives %s:```%s```", description, formula);
        }
        return String.format("What should the calculation do with [%s]? For example: its total, average, count, "
            + "smallest or largest value.", named.get(0));
    }

    /** The fields the text names, in the order it names them: prompt fields by name, others in brackets. */
    private static List<String> fieldsNamedIn(Map<String, String> fields, String text) {
        String lowered = text.toLowerCase(Locale.ROOT);
        Map<Integer, String> byPosition = new java.util.TreeMap<>();
        for (String field : fields.keySet()) {
            int at = indexOfWord(lowered, field.toLowerCase(Locale.ROOT));
            if (at >= 0) {
                byPosition.putIfAbsent(at, field);
            }
        }
        Matcher matcher = BRACKET_FIELD.matcher(text);
        while (matcher.find()) {
            String name = matcher.group(1).trim();
            String known = fields.keySet().stream().filter(name::equalsIgnoreCase).findFirst().orElse(name);
            if (!byPosition.containsValue(known)) {
                byPosition.putIfAbsent(matcher.start(), known);
            }
        }
        return new ArrayList<>(byPosition.values());
    }

    /** Where the name stands as a whole word (or phrase) in the text, or -1. */
    private static int indexOfWord(String text, String name) {
        int from = 0;
        while (true) {
            int at = text.indexOf(name, from);
            if (at < 0) {
                return -1;
            }
            int end = at + name.length();
            boolean startOk = at == 0 || !Character.isLetterOrDigit(text.charAt(at - 1));
            boolean endOk = end == text.length() || !Character.isLetterOrDigit(text.charAt(end));
            if (startOk && endOk) {
                return at;
            }
            from = at + 1;
        }
    }
}
