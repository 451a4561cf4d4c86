/*
 * The calculation language of flow documents: operators, literals, field references, function
 * calls, IF and CASE, FIXED level-of-detail statements and analytics (PARTITION / ORDERBY)
 * statements. Keywords are case-insensitive. The alternatives labelled ...Missing...,
 * ...Incomplete, ...NotTopLevel, ...Unsupported and ...NestedExpressions match common mistakes, so
 * that a listener can report a precise error instead of a bare syntax error.
 */
grammar TableauExpression;

options { caseInsensitive = true; }

@parser::members {
    /**
     * True when the condition ahead (up to THEN, WHEN, ELSE, ELSEIF, END, ')', '}', ',' or ':' at
     * nesting depth 0, or the end of the input) holds an analytics statement and compares it: it
     * has a comparison operator at depth 0, or it is the subject of a CASE (ends at WHEN).
     */
    private boolean analyticsComparisonAhead() {
        boolean analytics = false;
        boolean comparison = false;
        int depth = 0;
        int previous = -1;
        for (int i = 1; ; i++) {
            int type = _input.LA(i);
            if (type == EOF) {
                break;
            }
            if (depth == 0 && (type == THEN || type == WHEN || type == ELSE || type == ELSEIF || type == END
                    || type == RPAREN || type == RBRACE || type == COMMA || type == COLON)) {
                comparison |= type == WHEN;
                break;
            }
            switch (type) {
                case LPAREN: case LBRACE: case IF: case CASE:
                    depth++;
                    break;
                case RPAREN: case RBRACE: case END:
                    depth--;
                    break;
                case ORDERBY: case PARTITION:
                    analytics |= previous == LBRACE;
                    break;
                case EQ: case NEQ: case LESS: case LESS_EQ: case GREATER: case GREATER_EQ:
                    comparison |= depth == 0;
                    break;
                default:
                    break;
            }
            previous = type;
        }
        return analytics && comparison;
    }
}

// ---------------------------------------------------------------- entry rules

expressionEOF
    : lodExpression EOF
    | expression EOF
    ;

// A comparison (or CASE subject) over an analytics statement, inside IF/ELSEIF/CASE conditions.
compareValidAnalyticsExpression
    : {analyticsComparisonAhead()}? expression
    ;

condition
    : compareValidAnalyticsExpression
    | expression
    ;

// ---------------------------------------------------------------- operators

expression
    : MINUS expression                          # negationExpression
    | expression EXPONENT expression            # exponentExpression
    | expression multDivOps expression          # multDivExpression
    | expression addSubOps expression           # addSubExpression
    | expression comparisonOps expression       # comparisonExpression
    | NOT expression                            # notExpression
    | expression AND expression                 # andExpression
    | expression OR expression                  # orExpression
    | primary                                   # primaryExpression
    ;

addSubOps : PLUS | MINUS ;
multDivOps : MULT | DIV | MOD ;
comparisonOps : EQ | NEQ | LESS | LESS_EQ | GREATER | GREATER_EQ ;

primary
    : literal
    | fieldReference
    | fieldReferenceIncomplete
    | functionCall
    | functionCallMissingCloseParen
    | ifExpression
    | caseExpression
    | analyticsExpression
    | lodStatementNotTopLevel
    | LPAREN expression RPAREN
    ;

literal
    : STRING                # stringLiteral
    | STRING_INCOMPLETE     # stringLiteralIncomplete
    | INTEGER               # integerLiteral
    | FLOAT                 # floatLiteral
    | (TRUE | FALSE)        # booleanLiteral
    | NULL                  # nullLiteral
    | DATE                  # dateLiteral
    | DATE_INCOMPLETE       # dateLiteralIncomplete
    ;

fieldReference : FIELD | IDENTIFIER ;
fieldReferenceIncomplete : FIELD_INCOMPLETE ;

functionCall : functionName=IDENTIFIER LPAREN arguments? RPAREN ;
functionCallMissingCloseParen : functionName=IDENTIFIER LPAREN arguments? ;
arguments : expression (COMMA expression)* ;

// ---------------------------------------------------------------- IF and CASE

ifExpression
    : IF condition THEN expression elseIfClause* elseStatement? END         # ifStatement
    | IF THEN expression elseIfClause* elseStatement? END                   # ifStatementMissingCondition
    | IF condition expression elseIfClause* elseStatement? END              # ifStatementMissingThen
    | IF condition THEN elseIfClause* elseStatement? END                    # ifStatementMissingThenExpression
    | IF condition THEN expression elseIfClause* elseStatement?             # ifStatementMissingEnd
    | IF condition THEN expression elseIfClause* expression END             # ifStatementMissingElse
    | IF condition THEN expression elseIfClause* condition THEN expression
        elseIfClause* elseStatement? END                                    # ifStatementMissingElseIf
    ;

elseIfClause
    : ELSEIF condition THEN expression      # elseIfStatement
    | ELSEIF THEN expression                # ifStatementMissingElseIfCondition
    | ELSEIF condition expression           # ifStatementMissingElseIfThen
    | ELSEIF condition THEN                 # ifStatementMissingElseIfThenExpression
    ;

elseStatement
    : ELSE expression                       # elseExpression
    | ELSE                                  # ifStatementMissingElseExpression
    ;

caseExpression
    : CASE condition whenClause+ elseStatement? END                         # caseStatement
    | CASE whenClause+ elseStatement? END                                   # caseStatementMissingCaseExpression
    | CASE condition elseStatement? END                                     # caseStatementMissingWhen
    | CASE condition whenClause* expression THEN expression
        whenClause* elseStatement? END                                      # caseStatementMissingWhen
    | CASE condition whenClause+ elseStatement?                             # caseStatementMissingEnd
    ;

whenClause
    : WHEN expression THEN expression       # whenStatement
    | WHEN THEN expression                  # caseStatementMissingWhenExpression
    | WHEN expression expression            # caseStatementMissingThen
    | WHEN expression THEN                  # caseStatementMissingThenExpression
    ;

// ---------------------------------------------------------------- level of detail

// Only a whole calculation may be a level-of-detail statement (see expressionEOF).
lodExpression
    : LBRACE FIXED lodDimensions? COLON functionCall RBRACE                 # lodStatement
    | LBRACE FIXED lodDimensions? COLON expression RBRACE                   # lodStatementNestedExpressions
    | LBRACE lodFunction=(INCLUDE | EXCLUDE) lodDimensions? COLON expression RBRACE  # lodStatementUnsupported
    | FIXED lodDimensions? COLON expression RBRACE                          # lodStatementMissingLeftBracket
    | LBRACE FIXED lodDimensions? COLON expression                          # lodStatementMissingRightBracket
    | FIXED lodDimensions? COLON expression                                 # lodStatementMissingBrackets
    | LBRACE lodDimensions COLON expression RBRACE                          # lodStatementMissingFixed
    | LBRACE FIXED lodDimensions? expression RBRACE                         # lodStatementMissingColon
    ;

lodStatementNotTopLevel
    : LBRACE (FIXED | INCLUDE | EXCLUDE) lodDimensions? COLON expression RBRACE
    ;

lodDimensions : lodGroupBy (COMMA lodGroupBy)* ;
lodGroupBy : fieldReference ;

// ---------------------------------------------------------------- analytics

// {PARTITION [a], [b] : ORDERBY [c] DESC : RANK()}, {PARTITION [a] : {ORDERBY [c] : RANK()}}
// and {ORDERBY [c] ASC, [d] : ROW_NUMBER()}; an ORDERBY column without direction sorts descending.
analyticsExpression
    : LBRACE PARTITION partitionByColumns COLON orderbyClause RBRACE         # validAnalyticsExpression
    | LBRACE orderbyBody RBRACE                                             # validAnalyticsExpression
    | ORDERBY orderbyColumns COLON orderbyAnalyticsFunction RBRACE          # orderbyMissingStartBracket
    | LBRACE ORDERBY orderbyColumns COLON orderbyAnalyticsFunction          # orderbyMissingEndBracket
    | LBRACE ORDERBY COLON orderbyAnalyticsFunction RBRACE                  # orderbyMissingOrder
    | LBRACE ORDERBY orderbyColumns orderbyAnalyticsFunction RBRACE         # orderbyMissingColon
    | LBRACE ORDERBY orderbyColumns COLON? RBRACE                           # orderbyMissingFunction
    | PARTITION partitionByColumns COLON orderbyClause RBRACE               # partitionMissingStartBracket
    | LBRACE PARTITION partitionByColumns COLON orderbyClause               # partitionMissingEndBracket
    | LBRACE PARTITION COLON orderbyClause RBRACE                           # partitionMissingPartitions
    | LBRACE PARTITION partitionByColumns orderbyClause RBRACE              # partitionMissingColon
    | LBRACE PARTITION partitionByColumns COLON orderbyAnalyticsFunction RBRACE  # partitionMissingOrderby
    ;

orderbyClause
    : orderbyBody
    | LBRACE orderbyBody RBRACE
    ;

orderbyBody : ORDERBY orderbyColumns COLON orderbyAnalyticsFunction ;
orderbyColumns : orderbyColumn (COMMA orderbyColumn)* ;
orderbyColumn : expression orderbyDirection? ;
orderbyDirection : ASC | DESC ;
orderbyAnalyticsFunction : functionCall ;
partitionByColumns : partitionByColumn (COMMA partitionByColumn)* ;
partitionByColumn : expression ;

// ---------------------------------------------------------------- tokens

IF : 'if' ;
THEN : 'then' ;
ELSEIF : 'elseif' ;
ELSE : 'else' ;
END : 'end' ;
CASE : 'case' ;
WHEN : 'when' ;
AND : 'and' ;
OR : 'or' ;
NOT : 'not' ;
TRUE : 'true' ;
FALSE : 'false' ;
NULL : 'null' ;
FIXED : 'fixed' ;
INCLUDE : 'include' ;
EXCLUDE : 'exclude' ;
PARTITION : 'partition' ;
ORDERBY : 'orderby' ;
ASC : 'asc' ;
DESC : 'desc' ;

PLUS : '+' ;
MINUS : '-' ;
MULT : '*' ;
DIV : '/' ;
MOD : '%' ;
EXPONENT : '^' ;
EQ : '=' | '==' ;
NEQ : '!=' | '<>' ;
LESS : '<' ;
LESS_EQ : '<=' ;
GREATER : '>' ;
GREATER_EQ : '>=' ;
LPAREN : '(' ;
RPAREN : ')' ;
LBRACE : '{' ;
RBRACE : '}' ;
COMMA : ',' ;
COLON : ':' ;

INTEGER : [0-9]+ ;
FLOAT : [0-9]+ '.' [0-9]* EXPONENT_PART? | '.' [0-9]+ EXPONENT_PART? | [0-9]+ EXPONENT_PART ;
fragment EXPONENT_PART : 'e' [+-]? [0-9]+ ;

// Quotes inside a string are doubled; ']' inside a field name is doubled.
STRING : '\'' (~'\'' | '\'\'')* '\'' | '"' (~'"' | '""')* '"' ;
STRING_INCOMPLETE : '\'' (~'\'' | '\'\'')* | '"' (~'"' | '""')* ;
DATE : '#' ~'#'* '#' ;
DATE_INCOMPLETE : '#' ~'#'* ;
FIELD : '[' (~']' | ']]')* ']' ;
FIELD_INCOMPLETE : '[' (~']' | ']]')* ;
IDENTIFIER : [a-z_] [a-z0-9_]* ;

LINE_COMMENT : '//' ~[\r\n]* -> skip ;
WS : [ \t\r\n]+ -> skip ;
