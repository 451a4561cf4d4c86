package com.vallalor.stubs.minerva;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Part of the Minerva data service stand-in: a logical query (AQL, as the flow compiler writes it)
 * translated into one PostgreSQL query over the session's tables. Operators: relationOp (a table
 * of a connection), projectOp, selectOp, aggregateOp, unionOp, joinOp, valuesToColumnsOp (pivot),
 * unpivotOp, tuplesOp (literal rows); expressions: identifierExp, literalExp (passed as parameters),
 * caseExp (CASE and IF), funcallExp of the functions the service lists and overExp of LEAD and LAG. Anything
 * else is refused with an {@link IllegalArgumentException}.
 */
final class AqlQuery {

    /** Finds the text table a relationOp reads. */
    interface Relations {
        Workspace.TextTable resolve(String connection, String relationName, String table) throws Exception;
    }

    final String sql;
    /** The literals' values in the order of the query's parameters: {type name, text}. */
    final List<Object[]> parameters = new ArrayList<>();
    final Map<String, String> fields;

    private final Relations relations;
    private int aliases;

    private record Rel(String sql, Map<String, String> types) {
    }

    private record Exp(String sql, String type) {
    }

    AqlQuery(String aql, Relations relations) throws Exception {
        this.relations = relations;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(aql))).getDocumentElement();
        Element op = null;
        List<String> selects = new ArrayList<>();
        for (Element child : children(root)) {
            if (child.getTagName().equals("selects")) {
                children(child).forEach(f -> selects.add(f.getTextContent()));
            } else if (child.getTagName().endsWith("Op")) {
                op = child;
            }
        }
        if (op == null) {
            throw new IllegalArgumentException("the logical query has no operator");
        }
        Rel rel = operator(op);
        fields = new LinkedHashMap<>();
        StringJoiner columns = new StringJoiner(", ");
        for (String name : selects.isEmpty() ? new ArrayList<>(rel.types.keySet()) : selects) {
            if (!rel.types.containsKey(name)) {
                throw new IllegalArgumentException("the query selects an unknown field " + name);
            }
            fields.put(name, rel.types.get(name));
            columns.add(Workspace.quote(name));
        }
        // the literals' markers, in the order they stand in the text, become the parameters
        String text = "SELECT " + columns + " FROM (" + rel.sql + ") " + alias();
        StringBuilder out = new StringBuilder();
        Matcher marker = MARKER.matcher(text);
        while (marker.find()) {
            parameters.add(literals.get(Integer.parseInt(marker.group(1))));
            marker.appendReplacement(out, "?");
        }
        marker.appendTail(out);
        sql = out.toString();
    }

    private static final Pattern MARKER = Pattern.compile("\u0001(\\d+)\u0001");
    private final List<Object[]> literals = new ArrayList<>();

    private String alias() {
        return "q" + (++aliases);
    }

    private Rel operator(Element op) throws Exception {
        switch (op.getTagName()) {
            case "relationOp":
                return relation(op);
            case "projectOp":
                return project(op);
            case "selectOp": {
                Rel input = operator(childOp(op, 0));
                Exp predicate = expression(firstChild(child(op, "predicate")), input.types);
                return new Rel("SELECT * FROM (" + input.sql + ") " + alias() + " WHERE " + predicate.sql, input.types);
            }
            case "aggregateOp":
                return aggregate(op);
            case "unionOp":
                return union(op);
            case "joinOp":
                return join(op);
            case "valuesToColumnsOp":
                return valuesToColumns(op);
            case "unpivotOp":
                return unpivot(op);
            case "tuplesOp":
                return tuples(op);
            default:
                throw new IllegalArgumentException("no " + op.getTagName() + " in this data service");
        }
    }

    private Rel relation(Element op) throws Exception {
        Element relation = child(op, "relation");
        Workspace.TextTable table = relations.resolve(op.getAttribute("connection"), relation.getAttribute("name"),
                relation.getAttribute("table"));
        Map<String, String> types = new LinkedHashMap<>();
        StringJoiner columns = new StringJoiner(", ");
        Element schema = child(child(op, "type"), "schema");
        for (Element field : children(schema)) {
            String name = field.getAttribute("name");
            String type = child(field, "type").getAttribute("name");
            types.put(name, type);
            String column;
            if (table.columns().contains(name)) {
                column = Workspace.quote(name);
            } else if (name.equals("Source Row Number")) {
                column = Workspace.quote(Workspace.ROW_NUMBER) + "::text";
            } else {
                column = "NULL::text";
            }
            columns.add(cast(column, type) + " AS " + Workspace.quote(name));
        }
        return new Rel("SELECT " + columns + " FROM " + table.name() + " ORDER BY " + Workspace.quote(Workspace.ROW_NUMBER), types);
    }

    /** A text column as the field's type; a value that is not of the type becomes null. */
    private static String cast(String column, String type) {
        switch (type) {
            case "integer":
                return "(CASE WHEN btrim(" + column + ") ~ '^[-+]?[0-9]{1,18}$' THEN btrim(" + column + ")::bigint END)";
            case "real":
                return "(CASE WHEN btrim(" + column + ") ~ '^[-+]?([0-9]+[.]?[0-9]*|[.][0-9]+)([eE][-+]?[0-9]+)?$' THEN btrim("
                        + column + ")::double precision END)";
            case "boolean":
                return "(CASE WHEN lower(btrim(" + column + ")) IN ('true', 'false', '1', '0') THEN lower(btrim(" + column + "))::boolean END)";
            case "date":
                return "(CASE WHEN btrim(" + column + ") ~ '^[0-9]{4}-[0-9]{2}-[0-9]{2}' THEN substr(btrim(" + column + "), 1, 10)::date END)";
            case "datetime":
                return "(CASE WHEN btrim(" + column + ") ~ '^[0-9]{4}-[0-9]{2}-[0-9]{2}' THEN btrim(" + column + ")::timestamp END)";
            default:
                return column;
        }
    }

    private Rel project(Element op) throws Exception {
        Rel input = operator(childOp(op, 0));
        Map<String, String> types = new LinkedHashMap<>();
        StringJoiner columns = new StringJoiner(", ");
        for (Element binding : children(child(op, "expressions"))) {
            Exp exp = expression(firstChild(binding), input.types);
            types.put(binding.getAttribute("name"), exp.type);
            columns.add(exp.sql + " AS " + Workspace.quote(binding.getAttribute("name")));
        }
        return new Rel("SELECT " + columns + " FROM (" + input.sql + ") " + alias(), types);
    }

    private Rel aggregate(Element op) throws Exception {
        Rel input = operator(childOp(op, 0));
        Map<String, String> types = new LinkedHashMap<>();
        StringJoiner columns = new StringJoiner(", ");
        StringJoiner groups = new StringJoiner(", ");
        for (String list : new String[] {"groupbys", "measures"}) {
            Element bindings = child(op, list);
            if (bindings == null) {
                continue;
            }
            for (Element binding : children(bindings)) {
                Exp exp = expression(firstChild(binding), input.types);
                types.put(binding.getAttribute("name"), exp.type);
                columns.add(exp.sql + " AS " + Workspace.quote(binding.getAttribute("name")));
                if (list.equals("groupbys")) {
                    // by position: an expression with literals (its parameters) would not match itself
                    groups.add(String.valueOf(types.size()));
                }
            }
        }
        return new Rel("SELECT " + columns + " FROM (" + input.sql + ") " + alias()
                + (groups.length() == 0 ? "" : " GROUP BY " + groups), types);
    }

    private Rel union(Element op) throws Exception {
        List<Rel> inputs = new ArrayList<>();
        for (Element child : children(op)) {
            if (child.getTagName().endsWith("Op")) {
                inputs.add(operator(child));
            }
        }
        if (inputs.isEmpty()) {
            throw new IllegalArgumentException("a union of no inputs");
        }
        Map<String, String> types = inputs.get(0).types;
        StringJoiner parts = new StringJoiner(" UNION ALL ");
        for (Rel input : inputs) {
            StringJoiner columns = new StringJoiner(", ");
            for (Map.Entry<String, String> field : types.entrySet()) {
                columns.add(input.types.containsKey(field.getKey()) ? Workspace.quote(field.getKey())
                        : "NULL::" + pgType(field.getValue()) + " AS " + Workspace.quote(field.getKey()));
            }
            parts.add("SELECT " + columns + " FROM (" + input.sql + ") " + alias());
        }
        return new Rel(parts.toString(), types);
    }

    private Rel join(Element op) throws Exception {
        Rel left = operator(childOp(op, 0));
        Rel right = operator(childOp(op, 1));
        String l = alias();
        String r = alias();
        Map<String, String> both = new LinkedHashMap<>(left.types);
        both.putAll(right.types);
        // the engine's own in-memory tables (rows the flow generates) are joined with null matching null
        Element rightOp = childOp(op, 1);
        boolean nullsMatch = rightOp.getElementsByTagName("relationOp").getLength() == 0
                && (rightOp.getTagName().equals("tuplesOp") || rightOp.getElementsByTagName("tuplesOp").getLength() > 0);
        StringJoiner on = new StringJoiner(" AND ");
        Element conditions = child(op, "conditions");
        if (conditions != null) {
            for (Element condition : children(conditions)) {
                List<Element> sides = children(condition);
                Exp a = expression(sides.get(0), left.types, l);
                Exp b = expression(sides.get(1), right.types, r);
                String comparison = comparison(condition.getAttribute("op"));
                on.add(a.sql + " " + (nullsMatch && comparison.equals("=") ? "IS NOT DISTINCT FROM" : comparison) + " " + b.sql);
            }
        }
        String kind = switch (op.getAttribute("join")) {
            case "left" -> "LEFT JOIN";
            case "right" -> "RIGHT JOIN";
            case "full" -> "FULL JOIN";
            default -> "JOIN";
        };
        return new Rel("SELECT * FROM (" + left.sql + ") " + l + " " + kind + " (" + right.sql + ") " + r + " ON "
                + (on.length() == 0 ? "TRUE" : on.toString()), both);
    }

    /**
     * A pivot: grouped by the groupbys, each new column aggregates (with the operator's function) the aggregate
     * column over the rows whose pivot column holds the column's value.
     */
    private Rel valuesToColumns(Element op) throws Exception {
        Rel input = operator(childOp(op, 0));
        Map<String, String> types = new LinkedHashMap<>();
        StringJoiner columns = new StringJoiner(", ");
        StringJoiner groups = new StringJoiner(", ");
        for (Element field : children(child(op, "groupbys"))) {
            Exp group = column(text(field), input.types);
            types.put(text(field), group.type);
            columns.add(group.sql);
            groups.add(group.sql);
        }
        Exp aggregated = column(text(child(child(op, "aggregateColumn"), "field")), input.types);
        Exp pivot = column(text(child(child(op, "pivotColumn"), "field")), input.types);
        for (Element pair : children(child(op, "newColumns"))) {
            String name = text(child(pair, "field"));
            Exp value = literal(pair.getAttribute("value").replace("\\\\", "\\"), pair.getAttribute("datatype"));
            Exp only = new Exp("(CASE WHEN " + pivot.sql + " = " + value.sql + " THEN " + aggregated.sql + " END)", aggregated.type);
            Exp measure = Functions.call(op.getAttribute("function"), List.of(only.sql), List.of(only.type), Exp::new);
            types.put(name, measure.type);
            columns.add(measure.sql + " AS " + Workspace.quote(name));
        }
        return new Rel("SELECT " + columns + " FROM (" + input.sql + ") " + alias()
                + (groups.length() == 0 ? "" : " GROUP BY " + groups), types);
    }

    /**
     * An unpivot: each list of bindings gives a row of each input row, its bindings naming the new columns; the input
     * columns that the bindings read are left out, the others passed on.
     */
    private Rel unpivot(Element op) throws Exception {
        Rel input = operator(childOp(op, 0));
        List<Element> lists = new ArrayList<>();
        Map<String, String> types = new LinkedHashMap<>(input.types);
        for (Element list : children(op)) {
            if (!list.getTagName().endsWith("Op")) {
                lists.add(list);
                for (Element binding : children(list)) {
                    if (firstChild(binding).getTagName().equals("identifierExp")) {
                        types.remove(unbracket(firstChild(binding).getAttribute("identifier")));
                    }
                }
            }
        }
        for (Element binding : children(lists.get(0))) {
            types.put(binding.getAttribute("name"), expression(firstChild(binding), input.types).type);
        }
        StringJoiner parts = new StringJoiner(" UNION ALL ");
        for (Element list : lists) {
            Map<String, String> bound = new LinkedHashMap<>();
            for (Element binding : children(list)) {
                bound.put(binding.getAttribute("name"), expression(firstChild(binding), input.types).sql);
            }
            StringJoiner columns = new StringJoiner(", ");
            for (Map.Entry<String, String> field : types.entrySet()) {
                columns.add("CAST(" + bound.getOrDefault(field.getKey(), Workspace.quote(field.getKey())) + " AS "
                        + pgType(field.getValue()) + ") AS " + Workspace.quote(field.getKey()));
            }
            parts.add("SELECT " + columns + " FROM (" + input.sql + ") " + alias());
        }
        return new Rel(parts.toString(), types);
    }

    /**
     * Literal tuples: each a row of comma-separated values in the columns' order, AQL literals ("text", #date#,
     * %null%) or bare values (numbers; a bare number in a date column is a time in epoch milliseconds).
     */
    private Rel tuples(Element op) {
        Map<String, String> types = new LinkedHashMap<>();
        StringJoiner names = new StringJoiner(", ");
        for (Element record : children(child(op, "columns"))) {
            String name = text(child(record, "remote-name"));
            types.put(name, text(child(record, "local-type")));
            names.add(Workspace.quote(name));
        }
        StringJoiner rows = new StringJoiner(", ");
        Element tuples = child(op, "tuples");
        for (Element tuple : tuples == null ? List.<Element>of() : children(tuples)) {
            Matcher value = TUPLE_VALUE.matcher(tuple.getTextContent());
            StringJoiner row = new StringJoiner(", ", "(", ")");
            for (String type : types.values()) {
                if (!value.find()) {
                    throw new IllegalArgumentException("a tuple with fewer values than columns: " + tuple.getTextContent());
                }
                String bare = value.group(4) == null ? null : value.group(4).trim();
                if (value.group(3) != null) {
                    row.add("NULL::" + pgType(type));
                } else if (bare != null && type.startsWith("date") && bare.matches("-?[0-9]+")) {
                    row.add("(TIMESTAMP 'epoch' + " + literal(bare, "integer").sql + " * INTERVAL '1 millisecond')::" + pgType(type));
                } else {
                    String text = value.group(1) != null ? "\"" + value.group(1) + "\""
                            : value.group(2) != null ? value.group(2) : bare;
                    row.add("CAST(" + literal(text, "string").sql + " AS " + pgType(type) + ")");
                }
            }
            rows.add(row.toString());
        }
        if (rows.length() == 0) {
            StringJoiner nulls = new StringJoiner(", ");
            types.forEach((name, type) -> nulls.add("NULL::" + pgType(type) + " AS " + Workspace.quote(name)));
            return new Rel("SELECT " + nulls + " WHERE FALSE", types);
        }
        return new Rel("SELECT * FROM (VALUES " + rows + ") " + alias() + " (" + names + ")", types);
    }

    private static final Pattern TUPLE_VALUE =
            Pattern.compile("\\G\\s*(?:\"((?:[^\"]|\"\")*)\"|#([^#]*)#|(%null%)|([^,]*?))\\s*(?:,|$)");

    private Exp column(String name, Map<String, String> types) {
        if (!types.containsKey(name)) {
            throw new IllegalArgumentException("unknown field " + name);
        }
        return new Exp(Workspace.quote(name), types.get(name));
    }

    private static String text(Element element) {
        return element.getTextContent().trim();
    }

    private static String comparison(String op) {
        return switch (op) {
            case "==", "=" -> "=";
            case "!=", "<>" -> "<>";
            case "<", ">", "<=", ">=" -> op;
            default -> throw new IllegalArgumentException("no join comparison " + op);
        };
    }

    private Exp expression(Element exp, Map<String, String> types) {
        return expression(exp, types, null);
    }

    private Exp expression(Element exp, Map<String, String> types, String qualifier) {
        switch (exp.getTagName()) {
            case "identifierExp": {
                String name = unbracket(exp.getAttribute("identifier"));
                if (!types.containsKey(name)) {
                    throw new IllegalArgumentException("unknown field " + name);
                }
                return new Exp((qualifier == null ? "" : qualifier + ".") + Workspace.quote(name), types.get(name));
            }
            case "literalExp":
                return literal(exp.getAttribute("value"), exp.getAttribute("datatype"));
            case "funcallExp": {
                List<Exp> args = new ArrayList<>();
                for (Element arg : children(exp)) {
                    args.add(expression(arg, types, qualifier));
                }
                if (exp.getAttribute("function").equals(NO_OP)) {
                    return args.get(0);
                }
                return Functions.call(exp.getAttribute("function"), args.stream().map(Exp::sql).toList(),
                        args.stream().map(Exp::type).toList(), Exp::new);
            }
            case "caseExp": {
                // the subject, then WHEN/THEN pairs, then the ELSE value (IF is CASE true WHEN ...)
                List<Exp> parts = new ArrayList<>();
                for (Element part : children(exp)) {
                    parts.add(expression(part, types, qualifier));
                }
                StringBuilder sql = new StringBuilder("(CASE ").append(parts.get(0).sql);
                String type = null;
                int pairsEnd = parts.size() % 2 == 0 ? parts.size() - 1 : parts.size();
                for (int i = 1; i + 1 < pairsEnd; i += 2) {
                    sql.append(" WHEN ").append(parts.get(i).sql).append(" THEN ").append(parts.get(i + 1).sql);
                    type = type == null || type.equals("unknown") ? parts.get(i + 1).type : type;
                }
                Exp otherwise = parts.get(parts.size() - 1);
                if (parts.size() % 2 == 0) {
                    sql.append(" ELSE ").append(otherwise.sql);
                }
                return new Exp(sql.append(" END)").toString(), type == null ? otherwise.type : type);
            }
            case "overExp":
                return over(exp, types, qualifier);
            default:
                throw new IllegalArgumentException("no " + exp.getTagName() + " in this data service");
        }
    }

    /** The engine's no-op wrapper (a value passed through unchanged). */
    private static final String NO_OP = "$SYS_NOOP_HYPER$";

    /** An analytic call over its partitions and order: LEAD and LAG of a value. */
    private Exp over(Element exp, Map<String, String> types, String qualifier) {
        Element call = child(exp, "funcallExp");
        String function = call.getAttribute("function");
        if (!function.equals("LEAD") && !function.equals("LAG")) {
            throw new IllegalArgumentException("the analytic function " + function + " is not evaluated by this data service");
        }
        Exp value = expression(firstChild(call), types, qualifier);
        StringJoiner partitions = new StringJoiner(", ", "PARTITION BY ", " ");
        partitions.setEmptyValue("");
        Element partitionbys = child(exp, "partitionbys");
        for (Element partition : partitionbys == null ? List.<Element>of() : children(partitionbys)) {
            partitions.add(expression(partition, types, qualifier).sql);
        }
        StringJoiner orders = new StringJoiner(", ", "ORDER BY ", "");
        orders.setEmptyValue("");
        Element orderbys = child(exp, "orderbys");
        for (Element order : orderbys == null ? List.<Element>of() : children(orderbys)) {
            orders.add(expression(firstChild(order), types, qualifier).sql
                    + ("desc".equalsIgnoreCase(order.getAttribute("direction")) ? " DESC" : " ASC"));
        }
        return new Exp(function.toLowerCase() + "(" + value.sql + ") OVER (" + partitions + orders + ")", value.type);
    }

    private Exp literal(String value, String datatype) {
        // %null% is the flow compiler's null literal (a field a union input lacks, the NULL of a calculation)
        if (value == null || value.isEmpty() || value.equalsIgnoreCase("null") || value.equals("%null%")) {
            // typed where the type is known, else left to PostgreSQL to take from where it stands
            return new Exp(datatype.isEmpty() || datatype.equals("unknown") ? "NULL" : "NULL::" + pgType(datatype), datatype);
        }
        String text = value;
        if (datatype.equals("string") || datatype.equals("date") || datatype.equals("datetime")) {
            if (text.length() >= 2 && (text.charAt(0) == '"' || text.charAt(0) == '#')) {
                char q = text.charAt(0);
                text = text.substring(1, text.length() - 1).replace(String.valueOf(q) + q, String.valueOf(q));
            }
        }
        literals.add(new Object[] {datatype, text});
        return new Exp("CAST(\u0001" + (literals.size() - 1) + "\u0001 AS " + pgType(datatype) + ")", datatype);
    }

    static String pgType(String type) {
        return switch (type) {
            case "integer" -> "bigint";
            case "real" -> "double precision";
            case "boolean" -> "boolean";
            case "date" -> "date";
            case "datetime" -> "timestamp";
            default -> "text";
        };
    }

    private static String unbracket(String identifier) {
        return identifier.startsWith("[") && identifier.endsWith("]")
                ? identifier.substring(1, identifier.length() - 1).replace("]]", "]") : identifier;
    }

    private static Element childOp(Element op, int index) {
        int i = 0;
        for (Element child : children(op)) {
            if (child.getTagName().endsWith("Op") && i++ == index) {
                return child;
            }
        }
        throw new IllegalArgumentException(op.getTagName() + " lacks its input");
    }

    private static Element child(Element parent, String tag) {
        if (parent == null) {
            return null;
        }
        for (Element child : children(parent)) {
            if (child.getTagName().equals(tag)) {
                return child;
            }
        }
        return null;
    }

    private static Element firstChild(Element parent) {
        List<Element> children = children(parent);
        if (children.isEmpty()) {
            throw new IllegalArgumentException("empty " + parent.getTagName());
        }
        return children.get(0);
    }

    private static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }
}
