/*
 * Builds logical query trees with the builder classes and checks their XML serialization. The
 * tests cover the element nesting of a filtered, sorted query, dictionary compression of repeated
 * sub-expressions, no merging of distinct nodes whose hash codes collide, the join attributes, and
 * rejection of an upper-case sort direction. The serializer's second argument switches
 * compression, and the tests compare its output with the plain form.
 */
package com.elverel.maestro.logicalQuery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.maestro.logicalQuery.builder.AggregateBuilder;
import com.elverel.maestro.logicalQuery.builder.FunCallExpressionBuilder;
import com.elverel.maestro.logicalQuery.builder.IdentifierExpressionBuilder;
import com.elverel.maestro.logicalQuery.builder.JoinBuilder;
import com.elverel.maestro.logicalQuery.builder.LiteralExpressionBuilder;
import com.elverel.maestro.logicalQuery.builder.LogicalQueryBuilder;
import com.elverel.maestro.logicalQuery.builder.OrderBuilder;
import com.elverel.maestro.logicalQuery.builder.OrderBysBuilder;
import com.elverel.maestro.logicalQuery.builder.OrderBysExpressionBuilder;
import com.elverel.maestro.logicalQuery.builder.PredicateBuilder;
import com.elverel.maestro.logicalQuery.builder.RelateBuilder;
import com.elverel.maestro.logicalQuery.builder.RelateRelationBuilder;
import com.elverel.maestro.logicalQuery.builder.SelectBuilder;
import com.elverel.maestro.logicalQuery.builder.SelectsBuilder;
import com.elverel.maestro.logicalQuery.instance.Aggregate;
import com.elverel.maestro.logicalQuery.instance.JoinConstraintEnum;
import com.elverel.maestro.logicalQuery.instance.JoinEnum;
import com.elverel.maestro.logicalQuery.instance.ListOfBindings;
import com.elverel.maestro.logicalQuery.instance.LogicalQuery;
import com.elverel.maestro.logicalQuery.instance.ShapeEnum;
import com.elverel.maestro.logicalQuery.xmlSerializer.LogicalQueryXmlSerializer;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Each test builds its query tree bottom-up: operands first, then operators that wrap the ones
 * below, then the LogicalQuery with its selected fields.
 */
class LogicalQuerySerializationTest {

    /** SELECT [Sales] FROM [Orders] WHERE [Sales] > 10 ORDER BY [Sales] DESC, or the same over [Region]. */
    private static LogicalQuery salesQuery(String orderField) {
        // The filter [Sales] > 10 is an operator call with an identifier and an integer literal as
        // its operands.
        LogicalExpression filter = new FunCallExpressionBuilder()
                .setFunction(">")
                .setShape(ShapeEnum.SCALAR)
                .addExpression(new IdentifierExpressionBuilder().setIdentifier("[Sales]").build())
                .addExpression(LiteralExpressionBuilder.createIntegerLiteral("10"))
                .build();
        // The innermost operator is the table [Orders] from connection sales.db.
        LogicalOperator relation = new RelateBuilder()
                .setRelation(new RelateRelationBuilder().setTable("[Orders]").setName("Orders").setType("table").build())
                .setType(new ArrayList<>())
                .setConnection("sales.db")
                .setName("Orders")
                .build();
        // The select applies the filter on top of the relation.
        LogicalOperator select = new SelectBuilder()
                .setPredicate(new PredicateBuilder().setLogicalExp(filter).build())
                .setLogicalOp(relation)
                .build();
        // Sorting wraps the select, so from the top the tree runs order, select, relation; with
        // orderField [Sales], that identifier appears twice.
        LogicalOperator order = new OrderBuilder()
                .setOrderbys(new OrderBysBuilder().addOrderBysExpression(new OrderBysExpressionBuilder()
                        .setLogicalExp(new IdentifierExpressionBuilder().setIdentifier(orderField).build())
                        .setDirection("desc")
                        .build()).build())
                .setLogicalOp(select)
                .build();
        return new LogicalQueryBuilder()
                .setSelects(new SelectsBuilder().addField("[Sales]").build())
                .setLogicalOp(order)
                .build();
    }

    @Test
    void buildsAndSerializesAQuery() {
        // With false the query is serialized without dictionary compression; the compression tests
        // pass true.
        String xml = new LogicalQueryXmlSerializer(salesQuery("[Sales]"), false).serialize();

        assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><logical-query>"));
        assertTrue(xml.endsWith("</logical-query>"));
        // Removing whitespace before each tag makes the index searches independent of line breaks
        // and indentation.
        String body = xml.replaceAll("\\s+<", "<");
        int order = body.indexOf("<orderOp class=\"logical-operator\">");
        int direction = body.indexOf("<expression direction=\"desc\"><identifierExp identifier=\"[Sales]\"");
        // The greater-than sign is escaped as &gt; inside the attribute value.
        int select = body.indexOf("<selectOp class=\"logical-operator\"><predicate><funcallExp function=\"&gt;\"");
        int literal = body.indexOf("<literalExp value=\"10\" datatype=\"integer\"");
        int relation = body.indexOf("<relationOp connection=\"sales.db\" name=\"Orders\" class=\"logical-operator\"><relation table=\"[Orders]\"");
        // Rising positions confirm the nesting: order, its sort key, the select with its filter,
        // the literal operand, then the relation. The order index is above 0 because the XML
        // declaration comes first.
        assertTrue(order > 0 && order < direction && direction < select && select < literal && literal < relation, body);
        // Without compression no dictionary operator is written.
        assertFalse(body.contains("dictionaryOp"));
    }

    @Test
    void dictionaryCompressionBindsRepeatedSubExpressionsOnce() {
        // [Sales] is both the filter's operand and the sort key, so it is bound once and referenced.
        String compressed = new LogicalQueryXmlSerializer(salesQuery("[Sales]"), true).serialize();
        assertTrue(compressed.contains("<dictionaryOp class=\"logical-operator\">"), compressed);
        // With limit -1, split keeps trailing empty pieces, so the number of pieces minus one
        // counts the occurrences; exactly one identifier="[Sales]" remains.
        assertEquals(1, compressed.split("identifier=\"\\[Sales\\]\"", -1).length - 1, compressed);

        // Without a repeated sub-expression the compressed form is the plain one.
        LogicalQuery byRegion = salesQuery("[Region]");
        // [Region] and [Sales] differ, so nothing repeats and compression leaves the output
        // unchanged.
        assertEquals(new LogicalQueryXmlSerializer(byRegion, false).serialize(),
                new LogicalQueryXmlSerializer(byRegion, true).serialize());
    }

    @Test
    void dictionaryCompressionKeepsColumnsWhoseNamesHashAlike() {
        // "Aa" and "BB" have the same String hash code, so the two identifiers hash alike.
        LogicalExpression filter = new FunCallExpressionBuilder()
                .setFunction("=")
                .setShape(ShapeEnum.SCALAR)
                .addExpression(new IdentifierExpressionBuilder().setIdentifier("[Aa]").build())
                .addExpression(new IdentifierExpressionBuilder().setIdentifier("[BB]").build())
                .build();
        // A relation with only a name and an empty type list is enough here.
        LogicalOperator select = new SelectBuilder()
                .setPredicate(new PredicateBuilder().setLogicalExp(filter).build())
                .setLogicalOp(new RelateBuilder().setName("Orders").setType(new ArrayList<>()).build())
                .build();
        LogicalQuery query = new LogicalQueryBuilder().setSelects(new SelectsBuilder().addField("[Aa]").build())
                .setLogicalOp(select).build();
        // Equal outputs show that the two identifiers were not bound as one, even though their
        // hashes are equal.
        assertEquals(new LogicalQueryXmlSerializer(query, false).serialize(),
                new LogicalQueryXmlSerializer(query, true).serialize());
    }

    @Test
    void joinWithoutComparisonWritesNoComparison() {
        // Two relations are joined left, with constraint NONE and no comparison set.
        LogicalOperator join = new JoinBuilder()
                .addLogicalOp(new RelateBuilder().setName("Orders").setType(new ArrayList<>()).build())
                .addLogicalOp(new RelateBuilder().setName("Returns").setType(new ArrayList<>()).build())
                .setJoin(JoinEnum.LEFT)
                .setJoinConstraints(JoinConstraintEnum.NONE)
                .build();
        LogicalQuery query = new LogicalQueryBuilder().setSelects(new SelectsBuilder().addField("[Sales]").build()).setLogicalOp(join).build();
        String xml = new LogicalQueryXmlSerializer(query, false).serialize();
        // The enum values appear in lower case as the join and join-constraints attributes.
        assertTrue(xml.contains("<joinOp join=\"left\" join-constraints=\"none\" class=\"logical-operator\">"), xml);
    }

    @Test
    void aggregatesWithCollidingHashesKeepTheirOwnContent() {
        // 31 * 1 + 0 == 31 * 0 + 31: the two aggregates hash alike but group by different lists.
        Aggregate first = new AggregateBuilder().setMeasures(new ListOfBindings(1, List.of(), "measures"))
                .setGroupbys(new ListOfBindings(0, List.of(), "groupbys")).build();
        Aggregate second = new AggregateBuilder().setMeasures(new ListOfBindings(0, List.of(), "measures"))
                .setGroupbys(new ListOfBindings(31, List.of(), "groupbys")).build();
        assertEquals(first.hashCode(), second.hashCode());
        assertNotSame(first, second);
        // The last child of second hashes to the 31 that its groupbys list was built with.
        assertEquals(31, second.children().getLast().hashCode());
    }

    @Test
    void rejectsUnknownSortDirection() {
        // Upper-case DESC is refused when set on the builder, while the lower-case desc in
        // salesQuery is accepted.
        assertThrows(IllegalArgumentException.class, () -> new OrderBysExpressionBuilder().setDirection("DESC"));
    }
}
